/*
 * Writes warning messages to the Android log under one fixed tag.
 */
package object.p2pipcam.utils;

import android.util.Log;

public class LogTools {
	private static final String TAG = "LogTools";

	public static void logW(String msg) {
		Log.w(TAG, msg);
	}
}
