/*
 * Loads a camera's user name and sends a new user name and password. The get reply fills the name
 * field. OK validates the fields, stores them in newUser and newPwd, and sends set_users.cgi,
 * still logged in with the saved password. When the camera answers result 0, the same values are
 * broadcast to this app's receivers with camera_option 3 and the screen closes. CallBackCgiResult
 * filters by camera id and command and hands replies to handler.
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
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the camera's user name and changes its password (set_users.cgi; every request of the app logs in as
 * admin, so the name is not editable); once the camera takes it, the camera list and the saved camera are told
 * through the object.ipcam.client.camerainforeceiver broadcast (camera_option 3).
 */
public class SettingUserActivity extends BaseActivity implements View.OnClickListener, BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingUserActivity";
	private static final int USER = 0;
	private static final int SET = 1;

	private String strDID = null;
	private String cameraName = null;
	private String strPwd = null;
	/**
	 * Set on each OK click and read when the set reply arrives, so they hold the last values sent.
	 */
	private String newUser = null;
	private String newPwd = null;
	private Button btnBack = null;
	private Button btnOk = null;
	private EditText editUser = null;
	private EditText editPwd = null;
	private EditText editPwdSure = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case USER:
				// The get reply ends the wait begun with waitForReply in onCreate.
				dismissProgress();
				String user = getCgiValue(text, "user=");
				// A value of -1 leaves the field as it is.
				if (!user.equals("-1")) {
					editUser.setText(user);
				}
				break;
			case SET:
				if ("0".equals(getCgiValue(text, "result="))) {
					Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
					intent.putExtra("camera_option", 3);
					intent.putExtra("camera_name", cameraName);
					intent.putExtra("cameraid", strDID);
					// The id does not change here, so the old-id and new-id extras carry the same
					// value.
					intent.putExtra("camera_old_id", strDID);
					intent.putExtra("camera_user", newUser);
					intent.putExtra("camera_pwd", newPwd);
					// setPackage limits delivery to receivers inside this app.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_user);
		findView();
		waitForReply(this);
		NativeCaller.TransferMessage(strDID, "get_users.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		strPwd = savedPassword(strDID);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		btnOk = (Button) findViewById(R.id.ok);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		editUser = (EditText) findViewById(R.id.user_name);
		editPwd = (EditText) findViewById(R.id.user_pwd);
		editPwdSure = (EditText) findViewById(R.id.user_pwd_sure);
		setTitleBarBg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			// The name is trimmed, but the password is kept exactly as typed, spaces included.
			newUser = editUser.getText().toString().trim();
			newPwd = editPwd.getText().toString();
			if (newUser.length() == 0 || newPwd.length() == 0) {
				Toast.makeText(this, R.string.user_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// A mismatch with the confirmation field stops before anything is sent, and newUser
			// and newPwd keep the values just read.
			if (!newPwd.equals(editPwdSure.getText().toString())) {
				Toast.makeText(this, R.string.user_pwd_differ, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Both new values are URL-encoded as UTF-8, so characters such as & or = cannot
				// split the query string.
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
		// Replies for other cameras, or for commands other than the two handled, produce no
		// message.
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
}
