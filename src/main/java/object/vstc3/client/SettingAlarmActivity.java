/*
 * Reads a camera's motion-detection switch and sensitivity and writes them back. onCreate calls
 * waitForReply and sends the get request. CallBackCgiResult, running off the UI thread, tags each
 * reply for this camera as ALARM or SET and posts it to handler. The handler then fills the check
 * box and seek bar, or reports the outcome of OK. The seek bar always holds the camera's
 * sensitivity minus one.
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
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import vstc2.nativecaller.NativeCaller;

/**
 * Motion detection on or off and its sensitivity (1..10), read with get_alarm.cgi and set with set_alarm.cgi.
 */
public class SettingAlarmActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingAlarmActivity";
	/**
	 * Message codes shared by CallBackCgiResult and handler, one per CGI command.
	 */
	private static final int ALARM = 0;
	private static final int SET = 1;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private Button btnOk = null;
	private CheckBox cbxMotion = null;
	private SeekBar seekSensitivity = null;
	private TextView tvSensitivity = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case ALARM:
				dismissProgress();
				// Only the exact value 1 checks the box. Any other or missing value leaves it
				// unchecked.
				cbxMotion.setChecked("1".equals(getCgiValue(text, "motion_armed=")));
				try {
					// A camera sensitivity of 7 becomes progress 6. If the value is not a number,
					// the bar keeps its current progress.
					seekSensitivity.setProgress(Integer.parseInt(getCgiValue(text, "motion_sensitivity=")) - 1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The label is taken from the bar rather than the reply, so it shows what OK would
				// send back.
				tvSensitivity.setText(String.valueOf(seekSensitivity.getProgress() + 1));
				break;
			case SET:
				// A result of 0 means the camera accepted, and the screen closes. Otherwise it
				// stays open for another try.
				if ("0".equals(getCgiValue(text, "result="))) {
					Toast.makeText(SettingAlarmActivity.this, R.string.alarm_set_ok, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SettingAlarmActivity.this, R.string.alarm_set_fail, Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.setting_alarm);
		findView();
		waitForReply(this);
		NativeCaller.TransferMessage(strDID, "get_alarm.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		strPwd = intent.getStringExtra("camera_pwd");
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		btnOk = (Button) findViewById(R.id.ok);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		cbxMotion = (CheckBox) findViewById(R.id.alarm_motion);
		seekSensitivity = (SeekBar) findViewById(R.id.alarm_sensitivity);
		seekSensitivity.setOnSeekBarChangeListener(this);
		tvSensitivity = (TextView) findViewById(R.id.alarm_sensitivity_value);
		setTitleBarBg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			// Maps back to the camera's scale: progress 6 sends motion_sensitivity=7, and the
			// check box sends 1 or 0.
			NativeCaller.TransferMessage(strDID, "set_alarm.cgi?motion_armed=" + (cbxMotion.isChecked() ? 1 : 0)
					+ "&motion_sensitivity=" + (seekSensitivity.getProgress() + 1) + "&loginuse=admin&loginpas=" + strPwd, 1);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also runs when setProgress is called from the reply, so the label stays on the camera's
		// 1-based scale both then and while dragging.
		tvSensitivity.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void CallBackCgiResult(String did, String cgi, String text) {
		Log.d(LOG_TAG, "CallBackCgiResult did:" + did + " cgi:" + cgi + " " + text);
		// Replies for other cameras, and commands other than the two handled, produce no message.
		if (!did.equals(strDID)) {
			return;
		}
		Message msg = new Message();
		if ("get_alarm.cgi".equals(cgi)) {
			msg.what = ALARM;
		} else if ("set_alarm.cgi".equals(cgi)) {
			msg.what = SET;
		} else {
			return;
		}
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
