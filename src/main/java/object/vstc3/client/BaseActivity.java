package object.vstc3.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.Toast;

import object.p2pipcam.utils.DatabaseUtil;

public class BaseActivity extends Activity {

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_LONG).show();
	}

	// ---- shared by the settings screens that talk CGI to the camera (waitForReply) ----
	private static final int TIMEOUT = 10 * 1000;

	private ProgressDialog progressDialog = null;
	private Handler timeoutHandler = null;
	/** Set by waitForReply: the screen slides out on pause; destroyed, it drops the timeout and the CGI callback. */
	private boolean cgiScreen = false;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				Toast.makeText(BaseActivity.this, R.string.setting_noreply, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** The password saved for did, null when the camera is not saved. */
	protected String savedPassword(String did) {
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		String pwd = dbUtil.queryCameraValue(did, DatabaseUtil.KEY_PWD, null);
		dbUtil.close();
		return pwd;
	}

	/** Tiles top_bg over the title bar (R.id.top). */
	protected void setTitleBarBg() {
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		top.setBackgroundDrawable(bd);
	}

	/**
	 * Registers cgi for BridgeService's CGI replies and shows the spinner; if dismissProgress has not closed it
	 * within TIMEOUT (10 s), it closes with a no-reply toast.
	 */
	protected void waitForReply(BridgeService.CgiInterface cgi) {
		cgiScreen = true;
		BridgeService.setCgiInterface(cgi);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.setting_getparams));
		progressDialog.show();
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(runnable, TIMEOUT);
	}

	protected void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Splits on ';', drops a leading "var ", and returns the text after the first '=' of the first entry that
	 * starts with name; "-1" when none does.
	 */
	protected String getCgiValue(String jsonString, String name) {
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

	@Override
	protected void onPause() {
		if (cgiScreen) {
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cgiScreen) {
			timeoutHandler.removeCallbacks(runnable);
			BridgeService.setCgiInterface(null);
		}
	}
}
