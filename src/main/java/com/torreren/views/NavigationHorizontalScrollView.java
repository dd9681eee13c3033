/*
 * Builds one tab view per adapter item inside a single horizontal LinearLayout, and rebuilds the
 * tabs whenever the adapter reports a change. A tap reports the item's position to the listener,
 * and startAnimation scrolls to centre a tab. The optional arrow images are shown or hidden after
 * every layout and scroll, based on the scroll offset and the content width.
 */
package com.torreren.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 横向可滚动的标签栏（搜索结果类型）：每个适配器条目一个标签，数据改变时重建；
 * 左右箭头在两侧还有未显示的标签时出现。
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void click(int position);
	}

	private LinearLayout container;
	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private ImageView preImage;
	private ImageView nextImage;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// The container wraps its content width so it can grow wider than this view, which is what
		// makes scrolling possible.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageView(ImageView preImage, ImageView nextImage) {
		this.preImage = preImage;
		this.nextImage = nextImage;
		updateArrows();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering the old adapter stops its later changes from rebuilding the tabs.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	/**
	 * 滚动到第 position 个标签，使其居中。
	 */
	public void startAnimation(int position) {
		View child = container.getChildAt(position);
		if (child != null) {
			// The target x puts the tab's centre at the view's centre. HorizontalScrollView clamps
			// the target, so tabs near either end scroll only as far as the content allows.
			smoothScrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
		}
	}

	private void fillViews() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = container.getChildAt(i);
			// Passing the existing child lets the adapter reuse it. A different returned view
			// replaces the old one at the same index.
			View view = adapter.getView(i, old, container);
			if (view != old) {
				if (old != null) {
					container.removeViewAt(i);
				}
				container.addView(view, i);
			}
			final int position = i;
			// The listener is set again on every rebuild, so its captured position always matches
			// the current index.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.click(position);
					}
				}
			});
		}
		// Removes tabs left over from an earlier, longer data set.
		while (container.getChildCount() > count) {
			container.removeViewAt(count);
		}
	}

	private void updateArrows() {
		if (preImage != null) {
			// The left arrow shows once the view has scrolled away from the left edge.
			preImage.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (nextImage != null) {
			// The right arrow shows while content extends past the right edge. For example,
			// content 900, scroll 300 and view 480 give 600 > 480.
			nextImage.setVisibility(container.getWidth() - getScrollX() > getWidth() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateArrows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}
}
