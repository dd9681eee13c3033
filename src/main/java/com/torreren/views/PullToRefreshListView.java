/*
 * Wraps an UpAndDownRefreshListView in a vertical LinearLayout and forwards each call to it. The
 * listener is stored in the inner list's own listener field. Header, footer, auto-fetch,
 * completion and no-network calls each delegate to one method of that list. The wrapper holds
 * nothing but the reference, so all refresh state lives in the inner list.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的列表：纵向LinearLayout，内含一个UpAndDownRefreshListView
 * （调用者可在它上方插入“无内容”提示）。
 */
public class PullToRefreshListView extends LinearLayout {

	private UpAndDownRefreshListView listView;

	/**
	 * 下拉刷新与加载更多的回调，在UI线程调用。
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors call this, so the inner list exists before any setter can reach it; every
	 * setter would otherwise fail on a null listView.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		listView = new UpAndDownRefreshListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 内部列表，实际类型为UpAndDownRefreshListView */
	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		// Writes the inner list's field directly, and getOnPullDownListener reads that same field,
		// so the wrapper and the list always see one listener.
		listView.listener = listener;
	}

	public OnPullDownListener getOnPullDownListener() {
		return listView.listener;
	}

	/** 禁用并收起下拉刷新头部（头部仍在列表中） */
	public void setHideHeader() {
		listView.setHeaderEnabled(false);
	}

	/** 启用下拉刷新 */
	public void setShowHeader() {
		listView.setHeaderEnabled(true);
	}

	/** 隐藏“更多”尾部（尾部仍在列表中） */
	public void setHideFooter() {
		listView.setFooterShown(false);
	}

	public void setShowFooter() {
		listView.setFooterShown(true);
	}

	/**
	 * @param enable 为true时滚动到列表末尾自动加载更多
	 * @param loadedCount 已加载的条数，为0时不自动加载
	 */
	public void enableAutoFetchMore(boolean enable, int loadedCount) {
		listView.setAutoFetchMore(enable, loadedCount);
	}

	/** 一次“更多”加载结束 */
	public void notifyDidMore() {
		listView.notifyDidMore();
	}

	/** 下拉刷新结束 */
	public void RefreshComplete() {
		listView.onRefreshComplete();
	}

	/** 头部显示为正在刷新，不调用onRefresh（由调用者自己调用） */
	public void showListViewRefreshing() {
		listView.showRefreshing();
	}

	/** 刷新时无网络：头部提示后收起 */
	public void RefreshNoNet() {
		listView.refreshNoNet();
	}

	/** 加载更多时无网络：尾部提示后复原 */
	public void MoreNoNet() {
		listView.moreNoNet();
	}
}
