/*
 * Filters and translates controller input for a host app. The dispatchKeyEvent and
 * dispatchGenericMotionEvent overloads read a support mode that is stored in shared preferences
 * and refreshed from a server. Depending on that mode, they map an event, answer without mapping
 * it, or first test the sending device against a name and vendor/product list. Mapped keys become
 * ButtonEvent callbacks, and through a per-gamepad pressed-button mask they also become
 * CompositeButtonEvent callbacks; motion becomes AxisEvent callbacks, all delivered to the
 * IGameSirEventListener given to the constructor. As the OnBluetoothListener it drives pairing and
 * HID or SPP connection, mirrors that state into MyWindowManager and reports connections over
 * HTTP. The host calls onResume to register receivers and bind the floating-window service, and
 * OnDestory to undo both.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.OnBluetoothListener;
import com.xj.gamesir.sdk.floatwindow.FloatWindowConfig;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;
import com.xj.gamesir.sdk.floatwindow.HttpUtil;
import com.xj.gamesir.sdk.floatwindow.IconLocation;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.model.GamePadIndex;
import com.xj.gamesir.sdk.model.GamesirButton;
import com.xj.gamesir.sdk.receiver.BluetoothBroadcastReceiver;
import com.xj.gamesir.sdk.receiver.CodeReceiverHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields below are shared by every instance, so the support mode, the pressed-button masks
 * and the connection flags are process-wide while the caches and composite maps are per instance.
 */
public class InputInterceptor implements OnBluetoothListener {

    public static final String SPP_CONNECT_MODEL = "spp_model1";
    public static final String HID_CONNECT_MODEL = "hid_model";
    public static final String BLE_CONNECT_MODEL = "ble_model";

    private BluetoothBroadcastReceiver bluetoothReceiver;
    private IntentFilter connectionIntentFilter;//在IntentFilter里面添加需要监听的广播.
    /**
     * Actions for codeReceiverHelper, kept apart from connectionIntentFilter, which is registered
     * with bluetoothReceiver instead.
     */
    private IntentFilter serviceIntentFilter;
    private HidConncetUtil hidConnectUtil;

    /**
     * Pressed-button bit masks for up to four gamepads, indexed by (device - 1) % 4 in onKeyDown
     * and onKeyUp; being static, the array is shared across instances, and device 5 lands in the
     * same slot 0 as device 1.
     */
    private static int[] keyStates = new int[]{0, 0, 0, 0};

    /**
     * Upper bound of the gamepad indices 1..maxSupportGamepadNumber that the all-gamepad
     * registerCompositeButtons fills.
     */
    public static int maxSupportGamepadNumber = 4;

    /**
     * Set by initSupportMode; each dispatch method rereads the mode when it is still false.
     */
    private static boolean supportInitialized = false;

    protected Context mContext;
    /**
     * When false, handleAxisEvent returns true instead of false for left-stick movement with the
     * hat centred.
     */
    public boolean axis_key_event = true;
    /**
     * Two hat bits and their union, 1 | 2 = 3; hatCurrentState starts at 3, a value for which
     * isHatFullMask, isHatStateOne and isHatStateTwo all return true.
     */
    private int hatStateOne = 1;
    private int hatStateTwo = 2;
    private int hatFullMask = hatStateTwo | hatStateOne;
    private int hatCurrentState = hatFullMask;

    private CodeReceiverHelper codeReceiverHelper;
    private IGameSirEventListener eventListener;
    //device id -> 1 gamesir, -1 not gamesir, 0 not checked yet
    private SparseIntArray deviceCheckCache = new SparseIntArray();
    //per gamepad index: button mask -> composite name
    private SparseArray<SparseArray<String>> compositeButtonMap = new SparseArray<SparseArray<String>>();

    /**
     * Chooses how dispatch treats input: 0 maps every key and motion event, 1 maps none, 2 maps
     * only events from devices CheckIsGamesir accepts, and any other value makes dispatch return
     * true with no callback. It starts at 2, readSupportMode returns the stored value, and a
     * successful server fetch overwrites it from a background thread.
     */
    protected static int packageNameSupprotMode = 2;

    /**
     * Process-wide connection flags set and cleared by the HID and SPP connect and disconnect
     * callbacks at the end of this class.
     */
    public static boolean gamesirHidConnected = false;
    public static boolean gamesirSppConnected = false;
    public static boolean gamesirBLEConnected = false;

    /**
     * Filled by the constructor and joined as package|version|label into the serial parameter of
     * report_usage; they hold empty strings until an instance is built.
     */
    public static String packageName = "";
    public static String versionName = "";
    public static String appName = "";

    /**
     * Mirrored into LogUtil by SetDebug; it has to be set before construction for the constructor
     * to print its call stack.
     */
    public static boolean isDebug = false;

    /**
     * Fallback description for events without an InputDevice; CheckIsGamesir reads name, productId
     * and vendorId from it only when event.getDevice() returns null.
     */
    public class InputDeviceInfo {
        public int productId;
        public int vendorId;
        public String name;
    }

    /**
     * Switches this class's flag and LogUtil's together, so SDK logging and the one-shot
     * call-stack dumps in the dispatch methods follow the same setting.
     */
    public static void SetDebug(boolean debug) {
        isDebug = debug;
        LogUtil.isDebug = isDebug;
    }

