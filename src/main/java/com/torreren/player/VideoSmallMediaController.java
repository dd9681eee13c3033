/*
 * Implements a small on-screen controller for a video player, with play/pause, full-screen, share,
 * comment, collection and back buttons, plus current and total time labels. It runs in one of two
 * modes: built from XML it is its own root and is shown by changing visibility; built in code it
 * inflates its layout into a PopupWindow placed over the anchor view. Callers set the player with
 * setMediaPlayer before setAnchorView, because setAnchorView, show and the key handlers use
 * mPlayer directly. A Handler drives auto-hide (FADE_OUT) and a once-per-second refresh of the
 * time labels (SHOW_PROGRESS). The type string chooses which detail fragment receives share and
 * comment clicks, and which video object supplies the title and collection state; netError and
 * netNormal swap the click listeners.
 */
package com.torreren.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.StringUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;

public class VideoSmallMediaController extends FrameLayout implements IMediaController {
	/**
	 * Player being controlled; it must be set before setAnchorView, show, dispatchKeyEvent or
	 * doPauseResume run, since they call it without a null check.
	 */
	private MediaPlayerControl mPlayer;
	private Context mContext;
	/**
	 * Created only by the constructors that do not inflate from XML, and used only when mFromXml
	 * is false.
	 */
	private PopupWindow mWindow;
	/**
	 * show and hide do nothing until this is set by setAnchorView.
	 */
	private View mAnchor;
	/**
	 * In XML mode this is the controller itself; in popup mode it is the view returned by
	 * makeControllerView, which is also this controller.
	 */
	private View mRoot;
	private ImageButton mPauseButton;
	private ImageView mFullScreen;
	private TextView mTipsText;
	private TextView titleText;
	private ImageView shareButton;
	private RelativeLayout backButton;
	private boolean mShowing;
	/**
	 * When true, setProgress returns 0 and the SHOW_PROGRESS loop stops rescheduling.
	 */
	private boolean mDragging;
	private static final int sDefaultTimeout = 5000;
	/**
	 * Used as a marker value: show(sLoadingTimeout) schedules no fade-out before loading completes
	 * and sets the pause image instead.
	 */
	private static final int sLoadingTimeout = 10000;

	private int mAnimStyle;
	private boolean mDisabeTouchProgress = false;
	private AudioManager mAM;


	// Time labels
	private TextView mEndTime;
	private TextView mCurrentTime;
	/**
	 * Chooses between toggling visibility (true) and showing or dismissing the popup (false).
	 */
	private boolean mFromXml = false;
	
	// LiveTV
	private boolean isUserClickedPause = false;
	private ImageView collectionButton;
	private ImageView commentImgButton;
	/**
	 * Set through setLivePlay; it hides the time labels and makes setObject treat its object as a
	 * LiveVideo.
	 */
	private boolean isLive = false;
	private RelativeLayout extraLayout;
	private RelativeLayout timeContainer;
	/**
	 * Set by loadCompeleteShow. Afterwards a tap on the extra area can hide the controller, and
	 * every show call re-arms the fade-out.
	 */
	private boolean loadCompelete ;
	private BaseFragment needFragment;
	/**
	 * One of "video", "netVideo" or "liveVideo"; the click listeners cast needFragment to the
	 * fragment class that matches it.
	 */
	private String type;
	/**
	 * Holds -1 when the object has no collection id; a positive value selects the
	 * bt_gbxq_yishoucang image.
	 */
	private int mCustomerCollectionId;
	private int mProgramId;
	private Video currentVideo;
	private LiveVideo currentLiveVideo;
	/**
	 * Kept so that netNormal can restore the collection click handler after netError has replaced
	 * it.
	 */
	private View.OnClickListener collectionListener;

	/**
	 * Always returns true, so the constructors' conditions depend only on mFromXml.
	 */
	private boolean initController(Context context) {
		mContext = context;
		mAM = (AudioManager) mContext
		        .getSystemService(Context.AUDIO_SERVICE);
		return true;
	}

	/**
	 * mFromXml still has its initial false here, so this constructor always creates the popup.
	 */
	public VideoSmallMediaController(Context context) {
		super(context);
		if (!mFromXml && initController(context))
			initFloatingWindow();
	}

