// Stand-in for the China Mobile music SDK's logger (com.cmsc.cmmusic.common.Logger): logs the text.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.util.Log;

public class Logger {
	public static void log2Preferences(Context context, String text) {
		Log.e("cmmusic", text);
	}
}
