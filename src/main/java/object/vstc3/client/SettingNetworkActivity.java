/*
 * Another screen whose onCreate just calls the superclass and sets no layout.
 */
package object.vstc3.client;

import android.app.Activity;
import android.os.Bundle;

public class SettingNetworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
