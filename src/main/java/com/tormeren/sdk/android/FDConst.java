package com.tormeren.sdk.android;

import java.util.UUID;

/**
 * The pad's UART over GATT (the Nordic UART Service): RX takes what is written to the pad, TX
 * notifies what the pad sends, CCCD switches those notifications on.
 */
public class FDConst {
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor; it is written on TX to turn its
     * notifications on.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
