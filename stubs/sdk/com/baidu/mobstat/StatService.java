// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService): analytics calls only log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		Log.i(TAG, "setAppChannel " + channel);
	}

	public static void setOn(Context context, int exceptionAnalysisFlag) {
		Log.i(TAG, "setOn " + exceptionAnalysisFlag);
	}

	public static void setDebugOn(boolean debugOn) {
		Log.i(TAG, "setDebugOn " + debugOn);
	}
}
