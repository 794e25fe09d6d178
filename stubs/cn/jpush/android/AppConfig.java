// Stand-in for the push SDK's configuration holder: the app key, channel and defaults its internals read.
package cn.jpush.android;

public class AppConfig {
	public static String appKey = "";
	public static String channel = "";
	public static String defaultDescription = "";
	public static boolean skipActivityCheck = false;
}
