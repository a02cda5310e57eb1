package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接管理类
 *
 */
public class BluetoothInstance {

	/**
	 * Lazily created by getInstance() with no locking, so two threads racing on the first call can
	 * each build their own instance.
	 */
	private static BluetoothInstance instance;
	/**
	 * Read once when the class loads; it may be null on hardware without Bluetooth, and only
	 * doesBluetoothExist() retries the lookup.
	 */
	private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private String deviceAddress;
	private BluetoothBLeService bleService;
	private boolean scanning;
	/** The callback of the LE scan started last, which a stop request stops. */
	private BluetoothAdapter.LeScanCallback leScanCallback;
	private Context context;
	private static final long SCAN_PERIOD_MS = 10000;
	private GamesirBTConnector btConnector;
	private BluetoothInstance() {
		// Reads the static flag as it stands when the singleton is first built, so setting
		// forceOpenBluetooth after the first getInstance() call has no effect.
		if (forceOpenBluetooth) {
			// Turn on Bluetooth forcefully
			ensureBluetoothOn();
		}
	}
	private FoundDevice foundDevice;
	private boolean connSpp;
	public boolean isConnSPP() {
		return connSpp;
	}

	public void setConnSPP(boolean conn) {
		connSpp = conn;
	}
	/**
	 * Method returns the singleton instance of the BluetoothInstance
	 * <p>
	 * This method never returns null
	 *
	 * @return - Instance
	 */
	public static BluetoothInstance getInstance() {
		if (instance == null) {
			instance = new BluetoothInstance();
		}
		return instance;
	}

	/**
	 * Ensures the Bluetooth is switch on
	 *
	 * @return - true : If Bluetooth is already on or could be turned on
	 * - false: Otherwise
	 */
	private boolean ensureBluetoothOn() {
		if (!isOn()) {
			return initBluetooth();
		}
		return true;
	}

	/**
	 * Returns the name of the local Bluetooth device
	 *
	 * @return - Bluetooth Name
	 */
	public String getDeviceName() {
		return adapter.getName();
	}

	/**
	 * Sets the name of the local Bluetooth device
	 */
	public void setDeviceName(String deviceName) {
		adapter.setName(deviceName);
	}

	/**
	 * Returns the address of the local Bluetooth device
	 *
	 * @return - Bluetooth Address
	 */
	public String getDeviceAddress() {
		return adapter.getAddress();
	}

