/*
 * Draws a vertical picker wheel from a WheelAdapter and turns drags and flings into changes of the
 * centered item. A GestureDetector feeds finger movement to scrollBy, which adds to a pixel offset
 * and steps currentItem whenever the offset passes half a row. A fling drives a Scroller whose
 * frames scrollRunnable replays through scrollBy, and justify animates any leftover offset back to
 * zero. setCurrentItem notifies the listeners of each change, and onDraw paints the rows around
 * currentItem shifted by the offset, wrapping indexes when cyclic.
 */
package com.torreren.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pelredex.dyst.R;

/**
 * 滚轮选择器（性别、出生年月、省市）：竖直滚动，中间一行为当前条目，可循环。
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 滚动动画每帧间隔（毫秒） */
	private static final long FRAME_DELAY = 16;

	/** 字体大小（dp），绘制时读取，调用方在设置好数据后修改 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** 手指拖动后偏离当前条目的像素，正数为向下 */
	private int scrollingOffset = 0;
	/**
	 * Scroller Y already applied. Each frame passes only the difference to scrollBy, and the value
	 * is reset to 0 before each fling or snap.
	 */
	private int lastScrollY;
	/**
	 * Set from a fling until justify runs. It makes scrollRunnable snap at the end, and it stops
	 * onTouchEvent from snapping on the lift that started the fling.
	 */
	private boolean isFlinging = false;

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable centerDrawable;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setColor(Color.parseColor("#888888"));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.parseColor("#222222"));
		valuePaint.setFakeBoldText(true);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap animation where it is.
				scroller.forceFinished(true);
				isFlinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old finger Y minus the new one, so it is negated to move the
				// rows with the finger.
				scrollBy(-(int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				isFlinging = true;
				// The fling starts at 0 with wide Y bounds. scrollBy, not the scroller, stops the
				// wheel at the ends of a non-cyclic list.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postDelayed(scrollRunnable, FRAME_DELAY);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// 新数据比原来少时，当前条目落到最后一条
		if (currentItem >= count) {
			// Example: item 7 with a new 5-item adapter becomes 4, and an empty adapter gives 0.
			// No listener is notified here.
			currentItem = count > 0 ? count - 1 : 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 越界时：循环滚轮取模，否则不变。条目改变时通知监听者。
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Example: with 12 items, -1 gives (-1 % 12 + 12) % 12 = 11, and 13 gives 1.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float textSizePx() {
		return TEXT_SIZE * getResources().getDisplayMetrics().density;
	}

	private int getItemHeight() {
		// Example: 24 dp at density 2 gives 48 px text and 96 px rows.
		return (int) (textSizePx() * 2);
	}

	/** 当前条目前后移动一格，不能移动时返回 false */
	private boolean step(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int index = currentItem + delta;
		// Refuses an empty adapter, or a move past either end when not cyclic. This is what ends
		// scrollBy's stepping loops.
		if (count == 0 || (!isCyclic && (index < 0 || index >= count))) {
			return false;
		}
		setCurrentItem(index);
		return true;
	}

	private void scrollBy(int dy) {
		int itemHeight = getItemHeight();
		scrollingOffset += dy;
		// Each step shifts the offset by a full row, keeping it near the center. Example: with 96
		// px rows, an offset of +60 moves to the previous item and becomes -36.
		while (scrollingOffset > itemHeight / 2 && step(-1)) {
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && step(1)) {
			scrollingOffset += itemHeight;
		}
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// At the first or last item of a non-cyclic list, movement past the end is dropped, so the
		// wheel can't be dragged beyond it.
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0) || (currentItem >= count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/** 滚动结束后把当前条目拉回中间 */
	private void justify() {
		isFlinging = false;
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates -scrollingOffset over 200 ms. scrollRunnable feeds it through scrollBy
			// until the offset reaches 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			postDelayed(scrollRunnable, FRAME_DELAY);
		}
	}

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Repeats every FRAME_DELAY ms until the scroller finishes. Only a finished fling
			// leads to justify, so a finished snap doesn't start another one.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				scrollBy(y - lastScrollY);
				lastScrollY = y;
				postDelayed(this, FRAME_DELAY);
			} else if (isFlinging) {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A lift that the detector doesn't report as a fling snaps the wheel to the nearest row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && !isFlinging) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(textSizePx());
		int width = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			width = Math.max(width, (int) itemPaint.measureText(adapter.getItem(i)));
		}
		if (label != null) {
			// Twice the label's width leaves room for it beside the centered value while the value
			// stays centered.
			width += (int) itemPaint.measureText(label) * 2;
		}
		width += (int) textSizePx() + getPaddingLeft() + getPaddingRight();
		// Example: 5 rows of 96 px give 480 px plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		float textSize = textSizePx();
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);

		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (count == 0) {
			return;
		}

		// Draws one extra row past each edge so rows shifted by scrollingOffset stay filled.
		// Example: 480 px height with 96 px rows gives half 3, so rows -3..3.
		int half = getHeight() / itemHeight / 2 + 1;
		// Moves the text so its vertical middle, not its baseline, sits on y.
		float baseline = -(itemPaint.descent() + itemPaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!isCyclic) {
					continue;
				}
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			if (i == 0) {
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, centerX, y, valuePaint);
			} else {
				canvas.drawText(text, centerX, y, itemPaint);
			}
		}
		if (label != null) {
			// 单位文字固定在中间一行，当前值的右边
			valuePaint.setTextAlign(Paint.Align.LEFT);
			// Places the label half the value's width plus a quarter text size right of center,
			// just past the value.
			float x = centerX + valuePaint.measureText(adapter.getItem(currentItem)) / 2 + textSize / 4;
			canvas.drawText(label, x, centerY + baseline, valuePaint);
		}
	}
}
