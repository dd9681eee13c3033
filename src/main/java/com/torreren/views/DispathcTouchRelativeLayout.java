/*
 * A RelativeLayout with only the inflation constructor and no behaviour of its own.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 直播详情页的推广区容器。
 */
public class DispathcTouchRelativeLayout extends RelativeLayout {

	public DispathcTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
