/*
 * Tests FDGamepad's Bluetooth LE path through Robolectric's Bluetooth shadows. connectGamepad
 * either uses a bonded pad that the HidHost proxy lists as connected, or scans, and a matching
 * scan result opens a GATT connection. The tests then call the SDK's own GATT callback by hand, as
 * the stack would, for connection state, service discovery and TX notifications. Results are read
 * from the events list that the three handlers fill. Some steps are posted to the main looper with
 * delays and others take real time, so tests idle the looper, advance its clock or poll with
 * waitFor.
 */
package com.tormeren.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.xj.gamesir.sdk.floatwindow.ConnectWindowTest.HidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The FD pad is played by Robolectric's Bluetooth shadows; the test drives its GATT callback. */
@RunWith(RobolectricTestRunner.class)
public class FDGamepadTest {
    /**
     * Every pad the tests make uses this one address, so each pad() call names a device at the
     * same address.
     */
    static final String PAD = "AA:BB:CC:DD:EE:01";
    /**
     * This scan record is passed with the scan results that the connect tests expect to succeed;
     * the name test shows two other records being refused.
     */
    static final byte[] ADVERTISEMENT = {2, 0x01, 0x06, 5, 0x09, 'F', 'D', 'M', 0};

    /**
     * Handler output in arrival order: "connected" with true or false, a button code with its
     * value and pressed flag, or a stick code with x,y.
     */
    final List<String> events = new ArrayList<>();
    Activity activity;
    BluetoothAdapter adapter;
    FDGamepad gamepad;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        gamepad = new FDGamepad(activity);
        gamepad.valueChangedHandler = connected -> events.add("connected " + connected);
        gamepad.buttonEventHandler = (button, value, pressed) -> events.add(button.code + " " + value + " " + pressed);
        gamepad.axisEventHandler = (pad, x, y) -> events.add(pad.code + " " + x + "," + y);
    }

    BluetoothDevice pad(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(PAD);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Polls every 20 ms, idling the main looper each time, until the condition holds or the time
     * runs out. It returns quietly on timeout, so the assert after each call is what fails.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A GATT holding the UART service: RX (written), TX (notifying) with its CCCD. */
    static BluetoothGattService uartService(boolean withTx) {
        BluetoothGattService service = new BluetoothGattService(FDConst.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(FDConst.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Leaving TX out lets a test see how the SDK handles a service without its notifying
        // characteristic.
        if (withTx) {
            BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(FDConst.TX_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            tx.addDescriptor(new BluetoothGattDescriptor(FDConst.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(tx);
        }
        return service;
    }

    /** Scans, sees the pad advertise, and returns the GATT the SDK opened. */
    BluetoothGatt scanAndConnect(String name, byte[] advertisement) throws InterruptedException {
        // Waits up to two seconds for a scan callback to be registered. It then delivers one
        // result for the named pad at RSSI -40 and runs what that result posted.
        gamepad.connectGamepad();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 2000);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad(name), -40, advertisement);
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(pad(name)).getBluetoothGatts();
        // Null means the SDK opened no connection for that device.
        return gatts.isEmpty() ? null : gatts.get(0);
    }

    /**
     * Builds a 14-byte report: left x, left y, right x and right y in bytes 0 to 3, the two button
     * bytes in 4 and 5, and the rest zero. The length matters, since a 13-byte array is dropped.
     */
    static byte[] packet(int b0, int b1, int lx, int ly, int rx, int ry) {
        byte[] p = new byte[14];
        p[0] = (byte) lx; p[1] = (byte) ly; p[2] = (byte) rx; p[3] = (byte) ry;
        p[4] = (byte) b0; p[5] = (byte) b1;
        return p;
    }

    /**
     * Sets the TX characteristic's value and calls onCharacteristicChanged directly, as the stack
     * would for a notification.
     */
    static void notify(BluetoothGattCallback callback, BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic tx = gatt.getService(FDConst.RX_SERVICE_UUID).getCharacteristic(FDConst.TX_CHAR_UUID);
        tx.setValue(value);
        callback.onCharacteristicChanged(gatt, tx);
    }

    @Test
    public void padConnectsSendsFiveHeartbeatsAndItsPacketsReachTheListeners() throws Exception {
        BluetoothGatt gatt = scanAndConnect("Tormeren-X9", ADVERTISEMENT);
        shadowOf(gatt).addDiscoverableService(uartService(true));
        // Keeps the SDK's callback before replacing it, so the test can still call it directly for
        // everything except the two events the wrapper handles.
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        // The wrapper forwards service discovery to the SDK but captures each characteristic write
        // instead, so the heartbeats are counted here.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) { callback.onServicesDiscovered(g, status); }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { written.add(c.getValue()); }
        });

        // Connection is reported synchronously: connected true is already in events before any
        // idling.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(List.of("connected true"), events);
        // Advancing the looper clock by 100 ms runs the work posted with a delay after connecting.
        // After that, the TX descriptor holds the enable-notification value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BluetoothGattDescriptor cccd = gatt.getService(FDConst.RX_SERVICE_UUID).getCharacteristic(FDConst.TX_CHAR_UUID).getDescriptor(FDConst.CCCD);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        // Waits up to 7 s of real time for five writes, then 1.3 s more to show that no sixth
        // follows. Every write must be the same three bytes.
        waitFor(() -> written.size() >= 5, 7000);
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, written.size());
        for (byte[] heartbeat : written) assertArrayEquals(new byte[]{(byte) 0xAC, (byte) 0xEF, 0}, heartbeat);

        events.clear();
        notify(callback, gatt, packet(0x10, 0, 0x80, 0x80, 0x80, 0x80));     // A down, sticks at rest
        notify(callback, gatt, packet(0x10, 0, 0x80, 0x80, 0x80, 0x80));     // the same: no button event
        notify(callback, gatt, packet(0x09, 0, 0xFF, 0x80, 0x80, 0x80));     // A up, up and left, left stick full right
        // Both sticks are reported on every packet, while buttons are reported only on change and
        // before the sticks, which is why the repeated packet adds only stick events. 0xFF is 127
        // above the 0x80 rest value, and 127/128 gives 0.9921875.
        assertEquals(List.of("BTN_A 1.0 true", "DPAD_THUMBSTICK_L 0.0,0.0", "DPAD_THUMBSTICK_R 0.0,0.0",
                "DPAD_THUMBSTICK_L 0.0,0.0", "DPAD_THUMBSTICK_R 0.0,0.0",
                "DPAD_UP 1.0 true", "DPAD_LEFT 1.0 true", "BTN_A 0.0 false",
                "DPAD_THUMBSTICK_L 0.9921875,0.0", "DPAD_THUMBSTICK_R 0.0,0.0"), events);

        events.clear();
        // disconnectGamepad itself adds no event: the single connected false appears only once the
        // disconnected state reaches the callback, and by then the GATT is closed.
        gamepad.disconnectGamepad();
        shadowOf(Looper.getMainLooper()).idle();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(List.of("connected false"), events);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bluetoothOffIsSwitchedOnAndTheGameToldToTryAgain() {
        // With Bluetooth off, connectGamepad switches it on, shows the toast and reports connected
        // false.
        shadowOf(adapter).setEnabled(false);
        gamepad.connectGamepad();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        assertEquals("正在开启蓝牙，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("connected false"), events);
    }

    @Test
    public void aBondedPadConnectedThroughHidIsUsedWithoutAScan() {
        BluetoothDevice bonded = pad("feizhi-wee");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        HidHost hid = new HidHost();
        hid.connected.add(pad("feizhi-wee"));
        // The HidHost is what the adapter hands back as the proxy for profile 4; its connected
        // list holds the devices it reports as connected.
        shadowOf(adapter).setProfileProxy(4, hid);
        gamepad.connectGamepad();
        shadowOf(Looper.getMainLooper()).idle();
        // A GATT is opened on the bonded device without any scan result being delivered, and the
        // proxy field is null again afterwards.
        assertEquals(1, shadowOf(bonded).getBluetoothGatts().size());
        assertNull(gamepad.mProxy);
    }

    @Test
    public void aBondedPadNotConnectedWhileAKeyboardIsStartsAScanThatEndsAfterEightSeconds() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad("Tormeren-X9")));
        HidHost hid = new HidHost();
        // Only a keyboard at another address is connected, so the bonded pad is not in use and the
        // SDK falls back to scanning.
        hid.connected.add(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"));
        shadowOf(hid.connected.get(0)).setName("Keyboard K380");
        shadowOf(adapter).setProfileProxy(4, hid);
        gamepad.connectGamepad();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 2000);
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Eight seconds of looper time end the scan: its callback is removed and connected false
        // is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(List.of("connected false"), events);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertNull(gamepad.mProxy);
    }

    @Test
    public void onlyFdNamesWithAConnectableAdvertisementAreConnected() throws Exception {
        // A wrong name is refused even with the accepted record. The right name is refused with
        // either of two other records. GAMEPAD FDM with the accepted record connects.
        assertNull(scanAndConnect("Xbox Wireless", ADVERTISEMENT));
        assertNull(scanAndConnect("Tormeren-X9", new byte[]{2, 0x01, 0x04, 0}));
        assertNull(scanAndConnect("Tormeren-X9", new byte[]{3, 0x03, 0x12, 0x18}));
        assertTrue(scanAndConnect("GAMEPAD FDM", ADVERTISEMENT) != null);
    }

    @Test
    public void shortPacketsAreDroppedAndSticksHaveADeadZoneAndAClamp() throws Exception {
        BluetoothGatt gatt = scanAndConnect("Tormeren-X9", ADVERTISEMENT);
        shadowOf(gatt).addDiscoverableService(uartService(true));
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        events.clear();
        // Thirteen bytes, one short of a report, produce no events at all.
        notify(callback, gatt, new byte[13]);
        assertTrue(events.isEmpty());
        // 20 off centre is inside the dead zone; 64 off gives 44 past it, times 1.4 = 61; full left clamps at 127
        notify(callback, gatt, packet(0, 0, 0x80 + 20, 0x80, 0x80 + 64, 0x80));
        notify(callback, gatt, packet(0, 0, 0x00, 0x80, 0x80, 0x00));
        assertEquals(List.of("DPAD_THUMBSTICK_L 0.0,0.0", "DPAD_THUMBSTICK_R 0.4765625,0.0",
                "DPAD_THUMBSTICK_L -0.9921875,0.0", "DPAD_THUMBSTICK_R 0.0,-0.9921875"), events);
        // The stick's stored value matches the last value reported.
        assertEquals(-0.9921875f, gamepad.leftStick.xAxis.value, 0f);
    }

    @Test
    public void aMissingServiceOrCharacteristicDropsTheLink() throws Exception {
        BluetoothGatt gatt = scanAndConnect("Tormeren-X9", ADVERTISEMENT);
        shadowOf(gatt).addDiscoverableService(uartService(false));
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A service without TX ends in an error toast.
        assertEquals("手柄连接出错", ShadowToast.getTextOfLatestToast());
        // the link is dropped: the next connect scans again
        gamepad.connectGamepad();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 2000);
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
