/*
 * Callbacks that BluetoothBroadcastReceiver makes, one per broadcast kind. Each device argument is
 * non-null, because the receiver drops broadcasts that lack one.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What BluetoothBroadcastReceiver reports of discovery, bonding and the HID and SPP links.
 */
public interface OnBluetoothListener {

	void onSearchStart();

	void onSearchOver();

	void onDeviceFound(BluetoothDevice bluetoothdevice);

	void onBondedSuccess(BluetoothDevice bluetoothdevice);

	/**
	 * Called when bonding ends in BOND_NONE straight from BOND_BONDING.
	 */
	void onBondedFaild(BluetoothDevice bluetoothdevice);

	void onUnBonded(BluetoothDevice bluetoothdevice);

	void onHidConnected(BluetoothDevice device);

	void onHidDisConnected(BluetoothDevice device);

	void onSPPConnected(BluetoothDevice device);

	void onSPPDisConnected(BluetoothDevice device);
}
