/*
 * Callback that receives a stick's new x and y for a pad.
 */
package com.tormeren.sdk.android;

/**
 * 摇杆事件监听器
 */
public interface FDEventAxisListener {
    void axisChangedHandler(FDGamepadDirectionPad pad, float x, float y); // 摇杆事件
}
