/*
 * Displays a camera's clock and UTC offset and sets both from the phone. The handler formats now
 * in a GMT offset zone built from tz. Sync sends the phone's current time and offset. When the
 * camera reports result 0, the time is requested again so the display shows the new values.
 * Replies reach handler from CallBackCgiResult, filtered by camera id and command.
 */
package object.vstc3.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the camera's time and time zone (get_datetime.cgi: now in seconds since 1970, tz in seconds east of UTC)
 * and sets both from the phone (set_datetime.cgi).
 */
public class SettingDateActivity extends BaseActivity implements View.OnClickListener, BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingDateActivity";
	private static final int DATE = 0;
	private static final int SET = 1;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private Button btnSync = null;
	private TextView tvTime = null;
	private TextView tvTimeZone = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case DATE:
				dismissProgress();
				try {
					// If either field fails to parse, both labels are skipped and keep their
					// previous text.
					long now = Long.parseLong(getCgiValue(text, "now="));
					int tz = Integer.parseInt(getCgiValue(text, "tz="));
					// A GMT+hh:mm id is a fixed-offset zone, so the shown time follows tz exactly,
					// with no daylight-saving rules of its own.
					TimeZone timeZone = TimeZone.getTimeZone(getTimeZoneId(tz));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					format.setTimeZone(timeZone);
					// now is in seconds and Date wants milliseconds, so now=1000 becomes 1000000
					// ms.
					tvTime.setText(format.format(new Date(now * 1000)));
					tvTimeZone.setText(timeZone.getID());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case SET:
				if ("0".equals(getCgiValue(text, "result="))) {
					Toast.makeText(SettingDateActivity.this, R.string.date_set_ok, Toast.LENGTH_SHORT).show();
					// Re-reading after success updates both labels to what the camera now holds.
					NativeCaller.TransferMessage(strDID, "get_datetime.cgi?loginuse=admin&loginpas=" + strPwd, 1);
				} else {
					Toast.makeText(SettingDateActivity.this, R.string.date_set_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_date);
		findView();
		waitForReply(this);
		NativeCaller.TransferMessage(strDID, "get_datetime.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		// The password comes from savedPassword for this id, not from the intent.
		strPwd = savedPassword(strDID);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		btnSync = (Button) findViewById(R.id.date_sync);
		btnBack.setOnClickListener(this);
		btnSync.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.date_time);
		tvTimeZone = (TextView) findViewById(R.id.date_timezone);
		setTitleBarBg();
	}

	/** GMT+hh:mm / GMT-hh:mm for an offset in seconds east of UTC. */
	private String getTimeZoneId(int tz) {
		// The sign is handled separately so hours and minutes stay positive. tz=-18000 gives 300
		// minutes and GMT-05:00, and tz=19800 gives 330 minutes and GMT+05:30.
		int minutes = Math.abs(tz) / 60;
		return String.format(Locale.US, "GMT%s%02d:%02d", tz < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.date_sync:
			long now = System.currentTimeMillis();
			// getOffset at this instant includes any daylight saving in effect. Dividing by 1000
			// gives seconds east of UTC, for example 7200 for two hours ahead.
			int tz = TimeZone.getDefault().getOffset(now) / 1000;
			// now/1000 drops the milliseconds, leaving the whole seconds the camera's now field
			// uses.
			NativeCaller.TransferMessage(strDID, "set_datetime.cgi?now=" + now / 1000 + "&tz=" + tz
					+ "&loginuse=admin&loginpas=" + strPwd, 1);
			break;
		}
	}

	@Override
	public void CallBackCgiResult(String did, String cgi, String text) {
		Log.d(LOG_TAG, "CallBackCgiResult did:" + did + " cgi:" + cgi + " " + text);
		if (!did.equals(strDID)) {
			return;
		}
		Message msg = new Message();
		if ("get_datetime.cgi".equals(cgi)) {
			msg.what = DATE;
		} else if ("set_datetime.cgi".equals(cgi)) {
			msg.what = SET;
		} else {
			return;
		}
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
