/*
 * Callback interface told of a button's new pressed state.
 */
package com.tormeren.sdk.android;

/**
 * 按钮事件监听器
 */
public interface FDEventStateListener {
    void valueChangedHandler(boolean pressed); // 按钮事件
}
