/*
 * Reports whether a camera holds an SD card, with its total and free size, and formats the card on
 * request. The format button starts disabled and is enabled only when a status reply says a card
 * is present. Formatting needs confirmation in a dialog. After the camera returns result 0, status
 * is requested again so the sizes reflect the emptied card. Replies travel from CallBackCgiResult
 * to handler on the UI thread, keyed SDCARD or FORMAT.
 */
package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import vstc2.nativecaller.NativeCaller;

/**
 * Shows whether the camera holds an SD card, its size and free space in MB (get_sdcard.cgi); format
 * (format_sdcard.cgi) empties it after a confirmation.
 */
public class SettingSDCardActivity extends BaseActivity implements View.OnClickListener, BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingSDCardActivity";
	private static final int SDCARD = 0;
	private static final int FORMAT = 1;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private Button btnFormat = null;
	private TextView tvStatus = null;
	private TextView tvTotal = null;
	private TextView tvFree = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case SDCARD:
				// dismissProgress runs only for status replies, the kind onCreate waits for. A
				// format reply does not call it.
				dismissProgress();
				// Only sdstatus=1 counts as a card present. Any other value clears the sizes and
				// disables formatting.
				if ("1".equals(getCgiValue(text, "sdstatus="))) {
					tvStatus.setText(R.string.sd_in);
					// Sizes are shown exactly as the camera sends them, with no unit conversion.
					tvTotal.setText(getCgiValue(text, "sdtotal="));
					tvFree.setText(getCgiValue(text, "sdfree="));
					btnFormat.setEnabled(true);
				} else {
					tvStatus.setText(R.string.sd_none);
					tvTotal.setText("");
					tvFree.setText("");
					btnFormat.setEnabled(false);
				}
				break;
			case FORMAT:
				if ("0".equals(getCgiValue(text, "result="))) {
					Toast.makeText(SettingSDCardActivity.this, R.string.sd_format_ok, Toast.LENGTH_SHORT).show();
					// The status re-read after a successful format also re-enables or disables the
					// button from the fresh state.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sdcard);
		findView();
		waitForReply(this);
		NativeCaller.TransferMessage(strDID, "get_sdcard.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		strPwd = savedPassword(strDID);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		btnFormat = (Button) findViewById(R.id.sd_format);
		btnBack.setOnClickListener(this);
		btnFormat.setOnClickListener(this);
		// Disabled until the first status reply, so formatting cannot start before card presence
		// is known.
		btnFormat.setEnabled(false);
		tvStatus = (TextView) findViewById(R.id.sd_status);
		tvTotal = (TextView) findViewById(R.id.sd_total);
		tvFree = (TextView) findViewById(R.id.sd_free);
		setTitleBarBg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sd_format:
			// Only the positive button sends the request. Cancel passes a null listener and just
			// closes the dialog.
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
		// Replies for other cameras are ignored, as are commands other than the two handled below.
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
}
