package com.torreren.utils;

import android.content.Context;

/**
 * Started once by ApplicationHelper. Kept inert: it starts no logcat process and no thread, so
 * nothing is left running when the app is driven on a JVM.
 */
public class LogcatHelper {

	private static LogcatHelper INSTANCE;

	public static LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper();
		}
		return INSTANCE;
	}

	public void start() {
		PrintLog.printError("LogcatHelper", "start");
	}
}
