/*
 * Runs the settings page: the layout is inflated once and reused, each row opens another fragment
 * through the activity, the size of the cache directory is shown and can be cleared after a
 * confirmation, and on first creation the server is asked for the latest app version. That version
 * is compared with the installed versionName to either offer a download through UpdateService or
 * mark the app as current. The most recently created instance is stored in a static field for
 * getInStance, and each resume re-applies the header state and recounts the cache.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.InstallRecords;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.GetCache;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.torreren.utils.UpdateService;
import com.pelredex.dyst.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MoreHomeFragment extends BaseFragment {

	private BaseActivity mActivity;
	private ViewGroup root;
	private TextView cachesize;
	/**
	 * Set on every onCreateView, so it refers to the last instance whose view was created.
	 */
	private static MoreHomeFragment inStance;
	private TextView versionText;
	
	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(root == null){
			root = (ViewGroup) inflater.inflate(R.layout.bt_five_page, container, false);
			bindListener();
			refreshUI();
			// The version check runs only on first inflation, not when root is reused.
			check_version(checkViewLoadedInit);
		}else{
			((ViewGroup) root.getParent()).removeAllViews();
		}
		inStance = this;
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// refreshUI also calls initUI, so each resume re-finds the views, recomputes the cache
		// size and records another statistics count.
		refreshUI();
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		mActivity.setShowHeader(true);
		mActivity.getTitleWidget().setText("设置");
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.setHideBackButton(false);
		initUI();
	}

	private void initUI(){
		cachesize =  (TextView)root.findViewById(R.id.cachesize);
		versionText = (TextView)root.findViewById(R.id.more_loadVersion);
		count();
		CommonUtils.addStaticCount(mActivity, "1-tm-more");
	}
	/**
	 * Sums File.length of the direct entries of the cache directory; a subdirectory adds only its
	 * own entry length, not its contents. For files of 1024 and 2048 bytes the total 3072 goes to
	 * formatFileSize.
	 */
	private void count(){
		File[] imageFiles;
		// The external cache directory is used when available, otherwise the internal one;
		// deleteCache picks the same directory so the shown size matches what gets deleted.
		if(mActivity.getExternalCacheDir() != null){
			imageFiles = new File(mActivity.getExternalCacheDir().toString()).listFiles();
		}else{
			imageFiles = new File(mActivity.getCacheDir().toString()).listFiles();
		}
		long allcount = 0;
		for(int i=0;i < imageFiles.length;i++){
			allcount = allcount + imageFiles[i].length();
		}
		cachesize.setText(GetCache.formatFileSize(allcount));
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener(){
		root.findViewById(R.id.more_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.addStaticCount(mActivity, "1-tm-help");
				mActivity.loadFragment(new HelpFragment(), true);
			}
		});
		root.findViewById(R.id.more_fanKui).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.addStaticCount(mActivity, "1-tm-user_fb");
				mActivity.loadFragment(new FeedBackFragment(), true);
			}
		});
		root.findViewById(R.id.more_gongGao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new AnnouncementListFragment(), true);
			}
		});
		root.findViewById(R.id.more_aboutUs).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.addStaticCount(mActivity, "1-tm-self");
				// An existing AboutUsFragment instance is reused instead of creating a new one.
				if(AboutUsFragment.instance==null){
					mActivity.loadFragment(new AboutUsFragment(), true);
				}else{
					mActivity.loadFragment(AboutUsFragment.instance, true);
				}
			}
		});
		root.findViewById(R.id.more_cywz).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new WebSiteFragment(), true);
			}
		});
		root.findViewById(R.id.more_qchc).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirmation is skipped when the shown size text is exactly "0KB", which
				// depends on formatFileSize's output form.
				if(!"0KB".equals(cachesize.getText().toString())){
					View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_view, null);
					((TextView)view.findViewById(R.id.phone_num)).setText("确定清除图片缓存？");
					// The positive button carries the cancel label and only dismisses; the
					// negative button confirms, deletes, then recounts so the label updates.
					new AlertDialog.Builder(mActivity).setView(view).setPositiveButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							return;
						}
					}).setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteCache();
							count();
						}
					}).show();
				}
			}
		});
		root.findViewById(R.id.more_yytj).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new RecomAppsFragment(), true);
			}
		});
	}
	private void deleteCache(){
		try{
			// Clears default-activity preferences registered for the given package name before the
			// files are removed.
			mActivity.getPackageManager().clearPackagePreferredActivities("com.pelredex.dyst");
			File[] imageFiles;
			if(mActivity.getExternalCacheDir() != null){
				imageFiles = new File(mActivity.getExternalCacheDir().toString()).listFiles();
			}else{
				imageFiles = new File(mActivity.getCacheDir().toString()).listFiles();
			}
			// Only top-level entries are deleted; File.delete returns false for a non-empty
			// directory, so such directories remain.
			for (File item : imageFiles) {
				item.delete();
			}
		}catch(Exception e){
			// Exceptions are only logged, and the success toast below is still shown.
			DebugLog.printDebug(TAG, "清除缓存异常"+e.getMessage());
		}
		Toast.makeText(mActivity, getResources().getString(R.string.cache_clear_suc), Toast.LENGTH_LONG).show();
	}
	public static MoreHomeFragment getInStance(){
		return inStance;
	}
	
	
	private DataLoadAsyncTask.OnDataLoadedSuccessListener<InstallRecords> checkViewLoadedInit = new DataLoadAsyncTask.OnDataLoadedSuccessListener<InstallRecords>() {
		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<InstallRecords> result) {
				// Result code 100 with exactly one row triggers versionCheck; a non-100 code logs
				// and shows a network-error toast; code 100 with zero or several rows does
				// nothing.
				if (100 == result.getResult()) {
					if (result.getResultSet().size() == 1) {
						final InstallRecords installRecords = (InstallRecords) result.getResultSet().get(0);
						versionCheck(installRecords);
					}
				} else {
					PrintLog.printError("检查更新", "获取服务器版本信息异常。");
					Toast.makeText(mActivity, R.string.pull_more_list_net_error, Toast.LENGTH_SHORT).show();
				}
		}

	};
	/**
	 * 检测版本更新
	 * @param audioViewLoaded
	 */
	private void check_version(DataLoadAsyncTask.OnDataLoadedSuccessListener<InstallRecords> audioViewLoaded) {
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("cls", "InstallRecords_checkUpdate");
		// Fields read from the reply into InstallRecords; verCode holds the server's version name.
		String yytj_Attrs[] = new String[] { "appName", "appDescription", "appUrl", "verCode"};
		DataLoadAsyncTask<InstallRecords> requestDataFromNet = new DataLoadAsyncTask<InstallRecords>(mActivity,requestParams, InstallRecords.class, yytj_Attrs, audioViewLoaded);
		requestDataFromNet.execute();
	}

	private void versionCheck(final InstallRecords installRecords) {

		// Nothing is changed on the page when the server sends no version.
		if ((installRecords.getVerCode() != null) && (installRecords.getVerCode().length() > 0)) {
			String serviceVersionName = installRecords.getVerCode();
			PackageManager packageManager = mActivity.getPackageManager();
			String packageVersionName = "";
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
				// The installed versionName is what gets compared with the server's verCode
				// string.
				packageVersionName = packInfo.versionName;
			} catch (Exception e) {
				PrintLog.printError("检查更新", "版本升级 异常 NameNotFoundException:" + e.getMessage());

			}
			// Dot-separated parts are compared as numbers where possible. If the package info
			// could not be read, "" sorts before any server version, so the update prompt is
			// shown.
			if (RecomFragment.compareVersionName(packageVersionName, serviceVersionName) < 0) {
				Log.e(TAG, "显示版本升级提示框。。。。。。");
					// A newer server version shows the marker image and turns the version text
					// into a button that opens the upgrade dialog with the server's description
					// and download URL.
					root.findViewById(R.id.more_versionNewImg).setVisibility(View.VISIBLE);
					versionText.setText("点击更新");
					versionText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showUpgradDialog(installRecords.getAppDescription(), installRecords.getAppUrl());
						}
					});
			} else {
				// Marks the app as current and hides the new-version marker.
				showNewDialog();
				root.findViewById(R.id.more_versionNewImg).setVisibility(View.GONE);
			}
		}
	}

	private void showUpgradDialog(String apkUpgradDescription, final String apkUrl) {
		// "Update now" starts UpdateService with the URL under the "apkUrl" extra and shows a
		// start toast; the other button only closes the dialog.
		new AlertDialog.Builder(mActivity).setTitle("系统更新").setCancelable(true).setMessage(apkUpgradDescription)
				.setPositiveButton(R.string.main_updateNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("apkUrl", apkUrl);
						intent.putExtras(bundle);
						intent.setClass(mActivity, UpdateService.class);
						mActivity.startService(intent);
						ToaskShow.showToast(mActivity, getResources().getString(R.string.loading_start_tip),0);
					};
				}).setNegativeButton(R.string.main_notUpdate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}
	
	/**
	 * Sets the up-to-date text and removes the click listener so an earlier update prompt can no
	 * longer be opened; no dialog is shown.
	 */
	private void showNewDialog(){
		versionText.setText("已是最新版本");
		versionText.setOnClickListener(null);
	}
}
