package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

/**
 * The SDK's log: debug, info and warning lines only while isDebug is set; errors always.
 */
public class LogUtil {

	/**
	 * One static switch covers every tag; e ignores it.
	 */
	public static boolean isDebug = false;

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (isDebug)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
