/*
 * Turns short reports read from a pad's socket into button and axis state and broadcasts that
 * state inside the app after every read. runSPPDataParser runs on the thread the connector starts:
 * it marks the link connected, reads, and calls parsePacket to update keyCodes and axes in place.
 * It then sends that state on keyIntent. The connector stops the loop through terminateStopDriver.
 * After more than ten failed reads the parser stops itself, broadcasts a disconnect and closes the
 * stream.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

public class GamesirDataParser implements Runnable {
	public static final String DISPLAY_NAME = "Wiimote (HID)";
	public static final String DRIVER_NAME = "HID.";
	/**
	 * axes 0–5 come from raw bytes 2–7 of a 0xC4 report and axes 6–7 from the d-pad, each in
	 * -1..1. keyCodes holds 0 or 1 per button and keeps its values between reports.
	 */
	float[] axes = new float[8];
	int[] keyCodes = new int[17];
	public int hatchange;
	/**
	 * The comma-joined keyCodes and then axes of the latest report: 25 values, each followed by a
	 * comma.
	 */
	private String lastData = "";
	private StringBuilder buffer = new StringBuilder();
	/**
	 * volatile because the connector's thread sets and clears it while the parser thread reads it
	 * in its loop condition.
	 */
	private volatile boolean driverStarted = false;
	private BluetoothDevice device;
	private InputStream inputStream;
	private Context context;
	public volatile boolean isRunning = true;
	private Intent keyIntent;

	public GamesirDataParser(final BluetoothDevice btd, InputStream inst,
			Context c) {
		device = btd;
		inputStream = inst;
		context = c;
		keyIntent = new Intent();
		keyIntent.setAction("KEY_CODE_FROM_SERVICE_SDK");
		keyIntent.setPackage(c.getPackageName());
	}

	// Fired from the bluetoothConnector
	public void terminateStartDriver() {
		driverStarted = true;
	}

	// Fired from the bluetoothConnector
	public void terminateStopDriver() {
		driverStarted = false;
	}

	public String getDriverName() {
		return DRIVER_NAME;
	}

	@Override
	public void run() {
		runSPPDataParser();
	}

	boolean active = true;

	private void parsePacket(int[] buffer) {
		// buffer[1] selects the report kind; any other value leaves all state as it was.
		switch (buffer[1]) {
		case 0x12:
			// Mouse/Keyboard data
			if ((buffer[2] & 0x8) == 0x8) {
				if (keyCodes[16] != 0x01)
					keyCodes[16] = 0x01;
			} else {
				if (keyCodes[16] != 0x00)
					keyCodes[16] = 0x00;
			}
			break;
		case 0xC4:
			// Game Controller data
			axes[0] = normalizeAxis(buffer[2]);
			axes[1] = normalizeAxis(buffer[3]);
			axes[2] = normalizeAxis(buffer[4]);
			axes[3] = normalizeAxis(buffer[5]);
			axes[4] = normalizeAxis(buffer[6]);
			// Bytes 6 and 7 get an extra clamp. Any value below 0.002, including every negative
			// one, becomes 0, so these two axes stay in 0..1; for example, raw 0 gives -1 and then
			// 0.
			axes[4] = axes[4] > 0.98 ? 1f : axes[4];
			axes[4] = axes[4] < 0.002 ? 0f : axes[4];
			axes[5] = normalizeAxis(buffer[7]);
			axes[5] = axes[5] > 0.98 ? 1f : axes[5];
			axes[5] = axes[5] < 0.002 ? 0f : axes[5];
			//兼容表格
			if ((buffer[8] & 0x01) == 0x01) {
				if (keyCodes[0] != 0x01)
					keyCodes[0] = 0x01;
			} else {
				if (keyCodes[0] != 0x00)
					keyCodes[0] = 0x00;
			}
			if ((buffer[8] & 0x02) == 0x02) {
				if (keyCodes[1] != 0x01)
					keyCodes[1] = 0x01;
			} else {
				if (keyCodes[1] != 0x00)
					keyCodes[1] = 0x00;
			}

			if ((buffer[8] & 0x08) == 0x08) {
				if (keyCodes[2] != 0x01)
					keyCodes[2] = 0x01;
			} else {
				if (keyCodes[2] != 0x00)
					keyCodes[2] = 0x00;
			}
			if ((buffer[8] & 0x10) == 0x10) {
				if (keyCodes[3] != 0x01)
					keyCodes[3] = 0x01;
			} else {
				if (keyCodes[3] != 0x00)
					keyCodes[3] = 0x00;
			}
			if ((buffer[8] & 0x40) == 0x40) {
				if (keyCodes[4] != 0x01)
					keyCodes[4] = 0x01;
			} else {
				if (keyCodes[4] != 0x00)
					keyCodes[4] = 0x00;
			}
			if ((buffer[8] & 0x80) == 0x80) {
				if (keyCodes[5] != 0x01)
					keyCodes[5] = 0x01;
			} else {
				if (keyCodes[5] != 0x00)
					keyCodes[5] = 0x00;
			}
			if ((buffer[9] & 0x01) == 0x01) {
				if (keyCodes[6] != 0x01)
					keyCodes[6] = 0x01;
			} else {
				if (keyCodes[6] != 0x00)
					keyCodes[6] = 0x00;
			}
			if ((buffer[9] & 0x02) == 0x02) {
				if (keyCodes[7] != 0x01)
					keyCodes[7] = 0x01;
			} else {
				if (keyCodes[7] != 0x00)
					keyCodes[7] = 0x00;
			}
			if ((buffer[9] & 0x10) == 0x10) {
				if (keyCodes[16] != 0x01)
					keyCodes[16] = 0x01;
			} else {
				if (keyCodes[16] != 0x00)
					keyCodes[16] = 0x00;
			}
			if ((buffer[9] & 0x04) == 0x04) {
				if (keyCodes[8] != 0x01)
					keyCodes[8] = 0x01;
			} else {
				if (keyCodes[8] != 0x00)
					keyCodes[8] = 0x00;
			}
			if ((buffer[9] & 0x08) == 0x08) {
				if (keyCodes[9] != 0x01)
					keyCodes[9] = 0x01;
			} else {
				if (keyCodes[9] != 0x00)
					keyCodes[9] = 0x00;
			}
			if ((buffer[9] & 0x20) == 0x20) {
				if (keyCodes[14] != 0x01)
					keyCodes[14] = 0x01;
			} else {
				if (keyCodes[14] != 0x00)
					keyCodes[14] = 0x00;
			}
			if ((buffer[9] & 0x40) == 0x40) {
				if (keyCodes[15] != 0x01)
					keyCodes[15] = 0x01;
			} else {
				if (keyCodes[15] != 0x00)
					keyCodes[15] = 0x00;
			}

			// The low nibble of byte 10 counts 1..8 clockwise from N, and any other value means
			// centred. hatchange carries one bit per direction: N 0x01, S 0x02, W 0x04, E 0x08.
			// Axes 6 and 7 give x and y, with -1 meaning up.
			int dpad = buffer[10] & 0xF;
			switch (dpad) {
			case 1:
				hatchange = 0x01; // N
				axes[6] = 0;
				axes[7] = -1;
				break;
			case 2:
				hatchange = 0x09; // NE
				axes[6] = 1;
				axes[7] = -1;
				break;
			case 3:
				hatchange = 0x08; // E
				axes[6] = 1;
				axes[7] = 0;
				break;
			case 4:
				hatchange = 0x0A; // SE
				axes[6] = 1;
				axes[7] = 1;
				break;
			case 5:
				hatchange = 0x02; // S
				axes[6] = 0;
				axes[7] = 1;
				break;
			case 6:
				hatchange = 0x06; // SW
				axes[6] = -1;
				axes[7] = 1;
				break;
			case 7:
				hatchange = 0x04; // W
				axes[6] = -1;
				axes[7] = 0;
				break;
			case 8:
				hatchange = 0x05; // NW
				axes[6] = -1;
				axes[7] = -1;
				break;
			default:
				hatchange = 0x00;
				axes[6] = 0;
				axes[7] = 0;
				break;
			}
			// Each hatchange bit sets one keyCodes slot from 10 to 13. For example, dpad 2 gives
			// 0x09, so slots 10 and 13 become 1 and slots 11 and 12 become 0.
			if ((hatchange & 0x01) == 0x01) {
				if (keyCodes[10] != 0x01)
					keyCodes[10] = 0x01;
			} else {
				if (keyCodes[10] != 0x00)
					keyCodes[10] = 0x00;
			}

			if ((hatchange & 0x02) == 0x02) {
				if (keyCodes[11] != 0x01)
					keyCodes[11] = 0x01;
			} else {
				if (keyCodes[11] != 0x00)
					keyCodes[11] = 0x00;
			}

			if ((hatchange & 0x04) == 0x04) {
				if (keyCodes[12] != 0x01)
					keyCodes[12] = 0x01;
			} else {
				if (keyCodes[12] != 0x00)
					keyCodes[12] = 0x00;
			}

			if ((hatchange & 0x08) == 0x08) {
				if (keyCodes[13] != 0x01)
					keyCodes[13] = 0x01;
			} else {
				if (keyCodes[13] != 0x00)
					keyCodes[13] = 0x00;
			}
			break;
		default:
			break;
		}
	}

	public void runSPPDataParser() {
		// Marks the link live and sets the driver flag before the loop, since the loop condition
		// needs driverStarted true to run at all.
		GamesirBTConnector.setConnected(true);
		terminateStartDriver();
		byte[] bytes = new byte[128];
		int[] buffer = new int[32];
		// The same value the connector computes when it closes, so both remove the same
		// connected-device entry.
		int handle = inputStream.hashCode();
		int fatalCount = 0;
		while (isRunning && (driverStarted)) {
			try {
				// Reads at most 12 bytes per call. Bytes left from a longer earlier read stay in
				// buffer. A read of -1, the pad having closed its end, counts as a failed read.
				int readBytes = inputStream.read(bytes, 0, 12);
				if (readBytes < 0)
					throw new IOException("end of stream");

				for (int i = 0; i < readBytes; i++) {
					buffer[i] = 0xff & bytes[i];
				}
				parsePacket(buffer);

				for (int i = 0; i < keyCodes.length; i++) {
					this.buffer.append(keyCodes[i]).append(",");
				}

				for (int i = 0; i < axes.length; i++) {
					this.buffer.append(axes[i]).append(",");
				}
				lastData = this.buffer.toString();
				this.buffer.delete(0, this.buffer.length());
				// KEY_INDEX tells listeners which connection the report came from.
				keyIntent.putExtra("KEY_INDEX", inputStream.hashCode());
				keyIntent.putExtra("KEY_CODE", keyCodes);
				keyIntent.putExtra("KEY_3D", axes);
				context.sendBroadcast(keyIntent);
			} catch (Exception e) {
				// Failures add up over the whole session and are never reset by a good read; the
				// eleventh one ends the loop.
				fatalCount++;
				if (fatalCount > 10) {

					isRunning = false;
					Intent intent = new Intent();
					intent.setAction("ACTION_SPP_DISCONNECTED");
					intent.setPackage(context.getPackageName());
					intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
					context.sendBroadcast(intent);
					BluetoothInstance.getInstance()
							.removeDeviceFromConnectedDevice(device.getAddress(),
									handle);
					try {
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
		}
	}

	private float normalizeAxis(int value) {
		// Maps a byte 0..255 to about -1..1 with snapping. For example, 0 gives -1; 255 gives
		// 127/128 ≈ 0.992 and so 1; 130 gives 0.0156 and so 0.
		float fit = (value - 128f) / 128f;
		if (fit < -0.98f) {
			fit = -1;
		}

		if (fit > 0.98f) {
			fit = 1;
		}

		if (fit > -0.02f && fit < 0.02f) {
			fit = 0;
		}

		return fit;
	}
}
