package com.xj.gamesir.sdk;

/**
 * One button going down or up: action is KeyEvent.ACTION_DOWN or ACTION_UP, keyCode a
 * GamesirButton value, gamepadIndex the player number.
 */
public class ButtonEvent {
	private int action;
	/**
	 * A single GamesirButton bit, such as 16 for BUTTON_A, not an Android KEYCODE.
	 */
	private int keyCode;
	private int gamepadIndex;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getGamepadIndex() {
		return gamepadIndex;
	}

	public void setGamepadIndex(int gamepadIndex) {
		this.gamepadIndex = gamepadIndex;
	}

	@Override
	public String toString() {
		return "ButtonEvent [action=" + action + ", keyCode=" + keyCode + ", gamepadIndex=" + gamepadIndex + "]";
	}
}
