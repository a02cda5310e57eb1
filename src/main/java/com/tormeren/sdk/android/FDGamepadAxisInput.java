package com.tormeren.sdk.android;

/**
 * One stick axis, its value in -1..1.
 */
public class FDGamepadAxisInput extends FDGamepadElement {

    public FDGamepadElement.KeyCode code;
    /**
     * Holds the latest reading; nothing here clamps it to -1..1.
     */
    public float value;

    public FDGamepadAxisInput(FDGamepadElement.KeyCode code)
    {
        super();
        this.code = code;
    }
}