	/**
	 * Returns true if the Bluetooth is turned on, false otherwise
	 *
	 * @return - true: If Bluetooth is turned on
	 * - false: If Bluetooth is turned off
	 */
	public boolean isOn() {
		// The only accessor that tolerates a null adapter; the other pass-through getters
		// dereference it directly and throw on devices without Bluetooth.
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Returns if the Bluetooth device is currently discovering
	 *
	 * @return - true : is discovering remote Bluetooth devices
	 * - false : is not discovering remote Bluetooth devices
	 */
	public boolean isDiscovering() {
		return adapter.isDiscovering();
	}

	/**
	 * Returns true if the Bluetooth module exists on the device
	 *
	 * @return - true: If Bluetooth device is found
	 * - false: If Bluetooth device is not found
	 */
	public boolean doesBluetoothExist() {
		if (adapter == null) {
			// Re-queries the default adapter so that a lookup which returned null when the class
			// loaded can still succeed later.
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return adapter != null;
	}

	/**
	 * Get a set of currently paired devices
	 *
	 * @return - Set of paired devices
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		return adapter.getBondedDevices();
	}

	/**
	 * Gets the BluetoothDevice by the MAC address
	 *
	 * @param mac - Address, i.e. - LOCAL-DEVICE.getBluetoothDevice().getAddress()
	 * @return - BluetoothDevice [android.bluetooth] (Android Developer Reference)
	 */
	public BluetoothDevice getDeviceByMAC(String mac) {
		return adapter.getRemoteDevice(mac);
	}

	/**
	 * Starts the Bluetooth driver
	 *
	 * @return - return value of enable method in Android's BluetoothAdapter
	 */
	@SuppressWarnings("deprecation")
	public boolean initBluetooth() {
		if (!doesBluetoothExist()) {
			return false;
		}
		if (!adapter.isEnabled()) {
			// Asks the system to switch the radio on. The call returns before the adapter is
			// actually enabled, so isOn() can still be false right after a true result.
			return enabledByApp = adapter.enable();
		}
		return true;
	}

	public void connectToSpp(final Context context, final FoundDevice foundDevice) {
		LogUtil.d(GamesirUtil.LOGTAG, "BluetoothInstance -->connectToSpp() id = " + Thread.currentThread().getId());
		GamesirBTConnector btcon = new GamesirBTConnector(foundDevice,Constants.SPP_UUID,context);
		// Stored on the singleton so forceDiscovery() can call stopRetryConnect() on this
		// connector later.
		getInstance().setBTConnector(btcon);
		btcon.execute();
	}

	public void disConnectHID(final Context context) {
		final HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
		hidConncetUtil.getHidConncetList(new HidConncetUtil.GetHidConncetListListener()  {
			@Override
			public void getSuccess(ArrayList<BluetoothDevice> list) {
				for (BluetoothDevice device : list) {
					// Only paired devices whose name passes checkHidDeviceName are disconnected;
					// other HID devices are left alone.
					if (GamesirUtil.checkHidDeviceName(device.getName()))
						hidConncetUtil.disconnect(device);
				}
			}
		});
	}

	public void connectToHid(final Context context, final FoundDevice foundDevice) {
		final HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
		hidConncetUtil.connect(foundDevice.getBluetoothDevice());
	}

	public void autoConnectToSPP(Context context) {
		// Marks SPP as the active mode; autoConnectToHID clears the flag again.
		setConnSPP(true);
		LogUtil.d(GamesirUtil.LOGTAG, "1--> connectToSPPFromPairedDevices");

		Set<BluetoothDevice> pairedDevices = getBondedDevices();
		if (pairedDevices.size() > 0) {
			LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size() = " + pairedDevices.size());
			boolean inPaired = false;
			for (BluetoothDevice pairedDevice : pairedDevices) {
				if (GamesirUtil.checkHidDeviceName(pairedDevice.getName())) {
					FoundDevice foundDevice = new FoundDevice(pairedDevice.getName(), pairedDevice);
					// Skips addresses already recorded through putDeviceToConnectedDevice, so a
					// connected pad is not handed to the service twice.
					if(!isConnected(pairedDevice.getAddress())){
						inPaired = true;
						LogUtil.d(GamesirUtil.LOGTAG, "2--> connectToSPPFromPairedDevices--> startServiceConnectToSPP");

						startServiceConnectToSPP(context, foundDevice);
					}else{
						LogUtil.e(GamesirUtil.LOGTAG,pairedDevice.getAddress()+"  has connected");
					}
				}
			}
			// Discovery runs only when no paired candidate was handed to the service, including
			// when every matching pad is already connected.
			if (!inPaired) {
				forceDiscovery();
			}
		} else {
			LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size()< =0----forceDiscovery");
			forceDiscovery();
		}
	}

	/**
	 * Start and stop scanning for Bluetooth LE devices.
	 *
	 * @param scan true to start scanning, false to stop
	 */
	public void scanLeDevice(final Context context,final boolean scan) {
		LogUtil.e(GamesirUtil.LOGTAG,"对于少部分手机，为了能找到手柄，要打开位置信息服务");
		// Callback for Bluetooth LE devices.
		final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,byte[] record) {
				LogUtil.d(GamesirUtil.LOGTAG,"find device "+
						device.getName()+" "+device.getAddress());
				// Needs a non-empty address and a name containing "gamesir" in any case. Scanning
				// stops at the first match, so only one pad is picked per scan.
				if (!TextUtils.isEmpty(device.getAddress()) &&  !TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains("gamesir")) {
					adapter.stopLeScan(this);
					// Stored on the instance because onServiceConnected reads it once binding
					// finishes.
					deviceAddress=device.getAddress();
					if (bleService == null) {
						// Uses the context saved by autoConnectToBLE, not this method's parameter;
						// calling scanLeDevice directly before autoConnectToBLE leaves this field
						// null.
						Intent gattServiceIntent = new Intent(BluetoothInstance.this.context, BluetoothBLeService.class);
						BluetoothInstance.this.context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
					} else {
						if (deviceAddress != null) {
							LogUtil.d(GamesirUtil.LOGTAG,"call connect "+ device.getName()+" "+device.getAddress());
							bleService.connect(deviceAddress);
						}
					}
				}
			}
		};
		if (scan) {
			// Each scan runs for at most SCAN_PERIOD_MS (10 s). The Timer runs the task on its own
			// thread, so `scanning` and the broadcast are written from off the caller's thread.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// An exception in the stop step is only logged, so it cannot kill the timer
					// thread.
					try {
						scanning = false;
						LogUtil.d(GamesirUtil.LOGTAG,"autoConnectToBLE --- stopLeScan");
						adapter.stopLeScan(mLeScanCallback);

                        Intent intent=new Intent(Constants.ACTION_BLE_SCAN_STOP);
                        context.sendBroadcast(intent);
					}catch (Exception e){
						LogUtil.e(GamesirUtil.LOGTAG, "autoConnectToBLE  --- stopLeScan, "+e.toString());
					}

				}
			}, SCAN_PERIOD_MS);

			scanning = true;
			LogUtil.d(GamesirUtil.LOGTAG, "autoConnectToBLE  --- startLeScan");
			leScanCallback = mLeScanCallback;
			adapter.startLeScan(mLeScanCallback);
            Intent intent=new Intent(Constants.ACTION_BLE_SCAN_START);
            context.sendBroadcast(intent);
		} else {
			scanning = false;
			adapter.stopLeScan(leScanCallback);

            Intent intent=new Intent(Constants.ACTION_BLE_SCAN_STOP);
            context.sendBroadcast(intent);
		}

	}
    /**
     * Expects colon-separated pairs such as "0A:1B:2C:3D:4E:5F", stepping 3 characters per byte:
     * "1B" becomes 0x1B (27). Stops after 6 bytes; an odd trailing character throws
     * StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
     */
    private byte[] parseMacAddress(String macAddress) {
        final byte[] result = new byte[6];
        final int N = macAddress.length();
        for (int i = 0, byteIndex = 0; i < N && byteIndex<6; i += 3, ++byteIndex)
        {
            final char tens = macAddress.charAt(i);
            final char units = macAddress.charAt(i + 1);
            result[byteIndex] = (byte)Integer.parseInt(tens + "" + units, 16);
        }
        return result;
    }
	// Code to manage Service lifecycle.
	private boolean serviceBound = false;
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			LogUtil.d(GamesirUtil.LOGTAG, "autoConnectToBLE  --- onServiceConnected");
			// Casting only works for an in-process binder from BluetoothBLeService.
			bleService = ((BluetoothBLeService.LocalBinder) service).getService();
			// initialize() must come before connect(); the return value of initialize() is not
			// checked.
			bleService.initialize();
			// Automatically connects to the device upon successful start-up initialization.
			bleService.connect(deviceAddress);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Called only when the service process dies unexpectedly, not on unbind. After this,
			// the next scan match binds again.
			bleService = null;
			serviceBound = false;
		}
	};

	public void autoConnectToBLE(Context context) {
		this.context = context;
		try {
			LogUtil.d(GamesirUtil.LOGTAG, "autoConnectToBLE  --- START");
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// The toast is posted to the main looper because this method may run off the UI
				// thread. Any exception from showing it is swallowed.
				new Handler(context.getMainLooper()).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(BluetoothInstance.this.context.getApplicationContext(), "该设备不支持GCM", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
							}
						}, 0);
				// Returns without scanning on devices that lack the BLE feature.
				return;
			}
			scanLeDevice(context,true);
		} catch (Exception e) {
			LogUtil.e(GamesirUtil.LOGTAG, "autoConnectToBLE  --- START exception " + e.getMessage());
		}
	}

	public void disConnectBLE(Context context) {
		this.context = context;
		LogUtil.d(GamesirUtil.LOGTAG, "----disBleConnect  ");
		// Nothing to disconnect, or to vibrate in Alert(), while the BLE service was never bound.
		if (bleService != null) bleService.disconnect();
	}
	public void Alert() {
		if (bleService != null) bleService.Alert();
	}
	public void autoConnectToHID(Context context) {
		setConnSPP(false);
		LogUtil.d(GamesirUtil.LOGTAG, "connectToHIDFromPairedDevices  --- START");

		Set<BluetoothDevice> pairedDevices = getBondedDevices();
		if (pairedDevices.size() > 0) {
			LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size() = " + pairedDevices.size());
			for (BluetoothDevice pairedDevice : pairedDevices) {
				if (GamesirUtil.checkHidDeviceName(pairedDevice.getName())) {
					FoundDevice foundDevice = new FoundDevice(pairedDevice.getName(), pairedDevice);
					LogUtil.d(GamesirUtil.LOGTAG, "connectToHIDFromPairedDevices-->connectToHID");
					connectToHid(context, foundDevice);
				}
			}
			// Unlike the SPP path, discovery is forced even after HID connects were attempted.
			forceDiscovery();
		} else {
			LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size()< =0----forceDiscovery");
			forceDiscovery();
		}
	}

	public void startServiceConnectToSPP(Context context, FoundDevice foundDevice) {
		Intent intent = new Intent(context, GamesirService.class);
		intent.putExtra(Constants.SPP_DEVICE, foundDevice);
		context.startService(intent);
	}

	public void disConnectSPP(Context context) {
		LogUtil.d(GamesirUtil.LOGTAG, "dis--> 1 --> disConnectSPP");
		Intent intent = new Intent(context, GamesirService.class);
		context.stopService(intent);
	}

	/**
	 * Result codes: 0 = no adapter, 1 = already running and not forced, 2 = started, 3 = cancelled
	 * and restarted. The return value of startDiscovery() is ignored, so 2 or 3 does not prove
	 * discovery began.
	 */
	private int startDiscoveryMode(boolean force) {
		if (adapter == null) {
			return DISCOVERY_ADAPTER_NULL;
		}

		int ret = DISCOVERY_STARTED; // Default to started
		// Already discovering
		if (adapter.isDiscovering()) {
			if (force) {
				adapter.cancelDiscovery();
				ret = DISCOVERY_RESTARTED;
			} else {
				return DISCOVERY_ALREADY_ONGOING;
			}
		}
		adapter.startDiscovery();
		return ret;
	}

	/**
	 * Performs the Discovery process, if the system is not
	 * already doing discovery
	 *
	 * @return - 0 : Error, Bluetooth not initialized
	 * - 1 : Process already ongoing
	 * - 2 : Discovery Started
	 */
	public int startDiscovery() {
		return startDiscoveryMode(false);
	}

	/**
	 * Cancels the Discovery process
	 *
	 * @return - true : Cancelled if system is discovering
	 * - false : Does not cancel if there is no discovery or failed to cancel
	 */
	public boolean stopDiscovery() {
		doesBluetoothExist();
		// Still throws if no adapter exists even after the retry in doesBluetoothExist().
		return adapter.cancelDiscovery();
	}

	/**
	 * Forces the Discovery process, if the system is not
	 * already doing discovery, forces restart discovery
	 *
	 * @return - 0 : Error, Bluetooth not initialized
	 * - 2 : Discovery Started
	 * - 3 : Discovery Restarted
	 */
	public int forceDiscovery() {
		if (getBTConnector() != null) {
			// Stops the SPP connector's retries before discovery, since discovery and connection
			// attempts compete for the radio.
			getBTConnector().stopRetryConnect();
		}
		return startDiscoveryMode(true);
	}

	/**
	 * Shuts down the Bluetooth, forcefully closing the Bluetooth module
	 * <p>
	 * Also Cancels the Discovery process
	 *
	 * @return - true : If Bluetooth turned off
	 * - false : If Bluetooth not turned off
	 */
	public boolean turnOffBluetooth() {
		return powerOffBluetooth(false);
	}

	/**
	 * Shuts down the Bluetooth gracefully.<br />
	 * Enables Bluetooth on closing if Bluetooth was turned ON before turning off
	 *
	 * @return - true : If Bluetooth gracefully turned off
	 * - false : If Bluetooth not turned off
	 */
	public boolean turnOffBluetoothGracefully() {
		return powerOffBluetooth(true);
	}

	/**
	 * Shuts down the Bluetooth service
	 *
	 * @param graceful - true : To shut down Bluetooth, in a default(neat) manner
	 * - false : To forcefully kill the Bluetooth service
	 * @return - true: If Bluetooth powered off
	 * - false: If Bluetooth not powered off
	 */
	private boolean powerOffBluetooth(boolean graceful) {
		if (adapter == null) {
			// With no adapter, Bluetooth is counted as already off.
			return true;
		}
		if (graceful) {
			// enabledByApp is set once initBluetooth has asked the system to switch the radio on.
			if (enabledByApp && !adapter.isEnabled()) {
				// If enabledByApp is set but the adapter is off, enable it again
				adapter.enable();
				return false;
			}
		} else {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
		}
		return adapter.disable();
	}

	public static final int DISCOVERY_ADAPTER_NULL = 0;
	public static final int DISCOVERY_ALREADY_ONGOING = 1;
	public static final int DISCOVERY_STARTED = 2;
	public static final int DISCOVERY_RESTARTED = 3;

	public static boolean forceOpenBluetooth = false;

	private boolean enabledByApp = false;

	public FoundDevice getFoundDevice() {
		return foundDevice;
	}

	public void setFoundDevice(FoundDevice foundDevice) {
		this.foundDevice = foundDevice;
	}

	private HashMap<String, String> connectedDevices = new HashMap<>();

	public void putDeviceToConnectedDevice(String macAddress) {
		LogUtil.d(GamesirUtil.LOGTAG, "4--> putDeviceToConnectedDevice put macAddress " + macAddress);
		// Acts as a set keyed by MAC; the "1" value only marks presence. A repeated put leaves the
		// entry unchanged. Not synchronized.
		if (connectedDevices.get(macAddress) == null) {
			connectedDevices.put(macAddress, "1");
			LogUtil.d(GamesirUtil.LOGTAG, "4--> putDeviceToConnectedDevice put macAddress " + macAddress + " ok");

		}
	}

	public void removeDeviceFromConnectedDevice(String macAddress, int hashCode) {

		LogUtil.d(GamesirUtil.LOGTAG, "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + macAddress + "  hashCode = " + hashCode);
		if (connectedDevices.get(macAddress) != null) {
			LogUtil.d(GamesirUtil.LOGTAG, "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + macAddress + "  hashCode = " + hashCode + " OK");
			connectedDevices.remove(macAddress);
		}
		// Always releases the gamepad index for hashCode, even when the MAC was not recorded.
		GamesirIndex.removeGamapadIndex(hashCode);
	}

	public boolean isConnected(String macAddress) {
		return connectedDevices.get(macAddress) != null;
	}

	public void setBTConnector(GamesirBTConnector gamesirBTConnector) {
		btConnector = gamesirBTConnector;
	}

	public GamesirBTConnector getBTConnector() {
		return btConnector;
	}
}
