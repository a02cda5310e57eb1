/*
 * Runs a bound Android service that connects to one BLE gamepad over GATT, turns on its report
 * notifications and turns each report into broadcast intents carrying either button and axis state
 * or a device-info text. A client binds through LocalBinder, calls initialize to get the adapter
 * and start a vibration worker thread, then calls connect with a MAC address. From then on
 * mGattCallback drives the setup: service discovery, one CCCD write after another, the
 * encode-control lookup and write, and a queued vibration. Incoming values pass from the callback
 * through handleCharacteristicValue, which drops repeats and masks bytes, to dispatchKeyData,
 * which refills the shared axes and buttonStates arrays for every packet. The bluetoothGatt field
 * is shared by the callback, the public methods and the worker thread, and both disconnect and
 * close set it to null.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.Constants;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 与BLE设备交互的服务
 */
public class BluetoothBLeService extends Service {

    private static final String TAG = "BluetoothBLeService";
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * MAC address given to the last connectGatt call; connect compares against it to decide
     * whether to reuse the gatt, and the state callback looks up the device name by it.
     */
    private String deviceAddress;

    /**
     * Current GATT client, set by connect and cleared by disconnect and close; most public methods
     * check it for null before use.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Encode control characteristic found by findEncodeCharacteristic; sendVibration writes to it,
     * so it stays null until notification setup has finished after discovery.
     */
    private BluetoothGattCharacteristic encodeCharacteristic = null;

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * Values for mConnectionState; connect reads only STATE_CONNECTING, for its two-second guard
     * against repeated attempts.
     */
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;

    /**
     * 是否打印verbose 信息
     */
    private final static boolean VERBOSE_OFF = false;
    private final static boolean VERBOSE_ON = true;

    /**
     * 是否打印trace信息
     */
    private final static boolean TRACE_OFF = false;

