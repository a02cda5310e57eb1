package com.xj.gamesir.sdk;

import android.util.SparseIntArray;

/**
 * Binds a pad's id (input device id, SPP stream handle, or the GCM index) to a player number,
 * 1..InputInterceptor.maxSupportGamepadNumber, the lowest free one on first sight.
 */
public class GamesirIndex {
	/**
	 * SparseIntArray is not thread-safe, so both methods lock the class.
	 */
	private static final SparseIntArray indexes = new SparseIntArray();

	public static synchronized int getGamapadIndex(int deviceId) {
		int index = indexes.get(deviceId);
		// 0 is SparseIntArray's value for a missing key, so 0 is never a player number.
		if (index != 0) {
			return index;
		}
		// Numbers 1 to max-1 are tested; past them the loop leaves index at
		// maxSupportGamepadNumber itself.
		for (index = 1; index < InputInterceptor.maxSupportGamepadNumber; index++) {
			if (indexes.indexOfValue(index) < 0) {
				break;
			}
		}
		indexes.put(deviceId, index);
		return index;
	}

	public static synchronized void removeGamapadIndex(int deviceId) {
		// Frees the number for the next new pad; an unknown id changes nothing.
		indexes.delete(deviceId);
	}
}
