/*
 * Reads and writes strings in one app-private preferences file. getString and getPackName read the
 * same store, so a value saved by savePackName can be read by either.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferenceUtil {
	private static final String NAME = "ipcam";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void savePackName(Context context, String key, String value) {
		// commit writes synchronously; its success result is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getPackName(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}
}
