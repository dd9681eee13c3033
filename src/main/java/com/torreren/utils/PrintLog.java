/*
 * Sends every app message to the Android log at error level.
 */
package com.torreren.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class PrintLog {

	public static void printError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
