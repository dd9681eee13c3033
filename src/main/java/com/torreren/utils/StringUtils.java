/*
 * Formats a millisecond duration as a playback clock.
 */
package com.torreren.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 毫秒转为播放时间，如 03:25 或 01:03:25
	 */
	public static String generateTime(long time) {
		// Sub-second remainders are dropped. For example, 3,725,400 ms gives 3725 s, which is 1 h
		// 2 min 5 s and prints as 01:02:05.
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
