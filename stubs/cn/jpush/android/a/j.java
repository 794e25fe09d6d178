// Stand-in for the push SDK's worker of an app message (mode 0): reports the message's status code, then shows it.
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class j extends Thread {
	private final h message;
	private final Context context;
	private final int code;
	private final h outer;

	j(h message, Context context, int code, h outer) {
		this.message = message;
		this.context = context;
		this.code = code;
		this.outer = outer;
	}

	@Override
	public void run() {
		ServiceInterface.reportStatus(message.messageId, code, context);
		h.showMessage(outer, message, context);
	}
}
