/*
 * Receives report and BLE-state broadcasts and turns each report into events for the game's
 * listener. For each report it maps the pad's handle to a player number and compares every key
 * state with that handle's previous report to find presses and releases. It keeps a per-player
 * mask of held buttons to match registered combinations, then sends one axis event. lastKeyCodes,
 * keyStates and compositeButtonMap are used only from onReceive and dispatchReport, with no
 * locking.
 */
package com.xj.gamesir.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.Constants;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.model.GamesirButton;

/**
 * Turns the reports of SPP (GamesirDataParser) and GCM (BluetoothBLeService) pads into the game's
 * events, and follows the GCM link's state. A report holds KEY_INDEX (the pad's handle), KEY_CODE
 * (17 key states) and KEY_3D (8 axes).
 */
public class CodeReceiverHelper extends BroadcastReceiver {

	/** GamesirButton per KEY_CODE index; index 16, the guide key, has none. */
	private static final GamesirButton[] KEY_BUTTONS = new GamesirButton[] { GamesirButton.BUTTON_A,
			GamesirButton.BUTTON_B, GamesirButton.BUTTON_X, GamesirButton.BUTTON_Y, GamesirButton.BUTTON_L1,
			GamesirButton.BUTTON_R1, GamesirButton.BUTTON_SELECT, GamesirButton.BUTTON_START,
			GamesirButton.BUTTON_THUMBL, GamesirButton.BUTTON_THUMBR, GamesirButton.BUTTON_UP,
			GamesirButton.BUTTON_DOWN, GamesirButton.BUTTON_LEFT, GamesirButton.BUTTON_RIGHT,
			GamesirButton.BUTTON_L2, GamesirButton.BUTTON_R2, null };

	/** GCM reports come with this KEY_INDEX. */
	private static final int BLE_KEY_INDEX = 100;

	/**
	 * Reports are ignored when this is 1; any other value lets them through.
	 */
	private final int supportMode;
	private final IGameSirEventListener eventListener;
	/**
	 * Maps player number to an inner map from button mask to combination name;
	 * setAllCompositeButton replaces the whole reference without copying it.
	 */
	private SparseArray<SparseArray<String>> compositeButtonMap = new SparseArray<SparseArray<String>>();
	/** per pad handle: the key states of its last report */
	private final SparseArray<int[]> lastKeyCodes = new SparseArray<int[]>();
	/** per player: the mask of the buttons held */
	private final SparseArray<Integer> keyStates = new SparseArray<Integer>();

	public CodeReceiverHelper(int supportMode, IGameSirEventListener listener) {
		this.supportMode = supportMode;
		this.eventListener = listener;
	}

