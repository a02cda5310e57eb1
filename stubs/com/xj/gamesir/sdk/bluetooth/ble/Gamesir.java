package com.xj.gamesir.sdk.bluetooth.ble;

/**
 * Stand-in for the pad maker's native decoder, which can't be had. It keeps the pad's address and
 * hands a report back as a stand-in pad sends it: plain, not encoded.
 */
public class Gamesir {
    private static byte[] btMac = new byte[6];

    public static void setBTMac(byte[] mac) {
        btMac = mac.clone();
    }

    public static int[] decryJoyData(int[] data) {
        return data.clone();
    }
}
