/*
 * Keeps booleans, strings and longs in the private "solar_engine" preferences of Global's context;
 * Global.setContext must be called first.
 */
package com.reyun.solar.engine.utils.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.reyun.solar.engine.Global;

/**
 * Replacement for the attribution SDK's store: SharedPreferences of the context Global holds.
 */
public class SPUtils {
    public static final String NAME = "solar_engine";

    private static SharedPreferences prefs() {
        return Global.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
