/*
 * Static helpers that read and write one private SharedPreferences file named by PRE_NAME. For a
 * missing key the getters return fixed defaults: empty string, 0, 0L or false. A stored default
 * therefore can't be told apart from an absent key.
 */
package com.torreren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息、设置
 */
public class SharedPreUtils {

	/**
	 * Changing this name points every helper at a different preferences file, so earlier saved
	 * values are no longer found.
	 */
	public static final String PRE_NAME = "torreren";

	private static SharedPreferences getPre(Context context) {
		return context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreStringInfo(Context context, String key) {
		return getPre(context).getString(key, "");
	}

	public static int getPreIntInfo(Context context, String key) {
		return getPre(context).getInt(key, 0);
	}

	public static long getPreLongInfo(Context context, String key) {
		return getPre(context).getLong(key, 0);
	}

	public static boolean getPreBooleanInfo(Context context, String key) {
		return getPre(context).getBoolean(key, false);
	}

	public static void setStringToPre(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved. Its
		// boolean result is discarded, so a failed write goes unnoticed.
		getPre(context).edit().putString(key, value).commit();
	}

	public static void setIntToPre(Context context, String key, int value) {
		getPre(context).edit().putInt(key, value).commit();
	}

	public static void setLongToPre(Context context, String key, long value) {
		getPre(context).edit().putLong(key, value).commit();
	}

	public static void setBooleanToPre(Context context, String key, boolean value) {
		getPre(context).edit().putBoolean(key, value).commit();
	}

	public static void removePre(Context context, String key) {
		getPre(context).edit().remove(key).commit();
	}
}
