package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import vstc2.nativecaller.NativeCaller;

/**
 * Motion detection on or off and its sensitivity (1..10), read with get_alarm.cgi and set with set_alarm.cgi.
 */
public class SettingAlarmActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingAlarmActivity";
	private static final int TIMEOUT = 10 * 1000;
	private static final int ALARM = 0;
	private static final int SET = 1;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private Button btnOk = null;
	private CheckBox cbxMotion = null;
	private SeekBar seekSensitivity = null;
	private TextView tvSensitivity = null;
	private ProgressDialog progressDialog = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case ALARM:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				cbxMotion.setChecked("1".equals(spitValue(text, "motion_armed=")));
				try {
					seekSensitivity.setProgress(Integer.parseInt(spitValue(text, "motion_sensitivity=")) - 1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				tvSensitivity.setText(String.valueOf(seekSensitivity.getProgress() + 1));
				break;
			case SET:
				if ("0".equals(spitValue(text, "result="))) {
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

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				Toast.makeText(SettingAlarmActivity.this, R.string.setting_noreply, Toast.LENGTH_SHORT).show();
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
		BridgeService.setCgiInterface(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.setting_getparams));
		progressDialog.show();
		handler.postDelayed(runnable, TIMEOUT);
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
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		top.setBackgroundDrawable(bd);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		BridgeService.setCgiInterface(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			NativeCaller.TransferMessage(strDID, "set_alarm.cgi?motion_armed=" + (cbxMotion.isChecked() ? 1 : 0)
					+ "&motion_sensitivity=" + (seekSensitivity.getProgress() + 1) + "&loginuse=admin&loginpas=" + strPwd, 1);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

	/**
	 * Splits on ';', drops a leading "var ", and returns the text after the first '=' of the first entry that
	 * starts with name; "-1" when none does.
	 */
	private String spitValue(String jsonString, String name) {
		String strs[] = jsonString.split(";");
		for (int i = 0; i < strs.length; i++) {
			String strHead = strs[i].trim();
			if (strHead.startsWith("var ")) {
				strHead = strHead.substring(4, strHead.length());
			}
			if (strHead.startsWith(name)) {
				return strHead.substring(strHead.indexOf("=") + 1);
			}
		}
		return "-1";
	}
}
