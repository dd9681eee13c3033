/*
 * Shows one prepared page bitmap and maps touches to actions. No page-turn animation runs, so
 * invalidating only redraws the current bitmap. DragToRight classifies the x last recorded by
 * calcCornerXY, so calcCornerXY must be called first.
 */
package com.torreren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * 在线阅读的翻页视图：显示排好的页面Bitmap，按下的位置决定操作——
 * 左三分之一翻到前一页，中间三分之一弹出菜单，右三分之一翻到后一页。
 */
public class PageWidget extends View {

	private int mWidth;
	private Bitmap mCurPageBitmap;// 当前页
	private Bitmap mNextPageBitmap;// 翻过去的页
	private float mTouchX;// 按下的位置

	public PageWidget(Context context, int w, int h) {
		super(context);
		mWidth = w;
	}

	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
	}

	/** 记下按下的位置，DragToRight据此判断区域 */
	public void calcCornerXY(float x, float y) {
		mTouchX = x;
	}

	/**
	 * @return 0：前一页 1：屏幕中间（菜单） 2：后一页
	 */
	public int DragToRight() {
		// Uses integer division: with width 720, x below 240 gives 0, below 480 gives 1, and
		// anything else gives 2.
		if (mTouchX < mWidth / 3) {
			return 0;
		}
		if (mTouchX < mWidth * 2 / 3) {
			return 1;
		}
		return 2;
	}

	/** 页面不做动画，翻页即刻完成：重画停住的页面 */
	public void abortAnimation() {
		invalidate();
	}

	/** 按下和抬起时重画翻好的页面，并接住后续的触摸事件 */
	public boolean doTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The second bitmap is drawn whenever it is set, and the first only when the second is
		// null.
		Bitmap page = mNextPageBitmap != null ? mNextPageBitmap : mCurPageBitmap;
		if (page != null && !page.isRecycled()) {
			canvas.drawBitmap(page, 0, 0, null);
		}
	}

	/** 页面Bitmap由BookActivity回收，这里只放开引用，之后不再画它们 */
	public void destoryBGResource() {
		mCurPageBitmap = null;
		mNextPageBitmap = null;
	}
}
