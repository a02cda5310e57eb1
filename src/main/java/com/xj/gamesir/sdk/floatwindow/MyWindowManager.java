/*
 * Static holder of the two floating windows and the connection flags they display. Every add and
 * remove goes through one cached WindowManager. A non-null view field is what marks its window as
 * shown, and isWindowShowing, the remove methods and the update methods all key off those fields.
 * The small window's params are built once and reused, so its position survives removal and
 * re-creation, while the big window gets fresh centred params each time.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

public class MyWindowManager {
	
	/**
	 * Together with the HID, USB and BLE flags, this is written by connection code such as
	 * FloatWindowSmallView; any one being true makes isHandleConnected, and so the icon, report
	 * connected.
	 */
	public static boolean isSPPConnnected = false;
	
	public static boolean isHIDConnnected = false;
	
	public static boolean isUSBConnnected = false;
	
	public static boolean isBLEConnnected = false;
	
	public static boolean isHIDSupport = true;
	
	/**
	 * Holds the name of the last HID device matched in FloatWindowSmallView; starts empty.
	 */
	public static String conn_dev_name = "";

	/**
	 * 小悬浮窗View的实例
	 */
	private static FloatWindowSmallView smallView;

	/**
	 * 大悬浮窗View的实例
	 */
	private static FloatWindowBigView bigView;

	/**
	 * 小悬浮窗View的参数
	 */
	private static LayoutParams smallLayoutParams;

	/**
	 * 大悬浮窗View的参数
	 */
	private static LayoutParams bigLayoutParams;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager windowManager;

	private static ActivityManager activityManager;
	
	/** 
	 * 判断是否已建立连接
	 */

	public static boolean isHandleConnected() {

		LogUtil.d(GamesirUtil.LOGTAG, "--isHandleConnected--ble = " + isBLEConnnected + " hid = "
				+ isHIDConnnected + " spp = " + isSPPConnnected + " usb = "
				+ isUSBConnnected);

		return isBLEConnnected || isHIDConnnected || isSPPConnnected
				|| isUSBConnnected;

	}

	/**
	 * 创建一个小悬浮窗。初始位置由FloatWindowConfig.ICON_LOCATION决定。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void createSmallWindow(Context context) {
		
		LogUtil.d(GamesirUtil.LOGTAG, "createSmallWindow");
		
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Only one small view exists at a time; a call while it is shown reads the screen size and
		// changes nothing.
		if (smallView == null) {
			
			smallView = new FloatWindowSmallView(context);
			// Params are built only on the first creation and reused afterwards. ICON_LOCATION is
			// therefore applied once, and later changes to it or to the view size do not move or
			// resize a re-created window.
			if (smallLayoutParams == null) {
				smallLayoutParams = new LayoutParams();
				smallLayoutParams.type = LayoutParams.TYPE_PHONE;
				smallLayoutParams.format = PixelFormat.RGBA_8888;
				smallLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				smallLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				// These sizes are valid here because the FloatWindowSmallView constructor just
				// above set them.
				smallLayoutParams.width = FloatWindowSmallView.viewWidth;
				smallLayoutParams.height = FloatWindowSmallView.viewHeight;
				setWindowParamsXY(FloatWindowConfig.ICON_LOCATION, screenWidth, screenHeight);
			}
			// The view gets the same params object it is added with, so its drag handling updates
			// this shared instance.
			smallView.setParams(smallLayoutParams);
			windowManager.addView(smallView, smallLayoutParams);
		}
	}
	
	/**
	 * Needs smallLayoutParams to exist and writes the window's top-left for LEFT|TOP gravity.
	 * Right and bottom positions use the full width or height, and unknown codes fall back to
	 * CENTER_RIGHT. For example, CENTER_RIGHT on a 1080x1920 screen gives x 1080, y 960.
	 */
	public static void setWindowParamsXY(int location, int screenWidth, int screenHeight){
		switch (location) {
		case FloatWindowConfig.ICON_LOCATION_TOP_LEFT:
			smallLayoutParams.x = 0;
			smallLayoutParams.y = 0;
			break;
		case FloatWindowConfig.ICON_LOCATION_TOP_CENTER:
			smallLayoutParams.x = screenWidth / 2;
			smallLayoutParams.y = 0;
			break;
		case FloatWindowConfig.ICON_LOCATION_TOP_RIGHT:
			smallLayoutParams.x = screenWidth;
			smallLayoutParams.y = 0;
			break;
		case FloatWindowConfig.ICON_LOCATION_CENTER_LEFT:
			smallLayoutParams.x = 0;
			smallLayoutParams.y = screenHeight / 2;
			break;
		case FloatWindowConfig.ICON_LOCATION_CENTER_RIGHT:
			smallLayoutParams.x = screenWidth;
			smallLayoutParams.y = screenHeight / 2;
			break;
		case FloatWindowConfig.ICON_LOCATION_BOTTOM_LEFT:
			smallLayoutParams.x = 0;
			smallLayoutParams.y = screenHeight;
			break;
		case FloatWindowConfig.ICON_LOCATION_BOTTOM_CENTER:
			smallLayoutParams.x = screenWidth / 2;
			smallLayoutParams.y = screenHeight;
			break;
		case FloatWindowConfig.ICON_LOCATION_BOTTOM_RIGHT:
			smallLayoutParams.x = screenWidth;
			smallLayoutParams.y = screenHeight;
			break;
		default:
			smallLayoutParams.x = screenWidth;
			smallLayoutParams.y = screenHeight / 2;
			break;
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removeSmallWindow(Context context) {
		LogUtil.d(GamesirUtil.LOGTAG, "removeSmallWindow");
		// The null check makes repeated removal do nothing. Clearing the field afterwards is what
		// lets isWindowShowing report false and lets createSmallWindow build a new view.
		if (smallView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallView);
			smallView = null;
		}
	}

	/**
	 * 创建一个大悬浮窗，显示在屏幕中间。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void createBigWindow(Context context) {
		
		LogUtil.d(GamesirUtil.LOGTAG, "createBigWindow " + context);
		// Any exception while building or adding the big window is logged, and the call returns
		// normally.
		try {
			WindowManager windowManager = getWindowManager(context);
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			if (bigView == null) {

				bigView = new FloatWindowBigView(context);
				bigLayoutParams = new LayoutParams();
				// Centres the window using the sizes read right after the view is constructed. For
				// example, a 1080-wide screen and a 600-wide view give x = 540 - 300 = 240.
				bigLayoutParams.x = screenWidth / 2 - FloatWindowBigView.viewWidth / 2;
				bigLayoutParams.y = screenHeight / 2 - FloatWindowBigView.viewHeight / 2;
				bigLayoutParams.type = LayoutParams.TYPE_PHONE;
				bigLayoutParams.format = PixelFormat.RGBA_8888;
				bigLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				bigLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigLayoutParams.width = FloatWindowBigView.viewWidth;
				bigLayoutParams.height = FloatWindowBigView.viewHeight;
				windowManager.addView(bigView, bigLayoutParams);
			}
		} catch (Exception e) {
			LogUtil.d(GamesirUtil.LOGTAG, "createBigWindow error  " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 将大悬浮窗从屏幕上移除。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removeBigWindow(Context context) {
		LogUtil.d(GamesirUtil.LOGTAG, "removeBigWindow");
		if (bigView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigView);
			bigView = null;
		}
	}
	
	/**
	 * Looks up a TextView in the big view by a fixed id. These update methods do nothing while the
	 * big window is closed, and text sent then is not kept for later.
	 */
	public static void updateConnLog(String text) {
		
		if (bigView != null) {
			TextView txt = bigView.findViewById(10003);
			txt.setText(text);
		}
	}
	
	public static void updateSppStatus(String text) {
		
		if (bigView != null) {
			TextView txt = bigView.findViewById(10002);
			txt.setText(text);
		}
	}
	
	public static void updateHidStatus(String text) {
		
		if (bigView != null) {
			TextView txt = bigView.findViewById(10001);
			txt.setText(text);
		}
	}
	
	public static void updateBleStatus(String text) {
		
		if (bigView != null) {
			TextView txt = bigView.findViewById(10004);
			txt.setText(text);
		}
	}

	/**
	 * Redraws the icon from the current flags; call it after changing a connection flag so the
	 * small window reflects it.
	 */
	public static void updateConnIcon() {
		// 当小图标存在时，更新图标
		if (smallView != null) {
			smallView.setIconBitmap();
		}
	}

	/**
	 * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上。
	 *
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isWindowShowing() {
		return smallView != null || bigView != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	public static WindowManager getWindowManager(Context context) {
		// Cached from whichever context is passed first, and that one instance is used for all
		// later adds and removes.
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 *
	 * @param context
	 *            可传入应用程序上下文。
	 * @return ActivityManager的实例。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (activityManager == null) {
			activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return activityManager;
	}
}
