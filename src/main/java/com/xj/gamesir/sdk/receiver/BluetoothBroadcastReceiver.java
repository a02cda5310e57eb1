/*
 * Maps each broadcast action to at most one listener call and reads the device from EXTRA_DEVICE;
 * null and unknown actions are ignored. Discovery start and end need no device, but every other
 * Bluetooth case is dropped when the device extra is missing. ACL link changes reach the HID
 * callbacks only while BluetoothInstance reports SPP as not connected. USB attach and detach never
 * touch the listener: they rescan the input devices and refresh the connection icon.
 */
package com.xj.gamesir.sdk.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.Constants;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.OnBluetoothListener;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

/**
 * Turns the system's Bluetooth and USB broadcasts, and the SPP connector's own, into
 * OnBluetoothListener callbacks. An ACL link counts as HID unless SPP is the chosen mode.
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

	private final OnBluetoothListener listener;

	public BluetoothBroadcastReceiver(OnBluetoothListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		LogUtil.d(GamesirUtil.LOGTAG, "BluetoothBroadcastReceiver " + action);
		switch (action) {
		case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
			listener.onSearchStart();
			break;
		case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
			listener.onSearchOver();
			break;
		case BluetoothDevice.ACTION_FOUND:
			if (device != null)
				listener.onDeviceFound(device);
			break;
		case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
			if (device == null)
				break;
			// With ERROR as the default, a bond broadcast that lacks the extra matches neither
			// branch below and is dropped.
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
			int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
			// BOND_BONDING itself is not reported; only the end states are.
			if (state == BluetoothDevice.BOND_BONDED) {
				listener.onBondedSuccess(device);
			} else if (state == BluetoothDevice.BOND_NONE) {
				if (previous == BluetoothDevice.BOND_BONDING) {
					listener.onBondedFaild(device);
				} else {
					listener.onUnBonded(device);
				}
			}
			break;
		case BluetoothDevice.ACTION_ACL_CONNECTED:
			if (device != null && !BluetoothInstance.getInstance().isConnSPP())
				listener.onHidConnected(device);
			break;
		case BluetoothDevice.ACTION_ACL_DISCONNECTED:
			if (device != null && !BluetoothInstance.getInstance().isConnSPP())
				listener.onHidDisConnected(device);
			break;
		case Constants.ACTION_SPP_CONNECTED:
			if (device != null)
				listener.onSPPConnected(device);
			break;
		case Constants.ACTION_SPP_DISCONNECTED:
			if (device != null)
				listener.onSPPDisConnected(device);
			break;
		case UsbManager.ACTION_USB_DEVICE_ATTACHED:
		case UsbManager.ACTION_USB_DEVICE_DETACHED:
			// The rescan updates MyWindowManager's USB flag and device name first, and the icon
			// refresh follows.
			InputDeviceUtil.updateInputDeviceList(context);
			MyWindowManager.updateConnIcon();
			break;
		default:
			break;
		}
	}
}
