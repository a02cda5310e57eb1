/*
 * Static helpers: a name test for pads, a startup check that logs the first missing permission or
 * service, and a short call-stack logger.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;

public class GamesirUtil {

	public static String LOGTAG = "gamesir";
	
	/**
	 * The test is case-insensitive: a name must contain gamesir and neither ble nor gcm, and null
	 * or empty returns false. For example, "X-GameSir" passes and "X-GameSir-BLE" fails.
	 */
	public static boolean checkHidDeviceName(String str) {
		if (!TextUtils.isEmpty(str) && str.toLowerCase().contains("gamesir") && !str.toLowerCase().contains("ble") && !str.toLowerCase().contains("gcm")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the SDK has been integrated as normal..
	 * @param context
	 */
	public static void checkIntegrationSDK(Context context) {
		// The checks run in this order and stop at the first failure, so one call logs at most one
		// problem and returns nothing.
		if (!hasPermission(context, "android.permission.BLUETOOTH")) {
			LogUtil.e(LOGTAG, "has not get android.permission.BLUETOOTH");
			return;
		}
		if (!hasPermission(context, "android.permission.BLUETOOTH_ADMIN")) {
			LogUtil.e(LOGTAG, "has not get android.permission.BLUETOOTH_ADMIN");
			return;
		}
		if (!hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
			LogUtil.e(LOGTAG, "has not get android.permission.ACCESS_COARSE_LOCATION");
			return;
		}
		if (!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
			LogUtil.e(LOGTAG, "has not get android.permission.ACCESS_FINE_LOCATION");
			return;
		}
		if (!hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
			LogUtil.e(LOGTAG, "has not get android.permission.SYSTEM_ALERT_WINDOW");
			return;
		}
		if (!hasPermission(context, "android.permission.INTERNET")) {
			LogUtil.e(LOGTAG, "has not get android.permission.INTERNET");
			return;
		}
		if(!hasService(context, GamesirService.class)) {
			LogUtil.e(LOGTAG, "has not get com.xj.gamesir.sdk.bluetooth.GamesirService");
			return;
		}
		if(!hasService(context, FloatWindowService.class)) {
			LogUtil.e(LOGTAG, "has not get com.xj.gamesir.sdk.floatwindow.FloatWindowService");
			return;
		}
		if(!hasService(context, BluetoothBLeService.class)) {
			LogUtil.e(LOGTAG, "has not get com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService");
			return;
		}
	}
	
	private static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also passes when the app itself holds the permission, not
        // only the calling process.
        return context.checkCallingOrSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED;
    }
	
	private static boolean hasService(Context context, Class clazz) {
		// An explicit intent resolves only if the class is declared as a service in the app's
		// manifest.
		return context.getPackageManager().queryIntentServices(new Intent(context, clazz), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public static void printCallStack() {
		Throwable t = new Throwable();
		StackTraceElement[] trace = t.getStackTrace();
		if (trace != null) {
			int len = 5;
			String result = "callstack:\n";
			if (len > trace.length)
				len = trace.length;

			// Starts at 1 to skip printCallStack's own frame; with len capped at 5, at most four
			// callers are logged.
			for (int i = 1; i < len; i++) {
				result += trace[i].getClassName() + "/"
						+ trace[i].getFileName() + "/"
						+ trace[i].getMethodName() + "\n";
			}
			LogUtil.d(GamesirUtil.LOGTAG, result);
		}
	}
}
