/*
 * Connects an Android activity to a Bluetooth LE gamepad and turns the gamepad's notification
 * packets into button and stick state plus listener callbacks. connectGamepad either turns
 * Bluetooth on, or looks for a matching device already connected through the HID host profile, or
 * else runs an 8-second LE scan; a matching advertiser is handed through a Handler to
 * connectBlueTooth, which opens a GATT client. Once connected, the GATT callback discovers
 * services, enables notifications on the TX characteristic and starts a heartbeat of at most five
 * writes to the RX characteristic. Each notification goes through onUpdateKeyValue, which decodes
 * fixed byte positions into edge-triggered button events and dead-zoned stick axes. The shared
 * flags isX9Connected, isUartEnable and mConnectionState gate the scan, connect and write paths,
 * and disconnectBlueTooth and close reset them.
 */
package com.tormeren.sdk.android;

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
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Set;

/**
 * All Handler fields use the no-argument Handler constructor, which binds to the Looper of the
 * constructing thread, so an instance must be created on a thread that has a Looper (normally the
 * main thread); toasts, the scan timeout, the heartbeat writes, disconnects and notification setup
 * all run on that thread.
 */
public class FDGamepad {

    /**
     * Used as the Context for toasts, the system Bluetooth service, connectGatt and
     * getProfileProxy.
     */
    private Activity mActivity = null;
    /**
     * Stays null when no BluetoothManager is available; connectGamepad then only reports false to
     * the state listener.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set to true only when the GATT link reports connected and mBluetoothGatt is assigned; while
     * true, connectGamepad, the scan starter and the scan callback refuse to start another
     * connection.
     */
    private boolean isX9Connected = false;
    /**
     * Runs disconnects and the delayed notification setup on the constructing thread instead of
     * the caller's or the GATT callback's thread.
     */
    private Handler mEventHandler = new Handler();
    /** 连接状态: 0 未连接, 1 连接中, 2 已连接 */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set to true after the TX notification descriptor write is queued; sendDataToBlueTooth and
     * sendCommandUART write nothing while it is false.
     */
    private boolean isUartEnable = false;
    /**
     * One reusable 3-byte heartbeat packet; sendCommandUART refills all three bytes before every
     * write.
     */
    private byte[] hb_buf = new byte[3];
    /**
     * Lets showMessage be called from scan, worker or GATT threads: the String in msg.obj is shown
     * as a long Toast on this handler's thread, and a null obj is ignored.
     */
    private Handler mSelfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr = (String) msg.obj;

            if (msgStr != null) {
                Toast.makeText(mActivity, msgStr, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Set by destroyBleClient and never cleared, so after onDestroy any heartbeat loop exits and
     * later enables start no new heartbeat writes.
     */
    private boolean isFinish = false;
    /**
     * Each message, whatever its what value, triggers one sendCommandUART on this handler's
     * thread; the heartbeat thread posts here so that the GATT write does not happen on the
     * sleeping worker.
     */
    public Handler mCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendCommandUART();
        }
    };

