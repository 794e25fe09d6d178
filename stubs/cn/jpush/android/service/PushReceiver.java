// Stand-in for the push SDK's broadcast receiver: logs the actions it is given.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PushReceiver", "received " + intent.getAction());
	}
}
