package com.torreren.views;

/**
 * 滚轮的数据源：条目数和第 index 条的显示文字。
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
