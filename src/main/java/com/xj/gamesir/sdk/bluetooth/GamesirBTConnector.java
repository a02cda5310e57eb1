/*
 * Opens a Bluetooth serial link to a found pad on a background task, then hands the socket's input
 * stream to a GamesirDataParser running on its own thread. doInBackground calls
 * L2cap_spp_connect_process. That method tries a service-record socket for the given UUID and
 * falls back to channel 1. On failure it retries itself recursively, then asks BluetoothInstance
 * to rediscover. The socket, parser and connected flag are static, so all connector instances
 * share them and the latest connection replaces earlier ones. closeConnectionWithHost undoes the
 * link: it stops the parser, closes the socket and broadcasts a disconnect carrying the handle the
 * parser used.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.ParcelUuid;

import com.xj.gamesir.sdk.FoundDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class GamesirBTConnector extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared by every instance: each connect attempt replaces it, and closeConnectionWithHost and
	 * getSocket act on whichever socket was set last.
	 */
	private static BluetoothSocket socket;
	public static final int HIDP_CONTROL_CHANNEL = 0x11;
	public static final int HIDP_INTERRUPT_CHANNEL = 0x13;
	private final BluetoothDevice bluetoothDevice;
	private UUID uuid;
	private FoundDevice foundDevice;
	private Context context;
	/**
	 * With MAX_RETRIES at 6, one first try plus six retries gives at most seven connect attempts
	 * before rediscovery is requested.
	 */
	static final int MAX_RETRIES = 6;
	int retryCount = 0;
	/**
	 * Checked only once, at the start of doInBackground; it does not stop retries already under
	 * way.
	 */
	private boolean attemptsTerminated = false;

	static GamesirDataParser dataParser;
	/**
	 * Looked up once when the class loads. It is null when the method does not exist, and the
	 * matching create method then throws NoSuchMethodException.
	 */
	private static final Method insecureRfcommSocketMethod = findMethod(
			BluetoothDevice.class, "createInsecureRfcommSocket",
			new Class<?>[] { int.class });
	private static final Method rfcommSocketMethod = findMethod(
			BluetoothDevice.class, "createRfcommSocket",
			new Class<?>[] { int.class });

	/**
	 * A non-public constructor made accessible by findConstructor; null if no constructor with
	 * these seven parameter types exists.
	 */
	private static final Constructor<?> lcapSocketConstructor = findConstructor(
			BluetoothSocket.class, new Class<?>[] { int.class, int.class,
					boolean.class, boolean.class, BluetoothDevice.class,
					int.class, ParcelUuid.class });
			
	public OutputStream outputStream1;

	/**
	 * Set true by the parser when its read loop starts and false when the socket is closed here;
	 * it decides whether rediscovery is forced after the last retry.
	 */
	private static boolean connected=false;

	public GamesirBTConnector(final FoundDevice foundDevice, String uuid, Context c) {
		this.foundDevice = foundDevice;
		this.bluetoothDevice = foundDevice.getBluetoothDevice();
		this.uuid = UUID.fromString(uuid);
		this.context = c;		
	}

	/**
	 * Pushes retryCount past the limit so the next failed attempt stops retrying; a successful
	 * connect resets it to 0 and lifts the stop.
	 */
	public void stopRetryConnect() {
		this.retryCount = MAX_RETRIES + 1;
	}

	private void stopDriver() {
		if(null != dataParser)
			dataParser.terminateStopDriver();
	}

	private void startDriver() {
		if(null != dataParser)
		dataParser.terminateStartDriver();
	}

	public void terminateConnectionAttempts() {
		attemptsTerminated = true;
	}

	private static Method findMethod(Class<?> cls, String method,
			Class<?>[] params) {
		try {
			return cls.getMethod(method, params);
		} catch (Exception ignored) {
			return null;
		}
	}

	private static Constructor<?> findConstructor(Class<?> cls, Class<?>[] params) {
		try {
			Constructor<?> c = cls.getDeclaredConstructor(params);
			if (!c.isAccessible())
				c.setAccessible(true);
			return c;
		} catch (Exception ignored) {
			return null;
		}
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setConnected(Boolean con) {
		connected = con;
	}

	public BluetoothSocket createInsecureRfcommSocket(int port)
			throws Exception {
		if (insecureRfcommSocketMethod != null) {
			try {
				// Reflection wraps whatever the target throws. Unwrapping lets callers catch the
				// real exception, such as an IOException; a cause that is an Error is rethrown
				// still wrapped.
				return (BluetoothSocket) insecureRfcommSocketMethod.invoke(
						bluetoothDevice, port);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception)
					throw (Exception) e.getCause();
				throw e;
			}
		}
		throw new NoSuchMethodException("createInsecureRfcommSocket");
	}

	public BluetoothSocket createRfcommSocket(int port) throws Exception {
		if (rfcommSocketMethod != null) {
			try {
				return (BluetoothSocket) rfcommSocketMethod.invoke(
						bluetoothDevice, port);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception)
					throw (Exception) e.getCause();
				throw e;
			}
		}
		throw new NoSuchMethodException("createRfcommSocket");
	}

	/**
	 * Differs from createInsecureLCAPSocket only in passing true for both boolean arguments.
	 */
	public BluetoothSocket createLCAPSocket(int channel) throws Exception {
		if (lcapSocketConstructor != null) {
			try {
				return (BluetoothSocket) lcapSocketConstructor.newInstance(3,
						-1, true, true, bluetoothDevice, channel, null);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception)
					throw (Exception) e.getCause();
				throw e;
			}
		}
		throw new NoSuchMethodException("new BluetoothSocket");
	}

	public BluetoothSocket createInsecureLCAPSocket(int channel)
			throws Exception {
		if (lcapSocketConstructor != null) {
			try {
				return (BluetoothSocket) lcapSocketConstructor.newInstance(3,
						-1, false, false, bluetoothDevice, channel, null);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception)
					throw (Exception) e.getCause();
				throw e;
			}
		}
		throw new NoSuchMethodException("new BluetoothSocket");
	}

	protected void L2cap_spp_connect_process() {
		try {
			socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
			try {
				socket.connect();
			} catch (Exception connectexpect) {
				socket.close();
				// Fall back to a plain RFCOMM socket on channel 1
				socket = createRfcommSocket(1);
				socket.connect();
			}
			// Records this device only if none is stored yet, so an earlier one is kept.
			if (BluetoothInstance.getInstance().getFoundDevice() == null) {
				BluetoothInstance.getInstance().setFoundDevice(foundDevice);
			}
			// Failures from here on are swallowed and retryCount is still reset, so an error after
			// the socket connects never triggers a retry.
			try {
				dataParser = new GamesirDataParser(
						foundDevice.getBluetoothDevice(), socket.getInputStream(),
						context);
				new Thread(dataParser).start();
				LogUtil.d(GamesirUtil.LOGTAG,
						"GamesirBTConnector SEND BroadcastReceiver ACTION_SPP_CONNECTED");
				Intent intent = new Intent();
				intent.setAction("ACTION_SPP_CONNECTED");
				intent.setPackage(context.getPackageName());
				intent.putExtra(BluetoothDevice.EXTRA_DEVICE,
						foundDevice.getBluetoothDevice());
				context.sendBroadcast(intent);
				BluetoothInstance.getInstance().putDeviceToConnectedDevice(
						foundDevice.getBluetoothDevice().getAddress());
			} catch (Exception e) {
			}
			retryCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
			// A socket that failed to connect is closed before the next attempt replaces it.
			try {
				if (socket != null && !socket.isConnected())
					socket.close();
			} catch (IOException closeError) {
			}
			// A recursive retry on the same background thread. Starting from 0, failures raise
			// retryCount to 1 through 6, each of which retries. The seventh failure makes it 7,
			// which ends the chain.
			if (++retryCount <= MAX_RETRIES) {
				LogUtil.e(GamesirUtil.LOGTAG, "retry --> " + retryCount
						+ "  connect error  \t" + e.toString());
				L2cap_spp_connect_process();
			} else {
				// Rediscovery is requested only if no parser has marked a connection live.
				if(!connected)
				BluetoothInstance.getInstance().forceDiscovery();
				retryCount = 0;
			}

		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		if (attemptsTerminated) {
			return null;
		}
		L2cap_spp_connect_process();
		return null;
	}

	public void closeConnectionWithHost() {
		// Clearing the parser's started flag ends its read loop at the next check.
		stopDriver();
		// The handle is the input stream's hashCode. It matches the value the parser uses, so the
		// same entry is removed from the connected set. It stays 0 if no socket exists yet or the
		// stream cannot be read.
		int handle = 0;
		try {
			if (socket != null)
				handle = socket.getInputStream().hashCode();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			if (socket != null){
				socket.close();
				setConnected(false);
			}
		} catch (IOException ex) {
			LogUtil.e(GamesirUtil.LOGTAG, "closeConnectionWithHost "
					+ ex.toString());
		} finally {
			// Runs even when closing fails or no socket exists, so listeners always get the
			// disconnect and the entry is removed.
			LogUtil.e(GamesirUtil.LOGTAG,
					"GamesirBTConnector SEND BroadcastReceiver ACTION_SPP_DISCONNECTED");
			Intent intent = new Intent();
			intent.setAction("ACTION_SPP_DISCONNECTED");
			intent.setPackage(context.getPackageName());
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE,
					foundDevice.getBluetoothDevice());
			context.sendBroadcast(intent);
			BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(
					foundDevice.getBluetoothDevice().getAddress(), handle);
		}
	}

	public BluetoothSocket getSocket() {
		// Busy-waits until a socket has been created
		while (true) {
			if (socket != null) {
				break;
			}
		}
		return socket;
	}
}
