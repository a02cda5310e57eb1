/*
 * Holder for one combination event: the name registered for the button mask, an action of
 * KeyEvent.ACTION_DOWN or ACTION_UP, a time from SystemClock.uptimeMillis and the player number.
 * CodeReceiverHelper fills it.
 */
package com.xj.gamesir.sdk;

/**
 * A registered button combination going down or up.
 */
public class CompositeButtonEvent {
	private String compositeName;
	private long eventTime;
	private int action;
	private int gamepadIndex;

	public String getCompositeName() {
		return compositeName;
	}

	public void setCompositeName(String compositeName) {
		this.compositeName = compositeName;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getGamepadIndex() {
		return gamepadIndex;
	}

	public void setGamepadIndex(int gamepadIndex) {
		this.gamepadIndex = gamepadIndex;
	}

	@Override
	public String toString() {
		// eventTime is left out of the text.
		return "CompositeButtonEvent [compositeName=" + compositeName + ", action=" + action + ", gamepadIndex="
				+ gamepadIndex + "]";
	}
}