    public InputInterceptor(Context context, IGameSirEventListener listener) {
        super();
        this.mContext = context;
        packageName = this.mContext.getPackageName();
        try {
            // If the package lookup fails, versionName keeps its previous value, initially the
            // empty string.
            versionName = this.mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        appName = getApplicationName();
        eventListener = listener;
        // The mode is read before CodeReceiverHelper is built because that helper receives the int
        // value as it stands now; a fetch finishing later updates the static field, not the copy
        // passed here.
        initSupportMode();

        BluetoothInstance.getInstance();
        hidConnectUtil = new HidConncetUtil(mContext.getApplicationContext());
        // The Bluetooth receiver reports back through this object's OnBluetoothListener methods.
        bluetoothReceiver = new BluetoothBroadcastReceiver(this);
        codeReceiverHelper = new CodeReceiverHelper(packageNameSupprotMode, eventListener);

        connectionIntentFilter = new IntentFilter();//在IntentFilter里面添加需要监听的广播.
        connectionIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        connectionIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        connectionIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        connectionIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        connectionIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        connectionIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        connectionIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);    //蓝牙开关
        connectionIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//开始扫描
        connectionIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//扫描结束
        // Custom SPP actions sit beside the system USB, ACL, bond and adapter actions; nothing is
        // registered until onResume calls registerReceivers.
        connectionIntentFilter.addAction("ACTION_SPP_CONNECTED");
        connectionIntentFilter.addAction("ACTION_SPP_DISCONNECTED");
        connectionIntentFilter.addAction("miui.intent.action.APP_PERM_EDITOR");

        serviceIntentFilter = new IntentFilter();
        // Service-side key codes plus BLE connection and scan actions, all handled by
        // CodeReceiverHelper.
        serviceIntentFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");
        serviceIntentFilter.addAction("ACTION_BLE_CONNECTED");
        serviceIntentFilter.addAction("ACTION_BLE_DISCONNECTED");
        serviceIntentFilter.addAction("ACTION_BLE_SCAN_START");
        serviceIntentFilter.addAction("ACTION_BLE_SCAN_STOP");

        GamesirUtil.checkIntegrationSDK(context);

        // Re-arms the one-shot debug output, so with isDebug on, the first key event and the first
        // motion event of this instance each log the mode and a call stack.
        keyDebugLogged = true;
        motionDebugLogged = true;
        if (isDebug) {
            GamesirUtil.printCallStack();
        }
    }

    public void disableRockerWithDpad() {
        this.axis_key_event = false;
    }

    /**
     * Undoes onResume. Receivers are unregistered only while the flag says they are registered,
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. The float window service is then unbound, BLE is disconnected only when
     * MyWindowManager marks it connected, and SPP is disconnected in every case.
     */
    public void OnDestory() {
        if (receiversRegistered) {
            mContext.unregisterReceiver(bluetoothReceiver);
            mContext.unregisterReceiver(codeReceiverHelper);
            receiversRegistered = false;
        }
        stopFolatWindow(mContext);
        if (MyWindowManager.isBLEConnnected) {
            LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor OnDestory and disconnect ble");
            BluetoothInstance.getInstance().disConnectBLE(mContext);
        }
        BluetoothInstance.getInstance().disConnectSPP(mContext);
    }

    /**
     * Needed before broadcasts arrive or the connect dialog works; registerReceivers guards itself
     * with a flag, while bindFloatWindow binds again on each call.
     */
    public void onResume() {
        registerReceivers();
        bindFloatWindow(mContext);
    }

    public void setHiddenConnectIcon() {
        FloatWindowConfig.setDisplayConnectIcon(false);
    }

    public void setDisplayConnectIcon() {
        FloatWindowConfig.setDisplayConnectIcon(true);
    }

    /**
     * Stores the location's int value in the static FloatWindowConfig field; the int overload
     * below stores whatever number it is given.
     */
    public void setIconLocation(IconLocation location) {
        FloatWindowConfig.ICON_LOCATION = location.value();
    }

    public void setIconLocation(int location) {
        FloatWindowConfig.ICON_LOCATION = location;
    }

    /**
     * Does nothing until onServiceConnected has stored the service, and binding completes
     * asynchronously, so a call right after onResume can be a no-op.
     */
    public void openConnectDialog() {
        if (floatWindowService != null) {
            floatWindowService.openDialog();
        }
    }

    public void closeConnectDialog() {
        if (floatWindowService != null) {
            floatWindowService.closeDialog();
        }
    }

