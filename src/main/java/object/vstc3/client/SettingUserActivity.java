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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;

import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * Changes the camera's user name and password (set_users.cgi); once the camera takes them, the camera list and
 * the saved camera are told through the object.ipcam.client.camerainforeceiver broadcast (camera_option 3).
 */
public class SettingUserActivity extends Activity implements View.OnClickListener, BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingUserActivity";
	private static final int TIMEOUT = 10 * 1000;
	private static final int USER = 0;
	private static final int SET = 1;

	private String strDID = null;
	private String cameraName = null;
	private String strPwd = null;
	private String newUser = null;
	private String newPwd = null;
	private Button btnBack = null;
	private Button btnOk = null;
	private EditText editUser = null;
	private EditText editPwd = null;
	private EditText editPwdSure = null;
	private ProgressDialog progressDialog = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case USER:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String user = spitValue(text, "user=");
				if (!user.equals("-1")) {
					editUser.setText(user);
				}
				break;
			case SET:
				if ("0".equals(spitValue(text, "result="))) {
					Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
					intent.putExtra("camera_option", 3);
					intent.putExtra("camera_name", cameraName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_old_id", strDID);
					intent.putExtra("camera_user", newUser);
					intent.putExtra("camera_pwd", newPwd);
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
					Toast.makeText(SettingUserActivity.this, R.string.user_set_ok, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SettingUserActivity.this, R.string.user_set_fail, Toast.LENGTH_SHORT).show();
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
				Toast.makeText(SettingUserActivity.this, R.string.setting_noreply, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_user);
		findView();
		BridgeService.setCgiInterface(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.setting_getparams));
		progressDialog.show();
		handler.postDelayed(runnable, TIMEOUT);
		NativeCaller.TransferMessage(strDID, "get_users.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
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
		btnOk = (Button) findViewById(R.id.ok);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		editUser = (EditText) findViewById(R.id.user_name);
		editPwd = (EditText) findViewById(R.id.user_pwd);
		editPwdSure = (EditText) findViewById(R.id.user_pwd_sure);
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
			newUser = editUser.getText().toString().trim();
			newPwd = editPwd.getText().toString();
			if (newUser.length() == 0 || newPwd.length() == 0) {
				Toast.makeText(this, R.string.user_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newPwd.equals(editPwdSure.getText().toString())) {
				Toast.makeText(this, R.string.user_pwd_differ, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				NativeCaller.TransferMessage(strDID, "set_users.cgi?user=" + URLEncoder.encode(newUser, "UTF-8") + "&pwd="
						+ URLEncoder.encode(newPwd, "UTF-8") + "&loginuse=admin&loginpas=" + strPwd, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		if ("get_users.cgi".equals(cgi)) {
			msg.what = USER;
		} else if ("set_users.cgi".equals(cgi)) {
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
