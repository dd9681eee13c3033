/*
 * Adds no behaviour to PullToRefreshScrollView; its listener interface extends OnRefreshListener
 * with no new methods, so it is accepted by setonRefreshListener.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的滚动视图（最近访问列表用），行为同PullToRefreshScrollView。
 */
public class RefreshScrollView extends PullToRefreshScrollView {

	/**
	 * 下拉刷新回调，传给setonRefreshListener。
	 */
	public interface OnRefreshScrollListener extends OnRefreshListener {
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