	public void setAllCompositeButton(SparseArray<SparseArray<String>> compositeButtons) {
		compositeButtonMap = compositeButtons;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Constants.KEY_CODE_FROM_SERVICE.equals(action)) {
			if (supportMode != 1) {
				dispatchReport(intent.getIntExtra(Constants.KEY_INDEX, 0), intent.getIntArrayExtra(Constants.KEY_CODE),
						intent.getFloatArrayExtra(Constants.KEY_3D));
			}
		} else if (Constants.ACTION_BLE_CONNECTED.equals(action)) {
			String name = intent.getStringExtra(Constants.BLE_DEVICE_NAME);
			setBleConnected(name, true);
			InputInterceptor.report_usage(name, Build.MODEL, InputInterceptor.BLE_CONNECT_MODEL);
		} else if (Constants.ACTION_BLE_DISCONNECTED.equals(action)) {
			setBleConnected(intent.getStringExtra(Constants.BLE_DEVICE_NAME), false);
			// Forgetting the GCM pad's last keys and player number lets a reconnect compare
			// against all-released keys and take the lowest free player number again.
			lastKeyCodes.remove(BLE_KEY_INDEX);
			GamesirIndex.removeGamapadIndex(BLE_KEY_INDEX);
		} else if (Constants.ACTION_BLE_SCAN_START.equals(action)) {
			MyWindowManager.updateConnLog("搜索GCM设备开始...");
		} else if (Constants.ACTION_BLE_SCAN_STOP.equals(action)) {
			MyWindowManager.updateConnLog("搜索GCM设备结束...");
		}
	}

	/** What InputInterceptor.onSPPConnected and onSPPDisConnected do for SPP, for GCM. */
	private void setBleConnected(String name, boolean connected) {
		MyWindowManager.updateConnLog(name + (connected ? " GCM模式连接成功" : " GCM模式断开连接"));
		MyWindowManager.isBLEConnnected = connected;
		MyWindowManager.conn_dev_name = name;
		MyWindowManager.updateBleStatus(connected ? "断开" : "连接");
		MyWindowManager.updateConnIcon();
		InputInterceptor.gamesirBLEConnected = connected;
	}

	private void dispatchReport(int handle, int[] keyCodes, float[] axes) {
		if (keyCodes == null || axes == null) {
			LogUtil.e(GamesirUtil.LOGTAG, "CodeReceiverHelper: report without KEY_CODE or KEY_3D");
			return;
		}
		// A handle keeps its player number until it is removed, and a new handle gets the lowest
		// free one.
		int player = GamesirIndex.getGamapadIndex(handle);
		long eventTime = SystemClock.uptimeMillis();
		int[] last = lastKeyCodes.get(handle);
		// A first report is compared with all zeros, so every nonzero key in it counts as a press.
		if (last == null) {
			last = new int[keyCodes.length];
		}
		// Stops at the shorter of the report and the key table, so entries past the known keys are
		// skipped.
		for (int i = 0; i < keyCodes.length && i < KEY_BUTTONS.length; i++) {
			if (KEY_BUTTONS[i] == null || keyCodes[i] == last[i]) {
				continue;
			}
			int keyAction = keyCodes[i] != 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
			// Example: player 1 holds A (mask 16) and presses B. The mask becomes 48, and if 48 is
			// registered, its name comes back for a down combination event.
			String compositeName = keyAction == KeyEvent.ACTION_DOWN ? onKeyDown(player, KEY_BUTTONS[i])
					: onKeyUp(player, KEY_BUTTONS[i]);
			// A matched combination goes out before the plain button event.
			if (compositeName != null) {
				CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
				compositeButtonEvent.setCompositeName(compositeName);
				compositeButtonEvent.setEventTime(eventTime);
				compositeButtonEvent.setAction(keyAction);
				compositeButtonEvent.setGamepadIndex(player);
				eventListener.onGamesirCompositeButtonEvent(compositeButtonEvent);
			}
			ButtonEvent buttonEvent = new ButtonEvent();
			buttonEvent.setAction(keyAction);
			buttonEvent.setKeyCode(KEY_BUTTONS[i].value());
			buttonEvent.setGamepadIndex(player);
			eventListener.onGamesirButtonEvent(buttonEvent);
		}
		// A copy is stored, so later changes to the sender's array cannot alter the next
		// comparison.
		lastKeyCodes.put(handle, keyCodes.clone());

		AxisEvent axisEvent = new AxisEvent();
		axisEvent.setEventTime(eventTime);
		axisEvent.setGamepadIndex(player);
		// Axes are read by fixed position, so KEY_3D needs at least eight floats.
		axisEvent.setLeft3DX(axes[0]);
		axisEvent.setLeft3DY(axes[1]);
		axisEvent.setRight3DZ(axes[2]);
		axisEvent.setRight3DRZ(axes[3]);
		axisEvent.setL2(axes[4]);
		axisEvent.setR2(axes[5]);
		axisEvent.setHatX(axes[6]);
		axisEvent.setHatY(axes[7]);
		eventListener.onGamesirAxisEvent(axisEvent);
	}

	private String onKeyDown(int player, GamesirButton button) {
		// The lookup uses the mask after the button is added, so a combination matches when its
		// last button goes down.
		int state = keyStates.get(player, 0) | button.value();
		keyStates.put(player, state);
		SparseArray<String> composites = compositeButtonMap.get(player);
		return composites == null ? null : composites.get(state);
	}

	private String onKeyUp(int player, GamesirButton button) {
		int oldState = keyStates.get(player, 0);
		keyStates.put(player, oldState & ~button.value());
		SparseArray<String> composites = compositeButtonMap.get(player);
		// The lookup uses the mask from before the release, so a combination reports up when its
		// first button is let go. For example, releasing B from 48 looks up 48 and leaves 16.
		return composites == null ? null : composites.get(oldState);
	}
}
