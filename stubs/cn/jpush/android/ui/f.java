// Stand-in for the push SDK's web client of a message's page: the page loads in its own WebView.
package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.message.PushMessage;

public class f extends WebViewClient {
	private final PushMessage message;

	public f(PushMessage message) {
		this.message = message;
	}
}
