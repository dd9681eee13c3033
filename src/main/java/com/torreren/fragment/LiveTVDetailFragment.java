/*
 * Shows a live TV channel's detail screen: a small player that can switch to landscape
 * full-screen, and three tabs. The first tab holds either a five-day programme schedule or the
 * channel description, the second holds comments and the third holds related programmes.
 * onCreateView inflates and wires the views once, then loadLiveTvView runs 100 ms later to request
 * the channel. Its callback stores currentVideo, installs the small media controller and builds
 * the five date pages, which setValues fills and liveListPagerHandler swaps into view. Tab clicks
 * go through onClick and changeTab, and comments and related programmes are loaded only when their
 * tab is first opened. onConfigurationChanged swaps between the small and big controllers and
 * saves and restores the player size, while isFullScreen decides which loading overlay
 * showLoadView and setLoadingText update.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.LiveListFiveDaysAdapter;
import com.torreren.adapter.LiveVideoAdapter;
import com.torreren.adapter.LiveVideoRelVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.CommentListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.VideoBigMediaController;
import com.torreren.player.VideoSmallMediaController;
import com.torreren.player.VitamioVideoView;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.LiveVideoRelVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.DispathcTouchRelativeLayout;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveTVDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private GridView liveListTimeGridView;// 节目单时间
	/**
	 * Set to the fragment in onCreateView. onDestroy clears it only when it still refers to this
	 * fragment, so destroying an older fragment does not wipe a newer fragment's reference.
	 */
	public static LiveTVDetailFragment instance;
	/** 分享 */
	private ImageView shareButton;
	/** 播放 */
	private ImageView playButton;
	@SuppressWarnings("rawtypes")
	private CollectionButtonOnClickListener collection;
	private String fromPage;
	private TextView descriptionTextView;
	private VitamioVideoView player;

	/**
	 * Argument key holding the channel id as a decimal string. onCreateView parses it with
	 * Integer.valueOf, which throws NumberFormatException for a missing or non-numeric value.
	 */
	public static String KEY_LIVE_VIDEO_ID = "liveVideoId";
	private TextView title;
	private ImageView back;
	private ImageView collectionView;
	private CustomerCommentView commentLayout;
	private RelativeLayout descriptionLayout;
	@SuppressWarnings("unused")
	private RelativeLayout livePageLeftLayout, livePageMiddleLayout,
			livePageRightLayout;
	private PullToRefreshListView xgjmListView;
	private LiveVideoRelVideoAdapter xgjmAdapter;
	private List<View> listViews; // Tab页面列表

	private ViewGroup root;
	private CommentView liveTvCommentView;

	/**
	 * 当前显示的是第几个TAB
	 */
	private int currentTab = 0;

	private LiveVideo currentVideo;

	private RelativeLayout loadView;
	private RelativeLayout bigControllerloadView;
	private RelativeLayout loadedTip;
	private RelativeLayout bigControllerWaiting;

	private LinearLayout livePageLeftButton, livePageMiddleButton,
			livePageRightButton;

	private DispathcTouchRelativeLayout promosLayout;
	private RelativeLayout playerContainer;
	/**
	 * True while the player is in landscape full-screen mode. It is set by the full-screen button
	 * and onConfigurationChanged, and read by showLoadView, setLoadingText and onKeyDown to choose
	 * between the small and big overlays.
	 */
	private boolean isFullScreen;
	private RelativeLayout liveListContaner;// 节目单容器
	@SuppressWarnings("unused")
	private int liveVideoId;// 直播频道id
	/**
	 * Five "MM-dd" strings starting with today, built by getFiveDays. Each index matches the same
	 * page in listViews, liveListViews and liveListRefreshTimes.
	 */
	private List<String> fiveDaysLists;// 存五天时间
	/**
	 * Page size for related-programme requests; a batch shorter than this hides the load-more
	 * footer.
	 */
	private int xgjmStep = 20;
	private List<View> list;

	/**
	 * Related programmes shown in the third tab. It stays null until the first request succeeds,
	 * and onClick uses null to decide whether a first load is needed.
	 */
	private List<LiveVideoRelVideo> playList;

	private List<ListView> liveListViews;// 5个页面中的listview
	/**
	 * Millisecond timestamps, one per schedule page, all starting at 0. setValues reloads a page
	 * when the current time is at least 10 seconds past its entry.
	 */
	private List<Long> liveListRefreshTimes;// 记录五个页面的刷新时间
	/**
	 * Collection id taken from the loaded video, or -1 when the server sent none.
	 */
	private int customerCollectionId;
	/**
	 * Receives a page index in msg.obj from setValues' callback and shows that page's view alone
	 * in liveListContaner. The index is turned into text and parsed back, so obj 3 shows the
	 * fourth date page.
	 */
	Handler liveListPagerHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			liveListContaner.removeAllViews();
			liveListContaner.addView(listViews.get(Integer.valueOf(msg.obj + "")));
			super.handleMessage(msg);
		}
	};
	private BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		// Stored as BaseActivity because the fragment calls many of its helpers. The cast throws
		// ClassCastException if the hosting activity is of another type.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isFullScreen = false;
		// The inflated root is kept across view recreations. The first call inflates it, reads the
		// arguments and wires the views through initUI; later calls only detach the cached tree
		// from its old parent so it can be returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.tv_online_detail,
					container, false);
			mActivity.showLoadingDialog(true);

			liveVideoId = Integer.valueOf(getArguments().getString(
					KEY_LIVE_VIDEO_ID));
			mActivity.setTittle("");
			fromPage = getArguments().getString("from");
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		refreshUI();
		list = new ArrayList<View>();

		// The top of the visible display frame is taken as the status bar height, logged, and
		// saved in shared preferences under "statusBarHeight".
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		PrintLog.printError(TAG, "获取状态栏高度：" + statusBarHeight);
		SharedPreUtils.setIntToPre(mActivity, "statusBarHeight", statusBarHeight);

		// The channel request is posted 100 ms later rather than run inline, so this method
		// returns the view before the request starts.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadLiveTvView();
			}
		}, 100);
		instance = this;
		return root;
	}

	public void onPause() {
		super.onPause();		
		// 1 is the value of Configuration.ORIENTATION_PORTRAIT, so the share button stays visible
		// only when the fragment pauses in portrait.
		if (this.getResources().getConfiguration().orientation == 1) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
		if (player != null) {
			player.hideLoading();
		}
	}

	public void onResume() {
		super.onResume();
		mActivity.setShowHeader(false);
		// returnType is a preference recording how the app was left. After "onHomeKey", a playing
		// stream is reloaded, then paused if the saved onHomeKeyStatus flag is true, and the flag
		// is removed so it applies only once. After "onScreenOff", the player only shows its
		// preparing overlay. None of this runs before the channel has loaded.
		if (currentVideo != null) {
			String returnType = SharedPreUtils.getPreStringInfo(mActivity,
					"returnType");
			if ("onHomeKey".equals(returnType)) {
				if (player != null && player.isPlaying()) {
					player.reLoad();
				}
				Boolean playStatus = SharedPreUtils.getPreBooleanInfo(
						mActivity, "onHomeKeyStatus");
				PrintLog.printError(TAG, "onHomeKeyStatus:" + playStatus);
				if (playStatus) {
					player.pause();
				}
				SharedPreUtils.removePre(mActivity, "onHomeKeyStatus");
			} else if ("onScreenOff".equals(returnType)) {
				if (player != null) {
					player.showPrepareLoad();
				}
			}
		}
		// Reapplies the remembered tab and the hidden activity chrome each time the fragment comes
		// back to the front.
		changeTab(this.currentTab);
		this.refreshUI();
		// When the activity was left in landscape, the full-screen window flag is cleared and the
		// header and menu are hidden again.
		if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setShowHeader(false);
			mActivity.showMenu(false);
		}
	}

	public void onDestroy() {
		// Restores the activity header that this screen hid, then releases the player before the
		// static instance is cleared.
		mActivity.setShowHeader(true);
		shareButton.setVisibility(View.GONE);
		if (player != null) {
			player.release();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Looks up every view in root and attaches the listeners. It must run once, after root is
	 * inflated and before refreshUI, changeTab or any loading callback touches these fields.
	 */
	public void initUI() {
		descriptionTextView = (TextView) root
				.findViewById(R.id.tv_live_description);
		collectionView = (ImageView) root.findViewById(R.id.live_video_collection);
		playerContainer = (RelativeLayout) root
				.findViewById(R.id.tv_onlin_detail_videoview_container);
		commentLayout = (CustomerCommentView) root
				.findViewById(R.id.live_tvComment);

		player = (VitamioVideoView) root.findViewById(R.id.tv_onlin_detail_smallplayer);
		player.setVisibility(View.VISIBLE);

		playButton = (ImageView) root.findViewById(R.id.broadCastPlay);

		promosLayout = (DispathcTouchRelativeLayout) root
				.findViewById(R.id.tv_live_details);

		descriptionLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_description_layout);
		livePageLeftLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_list_pager_layout);
		livePageMiddleLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_comment_layout);
		livePageRightLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_xgjiemu_layout);
		livePageLeftButton = (LinearLayout) root
				.findViewById(R.id.live_page_left_relative);
		livePageMiddleButton = (LinearLayout) root
				.findViewById(R.id.live_page_middle_comment);
		livePageRightButton = (LinearLayout) root
				.findViewById(R.id.live_page_right_comment);

		loadView = (RelativeLayout) root.findViewById(R.id.load_view);
		bigControllerloadView = (RelativeLayout) root
				.findViewById(R.id.bigcontorlload_view);
		loadedTip = (RelativeLayout) root.findViewById(R.id.loadedtip);

		bigControllerWaiting = (RelativeLayout) root
				.findViewById(R.id.mediacontroller_waiting);
		xgjmListView = (PullToRefreshListView) root
				.findViewById(R.id.tv_live_xgjiemu_list);
		xgjmListView.setOnPullDownListener(new XgjmPullListener(this));
		// Opens the chosen related programme in a TvDemandDetailsFragment. The position is reduced
		// by one before indexing playList, so list row 1 maps to playList[0]. The player pause is
		// posted 200 ms later rather than run during the click.
		xgjmListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (player != null) {
									player.pause();
								}

							}
						}, 200);
						// 跳转到 相关节目
						TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
						Bundle bundle = new Bundle();
						bundle.putString("tvDemand_videoId", playList
								.get(position - 1).getProgramId());
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
				});
		livePageLeftButton.setOnClickListener(this);
		livePageMiddleButton.setOnClickListener(this);
		livePageRightButton.setOnClickListener(this);
		shareButton = (ImageView) root.findViewById(R.id.td_top_control_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing and commenting are both refused with a toast when isNetOk reports no
				// network.
				if (mActivity.isNetOk()) {
					shareInterface(v);
				} else {
					ToaskShow.showToast(mActivity,
							getResources().getString(R.string.share_fail), 1);
				}
			}
		});

		// ld_top_control_commentButton
		((ImageView) root.findViewById(R.id.ld_top_control_commentButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity.isNetOk()) {
							commentInterface(v);
						} else {
							ToaskShow.showToast(mActivity, getResources()
									.getString(R.string.comment_fail), 1);
						}
					}
				});

		((ImageView) root.findViewById(R.id.ld_top_control_fullscreen))
				.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(View v) {
						// Full-screen needs a loaded channel with an id and a programme name. It
						// hides the keyboard and the poster container, sets isFullScreen, requests
						// landscape orientation and starts the stream through prePlay. Missing
						// data or a missing network only produce a toast.
						if (currentVideo != null) {
							if (mActivity.isNetOk()) {
								InputMethodManager inputManager = (InputMethodManager) mActivity
										.getSystemService(mActivity.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										commentLayout.content.getWindowToken(),
										0);
								if (currentVideo != null
										&& currentVideo.getLiveVideoId() != null
										&& currentVideo.getProgramName() != null) {
									((RelativeLayout) root
											.findViewById(R.id.broadCastBackgroundContainer))
											.setVisibility(View.GONE);
									back.setVisibility(View.GONE);
									isFullScreen = true;
									if (player != null) {
										player.fullScreen(true);
										mActivity
												.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									}
									prePlay();
								} else {
									ToaskShow.showToast(
											mActivity,
											getResources().getString(
													R.string.load_fail), 1);
								}
							} else {
								ToaskShow
										.showToast(
												mActivity,
												getResources().getString(
														R.string.net_no_tip),
												1);
							}
						} else {
							ToaskShow.showToast(mActivity, getResources()
									.getString(R.string.load_fail), 1);
						}
					}
				});
		// currentVideo is still null at this point; the channel callback later installs a new
		// small controller built with the loaded video. The same two settings,
		// disableProgress(true) and setLivePlay(true), are applied to every controller this
		// fragment creates.
		VideoSmallMediaController controller = new VideoSmallMediaController(
				mActivity, this, "liveVideo", currentVideo);
		controller.disableProgress(true);
		controller.setLivePlay(true);
		if (player != null) {
			player.setMediaController(controller);
		}
		// The overlay play button starts playback only once the channel has an id and a name,
		// using the same prePlay as full-screen. setLoadingText may later replace this listener
		// with one that sends a reload broadcast.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity.isNetOk()) {
					if (currentVideo != null
							&& currentVideo.getLiveVideoId() != null
							&& currentVideo.getProgramName() != null) {
						prePlay();
					} else {
						ToaskShow.showToast(
								mActivity,
								getResources().getString(R.string.load_fail),
								1);
					}
				} else {
					ToaskShow.showToast(mActivity, getResources().getString(
							R.string.brodcast_fail), 1);
				}
			}
		});

		title = (TextView) root.findViewById(R.id.td_top_control_title);
		back = (ImageView) root.findViewById(R.id.tvdemand_header_image);
		// Hides the keyboard and releases the player, then passes KEYCODE_BACK and a newly built
		// KeyEvent to the activity's onKeyDown, which handles leaving this screen.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (player != null) {
					player.release();
				}
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.KEYCODE_BACK, -9999999));
			}
		});
	}

	//待播点击事件处理
	public void startPlay() {
		// If the poster container is already gone, the stream was prepared earlier, so the player
		// is simply started. Otherwise playback is prepared through prePlay and the container
		// hidden, but only when the channel has an id and a name. Without network, only a toast is
		// shown.
		if (mActivity.isNetOk()) {
			if (((RelativeLayout) root
					.findViewById(R.id.broadCastBackgroundContainer))
					.getVisibility() == View.GONE) {
				if (player != null) {
					player.start();
				}
			} else if (currentVideo != null
					&& currentVideo.getLiveVideoId() != null
					&& currentVideo.getProgramName() != null) {
				prePlay();
				((RelativeLayout) root
						.findViewById(R.id.broadCastBackgroundContainer))
						.setVisibility(View.GONE);
			}
		} else {
			ToaskShow.showToast(mActivity,
					getResources().getString(R.string.brodcast_fail), 1);
		}
	}

	/**
	 * Hides the activity's menu, sort bar, logo, recent view, search and header, leaving only this
	 * fragment's own header bar.
	 */
	public void refreshUI() {
		mActivity.showMenu(false);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setShowHeader(false);
	}

	public void refreshBack() {
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * Requires currentVideo to be loaded; the new id is written onto that video object only.
	 */
	public void refreshCollectionID(int collectionID) {
		currentVideo.setCustomerCollectionId(collectionID);
	}

	/**
	 * Exactly one of the two loading overlays is shown, chosen by isFullScreen, and the loaded tip
	 * is hidden in both cases.
	 */
	public void showLoadView() {
		if (isFullScreen) {
			bigControllerloadView.setVisibility(View.VISIBLE);
			loadView.setVisibility(View.GONE);
		} else {
			bigControllerloadView.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
		}
		loadedTip.setVisibility(View.GONE);
	}

	public void hideLoadView() {
		bigControllerloadView.setVisibility(View.GONE);
		loadView.setVisibility(View.GONE);
	}

	/**
	 * 加载视频详情
	 */
	@SuppressWarnings("unchecked")
	private void loadLiveTvView() {
		// Builds the request parameters for the channel detail; "from" is sent only when the
		// fragment was opened with a "from" argument. attrStrings names the fields
		// DataLoadAsyncTask maps into each LiveVideo, and the result goes to
		// firstViewLoadedSuccessListener.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("cls", "LiveVideo_view");
		map.put("programType", "liveVideo");
		map.put("liveVideoId", liveVideoId);
		if (fromPage != null) {
			map.put("from", fromPage);
		}

		String[] attrStrings = { "liveVideoId", "programName", "rtsp",
				"customerCollectionId", "description", "showBroadcast",
				"flagImg" };

		DataLoadAsyncTask<LiveVideo> task = new DataLoadAsyncTask<LiveVideo>(
				mActivity, map, LiveVideo.class, attrStrings,
				firstViewLoadedSuccessListener);
		task.setPageType("liveVideo");

		task.execute();
	}

	/**
	 * Handles the channel detail response. Only a result code of 100 with a non-empty set is used,
	 * and only while isAlive is true; the first element becomes currentVideo. Any other code makes
	 * the collection button show a failure toast, while an empty success set leaves the screen
	 * unchanged.
	 */
	DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo> firstViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {
		public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
			mActivity.showLoadingDialog(false, promosLayout);
			if (result.getResult() == 100) {
				if (result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					if (isAlive) {
						currentVideo = result.getResultSet().get(0);
						title.setText(currentVideo.getProgramName());
						String showBroadCast = currentVideo.getShowBroadcast();
						TextView tagTextView = (TextView) root
								.findViewById(R.id.live_page_programlist);
						// A missing collection id becomes -1 and is written back to the video, so
						// later code can read it as an int without a null check.
						customerCollectionId = currentVideo.getCustomerCollectionId() == null ? -1
								: currentVideo.getCustomerCollectionId();
						currentVideo.setCustomerCollectionId(customerCollectionId);
						VideoSmallMediaController controller = new VideoSmallMediaController(
								mActivity, LiveTVDetailFragment.this,
								"liveVideo", currentVideo);
						controller.disableProgress(true);
						controller.setLivePlay(true);
						if (player != null) {
							player.setMediaController(controller);
							player.fullScreen(false);
							player.setBigController(null);
							// Playback starts on its own only when CommonUtils.getNetworkType
							// returns 1 and the screen was opened from "Notification" or
							// "Appointment". In every other case the user must press play.
							if (1 == CommonUtils
									.getNetworkType(mActivity)) {
								if ("Notification".equals(fromPage)
										|| "Appointment".equals(fromPage)) {
									prePlay();

								}
							}
						}
						// A showBroadcast value of "1" selects the schedule with five date pages.
						// Any other value, including null, shows the channel description in the
						// first tab.
						if (!"1".equals(showBroadCast)) {
							root.findViewById(R.id.tv_live_list_pager_timelist_layout)
									.setVisibility(View.GONE);
							showDescription();
						} else {
							root.findViewById(R.id.tv_live_list_pager_timelist_layout)
									.setVisibility(View.VISIBLE);
							tagTextView.setText("节目单");
							/**************节目单时间部分********************/
							liveListTimeGridView = (GridView) root
									.findViewById(R.id.tv_live_list_pager_timelist);
							liveListTimeGridView
									.setSelector(new ColorDrawable(0)); // 选中颜色透明

							fiveDaysLists = getFiveDays();
							final LiveListFiveDaysAdapter fiveDaysAdapter = new LiveListFiveDaysAdapter(
									mActivity, fiveDaysLists);
							liveListTimeGridView.setAdapter(fiveDaysAdapter);
							liveListTimeGridView.setNumColumns(fiveDaysLists
									.size());
							// The grid is sized so all five dates fit in one row. With density 2.0
							// each column is 70 × 2 = 140 px, and the total width is (140 + 10) ×
							// 5 = 750 px; the 10 px spacing is in raw pixels and is not scaled.
							final float scale = mActivity.getResources()
									.getDisplayMetrics().density;
							int width = (int) (70 * scale);
							int space = 10;// 设置item间隔空间
							int widthes = (width + space)
									* (fiveDaysLists.size());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthes,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							liveListTimeGridView.setLayoutParams(params);
							liveListTimeGridView.setColumnWidth(width); // 设置单个text宽度
							liveListTimeGridView.setHorizontalSpacing(space); // 设置item之间的水平间距
							listViews = new ArrayList<View>();
							liveListViews = new ArrayList<ListView>();

							liveListRefreshTimes = new ArrayList<Long>();

							liveListContaner = (RelativeLayout) root
									.findViewById(R.id.tv_live_list_page);
							// Five copies of the same page layout are inflated, one per date.
							// listViews, liveListViews and liveListRefreshTimes are filled in the
							// same order, so one index addresses all three.
							View view1 = mActivity.getLayoutInflater()
									.inflate(R.layout.live_list_tag_page, null);
							View view2 = mActivity.getLayoutInflater()
									.inflate(R.layout.live_list_tag_page, null);
							View view3 = mActivity.getLayoutInflater()
									.inflate(R.layout.live_list_tag_page, null);
							View view4 = mActivity.getLayoutInflater()
									.inflate(R.layout.live_list_tag_page, null);
							View view5 = mActivity.getLayoutInflater()
									.inflate(R.layout.live_list_tag_page, null);
							ListView liveListView1 = (ListView) view1
									.findViewById(R.id.live_list_tag_livepromos);
							ListView liveListView2 = (ListView) view2
									.findViewById(R.id.live_list_tag_livepromos);
							ListView liveListView3 = (ListView) view3
									.findViewById(R.id.live_list_tag_livepromos);
							ListView liveListView4 = (ListView) view4
									.findViewById(R.id.live_list_tag_livepromos);
							ListView liveListView5 = (ListView) view5
									.findViewById(R.id.live_list_tag_livepromos);

							listViews.add(view1);
							listViews.add(view2);
							listViews.add(view3);
							listViews.add(view4);
							listViews.add(view5);
							liveListViews.add(liveListView1);
							liveListViews.add(liveListView2);
							liveListViews.add(liveListView3);
							liveListViews.add(liveListView4);
							liveListViews.add(liveListView5);
							// Zero timestamps make the first setValues call for every page pass
							// the 10-second check and load.
							liveListRefreshTimes.add(0L);
							liveListRefreshTimes.add(0L);
							liveListRefreshTimes.add(0L);
							liveListRefreshTimes.add(0L);
							liveListRefreshTimes.add(0L);

							// Page 0, today, is loaded straight away and is the date focused by
							// default.
							setValues(0);// 开始和默认选中都是0
							liveListTimeGridView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, final int position,
												long id) {
											// The tapped date is highlighted at once; its page
											// load is posted 100 ms later, behind a loading
											// dialog.
											fiveDaysAdapter
													.setCurForcused(position);
											fiveDaysAdapter
													.notifyDataSetChanged();
											new Handler()
													.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	mActivity
																			.showLoadingDialog(
																					true,
																					BaseActivity.DETAILS_LOCATION);
																	setValues(position);
																	liveListTimeGridView
																			.setSelection(position);
																}
															}, 100);
										}
									});
						}
						// The collection listener is built only after the detail has loaded, using
						// the resolved collection id and the channel's name and image.
						collection = new CollectionButtonOnClickListener(
								mActivity, customerCollectionId, liveVideoId,
								"liveVideo", collectionView,
								currentVideo.getProgramName(), null,
								currentVideo.getFlagImg());
						collectionView.setOnClickListener(collection);
					}
				}
			} else {
				collectionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToaskShow.showToast(mActivity, mActivity
								.getResources()
								.getString(R.string.collect_fail), 1);
					}
				});
			}
		}
	};

	/**
	 * Logged-in users get the comment editor in place of the details and tabs; other users are
	 * sent to the login page. Both CommentListener instances receive the same four-view list, in
	 * the order editor, comment list, details, tab content. The commit button's listener gets 1
	 * and the close button's gets 0. liveTvCommentView stays null until the comment tab has been
	 * opened once.
	 */
	public void commentInterface(View v) {
		if (mActivity.isLogined()) {
			commentLayout.content.setHint("请输入点评内容！");
			commentLayout.content.setText("");
			((InputMethodManager) mActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			promosLayout.setVisibility(View.GONE);
			root.findViewById(R.id.liveVideo_tabContent).setVisibility(
					View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			list = new ArrayList<View>();
			list.add(commentLayout);
			list.add(liveTvCommentView);
			list.add(promosLayout);
			list.add(root.findViewById(R.id.liveVideo_tabContent));
			commentLayout.commitView.setOnClickListener(new CommentListener(
					mActivity, "liveVideo", liveVideoId + "", list, 1));
			commentLayout.closeButton.setOnClickListener(new CommentListener(
					mActivity, "liveVideo", liveVideoId + "", list, 0));
		} else {
			mActivity.videoJumpToLoginPage(true);
		}
	}

	/**
	 * Hands the editor, details and tab-content views to a new ShareButtonOnClickListener and runs
	 * its onClick directly with the tapped view.
	 */
	public void shareInterface(View v) {
		list = new ArrayList<View>();
		list.add(commentLayout);
		list.add(promosLayout);
		list.add(root.findViewById(R.id.liveVideo_tabContent));
		new ShareButtonOnClickListener(mActivity, "liveVideo", currentVideo,
				false, list).onClick(v);
	}

	/**
	 * Time of the last key press handled by onKeyDown, in epoch milliseconds.
	 */
	private long lastClickTimePlay = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Presses within 2000 ms of the last handled one are ignored but reported as consumed. For
		// example, a press at t=0 is handled, one at t=1500 returns true with no action, and one
		// at t=2100 is handled again. In portrait, back first closes an open comment editor; only
		// when no editor is open is the player released and the key passed on. In full-screen,
		// back returns to portrait through shareFromBigController.
		boolean flag = true;
		if (System.currentTimeMillis() - lastClickTimePlay >= 2000) {
			PrintLog.printError("onKeyDown: ", "isFullScreen" + isFullScreen);
			lastClickTimePlay = System.currentTimeMillis();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!isFullScreen) {
					if (commentLayout != null
							&& commentLayout.getVisibility() == View.VISIBLE) {
						commentLayout.content.setText("");
						commentLayout.setVisibility(View.GONE);
						commentLayout.setVisibility(View.GONE);
						promosLayout.setVisibility(View.VISIBLE);
						root.findViewById(R.id.liveVideo_tabContent)
								.setVisibility(View.VISIBLE);
					} else {
						if (player != null) {
							player.hideLoading();
							player.release();
						}
						flag = super.onKeyDown(keyCode, event);
					}
				} else {
					flag = shareFromBigController(false, false);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;

	}

	/**
	 * Leaves full-screen by requesting portrait and clearing the full-screen and no-limits window
	 * flags, and always returns true. Without network, it opens the recommendation screen through
	 * the static BaseActivity instance, if that is set. With network, and only when
	 * isClickedButton is true, it then opens sharing (posted 100 ms later) or the comment editor.
	 */
	public boolean shareFromBigController(boolean isShare,
			boolean isClickedButton) {
		if (mActivity instanceof Activity) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (!CommonUtils.isNetOk(mActivity)) {
				if (BaseActivity.BaseActivityInstanse != null) {
					WindowManager.LayoutParams attr = mActivity.getWindow()
							.getAttributes();
					attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mActivity.getWindow().setAttributes(attr);
					mActivity
							.getWindow()
							.clearFlags(
									android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					BaseActivity.BaseActivityInstanse.loadFragment(
							RecomFragment.getInStance(), true);
					RecomFragment.getInStance().JudgeNet();
					BaseActivity.BaseActivityInstanse.setHideBackButton(true);// 设置回退键可用
					BaseActivity.BaseActivityInstanse
							.setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);// 底部选项卡
				}
			} else {
				mActivity.showLoadingDialog(true); //加载框显示
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (player != null)
					player.setmIsLoading(false);
				WindowManager.LayoutParams attr = mActivity.getWindow()
						.getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mActivity.getWindow().setAttributes(attr);
				mActivity
						.getWindow()
						.clearFlags(
								android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				if (isClickedButton) {
					if (isShare) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								shareInterface(shareButton);
							}
						}, 100);
					} else {
						commentInterface(root
								.findViewById(R.id.ld_top_control_commentButton));
					}
				}
				mActivity.showLoadingDialog(false); //加载框隐藏
			}
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape is acted on only after the channel has loaded. The small container's size is
		// saved before the container is stretched to MATCH_PARENT, and the big controller replaces
		// the small one. The header is hidden again 100 ms later.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currentVideo != null) {
				mActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mActivity.setShowHeader(false);
				mActivity.showMenu(false);
				InputMethodManager inputManager = (InputMethodManager) mActivity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						commentLayout.content.getWindowToken(), 0);
				isFullScreen = true;
				back.setVisibility(View.GONE);
				// getWidth and getHeight return 0 if the container has not been laid out yet.
				mHeightBeforeFullScreen = playerContainer.getHeight();
				mWidthBeforeFullScreen = playerContainer.getWidth();
				VideoBigMediaController controller = new VideoBigMediaController(
						mActivity, liveTvCommentView, "liveVideo",
						currentVideo, this);
				controller.disableProgress(true);
				controller.setLivePlay(true);
				if (player != null) {
					player.setMediaController(controller);
					player.fullScreen(true);
					player.setBigController(controller);
				}
				playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.setShowHeader(false);
					}
				}, 100);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait restores the small controller and the small player's loading overlay. The
			// collection icon follows the static CollectionButtonOnClickListener.collectionId: a
			// value above 0 marks the channel as collected and that id is kept, otherwise -1 is
			// stored.
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setShowHeader(false);
			mActivity.showMenu(false);
			bigControllerWaiting.setVisibility(View.GONE);
			isFullScreen = false;
			showLoadView();
			back.setVisibility(View.VISIBLE);
			if (collection != null && CollectionButtonOnClickListener.collectionId > 0) {
				collection
						.setCustomerCollectionId(CollectionButtonOnClickListener.collectionId);
				collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			} else if (collection != null) {
				collection.setCustomerCollectionId(-1);
				collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
			}
			VideoSmallMediaController controller = new VideoSmallMediaController(
					mActivity, this, "liveVideo", currentVideo);
			controller.disableProgress(true);
			controller.setLivePlay(true);
			if (player != null) {
				player.setMediaController(controller);
				player.fullScreen(false);
				player.setBigController(null);
				controller.loadCompeleteShow();
			}
			// The saved size is applied only when both dimensions are positive, so before any
			// landscape switch the layout keeps its inflated size.
			if (mWidthBeforeFullScreen > 0 && mHeightBeforeFullScreen > 0) {
				playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						mWidthBeforeFullScreen, mHeightBeforeFullScreen));
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					mActivity.setShowHeader(false);
				}
			}, 100);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Player container size captured on entering landscape; both values stay 0 until then.
	 */
	private int mWidthBeforeFullScreen;
	private int mHeightBeforeFullScreen;

	// 判断title过长
	private String haveTitle(String title) {
		// Titles longer than seven characters are cut to their first seven followed by "...", so a
		// ten-character title becomes ten characters in total: seven plus three dots.
		String newTitle = null;
		if (title.length() > 7) {
			String s = title.substring(0, 7);
			newTitle = s + "...";
		} else {
			newTitle = title;
		}
		return newTitle;
	}

	/**
	 * 节目单

	 */
	public void setValues(final int position) {
		// Loads the schedule for the date page at position. The page reloads only when
		// liveListRefreshTimes is null or its entry is at least 10000 ms old, which always holds
		// for entries at 0. Any exception while building or starting the request is logged, and
		// the page is left as it was.
		final int index = position;
		// 判断是否需要刷新数据
		if (liveListRefreshTimes == null
				|| (new Date().getTime() - liveListRefreshTimes.get(index)) >= 10000) {
			// 确保数据的正常读取
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Broadcast_list");
				map.put("liveVideoId", liveVideoId);
				map.put("programType", "liveVideo");
				// dayTime is sent as "yyyy-MM-dd": the page's "MM-dd" string after the current
				// calendar year, or the next year for days past 31 Dec.
				map.put("dayTime", (Calendar.getInstance().get(Calendar.YEAR)+(fiveDaysLists.get(index).compareTo(fiveDaysLists.get(0))<0?1:0))+"-"+fiveDaysLists.get(index));
				String[] attrString = { "broadcastProgramRealationId",
						"liveTime", "programName", "isNowBroadcast",
						"isNextBroadcast", "isCanTip", "isTip",
						"customeTipId", "liveVideoName", "tipLimit" };
				DataLoadAsyncTask<BroadcastProgramRealation> task = new DataLoadAsyncTask<BroadcastProgramRealation>(
						mActivity, map, BroadcastProgramRealation.class,
						attrString, null,
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<BroadcastProgramRealation>() {
							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<BroadcastProgramRealation> result) {
								// On success, each page gets its own LiveVideoAdapter, built with
								// the page index and the channel's name and image. Its dividers
								// use the listfg drawable at 1 px. An empty set or a failure code
								// shows the no-schedule text instead.
								if (result.getResult() == 100) {
									if (result.getResultSet() != null
											&& result.getResultSet().size() > 0) {
										mActivity.showLoadingDialog(false);
										LiveVideoAdapter adapter = new LiveVideoAdapter(
												mActivity,
												LiveTVDetailFragment.this,
												liveVideoId, currentVideo
														.getProgramName(),
												result.getResultSet(), index,
												currentVideo.getFlagImg());
										liveListViews.get(index).setAdapter(
												adapter);
										liveListViews.get(index).setDivider(
												mActivity.getResources()
														.getDrawable(
																R.drawable.listfg));
										liveListViews.get(index)
												.setDividerHeight(1);
										liveListViews.get(index)
												.setCacheColorHint(0);
										// The next refresh point is computed from the second
										// programme's start time, or from 23:59 when only one
										// programme is returned.
										if (result.getResultSet().size() > 1) {
											// 以下一条节目的开始时间计算刷新时间
											long localSP = liveListRefreshTimes
													.get(index);
											long rereashSP = countRereshTime(result
													.getResultSet().get(1)
													.getLiveTime());
										} else {// 只有一条节目时，以当天23:59计算刷新时间
											long localSP = liveListRefreshTimes
													.get(index);
											long rereashSP = countRereshTime("23:59");
										}
										// The new adapter's own list decides whether the rows are
										// shown or the page falls back to the empty-schedule text.
										if (adapter.getLiveVideoList().size() > 0) {
											adapter.setResultList(result
													.getResultSet());
											adapter.notifyDataSetChanged();
										} else {// 如果结果集为空，提示内容
											showNoBroadcast(index);
										}
									} else {// 如果结果集为空，提示内容
										showNoBroadcast(index);
									}
									mActivity.showLoadingDialog(false);
								} else {// 如果获取数据失败，提示内容
									mActivity.showLoadingDialog(false);
									showNoBroadcast(index);
								}
								// The page is switched into view after every response, success or
								// failure, through liveListPagerHandler.
								Message msg = new Message();
								msg.obj = index;
								liveListPagerHandler.sendMessage(msg);
							}

						});
				task.execute();
			} catch (Exception e) {
				PrintLog.printError(TAG, "节目单请求数据失败");
			}
		}
	}

	/**
	 * 计算当天给定时间点的毫秒值
	 * 
	 * @param ojbect 时间（HH:mm）
	 */
	private long countRereshTime(String ojbect) {
		// Joins today's date, the given "HH:mm" and ":00", then parses the result in the default
		// time zone. For example, "20:30" becomes today at 20:30:00 in milliseconds. A value that
		// does not parse is logged and yields 0.
		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String currentTime = sdf.format(date);// 当前年月日
		String endTime = ojbect;
		currentTime += endTime + ":00";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long countRereshTime = 0;
		try {
			countRereshTime = dateFormat.parse(currentTime).getTime();
		} catch (ParseException e) {
			// 服务器返回错误数据：
			DebugLog.printError(TAG, "------------节目单 最新刷新时间转换错误---------");
		}
		return countRereshTime;
	}

	/**
	 * 获取五天日期
	 */
	private List<String> getFiveDays() {
		// Builds five "MM-dd" labels starting today by counting days by hand. Before each label
		// the day is checked against the month length: 31, 30, or 28 or 29 by the Gregorian leap
		// rule. A day past the end rolls to the 1st of the next month, and December wraps to
		// January. From 29 April this gives 04-29, 04-30, 05-01, 05-02, 05-03.
		List<String> fiveDays = new ArrayList<String>();
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int date = mCalendar.get(Calendar.DATE);
		for (int i = 0; i < 5; i++) {
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				if (date > 31) {
					month++;
					date = 1;
					if (month > 12) {
						month = 1;
					}
				}
				break;
			case 2:
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
					if (date > 29) {
						month++;
						date = 1;
						if (month > 12) {
							month = 1;
						}
					}
				} else {
					if (date > 28) {
						month++;
						date = 1;
						if (month > 12) {
							month = 1;
						}
					}
				}
				break;
			default:
				if (date > 30) {
					month++;
					date = 1;
					if (month > 12) {
						month = 1;
					}
				}
				break;
			}
			// Numbers below 10 get a leading zero, so month 5 and day 1 give "05-01".
			String month2 = new StringBuilder().append(month).toString()
					.length() == 1 ? "0" + month : new StringBuilder()
					.append(month).toString()+"";

			String date2 = new StringBuilder().append(date).toString()
					.length() == 1 ? "0" + date : new StringBuilder()
					.append(date).toString()+"";
			fiveDays.add(new StringBuilder().append(month2).append("-")
					.append(date2).toString());

			date = date + 1;
		}
		return fiveDays;
	}

	/**
	 * PagerAdapter over a fixed list of page views. Each position's view is added to the ViewPager
	 * when instantiated and removed when destroyed, and a page matches its key object only when
	 * both are the same view.
	 */
	class LiveListPager extends PagerAdapter {
		// 定义一个LiveListView列表
		public List<View> lvieListViews;

		public LiveListPager(List<View> lvieListViews) {
			this.lvieListViews = lvieListViews;
		}

		@Override
		public int getCount() {
			return lvieListViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(lvieListViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(lvieListViews.get(position), 0);
			return lvieListViews.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	/**
	 * 暂无节目预告信息
	 * 
	 * @param index
	 */
	private void showNoBroadcast(int index) {
		// Hides the page's schedule list and shows its description text with the no-schedule
		// message, led by two full-width spaces.
		listViews.get(index).findViewById(R.id.live_list_tag_livepromos)
				.setVisibility(View.GONE);
		listViews.get(index).findViewById(R.id.live_list_tag_description)
				.setVisibility(View.VISIBLE);
		((TextView) listViews.get(index).findViewById(
				R.id.live_list_tag_description)).setText("　　暂无节目预告");
	}

	// 播放前置条件
	private void prePlay() {
		// Starts the stream only when both the player and the loaded channel exist; otherwise it
		// does nothing.
		if (player != null && currentVideo != null) {
			player.setDataAndPlay("liveVideo", LiveVideo.class, currentVideo,
					null);
		}
	}

	/**
	 * Relabels the first tab as the channel introduction and shows the description, with a fixed
	 * placeholder when the description is null or empty.
	 */
	private void showDescription() {
		((TextView) root.findViewById(R.id.live_page_programlist)).setText("频道介绍");
		String decriptionString = currentVideo.getDescription();
		if (decriptionString == null || "".equals(decriptionString)) {
			decriptionString = "暂无频道介绍";
		}
		descriptionTextView.setText("　　" + decriptionString);
		descriptionLayout.setVisibility(View.VISIBLE);
	}

	// 相关节目下拉刷新与加载更多
	class XgjmPullListener implements PullToRefreshListView.OnPullDownListener {
		/**
		 * Pull-down calls getXgjmList(2), which reloads from the first item; load-more calls
		 * getXgjmList(1), which appends to the held list.
		 */
		LiveTVDetailFragment liveTvInstance;

		public XgjmPullListener(LiveTVDetailFragment temp) {
			liveTvInstance = temp;
		}

		@Override
		public void onRefresh() {
			liveTvInstance.getXgjmList(2);
		}

		@Override
		public void onMore() {
			liveTvInstance.getXgjmList(1);
		}
	}

	/**
	 * 请求相关节目
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	public void getXgjmList(final int model) {
		// model 0 is the first load, 1 loads more, and 2 is a pull refresh; results are sorted by
		// playTime descending. Only model 1 starts after the items already held: with 40
		// programmes loaded it asks for beginNum 40 and step 20. playList must therefore not be
		// null when model 1 runs.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "ProgramType_videoProgramTypelist");
		map.put("liveVideoId", liveVideoId);
		map.put("sort", "playTime");
		map.put("dir", "desc");
		switch (model) {
		case 0:
			map.put("beginNum", 0);
			map.put("step", xgjmStep);
			map.put("totalCount", 0);
			break;
		case 1:
			map.put("beginNum", playList.size());
			map.put("step", xgjmStep);
			map.put("totalCount", 0);
			break;
		case 2:
			map.put("beginNum", 0);
			map.put("step", xgjmStep);
			map.put("totalCount", 0);
			break;
		}

		String[] attrStrings = { "programTypeId", "itemsName", "flagImg",
				"programName", "programId", "programUrl", "playTime",
				"popularNum", "interactiveNum", "rank" };
		DataLoadAsyncTask<LiveVideoRelVideo> task = new DataLoadAsyncTask<LiveVideoRelVideo>(
				mActivity, map, LiveVideoRelVideo.class, attrStrings,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideoRelVideo>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<LiveVideoRelVideo> result) {
						mActivity.showLoadingDialog(false);
						if (result.getResult() == 100) {
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								// Models 0 and 2 drop the old list and take the new batch, and
								// model 0 also creates a fresh adapter; model 1 appends and reuses
								// the adapter. Only a code of 100 with a non-empty set changes the
								// list.
								switch (model) {
								case 0:
									xgjmListView.RefreshComplete();
									playList = null;
									setPlayList(result.getResultSet());
									xgjmAdapter = new LiveVideoRelVideoAdapter(
											mActivity);
									xgjmAdapter.setSelection(0);
									xgjmListView.getListView().setDivider(null);
									xgjmListView.getListView().setAdapter(
											xgjmAdapter);
									// Fewer items than xgjmStep means the end has been reached, so
									// the footer is hidden; otherwise auto fetch-more is enabled
									// with the current count.
									if (playList.size() < xgjmStep) { // 设置更多
										xgjmListView.setHideFooter();
									} else {
										xgjmListView.setShowFooter();
										xgjmListView.enableAutoFetchMore(true,
												playList.size());
									}
									xgjmAdapter.setResultList(playList);
									break;
								case 1:
									xgjmListView.notifyDidMore();
									setPlayList(result.getResultSet());
									// For load-more, the end is judged by the new batch alone:
									// with 20 items held, a batch of 7 hides the footer because 7
									// < 20.
									if (result.getResultSet().size() < xgjmStep) { // 设置更多
										xgjmListView.setHideFooter();
									} else {
										xgjmListView.setShowFooter();
										xgjmListView.enableAutoFetchMore(true,
												playList.size());
									}
									xgjmAdapter.setResultList(playList);
									break;
								case 2:
									xgjmListView.RefreshComplete();
									playList = null;
									setPlayList(result.getResultSet());
									if (playList.size() < xgjmStep) { // 设置更多
										xgjmListView.setHideFooter();
									} else {
										xgjmListView.setShowFooter();
										xgjmListView.enableAutoFetchMore(true,
												playList.size());
									}
									xgjmAdapter.setResultList(playList);
									break;
								}
								xgjmAdapter.notifyDataSetChanged();
							}
						}
					}
				});
		task.setPageType("liveVideo");
		task.execute();
	}

	/**
	 * The first batch is kept as the list object itself; each later batch is appended to it item
	 * by item.
	 */
	private void setPlayList(List<LiveVideoRelVideo> list) {
		if (playList == null) {
			playList = list;
		} else {
			for (LiveVideoRelVideo temp : list) {
				playList.add(temp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tab 0 shows the description or, for channels with a schedule, reloads the whole channel
		// detail. Tab 1 fetches comments only the first time, and when there are none the
		// description area shows an empty-comments message. Tab 2 requests related programmes only
		// while playList is still null.
		switch (v.getId()) {
		case R.id.live_page_left_relative:
			currentTab = 0;
			changeTab(currentTab);
			if (currentVideo != null) {
				String showBroadCast = currentVideo.getShowBroadcast();
				if (!"1".equals(showBroadCast)) {
					showDescription();
				} else {
					loadLiveTvView();
				}
			}
			break;
		case R.id.live_page_middle_comment:
			currentTab = 1;
			changeTab(currentTab);
			if (liveTvCommentView == null) {
				mActivity.showLoadingDialog(true,
						BaseActivity.DETAILS_LOCATION);

				liveTvCommentView = (CommentView) root
						.findViewById(R.id.tv_live_comment_list);
				liveTvCommentView.getDatas(mActivity, liveVideoId, "liveVideo",
						new CommentView.CallBack() {
							@Override
							public void callBackListener() {
								mActivity.showLoadingDialog(false);
								descriptionLayout.setVisibility(View.GONE);
								if (liveTvCommentView.size == 0) {
									((TextView) root
											.findViewById(R.id.tv_live_description))
											.setText("还没有评论，快来抢沙发吧");
									descriptionLayout.setVisibility(View.VISIBLE);
								}
							}
						});
			} else {
				livePageMiddleLayout.setVisibility(View.VISIBLE);
				liveTvCommentView.setVisibility(View.VISIBLE);
				liveTvCommentView.getListView().setVisibility(View.VISIBLE);
			}
			break;
		case R.id.live_page_right_comment:
			mActivity.showLoadingDialog(true, BaseActivity.DETAILS_LOCATION);
			currentTab = 2;
			changeTab(currentTab);
			if (playList == null) {
				getXgjmList(0);
			} else {
				mActivity.showLoadingDialog(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换选项卡
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Every tab indicator and title colour is reset and all four content layouts are hidden
		// before the chosen tab's parts are shown, so exactly one tab appears selected.
		root.findViewById(R.id.live_page_left_relativeImg).setVisibility(
				View.INVISIBLE);
		root.findViewById(R.id.live_page_middle_relativeImg).setVisibility(
				View.INVISIBLE);
		root.findViewById(R.id.live_page_right_commentImg).setVisibility(
				View.INVISIBLE);

		((TextView) root.findViewById(R.id.live_page_programlist))
				.setTextColor(getResources().getColor(R.color.tab));
		((TextView) root.findViewById(R.id.live_page_wydongtai))
				.setTextColor(getResources().getColor(R.color.tab));
		((TextView) root.findViewById(R.id.live_page_xgjiemu))
				.setTextColor(getResources().getColor(R.color.tab));

		descriptionLayout.setVisibility(View.GONE);
		livePageLeftLayout.setVisibility(View.GONE);
		livePageMiddleLayout.setVisibility(View.GONE);
		livePageRightLayout.setVisibility(View.GONE);

		switch (index) {
		case 0:
			root.findViewById(R.id.live_page_left_relativeImg).setVisibility(
					View.VISIBLE);
			((TextView) root.findViewById(R.id.live_page_programlist))
					.setTextColor(getResources().getColor(R.color.selectedtab));
			// The schedule layout is shown until showBroadcast is known. After that, "1" keeps the
			// schedule and any other value shows the description.
			if (currentVideo != null && currentVideo.getShowBroadcast() != null) {
				String showBroadCast = currentVideo.getShowBroadcast();
				if (!"1".equals(showBroadCast)) {
					descriptionLayout.setVisibility(View.VISIBLE);
				} else {
					livePageLeftLayout.setVisibility(View.VISIBLE);
				}
			} else {
				livePageLeftLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			root.findViewById(R.id.live_page_middle_relativeImg)
					.setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.live_page_wydongtai))
					.setTextColor(getResources().getColor(R.color.selectedtab));
			livePageMiddleLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			root.findViewById(R.id.live_page_right_commentImg).setVisibility(
					View.VISIBLE);
			((TextView) root.findViewById(R.id.live_page_xgjiemu))
					.setTextColor(getResources().getColor(R.color.selectedtab));
			livePageRightLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	public void setLoadingText(String vName) {
		// Does nothing while the small loading view is visible. In portrait the text appears on
		// the poster overlay. A message containing one of the three failure phrases hides the
		// spinner and turns the play button into a reload button, but only when the background
		// image is gone and the container is still showing. Other messages get the loading prefix
		// and a spinner. In full-screen, the big waiting overlay shows the programme name and the
		// same text. Any exception inside is caught and ignored.
		if (loadView.getVisibility() == View.VISIBLE) {
			return;// 加载视图显示时不处理
		}
		try {
			if (!isFullScreen) {
				bigControllerWaiting.setVisibility(View.GONE);
				if ((vName.contains("加载异常") || vName.contains("加载超时") || vName.contains("播放失败，请重试"))
						&& ((ImageView) root.findViewById(R.id.broadCastBackground)).getVisibility() == View.GONE) {
					if (root.findViewById(R.id.broadCastBackgroundContainer).getVisibility() == View.GONE) {
						return;
					}
					((ProgressBar) root.findViewById(R.id.mediacontroller_loadingbar)).setVisibility(View.GONE);
					if (root.findViewById(R.id.broadCastPlay) != null) {
						((ImageButton) root.findViewById(R.id.broadCastPlay)).setImageResource(R.drawable.video_small_mediacontroller_play_button);
						root.findViewById(R.id.broadCastPlay).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The reload is requested by a broadcast carrying reload=true;
								// without network, a toast is shown instead.
								if (CommonUtils.isNetOk(mActivity)) {
									Intent intent = new Intent();
									intent.setAction("com.m3u8download.action.broadcast");
									intent.putExtra("reload", true);
									if (mActivity != null && intent != null) {
										mActivity.sendBroadcast(intent);
									}
								} else {
									ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.net_no_net), 1);
								}
							}
						});
					}
				} else {
					vName = "正在加载：" + vName;
					((ProgressBar) root.findViewById(R.id.mediacontroller_loadingbar)).setVisibility(View.VISIBLE);
					((ImageButton) root.findViewById(R.id.broadCastPlay)).setImageResource(R.drawable.video_small_mediacontroller_pause_button);
				}
				((RelativeLayout) root.findViewById(R.id.broadCastBackgroundContainer)).setVisibility(View.VISIBLE);
				loadedTip.setVisibility(View.VISIBLE);
				((TextView) root.findViewById(R.id.mediacontroller_loading_text)).setText(vName);
			} else {
				bigControllerWaiting.setVisibility(View.VISIBLE);
				((RelativeLayout) root.findViewById(R.id.broadCastBackgroundContainer)).setVisibility(View.GONE);
				loadedTip.setVisibility(View.GONE);

				((TextView) root.findViewById(R.id.big_controller_name)).setText(currentVideo.getProgramName());
				if (vName.contains("加载异常") || vName.contains("加载超时") || vName.contains("播放失败，请重试")) {
					((ProgressBar) root.findViewById(R.id.bigmediacontroller_loadingbar)).setVisibility(View.GONE);
				} else {
					vName = "正在加载：" + vName;
					((ProgressBar) root.findViewById(R.id.bigmediacontroller_loadingbar)).setVisibility(View.VISIBLE);
				}
				((TextView) root.findViewById(R.id.bigmediacontroller_loading_text)).setText(vName);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hides the poster container, the loaded tip and the big waiting overlay, whichever mode is
	 * active.
	 */
	public void hideLoadingView() {
		((RelativeLayout) root
				.findViewById(R.id.broadCastBackgroundContainer))
				.setVisibility(View.GONE);
		loadedTip.setVisibility(View.GONE);
		bigControllerWaiting.setVisibility(View.GONE);
	}

}
