// Stand-in for the push SDK's handler of the app-promotion screen: a main-thread handler bound to that screen.
package cn.jpush.android.a;

import android.os.Handler;
import android.os.Looper;

final class g extends Handler {
	private final f owner;

	g(f owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}
}
