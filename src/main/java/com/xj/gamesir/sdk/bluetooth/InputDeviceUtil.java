package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

/**
 * Looks through the system's input devices for a wired (USB) Gamesir pad: one whose name passes
 * checkHidDeviceName and that no Bluetooth HID link accounts for.
 */
public class InputDeviceUtil {

	public static void updateInputDeviceList(Context context) {
		InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
		boolean usbConnected = false;
		for (int id : inputManager.getInputDeviceIds()) {
			InputDevice device = inputManager.getInputDevice(id);
			// Virtual devices and names that checkHidDeviceName rejects are skipped.
			if (device == null || device.isVirtual() || !GamesirUtil.checkHidDeviceName(device.getName())) {
				continue;
			}
			// The pad already counted as the Bluetooth HID link is skipped, so it does not also
			// count as USB.
			if (MyWindowManager.isHIDConnnected && device.getName().equals(MyWindowManager.conn_dev_name)) {
				continue;
			}
			usbConnected = true;
			// With several matches the last one's name is kept.
			MyWindowManager.conn_dev_name = device.getName();
		}
		LogUtil.d(GamesirUtil.LOGTAG, "updateInputDeviceList usb = " + usbConnected);
		// Written once after the loop, so it turns false when no device matched.
		MyWindowManager.isUSBConnnected = usbConnected;
	}
}
