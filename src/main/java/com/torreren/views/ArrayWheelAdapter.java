/*
 * Wheel adapter backed by an array that shows each element as text.
 */
package com.torreren.views;

/**
 * 以数组为数据源的滚轮适配器，显示各元素的 toString()。
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// A null element is shown as the text "null".
		return String.valueOf(items[index]);
	}
}
