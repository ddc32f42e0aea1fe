/*
 * One callback reporting a toggle's new state, with true meaning on.
 */
package com.melnetor.base;

/**
 * 切换监听器接口
 */
public interface OnToggleListener {
    void onToggle(boolean isOn);
}
