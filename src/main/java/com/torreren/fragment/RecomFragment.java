/*
 * Builds and drives the home recommendation page: on first view creation it inflates the layout,
 * starts a two-second splash timer and loads the top ads, announcements, live TV list and combined
 * recommendation list through SqliteBufferUtil, each tagged with the current pageType and answered
 * by a success callback. The combined list is split by recommendType into per-category fields and
 * trimmed to at most 3 or exactly 6 items, and most do...UIWork methods then turn one field into a
 * horizontal strip whose title opens the category list page. Pull-to-refresh sets the shared
 * refresh flag and reloads everything except announcements; the callbacks clear the flag and
 * report the outcome to the scroll view through handler messages. When the splash ends,
 * versionCheck may show a forced or optional upgrade dialog, and the back key asks before quitting
 * the app.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Announcement;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.InstallRecords;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.MainRecomendPojo;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.pojos.TopAdItem;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.utils.UpdateService;
import com.torreren.views.AdsView;
import com.torreren.views.AnnunceView;
import com.torreren.views.PullToRefreshScrollView;
import com.torreren.views.RecommendVideoItem;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 为您推荐界面
 */
public class RecomFragment extends BaseFragment {

	/**
	 * Static, so every instance and the static helpers share the activity last attached; it is set
	 * in onAttach and every method here dereferences it, so nothing may run before attachment.
	 */
	private static BaseActivity mActivity;
	/**
	 * Inflated once and kept across view re-creations, so the loaded strips survive when the
	 * fragment is shown again.
	 */
	private ViewGroup root;

	/**
	 * True only while a pull-to-refresh is in flight; it is passed to each loadData call and reset
	 * to false by the live video and main list callbacks.
	 */
	private boolean refresh = false;

	/**
	 * Last instance that created its view, exposed through getInStance; null until the first
	 * onCreateView.
	 */
	private static 	RecomFragment inStance;

	/**
	 * Shared loader for the combined recommendation list only; ads, announcements and live video
	 * each build their own loader per call.
	 */
	private SqliteBufferUtil	sqliteUtil;
	/**
	 * Passed to every loader through setPageType: "recommend" on first creation, "noDatas" when
	 * the view is rebuilt without network, and reset by JudgeNet.
	 */
	private String pageType;
	
	/**
	 * Size from which a category strip is laid out as two rows; the trimming in setValues and
	 * loadLiveVideo leaves lists of at most 3 or exactly 6, so only full six-item lists reach the
	 * two-row layout.
	 */
	private final int line_num=6;
	/**
	 * Top banner and its placeholder image are shown in turn: placeholder when the ad result is
	 * empty, banner otherwise.
	 */
	private AdsView adsView;
	private ImageView noAdsView;
	private AnnunceView annview;
	/**
	 * Refresh container whose completion state is driven by messages 1, 2 and 3 on handler.
	 */
	PullToRefreshScrollView mPullRefreshScrollView;
	
	/**
	 * Per-category lists rebuilt from scratch by each successful setValues callback; the
	 * do...UIWork methods read them, so those methods must run only after the lists are assigned.
	 */
	List<MainRecomendPojo> mainAudioRecoList;
	List<MainRecomendPojo> mainBookList;
	List<MainRecomendPojo> mainLiveAudioRecoList;
	/**
	 * Filled by the separate live video request rather than by setValues.
	 */
	List<LiveVideo> mainLiveTvRecoList;
	List<MainRecomendPojo> mainMicroRecoList;
	List<MainRecomendPojo> mainMusicList;
	List<MainRecomendPojo> mainNetVideoRecoList;
	List<MainRecomendPojo> mainSubjectRecoList;
	List<MainRecomendPojo> mainTvVideoRecoList;
	
	/**
	 * Stores the host as a BaseActivity before the superclass call; a host of another type makes
	 * the cast throw.
	 */
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		
		// The first pass creates the layout, the loader and the splash timer; later passes reuse
		// root, so the splash and its version check happen only once per fragment instance.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.recommend, container,false);
			
