/*
 * Shows the detail screen for an on-demand TV video, with a player on top, a related-episode list
 * that may be split into month tabs, and a comment tab. On first creation it reads the program and
 * video ids from the arguments and fetches the video record. That record's listener then loads
 * either the month list, which goes on to load the episode list, or the episode list directly.
 * These loads fill the shared fields `video`, `videoId`, `playList` and `customerCollectionId`,
 * which every later handler reads. Each playback switch updates `videoId`, highlights the row,
 * fetches the record again with the after-login listener, and restarts the player with a
 * completion callback that chains to `getNext`. Orientation changes swap between the small and big
 * media controllers and resize the player container.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.TvDemandMounthAdapter;
import com.torreren.adapter.TvDemandRelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.CommentListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.player.VideoBigMediaController;
import com.torreren.player.VideoSmallMediaController;
import com.torreren.player.VitamioVideoView;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 电视点播详情页fragment类
 */
@SuppressLint("NewApi")
public class TvDemandDetailsFragment extends BaseFragment {
	/**
	 * Argument key for the program id; `onCreateView` reads it into `programId`, which a loaded
	 * video's own program later replaces.
	 */
	public static final String KEY_PROGRAMTYPE_ID = "programTypeId";
	public static final String KEY_VIDEO_ID = "tvDemand_videoId";
	private ViewGroup root;
	private PullToRefreshListView relPullListView;
	private String videoId;
	private String programId;
	private String fromPage;
	/**
	 * "1" means the episode list is queried by month period (`playTime`); any other value queries
	 * the plain program list. It is set to "1" when a non-empty month list arrives, or copied from
	 * the loaded video.
	 */
	private String isMounth = "0";// 0非月
	/**
	 * The selected month period: the first month entry at first, then whichever month is tapped.
	 * It is sent as `demandPeriod`, used as the cache key `mark`, and written into each listed
	 * video's mark.
	 */
	private String playTime;
	private Video video;
	private TvDemandMounthAdapter mounthAdapter;
	private HorizontalScrollView mScrollView;
	private GrapeGridView mounthGridView;
	private BaseActivity mActivity;
	/**
	 * 0 is the related-list tab and 1 the comment tab; the tab click handlers compare against it
	 * so that tapping the current tab does not reload it.
	 */
	private int currentTab;
	private VitamioVideoView player;
	private ImageView collectionView, shareButton, back;
	private TextView title;

	CollectionButtonOnClickListener collection;
	private CommentView commentView;
	
	/**
	 * -1 means the video is not collected; any other value is the id the server returned. It is
	 * passed into each new `CollectionButtonOnClickListener`.
	 */
	private int customerCollectionId;
	/**
	 * Episodes used by previous, next and auto-next. Each non-empty list load replaces it; while
	 * it is still null, the switching methods seed it with just one video.
	 */
	private List<Video> playList;
	private boolean isFullScreen = false;
	private RelativeLayout playerContainer;
	private CustomerCommentView commentLayout;// 评论的视图
	/**
	 * Id of the video last started by `prePlay`. It starts as "-1", so the first `prePlay(false)`
	 * for any real id differs and starts playback.
	 */
	private String currentPlayedVideoId = "-1";// 标示当前播放的视频的ID
	private ImageView playButton;


