/*
 * Runs a list with a pull-down refresh header and a "more" footer, both added in the constructor.
 * onTouchEvent follows a drag from the top row and moves the header through DONE, PULL, RELEASE
 * and REFRESHING via setState, which also sets the header's text, spinner and top padding.
 * Releasing past the header's height calls the listener's onRefresh. The footer calls fetchMore
 * when tapped, or from onScroll once the last row shows if auto-fetch is on. fetchMore calls
 * onMore, and the owner must later call notifyDidMore or moreNoNet to clear fetchingMore. Tips are
 * undone by delayed runnables, which setState and notifyDidMore cancel.
 */
package com.torreren.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelredex.dyst.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PullToRefreshListView内部的列表：固定带一个下拉刷新的头部和一个“更多”尾部（在setAdapter之前加入，
 * 所以getAdapter()总是HeaderViewListAdapter，第i行数据在位置i+1）。隐藏头尾只折叠，不移除。
 */
public class UpAndDownRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 3;
	/** 错误/无网络提示在头部、尾部停留的时间 */
	private static final int TIP_TIME = 1000;

	private View headView;
	private TextView headText;
	private TextView headDate;
	private ProgressBar headLoading;
	/**
	 * Natural height of the header. A top padding of -headHeight hides it, and a drag must reach
	 * this many pixels after dividing by RATIO to arm a refresh.
	 */
	private int headHeight;

	private TextView footText;
	private ProgressBar footLoading;

	private int state = DONE;
	private boolean headerEnabled = true;
	private boolean footerShown = false;
	private boolean autoFetchMore = false;
	private boolean fetchingMore = false;
	/** 上次自动加载更多时的行数，同样行数不再自动加载（失败后不会反复重试，可点尾部重试） */
	private int fetchedAtCount = -1;
	/**
	 * True while a drag that began at, or scrolled up to, the top row is being followed; startY is
	 * where that drag was first recorded.
	 */
	private boolean recording = false;
	private int startY;

	PullToRefreshListView.OnPullDownListener listener;

	/**
	 * Posted by showHeaderTip to restore the header after TIP_TIME. Every setState call removes it
	 * first, so it can't overwrite a later state.
	 */
	private Runnable resetHeader = new Runnable() {
		@Override
		public void run() {
			setState(DONE);
		}
	};

	private Runnable resetFooter = new Runnable() {
		@Override
		public void run() {
			notifyDidMore();
		}
	};

	/**
	 * Checks the conditions again when it runs, because onScroll only posts it and the state may
	 * change in between.
	 */
	private Runnable autoFetch = new Runnable() {
		@Override
		public void run() {
			if (autoFetchMore && footerShown && !fetchingMore) {
				fetchMore();
			}
		}
	};

	public UpAndDownRefreshListView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pulldown_header, null);
		headText = (TextView) headView.findViewById(R.id.pulldown_header_text);
		headDate = (TextView) headView.findViewById(R.id.pulldown_header_date);
		headLoading = (ProgressBar) headView.findViewById(R.id.pulldown_header_loading);
		// The header has no parent yet, so it is measured with UNSPECIFIED specs to get
		// headHeight.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as non-selectable and before any adapter, so the header sits at position 0.
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.pulldown_footer, null);
		footText = (TextView) footView.findViewById(R.id.pulldown_footer_text);
		footLoading = (ProgressBar) footView.findViewById(R.id.pulldown_footer_loading);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerShown && !fetchingMore) {
					fetchMore();
				}
			}
		});
		addFooterView(footView, null, false);
		// The footer view stays in the list, but its text and spinner are gone until the owner
		// calls setFooterShown(true).
		setFooterShown(false);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerEnabled && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only while the header row is the first visible position.
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// A drag that began lower in the list starts recording once the list is back at
				// the top, and is measured from that point.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording) {
					// Example: with a 100 px header, a 300 px finger move gives dy 100, which is
					// RELEASE with padding 0; a 150 px move gives dy 50, which is PULL with
					// padding -50.
					int dy = (y - startY) / RATIO;
					if (dy > 0) {
						setState(dy >= headHeight ? RELEASE : PULL);
						headView.setPadding(0, dy - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// Only a release past the header height starts a refresh; a shorter pull snaps
				// back.
				if (state == RELEASE) {
					setState(REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The event always reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * DONE collapses the header. REFRESHING opens it only while the header is enabled, so a
	 * refresh set with the header disabled stays hidden.
	 */
	private void setState(int newState) {
		removeCallbacks(resetHeader);
		state = newState;
		headLoading.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		if (newState == DONE) {
			headText.setText(R.string.pull_to_refresh_pull_label);
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (newState == PULL) {
			headText.setText(R.string.pull_to_refresh_pull_label);
		} else if (newState == RELEASE) {
			headText.setText(R.string.pull_to_refresh_release_label);
		} else if (newState == REFRESHING) {
			headText.setText(R.string.pull_to_refresh_refreshing_label);
			if (headerEnabled) {
				headView.setPadding(0, 0, 0, 0);
			}
		}
	}

	/** 在头部显示一条提示，稍后回到初始状态 */
	private void showHeaderTip(int resId) {
		// Resets first so the tip replaces any pull or refresh display. With the header disabled,
		// nothing is shown.
		setState(DONE);
		if (headerEnabled) {
			headText.setText(resId);
			headView.setPadding(0, 0, 0, 0);
			postDelayed(resetHeader, TIP_TIME);
		}
	}

	/**
	 * 下拉刷新完成，头部收起（没有刷新在进行时也可调用）。
	 */
	public void onRefreshComplete() {
		// The update time is written only when a refresh actually ran. A call with nothing in
		// progress just collapses the header.
		if (state == REFRESHING) {
			headDate.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		setState(DONE);
	}

	/**
	 * 加载失败：头部提示网络错误，然后收起。
	 */
	public void onRefreshCompleteError() {
		showHeaderTip(R.string.pull_refresh_list_net_error);
	}

	void refreshNoNet() {
		showHeaderTip(R.string.pull_refresh_list_no_net);
	}

	void showRefreshing() {
		setState(REFRESHING);
		// Scrolls to the top so the opened header is in view.
		setSelection(0);
	}

	void setHeaderEnabled(boolean enabled) {
		headerEnabled = enabled;
		if (!enabled) {
			setState(DONE);
		}
	}

	void setFooterShown(boolean shown) {
		footerShown = shown;
		footText.setVisibility(shown ? View.VISIBLE : View.GONE);
		footLoading.setVisibility(shown && fetchingMore ? View.VISIBLE : View.GONE);
	}

	void setAutoFetchMore(boolean enable, int loadedCount) {
		// Example: loadedCount 0 keeps auto-fetch off even when enable is true.
		autoFetchMore = enable && loadedCount > 0;
	}

	private void fetchMore() {
		// Nothing starts while a pull refresh runs or no listener is set, and fetchingMore stays
		// false.
		if (listener == null || state == REFRESHING) {
			return;
		}
		removeCallbacks(resetFooter);
		fetchingMore = true;
		// Records the row count, header and footer included, so onScroll won't auto-fetch again at
		// the same count.
		fetchedAtCount = getCount();
		footText.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
		footLoading.setVisibility(View.VISIBLE);
		listener.onMore();
	}

	/** “更多”加载结束，尾部回到初始状态 */
	void notifyDidMore() {
		removeCallbacks(resetFooter);
		fetchingMore = false;
		footText.setText(R.string.more);
		footLoading.setVisibility(View.GONE);
	}

	/**
	 * Resets the footer and then shows the network error text. After TIP_TIME, notifyDidMore
	 * restores the "more" label.
	 */
	void moreNoNet() {
		notifyDidMore();
		footText.setText(R.string.pull_more_list_net_error);
		postDelayed(resetFooter, TIP_TIME);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行（尾部）露出时自动加载更多；在布局过程中也会回调，所以推迟到之后执行
		if (autoFetchMore && footerShown && !fetchingMore && state != REFRESHING
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != fetchedAtCount) {
			// Example: if 22 rows reach the footer, fetchedAtCount becomes 22. If the load fails
			// and 22 rows remain, scrolling won't trigger again until the count changes.
			fetchedAtCount = totalItemCount;
			post(autoFetch);
		}
	}
}
