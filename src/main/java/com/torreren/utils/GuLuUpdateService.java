/*
 * Specializes UpdateService for songs. The fileName extra serves as the title, the file is saved
 * as the title plus .mp3 in the app's external music folder, and on completion a notification
 * shows the saved path.
 */
package com.torreren.utils;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * 下载咪咕歌曲：把extra "apkUrl"的歌曲下载到存储卡，文件名取extra "fileName"（歌名），
 * 在通知栏显示进度。没有下载地址（未订购）时直接结束。
 */
public class GuLuUpdateService extends UpdateService {

	@Override
	protected String getTitle(Intent intent) {
		return intent.getStringExtra("fileName");
	}

	@Override
	protected File getTargetFile(Intent intent) {
		return new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), getTitle(intent) + ".mp3");
	}

	@Override
	protected void onDownloaded(File songFile, String title) {
		showDone(title, "下载完成：" + songFile.getPath(), null);
	}
}
