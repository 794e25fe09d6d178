// Stand-in for the push SDK's list-activity base class that apps extend so the SDK sees their screens.
package cn.jpush.android.api;

import android.app.ListActivity;

public class InstrumentedListActivity extends ListActivity {
}
