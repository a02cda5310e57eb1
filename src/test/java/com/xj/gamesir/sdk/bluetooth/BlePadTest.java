/*
 * Drives a BLE pad end to end under Robolectric: init reuses SppPadTest's host setup, binds
 * BluetoothBLeService through the shadow application and resumes an InputInterceptor. connect
 * plays the scan hit and the GATT link-up, after swapping the GATT's callback for a wrapper that
 * forwards discovery and descriptor writes to the SDK but records characteristic writes in
 * written. notify sets a characteristic's value and calls the SDK callback's
 * onCharacteristicChanged, idling the main looper so posted events reach the listener, whose
 * strings the tests compare. The link ends when the test reports a disconnect, either after a
 * clean disconnect call or with a failed status.
 */
package com.xj.gamesir.sdk.bluetooth;

import static com.xj.gamesir.sdk.bluetooth.SppPadTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.bluetooth.ble.SampleGattAttributes;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Job 12: a GCM (BLE) pad, its GATT callback driven by the test. */
@RunWith(RobolectricTestRunner.class)
public class BlePadTest {
    /**
     * Each entry records a button's key code, action and pad index, or an axis event's left X, R2
     * and hat values; it is copied into an ArrayList before comparison.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final IGameSirEventListener listener = new IGameSirEventListener() {
        public void onGamesirButtonEvent(ButtonEvent e) { events.add("button " + e.getKeyCode() + " " + e.getAction() + " p" + e.getGamepadIndex()); }
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) { }
        public void onGamesirAxisEvent(AxisEvent e) {
            events.add("axis p" + e.getGamepadIndex() + " " + e.getLeft3DX() + " " + e.getR2() + " " + e.getHatX() + "," + e.getHatY());
        }
    };
    /**
     * Values the SDK writes to characteristics, in order; each is cloned so a later write to the
     * same characteristic leaves the recorded bytes unchanged.
     */
    final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    Application app;
    InputInterceptor interceptor;
    BluetoothAdapter adapter;

