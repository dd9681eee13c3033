/*
 * Decodes Base64 bytes via android.util.Base64 with its DEFAULT flags.
 */
package com.torreren.utils;

import android.util.Base64;

/**
 * Base64 编解码
 */
public class Base64CoderUtil {

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
