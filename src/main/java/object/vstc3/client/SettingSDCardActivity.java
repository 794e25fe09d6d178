package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows whether the camera holds an SD card, its size and free space in MB (get_sdcard.cgi); format
 * (format_sdcard.cgi) empties it after a confirmation.
 */
public class SettingSDCardActivity extends Activity implements View.OnClickListener, BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingSDCardActivity";
	private static final int TIMEOUT = 10 * 1000;
	private static final int SDCARD = 0;
	private static final int FORMAT = 1;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private Button btnFormat = null;
	private TextView tvStatus = null;
	private TextView tvTotal = null;
	private TextView tvFree = null;
	private ProgressDialog progressDialog = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case SDCARD:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if ("1".equals(spitValue(text, "sdstatus="))) {
					tvStatus.setText(R.string.sd_in);
					tvTotal.setText(spitValue(text, "sdtotal="));
					tvFree.setText(spitValue(text, "sdfree="));
					btnFormat.setEnabled(true);
				} else {
					tvStatus.setText(R.string.sd_none);
					tvTotal.setText("");
					tvFree.setText("");
					btnFormat.setEnabled(false);
				}
				break;
			case FORMAT:
				if ("0".equals(spitValue(text, "result="))) {
					Toast.makeText(SettingSDCardActivity.this, R.string.sd_format_ok, Toast.LENGTH_SHORT).show();
					NativeCaller.TransferMessage(strDID, "get_sdcard.cgi?loginuse=admin&loginpas=" + strPwd, 1);
				} else {
					Toast.makeText(SettingSDCardActivity.this, R.string.sd_format_fail, Toast.LENGTH_SHORT).show();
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
				Toast.makeText(SettingSDCardActivity.this, R.string.setting_noreply, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sdcard);
		findView();
		BridgeService.setCgiInterface(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.setting_getparams));
		progressDialog.show();
		handler.postDelayed(runnable, TIMEOUT);
		NativeCaller.TransferMessage(strDID, "get_sdcard.cgi?loginuse=admin&loginpas=" + strPwd, 1);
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
		btnFormat = (Button) findViewById(R.id.sd_format);
		btnBack.setOnClickListener(this);
		btnFormat.setOnClickListener(this);
		btnFormat.setEnabled(false);
		tvStatus = (TextView) findViewById(R.id.sd_status);
		tvTotal = (TextView) findViewById(R.id.sd_total);
		tvFree = (TextView) findViewById(R.id.sd_free);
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
		case R.id.sd_format:
			new AlertDialog.Builder(this).setMessage(R.string.sd_format_sure)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NativeCaller.TransferMessage(strDID, "format_sdcard.cgi?loginuse=admin&loginpas=" + strPwd, 1);
						}
					}).setNegativeButton(R.string.str_cancel, null).show();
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
		if ("get_sdcard.cgi".equals(cgi)) {
			msg.what = SDCARD;
		} else if ("format_sdcard.cgi".equals(cgi)) {
			msg.what = FORMAT;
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
