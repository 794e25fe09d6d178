/*
 * Thin wrapper over android.util.Log: each level method that takes arguments logs className, the
 * separator STRINGS[0] and the message under the tag STRINGS[1]. It does so only when
 * PushService.logEnabled is set and isLoggable passes for that level. The mark methods and the
 * no-argument level methods have empty bodies, so the calls HttpHelper makes to them have no
 * effect.
 */
package cn.jpush.android.util;

import android.util.Log;

import cn.jpush.android.service.PushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class PushLogger
{
	// Obfuscated string constants, decoded at class load.
	private static final String[] STRINGS = { decode(""), decode("") };

	private static ArrayList<String> messages = new ArrayList<String>();

	private static boolean releaseMode = false;

	private static boolean debugMode = false;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat();

	/**
	 * Uses the same position-cycled XOR scheme as HttpHelper.decode, with its own five keys.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 30;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 66;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public static void info(String className, String message)
	{
		// Because of the short-circuit &&, the message is concatenated only after both checks
		// pass, so disabled logging builds no strings.
		if ((PushService.logEnabled) && (isLoggable(Log.INFO))) Log.i(STRINGS[1], className + STRINGS[0] + message);
	}

	public static void debug(String className, String message)
	{
		if ((PushService.logEnabled) && (isLoggable(Log.DEBUG))) Log.d(STRINGS[1], className + STRINGS[0] + message);
	}

	public static void verbose(String className, String message)
	{
		if ((PushService.logEnabled) && (isLoggable(Log.VERBOSE))) Log.v(STRINGS[1], className + STRINGS[0] + message);
	}

	public static void warn(String className, String message)
	{
		if ((PushService.logEnabled) && (isLoggable(Log.WARN))) Log.w(STRINGS[1], className + STRINGS[0] + message);
	}

	/**
	 * Passes the throwable to Log.w so that its stack trace is appended to the entry.
	 */
	public static void warnWithThrowable(String className, String message, Throwable throwable)
	{
		if ((PushService.logEnabled) && (isLoggable(Log.WARN))) Log.w(STRINGS[1], className + STRINGS[0] + message, throwable);
	}

	public static void error(String className, String message)
	{
		if ((PushService.logEnabled) && (isLoggable(Log.ERROR))) Log.e(STRINGS[1], className + STRINGS[0] + message);
	}

	public static void errorWithThrowable(String className, String message, Throwable throwable)
	{
		if ((PushService.logEnabled) && (isLoggable(Log.ERROR))) Log.e(STRINGS[1], className + STRINGS[0] + message, throwable);
	}

	public static void markStart()
	{
	}

	public static void markComplete()
	{
	}

	public static void markError()
	{
	}

	public static void markFailure()
	{
	}

	public static void markTimeout()
	{
	}

	public static void markCancel()
	{
	}

	public static void markPause()
	{
	}

	public static void markResume()
	{
	}

	public static void markEnd()
	{
	}

	public static void info()
	{
	}

	public static void debug()
	{
	}

	public static void verbose()
	{
	}

	public static void warn()
	{
	}

	public static void error()
	{
	}

	/**
	 * Android orders levels from VERBOSE (2) up to ERROR (6). With PushService.logLevel set to
	 * Log.WARN, warn and error print, while info, debug and verbose are dropped.
	 */
	private static boolean isLoggable(int level)
	{
		return level >= PushService.logLevel;
	}
}
