// Stand-in for the push SDK's worker of an app message (mode 1): reports the message's status code, then shows it.
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class i extends Thread {
	private final h outer;
	private final h message;
	private final Context context;
	private final int code;

	i(h outer, h message, Context context, int code) {
		this.outer = outer;
		this.message = message;
		this.context = context;
		this.code = code;
	}

	@Override
	public void run() {
		ServiceInterface.reportStatus(message.messageId, code, context);
		h.showMessage(outer, message, context);
	}
}
