/*
 * Both touch handlers return false, so the pager never intercepts or consumes a touch: drags reach
 * the page content, and the pager itself never starts a swipe between pages.
 */
package com.torreren.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动翻页的 ViewPager，只由上方的标签调用 setCurrentItem 切换页卡。
 */
public class ProhibitScrollViewPager extends ViewPager {

	public ProhibitScrollViewPager(Context context) {
		super(context);
	}

	public ProhibitScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸交给页卡内的列表
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
