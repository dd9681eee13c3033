package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelredex.dyst.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stands in for the PullToRefreshBase of the Android-PullToRefresh library (com.handmark), as
 * changed by this app (the REFRESH_NO_NET state, setBanFooter). A vertical LinearLayout: pull
 * header, the refreshable view, pull-up footer. Pulling past the header (footer) height and
 * releasing calls onPullDownToRefresh (onPullUpToRefresh).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final float FRICTION = 2.0f;
	/** How long the "no network" label stays before onReset. */
	static final int NO_NET_TIME = 1000;

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	Handler mHandler = new Handler() {

		public void handleMessage(final Message message) {
			switch (message.what) {
				// Only what == 1 is handled, as sent by RemindTask, and onReset runs on this
				// handler's thread.
				case 1: {
					onReset();
				}
			}
		}
	};
	private State mState = State.RESET;
	T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private View mHeader;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private View mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private int mFooterHeight;

	/** false once setBanFooter(false) says everything is loaded: pull-up is then off. */
	private boolean mPullUpEnabled = true;
	private boolean mPullingDown;
	private float mStartY;
	/** One timer thread per view for the "no network" label, made on first use. */
	private Timer mNoNetTimer;
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pulldown_header_loading);
		mHeaderHeight = measureHeight(mHeader);

		mFooter = inflater.inflate(R.layout.pulldown_header, this, false);
		mFooterText = (TextView) mFooter.findViewById(R.id.pulldown_header_text);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pulldown_header_loading);
		mFooter.findViewById(R.id.pulldown_header_date).setVisibility(View.GONE);
		mFooterHeight = measureHeight(mFooter);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter);
		onReset();
	}

	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/** Builds the view that is pulled (its XML attributes are the container's). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** true when the refreshable view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** true when the refreshable view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderDate.setText(label);
	}

	/**
	 * @param more true: more pages to load, pull-up on; false: all loaded, pull-up off.
	 */
	public void setBanFooter(boolean more) {
		mPullUpEnabled = more;
	}

	/** Ends a refresh; the "no network" label is left to its timer. */
	public final void onRefreshComplete() {
		if (mState != State.REFRESH_NO_NET) {
			onReset();
		}
	}

	/**
	 * Shows "no network" in the header, then goes back to RESET: the timer task runs on the Timer
	 * thread and hands over to mHandler, which calls onReset on the UI thread.
	 */
	public void onRefreshNoNet() {
		mState = State.REFRESH_NO_NET;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_refresh_list_no_net);
		mHeader.setPadding(0, 0, 0, 0);
		mFooter.setPadding(0, -mFooterHeight, 0, 0);
		if (mNoNetTimer == null) {
			mNoNetTimer = new Timer(true);
		}
		mNoNetTimer.schedule(new RemindTask(), NO_NET_TIME);
	}

	/** Header and footer back to idle, state RESET. */
	void onReset() {
		mState = State.RESET;
		mHeaderProgress.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mFooterText.setText(R.string.pull_to_refresh_from_bottom_pull_label);
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		mFooter.setPadding(0, -mFooterHeight, 0, 0);
	}

	/** Decides whether a move of dy starts a pull down (dy > 0) or up. */
	private boolean startPull(float dy) {
		if (mState != State.RESET) {
			return false;
		}
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPullingDown = true;
			return true;
		}
		if (dy < -mTouchSlop && mPullUpEnabled && isReadyForPullEnd()) {
			mPullingDown = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return startPull(event.getY() - mStartY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mStartY = event.getY();
			return true;
		}
		float dy = event.getY() - mStartY;
		if (action == MotionEvent.ACTION_MOVE) {
			if (mState == State.RESET && !startPull(dy)) {
				return true;
			}
			if (mState != State.RESET
					&& mState != State.PULL_TO_REFRESH
					&& mState != State.RELEASE_TO_REFRESH) {
				return true;
			}
			int distance = (int) ((mPullingDown ? dy : -dy) / FRICTION);
			int height = mPullingDown ? mHeaderHeight : mFooterHeight;
			boolean release = distance >= height;
			mState = release ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH;
			if (mPullingDown) {
				mHeaderText.setText(release ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				mHeader.setPadding(0, Math.max(distance, 0) - height, 0, 0);
			} else {
				mFooterText.setText(release ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.pull_to_refresh_from_bottom_pull_label);
				mFooter.setPadding(0, Math.max(distance, 0) - height, 0, 0);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mState == State.RELEASE_TO_REFRESH) {
				mState = State.REFRESHING;
				if (mPullingDown) {
					mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeader.setPadding(0, 0, 0, 0);
					if (mOnRefreshListener2 != null) {
						mOnRefreshListener2.onPullDownToRefresh(this);
					}
				} else {
					mFooterText.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooter.setPadding(0, 0, 0, 0);
					if (mOnRefreshListener2 != null) {
						mOnRefreshListener2.onPullUpToRefresh(this);
					}
				}
			} else if (mState == State.PULL_TO_REFRESH) {
				onReset();
			}
			return true;
		}
		return true;
	}

	public enum State {
		RESET(0x0),
		PULL_TO_REFRESH(0x1),
		RELEASE_TO_REFRESH(0x2),
		REFRESHING(0x8),
		/**
		 * 0x9 is REFRESHING's 0x8 plus the 0x1 bit. Values must stay distinct for mapIntToValue.
		 */
		MANUAL_REFRESHING(0x9),
		REFRESH_NO_NET(0x11),
		OVERSCROLLING(0x10);


		private int mIntValue;

		// value是设置PullToRefresh各种状态的一个flag属性
		private State(int value) {
			mIntValue = value;
		}


		/**
		 * Maps an int to a specific state. Useful for saving/restoring state
		 *
		 * @param stateInt
		 * @return State for intValue, <var>RESET</var> if
		 *         mIntValue unknown
		 */
		static State mapIntToValue(final int stateInt) {
			// The scan goes in declaration order. An unmatched value such as 0x3 returns RESET.
			for (State value : values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			// If we get here, must be an unknown mIntValue
			return RESET;
		}

		int getIntValue() {
			return mIntValue;
		}
	}

	class RemindTask extends TimerTask {

		public void run() {
			final Message message = new Message();
			message.what = 1;
			// This runs on the Timer thread, so onReset is passed through mHandler instead of
			// called directly.
			mHandler.sendMessage(message);
		}
	}
}