    @Before
    public void init() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host reports BLE support before the interceptor is created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = SppPadTest.prepareHost(app);
        GamesirIndex.removeGamapadIndex(100);
        SppPadTest.provideFloatWindowService(app);
        // Android's part: the bound BLE service the SDK asks for
        BluetoothBLeService service = Robolectric.buildService(BluetoothBLeService.class).create().get();
        // Any bindService for this intent now connects to the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothBLeService.class),
                new ComponentName(app, BluetoothBLeService.class), service.onBind(null));
        interceptor = new InputInterceptor(app, listener);
        interceptor.onResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void done() {
        interceptor.OnDestory();
        // isBLEConnnected is static, so it is cleared here to keep it from carrying into the next
        // test.
        MyWindowManager.isBLEConnnected = false;
    }

    /**
     * The standard Client Characteristic Configuration Descriptor UUID, the descriptor written to
     * turn notifications on.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ);
        // Only notify-capable characteristics get the configuration descriptor, which the first
        // test checks for ENABLE_NOTIFICATION_VALUE.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** The pad's GATT layout, as SampleGattAttributes names it. */
    static BluetoothGattService gamesirService() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The handle, encode-handle and device-info characteristics can notify; the two control
        // characteristics take writes without response.
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
        int control = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_READ;
        service.addCharacteristic(characteristic(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR, notify));
        service.addCharacteristic(characteristic(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR, control));
        service.addCharacteristic(characteristic(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR, notify));
        service.addCharacteristic(characteristic(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR, control));
        service.addCharacteristic(characteristic(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR, notify));
        return service;
    }

    /**
     * autoConnectToBLE: the scan finds the pad, the service connects its GATT, and the user may look
     * for the pad again before the link is up; returns its callback.
     */
    BluetoothGattCallback connect(BluetoothGatt[] gattOut, boolean lookAgain) {
        // The search registers an LE scan callback; getSingleLeScanCallback below fetches it to
        // report the pad at RSSI -40 with an empty scan record.
        BluetoothInstance.getInstance().autoConnectToBLE(app);
        BluetoothDevice pad = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(pad).setName("Gamesir-GCM");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest GATT on the device is the one the SDK just opened for this scan hit.
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(shadowOf(pad).getBluetoothGatts().size() - 1);
        gattOut[0] = gatt;
        // Added before discovery runs, so the SDK's service discovery finds the pad's service.
        shadowOf(gatt).addDiscoverableService(gamesirService());
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Characteristic writes stop here and are recorded instead of reaching the SDK;
        // onConnectionStateChange and onCharacteristicChanged bypass the wrapper because the test
        // calls the SDK callback directly.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) { callback.onServicesDiscovered(g, status); }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { callback.onDescriptorWrite(g, d, status); }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { written.add(c.getValue().clone()); }
        });
        // A second search while the link is still pending; the first test then checks that no scan
        // callback remains once the link is up.
        if (lookAgain) BluetoothInstance.getInstance().autoConnectToBLE(app);
        // Reporting the connected state starts the SDK's setup; idling runs what it posted to the
        // main looper.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    static void notify(BluetoothGattCallback callback, BluetoothGatt gatt, String uuid, int... bytes) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR))
                .getCharacteristic(UUID.fromString(uuid));
        byte[] value = new byte[bytes.length];
        // Bytes are passed as ints so values above 0x7F need no cast; each is narrowed to a byte
        // here.
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        c.setValue(value);
        callback.onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final String HANDLE = SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR;

    @Test
    public void blePadConnectsReportsVibratesAndDisconnects() throws Exception {
        // The connection below must still come up after this extra resume.
        interceptor.onResume();   // the game is resumed a second time
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        BluetoothGattCallback callback = connect(gatt, true);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());   // the link stops the scan
        assertTrue(MyWindowManager.isBLEConnnected);
        assertTrue(InputInterceptor.gamesirBLEConnected);
        assertEquals("Gamesir-GCM", MyWindowManager.conn_dev_name);
        // The two writes arrive asynchronously; waitFor idles the main looper while it waits.
        waitFor(() -> written.size() >= 2);
        assertArrayEquals(new byte[]{7, 0}, written.get(0));               // switch to encode
        assertArrayEquals(Constants.VIBRATION_DATA, written.get(1));       // one vibration
        for (String uuid : new String[]{HANDLE, SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR}) {
            BluetoothGattDescriptor cccd = gatt[0].getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR))
                    .getCharacteristic(UUID.fromString(uuid)).getDescriptor(CCCD);
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());   // the pad notifies
        }

        // Byte 0 is 161, byte 2 is left X, bytes 3 to 5 stay at 0x80, byte 7 is R2, byte 8 holds
        // the A bit and byte 10 the d-pad; this first report gives a press of key 16 plus one axis
        // event at rest.
        notify(callback, gatt[0], HANDLE, 161, 0, 0x80, 0x80, 0x80, 0x80, 0, 0, 0x01, 0, 0);        // A
        // An identical report produces no events, as the expected list shows.
        notify(callback, gatt[0], HANDLE, 161, 0, 0x80, 0x80, 0x80, 0x80, 0, 0, 0x01, 0, 0);        // the same again
        // Only the d-pad changes: d-pad value 6 gives presses of keys 2 and 4 and a hat of -1.0,
        // 1.0.
        notify(callback, gatt[0], HANDLE, 161, 0, 0x80, 0x80, 0x80, 0x80, 0, 0, 0x01, 0, 6);        // A, down-left
        // Left X at 0xFF reads 1.0 and R2 at 0xFF reads 1.0; with buttons unchanged only an axis
        // event follows.
        notify(callback, gatt[0], HANDLE, 161, 0, 0xFF, 0x80, 0x80, 0x80, 0, 0xFF, 0x01, 0, 6);     // stick right, R2
        // This encode-handle report is 16 bytes long; left X at 0x82 still reads 0.0, and the
        // releases come as action 1 for keys 16, 2 and 4.
        notify(callback, gatt[0], SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR,
                161, 0, 0x82, 0x80, 0x80, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);                      // all released, stick in its dead zone
        assertEquals(List.of(
                "button 16 0 p1", "axis p1 0.0 0.0 0.0,0.0",
                "button 2 0 p1", "button 4 0 p1", "axis p1 0.0 0.0 -1.0,1.0",
                "axis p1 1.0 1.0 -1.0,1.0",
                "button 16 1 p1", "button 2 1 p1", "button 4 1 p1", "axis p1 0.0 0.0 0.0,0.0"), new ArrayList<>(events));

        // a state packet (battery, versions) is broadcast; it and a short report give the game nothing
        events.clear();
        // A report starting with 201 reaches the game only as a broadcast, whose
        // KEY_CODE_FROM_SERVICE_STATE_DATA extra the next line checks.
        notify(callback, gatt[0], HANDLE, 201, 0, 0, 0, 0, 0, 0, 2, 1, 0, 1, 0, 1, 0xE8, 0x07, 12, 12, 10, 30, 88);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                String.valueOf(i.getStringExtra("KEY_CODE_FROM_SERVICE_STATE_DATA")).endsWith("2024年12月12日10时30分 电量:88")));
        // This report is ten bytes, one short of the earlier ones, and its changed stick X yields
        // no event.
        notify(callback, gatt[0], HANDLE, 161, 0, 0xFF, 0x80, 0x80, 0x80, 0, 0, 0x01, 0);
        assertTrue(events.isEmpty());

        BluetoothInstance.getInstance().disConnectBLE(app);
        // The test delivers STATE_DISCONNECTED itself after asking the SDK to disconnect; both
        // flags must then clear and the GATT be closed.
        callback.onConnectionStateChange(gatt[0], BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyWindowManager.isBLEConnnected);
        assertFalse(InputInterceptor.gamesirBLEConnected);
        assertTrue(shadowOf(gatt[0]).isClosed());
        // The entry for 4321 resolves to pad 1 and is then removed so it does not carry into later
        // tests.
        assertEquals(1, GamesirIndex.getGamapadIndex(4321));
        GamesirIndex.removeGamapadIndex(4321);
    }

    @Test
    public void aFailedLinkReportsDisconnected() {
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        BluetoothGattCallback callback = connect(gatt, false);
        assertTrue(MyWindowManager.isBLEConnnected);
        // A non-success status with STATE_DISCONNECTED still clears the BLE flag and closes the
        // GATT.
        callback.onConnectionStateChange(gatt[0], 133, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyWindowManager.isBLEConnnected);
        assertTrue(shadowOf(gatt[0]).isClosed());
    }
}
