// Stand-in for the push SDK's web client of a message's page: the page loads in its own WebView.
package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.message.PushMessage2;

public class f extends WebViewClient {
	private final PushMessage2 message;

	public f(PushMessage2 message) {
		this.message = message;
	}
}
