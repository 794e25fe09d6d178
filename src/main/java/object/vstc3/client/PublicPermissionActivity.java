package object.vstc3.client;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Base of screens that need runtime permissions. requestRecordAudio / requestExternalStorage
 * return true when a permission is missing and has just been asked for (the caller then waits),
 * false when everything is already granted. A granted microphone request ends in reqSuccess().
 */
public abstract class PublicPermissionActivity extends Activity {
	private static final int REQUEST_RECORD_AUDIO = 1;
	private static final int REQUEST_EXTERNAL_STORAGE = 2;

	public boolean requestRecordAudio(String[] permissions) {
		return requestMissing(permissions, REQUEST_RECORD_AUDIO);
	}

	public boolean requestExternalStorage(String[] permissions) {
		return requestMissing(permissions, REQUEST_EXTERNAL_STORAGE);
	}

	private boolean requestMissing(String[] permissions, int requestCode) {
		for (String permission : permissions) {
			if (!PermissionManager.getInstance().isAppliedPermission(this, permission)) {
				requestPermissions(permissions, requestCode);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_RECORD_AUDIO || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		reqSuccess();
	}

	/**
	 * Called once a microphone request is granted.
	 */
	public void reqSuccess() {
	}
}
