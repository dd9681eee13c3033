package com.torreren.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.pelredex.dyst.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载咪咕歌曲：把extra "apkUrl"的歌曲下载到存储卡，文件名取extra "fileName"（歌名），
 * 在通知栏显示进度。没有下载地址（未订购）时直接结束。
 */
public class GuLuUpdateService extends Service {
	private static final String TAG = "GuLuUpdateService";
	private static final int NOTIFY_ID = 1002;

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final String songUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		final String fileName = intent == null ? null : intent.getStringExtra("fileName");
		if (songUrl == null || songUrl.length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		showProgress(fileName, 0);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				File songFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileName + ".mp3");
				try {
					download(songUrl, songFile, fileName);
					showDone("下载完成：" + songFile.getPath());
				} catch (Exception e) {
					PrintLog.printError(TAG, "歌曲下载失败：" + e.getMessage());
					showDone("下载失败：" + fileName);
				}
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * 下载到文件，每多下载1%更新一次通知
	 */
	private void download(String songUrl, File songFile, String fileName) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(songUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		long total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(songFile);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					showProgress(fileName, percent);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	private void showProgress(String fileName, int percent) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.smallnotifi)
				.setContentTitle(fileName)
				.setContentText("正在下载歌曲：" + percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.getNotification();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	private void showDone(String text) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.smallnotifi)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.getNotification();
		notificationManager.notify(NOTIFY_ID, notification);
	}
}