	/**
	 * Loads the episode list through the local table "TvDemandTable" and fills the pull list with
	 * the rows.
	 */
	private SqliteBufferUtil<Video> sqliteUtil;
	/**
	 * 用于在窗口没被全屏之前，存放窗口的宽和高
	 */
	private int mWidthBeforeFullScreen, mHeightBeforeFullScreen;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a `BaseActivity`, or this cast throws `ClassCastException`.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is kept across view recreation. The first time, it is inflated and the
		// data loads start. Later, the old tree is detached from its previous parent so it can be
		// returned again, and the video record is fetched again with the after-login listener to
		// refresh the collection state.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.tvdemanddetails,
					container, false);
			sqliteUtil = new SqliteBufferUtil<Video>(mActivity);
			mActivity.showLoadingDialog(true);
			// `getArguments()` must be non-null here; a missing "from" entry leaves `fromPage`
			// null, and the request then omits it.
			programId = getArguments().getString(KEY_PROGRAMTYPE_ID);
			videoId = getArguments().getString(KEY_VIDEO_ID);
			fromPage = getArguments().getString("from");
			refreshUI();
			findViews();

			// With a video id, the video record comes first and its listener picks the list type.
			// Without one, the month list loads directly, and its callback then loads the program
			// list.
			if (videoId != null) {
				// 加载视频
				loadVideoView(firstViewLoadedSuccessListener);
			} else {
				setMounthListValue();
			}
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
			refreshUI();
			loadVideoView(afterLoginViewLoadedSuccessListener);
		}
		// 获取状态栏高度
		Rect frame = new Rect();
		// The top of the visible display frame gives the status bar height; it is stored under
		// "statusBarHeight" in shared preferences.
		mActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		PrintLog.printError(TAG, "获取状态栏高度：" + statusBarHeight);
		SharedPreUtils.setIntToPre(mActivity, "statusBarHeight", statusBarHeight);
		// The static `instance` points at the live fragment from view creation until `onDestroy`.
		instance = this;
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The share button is shown only in portrait; landscape hides it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
		// Dismisses the player's loading indicators so they do not stay on screen while paused.
		if (player != null) {
			player.hideLoading();
			if (player.getPrepareLoadingDialog() != null) {
				player.getPrepareLoadingDialog().dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setShowHeader(false);
		if (video != null) {
			// `returnType` records why the screen was left. For "onHomeKey" or "commentType", the
			// saved position is looked up under a key built from the customer id and video id. For
			// example, customer 7 and video 42 give "videoWatchTime7video42", and the player seeks
			// to that value. "onScreenOff" only shows the prepare indicator.
			String returnType = SharedPreUtils.getPreStringInfo(mActivity,
					"returnType");
			if ("onHomeKey".equals(returnType)
					|| "commentType".equals(returnType)) {
				String key = "videoWatchTime"
						+ ApplicationHelper.getApplicationHelper()
								.getCustomerId()
						+ "video"
						+ video.getVideoId();
				int watchTime = SharedPreUtils.getPreIntInfo(mActivity, key);
				if (player != null) {
					player.seekTo(watchTime);
					player.showLoading();
				}
			} else if ("onScreenOff".equals(returnType)) {
				if (player != null) {
					player.showPrepareLoad();
				}
			}
		}
		// When the activity is locked to landscape, the fullscreen window flag is cleared and the
		// menu hidden.
		if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.showMenu(false);
		}

	}
	/**
	 * Static reference to the live fragment; it is set in `onCreateView` and cleared in
	 * `onDestroy`.
	 */
	public static TvDemandDetailsFragment instance;
	@Override
	public void onDestroy() {
		mActivity.setShowHeader(true);
		// Cleared only when it still refers to this fragment, so a newer fragment's reference is
		// kept.
		if (instance == this) {
			instance = null;
		}
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	private void findViews() {

		collectionView = (ImageView) root
				.findViewById(R.id.video_video_collection);
		
		relPullListView = (PullToRefreshListView) root
				.findViewById(R.id.tvDemadnPullList);
		// Removes the divider and cache colour and disables the scrolling cache so the list draws
		// with its own selector background.
		relPullListView.getListView().setDivider(null);
		relPullListView.getListView().setCacheColorHint(0);
		relPullListView.getListView().setScrollingCacheEnabled(false);
		relPullListView.getListView().setSelector(
                R.drawable.details_list_bg);
		// 月份横向滚动条
		mScrollView = (HorizontalScrollView) root
				.findViewById(R.id.tvDemand_mScrollView);
		mounthGridView = (GrapeGridView) root
				.findViewById(R.id.tvDemand_mGridView);
		mounthGridView.setSelector(new ColorDrawable(0));
		mScrollView.setHorizontalScrollBarEnabled(false);

		playerContainer = (RelativeLayout) root
				.findViewById(R.id.tvdemand_container);
		// 播放器
		player = (VitamioVideoView) root.findViewById(R.id.tvDemand_smallplayer);
		player.setVisibility(View.VISIBLE);
		// `video` is usually still null here because the record loads asynchronously;
		// `setSmallController` later rebuilds this controller with the loaded video.
		VideoSmallMediaController controller = new VideoSmallMediaController(
				mActivity, this,
				"video", video);
		if (player != null) {
			player.setMediaController(controller);
		}
		commentLayout = (CustomerCommentView) root
				.findViewById(R.id.tv_demandComment);
		// 标题
		title = (TextView) root.findViewById(R.id.td_top_control_title);
		// 头部返回按钮
		back = (ImageView) root.findViewById(R.id.tvdemand_header_image);
		// 分享
		shareButton = (ImageView) root.findViewById(R.id.td_top_control_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMethod(v);
			}
		});
		// 评论
		ImageView commentButton = (ImageView) root
				.findViewById(R.id.td_top_control_commentButton);
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comments open only with a network connection; otherwise a toast is shown.
				if (mActivity.isNetOk()) {
					commentInterface(v);
				} else {
					ToaskShow.showToast(mActivity, getResources().getString(
							R.string.comment_fail),
							Toast.LENGTH_LONG);
				}
			}
		});
		// 全屏
		ImageView fullscreenButton = (ImageView) root
				.findViewById(R.id.td_top_control_fullscreen);
		fullscreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActivity.isNetOk()) {
					// Fullscreen needs a loaded video with an id and a program name; otherwise a
					// load-failure toast appears.
					if (video != null && video.getVideoId() != null&&video.getProgramName()!=null) {
						((RelativeLayout) root
								.findViewById(R.id.broadCastBackgroundContainer))
								.setVisibility(View.GONE);
						isFullScreen = true;
						InputMethodManager inputManager = (InputMethodManager) mActivity
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								commentLayout.content.getWindowToken(), 0);
						back.setVisibility(View.GONE);
						// 全屏播放，对第一次进入视频页也管用
						Boolean notFirstLoadVitamio = SharedPreUtils
								.getPreBooleanInfo(mActivity,
										"notFirstLoadVitamio");
						// When the "notFirstLoadVitamio" preference is false, the player stays
						// small and the background stays visible. When it is true, landscape is
						// requested, and the resulting `onConfigurationChanged` installs the big
						// controller.
						if (notFirstLoadVitamio) {
							player.fullScreen(true);
							mActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							isFullScreen = false;
							player.fullScreen(false);
							((RelativeLayout) root
									.findViewById(R.id.broadCastBackgroundContainer))
									.setVisibility(View.VISIBLE);
						}
						// Passing true forces a restart even if the same video is already playing.
						prePlay(true);
					} else {
						ToaskShow.showToast(mActivity, getResources()
								.getString(R.string.load_fail),
								Toast.LENGTH_LONG);
					}
				} else {
					ToaskShow.showToast(mActivity,
							getResources().getString(R.string.net_no_tip),
							Toast.LENGTH_LONG);
				}
			}
		});
		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				// 释放播放器
				if (player != null) {
					player.release();
				}
				
				// Releases the player, then hands a back key event to the activity's `onKeyDown`
				// so the activity's own back handling runs.
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.KEYCODE_BACK, -9999999));
				
			}
		});
		// 播放按钮
		playButton = (ImageView) root
				.findViewById(R.id.td_top_control_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same checks as fullscreen: network first, then a loaded video with id and
				// program name.
				if (!mActivity.isNetOk()) {
					ToaskShow.showToast(mActivity, getResources().getString(
							R.string.brodcast_fail),
							Toast.LENGTH_LONG);
				} else if (video != null&&video.getVideoId() != null&&video.getProgramName()!=null) {
					((RelativeLayout) root
							.findViewById(R.id.broadCastBackgroundContainer))
							.setVisibility(View.GONE);
					// On the first-load case the background container is made visible again after
					// being hidden just above.
					Boolean notFirstLoadVitamio = SharedPreUtils
							.getPreBooleanInfo(mActivity,
									"notFirstLoadVitamio");
					if (!notFirstLoadVitamio) {
						((RelativeLayout) root
								.findViewById(R.id.broadCastBackgroundContainer))
								.setVisibility(View.VISIBLE);
					}
					prePlay(true);
				} else {
					ToaskShow.showToast(mActivity, getResources()
							.getString(R.string.load_fail),
							Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Restarts playback only when forced or when `videoId` differs from `currentPlayedVideoId`.
	 * For example, with `isFirstLoad` false and the tapped video already playing, nothing happens.
	 * The controller type follows `isFullScreen`.
	 */
	private void prePlay(Boolean isFirstLoad) {
		if (!mActivity.isNetOk()) {
			ToaskShow.showToast(mActivity,
					getResources().getString(R.string.brodcast_fail),
					Toast.LENGTH_LONG);
		} else {
			if (isFirstLoad || !currentPlayedVideoId.equals(videoId)) {
				currentPlayedVideoId = videoId;
				if (player != null && video != null) {
					player.clearFocus();
					// Releasing first stops the previous stream. The completion callback captures
					// the `video` field as it is now and hands it to `getNext` for auto-advance.
					player.release();
					player.setDataAndPlay("video", Video.class,
							video,
							new VitamioVideoView.AfterVitamioVideoCompleteListener() {
								@Override
								public void afterVideoComplete(int videoId) {
									getNext(video);
								}
							});
				}
				if (isFullScreen) {
					setBigController(video);
				} else {
					setSmallController();
				}
			}
		}

	}

	/**
	 * Hides the activity's menu, logo, recent view, search and sort bar; this runs both on first
	 * creation and when the kept view is reused.
	 */
	public void refreshUI() {
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setTittleTextSize(20);
	}

	/**
	 * 加载视频内容视图界面
	 */
	private void loadVideoView(
			DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> videoViewLoaded) {
		try {
			// `cls` selects the server action "Video_view"; `from` is added only when the screen
			// was opened with a source page.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Video_view");
			map.put("videoId", videoId);
			if (fromPage != null) {
				map.put("from", fromPage);
			}
			map.put("programType", "video");
			map.put("pageCode", "1-tm-v-detail");
			// Names of the fields the task parses into each `Video`.
			String[] attrStrings = { "videoId",
					"videoName", "playTime",
					"videoImg",
					"videoUrl",
					"videoLong",
					"customerCollectionId",
					"program",
					"programName",
					"channel",
					"channelName",
					"isMounth",
					"businessType" };
			// The task calls back `videoViewLoaded` when it finishes; exceptions thrown while
			// setting it up are only logged.
			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(
					mActivity, map, Video.class, attrStrings,
					"TvDemandDetailsActivity", videoViewLoaded);
			task.setPageType("video");
			task.execute();
		} catch (Exception e) {
			DebugLog.printDebug(TAG, "加载电视点播详情页异常。" + e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press first dismisses an open request-error popup.
		if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
			RequestErrorPopWindow.getInstancErrorPopWindow().dismiss();
		}
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In portrait, back first closes an open comment editor (clearing its text and showing
			// the content again). Only then does it release the player and defer to the base
			// class. In fullscreen, back returns to portrait through
			// `shareFromBigController(false, false)`, which neither shares nor comments.
			if (!isFullScreen) {
				if (commentLayout != null
						&& commentLayout.getVisibility() == View.VISIBLE) {
					commentLayout.content.setText("");
					commentLayout.setVisibility(View.GONE);
					root.findViewById(R.id.tvDemand_content).setVisibility(
							View.VISIBLE);
				} else {
					PrintLog.printError(TAG, "关闭播放器");
					if (player != null) {
						player.release();
					}
					b = super.onKeyDown(keyCode, event);
				}
			} else {
				b = shareFromBigController(false, false);
			}
			break;

		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	// 第一次进入详情页库中没有数据时，调取接口获取新数据时使用
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> firstViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
			// 100 is the success code that every load callback in this class checks.
			if (100 == result.getResult()) {
				if (result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					// Results are applied only while `isAlive` holds, so a fragment that has gone
					// away does not touch its views.
					if(isAlive){
						video = result.getResultSet().get(0);
						isMounth = video.getIsMounth() + "";
						programId = video.getProgram() + "";
						// A null collection id becomes -1, meaning not collected.
						customerCollectionId = video.getCustomerCollectionId() == null ? -1 : video.getCustomerCollectionId();
						
						title.setText(video.getVideoName());
						setSmallController();
						// Month mode loads the month list, whose callback then loads the program
						// list; otherwise the program list loads straight away.
						if ("1".equals(isMounth)) {
							setMounthListValue();
						} else {
							setProgramListValue();
						}
						
						// Auto-plays only when opened from "Notification" and `getNetworkType`
						// returns 1.
						if ("Notification".equals(fromPage)
								&& 1 == CommonUtils
										.getNetworkType(mActivity)) {
							prePlay(true);
						}
					}
				
				} else {
					DebugLog.printDebug(TAG, "根据id获得电视点播信息为空。");
				}
			} else {
				// On a failed load, tapping collect shows a collect-failure toast instead of
				// collecting.
				collectionView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToaskShow.showToast(mActivity, mActivity.getResources()
								.getString(R.string.collect_fail),
								Toast.LENGTH_LONG);
					}
				});
			}
		}
	};
	// 不是第一次进入，库中按条件查询如有数据直接展示
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> afterLoginViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
			// Used after switching videos or returning to the kept view. It does not reload lists;
			// it refreshes the collected icon and collection listener and registers the list, tab
			// and collection listeners again through `setListener`.
			if (100 == result.getResult()) {
				if (result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					if(isAlive){
						video = result.getResultSet().get(0);
						isMounth = video.getIsMounth() + "";
						programId = video.getProgram() + "";
						if (video.getCustomerCollectionId() == null) {
							customerCollectionId = -1;
						} else {
							customerCollectionId = video.getCustomerCollectionId();
						}
						title.setText(video.getVideoName());
						if (-1 != customerCollectionId) {
							collectionView
									.setImageResource(R.drawable.bt_gbxq_yishoucang);
						} else {
							collectionView
									.setImageResource(R.drawable.bt_gbxq_shoucang);
						}
						// `Integer.parseInt(videoId)` needs a numeric id, or
						// `NumberFormatException` is thrown.
						collection = new CollectionButtonOnClickListener(
								mActivity, customerCollectionId,
								Integer.parseInt(videoId), "video",
								collectionView, video.getVideoName(),
								video.getProgramName(), video.getVideoImg());
						collectionView.setOnClickListener(collection);
						setListener();
					}
					
				} else {
					DebugLog.printDebug(TAG, "根据id获得电视点播信息为空。");
				}
			} else {
				collectionView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToaskShow.showToast(mActivity, mActivity.getResources()
								.getString(R.string.collect_fail),
								Toast.LENGTH_LONG);
					}
				});
			}
		}
	};

	/**
	 * Always requests portrait and returns true, so the key counts as handled. Offline, it clears
	 * the fullscreen and no-limits window flags and switches the activity to the recommendation
	 * fragment. Online, it opens share when `isShare` is true and comment otherwise, but only if
	 * `isClickedButton` is true.
	 */
	public boolean shareFromBigController(boolean isShare, boolean isClickedButton) {
		if (mActivity instanceof Activity) {
			mActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (!CommonUtils.isNetOk(mActivity)) {
				if (BaseActivity.BaseActivityInstanse != null) {
					WindowManager.LayoutParams attr = mActivity.getWindow()
							.getAttributes();
					// `flags &= ~FLAG_FULLSCREEN` clears just that bit and keeps the other window
					// flags.
					attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mActivity.getWindow().setAttributes(attr);
					mActivity
							.getWindow()
							.clearFlags(
									WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					
					BaseActivity.BaseActivityInstanse.loadFragment(
							RecomFragment.getInStance(), true);
					RecomFragment recomFragment = RecomFragment.getInStance();
					recomFragment.JudgeNet();
					
					BaseActivity.BaseActivityInstanse.setHideBackButton(true);
					BaseActivity.BaseActivityInstanse.setmCurrentSelectedMenuId(
							R.id.bottom_menu_radio_recommend);
				}
			} else {
				mActivity.showLoadingDialog(true);
				mActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if(isClickedButton){
					if (isShare) {
						// The share call is posted to run 100 ms later rather than straight after
						// the orientation request.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								shareInterface(shareButton);
							}
						}, 100);
					} else {
						commentInterface(root
								.findViewById(R.id.td_top_control_commentButton));
					}
				}
				mActivity.showLoadingDialog(false);
			}
		}
		return true;
	}

	/**
	 * 加载电视点播节目列表的值。
	 */
	@SuppressWarnings("unchecked")
	private void setProgramListValue() {
		try {
			// Fields parsed from the server response into each `Video`.
			String[] attrStrings = { "videoId",
					"videoName",
					"videoImg",
					"channel",
					"programName",
					"customerCollectionId",
					"playTime",
					"program" };
			// Columns written to the cache table; "mark" holds the month period.
			String[] itemsTemp = { "videoId",
					"videoName",
					"videoImg",
					"channel",
					"programName", "playTime",
					"program", "mark" };
			final TvDemandRelAdapter adapter = new TvDemandRelAdapter(
					mActivity);
			// Month mode asks "Video_queryDetailListByTime" for the period in `playTime`. The
			// cache is looked up by columns program and mark, with values `programId` and
			// `playTime`.
			if ("1".equals(isMounth)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Video_queryDetailListByTime");
				map.put("programId", programId);
				map.put("status", "publish");
				// Paging starts at row 0 with step 20, sorted by `playTime` descending, so the
				// first 20 newest episodes are requested.
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				map.put("step", 20);
				map.put("sort", "playTime");
				map.put("dir", "desc");
				map.put("demandPeriod", playTime);
				// The adapter is set before loading so `changeSel` can unwrap it once rows arrive.
				relPullListView.getListView().setAdapter(adapter);
				sqliteUtil.setPageType("video");
				sqliteUtil
						.loadNormalAndShowListView(
								relPullListView,
								"暂时还没有内容",
								map,
								Video.class,
								attrStrings,
								"TvDemandTable",
								itemsTemp,
								new String[] { "program",
										"mark" },
								new String[] {
										programId + "", playTime },
								new SqliteBufferUtil.ISqliteLoadedListener<Video>() {

									@Override
									public void dataLoaded(
											ResultSetsUtils<Video> resultSetsUtils) {
										relPullListView.getListView().setDivider(null);
										mActivity.showLoadingDialog(false);
										relPullListView.getListView().setSelector(
                                                R.drawable.bg_listdown_present);
										relPullListView.getListView()
												.setDrawSelectorOnTop(true);
										if (resultSetsUtils.getResult() == 100) {
											if (resultSetsUtils.getResultSet() != null
													&& resultSetsUtils
															.getResultSet().size() > 0) {
												setPlayList(resultSetsUtils
														.getResultSet());
												adapter.setResultList(resultSetsUtils
														.getResultSet());
												// When the screen was opened without a video id, the
												// first row becomes the current video.
												if(video == null && adapter.viewList.size()>0){
                                                    video = adapter.viewList.get(0);
                                                }
												if(video != null){
													videoId = video.getVideoId() + "";
													if(video.getCustomerCollectionId() == null){
														customerCollectionId = -1;
													}else{
														customerCollectionId = video.getCustomerCollectionId();
													}
													title.setText(video.getVideoName());
													if(-1 != customerCollectionId){
														collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
													}
													// 设置监听
													setListener();
													// Stamps each row with the current period so the
													// rows carry the month they were loaded for.
													setVideoMark(resultSetsUtils
															.getResultSet());
													// Highlights the row whose id equals `videoId`.
													changeSel();
													relPullListView
													.setHideHeader();
												}
											}
											mActivity.showLoadingDialog(false);
										}
									}
								});
			} else {
				// Plain mode asks "Video_list" by program, and the cache is keyed on program only.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Video_list");
				map.put("program", programId);
				map.put("status", "publish");
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				map.put("step", 20);
				map.put("sort", "playTime");
				map.put("dir", "desc");
				relPullListView.getListView().setAdapter(adapter);
				sqliteUtil
						.loadNormalAndShowListView(
								relPullListView,
								"暂时还没有内容",
								map,
								Video.class,
								attrStrings,
								"TvDemandTable",
								itemsTemp,
								new String[] { "program" },
								new String[] {
										programId + "" },
								new SqliteBufferUtil.ISqliteLoadedListener<Video>() {

									@Override
									public void dataLoaded(
											ResultSetsUtils<Video> resultSetsUtils) {
										relPullListView.getListView().setDivider(null);
										relPullListView.getListView().setSelector(
                                                R.drawable.bg_listdown_present);
										relPullListView.getListView()
												.setDrawSelectorOnTop(true);
										// This overload also receives the content view, unlike the
										// single-argument call below it.
										mActivity.showLoadingDialog(false,
												root.findViewById(R.id.tvDemand_content));
										relPullListView.getListView().setDivider(null);
										if (resultSetsUtils.getResult() == 100) {
											if (resultSetsUtils.getResultSet() != null
													&& resultSetsUtils
															.getResultSet().size() > 0) {
												setPlayList(resultSetsUtils
														.getResultSet());
												adapter.setResultList(resultSetsUtils
														.getResultSet());
												// The result set is known to be non-empty here, so
												// the first row is always available as a fallback.
												if(video==null){
                                                    video = adapter.viewList.get(0);
                                                }
												videoId = video.getVideoId() + "";
												if (video
														.getCustomerCollectionId() == null) {
													customerCollectionId = -1;
												} else {
													customerCollectionId = video
															.getCustomerCollectionId();
												}
												if (-1 != customerCollectionId) {
													collectionView
															.setImageResource(R.drawable.bt_gbxq_yishoucang);
												}

												title.setText(video.getVideoName());
												// 设置监听
												setListener();
												// 改变当前点击项的背景
												changeSel();

												setVideoMark(resultSetsUtils
														.getResultSet());
												relPullListView
														.setHideHeader();
											}
											mActivity.showLoadingDialog(false);
										}
									}
								});
			}
		} catch (Exception ex) {
			DebugLog.printDebug(TAG, "加载节目列表数据失败" + ex.getMessage());
			mActivity.showLoadingDialog(false);
		}
	}

	// 设置视频的时间，当视频加载完成后
	private void setVideoMark(final List<Video> videos) {
		// Leaves marks untouched when `playTime` is null or empty, as in plain program mode before
		// any month is chosen.
		if (videos != null && videos.size() > 0) {
			for (Video video : videos) {
				if (playTime != null && !"".equals(playTime)) {
					video.setMark(playTime);
				}
			}
		}
	}

	/**
	 * 加载电视点播月份菜单的值。
	 */
	private void setMounthListValue() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// "Video_timeList" returns the months as `Video` objects that carry only `playTime`.
			map.put("cls", "Video_timeList");
			map.put("programId", programId);
			String[] attrStrings = { "playTime" };
			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(
					mActivity, map, Video.class, attrStrings,
					"video",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Video> result) {
							if (100 == result.getResult()) {
								if (result.getResultSet() != null && result.getResultSet().size() > 0) {
									List<Video> tempList = result.getResultSet();
									// A non-empty month list switches to month mode and selects
									// the first month.
									isMounth = "1";
									playTime = tempList.get(0).getPlayTime();
									mounthAdapter = new TvDemandMounthAdapter(
											mActivity);
									mounthAdapter.setResultList(tempList);
									mounthGridView.setAdapter(mounthAdapter);
									// One column per month, so all months sit in a single row.
									mounthGridView.setNumColumns(tempList.size());
									float scale = mActivity.getResources()
											.getDisplayMetrics().density;
									// Column width is 112 dp converted to pixels, and the grid
									// width is (column + 10) × count. For example, density 2.0
									// with 3 months gives 224 px columns and (224 + 10) × 3 = 702
									// px, which the horizontal scroll view scrolls.
									int columnWidth = (int) (112 * scale);
									int num_padding = 10;
									LinearLayout.LayoutParams audioMonthParams = new LinearLayout.LayoutParams((columnWidth + num_padding) * tempList.size(),LinearLayout.LayoutParams.WRAP_CONTENT);
									mounthGridView.setLayoutParams(audioMonthParams);
									mounthGridView.setColumnWidth(columnWidth);
									mounthGridView.setHorizontalSpacing(num_padding);// 设置间隔
									mounthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												int position, long id) {
											// Tapping a month shows loading, stores its period,
											// moves the focus highlight and reloads the episode
											// list for that period.
											mActivity
													.showLoadingDialog(
															true,
															BaseActivity.DETAILS_LOCATION);// 加载一次
											Video video = (Video) parent
													.getItemAtPosition(position);
											playTime = video.getPlayTime();
											mounthAdapter.setForcused(position);
											mounthAdapter.notifyDataSetChanged();
											relPullListView.setHideFooter();
											setProgramListValue();
										}
									});
									mScrollView.setVisibility(View.VISIBLE);
								}
								// The program list loads on any successful result, including an
								// empty month list, in which case `isMounth` keeps its earlier
								// value.
								setProgramListValue();
							}
						}
					});
			task.setPageType("video");
			task.execute();
		} catch (Exception e) {
			DebugLog.printDebug(TAG, "加载电视点播详情页异常。" + e.getMessage());
		}
	}

	/**
	 * A non-empty list replaces the play list outright.
	 */
	private void setPlayList(List<Video> list) {
		if (list != null && list.size() > 0) {
			playList = list;
		} else {
			for (int i = playList.size() - 1; i > 0; i--) {
				Video video = playList.get(i);
				boolean notExsit = true;
				Video tempVideo;
				for (Iterator<Video> iterator = playList.iterator(); iterator
						.hasNext();) {
					tempVideo = iterator.next();
					if (tempVideo.getVideoId().intValue() == video.getVideoId().intValue()) {
						notExsit = false;
						break;
					}
				}
				if (notExsit) {
					playList.add(0, video);
				}
			}
		}
	}

	/**
	 * Replaces the play list as given; if it is null, the switching methods later seed a one-item
	 * list.
	 */
	public void reSetPlayList(List<Video> list) {
		playList = list;
	}

	/**
	 * vlc切换上一集
	 */
	public void vlc_before() {
		// Switching episodes always puts the player into its fullscreen mode first.
		if (player != null) {
			player.fullScreen(true);
		}
		if (playList == null) {
			playList = new ArrayList<Video>();
			playList.add(video);
		}
		// The current video is found by id; if it is absent, index stays 0.
		int index = 0;
		Video indexVideo;
		for (int j = 0; j < playList.size(); j++) {
			indexVideo = playList.get(j);
			if (video.getVideoId().intValue() == indexVideo.getVideoId().intValue()) {
				index = j;
				break;
			}
		}
		// Moves back one item without wrapping. For example, with [A, B, C], current C plays B,
		// and current A does nothing. The `video` field is updated when the after-login load
		// returns.
		if (index > 0) {
			final Video tempVideo = playList.get(index - 1);
			videoId = tempVideo.getVideoId() + "";
			if (player != null) {
				player.writeLoadLogPlayNext();
			}
			changeSel();
			loadVideoView(afterLoginViewLoadedSuccessListener);
			if (player != null) {
				player.clearFocus();
				player.release();
				player.setDataAndPlay(
						"video",
						Video.class,
						tempVideo,
						new VitamioVideoView.AfterVitamioVideoCompleteListener() {
							@Override
							public void afterVideoComplete(int videoId) {
								getNext(tempVideo);
							}
						});
			}
			title.setText(tempVideo.getVideoName());
			if (isFullScreen) {
				setBigController(tempVideo);
			} else {
				setSmallController();
			}
		}
	}

	/**
	 * vlc切换下一集
	 */
	public void vlc_next() {
		// Same lookup as `vlc_before`, but wraps past the end.
		if (player != null) {
			player.fullScreen(true);
		}
		if (playList == null) {
			playList = new ArrayList<Video>();
			playList.add(video);
		}
		int index = 0;
		Video indexVideo;
		for (int j = 0; j < playList.size(); j++) {
			indexVideo = playList.get(j);
			if (video.getVideoId().intValue() == indexVideo.getVideoId().intValue()) {
				index = j;
				break;
			}
		}
		Video tempVideo;
		// With [A, B, C], current B plays C and current C wraps to A.
		if (index < playList.size() - 1) {
			tempVideo = playList.get(index + 1);
		} else {
			tempVideo = playList.get(0);
		}
		videoId = tempVideo.getVideoId() + "";
		changeSel();
		if (player != null) {
			player.writeLoadLogPlayNext();
		}
		loadVideoView(afterLoginViewLoadedSuccessListener);
		if (player != null) {
			player.clearFocus();
			player.release();
			final Video video1 = tempVideo;
			player.setDataAndPlay(
					"video",
					Video.class,
					tempVideo,
					new VitamioVideoView.AfterVitamioVideoCompleteListener() {
						@Override
						public void afterVideoComplete(int videoId) {
							getNext(video1);
						}
					});
		}
		title.setText(tempVideo.getVideoName());
		if (isFullScreen) {
			setBigController(tempVideo);
		} else {
			setSmallController();
		}
	}

	/**
	 * Runs when playback completes and advances with wrap-around like `vlc_next`. Unlike the
	 * manual switches, it sets `video` immediately, shows an auto-next toast and reports the
	 * visit. Any exception is only logged.
	 */
	private void getNext(final Video videoComplete) {
		try {
			if (playList == null) {
				playList = new ArrayList<Video>();
				playList.add(videoComplete);
			}
			int currentLoaction = 0;
			Video video;
			for (int j = 0; j < playList.size(); j++) {
				video = playList.get(j);
				if (video.getVideoId().intValue() == videoComplete.getVideoId().intValue()) {
					currentLoaction = j;
					break;
				}
			}
			Video tempVideo;
			// If the finished video is not in the list, `currentLoaction` stays 0 and the second
			// item (or the only one) plays.
			if (currentLoaction + 1 < playList.size()) {
				tempVideo = playList.get(currentLoaction + 1);
			} else {
				tempVideo = playList.get(0);
			}
			videoId = tempVideo.getVideoId() + "";
			changeSel();
			loadVideoView(afterLoginViewLoadedSuccessListener);
			if (player != null) {
				final Video video1 = tempVideo;
				// Each new callback captures the video it starts, so every completion keeps
				// chaining to the following item.
				player.setDataAndPlay(
						"video",
						Video.class,
						tempVideo,
						new VitamioVideoView.AfterVitamioVideoCompleteListener() {
							@Override
							public void afterVideoComplete(int videoId) {
								getNext(video1);
							}
						});
			}
			ToaskShow.showToast(
					mActivity,
					getResources().getString(R.string.video_auto_next_play)
							+ tempVideo.getVideoName(), Toast.LENGTH_LONG);
			title.setText(tempVideo.getVideoName());

			// Records a visit for the new video; the result callback is empty.
			new CustomerVisitService<CustomerVisit>().updateVisit(mActivity,
					"video", tempVideo.getVideoId(),
					CustomerVisit.class,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerVisit> result) {
						}
					});
			// Set before choosing the controller so `setSmallController` builds with the new
			// video.
			this.video = tempVideo;
			if (isFullScreen) {
				setBigController(tempVideo);
			} else {
				setSmallController();
			}
		} catch (Exception e) {
			DebugLog.printDebug(TAG,
					"记载下一条时异常...." + e.getMessage());
		}
	}

	/**
	 * 用于点播内容的选集加载另一个视频内容
	 */
	public void changeVideo(final Video tempVideo) {
		// Plays the given episode from the picker. It always installs the big controller, whatever
		// `isFullScreen` holds.
		try {
			if (playList == null) {
				playList = new ArrayList<Video>();
				playList.add(tempVideo);
			}
			videoId = tempVideo.getVideoId() + "";
			changeSel();
			loadVideoView(afterLoginViewLoadedSuccessListener);
			if (player != null) {
				player.clearFocus();
				player.release();
				player.setDataAndPlay(
						"video",
						Video.class,
						tempVideo,
						new VitamioVideoView.AfterVitamioVideoCompleteListener() {
							@Override
							public void afterVideoComplete(int videoId) {
								getNext(tempVideo);
							}
						});
			}
			title.setText(tempVideo.getVideoName());
			new CustomerVisitService<CustomerVisit>().updateVisit(mActivity,
					"video", tempVideo.getVideoId(),
					CustomerVisit.class,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerVisit> result) {
						}
					});
			// The big controller is set here even when not fullscreen.
			setBigController(tempVideo);
		} catch (Exception e) {
			DebugLog.printDebug(TAG,
					"记载下一条时异常...." + e.getMessage());
		}
	}

	/**
	 * Needs `video` loaded and a numeric `videoId`, because the collection listener at the end
	 * reads both.
	 */
	private void setListener() {

		// 节目列表
		relPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							View view, final int position, long id) {

						// The row's action runs 300 ms after the tap. It sets `videoId`, fetches
						// the record, makes the row current and calls `prePlay(false)`, which
						// restarts only if the id changed.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Video playVideo = (Video) parent
										.getItemAtPosition(position);
								videoId = playVideo.getVideoId() + "";
								loadVideoView(afterLoginViewLoadedSuccessListener);
								video = playVideo;
								prePlay(false);
								changeSel();
							}
						}, 300);

					}
				});

		// 标签点击
		root.findViewById(R.id.left_relative).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns to the related tab: shows the list and removes the child at
						// index 1, where `CallBackListener` inserts the comment view. The month
						// bar reappears only in month mode.
						if (currentTab != 0) {
							currentTab = 0;
							RelativeLayout relativeLayout = (RelativeLayout) root
									.findViewById(R.id.tv_demand_details);
							relativeLayout.setVisibility(View.VISIBLE);
							// Index 1 is the slot the comment view occupies, so removing it leaves
							// the related list showing.
							if (relativeLayout.getChildCount() > 1) {
								relativeLayout.removeViewAt(1);
							}
							relPullListView.setVisibility(View.VISIBLE);
							if ("1".equals(isMounth)) {
								mScrollView.setVisibility(View.VISIBLE);
							}
							root.findViewById(R.id.common_tag_left_relativeImg)
									.setVisibility(View.VISIBLE);
							((TextView) root.findViewById(R.id.left_relativeTag))
									.setTextColor(getResources().getColor(
											R.color.selectedtab));
							root.findViewById(R.id.common_tag_right_relativeImg)
									.setVisibility(View.INVISIBLE);
							((TextView) root.findViewById(R.id.right_commentTag))
									.setTextColor(getResources().getColor(
											R.color.tab));
						}
					}
				});
		root.findViewById(R.id.right_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches to comments and fetches them; `CallBackListener` inserts the
						// view once the data arrives. The loading dialog is shown only when
						// online.
						if (currentTab != 1) {
							if (CommonUtils.isNetOk(mActivity)) {
								mActivity.showLoadingDialog(true,
										BaseActivity.DETAILS_LOCATION);
							}
							currentTab = 1;
							root.findViewById(R.id.common_tag_left_relativeImg)
									.setVisibility(View.INVISIBLE);
							((TextView) root.findViewById(R.id.left_relativeTag))
									.setTextColor(getResources().getColor(
											R.color.tab));
							root.findViewById(R.id.common_tag_right_relativeImg)
									.setVisibility(View.VISIBLE);
							((TextView) root.findViewById(R.id.right_commentTag))
									.setTextColor(getResources().getColor(
											R.color.selectedtab));
							// A fresh `CommentView` is made on each switch to the comment tab.
							commentView = new CommentView(mActivity);
							commentView.getDatas(mActivity,
									Integer.parseInt(videoId),
									"video", new CallBackListener());
						}
					}
				});

		// Rebuilt with the current collection id so the button reflects the loaded video.
		collection = new CollectionButtonOnClickListener(
				mActivity,
				customerCollectionId,
				Integer.parseInt(videoId),
				"video",
				collectionView,
				video.getVideoName(),
				video.getProgramName(),
				video.getVideoImg());
		collectionView.setOnClickListener(collection);

	}

	/**
	 * 提交评论方法
	 */
	public void commentInterface(View v) {
		// Logged-in users get the comment editor, and the content is hidden. Commit is bound with
		// flag 1 and close with flag 0.
		if (mActivity.isLogined()) {
			commentLayout.content.setHint("请输入评论内容");
			commentLayout.content.setText("");
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			root.findViewById(R.id.tvDemand_content).setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);

			// Views handed to `CommentListener`: the editor, the comment list view (null until the
			// comment tab has been opened) and the content area.
			List<View> list = new ArrayList<View>();
			list.add(commentLayout);
			list.add(commentView);
			list.add(root.findViewById(R.id.tvDemand_content));
			commentLayout.commitView.setOnClickListener(new CommentListener(
					mActivity, "video", videoId,
					list, 1));
			commentLayout.closeButton.setOnClickListener(new CommentListener(
					mActivity, "video", videoId,
					list, 0));
		} else {
			// Marks the return as "commentType" so `onResume` seeks back; the play position is
			// saved before the player is released and the login page opened.
			SharedPreUtils.setStringToPre(mActivity,
					"returnType",
					"commentType");
			player.savePlayLong();
			player.saveLoginPlayLong();
			player.release();
			mActivity.videoJumpToLoginPage(true);
		}
	}

	/**
	 * 分享方法
	 */
	public void shareInterface(View v) {
		// Shares only once a video is loaded; the editor and content views are passed along to the
		// share listener.
		if (video != null) {
			List<View> videos = new ArrayList<View>();
			videos.add(commentLayout);
			videos.add(root.findViewById(R.id.tvDemand_content));
			new ShareButtonOnClickListener(mActivity,
					"video", video, false, videos)
					.onClick(v);
		}
	}

	@SuppressLint("NewApi")
	public void onCommentFinish() {
		// Selects the comment tab. Without a comment view it creates one and loads it, and the
		// callback inserts it. Otherwise it removes the view at index 1 and refreshes the existing
		// comment view through its pull-down listener.
		currentTab = 1;
		if (commentView == null) {
			commentView = new CommentView(mActivity);
			commentView.getDatas(mActivity,
					Integer.parseInt(videoId),
					"video", new CallBackListener());
			commentView.getDatas(mActivity,
					Integer.parseInt(videoId),
					"video", new CallBackListener());
		} else {
			RelativeLayout relativeLayout = (RelativeLayout) root
					.findViewById(R.id.tv_demand_details);
			if (relativeLayout.getChildCount() > 1) {
				relativeLayout.removeViewAt(1);
			}
			commentView.getOnPullDownListener().onRefresh();
		}
		root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(
				View.INVISIBLE);
		((TextView) root.findViewById(R.id.left_relativeTag))
				.setTextColor(getResources().getColor(R.color.tab));
		root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(
				View.VISIBLE);
		((TextView) root.findViewById(R.id.right_commentTag))
				.setTextColor(getResources()
						.getColor(R.color.selectedtab));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape: keeps the collection id from the current listener, hides the keyboard and
		// switches to fullscreen. The container's portrait size is read before its layout params
		// become MATCH_PARENT, because portrait mode restores that size.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The current listener may hold a collection id changed by a tap, so it is read back
			// before the listener is rebuilt.
			if (collection != null) customerCollectionId = collection.getCustomerCollectionId();
			mActivity.showMenu(false);
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			InputMethodManager inputManager = (InputMethodManager) mActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					commentLayout.content.getWindowToken(), 0);
			collection = new CollectionButtonOnClickListener(
					mActivity, 
					customerCollectionId, 
					Integer.parseInt(videoId), 
					"video",
					collectionView, 
					video.getVideoName(), 
					video.getProgramName(), 
					video.getVideoImg());
			isFullScreen = true;
			back.setVisibility(View.GONE);
			// Must run before `setLayoutParams` below, or the saved size would already be the
			// fullscreen size.
			mHeightBeforeFullScreen = playerContainer.getHeight();
			mWidthBeforeFullScreen = playerContainer.getWidth();
			root.findViewById(R.id.tvDemand_content).setVisibility(View.GONE);
			playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Copies the collection state into the video so the big controller shows it.
			video.setCustomerCollectionId(collection.getCustomerCollectionId());
			setBigController(video);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mActivity
					.getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.showMenu(false);
			back.setVisibility(View.VISIBLE);
			isFullScreen = false;
			
			collection = new CollectionButtonOnClickListener(
					mActivity,
					customerCollectionId,
					Integer.parseInt(videoId),
					"video",
					collectionView,
					video.getVideoName(),
					video.getProgramName(),
					video.getVideoImg());
			// Any positive id is replaced by the static
			// `CollectionButtonOnClickListener.collectionId`; otherwise the listener is reset to
			// -1 and the not-collected icon is shown.
			if (customerCollectionId > 0) {
				collection.setCustomerCollectionId(CollectionButtonOnClickListener.collectionId);
				collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			} else {
				collection.setCustomerCollectionId(-1);
				collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
			}
			if (commentLayout.getVisibility() == View.GONE) {
				root.findViewById(R.id.tvDemand_content).setVisibility(
						View.VISIBLE);
			}
			// The comment tab is reloaded after rotating back if it was selected.
			if (currentTab == 1) {
				onCommentFinish();
			}

			// Restores the width and height recorded when entering landscape.
			playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					mWidthBeforeFullScreen, mHeightBeforeFullScreen));

			video.setCustomerCollectionId(collection.getCustomerCollectionId());
			setSmallController();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The pull list wraps its adapter, so the wrapper is unwrapped to `TvDemandRelAdapter` before
	 * the row with id `videoId` is marked. A non-numeric `videoId` throws `NumberFormatException`.
	 */
	private void changeSel() {
		WrapperListAdapter wraperAdp = (WrapperListAdapter) relPullListView
				.getListView().getAdapter();
		TvDemandRelAdapter adapter = ((TvDemandRelAdapter) wraperAdp
				.getWrappedAdapter());
		adapter.setSelection(Integer.parseInt(videoId));
	}

	/**
	 * Builds the big controller with the comment view and this fragment, and registers it with the
	 * player as both media controller and big controller.
	 */
	private void setBigController(Video tempVideo) {
		VideoBigMediaController controller = new VideoBigMediaController(mActivity,
				commentView, 
				"video", 
				tempVideo, 
				this);
		if (player != null) {
			player.setMediaController(controller);
			player.fullScreen(true);
			player.setBigController(controller);
		}
	}

	/**
	 * Builds the small controller from the current `video`, switches the player out of fullscreen
	 * and clears its big controller.
	 */
	private void setSmallController() {
		VideoSmallMediaController controller = new VideoSmallMediaController(
				mActivity, this, "video", video);
		if (player != null) {
			player.setMediaController(controller);
			player.fullScreen(false);
			player.setBigController(null);
		}
	}

	/**
	 * Shares only when the activity reports a connection; otherwise a share-failure toast is
	 * shown.
	 */
	public void shareMethod(View v) {
		if (mActivity.isNetOk()) {
			shareInterface(v);
		} else {
			ToaskShow.showToast(mActivity,
					getResources().getString(R.string.share_fail),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Called by `CommentView` once comments have loaded; it swaps the related list and month bar
	 * for the comment view.
	 */
	class CallBackListener implements CommentView.CallBack {

		@Override
		public void callBackListener() {
			// The related list and month bar are hidden so only the comment view shows in the
			// details area.
			mActivity.showLoadingDialog(false);
			RelativeLayout relativeLayout = (RelativeLayout) root
					.findViewById(R.id.tv_demand_details);
			relPullListView.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
			if (commentView == null) {
				commentView = new CommentView(mActivity);
				commentView
						.getDatas(
								mActivity,
								Integer.parseInt(videoId),
								"video", null);
			}
			// Any previous child at index 1 is removed before the comment view is added there, so
			// only one view occupies that slot.
			if (relativeLayout.getChildCount() > 1) {
				relativeLayout.removeViewAt(1);
			}
			relativeLayout.addView(commentView, 1);
		}
	}
}
