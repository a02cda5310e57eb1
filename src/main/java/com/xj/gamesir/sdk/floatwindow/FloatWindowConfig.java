/*
 * Holds process-wide settings shared by the floating-window code: preference key names, a default
 * device list in JSON, icon-position codes, and a few mutable static switches. The window service
 * reads displayConnectIcon on every timer check. MyWindowManager reads ICON_LOCATION only when it
 * first builds the small window's layout params. So a change to the switch shows on the next
 * check, while a change to the position shows only if no small window has been placed yet.
 */
package com.xj.gamesir.sdk.floatwindow;

public class FloatWindowConfig {
	public static final String SDK_VERSION = "4";
	
	// 服务器正式地址; settable, so that a run can point it at a stand-in on this machine
	public static String SERVER_URL = "https://client.api-host.example/clientapi/";
	
	public static final String SERVER_HELP_URL = "http://www.help-site.example/help/sdk/";

	public static final String GAMESIR_CHECK_LIMIT = "GAMESIR_CHECK_LIMIT";
	public static final String GAMESIR_LASTTIME = "gamesir_lastTime";
	public static final String GAMESIR_FORBIDDEN = "gamesir_forbidden";
	public static final String GAMESIR_CONFIG = "gamesir_config";
    public static final String GAMESIR_ISFIRST = "gamesir_isFirst";
    public static final String GAMESIR_SUPPORTHID = "gamesir_supportHID";
    public static final String GAMESIR_GAMESIRLIST = "gamesir_gamesirlist";
    /**
     * Default device list as a JSON array. Each entry carries driveName, keyName, vid and pid
     * strings, and some driveName values repeat with different vid/pid pairs.
     */
    public static final String GAMESIR_GAMESIRLIST_DEFAULT = "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]";

	/**
	 * 图标显示位置
	 */
    public static final int ICON_LOCATION_TOP_LEFT = 1;
    /**
     * With TOP_LEFT above, the codes run 1 to 8 row by row from top-left to bottom-right.
     * IconLocation returns these same numbers, and MyWindowManager.setWindowParamsXY turns each
     * into a starting x/y, treating any other number like CENTER_RIGHT.
     */
    public static final int ICON_LOCATION_TOP_CENTER = 2;
    public static final int ICON_LOCATION_TOP_RIGHT= 3;
    public static final int ICON_LOCATION_CENTER_LEFT = 4;
    public static final int ICON_LOCATION_CENTER_RIGHT = 5;
    public static final int ICON_LOCATION_BOTTOM_LEFT = 6;
    public static final int ICON_LOCATION_BOTTOM_CENTER = 7;
    public static final int ICON_LOCATION_BOTTOM_RIGHT = 8;

    /**
     * 悬浮窗图标默认显示右中
     */
    public static int ICON_LOCATION = ICON_LOCATION_CENTER_RIGHT;
    
    /**
     * 是否推荐HID模式
     */
    private static boolean recommendHID;
    
    /**
     * 是否开启包名检测功能
     */
    private static boolean packageNameSupport = true;
    
    /**
     * 是否显示连接图标
     */
    public static boolean displayConnectIcon = true;

	/**
	 * FloatWindowService picks this up within one 200 ms check. While the app is in front, false
	 * removes any shown window and true lets the small window be created again.
	 */
	public static void setDisplayConnectIcon(boolean value) {
		displayConnectIcon = value;
	}
	
	public static boolean getRecommendHID() {
		return recommendHID;
	}

	public static void setRecommendHID(boolean value) {
		recommendHID = value;
	}
	
	public static boolean getPackageNameSupport() {
		return packageNameSupport;
	}

	public static void setPackageNameSupport(boolean value) {
		packageNameSupport = value;
	}
}
