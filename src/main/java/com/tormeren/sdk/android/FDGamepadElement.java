/*
 * Base type for gamepad inputs, holding the shared KeyCode enum of buttons, D-pad directions, axes
 * and the group codes that FDGamepadDirectionPad expands into parts.
 */
package com.tormeren.sdk.android;

public class FDGamepadElement {
    public enum KeyCode
    {
        BTN_A,
        BTN_B,
        BTN_X,
        BTN_Y,
        BTN_LT,
        BTN_RT,
        BTN_LB,
        BTN_RB,
        BTN_SELECT,
        BTN_START,
        BTN_THUMBL,
        BTN_THUMBR,
        DPAD_UP,
        DPAD_DOWN,
        DPAD_LEFT,
        DPAD_RIGHT,

        BTN_BACK,
        BTN_HOME,
        BTN_MENU,
        BTN_C,
        BTN_Z,
        BTN_M1,
        BTN_M2,
        BTN_M3,
        BTN_M4,


        /**
         * Axis codes used by thumbstick pads: X and Y for the left stick, Z and RZ for the right.
         */
        AXIS_X,
        AXIS_Y,

        AXIS_Z,
        AXIS_RZ,





        // simple group element
        DPAD_THUMBSTICK_L,
        DPAD_THUMBSTICK_R,
        DPAD_CROSS_KEY,
    };

    public FDGamepadElement()
    {

    }
}
