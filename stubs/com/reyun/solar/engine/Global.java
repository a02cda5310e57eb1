package com.reyun.solar.engine;

import android.content.Context;

import com.reyun.solar.engine.infos.DeviceInfo;

/**
 * Replacement for the attribution SDK's core, which can't be had: one process-wide holder of the
 * logger, the device info and the application context that SPUtils writes through. The SDK's own
 * start would set the context; here its caller does.
 */
public class Global {
    private static final Global INSTANCE = new Global();

    private final Logger logger = new Logger();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private Context context;

    public static Global getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return logger;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
