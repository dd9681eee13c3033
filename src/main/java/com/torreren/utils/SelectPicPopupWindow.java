/*
 * A full-screen, focusable popup around a menu view that closes when a finger lifts in the gap
 * between the top bar and the bottom bar.
 */
package com.torreren.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pelredex.dyst.R;

/**
 * 在线阅读的菜单：铺满屏幕的透明弹出层，上方标题栏（R.id.pop_layouts）、下方按钮栏（R.id.pop_layout），
 * 点在两栏之间的空白处关闭。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(final View menuView) {
		super(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int y = (int) event.getY();
					// Both bounds are strict, so a lift exactly on a bar edge keeps the menu open.
					// getBottom and getTop are measured relative to each bar's parent.
					if (y > menuView.findViewById(R.id.pop_layouts).getBottom()
							&& y < menuView.findViewById(R.id.pop_layout).getTop()) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches menuView itself, whether or not
				// it closes the menu.
				return true;
			}
		});
	}
}
