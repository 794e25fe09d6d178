// Stand-in for the push SDK's manifest meta-data reader: the app's meta-data value under a name, or the fallback.
package cn.jpush.android.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
	public static String read(Context context, String name, String fallback) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(name) != null) {
				return String.valueOf(meta.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return fallback;
	}
}
