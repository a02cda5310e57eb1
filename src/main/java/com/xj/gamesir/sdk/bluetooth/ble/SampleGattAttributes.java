/*
 * Maps the GCM pad's GATT UUID strings to readable names for the logs. The static block fills the
 * map once, and after that the map is only read. lookup compares whole strings, so a UUID written
 * in another letter case finds no entry and gets defaultName.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import java.util.HashMap;

/**
 * The GCM pad's GATT layout: its service and characteristics, with names for the logs.
 */
public class SampleGattAttributes {

	public static final String GAMESIR_BLE_SERVICE_UUID_STR = "5c3a1000-7d2e-4b19-9f6a-2e8c41d0b7a3";
	public static final String GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "5c3a1001-7d2e-4b19-9f6a-2e8c41d0b7a3";
	public static final String GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR = "5c3a1002-7d2e-4b19-9f6a-2e8c41d0b7a3";
	public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR = "5c3a1003-7d2e-4b19-9f6a-2e8c41d0b7a3";
	public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR = "5c3a1004-7d2e-4b19-9f6a-2e8c41d0b7a3";
	public static final String GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR = "5c3a1005-7d2e-4b19-9f6a-2e8c41d0b7a3";

	private static final HashMap<String, String> attributes = new HashMap<String, String>();

	static {
		attributes.put(GAMESIR_BLE_SERVICE_UUID_STR, "Gamesir Service");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "Handle");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR, "Control");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR, "Encode Handle");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR, "Encode Control");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR, "Device Info");
	}

	/**
	 * Returns defaultName for an unknown uuid and also for null, since HashMap accepts a null key
	 * and this map holds none.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
