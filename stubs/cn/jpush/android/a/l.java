// Stand-in for the push SDK's display rule of an app message: it is shown in the app's window when it asks to be.
package cn.jpush.android.a;

import android.content.Context;

public final class l {
	public static boolean a(boolean direct, int mode, Context context) {
		return direct;
	}
}
