/*
 * Shared constant values for the Bluetooth package: profile UUIDs, intent action and extra keys,
 * controller name strings and a fixed vibration payload. BluetoothInstance passes SPP_UUID to
 * GamesirBTConnector, broadcasts the BLE scan start and stop actions around LE scans, and stores
 * the chosen device under SPP_DEVICE when it starts GamesirService.
 */
package com.xj.gamesir.sdk.bluetooth;

public class Constants {
    public static final int MAX_THREAD_COUNT = 1;
    /**
     * Standard Bluetooth base UUID with the 16-bit short id 0x1124, the HID profile.
     */
    public static final String HID_UUID = "00001124-0000-1000-8000-00805f9b34fb";
    /**
     * Base UUID with short id 0x1101, the Serial Port Profile; connectToSpp opens its connection
     * with this UUID.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    public static final String MAGIC_UUID = "8e1f0cf7-508f-4875-b62c-fbb67fd34812";

    public static final String KEY_INDEX = "KEY_INDEX";
    public static final String KEY_3D = "KEY_3D";
    public static final String DEBUG = "NykoService";
    public static final String STATE_DATA = "KEY_CODE_FROM_SERVICE_STATE_DATA";
    public static final String ACTION_SPP_CONNECTED = "ACTION_SPP_CONNECTED";
    public static final String ACTION_SPP_DISCONNECTED = "ACTION_SPP_DISCONNECTED";
    public static final String GAMESIR = "Gamesir";
    public static final String KEY_CODE = "KEY_CODE";
    public static final String KEY_CODE_FROM_SERVICE = "KEY_CODE_FROM_SERVICE_SDK";
    public static final String ACTION_BLE_CONNECTED = "ACTION_BLE_CONNECTED";
    public static final String ACTION_BLE_DISCONNECTED = "ACTION_BLE_DISCONNECTED";
    /**
     * scanLeDevice sends the start action right after startLeScan, and the stop action on a manual
     * stop or when its 10-second timer ends the scan.
     */
    public static final String ACTION_BLE_SCAN_START = "ACTION_BLE_SCAN_START";
    public static final String ACTION_BLE_SCAN_STOP = "ACTION_BLE_SCAN_STOP";
    public static final String BLE_DEVICE_NAME = "BLE_DEVICE_NAME";
    /**
     * Intent extra key under which startServiceConnectToSPP puts the FoundDevice it hands to
     * GamesirService.
     */
    public static final String SPP_DEVICE = "SPP_DEVICE";

    public static final byte[] VIBRATION_DATA = new byte[]{4, -1, 4, -1, 4};

    public static final String HANDLE_NAME_GAMESIR = "Gamesir";
    public static final String HANDLE_NAME_SKY = "SKY-001";
    public static final String HANDLE_NAME_MOJING = "Mojing";
}
