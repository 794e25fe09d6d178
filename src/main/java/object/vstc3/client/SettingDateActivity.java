package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the camera's time and time zone (get_datetime.cgi: now in seconds since 1970, tz in seconds east of UTC)
 * and sets both from the phone (set_datetime.cgi).
 */
public class SettingDateActivity extends Activity implements View.OnClickListener, BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingDateActivity";
	private static final int TIMEOUT = 10 * 1000;
	private static final int DATE = 0;
	private static final int SET = 1;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private Button btnSync = null;
	private TextView tvTime = null;
	private TextView tvTimeZone = null;
	private ProgressDialog progressDialog = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case DATE:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					long now = Long.parseLong(spitValue(text, "now="));
					int tz = Integer.parseInt(spitValue(text, "tz="));
					TimeZone timeZone = TimeZone.getTimeZone(getTimeZoneId(tz));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					format.setTimeZone(timeZone);
					tvTime.setText(format.format(new Date(now * 1000)));
					tvTimeZone.setText(timeZone.getID());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case SET:
				if ("0".equals(spitValue(text, "result="))) {
					Toast.makeText(SettingDateActivity.this, R.string.date_set_ok, Toast.LENGTH_SHORT).show();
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

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				Toast.makeText(SettingDateActivity.this, R.string.setting_noreply, Toast.LENGTH_SHORT).show();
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
		BridgeService.setCgiInterface(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.setting_getparams));
		progressDialog.show();
		handler.postDelayed(runnable, TIMEOUT);
		NativeCaller.TransferMessage(strDID, "get_datetime.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllCameras();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getString(2).equals(strDID)) {
					strPwd = cursor.getString(4);
				}
			}
			cursor.close();
		}
		dbUtil.close();
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		btnSync = (Button) findViewById(R.id.date_sync);
		btnBack.setOnClickListener(this);
		btnSync.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.date_time);
		tvTimeZone = (TextView) findViewById(R.id.date_timezone);
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		top.setBackgroundDrawable(bd);
	}

	/** GMT+hh:mm / GMT-hh:mm for an offset in seconds east of UTC. */
	private String getTimeZoneId(int tz) {
		int minutes = Math.abs(tz) / 60;
		return String.format(Locale.US, "GMT%s%02d:%02d", tz < 0 ? "-" : "+", minutes / 60, minutes % 60);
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
		case R.id.date_sync:
			long now = System.currentTimeMillis();
			int tz = TimeZone.getDefault().getOffset(now) / 1000;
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
