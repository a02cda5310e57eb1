package com.reyun.solar.engine;

import android.util.Log;

/**
 * Replacement for the attribution SDK's logger: writes to android.util.Log.
 */
public class Logger {
    public void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
