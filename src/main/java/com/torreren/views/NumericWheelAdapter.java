/*
 * Answers a wheel's count and item text by arithmetic on the two bounds, holding no list of
 * values.
 */
package com.torreren.views;

/**
 * min 到 max（含）的数字滚轮适配器，第 i 条为 min + i。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Example: bounds 1 and 12 give 12 - 1 + 1 = 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		return Integer.toString(minValue + index);
	}
}
