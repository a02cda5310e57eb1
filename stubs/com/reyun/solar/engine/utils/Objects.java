package com.reyun.solar.engine.utils;

/**
 * Replacement for the attribution SDK's null checks.
 */
public class Objects {
    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }
}
