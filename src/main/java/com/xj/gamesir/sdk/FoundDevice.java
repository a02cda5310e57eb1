/*
 * Pairs a display name with its BluetoothDevice, and both fields are final. writeToParcel writes
 * the name and then the device, and CREATOR reads them back in that same order, so the two methods
 * must change together.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pad found over Bluetooth. Parcelable, as it travels to GamesirService as an Intent extra.
 */
public class FoundDevice implements Parcelable {
	private final String name;
	private final BluetoothDevice bluetoothDevice;

	public FoundDevice(String name, BluetoothDevice bluetoothDevice) {
		this.name = name;
		this.bluetoothDevice = bluetoothDevice;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeParcelable(bluetoothDevice, flags);
	}

	public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
		@Override
		public FoundDevice createFromParcel(Parcel in) {
			return new FoundDevice(in.readString(),
					(BluetoothDevice) in.readParcelable(BluetoothDevice.class.getClassLoader()));
		}

		@Override
		public FoundDevice[] newArray(int size) {
			return new FoundDevice[size];
		}
	};
}
