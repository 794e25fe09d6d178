/*
 * onCreate inflates the form, wires the two buttons and fills the fields from the starting intent.
 * done validates the fields and delivers them either by broadcast or as the activity result, then
 * finishes. The option read at start decides which path done takes.
 */
package object.vstc3.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Form for a camera's name, DID, user and password. Started for a result (add) it returns them
 * with "Flag"; started with camera_option 1 (from search) or 2 (edit) it sends them in the
 * object.ipcam.client.camerainforeceiver broadcast, with camera_old_id for an edit.
 */
public class AddCameraActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = "AddCameraActivity";

	private EditText editName;
	private EditText editDID;
	private EditText editUser;
	private EditText editPwd;
	private Button back;
	private Button done;
	private int option;
	private String oldDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera);
		findView();
		getDataFromOther();
	}

	private void findView() {
		editName = (EditText) findViewById(R.id.editName);
		editDID = (EditText) findViewById(R.id.editDID);
		editUser = (EditText) findViewById(R.id.editUser);
		editPwd = (EditText) findViewById(R.id.editPwd);
		back = (Button) findViewById(R.id.back);
		done = (Button) findViewById(R.id.done);
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		setTitleBarBg();
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		// Without the extra, option is 0, the add path that returns a result.
		option = intent.getIntExtra("camera_option", 0);
		oldDid = intent.getStringExtra("cameraid");
		Log.d(LOG_TAG, "option:" + option + " did:" + oldDid);
		// A passed DID prefills every field; a blank form gets the user "admin".
		if (intent.hasExtra("cameraid")) {
			editName.setText(intent.getStringExtra("camera_name"));
			editDID.setText(oldDid);
			editUser.setText(intent.getStringExtra("camera_user"));
			editPwd.setText(intent.getStringExtra("camera_pwd"));
			// Only option 2 retitles the screen as an edit.
			if (option == 2) {
				((TextView) findViewById(R.id.add_camera_title)).setText(R.string.edit_camera);
			}
		} else {
			editUser.setText("admin");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.done:
			done();
			break;
		default:
			break;
		}
	}

	private void done() {
		String name = editName.getText().toString().trim();
		String did = editDID.getText().toString().trim();
		String user = editUser.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces are kept.
		String pwd = editPwd.getText().toString();
		// An empty DID keeps the form open with a toast.
		if (did.length() == 0) {
			Toast.makeText(this, R.string.input_camera_id, Toast.LENGTH_SHORT).show();
			return;
		}
		// A blank name becomes the DID; DID "ABC" with no name is sent as "ABC".
		if (name.length() == 0) {
			name = did;
		}
		Intent intent = new Intent();
		intent.putExtra("camera_name", name);
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_user", user);
		intent.putExtra("camera_pwd", pwd);
		if (option == 1 || option == 2) {
			intent.setAction("object.ipcam.client.camerainforeceiver");
			// Limits delivery of the broadcast to this app's own package.
			intent.setPackage(getPackageName());
			intent.putExtra("camera_option", option);
			if (option == 2) {
				// Holds the DID the form opened with, which differs from cameraid when the user
				// changed it.
				intent.putExtra("camera_old_id", oldDid);
			}
			sendBroadcast(intent);
		} else {
			// Flag is set only on the result path.
			intent.putExtra("Flag", true);
			setResult(RESULT_OK, intent);
		}
		// Both paths close the form.
		finish();
	}
}
