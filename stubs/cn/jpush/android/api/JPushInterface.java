// Stand-in for the push SDK's API: keeps the tag set and the stopped state in the app's preferences and clears the app's notifications.
package cn.jpush.android.api;

import java.util.LinkedHashSet;
import java.util.Set;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS = "push_standin";
	private static final String KEY_TAGS = "tags";
	private static final String KEY_STOPPED = "stopped";

	public interface TagsCallback {
		void gotResult(int code, Set<String> tags);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
		Log.d(TAG, "init: push resumed, tags " + prefs(context).getStringSet(KEY_TAGS, null));
	}

	public static void setTags(Context context, Set<String> tags, TagsCallback callback) {
		Set<String> kept = new LinkedHashSet<String>();
		if (tags != null) {
			kept.addAll(tags);
		}
		prefs(context).edit().putStringSet(KEY_TAGS, kept).commit();
		Log.d(TAG, "setTags: " + kept);
		if (callback != null) {
			callback.gotResult(0, kept);
		}
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
		Log.d(TAG, "stopPush");
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}
}
