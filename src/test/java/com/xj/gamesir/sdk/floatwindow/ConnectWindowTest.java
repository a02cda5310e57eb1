/*
 * Drives the SDK's floating connect icon and dialog under Robolectric and checks what they show
 * and call. A fake HID host profile records connect and disconnect calls, broadcasts stand in for
 * Bluetooth and USB events, and the icon and dialog are read straight from the shadow window
 * manager. init bonds one pad in HID mode, starts the float window service and resumes an
 * InputInterceptor, then waits for the icon window; done tears these down and resets the static
 * flags the tests change. Each step that posts work is followed by idling the main looper before
 * anything is asserted.
 */
package com.xj.gamesir.sdk.floatwindow;

import static com.xj.gamesir.sdk.bluetooth.SppPadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirService;
import com.xj.gamesir.sdk.bluetooth.SppPadTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 13 and 14: HID pads and the floating connect icon and dialog, from InputInterceptor.onResume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectWindowTest {
    /**
     * Pixel colours the icon's bitmap is expected to show with and without a connected pad, as
     * ARGB ints compared against iconColor().
     */
    static final int CONNECTED_GREEN = 0xFF2EB84C, DISCONNECTED_GREY = 0xFF808080;

    /** The system's HID host profile: its hidden connect and disconnect are what the SDK reflects on. */
    public static class HidHost implements BluetoothProfile {
        /**
         * Pads the fake profile reports as connected; tests add to it before an ACL broadcast, so
         * getConnectionState answers STATE_CONNECTED when that broadcast is handled.
         */
        public final List<BluetoothDevice> connected = new ArrayList<>();
        /**
         * Every connect and disconnect call in order, as "connect <name>"; it is never cleared, so
         * a test's second call is read at index 1.
         */
        public final List<String> calls = new ArrayList<>();

        /**
         * Records the call and reports success without touching the connected list; the tests
         * change that list themselves.
         */
        public boolean connect(BluetoothDevice device) { calls.add("connect " + device.getName()); return true; }

        public boolean disconnect(BluetoothDevice device) { calls.add("disconnect " + device.getName()); return true; }

        public List<BluetoothDevice> getConnectedDevices() { return connected; }

        /**
         * Ignores the requested states and returns the same list as getConnectedDevices.
         */
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) { return connected; }

        public int getConnectionState(BluetoothDevice device) { return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED; }

        public void onServiceConnected(android.os.IBinder service) { }

        public void onServiceDisconnected() { }

        public BluetoothAdapter getAdapter() { return null; }

        /** The system's service stays up when one client closes its proxy. */
        @Override
        public boolean equals(Object other) { return false; }

        @Override
        public int hashCode() { return 4; }
    }

    /**
     * Drops every event; InputInterceptor is built with a listener, but these tests only look at
     * windows and flags.
     */
    final IGameSirEventListener listener = new IGameSirEventListener() {
        public void onGamesirButtonEvent(ButtonEvent e) { }
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) { }
        public void onGamesirAxisEvent(AxisEvent e) { }
    };
    /**
     * One fake per test instance, shared by the adapter set up in init and any adapter the SDK
     * fetches later.
     */
    final HidHost hidHost = new HidHost();
    Application app;
    BluetoothAdapter adapter;
    BluetoothDevice pad;
    InputInterceptor interceptor;
    FloatWindowService service;

    @Before
    public void init() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // BLE has to be declared before the dialog is built, because the recommend badge test
        // expects column 10004 to carry the badge while BLE is supported.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = SppPadTest.prepareHost(app);
        // BluetoothInstance keeps the adapter of its first day; the SDK's other parts ask anew
        for (BluetoothAdapter each : new BluetoothAdapter[]{adapter, BluetoothAdapter.getDefaultAdapter()}) {
            shadowOf(each).setEnabled(true);
            // Any HID profile proxy the SDK asks for, on either adapter, is this fake.
            shadowOf(each).setProfileProxy(4, hidHost);
        }
        pad = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(pad).setName("Gamesir-G3s");
        shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
        // Makes the one pad the only bonded device the adapter lists.
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
        // Back to HID mode: the pairing test switches to SPP and leaves it so, and in SPP mode a
        // bonded pad starts GamesirService instead of calling connect on the profile.
        BluetoothInstance.getInstance().setConnSPP(false);
        service = SppPadTest.provideFloatWindowService(app);
        interceptor = new InputInterceptor(app, listener);
        // The icon window shows up after onResume returns, so the next line waits until small()
        // finds it.
        interceptor.onResume();
        waitFor(() -> small() != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void done() {
        // Undoes setup in reverse order and removes both windows whether or not a test closed
        // them; the static flags are reset so the next test starts with the icon allowed and no
        // pad marked connected.
        interceptor.OnDestory();
        service.onDestroy();
        MyWindowManager.removeSmallWindow(app);
        MyWindowManager.removeBigWindow(app);
        MyWindowManager.isHIDConnnected = false;
        MyWindowManager.isUSBConnnected = false;
        FloatWindowConfig.setDisplayConnectIcon(true);
    }

    View window(Class<?> type) {
        // Scans the views Robolectric's window manager holds and returns the first of the given
        // type, or null when that window is not shown.
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(MyWindowManager.getWindowManager(app))).getViews()) {
            if (type.isInstance(view)) return view;
        }
        return null;
    }

    FloatWindowSmallView small() { return (FloatWindowSmallView) window(FloatWindowSmallView.class); }

    FloatWindowBigView big() { return (FloatWindowBigView) window(FloatWindowBigView.class); }

    int iconColor() {
        ImageView icon = (ImageView) small().getChildAt(0);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // For a 100 by 100 bitmap this reads pixel (50, 12).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 8);   // above its word
    }

    String label(int id) { return ((TextView) big().findViewById(id)).getText().toString(); }

    /** The dialog column holding the label with this id, or the text. */
    static View column(View root, int id, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && (child.getId() == id || ((TextView) child).getText().toString().equals(text))) return group;
                View found = column(child, id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void tap(View view) {
        // A down and an up at the same point, 10 ms apart, sent straight to onTouchEvent so the
        // view takes a tap and not a drag.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(String action, BluetoothDevice device) {
        // The device extra may be null for actions that carry none; receivers run only once the
        // looper is idled.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconOpensTheDialogWhoseHidButtonConnectsThePadAndHideGoesBack() {
        // Grey before anything connects, because the pad is bonded but the profile lists no
        // connected device.
        assertEquals(DISCONNECTED_GREY, iconColor());
        tap(small());
        // Tapping swaps the icon for the dialog, so the small window is gone.
        assertNull(small());
        assertEquals("连接", label(10001));
        assertEquals("连接", label(10002));
        assertEquals("连接", label(10004));
        assertEquals("请在上方选择手柄连接模式", label(10003));

        // Clicking the HID column both asks the profile to connect the bonded pad and starts
        // discovery.
        column(big(), 10001, null).performClick();
        assertEquals(List.of("connect Gamesir-G3s"), hidHost.calls);
        assertTrue(adapter.isDiscovering());

        hidHost.connected.add(pad);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, pad);
        assertEquals("断开", label(10001));
        assertEquals("Gamesir-G3s HID模式连接成功", label(10003));
        assertTrue(MyWindowManager.isHandleConnected());

        // The hide button is found by its text and brings the icon back, now green because the pad
        // is still connected.
        column(big(), 0, "隐藏").performClick();
        assertNull(big());
        assertEquals(CONNECTED_GREEN, iconColor());

        interceptor.openConnectDialog();
        shadowOf(Looper.getMainLooper()).idle();
        column(big(), 10001, null).performClick();
        // Index 1, after the earlier connect.
        assertEquals("disconnect Gamesir-G3s", hidHost.calls.get(1));
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, pad);
        assertEquals("连接", label(10001));
        assertFalse(MyWindowManager.isHIDConnnected);
        interceptor.closeConnectDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(big());
    }

    @Test
    public void foundAndBondedPadsArePairedThenConnectedThroughSppOrHid() {
        // Opened through the interceptor, since this test taps no icon.
        interceptor.openConnectDialog();
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice fresh = adapter.getRemoteDevice("00:11:22:33:44:99");
        shadowOf(fresh).setName("Gamesir-G4");
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals("搜索设备开始...", label(10003));
        // A found device named Gamesir-G4 goes straight to bonding.
        broadcast(BluetoothDevice.ACTION_FOUND, fresh);
        assertEquals("Gamesir-G4 正在绑定...", label(10003));

        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, fresh)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        app.sendBroadcast(bonded);
        shadowOf(Looper.getMainLooper()).idle();
        // In HID mode a newly bonded pad is connected through the profile.
        assertEquals(List.of("connect Gamesir-G4"), hidHost.calls);

        BluetoothInstance.getInstance().setConnSPP(true);
        // Drains services started earlier; each getNextStartedService call removes one, so the
        // empty loop ends when none is left and the next read sees only what this broadcast
        // starts.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(bonded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GamesirService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Still 1: in SPP mode the same bond change adds no profile call.
        assertEquals(1, hidHost.calls.size());
        // in SPP mode an ACL link is no HID connection
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, fresh);
        assertFalse(MyWindowManager.isHIDConnnected);

        // From bonding to none means the bond failed.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, fresh)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamesir-G4 绑定失败", label(10003));
        // From bonded to none means the pad was unbound; both cases use the same new state, so
        // only the previous state tells them apart.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, fresh)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamesir-G4 解绑成功", label(10003));

        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:AA");
        shadowOf(other).setName("Speaker");
        // A found device named Speaker changes nothing, so the status line keeps its last text.
        broadcast(BluetoothDevice.ACTION_FOUND, other);
        assertEquals("Gamesir-G4 解绑成功", label(10003));
    }

    @Test
    public void theRecommendBadgeFollowsBleSupportAndTheHidRecommendation() {
        assertEquals(10004, badgedLabel(new FloatWindowBigView(app)));
        // BLE stays off until the next init, which turns it back on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without BLE and with HID recommended, the badge moves to column 10001, and column
        // 10004's label shows that mode is unsupported.
        FloatWindowConfig.setRecommendHID(true);
        FloatWindowBigView noBle = new FloatWindowBigView(app);
        assertEquals(10001, badgedLabel(noBle));
        assertEquals("不支持GCM", ((TextView) noBle.findViewById(10004)).getText().toString());
        // With HID unsupported the badge goes to 10002; the flag is static, so it is set back
        // right after.
        MyWindowManager.isHIDSupport = false;
        assertEquals(10002, badgedLabel(new FloatWindowBigView(app)));
        MyWindowManager.isHIDSupport = true;
        FloatWindowConfig.setRecommendHID(false);
        // With nothing recommended no column carries the badge.
        assertEquals(-1, badgedLabel(new FloatWindowBigView(app)));
    }

    /** The id of the label in the column that carries the 推荐 badge, or -1. */
    static int badgedLabel(View dialog) {
        // Searched by text only, so id 0; a dialog without the badge gives -1.
        ViewGroup badged = (ViewGroup) column(dialog, 0, "推荐");
        if (badged == null) return -1;
        for (int i = 0; i < badged.getChildCount(); i++) {
            // Returns the first child with an id above 10000, the column's label, skipping the
            // badge itself.
            if (badged.getChildAt(i).getId() > 10000) return badged.getChildAt(i).getId();
        }
        return -1;
    }

    @Test
    public void theIconsPlaceFollowsIconLocation() {
        // The icon keeps this same params object, so each setWindowParamsXY below shows up in
        // params.x and params.y without fetching them again.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) small().getLayoutParams();
        // Expected positions, indexed by IconLocation ordinal, in a 1000 by 2000 area: x is 0, 500
        // or 1000, y is 0, 1000 or 2000; ordinal 1 gives (500, 0).
        int[][] expected = {{0, 0}, {500, 0}, {1000, 0}, {0, 1000}, {1000, 1000}, {0, 2000}, {500, 2000}, {1000, 2000}};
        for (IconLocation location : IconLocation.values()) {
            interceptor.setIconLocation(location);
            MyWindowManager.setWindowParamsXY(FloatWindowConfig.ICON_LOCATION, 1000, 2000);
            assertEquals(location.name(), expected[location.ordinal()][0], params.x);
            assertEquals(location.name(), expected[location.ordinal()][1], params.y);
        }
        // An int that matches no location still places the icon, here at (1000, 1000), the same as
        // the table's index 4.
        interceptor.setIconLocation(99);
        MyWindowManager.setWindowParamsXY(FloatWindowConfig.ICON_LOCATION, 1000, 2000);
        assertEquals(1000, params.x);
        assertEquals(1000, params.y);
        // Leaves the location at CENTER_RIGHT for later tests.
        interceptor.setIconLocation(IconLocation.CENTER_RIGHT);
    }

    @Test
    public void theIconShowsOnlyWhileTheAppIsInFrontAndAllowedAndFollowsUsbPads() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps this object, so changing its importance below changes what the SDK
        // reads without calling setProcesses again.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(List.of(process));
        // Once the app's process is no longer in the foreground the icon is removed, and it comes
        // back when the process returns to the foreground.
        waitFor(() -> small() == null);
        assertNull(small());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        waitFor(() -> small() != null);
        assertNotNull(small());

        // Hiding is checked separately from the foreground rule; showing the icon again must
        // restore it.
        interceptor.setHiddenConnectIcon();
        waitFor(() -> small() == null);
        assertNull(small());
        interceptor.setDisplayConnectIcon();
        waitFor(() -> small() != null);

        InputManager im = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
        // A USB pad is judged by the input devices present when the attach broadcast arrives, so
        // the device is added first and removed before the detach broadcast.
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(21).setName("Gamesir-G3s").build());
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, null);
        assertTrue(MyWindowManager.isUSBConnnected);
        assertEquals(CONNECTED_GREEN, iconColor());
        shadowOf(im).removeInputDevice(21);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, null);
        assertFalse(MyWindowManager.isUSBConnnected);
        assertEquals(DISCONNECTED_GREY, iconColor());
    }
}
