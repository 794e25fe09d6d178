package object.vstc3.client;

import android.app.Activity;

public class SettingDateActivity extends Activity {
}