	/**
	 * No popup is created in XML mode; the child views are bound later in onFinishInflate.
	 */
	public VideoSmallMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		mFromXml = true;
		initController(context);
	}

	/**
	 * Example: type "liveVideo" with a LiveVideo whose collection id is null gives
	 * mCustomerCollectionId -1 and mProgramId equal to its liveVideoId. Any other type string
	 * leaves both video objects null.
	 */
	public VideoSmallMediaController(Context context, BaseFragment needFragment, String type, Object object) {
		super(context);
		if (!mFromXml && initController(context))
			initFloatingWindow();
		this.needFragment = needFragment;
		this.type = type;
		if (object != null) {
			//直播
			if ("liveVideo".equals(type)) {
				currentLiveVideo = (LiveVideo) object;
				mProgramId = currentLiveVideo.getLiveVideoId();
				mCustomerCollectionId = currentLiveVideo
						.getCustomerCollectionId() != null ? currentLiveVideo
						.getCustomerCollectionId() : -1;
			} else if ("video".equals(type) || "netVideo".equals(type)) {
				currentVideo = (Video) object;
				mCustomerCollectionId = currentVideo.getCustomerCollectionId() != null ? currentVideo
						.getCustomerCollectionId() : -1;
				mProgramId = currentVideo.getVideoId();
			}
		}
	}
	
	/**
	 * The live branch is chosen by isLive, not by type, so setLivePlay(true) must be called first
	 * for a LiveVideo; type is checked only for non-live objects.
	 */
	public void setObject(String type, Object object) {
		if (object != null) {
			//直播
			if (isLive) {
				currentLiveVideo = (LiveVideo) object;
				mProgramId = currentLiveVideo.getLiveVideoId();
				mCustomerCollectionId = currentLiveVideo
						.getCustomerCollectionId() != null ? currentLiveVideo
						.getCustomerCollectionId() : -1;
			} else if ("video".equals(type) || "netVideo".equals(type)) {
				currentVideo = (Video) object;
				mCustomerCollectionId = currentVideo.getCustomerCollectionId() != null ? currentVideo
						.getCustomerCollectionId() : -1;
				mProgramId = currentVideo.getVideoId();
			}
		}
	}

	/**
	 * mRoot is non-null here only when the XML constructor has run, so views are bound at this
	 * point only in XML mode.
	 */
	@Override
	public void onFinishInflate() {
		if (mRoot != null)
			initControllerView(mRoot);
	}

	/**
	 * The popup is not focusable, so key focus stays with the window underneath, and it has no
	 * background drawable.
	 */
	private void initFloatingWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(false);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mAnimStyle = android.R.style.Animation;
	}

	/**
	 * In popup mode the children are removed and the layout is inflated again before binding. If
	 * the player is still loading, the controller is shown with the loading timeout so it does not
	 * fade out.
	 */
	public void setAnchorView(View view) {
		mAnchor = view;
		if (!mFromXml) {
			removeAllViews();
			mRoot = makeControllerView();
			mWindow.setContentView(mRoot);
			mWindow.setWidth(LayoutParams.MATCH_PARENT);
			mWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		initControllerView(mRoot);
		if (mPlayer.getmIsLoading())
			show(sLoadingTimeout);
	}

	/**
	 * Inflating with this as root attaches the layout to the controller and returns the controller
	 * itself.
	 */
	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(
		        R.layout.video_small_media_controller, this);
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			show(sDefaultTimeout);
		}
	};
	private View.OnClickListener netErrorListener = new View.OnClickListener() {
		public void onClick(View v) {
			ToaskShow.showToast(mContext, getResources().getString(R.string.net_no_net), 1);
		}
	};
	/**
	 * Requests landscape only when the context is an Activity; otherwise the click does nothing.
	 */
	private View.OnClickListener fullScreenListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mContext instanceof Activity) {
				((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	};
	/**
	 * Any type other than the three handled strings ignores the click. needFragment must be of the
	 * class that matches type, or the cast fails.
	 */
	private View.OnClickListener commentListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (type.equals("video")) {
				hide();
				((TvDemandDetailsFragment) needFragment)
				        .commentInterface(v);
			} else if (type.equals("netVideo")) {
				hide();
				((NetVideoDetailFragment) needFragment)
				        .commentInterface(v);
			} else if (type.equals("liveVideo")) {
				hide();
				((LiveTVDetailFragment) needFragment).commentInterface(v);
			}
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (type.equals("video")) {
				hide();
				((TvDemandDetailsFragment) needFragment).shareMethod(v);
			} else if (type.equals("netVideo")) {
				hide();
				((NetVideoDetailFragment) needFragment)
				        .shareMethod(v);
			} else if (type.equals("liveVideo")) {
				hide();
				((LiveTVDetailFragment) needFragment).shareInterface(v);
			}
		}
	};

	/**
	 * Casts mContext to Activity without a check, so the controller must be created with an
	 * Activity context. The window flags are cleared so the status bar shows while the small
	 * player is on screen.
	 */
	private void initControllerView(View v) {
		// 全屏几点时状态栏显示
		WindowManager.LayoutParams attr = ((Activity) mContext)
		        .getWindow().getAttributes();
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((Activity) mContext).getWindow().setAttributes(attr);
		((Activity) mContext).getWindow().clearFlags(
		        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		collectionButton = (ImageView) v.findViewById(R.id.video_video_collection);
        
		titleText = (TextView) v.findViewById(R.id.mediacontroller_title);
		shareButton = (ImageView) v.findViewById(R.id.mediacontroller_share);
		
		mPauseButton = (ImageButton) v
		        .findViewById(R.id.mediacontroller_play_pause);
		// Looked up on this rather than v; both construction modes make v the controller itself,
		// so the result is the same.
		mFullScreen = (ImageView) findViewById(R.id.mediacontroller_fullscreen);
		timeContainer = (RelativeLayout) v.findViewById(R.id.time_container);
		mEndTime = (TextView) v
		        .findViewById(R.id.small_mediacontroller_time_total);
		mCurrentTime = (TextView) v
		        .findViewById(R.id.small_mediacontroller_time_current);
		commentImgButton = (ImageView) v.findViewById(R.id.tvDemand_commentButton);
		extraLayout = (RelativeLayout) v.findViewById(R.id.mediacontroller_extra_area);
		backButton = (RelativeLayout) v.findViewById(R.id.small_player_back);
		// Forwards a back key to the host activity's onKeyDown, so its own back handling runs;
		// needFragment is set only by the four-argument constructor.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.KEYCODE_BACK, -9999999);
				needFragment.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		// For a video, the collection state is fetched asynchronously before the button is wired.
		// For a live video, the state already held in the object is used directly.
		if (currentVideo != null) {
			loadVideoView(afterLoginViewLoadedSuccessListener, currentVideo);
		} else if (currentLiveVideo != null) {
			if (mCustomerCollectionId > 0) {
				collectionButton.setImageResource(R.drawable.bt_gbxq_yishoucang);
			} else {
				collectionButton.setImageResource(R.drawable.bt_gbxq_shoucang);
			}
			collectionButton.setOnClickListener(collectionListener = new CollectionButtonOnClickListener((Activity)mContext, mCustomerCollectionId, mProgramId, "liveVideo", collectionButton, currentLiveVideo.getProgramName(),
		    "noChannel", currentLiveVideo.getFlagImg()));
		}

		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}
		if (mFullScreen != null) {
			mFullScreen.setOnClickListener(fullScreenListener);
		}
		commentImgButton.setOnClickListener(commentListener);
		shareButton.setOnClickListener(shareListener);
		
		// INVISIBLE rather than GONE keeps the labels' space in the layout for live streams.
		if (!isLive)
			timeContainer.setVisibility(View.VISIBLE);
		else {
			timeContainer.setVisibility(View.INVISIBLE);
		}
		// For the two video types currentVideo must be non-null here, or reading the title throws.
		if ("video".equals(type) || "netVideo".equals(type)) {
	        titleText.setText(currentVideo.getVideoName());
		} else {
			if (currentLiveVideo != null)
			    titleText.setText(currentLiveVideo.getProgramName());
		}
		shareButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		
		// Before loading completes, every tap calls show, so the controller cannot be dismissed by
		// tapping.
		extraLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mShowing && loadCompelete)
					hide();
				else
					show();
			}
		});
		// Starts hidden; hide returns early while mAnchor is null, as it is in XML mode before
		// setAnchorView.
		hide();
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Refreshes the labels at once and starts the SHOW_PROGRESS loop; the loop reschedules itself
	 * only while mShowing is true.
	 */
	public void loadCompeleteShow() {
		loadCompelete = true;
		setProgress();
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}
	
	public void setFileName(String fileName) {
		
	}

	/**
	 * Disable the pause button if the stream cannot be paused.
	 */
	private void disableUnsupportedButtons() {
		// The error is swallowed, leaving the button enabled when canPause cannot be called.
		try {
			if (mPauseButton != null && !mPlayer.canPause())
				mPauseButton.setEnabled(false);
		} catch (IncompatibleClassChangeError ex) {
		}
	}

	public void setAnimationStyle(int animationStyle) {
		mAnimStyle = animationStyle;
	}
	
	/**
	 * Acts only when the result code is 100 and the list is non-empty, and uses the first element.
	 * It recomputes the collection id, sets the image and installs a new collection listener,
	 * keeping the earlier mProgramId.
	 */
	private DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> afterLoginViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
			if (100 == result.getResult()) {
				if (result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					currentVideo = result.getResultSet().get(0);
					mCustomerCollectionId = currentVideo
							.getCustomerCollectionId() != null ? currentVideo
							.getCustomerCollectionId() : -1;
					if (mCustomerCollectionId > 0) {
						collectionButton
								.setImageResource(R.drawable.bt_gbxq_yishoucang);
					} else {
						collectionButton
								.setImageResource(R.drawable.bt_gbxq_shoucang);
					}

					collectionButton
							.setOnClickListener(collectionListener = new CollectionButtonOnClickListener(
									(Activity)mContext, mCustomerCollectionId,
									mProgramId, type, collectionButton,
									currentVideo.getVideoName(),
									currentVideo.getProgramName(),
									currentVideo.getVideoImg()));
				} else {
					DebugLog.printDebug("afterLoginViewLoadedSuccessListener",
							"根据id获得电视点播信息为空。");
				}
			}
		}
	};	
	
	/**
	 * Requests the "Video_view" record for the video's id with the listed attributes. The result
	 * reaches the listener asynchronously, and exceptions thrown while building or starting the
	 * task are only logged.
	 */
	private void loadVideoView(DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> videoViewLoaded, Video currentVideo) {
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("cls", "Video_view");
			map.put("videoId", currentVideo.getVideoId());
			String[] attrStrings = { "videoId", "videoName", "playTime",
			        "videoImg", "videoUrl", "videoLong",
			        "customerCollectionId", "program", "programName", "channel",
			        "channelName", "isMounth", "businessType" };
			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<>(
			        mContext, map, Video.class, attrStrings,
			        "video", (videoViewLoaded));
			task.execute();
			//执行完毕之后结果的处理交给onDataLoadedSuccess()来完成。
		} catch (Exception e) {
			DebugLog.printDebug("loadVideoView",
			        "加载电视点播详情页异常。" + e.getMessage());
		}
	}

	/**
	 * Same handling as the video listener, for the "liveVideo" collection, except that an empty
	 * result is not logged.
	 */
	private DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo> firstViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
			if (result.getResult() == 100) {
				if (result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					currentLiveVideo = result.getResultSet().get(0);
					mCustomerCollectionId = currentLiveVideo
							.getCustomerCollectionId() != null ? currentLiveVideo
							.getCustomerCollectionId() : -1;
					if (mCustomerCollectionId > 0) {
						collectionButton
								.setImageResource(R.drawable.bt_gbxq_yishoucang);
					} else {
						collectionButton
								.setImageResource(R.drawable.bt_gbxq_shoucang);
					}

					collectionButton
							.setOnClickListener(collectionListener = new CollectionButtonOnClickListener(
									(Activity)mContext, mCustomerCollectionId,
									mProgramId, "liveVideo", collectionButton,
									currentLiveVideo.getProgramName(),
									"noChannel", currentLiveVideo.getFlagImg()));
				}
			}
		}
	};

	/**
	 * currentLiveVideo must be non-null, since its id is read when the request is built.
	 */
	private void loadLiveTvView() {
		Map<String, Object> map = new HashMap<>();
		map.put("cls", "LiveVideo_view");
		map.put("programType", "liveVideo");
		map.put("liveVideoId", currentLiveVideo.getLiveVideoId());
		String[] attrStrings = { "liveVideoId", "programName", "rtsp",
		        "customerCollectionId", "description", "showBroadcast",
		        "flagImg" };
		DataLoadAsyncTask<LiveVideo> task = new DataLoadAsyncTask<>(
		        mContext, map, LiveVideo.class, attrStrings,
		        firstViewLoadedSuccessListener);
		task.setPageType("liveVideo");
		task.execute();
	}

	/**
	 * The positioning block runs only when the controller is not showing and the anchor is
	 * attached to a window. Example: an anchor at y=200 with height 600 and a measured controller
	 * height of 120 gives y=680, so the controller's bottom meets the anchor's bottom at 800. A
	 * timeout of 0 schedules no fade-out.
	 */
	public void show(int timeout) {
		if (!mShowing && mAnchor != null
		        && mAnchor.getWindowToken() != null) {
			if (mPauseButton != null)
				mPauseButton.requestFocus();
			disableUnsupportedButtons();
			if (mFromXml) {
				setVisibility(View.VISIBLE);
			} else {
				int[] location = new int[2];
				int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				mRoot.measure(w, h);
				int controlHeight = mRoot.getMeasuredHeight();
				mAnchor.getLocationOnScreen(location);
				Rect anchorRect = new Rect(location[0], location[1],
				        location[0] + mAnchor.getWidth(), location[1]
				                + mAnchor.getHeight() - controlHeight);

				mWindow.setAnimationStyle(mAnimStyle);
				mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY,
				        anchorRect.left, anchorRect.bottom);
			}

			mShowing = true;
			if (mShownListener != null)
				mShownListener.onShown();
			updatePausePlay();
			// update the time labels even while loading
			mHandler.sendEmptyMessage(SHOW_PROGRESS);

			if (timeout != 0 && timeout != sLoadingTimeout) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
				        timeout);
			} else if (timeout == sLoadingTimeout){
				mPauseButton.setImageResource(R.drawable.video_small_mediacontroller_pause_button);
			}
		}
		// Once loading is complete, every call re-arms the fade-out with the given timeout, even
		// when the controller is already showing, so taps and keys keep it visible.
		if (loadCompelete) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
			        timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Stops the progress loop before hiding. A popup that has already been removed throws
	 * IllegalArgumentException, which is logged, and the state still resets.
	 */
	public void hide() {
		if (mAnchor == null) {
			return;
		}

		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mFromXml)
					setVisibility(View.GONE);
				else
					mWindow.dismiss();
			} catch (IllegalArgumentException ex) {
				Log.i("MediaController already removed", "");
			}
			mShowing = false;
			if (mHiddenListener != null)
				mHiddenListener.onHidden();
		}
	}

	public static interface OnShownListener {
		public void onShown();
	}

	public static interface OnHiddenListener {
		public void onHidden();
	}

	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private long mDuration;

	private Boolean firstLoad = true;
	
	public void disableProgress(boolean disableTouchProgress) {
		mDisabeTouchProgress = disableTouchProgress;
	}

	/**
	 * Returns the current position so the handler can align the next tick to a whole second, or 0
	 * when there is no player or a drag is in progress.
	 */
	private long setProgress() {
		if (mPlayer == null || mDragging)
			return 0;

		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		mDuration = duration;
		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(mDuration));
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(position));
		return position;
	}

	/**
	 * Consumes every touch so that it does not reach views beneath the controller.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	/**
	 * A repeat count of 0 makes a held key toggle playback only once. Back and menu hide the
	 * controller and are reported as handled without passing to super; every other key shows it
	 * and is dispatched normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		int keyCode = event.getKeyCode();
		if (event.getRepeatCount() == 0
		        && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
		        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
		        || keyCode == KeyEvent.KEYCODE_SPACE)) {
			doPauseResume();
			show(sDefaultTimeout);
			if (mPauseButton != null)
				mPauseButton.requestFocus();
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
		        || keyCode == KeyEvent.KEYCODE_MENU) {
			hide();
		} else {
			show(sDefaultTimeout);
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Shows the pause image while playing and the play image otherwise; it does nothing before the
	 * views are bound.
	 */
	private void updatePausePlay() {
		if (mRoot == null || mPauseButton == null)
			return;

		if (mPlayer.isPlaying()) {
			mPauseButton
			        .setImageResource(R.drawable.video_small_mediacontroller_pause_button);
		} else {
			mPauseButton
			        .setImageResource(R.drawable.video_small_mediacontroller_play_button);
		}
	}
	
	public boolean getUserPauseFlag() {
		return isUserClickedPause;
	}

	/**
	 * Records whether the user paused, so OnSeekComplete does not resume playback the user has
	 * stopped.
	 */
	private void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			isUserClickedPause = true;
		}
		else {
			mPlayer.start();
			isUserClickedPause = false;
		}
		updatePausePlay();
	}

	/** 歌曲播放位置改变监听事件 */
	public void OnSeekComplete() {
		if (!isUserClickedPause) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mPlayer.start();
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1*1000);
		}
	}

	/**
	 * disableUnsupportedButtons runs after the pause button is enabled, so a player that cannot
	 * pause keeps it disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	/**
	 * SHOW_PROGRESS reschedules itself to the next whole second; example: position 2350 ms gives a
	 * delay of 650 ms, so the next tick lands at 3000.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					pos = setProgress();
					if (!mDragging && mShowing) {
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, 1000 - (pos % 1000));
						updatePausePlay();
					}
					break;
			}
		}
	};

	@Override
	public void setLoadingTip(String tips) {
		if (mTipsText != null) {
			mTipsText.setText(tips);
		}
	}

	@Override
	public void setLivePlay(boolean isLive) {
		this.isLive = isLive;
	}
	
	/**
	 * Every guarded button shows the no-network toast instead of acting; the back button and the
	 * tap area keep their handlers.
	 */
	@Override
	public void netError() {
		if (mPauseButton != null)
		mPauseButton.setOnClickListener(netErrorListener);
		if (mFullScreen != null)
		mFullScreen.setOnClickListener(netErrorListener);
		if (commentImgButton != null)
		commentImgButton.setOnClickListener(netErrorListener);
		if (collectionButton != null)
		collectionButton.setOnClickListener(netErrorListener);
		if (shareButton != null)
		shareButton.setOnClickListener(netErrorListener);
	}
	
	/**
	 * Restores the normal listeners, and the collection listener only if one has been created. The
	 * first time the player is found playing, the collection state is reloaded once, guarded by
	 * firstLoad.
	 */
	@Override
	public void netNormal() {
		if (mPauseButton != null)
		mPauseButton.setOnClickListener(mPauseListener);
		if (mFullScreen != null)
		mFullScreen.setOnClickListener(fullScreenListener);
		if (commentImgButton != null)
		commentImgButton.setOnClickListener(commentListener);
		if (shareButton != null)
		shareButton.setOnClickListener(shareListener);
		if (collectionButton != null && collectionListener != null)
		collectionButton.setOnClickListener(collectionListener);
		if (mPlayer != null){
			PrintLog.printError("VideoSmallControl", "mPlayer.isPlaying(): " + mPlayer.isPlaying());
			if (collectionButton != null && mPlayer.isPlaying()) {
				if (currentVideo != null) {
					if (firstLoad) {
						loadVideoView(afterLoginViewLoadedSuccessListener, currentVideo);
						firstLoad = false;
					}
				} else if (currentLiveVideo != null) {
					if (firstLoad) {
						loadLiveTvView();
						firstLoad = false;
					}
				}
			}
		}
	}

	public RelativeLayout getBackButton() {
		return backButton;
	}

	public void setBackButton(RelativeLayout backButton) {
		this.backButton = backButton;
	}

	/**
	 * Sets only the play image; the player's state and isUserClickedPause are left unchanged.
	 */
	@Override
	public void setPauseButton() {
		if (mPauseButton != null) {
			mPauseButton
			        .setImageResource(R.drawable.video_small_mediacontroller_play_button);
		}
	}
}
