package com.reyun.solar.engine.utils.store;

import com.reyun.solar.engine.Global;

/**
 * Replacement for the attribution SDK's event recorder: records each event through the logger.
 */
public class RecordEventUtil {
    public static final String TAG = "SolarEngineSDK.RecordEvent";

    public static void composeRecordLogEvent(int code, String message, Object extra, String tag, String method, int level) {
        Global.getInstance().getLogger().logDebug(TAG,
                "event " + code + " " + message + " from " + tag + "." + method + (extra == null ? "" : " " + extra));
    }
}
