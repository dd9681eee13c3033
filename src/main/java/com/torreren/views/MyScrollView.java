/*
 * A plain ScrollView subclass with only the inflation constructor and no added behaviour.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 微博详情页的滚动视图。
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
