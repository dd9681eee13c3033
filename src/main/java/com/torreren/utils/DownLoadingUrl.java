/*
 * Static and mutable, so every component reads and writes this one map instance.
 */
package com.torreren.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 正在下载的任务：下载位置 → DownloadManager 的任务ID
 */
public class DownLoadingUrl {
	public static Map<Integer, Long> downloadingmap = new HashMap<Integer, Long>();
}
