// Stand-in for the push SDK's JavaScript bridge of a message's page: the object the page is given.
package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.message.PushMessage;

public class l {
	private final Context context;
	private final PushMessage message;

	public l(Context context, PushMessage message) {
		this.context = context;
		this.message = message;
	}
}
