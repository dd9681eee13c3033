/*
 * Wheel adapter over a list of strings kept by reference; a null list becomes an empty one, so
 * getItemsCount returns 0.
 */
package com.torreren.adapter;

import java.util.ArrayList;
import java.util.List;

import com.torreren.views.WheelAdapter;

/**
 * 以字符串列表为数据源的滚轮适配器（省份、城市），null 当作空列表。
 */
public class ListWheelAdapter implements WheelAdapter {

	private List<String> items;

	public ListWheelAdapter(List<String> items) {
		this.items = items == null ? new ArrayList<String>() : items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return items.get(index);
	}
}
