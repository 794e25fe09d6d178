// Stand-in for the push SDK's key-value store: keeps values in memory for the process.
package cn.jpush.android.util;

import java.util.HashMap;

public class KeyValueStore {
	private static final HashMap<String, String> values = new HashMap<String, String>();

	public static synchronized String getString(String key, String def) {
		String value = values.get(key);
		return value == null ? def : value;
	}

	public static synchronized void putString(String key, String value) {
		values.put(key, value);
	}
}
