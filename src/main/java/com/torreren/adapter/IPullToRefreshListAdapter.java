/*
 * Base adapter that holds the rows in viewList. setResultList replaces the list and
 * addAllResultList appends a page; both call notifyDataSetChanged so the attached list redraws.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新列表的适配器基类：持有行数据viewList，子类只需实现getItemId和getView。
 */
public abstract class IPullToRefreshListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * 行数据。setResultList按引用保存调用者的列表，调用者可直接在此删除行。
	 */
	public List<T> viewList = new ArrayList<T>();
	/**
	 * 当前选中行的id，子类在getView中据此设置选中样式。
	 */
	protected int currentSelectedId = -1;

	public IPullToRefreshListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Guards against viewList being set to null directly, since the field is public;
		// setResultList never stores null.
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public T getItem(int position) {
		return viewList.get(position);
	}

	/**
	 * 设置列表数据（保存引用，不复制），null视为空列表，并刷新列表。
	 */
	public void setResultList(List<T> list) {
		viewList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	/**
	 * 追加一页数据。放入新的列表，不改动上一页传入的列表（它可能仍在写入缓存）。
	 */
	public void addAllResultList(List<T> list) {
		// Example: a 20-row first page plus a 20-row second page gives a new 40-row list, while
		// the list passed in first still holds 20. A null page just republishes a copy of the
		// current rows.
		List<T> all = new ArrayList<T>(viewList);
		if (list != null) {
			all.addAll(list);
		}
		viewList = all;
		notifyDataSetChanged();
	}

	/**
	 * 设置当前选中的id并刷新列表。
	 */
	public void setSelection(int id) {
		// The selection starts at -1 until this method is called.
		currentSelectedId = id;
		notifyDataSetChanged();
	}
}
