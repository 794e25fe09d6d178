// Stand-in for the push SDK's message screen: an activity the SDK's setup check looks for.
package cn.jpush.android.ui;

import android.app.Activity;

public class PushActivity extends Activity {
}
