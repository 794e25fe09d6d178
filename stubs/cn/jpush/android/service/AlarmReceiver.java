// Stand-in for the push SDK's alarm receiver (its heartbeat alarm): logs the alarms it is given.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "alarm " + intent.getAction());
	}
}
