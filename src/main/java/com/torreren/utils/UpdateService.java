/*
 * A started service that downloads the file named by the apkUrl extra on a pool thread. It posts a
 * progress notification under one fixed id, which later becomes the success or failure notice.
 * Subclasses can override getTitle, getTargetFile, onDownloaded and showDone to reuse the same
 * flow. Each start is stopped with its own startId once its worker ends, whatever the outcome.
 */
package com.torreren.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
 * 下载新版本：把extra "apkUrl"的安装包下载到存储卡，在通知栏显示进度，下载完成后打开安装界面
 * （点通知也可安装）。GuLuUpdateService用它下载歌曲。
 */
public class UpdateService extends Service {
	/**
	 * Progress, success and failure all share this id, so they replace one another in a single
	 * notification, and two concurrent downloads overwrite each other's notices.
	 */
	private static final int NOTIFY_ID = 1001;

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// Fetched on every start because the notification helpers called from the worker thread
		// read this field.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		if (apkUrl == null || apkUrl.length() == 0) {
			// stopSelf with startId ends the service only if no later start has arrived since.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String title = getTitle(intent);
		showProgress(title, 0);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				File file = getTargetFile(intent);
				try {
					download(apkUrl, file, title);
					onDownloaded(file, title);
				} catch (Exception e) {
					// Any exception, such as a non-200 status, a timeout or a write error, ends in
					// a failure notice with no tap action.
					PrintLog.printError(getClass().getSimpleName(), "下载失败：" + e.getMessage());
					showDone(title, "下载失败", null);
				}
				// Runs after both outcomes, so this start always releases the service.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	/** 通知栏标题 */
	protected String getTitle(Intent intent) {
		return getString(R.string.app_name) + " 新版本";
	}

	/** 下载到的文件 */
	protected File getTargetFile(Intent intent) {
		// Uses the app-specific external downloads directory. The fixed file name means each
		// download overwrites the previous one.
		return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dyst_update.apk");
	}

	/** 下载完成：打开安装界面（点通知也可安装） */
	protected void onDownloaded(File apkFile, String title) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service context.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		showDone(title, "下载完成，点击安装", PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
		startActivity(install);
	}

	/**
	 * 下载到文件，每多下载1%更新一次通知
	 */
	private void download(String apkUrl, File apkFile, String title) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// Only HTTP 200 is accepted. Any other status throws before the output file is opened.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		// getContentLength returns -1 when the server sends no length. That leaves total at or
		// below zero, so no progress updates are posted and the bar stays at 0%.
		long total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out;
		try {
			out = new FileOutputStream(apkFile);
		} catch (Exception e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The integer percent only rises, so there are at most about 100 updates. For
				// example, total 2,000,000 and done 20,480 give 1, which posts 1%.
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					showProgress(title, percent);
				}
			}
		} finally {
			// Closes the file, then the stream, then the connection, both on normal end and when a
			// read or write throws.
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	private void showProgress(String title, int percent) {
		// setOngoing stops the progress notice from being swiped away during the download.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.smallnotifi)
				.setContentTitle(title)
				.setContentText("正在下载：" + percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.getNotification();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	protected void showDone(String title, String text, PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.smallnotifi)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		// Auto-cancel removes the notice when tapped. A null content intent, as on failure, makes
		// the tap open nothing.
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
