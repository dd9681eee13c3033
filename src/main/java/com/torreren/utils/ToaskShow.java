/*
 * Shows a toast, and silently skips the call when the context or the text is null.
 */
package com.torreren.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToaskShow {

	public static void showToast(Context context, String text, int duration) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, duration).show();
	}
}
