/*
 * Plain holder that pairs a connection state code with the found device it belongs to; the setters
 * do no checks.
 */
package com.xj.gamesir.sdk;

/**
 * A connection state of a found pad.
 */
public class StateEvent {
	private int state;
	private FoundDevice foundDevice;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public FoundDevice getFoundDevice() {
		return foundDevice;
	}

	public void setFoundDevice(FoundDevice foundDevice) {
		this.foundDevice = foundDevice;
	}
}