			// Created once with the view, so its expire span and page type are set again before
			// each use in setValues.
			sqliteUtil = new SqliteBufferUtil<MainRecomendPojo>(mActivity);
            pageType = "recommend";
            // One-shot timer: the task cancels it after its single run, which also ends the timer
            // thread.
            final Timer timer=new Timer();
            TimerTask splashTask=new TimerTask(){

				@Override
				public void run() {
					// The timer thread posts message 0 instead of touching views, so the splash is
					// hidden by splashHandler.
					splashHandler.sendEmptyMessage(0);
					timer.cancel();
				}
            	
            };
            // After 2000 ms the splash is dismissed; until then the activity stays full screen.
            timer.schedule(splashTask,2000);

		} else {
			((ViewGroup) root.getParent()).removeAllViews(); 
			// A reused root is first detached from its old parent so it can be returned again;
			// pageType switches to "noDatas" when offline and is left unchanged when online.
			if(!CommonUtils.isNetOk(mActivity))
			pageType = "noDatas";
		}
        
		// Reset the chrome, wire the views and start all loads on every view creation, whether
		// root is new or reused.
		refreshUI();
		initRecoUI();
		initData();
		
		// Published after the loads are started, so getInStance returns null during the first
		// onCreateView.
		inStance = this;
		
		
		return root;
	}
	
	/**
	 * Handles only message 0 from the splash timer; other codes fall through to the default
	 * handling.
	 */
	Handler splashHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		if (msg.what == 0)              // 启动画面计时结束
    		{
				// Leaves full screen before hiding the splash frame so the title and status bar
				// come back with the page.
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// The splash frame is looked up in the activity's window, not in root, so it must
				// belong to the activity's own layout.
				FrameLayout recomment_splash = (FrameLayout)mActivity.findViewById(R.id.recomment_splash);
				recomment_splash.setVisibility(View.GONE);
				// The version check runs only when install records were already fetched by the
				// time the splash ends; otherwise no upgrade prompt appears.
				if (BaseActivity.installRecords != null) {
					versionCheck(BaseActivity.installRecords);
				}
    		}

    	}
	};
	
	/**
	 * Two paths: code 500 shows a forced dialog with a single update button, and any other code
	 * compares the installed versionName with the server version and may offer an optional
	 * upgrade.
	 */
	private void versionCheck(final InstallRecords installRecords) {
		// The forced dialog is not cancelable and has no dismiss button, so the only way out is to
		// start the download service and return to the splash.
		if (500 == installRecords.getCode()) {
			new AlertDialog.Builder(mActivity)
					.setTitle("升级提示：").setCancelable(false)
					.setMessage(installRecords.getMessage())
					.setPositiveButton("立刻更新",
							new DialogInterface.OnClickListener() {
									@Override
										public void onClick(DialogInterface dialog,
												int which) {
									// 启动service，并且回调apk文件地址。
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("apkUrl", installRecords.getApkUrl());
											intent.putExtras(bundle);
											intent.setClass(mActivity,UpdateService.class);
											mActivity.startService(intent);
											ToaskShow.showToast(mActivity, getResources().getString(R.string.loading_start_tip),Toast.LENGTH_SHORT);
											mActivity.toShowSplash();
										}
						}).show();

		} else {
			 // An empty or null server version skips the optional upgrade check entirely.
			 if (installRecords.getVerCode()!=null&&installRecords.getVerCode().length()>0) {
				String serviceVersionName =installRecords.getVerCode(); //服务端版本
				PackageManager packageManager = mActivity.getPackageManager();
				// Fallback used when the package lookup throws, so the comparison still runs
				// against "1.0".
				String packageVersionName = "1.0";
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(
							mActivity.getPackageName(), 0);
					packageVersionName = packInfo.versionName;
				} catch (Exception e) {
					DebugLog.printError(TAG, "版本升级 异常 NameNotFoundException:"+ e.getMessage());
				}

				// Compared component by component as numbers. For example, "1.2" against
				// "1.3" is negative, which counts as the server having a newer
				// version.
				if(compareVersionName(packageVersionName, serviceVersionName)<0){//前面比后面小负数，大正数 ,系统更新
					// A stored "nonWarn" of true, written by the never-remind button, suppresses
					// the optional dialog; the forced path above ignores it.
					Boolean notWarn = SharedPreUtils.getPreBooleanInfo(mActivity,"nonWarn");
					if(!notWarn){
						//=============是否有sdcard
						String sdcardstate = Environment.getExternalStorageState();
						// Without mounted external storage the user gets a toast and no dialog,
						// since the download is not offered.
						if(!sdcardstate.equals(Environment.MEDIA_MOUNTED)){
							ToaskShow.showToast(mActivity,getResources().getString(R.string.no_sdcard),Toast.LENGTH_SHORT);
						}else{ showUpgradDialog(installRecords.getApkdescribe(), installRecords.getApkUrl()); }
					}
				}
			}
		}
	}
	
	/**
	 * Compares dot-separated versions part by part, padding the shorter one with "0" parts.
	 * Examples: "1.2" versus "1.10" compares 2 with 10 and returns negative; "1.0" versus "1" pads
	 * to "1.0" and returns 0; "2.0b" versus "2.0a" fails numeric parsing on the second part and
	 * falls back to string order, returning positive. The first differing part decides the sign.
	 */
	static int compareVersionName(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Loops to the longer length so an extra trailing part such as "1.0.1" versus "1.0" still
		// counts: 1 against padded "0" gives positive.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Parts are trimmed so " 3" and "3" compare as equal numbers.
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			// Long parsing means "010" and "10" are equal and parts up to the long range compare
			// numerically rather than as text.
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				// Any part that is not a valid long, including an empty part from "1..2", is
				// compared as text, so "" sorts before "3".
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Optional upgrade prompt, not cancelable by back; each of its three buttons ends by returning
	 * to the splash through toShowSplash.
	 */
	private  void showUpgradDialog(String apkUpgradDescription, final String apkUrl) {
		new AlertDialog.Builder(mActivity)
				.setTitle("系统更新").setCancelable(false)  //注意按返回键无反应
				.setMessage(apkUpgradDescription)
				.setNegativeButton("不再提示",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Persisting "nonWarn" makes versionCheck skip this dialog on
								// later launches until the preference is cleared.
								SharedPreUtils.setBooleanToPre(mActivity,"nonWarn",true);
								mActivity.toShowSplash();
							}
						})
				.setNeutralButton("下次再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Defers without saving anything, so the dialog returns on the
								// next check.
								mActivity.toShowSplash();
								
							}
						})
				.setPositiveButton("立刻更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//启动service，并且回调apk文件地址。
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("apkUrl", apkUrl);
								intent.putExtras(bundle);
								intent.setClass(mActivity,UpdateService.class);
								// The update service receives the apk address in the "apkUrl"
								// extra and does the download.
								mActivity.startService(intent);
								ToaskShow.showToast(mActivity, getResources().getString(R.string.loading_start_tip),Toast.LENGTH_SHORT);
								mActivity.toShowSplash();
							}
						}).show();
	}
	
	@Override
	public void onResume() {
		super.onResume(); 

		// Reapplies the page chrome each time the page returns to the foreground, since other
		// pages change it.
		refreshUI();
	}
	
	@Override
	public void onPause() {
		super.onPause();  
		// Undoes the INVISIBLE title set by refreshUI so the next page starts with a visible
		// title.
		mActivity.getTitleWidget().setVisibility(ViewGroup.VISIBLE);
	}
	
	/**
	 * Wires views inside root; run on every onCreateView so the references always point at the
	 * current root's children.
	 */
	private void initRecoUI() {
		mActivity.showMenu(true);
		mActivity.setTittle("");
		
		mPullRefreshScrollView = (PullToRefreshScrollView) root.findViewById(R.id.recommend_scrollView);   
		// Pull-to-refresh reloads ads, live video and the main list but not announcements.
		mPullRefreshScrollView.setonRefreshListener(new PullToRefreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() { 
				// Set before any load so each loader called below receives true for its refresh
				// argument.
				refresh = true;
				
				// Offline refresh ends at once with message 3 and leaves refresh true until a
				// later load clears it.
				if(!CommonUtils.isNetOk(mActivity)){
					handler.sendEmptyMessage(3);
				}else{ 
				  loadAds();
				  loadLiveVideo();    // 加载电视直播
				  setValues();
				}  
			}  
		}); 
		adsView = (AdsView)root.findViewById(R.id.recommend_topads);
		noAdsView = (ImageView)root.findViewById(R.id.recommend_topads_noads);
		annview  = (AnnunceView) root.findViewById(R.id.ann_layout);
	}
	/**
	 * Ads and announcements start immediately; the heavier main list and live video start 10 ms
	 * later on a posted runnable, after onCreateView has returned its view.
	 */
	private void initData() {
		loadAds();
		loadAnnouncement();
		 // The Handler is built on the calling thread, which here is the one running onCreateView,
		 // so the runnable runs there too.
		 new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setValues();
				loadLiveVideo();
				
			}
		}, 10);
	}
	
	/**
	 * Home page chrome: menu and logo shown, search and recent view shown, title hidden, back
	 * button hidden and sort bar removed.
	 */
	public  void refreshUI(){
		mActivity.showMenu(true); 
		mActivity.setHideLogo(false);
		mActivity.setHideRecentView(false);
		mActivity.setHideSearch(false);
		// INVISIBLE keeps the title's space in the bar; onPause makes it visible again.
		mActivity.getTitleWidget().setVisibility(ViewGroup.INVISIBLE); 
		mActivity.setHideBackButton(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}
	
	
	
	/**
	 * 加载广告
	 */
	private void loadAds(){
		// Request parameters for the ad list at the main top position, sorted ascending by
		// "orders".
		Map<String, Object> Map5 = new HashMap<String, Object>();
		Map5.put("cls", "Advertisement_list");
		Map5.put("position", "ad_main_tp");//主页顶部广告位
		Map5.put("sort", "orders");
		Map5.put("dir", "asc");
		  
		String [] attrStrings = new String[]{"advertisementId","advName","adveUrl",
										"targetUrl","targetType","showTypeLimit","positions"};
		
		String[] columns = attrStrings;
		SqliteBufferUtil<TopAdItem> sqlite=new SqliteBufferUtil<TopAdItem>(mActivity);
		sqlite.setPageType(pageType);
		// Ads and announcements use a longer expire span (18000000) than the live video and main
		// lists (7200000).
		sqlite.setmExpireSpan(18000000);
		sqlite.loadData(Map5, TopAdItem.class,attrStrings, "TopAdsTable", 
				columns, null, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<TopAdItem> result) {
						// 100 is the success code checked by every callback here; any other result
						// leaves the banner as it was.
						if(result.getResult()==100){
							// An empty result swaps in the placeholder image so the header area is
							// not blank.
							if(result.getResultSet().size()==0){
								noAdsView.setVisibility(View.VISIBLE);
								adsView.setVisibility(View.GONE);
								DebugLog.printError(TAG, "没有取到广告");
							}else{ 
								noAdsView.setVisibility(View.GONE);
								adsView.setVisibility(View.VISIBLE);
								adsView.setAdsList(result.getResultSet()); 
							}
						} 
					}
		}, refresh);
	}
	
	
	/**
	 * 加载公告信息
	 */
	private void loadAnnouncement(){
		Map<String, Object> requestParams0 = new HashMap<String, Object>();
		requestParams0
				.put("cls", "Announcement_queryNewAnnouncementList");
		//公告不分页，取5条
		requestParams0.put("totalCount", 0);
		// Fixed window from the first item, step 5, newest first by beginTime, so at most five
		// announcements are requested.
		requestParams0.put("beginNum", 0);
		requestParams0.put("step", 5);
		requestParams0.put("sort", "beginTime");
		requestParams0.put("dir", "desc");  

		String[] xmlAttrs = new String[] { "announcementId", "title",
				"createTime" };

		SqliteBufferUtil<Announcement> sqlite = new SqliteBufferUtil<Announcement>(mActivity);
		sqlite.setPageType(pageType);
		sqlite.setmExpireSpan(18000000);
		// The same array serves as both parsed attributes and stored columns.
		sqlite.loadData(requestParams0, Announcement.class, xmlAttrs,
				"MainAnnouncementTable", xmlAttrs, null, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<Announcement> result) {
						// Only a successful result hides the loading dialog here; a failed result
						// leaves it to the main list callback.
						if (result.getResult() == 100) {
							
							// Shares the loading dialog with the main list callback; whichever
							// arrives first hides it.
							mActivity.showLoadingDialog(false);
							List<Announcement> list =result.getResultSet();
							if (list!=null&&list.size()!=0) {
								annview.setVisibility(View.VISIBLE);
								annview.setAnnList(list);
							}  else {
								annview.setVisibility(View.GONE);
								DebugLog.printError(TAG, "没有取到公告");
							}
						}
					}
				}, refresh);

	}
	
	/**
	 * Loads the recommended live TV channels, trims them to 0 to 3 or exactly 6, renders the strip
	 * and ends any pull-to-refresh.
	 */
	public void loadLiveVideo(){
		try{
			//电视直播			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "LiveVideo_list");
			map.put("programType", "recommend");  //注：是LiveVideo表中的
			map.put("recommendType", "liveVideo");

			String[] mainRecoAttrStrings = new String[] { "liveVideoId","programName", "flagImg", "nowBroadcast", "realName"};     
			String[] mainRecoColumns = new String[] {"liveVideoId", "programName","flagImg", "nowBroadcast", "realName"};
			SqliteBufferUtil sqlite = new SqliteBufferUtil<LiveVideo>(mActivity);
			sqlite.setmExpireSpan(7200000);	
			sqlite.setPageType(pageType);
			sqlite.loadData(map, LiveVideo.class, mainRecoAttrStrings, "MainLiveVideoTable", 
					mainRecoColumns, null, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {
						
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
							if(result.getResult() == 100) {
								
								// Starts from an empty list so an empty result hides the live TV
								// section in doLiveTvUIWork instead of reusing old items.
								mainLiveTvRecoList = new ArrayList<>();
								if (result.getResultSet()!=null && result.getResultSet().size()>0) {
									List<LiveVideo> tempForMainRecList=result.getResultSet();
									// Trimming rule: six or more keep the first 6 for two rows of
									// three; four or five keep the first 3; one to three are kept
									// as they are. For example 5 channels become 3, and 8 become
									// 6.
									if (tempForMainRecList.size()>=6) {
										mainLiveTvRecoList=tempForMainRecList.subList(0,6);
									}else if (tempForMainRecList.size()>3 &&tempForMainRecList.size()<6) {
									
										mainLiveTvRecoList = tempForMainRecList.subList(0, 3);
									}else {
										mainLiveTvRecoList = tempForMainRecList;
									}
								}
								// Rendering happens before message 1, so the strip is in place
								// when the refresh header closes.
								doLiveTvUIWork();
								
									handler.sendEmptyMessage(1);
							}
							// Cleared on any result, success or not, because it is shared with
							// setValues; whichever callback arrives first ends refresh mode.
							refresh = false;
						}
					}, refresh);
		}catch(Exception e){}
	}
	
	/**
	 * 赋值,初始化界面
	 */
	public void setValues() {
		// Loads the combined recommendation list, splits it by recommendType into the category
		// fields and renders each category; a failure reports a network error only when the
		// request was a refresh.
		DebugLog.printInfor(TAG, "首次加载");
		Map<String, Object> mainRecoMap = new HashMap<String, Object>(); 
		mainRecoMap.put("cls", "Home_recommendList");
		
		String[] mainRecoAttrStrings = new String[] {"programId", "programName",
				"recommendType", "playTime", "programImg", "totalSets",
				"updateSets", "nowBroadcast", "author"};
		String[] mainRecoColumns = new String[] {"programId", "programName",
				"recommendType", "playTime", "programImg", "totalSets",
				"updateSets", "nowBroadcast", "author","mark"};
		sqliteUtil.setmExpireSpan(7200000);
		sqliteUtil.setPageType(pageType);
		// Captured before the request because refresh may be cleared by the live video callback
		// before this callback runs; it decides between message 2 and 202.
		final boolean isRefresh = refresh;
		// The extra "mark" column is paired with the value TAG in the two arrays after the
		// columns, matching the mark set on each item below.
		sqliteUtil.loadData(mainRecoMap, MainRecomendPojo.class, mainRecoAttrStrings, "MainRecomendTable",
				mainRecoColumns,new String[]{"mark"},new String[]{TAG}, new DataLoadAsyncTask.OnDataLoadedSuccessListener<MainRecomendPojo>() {
					public void onDataLoadedSuccess(ResultSetsUtils<MainRecomendPojo> result) {
						if(result.getResult()==100){
							if(result.getResultSet()!=null&&result.getResultSet().size()>0){
								List<MainRecomendPojo> tempForMainRecList=result.getResultSet();
								// Stamps every returned item with TAG so its mark matches the
								// value paired with the "mark" column in the request.
								for (int i = 0; i < tempForMainRecList.size(); i++) {
									tempForMainRecList.get(i).setMark(TAG);
								}
								
								mainAudioRecoList=new ArrayList<MainRecomendPojo>();
								 mainLiveAudioRecoList = new ArrayList<MainRecomendPojo>();
								 mainMicroRecoList = new ArrayList<MainRecomendPojo>();
								 mainNetVideoRecoList = new ArrayList<MainRecomendPojo>();
								 mainSubjectRecoList = new ArrayList<MainRecomendPojo>();
								 mainTvVideoRecoList = new ArrayList<MainRecomendPojo>();
								 mainBookList = new ArrayList<MainRecomendPojo>();
								 mainMusicList =new ArrayList<MainRecomendPojo>();
								  
								 // Items are added in result order until a category is full:
								 // audio, liveAudio, book and music take at most 3; microblog,
								 // netVideo, subject and video take at most 6. Items of any other
								 // type are dropped.
								 for (MainRecomendPojo tempForMainRec : tempForMainRecList) {
										if (tempForMainRec.getRecommendType().equals("audio")){//点播 
											if (mainAudioRecoList!=null&&mainAudioRecoList.size()<3) {
												mainAudioRecoList.add(tempForMainRec);
											}
											
										}else if (tempForMainRec.getRecommendType().equals("liveAudio")) {//广播
											if (mainLiveAudioRecoList!=null&&mainLiveAudioRecoList.size()<3) {
												mainLiveAudioRecoList.add(tempForMainRec);
											}
											
										} else if (tempForMainRec.getRecommendType().equals("microblog")){//第一视听
											if (mainMicroRecoList.size()<6) {  
												mainMicroRecoList.add(tempForMainRec); 
											}
											
										}else if (tempForMainRec.getRecommendType().equals("netVideo")) { //网络视频
											if (mainNetVideoRecoList.size()<6) {
												mainNetVideoRecoList.add(tempForMainRec); 
											}
											
										}else if (tempForMainRec.getRecommendType().equals("subject")){
											if (mainSubjectRecoList.size()<6) {
												mainSubjectRecoList.add(tempForMainRec); 
											}
											
										}else if (tempForMainRec.getRecommendType().equals("video")) {  //电视点播
											if (mainTvVideoRecoList.size()<6) {
												mainTvVideoRecoList.add(tempForMainRec); 
											}
											
										}else if (tempForMainRec.getRecommendType().equals("book")){
											if (mainBookList!=null&&mainBookList.size()<3) { //只显示三条
												mainBookList.add(tempForMainRec);
											}
											 
										}else if (tempForMainRec.getRecommendType().equals("music")) {
											if (mainMusicList!=null&&mainMusicList.size()<3) {
												mainMusicList.add(tempForMainRec);
											}
										}
									}
								 // Six-item categories with four or five entries are cut back to
								 // 3, so each ends with 0 to 3 or exactly 6 items. For example 5
								 // video items become 3, while 6 stay for the two-row layout.
								 if (mainTvVideoRecoList.size()>3&&mainTvVideoRecoList.size()<6) {
									 mainTvVideoRecoList=mainTvVideoRecoList.subList(0,3);
								}
								 if (mainNetVideoRecoList.size()>3&&mainNetVideoRecoList.size()<6) {
									 mainNetVideoRecoList = mainNetVideoRecoList.subList(0, 3);
								}
								 if (mainSubjectRecoList.size()>3&&mainSubjectRecoList.size()<6) {
									 mainSubjectRecoList = mainSubjectRecoList.subList(0, 3);
								}
								 if (mainMicroRecoList.size()>3&&mainMicroRecoList.size()<6) {
									 mainMicroRecoList = mainMicroRecoList.subList(0, 3);
								}
								 // Every category list has just been assigned, which the render
								 // methods need since they read the sizes without null checks.
								 doAudioUIWork();
								 doLiveAudioUIWork();  
								 doMicroUIWork();
								 doNetTvUIWork();
								 doSubjectUIWork();
								 doTvUIWork();
								 doBookUIWork();
								 doMusicUIWork();
								 
							}else {
								DebugLog.printError(TAG, "推荐页中 没有分类");
							}
							// Runs on both branches of a successful result, so an empty list still
							// hides the dialog and closes the refresh header.
							mActivity.showLoadingDialog(false);
							handler.sendEmptyMessage(1);
						}else{
							mActivity.showLoadingDialog(false);
							// Failure during pull-to-refresh shows the network error state with 2;
							// on a first load it sends 202, which handler ignores.
							if(isRefresh){
								handler.sendEmptyMessage(2);
							}else{
								handler.sendEmptyMessage(202);
							}
						}
						// Cleared after every result so the next plain load does not bypass the
						// cache as a refresh.
						refresh = false;
					}
				}, refresh);
	}  
	
	/**
	 * 推荐页中电视直播UI展示
	 */
	private void doLiveTvUIWork() {

		// An empty list hides the strip and its title; a filled one shows the strip, its title and
		// the divider view below it.
		if (mainLiveTvRecoList.size() > 0) { 

			root.findViewById(R.id.mScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_liveVideoTitle).setVisibility(View.VISIBLE);

			root.findViewById(R.id.mScrollView_below).setVisibility(View.VISIBLE);
			  
			List<LiveVideo> listTotal = mainLiveTvRecoList;

			// Only a six-item list reaches here, split into two rows of three; shorter lists go to
			// the single-row branch below.
			if (listTotal.size() >= line_num) {

				// Drops a last item when the count is odd, so the two rows have equal length; this
				// removes it from the list passed in, which here is a view of the loaded result.
				if (listTotal.size() % 2 != 0) {// 判断list的大小 移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<LiveVideo> listOne = listTotal.subList(0, listTotal.size() / 2);
				// subList returns views of listTotal, so listOne and listTwo reflect it and must
				// not be structurally changed afterwards.
				List<LiveVideo> listTwo = listTotal.subList(listTotal.size() / 2, listTotal.size());

				@SuppressWarnings("rawtypes")
				RecommendVideoItem<LiveVideo> liveVideoOneItem = new RecommendVideoItem<LiveVideo>(mActivity, listOne, "liveVideo");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<LiveVideo> liveVideoTwoItem = new RecommendVideoItem<LiveVideo>(mActivity, listTwo, "liveVideo");

				PrintLog.printError(TAG, listOne.size() + ":::" + listTwo.size());
				((HorizontalScrollView) root.findViewById(R.id.mScrollView)).removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				// The second row gets 20 pixels of top padding here; the other two-row strips use
				// 40.
				trTwo.setPadding(0, 20, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.mScrollView)).addView(table);

			} else {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<LiveVideo> liveVideoItem = new RecommendVideoItem<LiveVideo>(mActivity, mainLiveTvRecoList, "liveVideo");
				((HorizontalScrollView) root.findViewById(R.id.mScrollView)).removeAllViews();
				((HorizontalScrollView) root.findViewById(R.id.mScrollView)).addView(liveVideoItem);
			}

			// Tapping the title opens the category list page on tab index 0 with its popup turned
			// off.
			root.findViewById(R.id.recommend_liveVideoTitle)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Bundle liveVideoArg = new Bundle();
							liveVideoArg.putInt("index", 0);
							NotScrollCommonListFragment liveVideoFragment = new NotScrollCommonListFragment();
							liveVideoFragment.setArguments(liveVideoArg);
							NotScrollCommonListFragment.showPop = false;
							setFragment(liveVideoFragment);

						}
					});
		} else {
			// Hides the strip and title; the divider below is left as it is.
			root.findViewById(R.id.mScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_liveVideoTitle).setVisibility(View.GONE);
			DebugLog.printError(TAG, "推荐页中 没有电视直播数据 " + " 隐藏该分类");
		}
			
	}
	/**
	 * 推荐页中点播UI展示
	 */
	private void doTvUIWork() {

		// Same layout as the live TV strip, built from mainTvVideoRecoList with item type "video".
		if (mainTvVideoRecoList.size() > 0) { 

			root.findViewById(R.id.videoScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_videoTitle).setVisibility(View.VISIBLE);

			root.findViewById(R.id.videoScrollView_below).setVisibility(View.VISIBLE);
			
			List<MainRecomendPojo> listTotal = mainTvVideoRecoList;  

			// Reached only with exactly six items, giving two rows of three.
			if (listTotal.size() >= line_num) {

				if (listTotal.size() % 2 != 0) {// 判断list的大小 移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<MainRecomendPojo> listOne = listTotal.subList(0, listTotal.size() / 2);
				List<MainRecomendPojo> listTwo = listTotal.subList(listTotal.size() / 2, listTotal.size());

				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne, "video");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoTwoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listTwo, "video");

				((HorizontalScrollView) root.findViewById(R.id.videoScrollView)).removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				// 40 pixels between the two rows.
				trTwo.setPadding(0, 40, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.videoScrollView)).addView(table);

			} else {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<MainRecomendPojo> videoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, mainTvVideoRecoList, "video");
				((HorizontalScrollView) root.findViewById(R.id.videoScrollView)).removeAllViews();
				((HorizontalScrollView) root.findViewById(R.id.videoScrollView)).addView(videoItem);
			}

			root.findViewById(R.id.recommend_videoTitle).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Bundle videoArg = new Bundle();
							// Opens the list page on tab index 1; each category title passes its
							// own index: 0 live TV, 1 video, 2 net video, 3 microblog, 4 music, 5
							// live audio, 6 audio, 7 book.
							videoArg.putInt("index", 1);
							NotScrollCommonListFragment videoFragment = new NotScrollCommonListFragment();
							videoFragment.setArguments(videoArg);
							NotScrollCommonListFragment.showPop = false;
							setFragment(videoFragment);
						}
					});
		} else {
			DebugLog.printError(TAG, "推荐页中 没有电视点播数据 " + " 隐藏该分类");
			root.findViewById(R.id.videoScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_videoTitle).setVisibility(View.GONE);
		}
	}
	/**
	 * 推荐页中网络视频UI展示
	 */
	private void doNetTvUIWork() {

		// Same strip layout for net video items, opening tab index 2 on the title.
		if (mainNetVideoRecoList.size() > 0) { 

			root.findViewById(R.id.netVideoScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_netVideoTitle).setVisibility(View.VISIBLE);

			root.findViewById(R.id.netVideoScrollView_below).setVisibility(View.VISIBLE);
			 
			List<MainRecomendPojo> listTotal = mainNetVideoRecoList;

			if (listTotal.size() >= line_num) {

				if (listTotal.size() % 2 != 0) {// 判断list的大小 移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<MainRecomendPojo> listOne = listTotal.subList(0, 
						listTotal.size() / 2 );
				List<MainRecomendPojo> listTwo = listTotal.subList(listTotal.size() / 2, listTotal.size());

				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne, "netVideo");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoTwoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listTwo, "netVideo");

				((HorizontalScrollView) root.findViewById(R.id.netVideoScrollView)).removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				trTwo.setPadding(0, 40, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.netVideoScrollView)).addView(table);

			} else {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<MainRecomendPojo> videoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, mainNetVideoRecoList, "netVideo");
				((HorizontalScrollView) root.findViewById(R.id.netVideoScrollView)).removeAllViews();
				((HorizontalScrollView) root.findViewById(R.id.netVideoScrollView)).addView(videoItem);
			}

			root.findViewById(R.id.recommend_netVideoTitle)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Bundle netVideoArg = new Bundle();
							netVideoArg.putInt("index", 2);
							NotScrollCommonListFragment netVideoFragment = new NotScrollCommonListFragment();
							netVideoFragment.setArguments(netVideoArg);
							NotScrollCommonListFragment.showPop = false;
							setFragment(netVideoFragment);
						}
					});
		} else {
			DebugLog.printError(TAG, "推荐页中 没有网络视频数据 " + " 隐藏该分类");
			root.findViewById(R.id.netVideoScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_netVideoTitle).setVisibility(View.GONE);

		}
	}  
	
	private void doLiveAudioUIWork() {

		// Live audio lists hold at most 3 items, so in practice this always takes the single-row
		// branch.
		if (mainLiveAudioRecoList.size() > 0) { 

			root.findViewById(R.id.liveAudioScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_liveAudioTitle).setVisibility(View.VISIBLE);

			root.findViewById(R.id.liveAudioScrollView_below).setVisibility(View.VISIBLE);
   
			List<MainRecomendPojo> listTotal = mainLiveAudioRecoList;

			if (listTotal.size() >= line_num) {

				if (listTotal.size() % 2 != 0) {// 判断list的大小 移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<MainRecomendPojo> listOne = listTotal.subList(0, listTotal.size() / 2);
				List<MainRecomendPojo> listTwo = listTotal.subList(listTotal.size() / 2, listTotal.size());
				
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne, "liveAudio");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoTwoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listTwo, "liveAudio");

				((HorizontalScrollView) root.findViewById(R.id.liveAudioScrollView)).removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				trTwo.setPadding(0, 40, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.liveAudioScrollView)).addView(table);

			} else {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<MainRecomendPojo> videoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, mainLiveAudioRecoList, "liveAudio");
				((HorizontalScrollView) root.findViewById(R.id.liveAudioScrollView)).removeAllViews();
				((HorizontalScrollView) root.findViewById(R.id.liveAudioScrollView)).addView(videoItem);
			}

			root.findViewById(R.id.recommend_liveAudioTitle)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Bundle audioLiveArg = new Bundle();
							audioLiveArg.putInt("index", 5);
							NotScrollCommonListFragment audioLiveFragment = new NotScrollCommonListFragment();
							audioLiveFragment.setArguments(audioLiveArg);
							NotScrollCommonListFragment.showPop = false;
							setFragment(audioLiveFragment);
						}
					});
		} else { 
			DebugLog.printError(TAG, "推荐页中 没有广播直播数据  " + " 隐藏该分类");
			root.findViewById(R.id.liveAudioScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_liveAudioTitle).setVisibility(
					View.GONE);
		}
	}
	
	/**
	 * 推荐页中广播点播UI展示
	 */
	private void doAudioUIWork() {

		// Audio lists hold at most 3 items, so the single-row branch is the one used; the title
		// opens tab index 6.
		if (mainAudioRecoList.size() > 0) {

			root.findViewById(R.id.audioScrollView)
					.setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_audioTitle).setVisibility(
					View.VISIBLE);

			root.findViewById(R.id.audioScrollView_below).setVisibility(View.VISIBLE);
			
			List<MainRecomendPojo> listTotal = mainAudioRecoList;
			// Same two-row rule as the other strips, kept although setValues caps this list below
			// line_num.
			if (listTotal.size() >= line_num) {

				if (listTotal.size() % 2 != 0) {// 判断list的大小 移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<MainRecomendPojo> listOne = listTotal.subList(0,
						listTotal.size() / 2);
				List<MainRecomendPojo> listTwo = listTotal.subList(
						listTotal.size() / 2, listTotal.size());
				
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, listOne, "audio");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoTwoItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, listTwo, "audio");

				
				((HorizontalScrollView) root.findViewById(R.id.audioScrollView))
						.removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				trTwo.setPadding(0, 40, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.audioScrollView))
						.addView(table);

			} else {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<MainRecomendPojo> videoItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, mainAudioRecoList, "audio");
				((HorizontalScrollView) root.findViewById(R.id.audioScrollView))
						.removeAllViews();
				((HorizontalScrollView) root.findViewById(R.id.audioScrollView))
						.addView(videoItem);
			}

			root.findViewById(R.id.recommend_audioTitle).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {

							Bundle audioDemandArg = new Bundle();
							audioDemandArg.putInt("index", 6);
							NotScrollCommonListFragment audioDemandFragment = new NotScrollCommonListFragment();
							audioDemandFragment.setArguments(audioDemandArg);
							NotScrollCommonListFragment.showPop = false;
							setFragment(audioDemandFragment);
						}
					});
		} else {
			DebugLog.printError(TAG, "推荐页中 没有广播点播数据 " + " 隐藏该分类");
			root.findViewById(R.id.audioScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_audioTitle).setVisibility(
					View.GONE);
		}
		
	}
	private void doMusicUIWork() {

		// Music lists hold at most 3 items; unlike the video strips, an empty list also hides the
		// divider below.
		if (mainMusicList.size() > 0) {

			root.findViewById(R.id.recommend_musicTitle).setVisibility(View.VISIBLE);
			root.findViewById(R.id.musicScrollView).setVisibility(View.VISIBLE);

			root.findViewById(R.id.musicScrollView_below).setVisibility(View.VISIBLE);

			List<MainRecomendPojo> listTotal = mainMusicList;
			// Same two-row rule, unreachable for lists capped at 3 by setValues.
			if (listTotal.size() >= line_num) {
				if (listTotal.size() % 2 != 0) {// 判断list的大小移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<MainRecomendPojo> listOne = listTotal.subList(0, listTotal.size() / 2);
				List<MainRecomendPojo> listTwo = listTotal.subList(listTotal.size() / 2, listTotal.size());

				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne, "music");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoTwoItem = new RecommendVideoItem<MainRecomendPojo>(mActivity, listTwo, "music");

				((HorizontalScrollView) root.findViewById(R.id.musicScrollView))
						.removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				trTwo.setPadding(0, 40, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.musicScrollView))
						.addView(table);

			} else {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<MainRecomendPojo> videoItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, mainMusicList, "music");
				((HorizontalScrollView) root.findViewById(R.id.musicScrollView))
						.removeAllViews();
				((HorizontalScrollView) root.findViewById(R.id.musicScrollView))
						.addView(videoItem);
			}

			root.findViewById(R.id.recommend_musicTitle).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {

							// 已有分类列表页时直接切换到音乐
							if(NotScrollCommonListFragment.getInStance()!=null ){
								// Reuses the existing list page instead of building a new one,
								// then switches it to tab 4 after it is loaded.
								NotScrollCommonListFragment.getInStance();
								NotScrollCommonListFragment.showPop = false;
								setFragment(NotScrollCommonListFragment.getInStance());
								NotScrollCommonListFragment.getInStance().changeViewIndex(4);
							}else{
								Bundle musicArg = new Bundle();
								musicArg.putInt("index", 4);
								NotScrollCommonListFragment musicFragment = new NotScrollCommonListFragment();
								musicFragment.setArguments(musicArg);
								NotScrollCommonListFragment.showPop = false;
								setFragment(musicFragment);
							}

						} 
					});
		} else {
			DebugLog.printError(TAG, "推荐页中 没有音乐数据 隐藏该分类");
			root.findViewById(R.id.recommend_musicTitle).setVisibility(View.GONE);
			root.findViewById(R.id.musicScrollView).setVisibility(View.GONE);

			root.findViewById(R.id.musicScrollView_below).setVisibility(View.GONE);
		}
		
	}
	/**
	 * 推荐页中第一视听UI展示
	 */
	private void doMicroUIWork() {

		// Microblog strip with the usual layout: two rows for exactly six items, one row
		// otherwise; the title opens tab index 3.
		if (mainMicroRecoList.size() > 0) {

			root.findViewById(R.id.recommend_microblogTitle).setVisibility(
					View.VISIBLE);
			root.findViewById(R.id.microblogScrollView).setVisibility(View.VISIBLE);

			root.findViewById(R.id.microblogScrollView_below).setVisibility(View.VISIBLE);
			List<MainRecomendPojo> listTotal = mainMicroRecoList;

			if (listTotal.size() >= line_num) {

				if (listTotal.size() % 2 != 0) {// 判断list的大小 移除最后一个
					listTotal.remove(listTotal.size() - 1);
				}
				// 分成两行放入listOne listTwo中
				List<MainRecomendPojo> listOne = listTotal.subList(0,
						listTotal.size() / 2);
				List<MainRecomendPojo> listTwo = listTotal.subList(
						listTotal.size() / 2, listTotal.size());
				   
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, listOne, "microblog");
				@SuppressWarnings("rawtypes")
				RecommendVideoItem<MainRecomendPojo> liveVideoTwoItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, listTwo, "microblog");

				((HorizontalScrollView) root
						.findViewById(R.id.microblogScrollView)).removeAllViews();
				TableLayout table = new TableLayout(mActivity.getBaseContext());
				// 1 添加view
				TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem);
				table.addView(trOne);
				// 2 添加view
				TableRow trTwo = new TableRow(mActivity.getBaseContext());
				trTwo.addView(liveVideoTwoItem);
				trTwo.setPadding(0, 40, 0, 0);
				table.addView(trTwo);
				((ViewGroup) root.findViewById(R.id.microblogScrollView))
						.addView(table);

			} else {

				@SuppressWarnings({ "rawtypes", "unchecked" })
				RecommendVideoItem<MainRecomendPojo> videoItem = new RecommendVideoItem<MainRecomendPojo>(
						mActivity, mainMicroRecoList, "microblog");

				((HorizontalScrollView) root
						.findViewById(R.id.microblogScrollView)).removeAllViews();
				((HorizontalScrollView) root
						.findViewById(R.id.microblogScrollView)).addView(videoItem);
			}

			root.findViewById(R.id.recommend_microblogTitle).setOnClickListener(
					new View.OnClickListener() { 
						public void onClick(View v) {

							Bundle mircArg = new Bundle();
							mircArg.putInt("index", 3);
							NotScrollCommonListFragment mircFragment = new NotScrollCommonListFragment();
							mircFragment.setArguments(mircArg);
							NotScrollCommonListFragment.showPop = false;
							setFragment(mircFragment);

						}
					});
		} else {
			DebugLog.printError(TAG, "推荐页中 没有第一视听数据 ,隐藏该列表"
					+ " 隐藏该分类");
			root.findViewById(R.id.recommend_microblogTitle).setVisibility(View.GONE);
			root.findViewById(R.id.microblogScrollView).setVisibility(View.GONE);
			
			root.findViewById(R.id.microblogScrollView_below).setVisibility(View.GONE);

		}
	}
	/**
	 * 推荐页中话题分类暂不展示
	 */
	private void doSubjectUIWork() {
	}
	/**
	 * 推荐页中图书UI展示
	 */
	private void doBookUIWork() {

		// Books always use one row, since the list holds at most 3 items; an empty list hides
		// title, strip and divider.
		if (mainBookList.size() > 0) {

			root.findViewById(R.id.recommend_bookTitle).setVisibility(View.VISIBLE);
			root.findViewById(R.id.bookScrollView).setVisibility(View.VISIBLE);

			root.findViewById(R.id.bookScrollView_below).setVisibility(View.VISIBLE);

			List<MainRecomendPojo> listTotal = mainBookList;
			// The whole list goes to one item view with type "book".
			RecommendVideoItem<MainRecomendPojo> bookItem = new RecommendVideoItem<MainRecomendPojo>(
					mActivity, listTotal, "book");

			((HorizontalScrollView) root.findViewById(R.id.bookScrollView))
					.removeAllViews();
			((HorizontalScrollView) root.findViewById(R.id.bookScrollView))
					.addView(bookItem);

			root.findViewById(R.id.recommend_bookTitle).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							Bundle readArg = new Bundle();
							readArg.putInt("index", 7);
							NotScrollCommonListFragment readFragment = new NotScrollCommonListFragment();
							NotScrollCommonListFragment.showPop = false;
							readFragment.setArguments(readArg);
							setFragment(readFragment);
						}
					});
			// A view keeps one click listener, so this one is the handler in effect: it reuses the
			// existing list page and switches it to tab 7, or builds a new one with index 7.
			root.findViewById(R.id.recommend_bookTitle).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// 已有分类列表页时直接切换到图书
							if(NotScrollCommonListFragment.getInStance()!=null ){
								NotScrollCommonListFragment.getInStance();
								NotScrollCommonListFragment.showPop = false;
								setFragment(NotScrollCommonListFragment.getInStance());
								NotScrollCommonListFragment.getInStance().changeViewIndex(7);
							}else{
								Bundle readArg = new Bundle();
								readArg.putInt("index", 7);
								NotScrollCommonListFragment readFragment = new NotScrollCommonListFragment();
								NotScrollCommonListFragment.showPop = false;
								readFragment.setArguments(readArg);
								setFragment(readFragment);
							}
						}
					});
		} else {
			DebugLog.printError(TAG, "推荐页中 没有图书数据 ,隐藏该列表"
					+ " 隐藏该分类");

			root.findViewById(R.id.recommend_bookTitle).setVisibility(View.GONE);
			root.findViewById(R.id.bookScrollView).setVisibility(View.GONE);
			 
			root.findViewById(R.id.bookScrollView_below).setVisibility(View.GONE);

		}
	}

	/**
	 * Sets a mark string on each element according to type: "recommend" for most, "audioRecommend"
	 * for liveAudio, "netVideoRecommend" for netVideo, "musicRecommend" for music.
	 */
	public void setMark(List<?> list, String type) {
		DebugLog.printInfor(TAG, "推荐页设置区分字段");
		// Null or empty lists do nothing, and an unknown type leaves the elements unchanged.
		if (list != null&&list.size()>0) {
			for (Object object : list) {
				// Each branch casts to one class, so a list whose elements are not of that class
				// throws ClassCastException; liveAudio elements are cast to LiveVideo and music
				// elements to Audio.
				if ("liveVideo".equals(type)) {
					((LiveVideo) object).setMark("recommend");
				}else if ("video".equals(type)) {
					((Video) object).setMark("recommend");
				}else if ("liveAudio".equals(type)) {
					((LiveVideo) object).setMark("audioRecommend");
				}else if ("audio".equals(type)) {
					((Audio) object).setMark("recommend");
				}else if ("netVideo".equals(type)) {
					((Video) object).setMark("netVideoRecommend");
				}else if ("music".equals(type)) {
					((Audio) object).setMark("musicRecommend");  
				}else if ("microblog".equals(type)) {
					((Microblog) object).setMark("recommend");
				}else if ("book".equals(type)) {
					((Book) object).setMark("recommend");
				}else if ("subject".equals(type)) {
					((Subject) object).setMark("recommend");
				}
			}
		}
	}
	
	
	/**
	 * Maps load outcomes to the refresh container: 1 completes, 2 shows a network error, 3 shows
	 * no network.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) { 
			case 1:
				mPullRefreshScrollView.onRefreshComplete();
				break;  
			case 2:
				mPullRefreshScrollView.onRefreshNetError();
				break;
			case 3:
				mPullRefreshScrollView.onRefreshNoNet();
				break;
			// Covers 202 from a failed first load, which needs no refresh state change.
			default:
				break;
			}
			super.handleMessage(msg);  
		}; 
	};
	
	/**
	 * Selects the sort tab of the bottom menu, plays its animation, then loads the given fragment
	 * with true as the second argument.
	 */
	private void setFragment(BaseFragment fragment) {
		mActivity.setmCurrentSelectedMenuId(R.id.bottom_menu_radio_sort);
		mActivity.changeMenuAnimation(R.id.bottom_menu_radio_sort);
		mActivity.loadFragment(fragment,true);  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false to the caller.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage((String) getResources().getText(R.string.exit_tip))
					.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// 退出时重置初始化标记
								SharedPreUtils.setBooleanToPre(getActivity(), "initSuccess", false);
								// Exit path: reset the stored "initSuccess" flag, call the music
								// SDK's exitApp, send the home intent, then finish the activity.
								InitCmmInterface.exitApp(getActivity());
								// Launching the home screen moves the user out of the app before
								// this activity finishes.
								Intent intent = new Intent(Intent.ACTION_MAIN);   
					            intent.addCategory(Intent.CATEGORY_HOME);   
					            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					            startActivity(intent);
					            mActivity.finish();
							}
					}).setNegativeButton("继续观看",
								new DialogInterface.OnClickListener() {
										@Override
											public void  onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
					}).show();
			// Back is consumed at once; the dialog decides later whether the app exits.
			result = true;
		}
		return result;
		
	}
	/**
	 * Returns the instance set at the end of onCreateView, or null before any view was created.
	 */
	public static RecomFragment getInStance() {
		return inStance;
	}
	/**
	 * 根据网络状态设置推荐页的页面类型
	 */
	public void JudgeNet(){
		// Only the pageType used by the next loads changes; loads already started keep the value
		// they were given.
		if(!CommonUtils.isNetOk(mActivity)){
		pageType = "noDatas";
		}else {
			pageType = "recommend";
		}
	}
}
