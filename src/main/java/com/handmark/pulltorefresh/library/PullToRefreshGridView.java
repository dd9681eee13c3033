package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Stands in for the library's PullToRefreshGridView: a GridView (built from the container's XML
 * attributes, e.g. numColumns) that can be pulled down to refresh and up to load more.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The container keeps the XML id.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		return grid.getFirstVisiblePosition() == 0
				&& grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		int count = grid.getCount();
		if (count == 0 || grid.getChildCount() == 0) {
			return false;
		}
		return grid.getLastVisiblePosition() == count - 1
				&& grid.getChildAt(grid.getChildCount() - 1).getBottom()
						<= grid.getHeight() - grid.getPaddingBottom();
	}
}