    /**
     * 搜索连接手柄
     */
    private Handler mBleScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within this class the handler is used only as a timer for mStopScanRunable through
            // postDelayed and removeCallbacks; a message sent to it would start another scan.
            scanBluetoothRemoteDevices();
        }
    };

    /**
     * 取消搜索手柄。
     */
    private Runnable mStopScanRunable = new Runnable() {
        @Override
        public void run() {
            // This runs only when the 8-second timer expires; a successful find calls
            // stopScanBlueToothDevices first, which removes this runnable, so false here means the
            // scan ended without a connection attempt.
            if (valueChangedHandler != null) {
                valueChangedHandler.valueChangedHandler(false);
            }
            stopScanBlueToothDevices();
        }
    };

    /**
     * The elements are created before the adapter lookup, so the button and stick fields are
     * non-null even when Bluetooth is unavailable.
     */
    public FDGamepad(Activity activity) {
        mActivity = activity;
        initGamepad();
        initBleClient();
    }

    /**
     * 连接手柄
     */
    public void connectGamepad() {
        // A null adapter means no Bluetooth service was found; the only effect is a false
        // callback.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() returns before the radio is on, so this call does not connect; it tells
                // the user to retry and reports false, and a later call takes the else branch.
                mBluetoothAdapter.enable();
                showMessage("正在开启蓝牙，请稍后再试");
                if (valueChangedHandler != null) {
                    valueChangedHandler.valueChangedHandler(false);
                }

            } else {
                // When a link or notification channel already exists this returns with no listener
                // callback at all.
                if (!isX9Connected && !isUartEnable) {
                    // A bonded device with a matching name only selects the profile-proxy path;
                    // getProfileProxy falls back to scanning if that device is not currently
                    // connected.
                    boolean bondConnected = checkBondConnected();
                    if (bondConnected) {
                        getProfileProxy();
                    } else {
                        scanBleDevice();
                    }
                }
            }
        } else {
            if (valueChangedHandler != null) {
                valueChangedHandler.valueChangedHandler(false);
            }
        }
    }

    /**
     * Posted rather than called directly so that it can be invoked from any thread; the later
     * STATE_DISCONNECTED callback releases the GATT client through close.
     */
    public void disconnectGamepad() {
        disconnectBleClient();
    }



    /**
     * 手柄事件监听
     */
    public FDEventStateListener valueChangedHandler;
    /**
     * axisEventHandler receives both sticks on every accepted notification, even when the values
     * are unchanged, while buttonEventHandler is called only when a button changes state.
     */
    public FDEventAxisListener axisEventHandler;
    public FDEventButtonListener buttonEventHandler;

    /***
     * 手柄按钮
     */
    public FDGamepadButton buttonThumbL;//左摇杆按钮
    public FDGamepadButton buttonThumbR;//右摇杆按钮
    public FDGamepadButton buttonSelect;//SELECT
    public FDGamepadButton buttonStart;//START
    public FDGamepadButton buttonA;//A
    public FDGamepadButton buttonB;//B
    public FDGamepadButton buttonX;//X
    public FDGamepadButton buttonY;//Y
    public FDGamepadButton buttonLT;//LT
    public FDGamepadButton buttonRT;//RT
    public FDGamepadButton buttonLB;//LB
    public FDGamepadButton buttonRB;//RB
    public FDGamepadButton buttonBack;//BACK
    public FDGamepadButton buttonMenu;//MENU
    public FDGamepadButton buttonHome;//HOME
    public FDGamepadButton buttonC;//C
    public FDGamepadButton buttonZ;//Z
    public FDGamepadButton buttonM1;//M1
    public FDGamepadButton buttonM2;//M2
    public FDGamepadButton buttonM3;//M3
    public FDGamepadButton buttonM4;//M4

    /**
     * 方向键和摇杆
     */
    public FDGamepadDirectionPad dpad;
    /**
     * After updateJoystick each stick axis lies between -127/128 and 127/128, and is exactly 0
     * inside the dead zone.
     */
    public FDGamepadDirectionPad leftStick;
    public FDGamepadDirectionPad rightStick;


    /**
     * 手柄初始化
     */
    public void initGamepad() {
        // Public and callable again; each call replaces every button and direction-pad object, so
        // references that listeners kept to earlier objects stop receiving updates.
        buttonThumbL = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_THUMBL);
        buttonThumbR = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_THUMBR);
        buttonSelect = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_SELECT);
        buttonStart = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_START);
        buttonA = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_A);
        buttonB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_B);
        buttonX = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_X);
        buttonY = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_Y);
        buttonLT = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_LT);
        buttonRT = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_RT);
        buttonLB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_LB);
        buttonRB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_RB);
        buttonBack = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_BACK);
        buttonMenu = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_MENU);
        buttonHome = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_HOME);
        buttonC = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_C);
        buttonZ = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_Z);
        buttonM1 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M1);
        buttonM2 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M2);
        buttonM3 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M3);
        buttonM4 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M4);

        // updateKey drives the pad's up, down, left and right members as four separate buttons.
        dpad = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_CROSS_KEY);
        leftStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_L);
        rightStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_R);
    }

    /**
     * Only requests the disconnect and stops the heartbeat; the GATT client itself is released
     * when the disconnect callback calls close.
     */
    public void onDestroy() {
        destroyBleClient();
    }

    /**
     * 用于在蓝牙错误的时候，弹出Toast
     *
     * @param str 提示文字
     */
    private void showMessage(String str) {
        // mSelfHandler reads only obj, so the what value has no effect.
        Message msg = new Message();
        msg.obj = str;
        msg.what = 0;
        mSelfHandler.sendMessage(msg);
    }

    /**
     * 初始化蓝牙设备client,获取蓝牙适配器.
     */
    public void initBleClient() {
        // A null manager leaves mBluetoothAdapter null, and every public entry point that checks
        // it then does nothing.
        final BluetoothManager manager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) return;
        mBluetoothAdapter = manager.getAdapter();
    }

    /**
     * 这里用于退出的时候,反初始化蓝牙.
     */
    public void destroyBleClient() {
        // The flags are cleared before isFinish is set; a running heartbeat loop sees isFinish at
        // its next check, within about a second.
        disconnectBlueTooth();
        isFinish = true;
    }

    /**
     * 这里是用于在连接后每隔1秒发送一次数据
     * 这里发送的数据仅仅是一个心跳包.
     */
    private void sendHeartBeatData() {
        // The worker sleeps for one second, then posts one message, and repeats while commandIndex
        // is positive and isFinish is false; the first write therefore comes a second after
        // enableTXNotification. The decrement happens later on the handler thread, so the loop can
        // post one extra message before it sees 0, which sendCommandUART ignores because it checks
        // commandIndex > 0 again.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // commandIndex falls only when sendCommandUART actually writes, so while the
                // connection flags are false and writes remain, the loop keeps waking every second
                // until isFinish is set or a later enable uses up the count.
                while (!isFinish && commandIndex > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCommandHandler.sendEmptyMessage(0);
                }
            }
        };
        // Each enableTXNotification starts a new thread, and all such threads share commandIndex.
        new Thread(run).start();
    }

    /**
     * 这里用于取消连接,通过handler投递执行断开操作.
     */
    public void disconnectBleClient() {
        // Can be called from any thread; the disconnect itself runs on mEventHandler's thread.
        mEventHandler.post(new Runnable() {

            @Override
            public void run() {
                disconnectBlueTooth();
            }
        });
    }

    /**
     * 判断蓝牙名是否为支持的手柄设备
     *
     * @param name 蓝牙名
     * @return true 如果是支持的手柄
     */
    private boolean isFDMDevice(String name) {
        // The match ignores case: a name must start with "feizhi" or "tormeren", or end with "fdm".
        // A null name never matches.
        if (name != null && (name.toLowerCase().startsWith("feizhi") || name.toLowerCase().startsWith("tormeren") || name.toLowerCase().endsWith("fdm"))) {
            return true;
        }
        return false;
    }

    /**
     * 扫描蓝牙设备,scanBluetoothRemoteDevices直接扫描设备
     */
    public void scanBleDevice() {
        // With a null adapter nothing happens and the state listener is not called.
        if (mBluetoothAdapter != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flags are read once, when the worker starts; scanBluetoothRemoteDevices
                    // itself does not check them again.
                    if ((isX9Connected == false)
                            && (mConnectionState == BluetoothProfile.STATE_DISCONNECTED)) {
                        scanBluetoothRemoteDevices();
                    }
                }
            }).start();
        }
    }

    /**
     * 关闭设备扫描
     */
    public void cancelScanRemoteDevice() {
        // stopScanBlueToothDevices also cancels the 8-second timer, so a manual cancel does not
        // produce the false callback, provided Bluetooth is still enabled.
        stopScanBlueToothDevices();
    }

    /**
     * 该函数用于确保目前蓝牙是开启状态.
     *
     * @return return true if bluetooth is enabled
     */
    private boolean checkBleEnable() {
        try {
            // Any exception from the adapter is logged and treated as Bluetooth being off.
            return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 该函数用于扫描蓝牙设备.总共扫描8秒.
     */
    private void scanBluetoothRemoteDevices() {
        // isDiscovering reports classic discovery, so this guard skips starting only while a
        // classic discovery is running.
        if (mBluetoothAdapter.isDiscovering() == false) {
            /** starting scan devices */
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            /** stop scanning after 8 seconds */
            mBleScanHandler.postDelayed(mStopScanRunable, 8000);
        }
    }

    /**
     * 蓝牙扫描callback
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        /**
         * lescan过程,发现蓝牙设备后回调
         * @param device 设备对象
         * @param rssi 信号强度
         * @param scanRecord 蓝牙广播数据,这里是一段二进制数据.详情参照蓝牙协议.
         */
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // All the conditions must hold: a non-null device, a matching name (a null name
            // fails), no link, no connection in progress, and advertising data that passes
            // checkRemoteDeviceReady.
            if (device != null && isFDMDevice(device.getName()) && !isX9Connected && mConnectionState != BluetoothProfile.STATE_CONNECTING && checkRemoteDeviceReady(scanRecord)) {
                /** 这里是为了在ui线程处理,所以使用一个handler转换线程**/
                stopScanBlueToothDevices();
                // The scan is stopped before the hand-off, which also removes the timeout; the
                // message carries the BluetoothDevice to the handler's thread.
                Message msg = new Message();
                msg.obj = device;
                mHandlerRemoteConnect.sendMessage(msg);
            }
        }
    };

    /**
     * 这里是为了在ui线程处理,所以使用一个handler转换线程
     */
    private Handler mHandlerRemoteConnect = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The checks are repeated because several scan results can be queued before the first
            // connect sets STATE_CONNECTING; later messages then see CONNECTING and are dropped.
            if (msg.obj != null && (msg.obj instanceof BluetoothDevice) && !isX9Connected && mConnectionState != BluetoothProfile.STATE_CONNECTING) {
                BluetoothDevice dv = (BluetoothDevice) msg.obj;
                // Only the address is passed on, and connectBlueTooth(String) looks the device up
                // again through the adapter.
                connectBlueTooth(dv.getAddress());
            }
        }
    };


    /**
     * 取消扫描蓝牙设备
     */
    private void stopScanBlueToothDevices() {
        // When Bluetooth is off or the adapter is null, stopLeScan is skipped and the pending
        // timeout stays queued, so it still fires later and reports false.
        if (!checkBleEnable()) return;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Removing the timer here is what stops a false state callback after a device was found.
        mBleScanHandler.removeCallbacks(mStopScanRunable);
    }

    /**
     * 检测bluetooth device是否可以准备开始连接.
     * @param broadcastData 蓝牙的广播数据包.遍历找到第一个值为1的字节,检查其后一个字节的标志位
     * @return boolean value, true if it is reachable.
     */
    private boolean checkRemoteDeviceReady(byte[] broadcastData) {
        // The loop does not walk the length/type structures of the advertising data; it takes the
        // first byte equal to 1 as the flags type and reads the byte after it. For a record
        // beginning 0x02 0x01 0x06, position 1 matches and flag is 0x06, so bit 0x02 is set and
        // the result is true. In the standard flags structure, bits 0x01 and 0x02 are the LE
        // limited and general discoverable modes. A null record, or one with no byte equal to 1,
        // gives false.
        if (broadcastData != null) {
            for (int position = 0; position < broadcastData.length; position++) {
                if (broadcastData[position] == 1) {
                    int flag = broadcastData[position + 1];
                    boolean lowEnergy = (flag & 2) > 0;
                    boolean general = (flag & 1) > 0;
                    return general || lowEnergy;
                }
            }
        }
        return false;
    }


    /**
     * 用于更新按键状态.
     * 这里是核心处理区域,需要详细注意一下
     *
     * @param value value
     */
    private void onUpdateKeyValue(byte[] value) {
        // Packets shorter than 14 bytes are ignored entirely. Bytes 0 to 3 are the raw stick axes;
        // bytes 4, 5, 8 and 9 are button bit masks; bytes 11 to 13 go to updateMotion; bytes 6, 7
        // and 10 are not read. Buttons are processed before sticks within each packet.
        if (value.length < 14) return;
        updateKey(value[4], value[5], value[8], value[9]);
        updateJoystick(value[0], value[1], value[2], value[3]);
        updateMotion(value[11], value[12], value[13]);
    }

    private void updateMotion(int g, int c, int v) {

    }

    /**
     * The bytes arrive sign-extended: for example 0x90 becomes -112, yet -112 & 0x80 is still
     * 0x80, so each mask test sees the original bit. The mapping is: buttons0 up 0x01, right 0x02,
     * down 0x04, left 0x08, A 0x10, B 0x20, Select 0x40, X 0x80; buttons1 Y 0x01, Start 0x02, LB
     * 0x04, RB 0x08, LT 0x10, RT 0x20, ThumbL 0x40, ThumbR 0x80; buttons2 Menu 0x01, Home 0x08,
     * Back 0x10; buttons3 C 0x01, Z 0x02, M1 0x04, M2 0x08, M3 0x10, M4 0x20.
     */
    private void updateKey(int buttons0, int buttons1, int buttons2, int buttons3) {
        //处理LT
        if ((buttons1 & 0x10) != 0) {
            // Every button follows the same edge rule: the element is updated and the listener
            // called only when the bit differs from the pressed field, so a held button sends one
            // press and one release, with nothing in between. onValueChanged runs before the
            // listener call.
            if (!buttonLT.pressed) {
                buttonLT.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonLT, 1f, true);
                }
            }
        } else {
            if (buttonLT.pressed) {
                buttonLT.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonLT, 0f, false);
                }
            }
        }
        //处理LB
        if ((buttons1 & 0x04) != 0) {
            if (!buttonLB.pressed) {
                buttonLB.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonLB, 1f, true);
                }
            }
        } else {
            if (buttonLB.pressed) {
                buttonLB.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonLB, 0f, false);
                }
            }
        }
        //处理RT
        if ((buttons1 & 0x20) != 0) {
            if (!buttonRT.pressed) {
                buttonRT.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonRT, 1f, true);
                }
            }
        } else {
            if (buttonRT.pressed) {
                buttonRT.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonRT, 0f, false);
                }
            }
        }
        //处理RB
        if ((buttons1 & 0x08) != 0) {
            if (!buttonRB.pressed) {
                buttonRB.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonRB, 1f, true);
                }
            }
        } else {
            if (buttonRB.pressed) {
                buttonRB.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonRB, 0f, false);
                }
            }
        }
        //处理方向键上
        if ((buttons0 & 0x01) != 0) {
            // The four pad directions are independent bits, so two of them, such as up and right,
            // can be reported pressed together.
            if (!dpad.up.pressed) {
                dpad.up.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.up, 1f, true);
                }
            }
        } else {
            if (dpad.up.pressed) {
                dpad.up.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.up, 0f, false);
                }
            }
        }
        //处理方向键左
        if ((buttons0 & 0x08) != 0) {
            if (!dpad.left.pressed) {
                dpad.left.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.left, 1f, true);
                }
            }
        } else {
            if (dpad.left.pressed) {
                dpad.left.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.left, 0f, false);
                }
            }
        }
        //处理方向键右
        if ((buttons0 & 0x02) != 0) {
            if (!dpad.right.pressed) {
                dpad.right.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.right, 1f, true);
                }
            }
        } else {
            if (dpad.right.pressed) {
                dpad.right.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.right, 0f, false);
                }
            }
        }
        //处理方向键下
        if ((buttons0 & 0x04) != 0) {
            if (!dpad.down.pressed) {
                dpad.down.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.down, 1f, true);
                }
            }
        } else {
            if (dpad.down.pressed) {
                dpad.down.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.dpad.down, 0f, false);
                }
            }
        }
        //处理Y键
        if ((buttons1 & 0x01) != 0) {
            if (!buttonY.pressed) {
                buttonY.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonY, 1f, true);
                }
            }
        } else {
            if (buttonY.pressed) {
                buttonY.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonY, 0f, false);
                }

            }
        }
        //处理X键
        if ((buttons0 & 0x80) != 0) {
            if (!buttonX.pressed) {
                buttonX.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonX, 1f, true);
                }
            }
        } else {
            if (buttonX.pressed) {
                buttonX.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonX, 0f, false);
                }
            }
        }
        //处理A键
        if ((buttons0 & 0x10) != 0) {
            if (!buttonA.pressed) {
                buttonA.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonA, 1f, true);
                }
            }
        } else {
            if (buttonA.pressed) {
                buttonA.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonA, 0f, false);
                }
            }
        }
        //处理B键
        if ((buttons0 & 0x20) != 0) {
            if (!buttonB.pressed) {
                buttonB.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonB, 1f, true);
                }
            }
        } else {
            if (buttonB.pressed) {
                buttonB.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonB, 0f, false);
                }
            }
        }
        //处理SELECT键
        if ((buttons0 & 0x40) != 0) {
            if (!buttonSelect.pressed) {
                buttonSelect.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonSelect, 1f, true);
                }
            }
        } else {
            if (buttonSelect.pressed) {
                buttonSelect.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonSelect, 0f, false);
                }
            }
        }
        //处理START键
        if ((buttons1 & 0x02) != 0) {
            if (!buttonStart.pressed) {
                buttonStart.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonStart, 1f, true);
                }
            }
        } else {
            if (buttonStart.pressed) {
                buttonStart.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonStart, 0f, false);
                }
            }
        }
        //处理THUMB_RIGHT键
        if ((buttons1 & 0x80) != 0) {
            if (!buttonThumbR.pressed) {
                buttonThumbR.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonThumbR, 1f, true);
                }
            }
        } else {
            if (buttonThumbR.pressed) {
                buttonThumbR.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonThumbR, 0f, false);
                }
            }
        }
        // 处理THUMB_LEFT键
        if ((buttons1 & 0x40) != 0) {
            if (!buttonThumbL.pressed) {
                buttonThumbL.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonThumbL, 1f, true);
                }
            }
        } else {
            if (buttonThumbL.pressed) {
                buttonThumbL.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonThumbL, 0f, false);
                }
            }
        }
        // 处理back键
        if ((buttons2 & 0x10) != 0) {
            // Only bits 0x01, 0x08 and 0x10 of buttons2 are read; the other bits in that byte are
            // ignored.
            if (!buttonBack.pressed) {
                buttonBack.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonBack, 1f, true);
                }
            }
        } else {
            if (buttonBack.pressed) {
                buttonBack.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonBack, 0f, false);
                }
            }
        }
        // 处理Home键
        if ((buttons2 & 0x08) != 0) {
            if (!buttonHome.pressed) {
                buttonHome.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonHome, 1f, true);
                }
            }
        } else {
            if (buttonHome.pressed) {
                buttonHome.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonHome, 0f, false);
                }
            }
        }
        //处理Menu键
        if ((buttons2 & 0x01) != 0) {
            if (!buttonMenu.pressed) {
                buttonMenu.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonMenu, 1f, true);
                }
            }
        } else {
            if (buttonMenu.pressed) {
                buttonMenu.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonMenu, 0f, false);
                }
            }
        }
        //处理C键
        if ((buttons3 & 0x01) != 0) {
            // buttons3 uses bits 0x01 through 0x20; bits 0x40 and 0x80 are ignored.
            if (!buttonC.pressed) {
                buttonC.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonC, 1f, true);
                }
            }
        } else {
            if (buttonC.pressed) {
                buttonC.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonC, 0f, false);
                }
            }
        }
        //处理Z键
        if ((buttons3 & 0x02) != 0) {
            if (!buttonZ.pressed) {
                buttonZ.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonZ, 1f, true);
                }
            }
        } else {
            if (buttonZ.pressed) {
                buttonZ.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonZ, 0f, false);
                }
            }
        }
        //处理M1键
        if ((buttons3 & 0x04) != 0) {
            if (!buttonM1.pressed) {
                buttonM1.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM1, 1f, true);
                }
            }
        } else {
            if (buttonM1.pressed) {
                buttonM1.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM1, 0f, false);
                }
            }
        }
        //处理M2键
        if ((buttons3 & 0x08) != 0) {
            if (!buttonM2.pressed) {
                buttonM2.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM2, 1f, true);
                }
            }
        } else {
            if (buttonM2.pressed) {
                buttonM2.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM2, 0f, false);
                }
            }
        }
        //处理M3键
        if ((buttons3 & 0x10) != 0) {
            if (!buttonM3.pressed) {
                buttonM3.onValueChanged(1, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM3, 1f, true);
                }
            }
        } else {
            if (buttonM3.pressed) {
                buttonM3.onValueChanged(0, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM3, 0f, false);
                }
            }
        }
        //处理M4键
        if ((buttons3 & 0x20) != 0) {
            if (!buttonM4.pressed) {
                buttonM4.onValueChanged(1f, true);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM4, 1f, true);
                }
            }
        } else {
            if (buttonM4.pressed) {
                buttonM4.onValueChanged(0f, false);
                if (this.buttonEventHandler != null) {
                    this.buttonEventHandler.buttonChangedHandler(this.buttonM4, 0f, false);
                }
            }
        }
    }

    /**
     * Dead-zone radius in raw axis units, where full deflection is about 128 from the center.
     */
    private static final int JOYSTICK_XY_BLE_THREDHOLD = 20;

    /**
     * Worked example for the left stick: raw lx 0xF0 and ly 0x80 give lx 112 and ly 0, so length
     * 112 and over 92; leftx becomes 112*92/112 = 92, then (int)(92*1.4) = 128, which is clamped
     * to 127, and x = 127/128 ≈ 0.992. A raw offset of 30 gives over 10, then 14, and x ≈ 0.109.
     * Full diagonal input reaches the clamp on both axes.
     */
    private void updateJoystick(int lx, int ly, int rx, int ry) {
        // Masking with 0xFF undoes the sign extension, giving 0..255, and subtracting 0x80 centers
        // it at 0, so the range is -128..127.
        lx = (lx & 0xFF) - 0x80;
        ly = (ly & 0xFF) - 0x80;
        rx = (rx & 0xFF) - 0x80;
        ry = (ry & 0xFF) - 0x80;
        // The dead zone is radial: the combined length is compared with the threshold, so a small
        // push on one axis alone can still be zeroed, and the direction of the stick is kept.
        int length = (int) Math.sqrt(lx * lx + ly * ly);
        int leftx = 0, lefty = 0, rightx = 0, righty = 0;

        if (length > JOYSTICK_XY_BLE_THREDHOLD) {
            /** 去掉死区后按比例缩放 */
            int over = length - JOYSTICK_XY_BLE_THREDHOLD;
            // Multiplying before dividing keeps precision in integer arithmetic; the division
            // truncates toward zero, so the result is never larger in magnitude than lx.
            leftx = lx * over / length;
            lefty = ly * over / length;
            leftx = (int) (leftx * 1.4F);
            lefty = (int) (lefty * 1.4F);
            leftx = int2byte(leftx);
            lefty = int2byte(lefty);
        }

        // The right stick goes through the same dead-zone, scaling and clamp steps using its own
        // length.
        int rightLength = (int) Math.sqrt(rx * rx + ry * ry);
        if (rightLength > JOYSTICK_XY_BLE_THREDHOLD) {
            int over = rightLength - JOYSTICK_XY_BLE_THREDHOLD;
            rightx = rx * over / rightLength;
            righty = ry * over / rightLength;
            rightx = (int) (rightx * 1.4F);
            righty = (int) (righty * 1.4F);
            rightx = int2byte(rightx);
            righty = int2byte(righty);
        }

        float x, y;

        // Dividing by 0x80 (128) maps the clamped ±127 to about ±0.992; inside the dead zone the
        // axes stay 0 and 0 is reported.
        x = ((float) leftx / 0x80);
        y = ((float) lefty / 0x80);
        // Unlike buttons, both sticks are pushed to their elements and to the listener on every
        // accepted packet, whether or not they moved.
        leftStick.onValueChanged(x, y);
        if (this.axisEventHandler != null) {
            this.axisEventHandler.axisChangedHandler(this.leftStick, x, y);
        }

        x = ((float) rightx / 0x80);
        y = ((float) righty / 0x80);
        rightStick.onValueChanged(x, y);
        if (this.axisEventHandler != null) {
            this.axisEventHandler.axisChangedHandler(this.rightStick, x, y);
        }
    }


    /**
     * 将int限制在 -127 到 127 之间
     *
     * @param s int number
     * @return byte number
     */
    private int int2byte(int s) {
        // Examples: 156 becomes 127, -200 becomes -127, and -128 also becomes -127, so the output
        // is symmetric within ±127.
        if (Math.abs(s) > 0x7F) {
            if (s > 0) {
                s = 0x7F;
            } else {
                s = -0x7F;
            }
        }
        return s;
    }


    /**
     * 检测是否之前就已经配过对
     */
    public boolean checkBondConnected() {
        // Expects a non-null adapter. Only the names of bonded devices are checked, not whether a
        // device is in range or connected.
        Set<BluetoothDevice> deviceSet = mBluetoothAdapter.getBondedDevices();
        if (deviceSet != null && deviceSet.size() > 0) {
            for (BluetoothDevice device : deviceSet) {
                if (device != null && isFDMDevice(device.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set together with mProxy in onServiceConnected and reset by closeProxy; -1 means no proxy is
     * held.
     */
    public int mProfile = -1;
    public BluetoothProfile mProxy = null;

    /**
     * 关闭代理
     */
    public void closeProxy() {
        // Both fields are reset after release, so a second call does nothing.
        if (mProfile >= 0 && mProxy != null) {
            mBluetoothAdapter.closeProfileProxy(mProfile, mProxy);
            mProfile = -1;
            mProxy = null;
        }
    }

    public void getProfileProxy() {
        // The proxy arrives asynchronously in onServiceConnected; until then mProfile and mProxy
        // stay unset and nothing else happens.
        mBluetoothAdapter.getProfileProxy(mActivity, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                mProfile = profile;
                mProxy = proxy;
                // The first connected HID host device with a matching name is opened over GATT and
                // the proxy is released; the return skips the fallback scan.
                if (proxy.getConnectedDevices().size() > 0) {
                    for (BluetoothDevice device : proxy.getConnectedDevices()) {
                        String name = device.getName();
                        if (isFDMDevice(name)) {
                            connectBlueTooth(device, device.getAddress());
                            closeProxy();
                            return;
                        }
                    }
                }
                // If no matching device is connected through the profile, the proxy is released
                // and a BLE scan starts instead.
                closeProxy();
                scanBleDevice();
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.HID_HOST);
    }


    /** 剩余的心跳包发送次数 */
    private int commandIndex = 5;

    /**
     * Writes only while linked with notifications enabled and heartbeats remaining; each write
     * uses one of the five granted by enableTXNotification, which resets the count to 5.
     */
    private void sendCommandUART() {
        if (isX9Connected && isUartEnable && commandIndex > 0) {
            commandIndex--;

            hb_buf[0] = (byte) 0xAC;
            hb_buf[1] = (byte) 0xEF;
            hb_buf[2] = 0;

            sendDataToBlueTooth(hb_buf);
        }
    }


    /**
     * 发送数据给硬件.
     *
     * @param btData byte数据.
     */
    private void sendDataToBlueTooth(byte[] btData) {
        // Writes go to the RX characteristic of the RX service, while input arrives as
        // notifications from the TX characteristic of that same service.
        if (mBluetoothGatt == null || !isUartEnable)
            return;

        // Get the Rx characteristic
        BluetoothGattService service = mBluetoothGatt.getService(FDConst.RX_SERVICE_UUID);
        // A missing service or characteristic shows a toast and disconnects, which clears
        // isUartEnable, so later heartbeats write nothing.
        if (service == null) {
            showMessage("Rx service not found!");
            disconnectBlueTooth();
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(FDConst.RX_CHAR_UUID);
        if (characteristic == null) {
            showMessage("Rx charateristic not found!");
            disconnectBlueTooth();
            return;
        }

        characteristic.setValue(btData);
        // The boolean result is ignored; a rejected write is not retried, and its heartbeat count
        // has already been used.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 蓝牙client对象
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * 连接的设备的地址记录(mac address)
     */
    private String mBluetoothDeviceAddress;

    /**
     * 连接蓝牙设备,这里的连接是放在判定连接状态识别后执行的.
     *
     * @param address 设备的 address
     * @return true if connect request is make right
     */
    private boolean connectBlueTooth(String address) {
        // Two paths: if the address equals the remembered one and a client still exists, the same
        // client reconnects through connect(); otherwise a new client is opened. close() clears
        // the remembered address, so reuse happens only between disconnectBlueTooth and the
        // disconnect callback.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        /**
         * 这里尝试对比当前的address和之前连接的地址是否一致，如果一致就直接重连
         */
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            } else {
                showMessage("手柄连接失败");
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            showMessage("手柄连接失败");
            return false;
        }
        // connectGatt returns at once with autoConnect false; the result arrives in mGattCallback,
        // which may run before this assignment finishes and so waits for the field.
        mBluetoothGatt = device.connectGatt(mActivity, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        // CONNECTING makes the scan callback and mHandlerRemoteConnect ignore further devices
        // until the link succeeds or drops.
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /**
     * Same flow as the address overload, but it uses the device object from the profile proxy
     * directly instead of looking it up; the address is used only for the reuse check and is then
     * remembered.
     */
    public boolean connectBlueTooth(BluetoothDevice bluetoothDevice, String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            } else {
                showMessage("手柄连接失败");
                return false;
            }
        }
        if (bluetoothDevice == null) {
            showMessage("手柄连接失败");
            return false;
        }
        mBluetoothGatt = bluetoothDevice.connectGatt(this.mActivity, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /**
     * 用于蓝牙设备的断开.
     */
    public void disconnectBlueTooth() {
        // disconnect() is asynchronous: the flags are cleared here at once, while mBluetoothGatt
        // is kept until the STATE_DISCONNECTED callback calls close.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        isX9Connected = false;
        isUartEnable = false;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * 用于释放蓝牙服务
     */
    private void close() {
        // Forgetting the address as well as the client makes the next connect open a fresh client.
        if (mBluetoothGatt == null) {
            return;
        }

        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        isX9Connected = false;
        isUartEnable = false;
    }

    /**
     * 开启TX特性的通知,用于接收蓝牙手柄发送过来的数据.
     */
    private void enableTXNotification() {

        // Runs on mEventHandler 100 ms after a successful service discovery. Notifications need
        // both the local setCharacteristicNotification call and the write of the client
        // configuration descriptor on the device; the flags and heartbeat are set as soon as that
        // write is queued, not when it completes.
        if (mBluetoothGatt == null) {
            return;
        }

        // Get TX characteristic
        BluetoothGattService service = mBluetoothGatt.getService(FDConst.RX_SERVICE_UUID);
        if (service == null) {
            showMessage("手柄连接出错");
            disconnectBlueTooth();
            return;
        }
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(FDConst.TX_CHAR_UUID);

        if (characteristic == null) {
            showMessage("手柄连接出错");
            disconnectBlueTooth();
            return;
        }

        mBluetoothGatt.setCharacteristicNotification(characteristic, true);

        // Enable remote notification
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(FDConst.CCCD);
        // ENABLE_NOTIFICATION_VALUE is the standard two-byte value that turns notifications on in
        // a client characteristic configuration descriptor.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        isUartEnable = true;
        commandIndex = 5;
        sendHeartBeatData();
    }

    /**
     * gatt回调: 连接之后执行 discoverServices 扫描服务, 断开之后执行 close 释放.
     **/
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // The status argument is not checked; only newState decides which branch runs.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                /**最多等待20次,每次20ms,直到mBluetoothGatt被赋值*/
                int timeout = 20;
                // The callback can arrive on a binder thread before connectGatt has returned and
                // mBluetoothGatt has been assigned. It waits at most 20 × 20 ms = 400 ms. If the
                // field is still null after that, nothing below runs and the state stays CONNECTING.
                while (mBluetoothGatt == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (--timeout <= 0) {
                        break;
                    }
                }
                if (mBluetoothGatt != null) {
                    // The listener receives true here, before service discovery and notification
                    // setup, so input packets may not have started yet. It is called on the GATT
                    // callback thread, not on a handler thread.
                    mConnectionState = BluetoothProfile.STATE_CONNECTED;
                    //连接成功后扫描服务的动作
                    mBluetoothGatt.discoverServices();
                    isX9Connected = true;
                    if (valueChangedHandler != null) {
                        valueChangedHandler.valueChangedHandler(true);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close also clears isX9Connected, isUartEnable and the remembered address, so a
                // later connectGamepad starts from scratch.
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                close();
                if (valueChangedHandler != null) {
                    valueChangedHandler.valueChangedHandler(false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Any status other than GATT_SUCCESS does nothing further: the link stays connected,
            // but no notifications are enabled.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //服务扫描结束运行到此.
                mEventHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //开启读取特性
                        enableTXNotification();

                    }
                }, 100);

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // Decoding, element updates and button and axis listener calls all happen on the GATT
            // callback thread, so listeners that touch UI must switch threads themselves.
            onUpdateKeyValue(characteristic.getValue());
        }
    };
}
