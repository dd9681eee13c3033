/*
 * Forwards each new vertical scroll offset to the single listener set by setOnScrollListener,
 * after ScrollView has handled the change.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 个人主页的滚动视图，滚动时把纵向位置告诉监听者（控制“回到顶部”按钮）。
 */
public class UserHomeScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public UserHomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// t is the new top scroll offset in pixels, which is all the listener receives.
			onScrollListener.onScroll(t);
		}
	}
}
