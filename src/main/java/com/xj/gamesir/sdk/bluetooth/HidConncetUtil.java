/*
 * Each operation opens a fresh HID host profile proxy with getProfileProxy, runs one task once the
 * proxy connects, and closes the proxy in a finally block, so no proxy stays open between calls.
 * The proxy arrives asynchronously, so connect, disconnect and getHidConncetList return before
 * their work is done. They report back only through logs or the listener. Without a Bluetooth
 * adapter, these proxy operations only log an error.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Pairs pads and connects or disconnects them through the HID host profile proxy. The proxy's
 * connect and disconnect are hidden from apps, so they are called by reflection.
 */
public class HidConncetUtil {

	public interface GetHidConncetListListener {
		void getSuccess(ArrayList<BluetoothDevice> list);
	}

	private interface ProxyTask {
		void run(BluetoothProfile proxy);
	}

	private final Context context;
	private final BluetoothAdapter adapter;

	public HidConncetUtil(Context context) {
		this.context = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Returns createBond's result, which only says whether bonding began. The outcome arrives
	 * later as a bond-state broadcast.
	 */
	public boolean pair(BluetoothDevice device) {
		LogUtil.d(GamesirUtil.LOGTAG, "HidConncetUtil pair " + device.getName());
		return device.createBond();
	}

	public void connect(final BluetoothDevice device) {
		withProxy(new ProxyTask() {
			@Override
			public void run(BluetoothProfile proxy) {
				invoke(proxy, "connect", device);
			}
		});
	}

	public void disconnect(final BluetoothDevice device) {
		withProxy(new ProxyTask() {
			@Override
			public void run(BluetoothProfile proxy) {
				invoke(proxy, "disconnect", device);
			}
		});
	}

	/**
	 * The list arrives once the proxy is there, which may be after this call returns.
	 */
	public void getHidConncetList(final GetHidConncetListListener listener) {
		withProxy(new ProxyTask() {
			@Override
			public void run(BluetoothProfile proxy) {
				listener.getSuccess(new ArrayList<BluetoothDevice>(proxy.getConnectedDevices()));
			}
		});
	}

	private void withProxy(final ProxyTask task) {
		if (adapter == null) {
			LogUtil.e(GamesirUtil.LOGTAG, "HidConncetUtil: no Bluetooth adapter");
			return;
		}
		adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				try {
					task.run(proxy);
				} finally {
					// Closing here, even when the task throws, releases the proxy after exactly
					// one task.
					adapter.closeProfileProxy(profile, proxy);
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
			}
		}, BluetoothProfile.HID_HOST);
	}

	private boolean invoke(BluetoothProfile proxy, String name, BluetoothDevice device) {
		try {
			Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
			// A null or non-Boolean return fails the unboxing cast, and the catch below turns that
			// into false.
			boolean result = (Boolean) method.invoke(proxy, device);
			LogUtil.d(GamesirUtil.LOGTAG, "HidConncetUtil " + name + " " + device.getName() + " = " + result);
			return result;
		} catch (Exception e) {
			LogUtil.e(GamesirUtil.LOGTAG, "HidConncetUtil " + name + " failed: " + e);
			return false;
		}
	}
}
