// Stand-in for the push SDK's activity base class that apps extend so the SDK sees their screens.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
