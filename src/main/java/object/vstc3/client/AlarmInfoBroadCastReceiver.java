/*
 * Each alarm opens the database only long enough to insert the log row and look up the camera's
 * name, closing it before the notification is built.
 */
package object.vstc3.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import object.p2pipcam.utils.DatabaseUtil;

/**
 * com.intent.ALARM (sent by BridgeService with cameraid and alarm_type): records the alarm in the
 * camera's alarm log and shows a notification that opens that log.
 */
public class AlarmInfoBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String did = intent.getStringExtra("cameraid");
		int type = intent.getIntExtra("alarm_type", 0);
		Log.i("info", "alarm did:" + did + " type:" + type);
		// Without a DID nothing is logged or shown.
		if (did == null) {
			return;
		}
		// Locale.US fixes the digits, and this field order sorts as text in time order, which the
		// alarm-log query relies on.
		String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		DatabaseUtil dbUtil = new DatabaseUtil(context);
		dbUtil.open();
		// Every alarm_type is logged with the same content text.
		dbUtil.createAlarmLog(did, "Motion Alarm", createtime);
		// An unsaved camera is shown by its DID.
		String name = dbUtil.queryCameraValue(did, DatabaseUtil.KEY_NAME, did);
		dbUtil.close();

		Intent log = new Intent(context, AlarmLogActivity.class);
		log.putExtra("cameraid", did);
		log.putExtra("camera_name", name);
		NotificationHelper.getInstances().showNotificationH(context, context.getString(R.string.alarm_notify_title),
				name + " " + createtime + " " + context.getString(R.string.motionalarm), log, true);
	}
}
