package com.tormeren.sdk.android;

/**
 * One button of the pad: its code, its value (1 pressed, 0 released) and whether it is pressed.
 */
public class FDGamepadButton extends FDGamepadElement {

    public FDGamepadElement.KeyCode code;
    public float value;
    public boolean pressed;

    /**
     * Null unless set; onValueChanged then only stores the new state.
     */
    public FDEventStateListener valueChangedHandler = null;

    public FDGamepadButton(FDGamepadElement.KeyCode code)
    {
        super();
        this.code = code;
    }

    /**
     * Values are stored before the listener runs so it reads the new state.
     */
    protected void onValueChanged(float value, boolean pressed) {
        this.value = value;
        this.pressed = pressed;
        if (this.valueChangedHandler != null) {
            // Only pressed is passed on; value must be read from the button.
            this.valueChangedHandler.valueChangedHandler(pressed);
        }
    }
}
