/*
 * Models a directional control whose parts depend on its key code: a left or right thumbstick gets
 * an X and a Y axis input, the cross key gets four buttons. Axis updates come in through
 * onValueChanged, which stores both values and then notifies the optional axis listener. Fields
 * the chosen kind does not use stay null.
 */
package com.tormeren.sdk.android;

public class FDGamepadDirectionPad extends FDGamepadElement {

    public FDGamepadElement.KeyCode code;
    public FDGamepadAxisInput xAxis;
    public FDGamepadAxisInput yAxis;

    public FDEventAxisListener axisEventHandler = null;

    public FDGamepadButton up;
    public FDGamepadButton down;
    public FDGamepadButton left;
    public FDGamepadButton right;

    public FDGamepadDirectionPad(FDGamepadElement.KeyCode code)
    {
        super();
        this.code = code;

        // Left stick maps to AXIS_X and AXIS_Y, right stick to AXIS_Z and AXIS_RZ; any other code
        // leaves every part null.
        if(code == FDGamepadElement.KeyCode.DPAD_THUMBSTICK_L){
            this.xAxis = new FDGamepadAxisInput(FDGamepadElement.KeyCode.AXIS_X);
            this.yAxis = new FDGamepadAxisInput(FDGamepadElement.KeyCode.AXIS_Y);
        }else if(code == FDGamepadElement.KeyCode.DPAD_THUMBSTICK_R){
            this.xAxis = new FDGamepadAxisInput(FDGamepadElement.KeyCode.AXIS_Z);
            this.yAxis = new FDGamepadAxisInput(FDGamepadElement.KeyCode.AXIS_RZ);
        }else if(code == FDGamepadElement.KeyCode.DPAD_CROSS_KEY){
            this.up = new FDGamepadButton(FDGamepadElement.KeyCode.DPAD_UP);
            this.down = new FDGamepadButton(FDGamepadElement.KeyCode.DPAD_DOWN);
            this.left = new FDGamepadButton(FDGamepadElement.KeyCode.DPAD_LEFT);
            this.right = new FDGamepadButton(FDGamepadElement.KeyCode.DPAD_RIGHT);
        }
    }

    /**
     * Needs xAxis and yAxis, so only thumbstick pads may receive it; the values are stored before
     * the listener runs, so the handler sees them already updated.
     */
    protected void onValueChanged(float x, float y) {
        xAxis.value = x;
        yAxis.value = y;
        if (this.axisEventHandler != null) {
            this.axisEventHandler.axisChangedHandler(this, x, y);
        }
    }
}
