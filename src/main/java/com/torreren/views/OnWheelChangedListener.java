/*
 * Callback receiving the wheel and its old and new values.
 */
package com.torreren.views;

/**
 * 滚轮当前条目改变时回调（代码设置或手指滚动）。
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
