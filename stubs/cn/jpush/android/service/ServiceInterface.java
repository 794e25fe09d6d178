// Stand-in for the push SDK's service front: logs the receipts it would send and keeps the settings given to it.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.AppConfig;
import cn.jpush.android.message.PushMessage;

public class ServiceInterface {
	private static final String TAG = "ServiceInterface";
	private static int idleTimeout;
	private static int retryLimit;
	private static String primaryHost;
	private static String secondaryHost;

	public static void refreshInterval(String appKey) {
		Log.d(TAG, "heartbeat for " + appKey + " every " + PushService.heartbeatInterval + " s");
	}

	public static void setIdleTimeout(int timeout) {
		idleTimeout = timeout;
	}

	public static void setRetryLimit(int limit) {
		retryLimit = limit;
	}

	public static void setPrimaryHost(String host) {
		primaryHost = host;
	}

	public static void setSecondaryHost(String host) {
		secondaryHost = host;
	}

	public static void reportAction(String msgId, int code, Context context) {
		Log.d(TAG, "action " + code + " for message " + msgId);
	}

	public static void reportStatus(String msgId, int code, Context context) {
		Log.d(TAG, "status " + code + " for message " + msgId);
	}

	public static void reportStatusWithDetail(String msgId, int code, String detail, Context context) {
		Log.d(TAG, "status " + code + " for message " + msgId + ": " + detail);
	}

	public static String getUrlParameter(Context context) {
		return "appkey=" + AppConfig.appKey + "&package=" + context.getPackageName();
	}

	public static void a(final Context context, final PushMessage message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, message.title + "\n" + message.content, Toast.LENGTH_LONG).show();
			}
		});
	}
}
