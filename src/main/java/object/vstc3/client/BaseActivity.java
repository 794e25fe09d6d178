package object.vstc3.client;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_LONG).show();
	}
}
