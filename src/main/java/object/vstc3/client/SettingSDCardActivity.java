package object.vstc3.client;

import android.app.Activity;

public class SettingSDCardActivity extends Activity {
}
