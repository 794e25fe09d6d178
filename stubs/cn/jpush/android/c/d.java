// Stand-in for the push SDK's JSON helper: a JSON array as a list of strings (null stays null).
package cn.jpush.android.c;

import java.util.ArrayList;

import org.json.JSONArray;

public final class d {
	public static ArrayList<String> a(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int n = 0; n < array.length(); n++) {
			list.add(array.optString(n));
		}
		return list;
	}
}
