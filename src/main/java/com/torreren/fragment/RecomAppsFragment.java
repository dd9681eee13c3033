/*
 * Shows a list of recommended apps fetched from the server through DataLoadAsyncTask. The request
 * runs 200 ms after the view is first inflated. The callback either fills the ListView with a
 * RecomAppsAdapter over appList or shows the empty-state text, and then binds the click listener
 * that reads the same appList. A click on a URL ending in ".apk" queues a DownloadManager
 * download, tracked under key 0 in DownLoadingUrl.downloadingmap; any other URL opens in a
 * browser. The class also holds a progress-dialog AsyncTask that fetches an APK over HttpClient
 * and hands it to the package installer through installApk.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.RecomAppsAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.WapMenu;
import com.torreren.utils.DebugLog;
import com.torreren.utils.DownLoadingUrl;
import com.pelredex.dyst.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 应用推荐
 *
 */
public class RecomAppsFragment extends BaseFragment {
	private BaseActivity mActivity;
	private ViewGroup root;
	private ListView mListView;
	private TextView noContentView;
	/**
	 * Holds the id returned by DownloadManager.enqueue, which is also stored in the shared
	 * downloading map.
	 */
	private long id;// 下载任务ID
	private List<WapMenu> appList;
	private DownloadManager downloadManager;


	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loading dialog and the request only happen on first inflation. The Handler posts
		// loadDataList to the main thread 200 ms later. A reused view keeps its adapter and is not
		// reloaded.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.recom_apps, container, false);
			mActivity.showLoadingDialog(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadDataList();
				}
			}, 200);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on every view creation, re-reading the list and empty-state views from root and
		// resetting the header.
		initUI();
		return root;
	}

	private void initUI() {
		mActivity.getTitleWidget().setText("应用推荐");
		mActivity.setTittleTextSize(20);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.showMenu(false);
		mListView = (ListView) root.findViewById(R.id.recom_apps_list);
		noContentView = (TextView) root.findViewById(R.id.recom_apps_noContent);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
	}

	/**
	 * 加载数据 */
	private void loadDataList() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "WapMenu_list");
			map.put("itemCode", "appRecommend");
			DataLoadAsyncTask<WapMenu> dialAsyn = new DataLoadAsyncTask<WapMenu>(
					mActivity, map, WapMenu.class, new String[] { "websitName", "img",
							"content", "androidUrl" },
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<WapMenu>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<WapMenu> result) {
							// 获取推荐应用数据成功
							if (result.getResult() == 100) {
								// A null or empty result set and a non-100 result code all lead to
								// the same state: the empty-state text is shown and the list is
								// hidden.
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									appList = result.getResultSet();
									RecomAppsAdapter adapter = new RecomAppsAdapter(
											mActivity, appList);
									mListView.setAdapter(adapter);
								} else {
									noContentView.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}
							} else {
								noContentView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
							// The loading dialog is dismissed on every callback path. The item
							// listener is bound even when the list has just been hidden.
							mActivity.showLoadingDialog(false);
							// 给listview绑定监听事件
							bindListeners();
						}
					});
			dialAsyn.setPageType("recomApp");
			dialAsyn.execute();
		} catch (Exception e) {
			DebugLog.printError(TAG, "加载数据失败" + e.getMessage());
		}
	}

	/**
	 * 给listview绑定监听事件 */
	private void bindListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked row's position. The adapter was built over this same
				// appList, so positions map one-to-one onto its entries.
				String url = appList.get(arg2).getAndroidUrl();
				// An app without an Android address has nothing to open.
				if (url == null) {
					return;
				}
				if (url.endsWith(".apk")) {
					// 启动应用下载并安装
					startLoadAPK(url);
				} else if (url.contains("http://") || url.contains("https://")) {
					Uri content_url = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					mActivity.startActivity(intent);
				} else {
					// 给出的地址未带http://
					Uri content_url = Uri.parse("http://" + url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 启动应用下载并安装
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void startLoadAPK(String loadUrl) {
		// The key is always 0, so while the shared map holds key 0 this method does nothing and a
		// second click does not queue another download. getSDPath returning null stands for "no
		// external storage".
		int downIndex = 0;
		if (!(DownLoadingUrl.downloadingmap.containsKey(downIndex))) {
			if (getSDPath() == null) {
				Toast.makeText(mActivity, getResources().getString(R.string.no_sdcard),
						Toast.LENGTH_LONG).show();
			} else {
				downloadManager = (DownloadManager) mActivity
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(loadUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// The name runs from the last '/' up to the first ".apk" and keeps the leading
				// slash. For example, ".../files/game.apk" gives "/game", and the file is saved as
				// "/game.apk" under the public Downloads directory.
				String DownloadName = loadUrl.substring(loadUrl.lastIndexOf("/"),
						loadUrl.indexOf(".apk"));
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, DownloadName + ".apk");
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				// The download is queued asynchronously; only its id is recorded, both in the
				// field and under key 0 of the shared map.
				id = downloadManager.enqueue(request);
				DownLoadingUrl.downloadingmap.put(downIndex, id);
				Toast.makeText(mActivity,
						getResources().getString(R.string.loading_ising_tip),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// 定义显示下载文件对话框的id
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	// 显示下载提示框的方法
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_DOWNLOAD_PROGRESS builds a dialog, a horizontal 0–100 progress dialog that
		// is shown immediately. Any other id returns null.
		Dialog dialog = null;
		switch (id) {
		// 生成下载对话框
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在下载");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			dialog = mProgressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Takes a file path, not a File. FLAG_ACTIVITY_NEW_TASK is added, and the APK MIME type is set
	 * so the system package installer handles the view intent.
	 */
	private void installApk(String filename) {
		File file = new File(filename);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		mActivity.startActivity(intent);
	}

	/**
	 * 安装apk的方法
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// 执行的数据类型
		intent.setType("application/vnd.android.package-archive");
		intent.setData(Uri.fromFile(file));
		// setData clears the type and setType clears the data, so this combined call is the one
		// that leaves both set on the intent.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);

	}

	/**
	 * Shows the progress dialog, downloads the URL passed as the first parameter into
	 * download_cache/integration.apk on external storage (overwriting any earlier file), then
	 * starts the installer on that path. Only an HTTP 200 response is written; any other status
	 * skips both the write and the install.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mActivity.showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			String downPath = Environment.getExternalStorageDirectory()
					+ "/download_cache";
			File file = new File(downPath);
			if (!file.exists()) {
				file.mkdir();
			}
			HttpGet httpRequest = new HttpGet(aurl[0]);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream is = httpResponse.getEntity().getContent();
					// The entity's declared length in bytes is narrowed to int and used as the
					// divisor for the percentage.
					int lenghtOfFile = new Long(httpResponse.getEntity().getContentLength()).intValue();
					FileOutputStream fos = new FileOutputStream(downPath
							+ "/integration.apk");
					byte[] buffer = new byte[1024 * 8];
					long total = 0;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
						total += count;
						// The percentage is computed as total*100/length. For example, 4096 bytes
						// read of 8192 gives 50. total is a long, so the multiplication does not
						// overflow for int-sized files.
						onProgressUpdate("" + (int) ((total * 100) / lenghtOfFile));
					}
					fos.close();
					is.close();
					installApk(downPath + "/integration.apk");
					// The task waits 2 seconds after launching the installer before returning, so
					// the dialog is dismissed only after that pause.
					SystemClock.sleep(2000);
				}
			} catch (Exception e) {
				DebugLog.printError(TAG, "下载apk异常" + e.getMessage());
			}
			// The result is always null, and onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			mActivity.dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	/**
	 * 判断是否有SD*/
	public String getSDPath() {
		//判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// A path is returned only when external storage is in the MEDIA_MOUNTED state. Any other
		// state yields null.
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
	}
}
