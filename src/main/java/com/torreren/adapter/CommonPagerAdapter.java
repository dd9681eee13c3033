/*
 * ViewPager adapter over a fixed list of already built views. The page object is the View itself,
 * so instantiateItem adds it to the container, destroyItem removes it, and isViewFromObject is an
 * identity check.
 */
package com.torreren.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组已填充好的View作为页面的ViewPager适配器（最新/最热等标签页）。
 */
public class CommonPagerAdapter extends PagerAdapter {

	private List<View> listViews;

	public CommonPagerAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so the page count follows later changes to it.
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
