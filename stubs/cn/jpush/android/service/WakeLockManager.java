// Stand-in for the push SDK's wake-lock holder: one shared wake lock.
package cn.jpush.android.service;

import android.os.PowerManager;

public class WakeLockManager {
	private static final WakeLockManager instance = new WakeLockManager();
	private PowerManager.WakeLock wakeLock;

	public static WakeLockManager getInstance() {
		return instance;
	}

	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public void setWakeLock(PowerManager.WakeLock lock) {
		wakeLock = lock;
	}
}