    /**
     * floatServiceBound records a successful bindService so that stopFolatWindow unbinds only a
     * connection that exists; floatWindowService is set once the binder arrives.
     */
    private boolean floatServiceBound = false;
    private FloatWindowService floatWindowService;
    private ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The binding stays until stopFolatWindow unbinds it; the system restarts the service.
            LogUtil.e(GamesirUtil.LOGTAG, "FloatWindowService onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            FloatWindowService.MyBinder myBinder = (FloatWindowService.MyBinder) binder;
            // Keeps the reference that openConnectDialog and closeConnectDialog use.
            floatWindowService = myBinder.getService();
            floatServiceBound = true;
            LogUtil.d(GamesirUtil.LOGTAG, "FloatWindowService onServiceConnected");
        }
    };

    private void bindFloatWindow(Context context) {
        LogUtil.d(GamesirUtil.LOGTAG, "FloatWindowService startFolatWindow");
        // bindService returns false when the service can't be bound; storing that result stops
        // stopFolatWindow from unbinding a connection that was never made.
        floatServiceBound = context.bindService(new Intent(context, FloatWindowService.class), floatServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, hence the
     * flag check.
     */
    protected void stopFolatWindow(Context context) {
        if (floatServiceBound) {
            context.unbindService(floatServiceConnection);
            floatServiceBound = false;
        }
    }

    /** Set between registerReceivers and OnDestory, so a second resume does not register them twice. */
    private boolean receiversRegistered = false;

    private void registerReceivers() {
        if (receiversRegistered) return;
        // The flag is set first; codeReceiverHelper gets the service filter and bluetoothReceiver
        // the connection filter.
        receiversRegistered = true;
        mContext.registerReceiver(codeReceiverHelper, serviceIntentFilter);
        mContext.registerReceiver(bluetoothReceiver, connectionIntentFilter);
    }

    private void initSupportMode() {
        packageNameSupprotMode = readSupportMode();
        // Marks support as initialized even while a fetch started by readSupportMode is still
        // running.
        supportInitialized = true;
    }

    /**
     * Sends one usage record without blocking the caller. Parameters are built here and posted on
     * a new thread, and the response status is only logged. An exception while building is
     * swallowed silently, and a failed post or a response that isn't JSON is logged rather than
     * thrown.
     */
    public static void report_usage(final String joystick_model, String phone_model, final String connect_model) {
        try {
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            params.add(new BasicNameValuePair("model", "appstore"));
            params.add(new BasicNameValuePair("action", "collect_joystick_active_sdk"));
            params.add(new BasicNameValuePair("joystick_model", joystick_model));
            params.add(new BasicNameValuePair("device_model", phone_model));
            params.add(new BasicNameValuePair("connect_model", connect_model));
            params.add(new BasicNameValuePair("version", Build.VERSION.RELEASE));
            // Joins the three static fields with bars, e.g. package com.example, version 1.0 and
            // label Demo give com.example|1.0|Demo.
            params.add(new BasicNameValuePair("serial", packageName + "|"
                    + versionName + "|" + appName));

            LogUtil.d(GamesirUtil.LOGTAG,
                    "report usage， joystick_model: "
                            + joystick_model + " phone_model:" + phone_model
                            + " connect_model:" + connect_model);

            // A new thread per call that nothing joins, so several reports can run at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = HttpUtil.Post(FloatWindowConfig.SERVER_URL, params, 10, 10);
                    try {
                        JSONObject result = new JSONObject(response);

                        int status = result.getInt("status");
                        LogUtil.d(GamesirUtil.LOGTAG, "report usage = " + status);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(GamesirUtil.LOGTAG, e.toString());
                    }
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * 获取appName
     */
    public String getApplicationName() {
        // Any exception in the lookup or the label conversion returns the empty string; when the
        // package lookup fails, applicationInfo stays null before getApplicationLabel runs.
        try {
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = mContext.getApplicationContext().getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            String applicationName =
                    (String) packageManager.getApplicationLabel(applicationInfo);
            return applicationName;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Shortens a name containing the keyword in any case to one word; other names come back
     * unchanged. With the second keyword present it takes the first word preceded by whitespace,
     * so a name shaped like "w1 w2 w3" gives "w2". Otherwise it takes the first word followed by
     * whitespace, so "w1 w2" gives "w1". A single word matches neither pattern and is returned
     * trimmed.
     */
    private static String extractGamesirName(String deviceName) {
        if (deviceName.toLowerCase().contains("gamesir")) {
            // Trimming here means leading spaces can't satisfy the whitespace-first pattern, so
            // that pattern reaches the second word rather than the first.
            deviceName = deviceName.trim();
            if (deviceName.toLowerCase().contains("xiaoji")) {
                Pattern pattern = Pattern.compile("\\s+[^\\s]+");
                Matcher matcher = pattern.matcher(deviceName);

                if (matcher.find()) {
                    return matcher.group(0).trim();
                }
            } else {
                Pattern pattern = Pattern.compile("[^\\s]+\\s+");
                Matcher matcher = pattern.matcher(deviceName);

                if (matcher.find()) {
                    return matcher.group(0).trim();
                }
            }
            return deviceName.trim();
        }
        return deviceName;
    }

    /**
     * Returns the mode last stored, defaulting to 2, and may start a background fetch. A fetch
     * starts on first run, or when more than one hour (60 * 60 * 1000 = 3,600,000 ms) has passed
     * since the last successful fetch. Because the fetch sets the static mode when it ends,
     * dispatch can later see a newer value than the one returned here. Without a fetch, a stored
     * HID flag is copied into FloatWindowConfig.
     */
    private int readSupportMode() {

        // Same gamesir_config file that CheckIsGamesir reads the device list from.
        final SharedPreferences settings = mContext.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS);
        int tmpPackageNameSupprotMode = settings.getInt("gamesir_forbidden", 2);
        boolean isFirst = settings.getBoolean("gamesir_isFirst", true);
        long lastTime = settings.getLong("gamesir_lastTime", 0);

        if (isFirst) {
            LogUtil.d(GamesirUtil.LOGTAG, "checkSupport > isFirst");
            fetchSupportConfig(settings);
        } else if ((System.currentTimeMillis() - lastTime) > 1000 * 60 * 60) {
            LogUtil.d(GamesirUtil.LOGTAG, "checkSupport > (1000 * 60 * 60 )");
            fetchSupportConfig(settings);
        } else {
            LogUtil.d(GamesirUtil.LOGTAG, "checkSupport > from local");
            boolean supportHid = settings.getBoolean("gamesir_supportHID", false);
            if(supportHid)
                FloatWindowConfig.setRecommendHID(true);
        }
        return tmpPackageNameSupprotMode;
    }

    /**
     * Asks the server for the connect model of this brand, model and package on a new thread and
     * persists the answer when status is 1. Once a response has stored a positive
     * GAMESIR_CHECK_LIMIT, later calls return here without a request, and the stored mode and list
     * stay as they were.
     */
    private void fetchSupportConfig(final SharedPreferences settings) {

        int reconnect_limit = settings.getInt("GAMESIR_CHECK_LIMIT", 0);
        if (reconnect_limit > 0) {
            LogUtil.d(GamesirUtil.LOGTAG, "reconnect_limit is  " + reconnect_limit + " and not request");
            return;
        }

        final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("model", "appstore"));
        params.add(new BasicNameValuePair("action", "connectmodel"));
        params.add(new BasicNameValuePair("brand", Build.BRAND));
        params.add(new BasicNameValuePair("device", Build.MODEL));
        params.add(new BasicNameValuePair("package", mContext.getPackageName()));
        params.add(new BasicNameValuePair("sdkversion", "4"));//SDK版本

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post blocks only this thread; a response that can't be parsed as JSON throws
                // into the catch below and leaves every preference unchanged.
                String response = HttpUtil.Post(FloatWindowConfig.SERVER_URL, params, 10, 10);
                try {
                    JSONObject result = new JSONObject(response);
                    int status = result.getInt("status");
                    if (1 == status) {
                        int tmpPackageNameSupprotMode = result.getInt("forbidden");
                        JSONArray connectModelArray = result.getJSONArray("connect");

                        // Stops at the first "hid" entry; this loop can set the HID flag to true
                        // but never clears one already stored.
                        for (int i = 0;i<connectModelArray.length(); i++) {
                            String model = connectModelArray.getString(i);
                            if("hid".equals(model)) {
                                FloatWindowConfig.setRecommendHID(true);
                                settings.edit().putBoolean("gamesir_supportHID", true).commit();
                                break;
                            }
                        }

                        // Each key is committed separately, so if a later field such as
                        // gamesirList or limit_reconnect is missing, the JSONException leaves the
                        // earlier writes, including the mode and the timestamp, in place.
                        settings.edit().putInt("gamesir_forbidden", tmpPackageNameSupprotMode).commit();
                        // Takes effect for the next dispatch call, but CodeReceiverHelper keeps
                        // the mode it was constructed with.
                        packageNameSupprotMode = tmpPackageNameSupprotMode;
                        settings.edit().putBoolean("gamesir_isFirst", false).commit();
                        settings.edit().putLong("gamesir_lastTime", System.currentTimeMillis()).commit();

                        JSONArray gamesirArray = result.getJSONArray("gamesirList");
                        settings.edit().putString("gamesir_gamesirlist", gamesirArray.toString()).commit();
                        int reconnect_limit = result.getInt("limit_reconnect");
                        settings.edit().putInt("GAMESIR_CHECK_LIMIT", reconnect_limit).commit();
                    }
                    LogUtil.d(GamesirUtil.LOGTAG, "response = " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(GamesirUtil.LOGTAG, e.toString());
                }
            }
        }).start();

    }

    /**
     * Decides whether the event's device is a recognized controller and caches the answer per
     * device id: 0 means unchecked (it is also the SparseIntArray default for an unseen id), 1
     * means accepted and -1 means rejected. Names containing "virtual" or either of two excluded
     * substrings return false without caching, so they are tested again on every event. Any
     * unexpected exception also returns false uncached.
     */
    public boolean CheckIsGamesir(InputEvent event, InputDeviceInfo info) {
        try {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent CheckIsGamesir");


            if (deviceCheckCache.get(event.getDeviceId()) == 0) {
                LogUtil.d(GamesirUtil.LOGTAG, "deviceChecked  == 0");
                // The name comes from the InputDevice when there is one, otherwise from the
                // caller's info, otherwise it stays empty and only the id match below can accept
                // the device.
                String name = "";
                if (event.getDevice() != null) {
                    name = event.getDevice().getName();
                } else if (info != null) {
                    name = info.name;
                }
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("virtual")) {
                    return false;
                }
                if (!TextUtils.isEmpty(name) && (name.toLowerCase().contains("feizhi") || name.toLowerCase().contains("newgame"))) {
                    return false;
                }

                // A name containing the keyword in any case is accepted and cached without
                // consulting the list.
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("gamesir")) {
                    deviceCheckCache.put(event.getDeviceId(), 1);
                    return true;
                }
                LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  name = " + name);
                String cutDeviceName = name;

                cutDeviceName = extractGamesirName(name);

                LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  cutDeviceName = " + cutDeviceName);

                // Ids stay 0 when neither the device nor info is available, and 0 formats as 0000
                // in the comparison below.
                int pid = 0, vid = 0;
                if (event.getDevice() != null) {
                    pid = event.getDevice().getProductId();
                    vid = event.getDevice().getVendorId();
                } else if (info != null) {
                    pid = info.productId;
                    vid = info.vendorId;
                }

                LogUtil.d(GamesirUtil.LOGTAG, "pid:" + pid + " vid:" + vid);

                final SharedPreferences settings = this.mContext.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS);
                // The stored list is the one saved by the last successful fetch; until then this
                // built-in JSON array is used. Each entry has driveName, vid and pid strings, with
                // vid and pid written as four hex digits.
                String gamesirList = settings.getString("gamesir_gamesirlist", "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]");
                LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  gamesirList = " + gamesirList);
                try {

                    JSONArray gamesirArray = new JSONArray(gamesirList);
                    for (int j = 0; j < gamesirArray.length(); j++) {
                        String gamesirName = gamesirArray.getJSONObject(j).getString("driveName");

                        // First pass: a whole-name match, ignoring case, against each entry's
                        // driveName.
                        if (name.equalsIgnoreCase(gamesirName)) {
                            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir same driveName = " + name);
                            deviceCheckCache.put(event.getDeviceId(), 1);

                            return true;
                        }
                    }

                    LogUtil.d(GamesirUtil.LOGTAG, "pid:" + pid + " vid:" + vid);
                    // Second pass: both ids are formatted as at least four lowercase hex digits
                    // and compared ignoring case, e.g. pid 4660 becomes 1234 and pid 255 becomes
                    // 00ff; pid and vid must both match within the same entry.
                    for (int j = 0; j < gamesirArray.length(); j++) {
                        String gamesir_pid = gamesirArray.getJSONObject(j).getString("pid");
                        String gamesir_vid = gamesirArray.getJSONObject(j).getString("vid");

                        if (gamesir_pid.equalsIgnoreCase(String.format("%04x", pid))
                                &&
                                gamesir_vid.equalsIgnoreCase(String.format("%04x", vid))) {
                            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir same pid = " + gamesirArray.getJSONObject(j).getString("pid"));
                            deviceCheckCache.put(event.getDeviceId(), 1);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  JSONException = " + e.toString());
                    // A list that fails to parse rejects the device and caches that result, so
                    // later events from the same id skip the check for the life of this instance.
                    deviceCheckCache.put(event.getDeviceId(), -1);
                    return false;
                }
                // Neither a name nor an id pair matched, so the rejection is cached.
                deviceCheckCache.put(event.getDeviceId(), -1);
                return false;
            } else {
                if (1 == deviceCheckCache.get(event.getDeviceId())) {
                    LogUtil.d(GamesirUtil.LOGTAG, "deviceChecked  == 1 ");
                    return true;
                } else if (-1 == deviceCheckCache.get(event.getDeviceId())) {
                    LogUtil.d(GamesirUtil.LOGTAG, "deviceChecked  == -1 ");
                    return false;
                }
                return false;
            }
        } catch (Exception e) {
            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir:" + e.toString());
            return false;
        }
    }

    /**
     * One-shot flag for the debug call stack of the first key event after construction.
     */
    private boolean keyDebugLogged = true;

    /**
     * Key dispatch for callers that can describe the device. In modes 1 and 2, back, menu and
     * volume keys return false before anything else is checked. Otherwise, mode 1 returns true for
     * all other keys. Mode 2 maps keys from recognized devices and returns true for other devices.
     * Mode 0 maps every key regardless of device. Any unknown mode returns true.
     */
    public boolean dispatchKeyEvent(KeyEvent event, InputDeviceInfo deviceInfo) {
        if (!supportInitialized) {
            initSupportMode();
        }
        if (isDebug && keyDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            keyDebugLogged = false;
        }
        if (packageNameSupprotMode == 0) {
            return mapKeyEvent(event);
        } else if (1 == packageNameSupprotMode) {
            return !(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP);
        } else if (2 == packageNameSupprotMode) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
            // For a recognized device whose key is not one of the mapped gamepad codes, the result
            // is mapKeyEvent's false, not true.
            if (CheckIsGamesir(event, deviceInfo)) {
                return mapKeyEvent(event);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same decision as the overload above without the info fallback, plus a virtual-device test
     * ahead of the system-key test; it also passes the mode to LogUtil on every call, not only the
     * first.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!supportInitialized) {
            initSupportMode();
        }
        if (isDebug && keyDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            keyDebugLogged = false;
        }
        LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent packageNameSupprotMode:" + packageNameSupprotMode);
        if (packageNameSupprotMode == 0) {
            return mapKeyEvent(event);
        } else if (1 == packageNameSupprotMode) {
            return !(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP);
        } else if (2 == packageNameSupprotMode) {

            if (event.getDevice() != null) {
                String name = event.getDevice().getName();
                // Rejects a virtual device before CheckIsGamesir is reached; this answer is not
                // cached either.
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("virtual")) {
                    LogUtil.d(GamesirUtil.LOGTAG, "Virtual device event");
                    return false;
                }
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }

            if (CheckIsGamesir(event, null)) {
                LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent is gamesir keycode");
                return mapKeyEvent(event);
            } else {
                LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent is not gamesir keycode");
                return true;
            }
        } else {
            return true;
        }
    }

    private boolean motionDebugLogged = true;

    /**
     * Motion dispatch: hover and scroll actions return false before the mode is consulted, even in
     * mode 0. Mode 0 and recognized devices in mode 2 go through handleAxisEvent, and everything
     * else returns true with no callback.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event, InputDeviceInfo deviceInfo) {
        if (!supportInitialized) {
            initSupportMode();
        }
        if (isDebug && motionDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchGenericMotionEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            motionDebugLogged = false;
        }

        if ((event.getAction() == MotionEvent.ACTION_HOVER_ENTER) || (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) || (event.getAction() == MotionEvent.ACTION_SCROLL)) {
            return false;
        }
        if (packageNameSupprotMode == 0) {
            return handleAxisEvent(event);
        } else if (1 == packageNameSupprotMode) {
            return true;
        } else if (2 == packageNameSupprotMode) {
            if (CheckIsGamesir(event, deviceInfo)) {
                return handleAxisEvent(event);
            } else {
                LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent is not gamesir keycode");
            }
        }
        return true;
    }

    /**
     * Same as the overload above without the device-info fallback.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (!supportInitialized) {
            initSupportMode();
        }
        if (isDebug && motionDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchGenericMotionEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            motionDebugLogged = false;
        }

        if ((event.getAction() == MotionEvent.ACTION_HOVER_ENTER) || (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) || (event.getAction() == MotionEvent.ACTION_SCROLL)) {
            return false;
        }
        if (packageNameSupprotMode == 0) {
            return handleAxisEvent(event);
        } else if (1 == packageNameSupprotMode) {
            return true;
        } else if (2 == packageNameSupprotMode) {
            if (CheckIsGamesir(event, null)) {
                return handleAxisEvent(event);
            }
        }
        return true;
    }

    /**
     * True when the masked state is 1 or 3, so for the initial state 3 this check and both checks
     * below are true.
     */
    private boolean isHatStateOne() {
        if ((hatCurrentState & hatFullMask) == hatStateOne) {
            return true;
        } else if (((hatCurrentState & hatFullMask) == hatFullMask)) {
            return true;
        }
        return false;
    }

    /**
     * True when the masked state is 2 or 3.
     */
    private boolean isHatStateTwo() {
        if ((hatCurrentState & hatFullMask) == hatStateTwo) {
            return true;
        } else if (((hatCurrentState & hatFullMask) == hatFullMask)) {
            return true;
        }
        return false;
    }

    /**
     * True only when both hat bits are set, a masked state of 3.
     */
    private boolean isHatFullMask() {
        if ((hatCurrentState & hatFullMask) == hatFullMask) {
            return true;
        }
        return false;
    }

    /**
     * Register the composite keys
     */
    public boolean registerCompositeButtons(GamePadIndex playerIndex, String compositeName, GamesirButton... gamesirButtons) {

        // The gamepad's map is created before the name check, so a null name still leaves an empty
        // map behind. A name already registered for this gamepad returns false. Otherwise the
        // button values are ORed into one mask, e.g. values 1 and 4 give 5, and the name is stored
        // under it, replacing any name that already had that mask. With no buttons, the mask is 0.
        if (compositeButtonMap.get(playerIndex.value()) == null) {
            SparseArray<String> compositeButtons = new SparseArray<String>();
            compositeButtonMap.put(playerIndex.value(), compositeButtons);
        }
        int gamesirButtonSum = 0;
        if (compositeName == null) return false;
        if (compositeButtonMap.get(playerIndex.value()) == null) return false;
        if (indexOfComposite(compositeButtonMap.get(playerIndex.value()), compositeName) < 0) {
            for (GamesirButton button : gamesirButtons) {
                gamesirButtonSum |= button.value();
            }

            compositeButtonMap.get(playerIndex.value()).put(gamesirButtonSum, compositeName);
            // The whole per-gamepad map is handed to codeReceiverHelper after each change.
            codeReceiverHelper.setAllCompositeButton(compositeButtonMap);
            return true;
        }
        return false;
    }

    /**
     * Register the composite keys for all gamepads
     */
    public boolean registerCompositeButtons(String compositeName, GamesirButton... gamesirButtons) {

        // Repeats the single-gamepad registration for indices 1 through maxSupportGamepadNumber.
        // It returns true only when the last index registers the name. It returns false if that
        // index already has the name, even when earlier indices were added. A null name returns
        // false after creating every empty map.
        for (int i = 1; i <= maxSupportGamepadNumber; i++) {
            if (compositeButtonMap.get(i) == null) {
                SparseArray<String> compositeButtons = new SparseArray<String>();
                compositeButtonMap.put(i, compositeButtons);
            }
            int gamesirButtonSum = 0;
            if (compositeName == null) continue;
            if (compositeButtonMap.get(i) == null) continue;
            if (indexOfComposite(compositeButtonMap.get(i), compositeName) < 0) {
                for (GamesirButton button : gamesirButtons) {
                    gamesirButtonSum |= button.value();
                }

                compositeButtonMap.get(i).put(gamesirButtonSum, compositeName);
                codeReceiverHelper.setAllCompositeButton(compositeButtonMap);
                if (i == maxSupportGamepadNumber) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Modify the composite key
     */
    public boolean modifyCompositeButtons(GamePadIndex playerIndex, String compositeName, GamesirButton... gamesirButtons) {

        // Moves an existing name to a new mask. Returns false for a null name, a gamepad with no
        // map or a name not registered there; the new mask replaces any other name already stored
        // under it.
        int gamesirButtonSum = 0;
        if (compositeName == null) return false;
        if (compositeButtonMap.get(playerIndex.value()) == null) return false;
        if (indexOfComposite(compositeButtonMap.get(playerIndex.value()), compositeName) >= 0) {
            for (GamesirButton button : gamesirButtons) {
                gamesirButtonSum |= button.value();
            }

            // Removal must come before the put: if the new mask equals the old one, putting first
            // and then removing by the earlier position would delete the entry just written.
            compositeButtonMap.get(playerIndex.value()).removeAt(indexOfComposite(compositeButtonMap.get(playerIndex.value()), compositeName));
            compositeButtonMap.get(playerIndex.value()).put(gamesirButtonSum, compositeName);
            codeReceiverHelper.setAllCompositeButton(compositeButtonMap);
            return true;
        }
        return false;
    }

    /**
     * SparseArray.indexOfValue compares with ==, and the game's scripts hand in a new string on
     * every call, so names are compared by their text.
     */
    private static int indexOfComposite(SparseArray<String> composites, String compositeName) {
        // The position follows SparseArray key order and is usable with removeAt; -1 means the
        // name is absent.
        for (int i = 0; i < composites.size(); i++) {
            if (compositeName.equals(composites.valueAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unregister the composite key
     */
    public void unregisterCompositeButtons(GamePadIndex playerIndex, String compositeName) {
        // Does nothing for a null name, a gamepad with no map or an unregistered name, and
        // codeReceiverHelper is only updated when an entry was actually removed.
        if (compositeName == null) return;
        if (compositeButtonMap.get(playerIndex.value()) == null) return;
        int indexOfValue = indexOfComposite(compositeButtonMap.get(playerIndex.value()), compositeName);
        if (indexOfValue >= 0) {
            compositeButtonMap.get(playerIndex.value()).removeAt(indexOfValue);
            codeReceiverHelper.setAllCompositeButton(compositeButtonMap);
        }
    }

    /**
     * Turns one mapped key into callbacks. On ACTION_DOWN the button joins the gamepad's mask, and
     * a composite down is sent when the new mask equals a registered one. Any other action sends a
     * composite up when the mask before release matched, then clears the bit. Any composite
     * callback comes before the ButtonEvent, and the method always returns true. A held key's
     * repeated ACTION_DOWN ORs the same bit again and can report the same composite down again.
     */
    private boolean dispatchButtonEvent(GamesirButton keyCode, KeyEvent event) {
        ButtonEvent buttonEvent = new ButtonEvent();
        buttonEvent.setAction(event.getAction());
        buttonEvent.setKeyCode(keyCode.value());
        // This GamesirIndex value serves as both the keyStates slot and the compositeButtonMap key
        // in onKeyDown and onKeyUp, so composites fire only when it matches the GamePadIndex value
        // used at registration.
        buttonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
        if (isDebug)
            LogUtil.d(GamesirUtil.LOGTAG, "handleKeyEventCallback  code:" + buttonEvent.getKeyCode() + ", action:" + buttonEvent.getAction());

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String compositeName = onKeyDown(GamesirIndex.getGamapadIndex(event.getDeviceId()), keyCode);
            if (compositeName != null) {
                CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
                compositeButtonEvent.setCompositeName(compositeName);
                compositeButtonEvent.setEventTime(event.getEventTime());
                compositeButtonEvent.setAction(KeyEvent.ACTION_DOWN);
                compositeButtonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
                eventListener.onGamesirCompositeButtonEvent(compositeButtonEvent);
            }
        } else {
            String compositeName = onKeyUp(GamesirIndex.getGamapadIndex(event.getDeviceId()), keyCode);
            if (compositeName != null) {
                CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
                compositeButtonEvent.setCompositeName(compositeName);
                compositeButtonEvent.setEventTime(event.getEventTime());
                compositeButtonEvent.setAction(KeyEvent.ACTION_UP);
                compositeButtonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
                eventListener.onGamesirCompositeButtonEvent(compositeButtonEvent);
            }
        }
        eventListener.onGamesirButtonEvent(buttonEvent);
        return true;
    }

    /**
     * Maps the dpad and gamepad key codes one to one onto GamesirButton values; every other key
     * code returns false without a callback.
     */
    private boolean mapKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_DPAD_UP:
                return dispatchButtonEvent(GamesirButton.BUTTON_UP, event);

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return dispatchButtonEvent(GamesirButton.BUTTON_DOWN, event);

            case KeyEvent.KEYCODE_DPAD_LEFT:
                return dispatchButtonEvent(GamesirButton.BUTTON_LEFT, event);

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return dispatchButtonEvent(GamesirButton.BUTTON_RIGHT, event);

            case KeyEvent.KEYCODE_BUTTON_A: {

                return dispatchButtonEvent(GamesirButton.BUTTON_A, event);
            }
            case KeyEvent.KEYCODE_BUTTON_B: {

                return dispatchButtonEvent(GamesirButton.BUTTON_B, event);
            }
            case KeyEvent.KEYCODE_BUTTON_C: {

                return dispatchButtonEvent(GamesirButton.BUTTON_C, event);
            }
            case KeyEvent.KEYCODE_BUTTON_X: {

                return dispatchButtonEvent(GamesirButton.BUTTON_X, event);
            }
            case KeyEvent.KEYCODE_BUTTON_Y: {

                return dispatchButtonEvent(GamesirButton.BUTTON_Y, event);
            }
            case KeyEvent.KEYCODE_BUTTON_Z: {

                return dispatchButtonEvent(GamesirButton.BUTTON_Z, event);
            }
            case KeyEvent.KEYCODE_BUTTON_L1: {

                return dispatchButtonEvent(GamesirButton.BUTTON_L1, event);

            }
            case KeyEvent.KEYCODE_BUTTON_L2: {

                return dispatchButtonEvent(GamesirButton.BUTTON_L2, event);

            }
            case KeyEvent.KEYCODE_BUTTON_R1: {

                return dispatchButtonEvent(GamesirButton.BUTTON_R1, event);

            }
            case KeyEvent.KEYCODE_BUTTON_R2: {

                return dispatchButtonEvent(GamesirButton.BUTTON_R2, event);

            }
            case KeyEvent.KEYCODE_BUTTON_THUMBL: {

                return dispatchButtonEvent(GamesirButton.BUTTON_THUMBL, event);

            }
            case KeyEvent.KEYCODE_BUTTON_THUMBR: {

                return dispatchButtonEvent(GamesirButton.BUTTON_THUMBR, event);

            }
            case KeyEvent.KEYCODE_BUTTON_START: {

                return dispatchButtonEvent(GamesirButton.BUTTON_START, event);

            }
            case KeyEvent.KEYCODE_BUTTON_SELECT: {

                return dispatchButtonEvent(GamesirButton.BUTTON_SELECT, event);

            }
        }

        return false;
    }

    /**
     * Builds one AxisEvent per motion event. The sticks (X, Y, Z, RZ) share a dead zone where
     * magnitudes up to 0.004 report 0, e.g. 0.003 reports 0 and -0.01 reports -0.01. The return
     * value depends on the hat and the left stick as traced below.
     */
    private boolean handleAxisEvent(MotionEvent event) {
        boolean ret = false;
        AxisEvent axisEvent = new AxisEvent();
        axisEvent.setEventTime(event.getEventTime());
        axisEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_X)) > 0.004f) {
            axisEvent.setLeft3DX(event.getAxisValue(MotionEvent.AXIS_X));
        } else {
            axisEvent.setLeft3DX(0.00f);
        }

        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_Y)) > 0.004f) {
            axisEvent.setLeft3DY(event.getAxisValue(MotionEvent.AXIS_Y));
        } else {
            axisEvent.setLeft3DY(0.00f);
        }

        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_Z)) > 0.004f) {
            axisEvent.setRight3DZ(event.getAxisValue(MotionEvent.AXIS_Z));
        } else {
            axisEvent.setRight3DZ(0.00f);
        }

        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_RZ)) > 0.004f) {
            axisEvent.setRight3DRZ(event.getAxisValue(MotionEvent.AXIS_RZ));
        } else {
            axisEvent.setRight3DRZ(0.00f);
        }

        // L2 takes BRAKE, or LTRIGGER when BRAKE reads exactly 0; R2 takes GAS, then THROTTLE,
        // then RTRIGGER on the same rule. Triggers get no dead zone, and one at rest on every axis
        // reports 0.
        float l2 = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        if (l2 == 0f) {
            l2 = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        }

        float r2 = event.getAxisValue(MotionEvent.AXIS_GAS);
        if (r2 == 0f) {
            r2 = event.getAxisValue(MotionEvent.AXIS_THROTTLE);
        }
        if (r2 == 0f) {
            r2 = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        }

        axisEvent.setL2(l2);
        axisEvent.setR2(r2);
        axisEvent.setMontionEvent(event);
        //DPAD_LEFT DPAD_RIGHT
        if (event.getAxisValue(MotionEvent.AXIS_HAT_X) == 0.0f
                && event.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0.0f) {
            // With the hat centred, left-stick movement outside the dead zone returns
            // !axis_key_event, which is false by default and true after disableRockerWithDpad; any
            // other centred-hat event returns false. The listener gets the event in both cases,
            // without hat values set.
            if ((Math.abs(event.getAxisValue(MotionEvent.AXIS_X)) > 0.004f) || (Math.abs(event.getAxisValue(MotionEvent.AXIS_Y)) > 0.004f)) {
                eventListener.onGamesirAxisEvent(axisEvent);
                return !axis_key_event;
            }
            eventListener.onGamesirAxisEvent(axisEvent);

            return ret;
        } else {

            // Hat pressed: with the initial state 3 the full-mask branch is taken, so HAT_X and
            // HAT_Y are copied and the method returns false. A masked state of 1 copies them and
            // returns true. A state of 2 reports a centred hat (0, 0) and returns false. A state
            // of 0 copies them and falls through to return false.
            if (isHatFullMask()) {
                axisEvent.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
                axisEvent.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                eventListener.onGamesirAxisEvent(axisEvent);
                return false;
            } else if (isHatStateOne() && !isHatFullMask()) {
                axisEvent.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
                axisEvent.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                eventListener.onGamesirAxisEvent(axisEvent);
                return true;
            } else if (isHatStateTwo() && !isHatFullMask()) {
                axisEvent.setHatX(0f);
                axisEvent.setHatY(0f);
                eventListener.onGamesirAxisEvent(axisEvent);

                return false;
            } else {
                axisEvent.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
                axisEvent.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                eventListener.onGamesirAxisEvent(axisEvent);
            }
        }

        return ret;
    }

    /**
     * Adds the button's bit to the gamepad's mask and returns the composite stored under the
     * resulting mask, or null. For device 1, pressing buttons of values 1 then 4 gives masks 1 and
     * 5, so a composite registered for both fires on the second press. device must be at least 1,
     * since device 0 yields slot -1 % 4 = -1 and throws ArrayIndexOutOfBoundsException.
     */
    public String onKeyDown(int device, GamesirButton keyCode) {
        keyStates[(device - 1) % 4] = keyStates[(device - 1) % 4] | keyCode.value();
        if (compositeButtonMap.get(device) != null) {
            return compositeButtonMap.get(device).get(keyStates[(device - 1) % 4]);
        }
        return null;
    }

    /**
     * Looks up the composite under the mask held before the release, then removes the button's bit
     * with XOR. Releasing either button of a held pair with mask 5 reports the composite stored
     * under 5. Without a map for the device, the bit still changes and null is returned.
     */
    public String onKeyUp(int device, GamesirButton keyCode) {
        if (compositeButtonMap.get(device) != null) {
            // Only this slot's old value is needed; the copy keeps it after the slot is
            // overwritten on the next line.
            int[] oldKeyStates = keyStates.clone();
            keyStates[(device - 1) % 4] = keyStates[(device - 1) % 4] ^ keyCode.value();
            return compositeButtonMap.get(device).get(oldKeyStates[(device - 1) % 4]);
        }
        keyStates[(device - 1) % 4] = keyStates[(device - 1) % 4] ^ keyCode.value();
        return null;
    }

    @Override
    public void onSearchStart() {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onSearchStart");
        MyWindowManager.updateConnLog("搜索设备开始...");
    }

    @Override
    public void onSearchOver() {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onSearchOver ");
        MyWindowManager.updateConnLog("搜索设备结束...");
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothdevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor onDeviceFound " + bluetoothdevice.getName() + "  bondState = "
                + bluetoothdevice.getBondState());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {

            MyWindowManager.updateConnLog("发现设备 " + bluetoothdevice.getName());
            if (BluetoothDevice.BOND_NONE == bluetoothdevice.getBondState()) {
                LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor onDeviceFound --> hidConncetUtil.pair");
                MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 正在绑定...");
                hidConnectUtil.pair(bluetoothdevice);
            } else if (BluetoothDevice.BOND_BONDED == bluetoothdevice.getBondState()) {
                LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor onDeviceFound --> onBonded(bluetoothdevice)");
                MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 绑定成功");
                onBondedSuccess(bluetoothdevice);
            }
        }
    }

    @Override
    public void onBondedSuccess(BluetoothDevice bluetoothdevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor-->onBondedSuccess  " + bluetoothdevice.getName());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {

            StateEvent event = new StateEvent();
            event.setState(4);
            event.setFoundDevice(new FoundDevice(bluetoothdevice.getName(), bluetoothdevice));
            if (BluetoothInstance.getInstance().isConnSPP()) {
                BluetoothInstance.getInstance().startServiceConnectToSPP(mContext, event.getFoundDevice());
            } else {
                BluetoothInstance.getInstance().connectToHid(mContext, event.getFoundDevice());
            }
        }
    }

    /**
     * For accepted names this only posts a log line; no retry is started.
     */
    @Override
    public void onBondedFaild(BluetoothDevice bluetoothdevice) {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onBondedFaild  " + bluetoothdevice.getName());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 绑定失败");
        }
    }

    /**
     * Posts an unbond message for accepted names; the connection flags stay as they were.
     */
    @Override
    public void onUnBonded(BluetoothDevice bluetoothdevice) {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onUnBonded   " + bluetoothdevice.getName());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 解绑成功");
        }
    }

    @Override
    public void onHidConnected(BluetoothDevice device) {
        LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor-->onHidConnected STATE_HID_CONNECTED ");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {

            MyWindowManager.isHIDConnnected = true;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateHidStatus("断开");
            MyWindowManager.updateConnLog(device.getName() + " HID模式连接成功");
            MyWindowManager.updateConnIcon();
            gamesirHidConnected = true;
            report_usage(device.getName(), Build.MODEL, HID_CONNECT_MODEL);
        }
    }

    @Override
    public void onHidDisConnected(BluetoothDevice device) {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onHidDisConnected STATE_HID_DISCONNECTED ");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {

            MyWindowManager.updateConnLog(device.getName() + " HID模式断开连接");
            MyWindowManager.isHIDConnnected = false;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateHidStatus("连接");
            MyWindowManager.updateConnIcon();
            gamesirHidConnected = false;
        }
    }

    @Override
    public void onSPPConnected(BluetoothDevice device) {
        LogUtil.d(GamesirUtil.LOGTAG, "6--> InputInterceptor-->onSPPConnected");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog(device.getName() + " SPP模式连接成功");
            MyWindowManager.isSPPConnnected = true;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateSppStatus("断开");
            MyWindowManager.updateConnIcon();
            gamesirSppConnected = true;

            report_usage(device.getName(), Build.MODEL, SPP_CONNECT_MODEL);
        }
    }

    @Override
    public void onSPPDisConnected(BluetoothDevice device) {
        LogUtil.e(GamesirUtil.LOGTAG, "dis--> 7--> InputInterceptor-->onSPPDisConnected");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {

            MyWindowManager.updateConnLog(device.getName() + " SPP模式断开连接");
            MyWindowManager.isSPPConnnected = false;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateSppStatus("连接");
            MyWindowManager.updateConnIcon();
            gamesirSppConnected = false;
        }
    }

}
