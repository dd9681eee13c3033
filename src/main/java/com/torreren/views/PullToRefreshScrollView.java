/*
 * Implements pull-to-refresh above scrolling content. The constructor measures the inflated header
 * and hides it with a top padding of minus its height, and onFinishInflate moves the XML children
 * into a ScrollView. onInterceptTouchEvent takes over a downward drag only when the content is at
 * its top and no refresh runs. onTouchEvent then maps a third of the drag onto the header padding
 * and one of four states, which setState turns into text, spinner and, for DONE and REFRESHING,
 * padding. The caller ends a refresh with onRefreshComplete, or with a tip method that shows a
 * message before collapsing.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelredex.dyst.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的滚动视图：上方是下拉刷新头部，XML中写在它里面的子视图被放进一个ScrollView
 * （仍可从根视图按id找到）。在顶部向下拉过头部高度后松开即刷新。
 */
public class PullToRefreshScrollView extends LinearLayout {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/**
	 * Drag distance is divided by this before it moves the header, so the finger must travel three
	 * times the header height to reach RELEASE.
	 */
	private static final int RATIO = 3;
	/**
	 * Milliseconds a tip from showTip stays up before resetHeader collapses the header.
	 */
	private static final int TIP_TIME = 1000;

	/**
	 * 下拉刷新回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private View headView;
	private TextView headText;
	private TextView headDate;
	private ProgressBar headLoading;
	private int headHeight;
	private ScrollView scrollView;
	private int touchSlop;
	private float startY;
	private int state = DONE;
	private OnRefreshListener listener;

	/**
	 * Posted by showTip and removed at the start of every setState, so any later state change
	 * cancels a pending collapse.
	 */
	private Runnable resetHeader = new Runnable() {
		@Override
		public void run() {
			setState(DONE);
		}
	};

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headView = LayoutInflater.from(context).inflate(R.layout.pulldown_header, this, false);
		headText = (TextView) headView.findViewById(R.id.pulldown_header_text);
		headDate = (TextView) headView.findViewById(R.id.pulldown_header_date);
		headLoading = (ProgressBar) headView.findViewById(R.id.pulldown_header_loading);
		// Measured with UNSPECIFIED so its natural height is known in the constructor; a top
		// padding of minus that height then leaves the header no visible height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addView(headView);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// XML中的子视图移入ScrollView内的纵向LinearLayout
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(VERTICAL);
		// The header was added in the constructor, before inflation adds the XML children, so
		// index 0 is the header and everything from index 1 is moved in order; ids are kept, so
		// findViewById from the root still finds them.
		while (getChildCount() > 1) {
			View child = getChildAt(1);
			removeViewAt(1);
			content.addView(child);
		}
		scrollView = new ScrollView(getContext());
		scrollView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes the gesture once a move is more than the touch slop below the down point while
			// the content is at its top; the following moves go to onTouchEvent.
			return state != REFRESHING && scrollView.getScrollY() == 0
					&& ev.getY() - startY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches are not consumed, so no drag can move the header until the
		// caller ends the refresh.
		if (state == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: header 60 px, finger 150 px below startY gives dy 50, PULL and top padding
			// -10; at 180 px dy is 60, RELEASE and padding 0. Moving back above startY gives DONE
			// and collapses the header.
			int dy = (int) (ev.getY() - startY) / RATIO;
			if (dy > 0) {
				setState(dy >= headHeight ? RELEASE : PULL);
				// Set after setState because PULL and RELEASE leave padding alone; past the header
				// height the padding turns positive and opens a growing gap above the header.
				headView.setPadding(0, dy - headHeight, 0, 0);
			} else {
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header height starts a refresh, and the listener runs
			// synchronously here; any other up or cancel collapses the header.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setState(DONE);
			}
			break;
		}
		return true;
	}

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
		} else {
			headText.setText(R.string.pull_to_refresh_refreshing_label);
			headView.setPadding(0, 0, 0, 0);
		}
	}

	private void showTip(int resId) {
		// DONE cancels any pending reset and hides the spinner; the tip text and fully shown
		// header are then set over it. Because the state is DONE, a new drag can start during the
		// tip.
		setState(DONE);
		headText.setText(resId);
		headView.setPadding(0, 0, 0, 0);
		postDelayed(resetHeader, TIP_TIME);
	}

	/** 刷新完成，头部收起 */
	public void onRefreshComplete() {
		// Only a real refresh stamps the time; in any other state the call just collapses the
		// header and cancels a pending tip.
		if (state == REFRESHING) {
			headDate.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		setState(DONE);
	}

	/** 刷新失败：提示网络错误后收起 */
	public void onRefreshNetError() {
		showTip(R.string.pull_refresh_list_net_error);
	}

	/** 无网络：提示后收起 */
	public void onRefreshNoNet() {
		showTip(R.string.pull_refresh_list_no_net);
	}
}
