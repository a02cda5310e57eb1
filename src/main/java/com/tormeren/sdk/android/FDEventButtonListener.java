/*
 * Callback that receives a button's new value and pressed state.
 */
package com.tormeren.sdk.android;

/**
 * 按键事件监听器
 */
public interface FDEventButtonListener {
    void buttonChangedHandler(FDGamepadButton button, float value, boolean pressed); // 按键事件
}
