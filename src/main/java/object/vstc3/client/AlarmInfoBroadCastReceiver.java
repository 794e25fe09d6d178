package object.vstc3.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmInfoBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
