// Stand-in for the push SDK's connection service: holds the settings the SDK's internals push into it.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	public static int logLevel = 0;
	public static boolean logEnabled = false;
	public static boolean reportEnabled = false;
	public static boolean keepAliveEnabled = false;
	public static boolean wakeLockEnabled = false;
	public static boolean statsEnabled = false;
	public static int heartbeatInterval;
	public static int reconnectLimit;
	public static int sessionTimeout;
	public static long configTime;
	private static boolean locationEnabled;
	private static boolean silentEnabled;
	private static boolean crashLogEnabled;
	private static boolean uploadEnabled;
	private static int reportInterval;
	private static int reconnectDelay;
	private static int socketTimeout;
	private static int uploadInterval;
	private static String serverAddress;
	private static String backupAddress;
	private static String reportAddress;
	private static String statsAddress;

	public static void setLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public static void setSilentEnabled(boolean enabled) {
		silentEnabled = enabled;
	}

	public static void setCrashLogEnabled(boolean enabled) {
		crashLogEnabled = enabled;
	}

	public static void setUploadEnabled(boolean enabled) {
		uploadEnabled = enabled;
	}

	public static void setReportInterval(int interval) {
		reportInterval = interval;
	}

	public static void setReconnectDelay(int delay) {
		reconnectDelay = delay;
	}

	public static void setSocketTimeout(int timeout) {
		socketTimeout = timeout;
	}

	public static void setUploadInterval(int interval) {
		uploadInterval = interval;
	}

	public static void setServerAddress(String address) {
		serverAddress = address;
	}

	public static void setBackupAddress(String address) {
		backupAddress = address;
	}

	public static void setReportAddress(String address) {
		reportAddress = address;
	}

	public static void setStatsAddress(String address) {
		statsAddress = address;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
