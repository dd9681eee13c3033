/*
 * A GridView that always measures to its full content height.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不自己滚动的 GridView：高度撑开显示全部行，用于放在滚动视图里。
 */
public class GrapeGridView extends GridView {

	public GrapeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size lets the grid measure every row. The shift keeps the
		// size clear of the two top bits that MeasureSpec uses for the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
