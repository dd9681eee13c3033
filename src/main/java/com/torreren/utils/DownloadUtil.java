/*
 * Downloads one URL into a file under the external storage root by splitting it across a fixed
 * pool of parallel parts. Save2SDCard deletes any old copy of the file. For each part it then
 * builds a DownloadFile numbered 1 to threadNum and a SaveFileThread, which writes that part's
 * bytes at its own offset through its own RandomAccessFile on the shared file. A CountDownLatch
 * sized to the part count makes the caller wait until every part has ended. The volatile
 * partFailed flag, reset on each call, carries any worker failure back as a -1 result.
 */
package com.torreren.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadUtil {
	
	private String urlPath;
	
	private String tsName;

	/**
	 * Static, so setThreadNum changes the part count for every later download on any instance.
	 */
	private static int threadNum = 3;
	/**
	 * SD卡的跟目录
	 */
	private static final String SDPATH = Environment
			.getExternalStorageDirectory().getPath() + "/";
	
	/**
	 * Progress value raised by 10 on each MyRunnable run.
	 */
	private int sign = 0;

	private volatile boolean partFailed;
	
	public static int getThreadNum() {
		return threadNum;
	}

	public static void setThreadNum(int threadNum) {
		DownloadUtil.threadNum = threadNum;
	}

	/** * 判断SD卡上的文件或文件夹是否存在 */
	public boolean isExistFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	public void createDir(String dirPath) {
		if (dirPath != null && !"".equals(dirPath)) {
			File file = new File(dirPath);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
		}
	}

	public int Save2SDCard(String urlPath, String tsName,
			String downloadDir) {
		this.urlPath = urlPath;
		this.tsName = tsName;
		// downloadDir is taken relative to the external storage root, so "ts" becomes SDPATH +
		// "ts".
		downloadDir = SDPATH + downloadDir;
		createDir(downloadDir);
		partFailed = false;
		// 创建threadNum个固定线程的线程池
		ExecutorService mExecutorService = Executors.newFixedThreadPool(threadNum);
		try {
			File fileName = new File(downloadDir, tsName);
			Log.d("mydebug", "fileName....1"  + downloadDir + tsName);
			if (fileName.exists()) {
				fileName.delete();
			}

			// 重点就在这里，利用一个计数器，以达到线程片段合并的效果
			CountDownLatch countDownLatch = new CountDownLatch(threadNum);
			for (int currentThread = 1; currentThread <= threadNum; currentThread++) {
				Log.d("mydebug", "readding...."  + currentThread);
				DownloadFile down = new DownloadFile();
				down.setUrl(urlPath);
				down.setThreadNumTotal(threadNum);
				down.setCurrentThread(currentThread);

				// Mode "rwd" writes each chunk's content straight through to storage. Each part
				// gets its own handle, so the parts' seek positions do not interfere.
				RandomAccessFile randomFile = new RandomAccessFile(fileName,
						"rwd");
				SaveFileThread saveFileThread = new SaveFileThread(randomFile,
						down, countDownLatch);
				mExecutorService.execute(saveFileThread);
			}
			//等待threadNum均执行完之后再往下执行
			countDownLatch.await();
			mExecutorService.shutdown();
			if (partFailed) {
				return -1;
			}
			Log.d("mydebug", "download is finish!");
		} catch (Exception e) {
			e.printStackTrace();
			mExecutorService.shutdown();
			try {
				return -1;
			} catch (Exception e2) {
				e2.printStackTrace();
				return -1;
			}

		}
		// Returns 0 after all parts finish and -1 on any exception here or in a part.
		return 0;
	}
	/** 下载线程 */
	class SaveFileThread implements Runnable {
		private RandomAccessFile randomFile;
		private DownloadFile downSunThread;
		private CountDownLatch countDownLatch;

		public SaveFileThread() {

		}

		public SaveFileThread(RandomAccessFile randomFile,
				DownloadFile downSunThread, CountDownLatch countDownLatch) {
			this.randomFile = randomFile;
			this.downSunThread = downSunThread;
			this.countDownLatch = countDownLatch;
		}

		@Override
		public void run() {
			InputStream is = null;
			try {
				is = this.downSunThread.getInputStreamByThreadNum();
				// The seek must follow getInputStreamByThreadNum, because that call is what
				// computes startPos for this part.
				randomFile.seek(this.downSunThread.getStartPos());
				byte[] by = new byte[5 * 1024 * 16];
				int len = 0;
				// A null stream from a failed part setup makes read throw, which the catch turns
				// into a failed download.
				while (-1 != (len = is.read(by))) {
					this.randomFile.write(by, 0, len);
				}
			} catch (Exception e) {
				partFailed = true;
				PrintLog.printError("DownloadUtil:", "重新下载m3u8文件："
						+ tsName);
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					this.randomFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The count drops once this part ends and both streams are closed.
				this.countDownLatch.countDown();
			}
		}

		
	}
	
	class MyRunnable implements Runnable {

		private Handler handler;
		
		public MyRunnable() {
			super();
		}

		public MyRunnable(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Each run raises sign by 10 and sends it as arg1 to the handler after a 2-second
			// sleep.
			sign = sign + 10;
			Message m = handler.obtainMessage();
			if (sign > 100) {
				m.arg1 = sign;
			} else {
				m.arg1 = sign;
			}
		
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(m);
		}

	}
}
