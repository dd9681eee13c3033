// Stand-in for the China Mobile music SDK's initialisation (com.cmsc.cmmusic.init.InitCmmInterface): answers at once.
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class InitCmmInterface {
	private static final String TAG = "InitCmmInterface";

	public static void initSDK(Context context) {
		Log.i(TAG, "initSDK");
	}

	/**
	 * Always answers code "0" at once, where the SDK really initialises its environment.
	 */
	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "0");
		result.put("desc", "初始化成功");
		return result;
	}

	public static void exitApp(Context context) {
		Log.i(TAG, "exitApp");
	}
}
