/*
 * Runs in the background to make sure the image cache directory exists under the external storage
 * root. It returns false, with a log line, when storage is not mounted or the directory cannot be
 * created. It returns true when the directory already exists or was created.
 */
package com.torreren.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/**
 * 启动时在存储卡上准备图片缓存目录（Constants.PATH_IMG_DIR），未插存储卡时不做处理
 */
public class ImagePutInRoomAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;

	public ImagePutInRoomAsyncTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			DebugLog.printError(TAG, "未发现存储卡");
			return false;
		}
		File imgDir = new File(Environment.getExternalStorageDirectory().getPath() + Constants.PATH_IMG_DIR);
		if (!imgDir.exists() && !imgDir.mkdirs()) {
			DebugLog.printError(TAG, "图片目录创建失败：" + imgDir.getPath());
			return false;
		}
		return true;
	}
}