    /**
     * Parsed once from the SampleGattAttributes strings; enableNextNotification looks the service
     * up by this UUID, while the other callbacks compare UUID strings instead.
     */
    public final static UUID GAMESIR_BLE_SERVICE_UUID = UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR);

    public final static UUID GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID = UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR);

    /** The characteristics that carry the pad's reports, in the order their notifications are turned on */
    private final static List<UUID> REPORT_UUIDS = Arrays.asList(GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID,
            UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR));

    /** Client Characteristic Configuration: writing ENABLE_NOTIFICATION_VALUE to it makes the pad notify */
    private final static UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Axis values sent with each button packet: 0-3 are the two sticks in -1..1, 4-5 the triggers
     * in 0..1, and 6-7 the hat x and y in -1..1.
     */
    float[] axes = new float[8];

    /**
     * 连接状态
     */
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Chooses which control characteristic is read after a report write, and whether
     * findEncodeCharacteristic sends the switch command (it does when this is false).
     */
    private static boolean encodeMode = false;

    /**
     * Gates the read-after-read polling in onCharacteristicRead; stopRead clears it before a
     * vibration write, and every readCharacteristic call sets it again.
     */
    private boolean isRunning = true;

    /**
     * Work for the vibration thread: each positive value makes it send one vibration, and a value
     * of zero or less, as close puts, ends its loop.
     */
    private BlockingQueue<Integer> commandQueue = new LinkedBlockingQueue<Integer>();

    /**
     * Created and started by initialize; close stops it with a -1 command and joins it.
     */
    private Thread myThread = null;

    /**
     * Queues one vibration for the worker thread; the queue is an unbounded LinkedBlockingQueue,
     * so put never waits for space and the call returns before the write happens.
     */
    public void Alert() {
        try {
            commandQueue.put(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives all events of the gatt opened by connect and chains the setup: connected,
     * discoverServices, onServicesDiscovered, one onDescriptorWrite per report CCCD, then the
     * encode-control write and the vibration.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.d(GamesirUtil.LOGTAG, "--1111---onConnectionStateChange  status = " + status + " newState=" + newState);
            // A non-success status is handled as a lost link in the else branch, whatever newState
            // says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = STATE_CONNECTED;
                    // Once linked, scanLeDevice is called with false on the shared
                    // BluetoothInstance.
                    BluetoothInstance.getInstance().scanLeDevice(getApplicationContext(), false);
                    Intent intent = new Intent("ACTION_BLE_CONNECTED");
                    intent.putExtra("BLE_DEVICE_NAME", bluetoothAdapter.getRemoteDevice(deviceAddress).getName());
                    sendBroadcast(intent);
                    // The result arrives in onServicesDiscovered, which starts enabling
                    // notifications.
                    bluetoothGatt.discoverServices();
                    // BtaddrToHex turns the address string into six bytes before it goes to
                    // Gamesir.setBTMac.
                    Gamesir.setBTMac(BtaddrToHex(bluetoothAdapter.getRemoteDevice(deviceAddress).getAddress()));
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = STATE_DISCONNECTED;
                    Intent intent = new Intent("ACTION_BLE_DISCONNECTED");
                    intent.putExtra("BLE_DEVICE_NAME", bluetoothAdapter.getRemoteDevice(deviceAddress).getName());
                    sendBroadcast(intent);
                    // disconnect() drops the bluetoothGatt field, so the next connect builds a new
                    // gatt with connectGatt instead of reusing this one, which is closed right
                    // after.
                    disconnect();
                    gatt.close();
                }
            } else {
                LogUtil.d(GamesirUtil.LOGTAG, "onConnectionStateChange received: " + status);
                mConnectionState = STATE_DISCONNECTED;
                Intent intent = new Intent("ACTION_BLE_DISCONNECTED");
                intent.putExtra("BLE_DEVICE_NAME", bluetoothAdapter.getRemoteDevice(deviceAddress).getName());
                sendBroadcast(intent);
                // As for a clean disconnect, the callback's own gatt is closed after disconnect().
                disconnect();
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--2222---onServicesDiscovered  status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A null start makes enableNextNotification begin at the first report
                // characteristic.
                enableNextNotification(gatt, null);
            } else {
                System.out.println("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] data;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (LogUtil.isDebug) {
                    StringBuilder sb = new StringBuilder();
                    data = characteristic.getValue();
                    for (byte byteChar : data) {
                        sb.append(String.format("%02x ", byteChar & 0xff));
                    }
                }
                // Only the two report characteristics are decoded and read again; the read result
                // of any other characteristic is dropped here.
                if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()) || (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()))) {
                    handleCharacteristicValue("KEY_CODE_FROM_SERVICE_SDK", characteristic);
                    // Starting the next read from the completion of the previous one forms a
                    // polling loop that runs until stopRead clears isRunning; readCharacteristic
                    // itself sets isRunning back to true.
                    if (isRunning)
                        readCharacteristic(characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.d(GamesirUtil.LOGTAG, "--4444---onCharacteristicChanged  status ");
            // Notified values take the same path as polled reads, so a value already seen through
            // either path is dropped by the lastData check.
            handleCharacteristicValue("KEY_CODE_FROM_SERVICE_SDK", characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogUtil.i(GamesirUtil.LOGTAG, "--5555---onCharacteristicWrite  characteristic uuid = " + SampleGattAttributes.lookup(characteristic.getUuid().toString(), " unkonw"));
            // A write to a report characteristic is followed by a read of the control
            // characteristic (or of the encode control one in encode mode) and then by a read of
            // the device-info one. A write to anything else is followed by a read of that same
            // characteristic.
            if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()) || (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()))) {
                if (!encodeMode) {
                    BluetoothGattCharacteristic characteristic2 = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)).getCharacteristic(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR));
                    readCharacteristic(characteristic2);
                } else {
                    LogUtil.d(GamesirUtil.LOGTAG, "start read encode characteristic");
                    BluetoothGattCharacteristic characteristic2 = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)).getCharacteristic(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR));
                    readCharacteristic(characteristic2);
                }
                BluetoothGattCharacteristic characteristic2 = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)).getCharacteristic(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR));
                readCharacteristic(characteristic2);
            } else {
                // This branch runs after the encode-control writes made by
                // findEncodeCharacteristic and sendVibration.
                readCharacteristic(characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int status, int rssi) {
            LogUtil.d(GamesirUtil.LOGTAG, "--6666---onReadRemoteRssi  status = " + rssi);
            super.onReadRemoteRssi(gatt, status, rssi);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            LogUtil.i(GamesirUtil.LOGTAG, "--7777---onReliableWriteCompleted  status = " + status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--8888---onDescriptorRead  status = " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d(GamesirUtil.LOGTAG, "--9999---onDescriptorWrite  status = " + status);
            super.onDescriptorWrite(gatt, descriptor, status);
            // The characteristic just written tells enableNextNotification where to continue in
            // REPORT_UUIDS; a failed status still moves on to the next one.
            enableNextNotification(gatt, descriptor.getCharacteristic().getUuid());
        }
    };

    /**
     * Searches the gamepad service for the encode control characteristic and keeps it in
     * encodeCharacteristic for sendVibration. When encodeStatus is false it also writes the
     * two-byte command to that characteristic. A null list (no gatt) returns at once; an exception
     * while walking the services is printed and swallowed, and the field keeps whatever was found
     * so far.
     */
    private void findEncodeCharacteristic(List<BluetoothGattService> supportedGattServices, boolean encodeStatus) {
        if (supportedGattServices == null) return;

        try {
            for (BluetoothGattService gattService : supportedGattServices) {
                String sUUID = gattService.getUuid().toString();
                if (SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR.equals(sUUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String charUuid = gattCharacteristic.getUuid().toString();
                        if (charUuid.equals(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR)) {
                            encodeCharacteristic = gattCharacteristic;
                            // 非加密模式下写入切换到加密的指令
                            if (!encodeStatus) {
                                LogUtil.d(GamesirUtil.LOGTAG, "write ChangeToEncodeCharacteristic");
                                // The command goes out as a write without response through
                                // writeCharactertisticData; its completion reaches
                                // onCharacteristicWrite, which reads the same characteristic back.
                                byte[] status = new byte[2];
                                status[0] = 0x07;
                                status[1] = 0x00;
                                writeCharactertisticData(encodeCharacteristic, status);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the notifications of the report characteristics that come after the one given (all
     * of them for null), locally and in their CCCD so that the pad sends them. A phone runs one GATT
     * request at a time, so one CCCD is written here and onDescriptorWrite calls this again with
     * its characteristic. Once none is left, the encode mode is set up and a vibration queued.
     */
    private void enableNextNotification(BluetoothGatt gatt, UUID after) {
        BluetoothGattService service = gatt.getService(GAMESIR_BLE_SERVICE_UUID);
        // indexOf(null) is -1, so a null start begins at index 0, and a UUID not in the list does
        // the same; a missing service skips the loop and goes straight to the final setup.
        for (int i = REPORT_UUIDS.indexOf(after) + 1; service != null && i < REPORT_UUIDS.size(); i++) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(REPORT_UUIDS.get(i));
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CCCD_UUID);
            // A characteristic without a CCCD is skipped, and so is one whose writeDescriptor
            // returns false, so the chain does not stall waiting for a callback that will not
            // come.
            if (descriptor == null) continue;
            setCharacteristicNotification(characteristic, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Returning here leaves the next step to onDescriptorWrite; the final setup below runs
            // only once the loop has run out.
            if (gatt.writeDescriptor(descriptor)) return;
        }
        // The two branches differ only in the flag passed: with encode mode off,
        // findEncodeCharacteristic also writes the switch command.
        if (encodeMode) {
            findEncodeCharacteristic(getSupportedGattServices(), true);
        } else {
            findEncodeCharacteristic(getSupportedGattServices(), false);
        }
        // The vibration is queued after the encode characteristic lookup, because sendVibration
        // writes to the field that the lookup fills.
        Alert();
    }

    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Parses a colon-separated MAC string two hex digits at a time, stepping 3 characters to skip
     * each separator; a pair such as 9A becomes 154 and is stored as the signed byte -102. A
     * shorter string leaves the trailing bytes zero, a lone final digit makes substring throw, and
     * a non-hex pair makes parseInt throw.
     */
    public byte[] BtaddrToHex(String macAddress) {
        byte[] ret = new byte[6];
        int len = macAddress.length();
        int pos = 0, idx = 0;
        while (pos < len && idx < 6) {
            String s = macAddress.substring(pos, pos + 1) + macAddress.substring(pos + 1, pos + 2);
            ret[idx] = (byte) Integer.parseInt(s, 16);
            pos += 3;
            idx++;
        }
        return ret;
    }

    /**
     * Stops only the polling in onCharacteristicRead; notifications keep arriving, and the next
     * readCharacteristic call sets the flag again.
     */
    public void stopRead() {
        isRunning = false;
        LogUtil.d(GamesirUtil.LOGTAG, "stopRead() isRunning = " + isRunning);
    }

    public void startRead() {
        isRunning = true;
        LogUtil.d(GamesirUtil.LOGTAG, "startRead() isRunning = " + isRunning);
    }

    /**
     * Last value passed on; an equal value is dropped, so input held still produces no repeated
     * broadcasts.
     */
    private byte[] lastData = null;

    /**
     * 处理characteristic返回的设备数据 <p/>
     * 有的是手柄按键状态描述，有的是设备电量、版本等描述
     *
     * @param action
     * @param characteristic
     */
    private void handleCharacteristicValue(String action, final BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        if (null == data || data.length <= 0) return;
        // Arrays.equals compares contents, so a repeat is dropped even when it arrives in a
        // different array holding the same bytes.
        if (lastData != null && Arrays.equals(data, lastData)) return;
        lastData = data;
        int[] retData;
        // Both branches copy the bytes as signed ints, so 0xA1 becomes -95. Only packets from the
        // encode report characteristic that are exactly 16 bytes long also pass through
        // Gamesir.decryJoyData, which receives these signed values.
        if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid().toString())) {
            retData = new int[data.length];
            for (int i = 0; i < retData.length; i++) {
                retData[i] = data[i];
            }
        } else {
            retData = new int[data.length];
            for (int i = 0; i < retData.length; i++) {
                retData[i] = data[i];
            }
            if (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString())) {
                if (retData.length == 16) {
                    retData = Gamesir.decryJoyData(retData);
                }
            }
        }
        // Masking after decryption brings every value into 0..255, so -95 becomes 161 and matches
        // the 161 case in dispatchKeyData.
        for (int i = 0; i < retData.length; i++) {
            retData[i] = retData[i] & 0xff;
        }
        dispatchKeyData(retData);
    }

    /**
     * Direction bitmask from the last button packet: bit 0 stands for y = -1, bit 1 for y = 1, bit
     * 2 for x = -1 and bit 3 for x = 1.
     */
    public int hatchange;

    /**
     * Chooses by the first value: 201 builds a text of versions, date-time fields and battery
     * level, 161 fills axes and buttonStates and broadcasts them, and any other value is ignored.
     * A packet shorter than its case needs (20 or 11 values) is dropped without a broadcast.
     */
    private void dispatchKeyData(int[] retData) {

        Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");

        // 用来标示各个key的状态
        switch (retData[0]) {
            case 201: { // 电量、版本等描述数据
                if (retData.length < 20) return;
                StringBuilder sb = new StringBuilder();
                sb.append("电量、版本原始数据:");
                for (int byteChar : retData) {
                    sb.append(String.format("%02x ", byteChar & 0xff));
                }
                sb.append("\n数据解析");
                // Each version prints the higher-index byte first, as two decimal digits each:
                // bytes 8 and 7 holding 1 and 5 give 01.05.
                sb.append("\n硬件版本 =" + String.format(" %02d.%02d", retData[8], retData[7]));
                sb.append("\t蓝牙版本 =" + String.format(" %02d.%02d", retData[10], retData[9]));
                sb.append("\t软件版本 =" + String.format(" %02d.%02d", retData[12], retData[11]));
                // Bytes 14 and 13 are joined as hex text and parsed back, which equals
                // (retData[14] << 8) | retData[13]: 0x01 and 0x02 give 0102, which is 258.
                sb.append("\n" + Integer.valueOf(String.format("%02x", retData[14]) + String.format("%02x", retData[13]), 16) + "年");
                sb.append(String.format("%02d月", retData[15]));
                sb.append(String.format("%02d日", retData[16]));
                sb.append(String.format("%02d时", retData[17]));
                sb.append(String.format("%02d分", retData[18]));
                sb.append(String.format(" 电量:%02d", retData[19]));
                intent.putExtra("KEY_CODE_FROM_SERVICE_STATE_DATA", sb.toString());
                sendBroadcast(intent);
                return;
            }
            case 161: { // 按键数据
                if (retData.length < 11) return;
                // Sticks map a raw 0..255 value to (v - 128) / 128: 0 gives -1, 64 gives -0.5, and
                // 255 gives 0.992, which the 0.98 clamp snaps to 1. Raw values 126 to 130 fall
                // inside the ±0.02 dead zone and become 0.
                float pressLX = ((float) (retData[2] - 128)) / 128; //LStick X
                if (pressLX < -0.98) pressLX = -1.0f;
                if (pressLX > 0.98) pressLX = 1.0f;
                if (pressLX > -0.02 && pressLX < 0.02) pressLX = 0;
                axes[0] = pressLX;

                float pressLY = ((float) (retData[3] - 128)) / 128;  //LStick Y
                if (pressLY < -0.98) pressLY = -1.0f;
                if (pressLY > 0.98) pressLY = 1.0f;
                if (pressLY > -0.02 && pressLY < 0.02) pressLY = 0;
                axes[1] = pressLY;

                float pressRX = ((float) (retData[4] - 128)) / 128; //RStick X
                if (pressRX < -0.98) pressRX = -1.0f;
                if (pressRX > 0.98) pressRX = 1.0f;
                if (pressRX > -0.02 && pressRX < 0.02) pressRX = 0;
                axes[2] = pressRX;

                float pressRY = ((float) (retData[5] - 128)) / 128;  //RStick Y
                if (pressRY < -0.98) pressRY = -1.0f;
                if (pressRY > 0.98) pressRY = 1.0f;
                if (pressRY > -0.02 && pressRY < 0.02) pressRY = 0;
                axes[3] = pressRY;

                // normalizeAxis returns -1..1, and the trigger rule then zeroes anything below
                // 0.002, so raw values up to 130 read 0 and 192 reads 0.5; in effect only raw
                // 131..255 moves the trigger.
                float pressLT = normalizeAxis(retData[6]); //LT
                if (pressLT > 0.98) pressLT = 1.0f;
                if (pressLT < 0.002) pressLT = 0;
                axes[4] = pressLT;

                float pressRT = normalizeAxis(retData[7]); //RT
                if (pressRT > 0.98) pressRT = 1.0f;
                if (pressRT < 0.002) pressRT = 0;
                axes[5] = pressRT;


                // Byte 8 bits 0x01, 0x02, 0x08, 0x10, 0x40 and 0x80 set buttonStates 0-5; bits
                // 0x04 and 0x20 are not read. Each entry is 1 while its bit is set and 0
                // otherwise; the inner checks only skip rewriting an unchanged value.
                if ((retData[8] & 0x01) == 0x01) { // a
                    if (buttonStates[0] != 1) buttonStates[0] = 1;
                } else {
                    if (buttonStates[0] != 0) buttonStates[0] = 0;
                }

                if ((retData[8] & 0x02) == 0x02) { // b
                    if (buttonStates[1] != 1) buttonStates[1] = 1;
                } else {
                    if (buttonStates[1] != 0) buttonStates[1] = 0;
                }

                if ((retData[8] & 0x08) == 0x08) { // x
                    if (buttonStates[2] != 1) buttonStates[2] = 1;
                } else {
                    if (buttonStates[2] != 0) buttonStates[2] = 0;
                }

                if ((retData[8] & 0x10) == 0x10) { // y
                    if (buttonStates[3] != 1) buttonStates[3] = 1;
                } else {
                    if (buttonStates[3] != 0) buttonStates[3] = 0;
                }

                if ((retData[8] & 0x40) == 0x40) { // LB
                    if (buttonStates[4] != 1) buttonStates[4] = 1;
                } else {
                    if (buttonStates[4] != 0) buttonStates[4] = 0;
                }

                if ((retData[8] & 0x80) == 0x80) { // RB
                    if (buttonStates[5] != 1) buttonStates[5] = 1;
                } else {
                    if (buttonStates[5] != 0) buttonStates[5] = 0;
                }

                // Byte 9 bits 0x01, 0x02, 0x04, 0x08, 0x20, 0x40 and 0x10 go to indices 6, 7, 8,
                // 9, 14, 15 and 16; bit 0x80 is not read.
                if ((retData[9] & 0x01) == 0x01) { // Back
                    if (buttonStates[6] != 1) buttonStates[6] = 1;
                } else {
                    if (buttonStates[6] != 0) buttonStates[6] = 0;
                }

                if ((retData[9] & 0x02) == 0x02) { // Start
                    if (buttonStates[7] != 1) buttonStates[7] = 1;
                } else {
                    if (buttonStates[7] != 0) buttonStates[7] = 0;
                }

                if ((retData[9] & 0x10) == 0x10) { // GuidKey
                    if (buttonStates[16] != 1) buttonStates[16] = 1;
                } else {
                    if (buttonStates[16] != 0) buttonStates[16] = 0;
                }

                if ((retData[9] & 0x04) == 0x04) { // LS
                    if (buttonStates[8] != 1) buttonStates[8] = 1;
                } else {
                    if (buttonStates[8] != 0) buttonStates[8] = 0;
                }

                if ((retData[9] & 0x08) == 0x08) { // RS
                    if (buttonStates[9] != 1) buttonStates[9] = 1;
                } else {
                    if (buttonStates[9] != 0) buttonStates[9] = 0;
                }

                if ((retData[9] & 0x20) == 0x20) { // LT press
                    if (buttonStates[14] != 1) buttonStates[14] = 1;
                } else {
                    if (buttonStates[14] != 0) buttonStates[14] = 0;
                }

                if ((retData[9] & 0x40) == 0x40) { // RT press
                    if (buttonStates[15] != 1) buttonStates[15] = 1;
                } else {
                    if (buttonStates[15] != 0) buttonStates[15] = 0;
                }

                // The low nibble of byte 10 selects one of eight directions, or centred.
                // axes[6] and [7] receive x and y in -1..1, and hatchange receives a bitmask
                // that is split into buttonStates 10-13 below.
                switch (retData[10] & 0x0F) {
                    case 0x01:
                        hatchange = 1;
                        axes[6] = 0;
                        axes[7] = -1;
                        break;
                    case 0x02:
                        hatchange = 9;
                        axes[6] = 1;
                        axes[7] = -1;
                        break;
                    case 0x03:
                        hatchange = 8;
                        axes[6] = 1;
                        axes[7] = 0;
                        break;
                    case 0x04:
                        hatchange = 10;
                        axes[6] = 1;
                        axes[7] = 1;
                        break;
                    case 0x05:
                        hatchange = 2;
                        axes[6] = 0;
                        axes[7] = 1;
                        break;
                    case 0x06:
                        hatchange = 6;
                        axes[6] = -1;
                        axes[7] = 1;
                        break;
                    case 0x07:
                        hatchange = 4;
                        axes[6] = -1;
                        axes[7] = 0;
                        break;
                    case 0x08:
                        hatchange = 5;
                        axes[6] = -1;
                        axes[7] = -1;
                        break;
                    case 0x00:
                    default:
                        hatchange = 0;
                        axes[6] = 0;
                        axes[7] = 0;
                        break;
                }

                // Each hatchange bit sets one entry from 10 to 13: a diagonal such as case 0x02 (x
                // 1, y -1) gives 9 = 1 | 8, which sets both buttonStates 10 and 13.
                if ((hatchange & 0x01) == 0x01) {
                    if (buttonStates[10] != 1) buttonStates[10] = 1;
                } else {
                    if (buttonStates[10] != 0) buttonStates[10] = 0;
                }
                if ((hatchange & 0x02) == 0x02) {
                    if (buttonStates[11] != 1) buttonStates[11] = 1;
                } else {
                    if (buttonStates[11] != 0) buttonStates[11] = 0;
                }
                if ((hatchange & 0x04) == 0x04) {
                    if (buttonStates[12] != 1) buttonStates[12] = 1;
                } else {
                    if (buttonStates[12] != 0) buttonStates[12] = 0;
                }
                if ((hatchange & 0x08) == 0x08) {
                    if (buttonStates[13] != 1) buttonStates[13] = 1;
                } else {
                    if (buttonStates[13] != 0) buttonStates[13] = 0;
                }
                // The same buttonStates and axes instances are put into every intent. Their
                // contents are overwritten by the next packet.
                intent.putExtra("KEY_INDEX", 100);
                intent.putExtra("KEY_CODE", buttonStates);
                intent.putExtra("KEY_3D", axes);
                sendBroadcast(intent);
                return;
            }
            // Any other first value sends nothing.
            default:
                break;
        }
    }

    private long lastReadTime = 0;
    /**
     * Time in seconds of the last connect attempt that got past the guards; the two-second guard
     * in connect compares against it.
     */
    private long lastConnectTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(GamesirUtil.LOGTAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public BluetoothBLeService getService() {
            return BluetoothBLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * 服务起来之后就会调用这个函数，获得bluetoothAdapter,蓝牙管理器等
     *
     * @return
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtil.e(GamesirUtil.LOGTAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtil.e(GamesirUtil.LOGTAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        if (myThread == null) {
            // The worker blocks on take. Each positive command runs sendVibration; the first
            // non-positive command, or any exception caught below, ends the thread.
            myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int command = commandQueue.take();
                        while (command > 0) {
                            sendVibration();
                            command = commandQueue.take();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
        myThread.start();
        return true;
    }

    /**
     * 连接BLE
     *
     * @param address 设备的mac地址
     * @return 是否连接成功
     */
    public boolean connect(final String address) {
        // Time is kept in whole seconds, so while connecting a retry within 2 seconds is rejected:
        // with a last attempt at 100, now 101 returns false and now 102 goes on.
        long now = (System.currentTimeMillis()) / 1000;
        if (mConnectionState == STATE_CONNECTING) {
            LogUtil.d(GamesirUtil.LOGTAG, "current is STATE_CONNECTING");
            if (now - lastConnectTime < 2)
                return false;
        }
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        lastConnectTime = now;
        // The same address with a gatt still held reconnects that object; disconnect() nulls the
        // field, so after a drop this path is skipped and a fresh connectGatt is used.
        if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
            LogUtil.d(GamesirUtil.LOGTAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        // A gatt held for another device is disconnected and closed before the new one is opened.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
            LogUtil.d(GamesirUtil.LOGTAG, "set mBluetoothGatt is null in connect");
        }
        LogUtil.d(GamesirUtil.LOGTAG, "start call device.connectGatt");
        // autoConnect false asks for a direct connection; the outcome arrives in
        // onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, mGattCallback);
        deviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /* 
     * 断开BLE联接
     */
    public void disconnect() {
        LogUtil.d(GamesirUtil.LOGTAG, "----call disconnect  ");
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            if (bluetoothAdapter == null) {
                LogUtil.d(GamesirUtil.LOGTAG, "----mBluetoothAdapter is null  ");
            }
            if (bluetoothGatt == null) {
                LogUtil.d(GamesirUtil.LOGTAG, "----mBluetoothGatt is null  ");
            }
            LogUtil.w(GamesirUtil.LOGTAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
        bluetoothGatt = null;
    }

    /**
     * 结束BLE服务，关闭Gatt链接
     */
    public void close() {
        LogUtil.d(GamesirUtil.LOGTAG, "----call close BluetoothBLService");
        if (myThread != null) {
            try {
                commandQueue.put(-1);
                myThread.join();
                LogUtil.d(GamesirUtil.LOGTAG, "alert thread end!");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            myThread = null;
        }
        // disconnect() has already dropped the gatt once the device went away.
        if (bluetoothGatt == null) return;
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Every call sets isRunning again, so any read restarts the polling in onCharacteristicRead.
     * Returns false when there is no adapter or gatt, and otherwise whatever
     * BluetoothGatt.readCharacteristic returns.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        isRunning = true;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtil.w(GamesirUtil.LOGTAG, "BluetoothAdapter not initialized");
            return false;
        }
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 启用/禁用characteristic的notification()
     *
     * @param characteristic
     * @param enabled
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LogUtil.w(GamesirUtil.LOGTAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Null before connect and after disconnect or close; findEncodeCharacteristic returns at once
     * when it gets null.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    /**
     * Sends the bytes as a write without response and requires bluetoothGatt to be set. A false
     * result from writeCharacteristic is retried every 5 ms, up to 11 more times (trytime 0
     * through 10), so the caller can be held about 55 ms; the final result is only logged.
     */
    public void writeCharactertisticData(BluetoothGattCharacteristic characteristic, byte[] vibration) {
        if (characteristic == null) {
            LogUtil.e(GamesirUtil.LOGTAG, "link loss charateristic not found!");
            return;
        }
        characteristic.setValue(vibration);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean writeCharacteristic = bluetoothGatt.writeCharacteristic(characteristic);
        LogUtil.i(GamesirUtil.LOGTAG, "writeCharacteristic uuid = " + SampleGattAttributes.lookup(characteristic.getUuid().toString(), " unknow uuid ") + "  return status = " + writeCharacteristic);

        int trytime = 0;
        while (!writeCharacteristic && trytime <= 10) {
            try {
                Thread.sleep(5);
                writeCharacteristic = bluetoothGatt.writeCharacteristic(characteristic);
                trytime++;
                LogUtil.i(GamesirUtil.LOGTAG, "----xxxxx writeCharacteristic retry status = " + writeCharacteristic);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(GamesirUtil.LOGTAG, e.getMessage());
            }
        }
    }

    /**
     * Runs on the worker thread: waits 300 ms, stops read polling, waits another 100 ms, then
     * writes the vibration data. An exception, including an interrupt during a sleep, is printed
     * and the vibration is skipped; a null encodeCharacteristic is logged and skipped by
     * writeCharactertisticData.
     */
    private void sendVibration() {
        try {
            Thread.sleep(300);
            stopRead();
            Thread.sleep(100);
            writeCharactertisticData(encodeCharacteristic, Constants.VIBRATION_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标准化为-1~1之间
     *
     * @param v
     * @return
     */
    private float normalizeAxis(int v) {
        // Same mapping as the stick code in dispatchKeyData: 0 gives -1, 128 gives 0, 255 gives 1
        // after the 0.98 clamp, and 126 to 130 fall into the dead zone.
        float value = ((float) (v - 128)) / 128;
        if (value < -0.98)
            value = -1.0f;
        if (value > 0.98)
            value = 1.0f;
        if (value > -0.02 && value < 0.02)
            value = 0;
        return value;
    }

    /**
     * 按键状态数组
     */
    int[] buttonStates = new int[17];

}
