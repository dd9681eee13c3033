/*
 * Draws a rectangle outline along a TextView's four edges, after its text, in a color picked by a
 * switch on model.
 */
package com.torreren.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderTextView extends TextView {

	int model;

	public BorderTextView(Context context, int mode) {
		super(context);
		model = mode;

	}

	/**
	 * Leaves model at 0, so the default color branch applies.
	 */
	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing after super.onDraw puts the lines over the text. Using width-1 and height-1
		// keeps the right and bottom lines on the last visible pixel.
		Paint paint = new Paint();
		switch (model) {
		case 1:
			paint.setColor(Color.parseColor("#cccccc"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#cccccc"));
			break;
		case 3:
			paint.setColor(Color.parseColor("#cccccc"));
			break;
		default:
			paint.setColor(Color.parseColor("#cccccc"));
			break;
		}

		// 上
		canvas.drawLine(0f, 0f, this.getWidth() - 1, 0f, paint);
		// Left edge.
		canvas.drawLine(0f, 0f, 0f, this.getHeight() - 1, paint);
		// 右
		canvas.drawLine((this.getWidth() - 1), 0f, this.getWidth() - 1,
				this.getHeight() - 1, paint);
		// 下
		canvas.drawLine(0f, this.getHeight() - 1, this.getWidth() - 1,
				this.getHeight() - 1, paint);
	}
}
