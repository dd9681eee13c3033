/*
 * A full-screen playback controller view that drives a MediaPlayerControl. It wires buttons for
 * pause, seeking, volume, stream clarity, previous/next, the program list, share, remark and the
 * collection toggle. When built in code, it inflates its layout into itself on setAnchorView and
 * shows itself inside a PopupWindow over the anchor. When inflated from XML, it wires its children
 * in onFinishInflate and toggles its own visibility instead. setMediaPlayer has to come before
 * setAnchorView, because wiring the views queries the player. mHandler repeats SHOW_PROGRESS
 * roughly each second while the controller is showing, and hides it on FADE_OUT after a period of
 * no interaction. The program type string, "liveVideo", "video" or "netVideo", chooses the detail
 * fragment, list request and collection data that each button uses.
 */
package com.torreren.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.StringUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.ProgramListPopupWindow;
import com.torreren.views.RequestErrorPopWindow;
import com.torreren.views.VerticalSeekBar;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoBigMediaController extends FrameLayout implements IMediaController{

	private String TAG = "VideoBigMediaController";
	
	public interface OnCommentFinishListener{
		public void OnCommentFinished(View button) ;
	}
	
	
	public interface OnFullScreenClickListener{
		public void OnFullScreenClicked(View button);
	}
	
	/**
	 * onHidden is called from hide each time a showing controller goes away.
	 */
	public interface OnHiddenListener{
		public void onHidden();
	}
	
	/**
	 * onShown is called from show only on the transition from hidden to shown.
	 */
	public interface OnShownListener{
		public void onShown();
	}
	
	/**
	 * When true, every seek-bar callback snaps the bar back to 0 and no seek or drag state
	 * follows; it is set through disableProgress.
	 */
	private boolean mDisabeTouchProgress = false;

	private MediaPlayerControl  mPlayer;
	private Context             mContext;
	private PopupWindow         mWindow;
	private int                 mAnimStyle;
	private View                mAnchor;
	private ProgressBar         mProgress;
	private TextView            mEndTime, mCurrentTime;
	private boolean             mShowing;
	private boolean             mDragging;
	/**
	 * This is read only when the views are wired in initControllerView, where it hides the seek
	 * row, so setLivePlay must come before setAnchorView or inflation to take effect.
	 */
	private boolean             isLive = false;
	/**
	 * The auto-hide delay in milliseconds, used by show() and again after a drag ends.
	 */
	private static final int    sDefaultTimeout = 5000;
	/**
	 * These are the message codes handled by mHandler: FADE_OUT hides the controller, and
	 * SHOW_PROGRESS refreshes the bar and reschedules itself.
	 */
	private static final int    FADE_OUT = 1;
	private static final int    SHOW_PROGRESS = 2;
	private static final int    FADE_OUT_INFO = 4;
	/**
	 * Each setProgress tick caches the duration here, and the seek listener uses it to turn a
	 * 0..1000 bar value into a seek target; it stays 0 until the first tick, so a drag before then
	 * maps to 0.
	 */
	private long                mDuration;
	/**
	 * When true, starting a drag calls setStreamMute(false) on the music stream.
	 */
	private boolean             mInstantSeeking = true;
	/**
	 * This is true only for the XML constructor; in that case no PopupWindow exists, and show/hide
	 * change this view's visibility instead.
	 */
	private boolean             mFromXml = false;
	private ImageButton         mPauseButton;
	private ViewGroup seekBarContainer;
	private ViewGroup extra;
	private TextView            mFileName;
	private ImageButton share;
	private ImageButton collection;
	private ImageButton clarity;
	private LinearLayout selectclarityLayout;
	private ImageButton before;
	private ImageButton next;
	private ImageButton remark;
	private ImageButton volumn;
	private RelativeLayout volumnSeekBarLayout;
	private VerticalSeekBar mVolumn;
	private AudioManager mAM;
	
	private OnCommentFinishListener onCommentFinishListener = new OnCommentFinishListener(){

		@Override
		public void OnCommentFinished(View button) {
			
		}
	};

	/**
	 * doPauseResume sets this to true after the user pauses and false after a resume;
	 * OnSeekComplete restarts playback only while it is false.
	 */
	private boolean isUserClickedPause = false;
	private OnShownListener    mShownListener;
	private OnHiddenListener   mHiddenListener;
	private OnFullScreenClickListener mOnFullScreenClickListener;
	private String             mTitle;
	/**
	 * Values above 0 select one collection icon, and anything else, including the -1 used for a
	 * null id, selects the other; the value is also handed to CollectionButtonOnClickListener.
	 */
	private int                mCustomerCollectionId;
	private int                mProgramId;
	private String             mProgramType;
	private String             mProgramName;
	/**
	 * A new window is created on each program-list click, and clearProgramList dismisses only the
	 * latest one.
	 */
	private ProgramListPopupWindow programListWindow = null;
	private ImageButton porgramList;
	private TextView playTextView;
	private CommentView commentView;
	private BaseFragment nowFragment;
	/**
	 * This is true after switching to the getHDUrl stream and false after switching to getSDUrl;
	 * initControllerView starts it as true when selectPlayUrl returns false.
	 */
	private Boolean isGaoQing = false;
	private LiveVideo currentLiveVideo;
	private Video currentVideo;
	/**
	 * This makes initControllerView fetch or apply the collection state only once, even when the
	 * views are wired again by a later setAnchorView.
	 */
	private Boolean firstLoad = true;
	
	/**
	 * Handles the answer to loadVideoView; until that request completes, the collection button
	 * keeps the default icon set in initControllerView.
	 */
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> afterLoginViewLoadedSuccessListener=new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>(){

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
			//结果成功且列表不为空时更新收藏状态
			if (100 == result.getResult()) {
				if(result.getResultSet() != null && result.getResultSet().size() > 0){
					// The fetched record replaces currentVideo, so later clarity switches and
					// netNormal read its data.
					currentVideo = result.getResultSet().get(0);
					// A null id becomes -1, which selects the second icon; an id of 12 stays 12
					// and selects the first.
					mCustomerCollectionId = currentVideo.getCustomerCollectionId() == null ? -1 : currentVideo.getCustomerCollectionId();
					
					if (mCustomerCollectionId > 0) {
						collection.setImageResource(R.drawable.ic_players_yishoucang);
					} else {
						collection.setImageResource(R.drawable.big_controller_notcollection); 
					}
					collection.setOnClickListener(new CollectionButtonOnClickListener((Activity)mContext, mCustomerCollectionId, mProgramId, mProgramType, collection,"broadcast",currentVideo.getVideoName(),currentVideo.getProgramName(),currentVideo.getVideoImg(),true));
				
				}else{
					DebugLog.printDebug("afterLoginViewLoadedSuccessListener", "根据id获得电视点播信息为空。");
				}
			}

		}

	};
	
	/**
	 * Handles the answer to loadLiveTvView the same way, but from a LiveVideo, passing "noChannel"
	 * and the flag image on; any code other than 100, or an empty set, changes nothing.
	 */
	DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo> firstViewLoadedSuccessListener=new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>(){

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
			if(result.getResult() == 100) {
			
				if(result.getResultSet() != null && result.getResultSet().size()>0) {
					currentLiveVideo = result.getResultSet().get(0);
					mCustomerCollectionId = currentLiveVideo.getCustomerCollectionId() == null ? -1 : currentLiveVideo.getCustomerCollectionId();
					
					if (mCustomerCollectionId > 0) {
						collection.setImageResource(R.drawable.ic_players_yishoucang);
					} else {
						collection.setImageResource(R.drawable.big_controller_notcollection); 
					}
					collection.setOnClickListener(new CollectionButtonOnClickListener((Activity)mContext, mCustomerCollectionId, mProgramId, mProgramType, collection,"broadcast",currentLiveVideo.getProgramName(), "noChannel", currentLiveVideo.getFlagImg(), true));
				}
			}
		}
	};	
	
	/**
	 * Takes the ids directly and leaves mTitle null until setFileName is called. mFromXml is still
	 * false here, and initController always returns true, so the PopupWindow is always created.
	 */
	public VideoBigMediaController(Context context, CommentView commentView, int customerCollectionId, int programId, String programType,String programName, BaseFragment nowFragment) {
		super(context);

		this.commentView = commentView;
		this.mCustomerCollectionId = customerCollectionId;
		this.mProgramId = programId;
		this.mProgramType = programType;
		this.mProgramName = programName;
		this.nowFragment = nowFragment;
		if (!mFromXml && initController(context)) {
			initFloatingWindow();
		}
		
	}
	
			 /**
			  * Derives the ids, collection state and title from the object, cast by program type:
			  * a LiveVideo for "liveVideo" and a Video for "video" or "netVideo". Any other type
			  * leaves the ids at 0 and both current records null, and buttons that read those
			  * records later need one of the three types.
			  */
			 public VideoBigMediaController(Context context, CommentView commentView, String programType,
					Object video,  BaseFragment nowFragment) {
				super(context);
				
				this.commentView = commentView;
				if("liveVideo".equals(programType)){
					currentLiveVideo = (LiveVideo)video;
					mProgramId = currentLiveVideo.getLiveVideoId();
					mCustomerCollectionId = (currentLiveVideo.getCustomerCollectionId()==null)?-1:currentLiveVideo.getCustomerCollectionId().intValue();
					mProgramName = currentLiveVideo.getProgramName();
				}else if("video".equals(programType) || "netVideo".equals(programType)){
					currentVideo = (Video)video;
					mCustomerCollectionId = ((currentVideo.getCustomerCollectionId()==null)?
							-1:currentVideo.getCustomerCollectionId().intValue());
					mProgramId = currentVideo.getVideoId();
					mProgramName = currentVideo.getVideoName() ;
				}
				
				this.mTitle = mProgramName;
				this.mProgramType = programType;
				this.nowFragment = nowFragment;
				if (initController(context) && !mFromXml) {
					initFloatingWindow();
				}
			}

	/**
	 * For the XML path, mRoot is this view, so onFinishInflate wires the children in place and no
	 * PopupWindow is created.
	 */
	public VideoBigMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		mFromXml = true;
		initController(context);
		
	}

	/**
	 * The context must be an Activity, since it is cast unchecked. Adds FLAG_FULLSCREEN and
	 * FLAG_LAYOUT_NO_LIMITS to the activity window; show() applies them again, and the back button
	 * clears them when offline.
	 */
	private boolean initController(Context context) {
		mContext = context;
		 mAM = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);  
		WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();  
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
        ((Activity)mContext).getWindow().setAttributes(lp);  
        ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
		return true;
	}
	/**
	 * mRoot is set only by the XML constructor, so code-built controllers skip this and wire their
	 * views in setAnchorView.
	 */
	@Override
	public void onFinishInflate() {
		if (mRoot != null)
			initControllerView(mRoot);
	}

	/**
	 * The popup is not focusable and has no background drawable; the animation style stored here
	 * is applied later by show().
	 */
	private void initFloatingWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(false);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mAnimStyle = android.R.style.Animation;
	}

	/**
	 * 設置背景视图
	 * @param view                下方视图
	 */
	@Override
	public void setAnchorView(View view) {
		mAnchor = view;
		
		// Inflating with this as the root attaches the layout to this FrameLayout and returns
		// this, so mRoot is this view and the popup shows the controller itself; removeAllViews
		// stops repeated calls from stacking copies of the layout.
		if (!mFromXml) {
			removeAllViews();
			mRoot = makeControllerView();
			mWindow.setContentView(mRoot);
			mWindow.setWidth(FrameLayout.LayoutParams.FILL_PARENT);
			mWindow.setHeight(FrameLayout.LayoutParams.FILL_PARENT);
		}
		// Wiring the views dereferences mPlayer, so setMediaPlayer must already have been called.
		initControllerView(mRoot);
	}

	protected View makeControllerView() {

		return ((LayoutInflater) mContext.
		        getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
		                inflate(R.layout.video_big_media_controller, this);
	}
	private View mRoot;
	private ImageButton back;
	/**
	 * Looks up each child of v and attaches listeners, replacing earlier ones on every call.
	 * Collection, share, clarity, both clarity choices, before, next and volumn are used without a
	 * null check, so the layout must contain them.
	 */
	private void initControllerView(View v) {
		// 暂停按钮
		mPauseButton = (ImageButton) v.findViewById(R.id.big_controller_pause);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}
		
		seekBarContainer = (ViewGroup) v.findViewById(R.id.big_media_seekbar_container);
		if(seekBarContainer != null) {
			// INVISIBLE hides the seek row for live streams while keeping its space in the layout.
			if(isLive) {
				seekBarContainer.setVisibility(View.INVISIBLE);
			} else {
				seekBarContainer.setVisibility(View.VISIBLE);
			}
		}
		
		// 快进进度条
		mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_seekbar_big);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// The bar runs from 0 to 1000; setProgress and the seek listener scale between this
			// range and the media duration.
			mProgress.setMax(1000);
		}
		
		collection = (ImageButton) v.findViewById(R.id.big_media_collection);
		collection.setImageResource(R.drawable.big_controller_notcollection);
		// Without a network nothing is fetched or bound, and the icon keeps the default set just
		// above.
		if(((BaseActivity)mContext).isNetOk()){
			//点播加载详情后设置收藏状态，直播直接设置
			if(currentVideo != null) {
				if(firstLoad) {
					// The detail request runs asynchronously, and
					// afterLoginViewLoadedSuccessListener sets the icon and click listener when it
					// answers.
					loadVideoView(afterLoginViewLoadedSuccessListener, currentVideo);
					firstLoad = false;
				}
			} else if(currentLiveVideo != null) {
				if(firstLoad) {
					// Live programs use the collection id known from construction, without any
					// request.
					if (this.mCustomerCollectionId > 0) {
						collection.setImageResource(R.drawable.bt_gbxq_yishoucang);
					} else {
						collection.setImageResource(R.drawable.bt_gbxq_shoucang);
					}
					collection.setOnClickListener(new CollectionButtonOnClickListener((Activity)mContext, mCustomerCollectionId, mProgramId, mProgramType, collection,"broadcast",currentLiveVideo.getProgramName(), "noChannel", currentLiveVideo.getFlagImg(), true));
					firstLoad = false;
				}
			}
		}
		back = (ImageButton)v.findViewById(R.id.big_controller_back);
		if(back != null){
			// Forces portrait orientation. When offline, it also leaves full screen and loads
			// RecomFragment through the shared BaseActivity instance, marking the recommend menu
			// item; when online, only the orientation changes here.
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mContext instanceof Activity){
						if(RequestErrorPopWindow.getInstancErrorPopWindow()!=null){ 
						RequestErrorPopWindow.getInstancErrorPopWindow().dismiss();
						}
						((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if(!CommonUtils.isNetOk(getContext())){
							if(BaseActivity.BaseActivityInstanse!=null){
								WindowManager.LayoutParams attr = ((Activity)mContext).getWindow().getAttributes();  
						        attr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						        ((Activity)mContext).getWindow().setAttributes(attr);
						        ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
								BaseActivity.BaseActivityInstanse.loadFragment(RecomFragment.getInStance(),true );
								RecomFragment.getInStance().JudgeNet();
								BaseActivity.BaseActivityInstanse.setHideBackButton(true);
								BaseActivity.BaseActivityInstanse.setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);
								
							}}
						
					}
				}
			});
		}
		
		//声音控制
		mVolumn = (VerticalSeekBar)v.findViewById(R.id.big_controller_volumn_seekbar);
		if(mVolumn!=null){
			
			
			// Bar positions match stream volume indices one to one; if the maximum is 15, dragging
			// to 7 sets index 7. Flags of 0 mean the system volume panel is not shown.
			mVolumn.setMax(mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC) );
			mVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					mAM.setStreamVolume (  
		                     AudioManager.STREAM_MUSIC,  
		                     progress,   
		                    0);//音量数值  

					
					
				}
			});
		}
		

		
		// This is looked up on this view rather than v, but both paths make mRoot this view, so
		// the result is the same.
		playTextView = (TextView)findViewById(R.id.player_time_info);
		
		extra = (ViewGroup) v.findViewById(R.id.big_controller_extra);
		if(extra != null) {
			// Touching this area hides a showing controller; returning false lets the touch carry
			// on to other handlers.
			extra.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(isShowing()){
						hide();
					}
					return false;
				}
			});
		}
		
		porgramList = (ImageButton) v.findViewById(R.id.big_media_programlist);
		if (porgramList != null) {
			porgramList.setOnClickListener(mProgramListListener);
			
		}
		
		share = (ImageButton)v.findViewById(R.id.big_controller_fx);
		// Only logged-in users can share. The call goes to the static instance of the detail
		// fragment matching mProgramType, with (true, true), and other types do nothing. Otherwise
		// a dialog offers the login page.
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((BaseActivity)mContext).isLogined()){
					//根据节目类型调用对应详情页的分享
					if ("liveVideo".equals(mProgramType)) {
						LiveTVDetailFragment.instance.shareFromBigController(true, true);
					} else if ("video".equals(mProgramType)){
						TvDemandDetailsFragment.instance.shareFromBigController(true, true);
					} else if ("netVideo".equals(mProgramType)){
						NetVideoDetailFragment.instance.shareFromBigController(true, true);
					}
				}else{
					new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage((String)getResources().getText(R.string.video_login_tip)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((BaseActivity)mContext).videoJumpToLoginPage(true);
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				
			}
		});
		
		clarity = (ImageButton)v.findViewById(R.id.big_controller_clarity);
		// selectPlayUrl decides the initial state: true keeps isGaoQing false and shows
		// bt_players_box_sd_normal, while false sets isGaoQing true.
		if (mPlayer.selectPlayUrl()) {
			clarity.setBackgroundResource(R.drawable.bt_players_box_sd_normal);
		} else {
			isGaoQing = true;
			clarity.setBackgroundResource(R.drawable.ic_players_qiehuan_normal);
		}
		selectclarityLayout = (LinearLayout)v.findViewById(R.id.selectclarity);
		
		clarity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With a null or empty HD URL the choice panel never opens. Otherwise each click
				// toggles it, and any state other than INVISIBLE, including GONE, turns into
				// INVISIBLE.
				if(mPlayer.getHDUrl()== null || "".equals(mPlayer.getHDUrl())){
					ToaskShow.showToast(mContext, getResources().getString(R.string.video_no_high_video),Toast.LENGTH_LONG);
				
				}else{
					if(selectclarityLayout.getVisibility() == View.INVISIBLE){
					selectclarityLayout.setVisibility(View.VISIBLE);
				}else{
					selectclarityLayout.setVisibility(View.INVISIBLE);
				}
				
				}
				
			}
		});
		ImageView hightLightVideo = (ImageView)v.findViewById(R.id.highlight_video);
		hightLightVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If isGaoQing is already true, only a toast appears. For live programs the HD URL
				// is switched to directly, with no position restore.
				if (isGaoQing) {
					ToaskShow.showToast(mContext, getResources().getString(R.string.video_now_high_video),Toast.LENGTH_LONG);
				} else {
					Log.d(TAG, "点击了高清视频");
					isGaoQing = true;
					if ("liveVideo".equals(mProgramType)) {//区分是否为直播
						if (mPlayer.getHDUrl() != null) {
							mPlayer.switchClarity(mPlayer.getHDUrl(),isGaoQing);
							clarity.setBackgroundResource(R.drawable.ic_players_qiehuan_normal);
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_switch_high_video),Toast.LENGTH_LONG);
						} else {
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_no_high_video), Toast.LENGTH_LONG);
						}
					} else if ("netVideo".equals(mProgramType) || "video".equals(mProgramType)) {
						// For on-demand types, the position is saved to preferences under the key
						// videoWatchTime plus customer id, program type and video id. For example,
						// customer 5, type video and video 42 give videoWatchTime5video42. After
						// switchClarity the value is read back and passed to seekTo, so playback
						// resumes at the same point; currentVideo must be set.
						Log.d("保存播放时长：watchTime:: ", mPlayer.getCurrentPosition()+"");
						SharedPreUtils.setIntToPre(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+mProgramType+currentVideo.getVideoId(), (int)mPlayer.getCurrentPosition());
						if (mPlayer.getHDUrl() != null) {
							clarity.setBackgroundResource(R.drawable.ic_players_qiehuan_normal);
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_switch_high_video), Toast.LENGTH_LONG);
							mPlayer.switchClarity(mPlayer.getHDUrl(),isGaoQing);
							
							int watchTime = SharedPreUtils.getPreIntInfo(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+mProgramType+currentVideo.getVideoId());
							Log.d("查看播放时长：watchTime:: ", watchTime+"");
							mPlayer.seekTo(watchTime);
						}
					} else {
						ToaskShow.showToast(mContext, getResources().getString(R.string.video_no_high_video),Toast.LENGTH_LONG);
					}
					// The choice panel closes after every attempt, whether or not the stream
					// changed.
					selectclarityLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		ImageView lowLightVideo = (ImageView)v.findViewById(R.id.middlelight_video);
		lowLightVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the handler above for the SD URL: isGaoQing becomes false, and for
				// on-demand types the position is saved, the stream switched and the saved
				// position sought.
				if (!isGaoQing) {
					ToaskShow.showToast(mContext, getResources().getString(R.string.video_now_biaoqing_video),Toast.LENGTH_LONG);
				} else {
					Log.d(TAG, "点击了标清视频");
					isGaoQing = false;
					if ("liveVideo".equals(mProgramType)) {
						if (mPlayer.getSDUrl() != null) {
							mPlayer.switchClarity(mPlayer.getSDUrl(),isGaoQing);
							clarity.setBackgroundResource(R.drawable.bt_players_box_sd_normal);
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_switch_biao_video), Toast.LENGTH_LONG);
						} else {
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_no_biao_video), Toast.LENGTH_LONG);
						}
					} else if ("netVideo".equals(mProgramType) || "video".equals(mProgramType)) {
						Log.d("保存播放时长：watchTime:: ", mPlayer.getCurrentPosition()+"");
						SharedPreUtils.setIntToPre(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+mProgramType+currentVideo.getVideoId(), (int)mPlayer.getCurrentPosition());
						if (mPlayer.getSDUrl() != null) {
							clarity.setBackgroundResource(R.drawable.bt_players_box_sd_normal);
							mPlayer.switchClarity(mPlayer.getSDUrl(),isGaoQing);
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_switch_biao_video), Toast.LENGTH_LONG);
							
							int watchTime = SharedPreUtils.getPreIntInfo(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+mProgramType+currentVideo.getVideoId());
							Log.d("查看播放时长：watchTime:: ", watchTime+"");
							mPlayer.seekTo(watchTime);
						} else {
							ToaskShow.showToast(mContext, getResources().getString(R.string.video_no_high_video), Toast.LENGTH_LONG);
						}
					}
					selectclarityLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		before = (ImageButton)v.findViewById(R.id.big_controller_before);
		next = (ImageButton)v.findViewById(R.id.big_controller_next);
		// Live programs get greyed icons and no actions. For netVideo and video, nowFragment is
		// cast to NetVideoDetailFragment or TvDemandDetailsFragment, so it must be that type.
		// Other types leave both buttons without listeners.
		if ("liveVideo".equals(this.mProgramType)) {
			before.setOnClickListener(null);
			next.setOnClickListener(null);
			before.setImageResource(R.drawable.ic_players_before_normalnoclick);
			next.setImageResource(R.drawable.ic_players_next_normalnoclick);
		} else if ("netVideo".equals(this.mProgramType)) {
			before.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((NetVideoDetailFragment) nowFragment).vlc_before();
					
				}
			});
			
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					((NetVideoDetailFragment) nowFragment).vlc_next();
					// savePlayLong runs only after vlc_next has been called on the fragment.
					mPlayer.savePlayLong();
				}
			});
		} else if ("video".equals(this.mProgramType)) {
			before.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					((TvDemandDetailsFragment) nowFragment).vlc_before();
				}
			});
			
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					((TvDemandDetailsFragment) nowFragment).vlc_next();
					mPlayer.savePlayLong();
				}
			});
		}
	
		remark = (ImageButton)v.findViewById(R.id.big_media_remark);
		if (remark != null) {
			remark.setOnClickListener(netRemarkListener);
		}
		
		volumnSeekBarLayout = (RelativeLayout)v.findViewById(R.id.big_controller_volumn_area);
		
		volumn = (ImageButton)v.findViewById(R.id.big_controller_volumn);
		
		// Toggles the volume area between GONE and VISIBLE; each setProgress tick picks the same
		// icons from this visibility unless the volume is 0.
		volumn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (volumnSeekBarLayout.getVisibility() == View.GONE) {
					volumnSeekBarLayout.setVisibility(View.VISIBLE);
					volumn.setBackgroundResource(R.drawable.ic_players_sound_present);
				} else {
					volumnSeekBarLayout.setVisibility(View.GONE);
					volumn.setBackgroundResource(R.drawable.ic_players_sound_normal);
				}
				
			}
		});
		
		// 影片标题(文件名)
		mEndTime = (TextView) v.findViewById(R.id.big_mediacontroller_time_total);
		mCurrentTime = (TextView) v.findViewById(R.id.big_mediacontroller_time_current);
		// For the first constructor, mTitle is null here until setFileName sets it.
		mFileName = (TextView) v.findViewById(R.id.big_controller_name);
		if (mFileName != null)
			mFileName.setText(mTitle);
		PrintLog.printError(TAG, "标题名称：" + mTitle);
		
	}
	
	
	/**
	 * 加载电视点播详情
	 */
	private void loadVideoView(DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> videoViewLoaded,Video currentVideo){
		// Builds a Video_view request keyed by videoId, listing the attributes to return, and
		// sends the answer to videoViewLoaded. Any exception while building or starting the task
		// is only logged, and the collection icon then keeps its default.
		try {
			//创建actionMap，保存所需的参数
			Map<String,Object> map=new HashMap<String, Object>();
			//类名
			map.put("cls", "Video_view");
			//请求相关属性
			map.put("videoId", currentVideo.getVideoId());
			//选择返回的属性
			String[] attrStrings = new String[] { "videoId", "videoName",
					"playTime", "videoImg", 
					"videoUrl", "videoLong", "customerCollectionId", "program",
					"programName", "channel", "channelName", "isMounth",
					"businessType" };
			
			DataLoadAsyncTask<Video> task=new DataLoadAsyncTask<Video>(mContext, map, Video.class, attrStrings, "video", videoViewLoaded);
			task.execute();
		} catch (Exception e) {			
			DebugLog.printDebug("loadVideoView", "加载电视点播详情页异常。"+e.getMessage());
		}
	}
	
	/**
	 * 加载直播节目详情
	 */
	private void loadLiveTvView() {
		//创建actionMap，保存所需的参数
		Map<String,Object> map=new HashMap<String,Object>();
		//类名
		map.put("cls", "LiveVideo_view");
		//请求相关属性
		map.put("programType", "liveVideo");
		// currentLiveVideo must be non-null here, since its id keys the request; the answer goes
		// to firstViewLoadedSuccessListener.
		map.put("liveVideoId", currentLiveVideo.getLiveVideoId());
		
		//选择返回的属性
		String[] attrStrings = new String[]{"liveVideoId","programName","rtsp","customerCollectionId","description","showBroadcast","flagImg"};
		
		DataLoadAsyncTask<LiveVideo> task=new DataLoadAsyncTask<LiveVideo>(mContext,map,LiveVideo.class,attrStrings,
				firstViewLoadedSuccessListener);
		task.setPageType("liveVideo");
		task.execute();
	}
	
	
	/**
	 * 评论结束
	 */
	public void setOnCommentFinishListener(OnCommentFinishListener onCommentFinishListener){
		
		this.onCommentFinishListener = onCommentFinishListener;
	}
	/**
	 * Set the MediaPlayer to drive the controller.
	 * @param player         Media player-like entity to drive the controller.
	 */
	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		// The pause icon is refreshed at once; views wired later read this player, so it must be
		// set before setAnchorView.
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * Control the action when the seekbar is dragged by the user. 
	 * @param seekWhenDragging     True the media will seek periodically
	 */
	public void setInstantSeeking(boolean seekWhenDragging) {
		mInstantSeeking = seekWhenDragging;
	}

	/**
	 * Change the file name(movie title)
	 * @param name             Name of the file
	 */
	@Override
	public void setFileName(String name) {
		mTitle = name;
		if (mFileName != null)
			mFileName.setText(mTitle);
	}

	
	/**
	 * Disable pause or seek buttons if the stream cannot be paused or seeked.
	 */
	private void disableUnsupportedButtons() {
		try {
			// This only ever disables; since nothing here re-enables the button, setEnabled(true),
			// which calls this again, keeps the button off for a stream that cannot pause.
			if (mPauseButton != null && !mPlayer.canPause()) {
				mPauseButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// We were given an old version of the interface, that doesn't have
			// the canPause/canSeekXYZ methods. This is OK, it just means we
			// assume the media can be paused and seeked, and so we don't disable
			// the buttons.
		}
	}

	/**
	 * <p>Change the animation style resource for this controller.</p>
	 *
	 *
	 * @param animationStyle animation style to use when the controller appears
	 *                        and disappears. Set to -1 for the default animation,
	 *                        0 for no animation, or a resource identifier for
	 *                        an explicit animation.                       
	 */
	public void setAnimationStyle(int animationStyle) {
		// Applied at the next show() in the popup path; the XML path never reads it.
		mAnimStyle = animationStyle;
	}

	@Override
	public void setLoadingTip(String tips) {
		
	}
	
	/**
	 * Show the controller on screen. It will go away
	 * automatically after 5 seconds of inactivity.
	 */
	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	
	
	
	/**
	 * Show the controller on screen. It will go away
	 * automatically after 'timeout' milliseconds of inactivity.
	 * @param timeout The timeout in milliseconds. Use 0 to show
	 * the controller until hide() is called.
	 */
	@Override
	public void show(int timeout) {
		// Only the hidden-to-shown transition places the window and notifies mShownListener; calls
		// made while already showing just refresh the icon, restart progress and reset the timer.
		// With no anchor window token nothing appears and mShowing stays false, so the
		// SHOW_PROGRESS loop stops after one tick.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {

			if (mPauseButton != null)
				mPauseButton.requestFocus();
			disableUnsupportedButtons();
			
			if (mFromXml) {
				setVisibility(View.VISIBLE);
			} else {
				// Unspecified specs measure the root at its wanted size. The popup is then placed
				// at the anchor's top-left screen point, using the anchor's height and a width of
				// getWidth from the display, which is held in height.
				int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int height = wm.getDefaultDisplay().getWidth(); 
				mRoot.measure(w, h);
				int rootHeight = mRoot.getMeasuredHeight();
				int[] location = new int[2];
				mAnchor.getLocationOnScreen(location);
				Rect anchorRect =
						new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1]
								+ mAnchor.getHeight() - rootHeight);

				mWindow.setHeight(mAnchor.getHeight());
				mWindow.setWidth(height);
				
				mWindow.setAnimationStyle(mAnimStyle);
				mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0], location[1]);
			}
			mShowing = true;
			if (mShownListener != null)
				mShownListener.onShown();
		}
		updatePausePlay();
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		
		// The full-screen flags are reapplied on every call.
		WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();  
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
        ((Activity)mContext).getWindow().setAttributes(lp);  
        ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
        // A pending FADE_OUT is replaced, so the timer restarts from now. With a timeout of 0, any
        // queued FADE_OUT is left in place, so callers that want the controller to stay up clear
        // it first, as onStartTrackingTouch does.
        if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Remove the controller from the screen.
	 */
	@Override
	public void hide() {
		
		// Without an anchor nothing can have been shown, so nothing is done.
		if (mAnchor == null)
			return;

		if (mShowing) {
			try {
				// This stops the progress loop; a FADE_OUT still queued later reaches only
				// hiddenWatchTime.
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mFromXml) {
					setVisibility(View.GONE);
				} else  if (mWindow != null && mWindow.isShowing()){
						mWindow.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				Log.i("MediaController already removed", "");
			}
			mShowing = false;
			if (mHiddenListener != null)
				mHiddenListener.onHidden();
		} 
		// The watch-time text is hidden on every call, whether or not the controller was showing.
		hiddenWatchTime();
	}

	/**
	 * Set the showing or hidden listener
	 * @param listener        The listener
	 */
	public void setOnShownListener( VideoBigMediaController.OnShownListener listener){
		mShownListener = listener;
	}
	
	/**
	 * 全屏button的回调方法
	 */
	public void setOnFullScreenClickListener(final OnFullScreenClickListener l){
		mOnFullScreenClickListener = l;
	}
	
	/**
	 * Set Hidden listener
	 * @param listener        The listener 
	 */
	public void setOnHiddenListener(VideoBigMediaController.OnHiddenListener listener) {
		mHiddenListener = listener;
	}
	

	/**
	 * Live play.
	 * @param isLive          Whether play is the live.
	 */
	@Override
	public void setLivePlay(boolean isLive){
		this.isLive = isLive;
	};
	
	/**
	 * whether drag the progress bar.
	 * @param disableTouchProgress
	 */
	@Override
	public void disableProgress(boolean disableTouchProgress){
		mDisabeTouchProgress = disableTouchProgress;
	};
	
	/**
	 * 更新音量、进度条和时间显示
	 */
	private long setProgress() {
		// The volume sync runs on every tick, even while dragging or with no player, so volume
		// changes made outside this controller appear on the bar and icon.
		if(mVolumn!=null ){
			mVolumn.setProgress(mAM.getStreamVolume(AudioManager.STREAM_MUSIC) );
			if(mAM.getStreamVolume(AudioManager.STREAM_MUSIC)==0) {
				volumn.setBackgroundResource(R.drawable.ic_players_sound_close);
			} else {
				if (volumnSeekBarLayout.getVisibility() == View.GONE) {
					volumn.setBackgroundResource(R.drawable.ic_players_sound_normal);
				} else {
					volumn.setBackgroundResource( R.drawable.ic_players_sound_present);
				}
			}
		}
		
		// Returning 0 while dragging stops the tick from overwriting the bar the user is moving.
		if (mPlayer == null || mDragging){
			return 0;
		}
			
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				if(pos>1)
					mProgress.setProgress((int)pos);
			}
			int percent = mPlayer.getBufferPercentage();
			// The buffer percentage is scaled to the 0..1000 range, so 40 becomes 400.
			mProgress.setSecondaryProgress(percent * 10);
			
		}
		mDuration = duration;
		
		// Times are written only above 1000, so near the start the labels keep their previous
		// text.
		if (mEndTime != null && mDuration > 1000) {
			mEndTime.setText(StringUtils.generateTime(mDuration));
		}
		if (mCurrentTime != null && position > 1000) {
			mCurrentTime.setText(StringUtils.generateTime(position));
		}
		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	   // Every touch reaching the controller is consumed, so it never falls through to views
    	   // underneath; hiding on touch is handled by the extra area's listener.
    	   return true;
    }

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		int keyCode = event.getKeyCode();
		// Play/pause keys act only on the first press, and repeats fall to the last branch. Back
		// and Menu hide the controller and are reported as handled. Any other key re-shows the
		// controller and goes to normal dispatch.
		if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode ==
				KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			doPauseResume();
			show(sDefaultTimeout);
			if (mPauseButton != null)
				mPauseButton.requestFocus();
			
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			hide();
		} else {
			show(sDefaultTimeout);
			handled = super.dispatchKeyEvent(event);
		}
		
		return handled;
	}

	private void updatePausePlay() {
		if (mRoot == null || mPauseButton == null)
			return;

		// mPlayer must be set; the icon follows the player's current state, not
		// isUserClickedPause.
		if (mPlayer.isPlaying())
			mPauseButton.setImageResource(R.drawable.big_controller_paused );
		else
			mPauseButton.setImageResource(R.drawable.big_controller_play );
	}
	
	@Override
	public boolean getUserPauseFlag() {
		return isUserClickedPause;
	}

	private void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			isUserClickedPause = true;
			
		} else {
			mPlayer.start();
			isUserClickedPause = false;
			
		}
		updatePausePlay();
	}

	@Override
	public void OnSeekComplete() {
		// After a seek, playback resumes only if the user had not paused; sound is unmuted and the
		// progress updates restart one second later.
		if(!isUserClickedPause) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mPlayer.start();
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}

		if (mProgress != null) {
			mProgress.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}
	
	private ImageButton.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles playback and restarts the 5000 ms auto-hide.
			doPauseResume();
			show(sDefaultTimeout);
		}
	};
	
	private ImageButton.OnClickListener mProgramListListener = new View.OnClickListener() {
		public void onClick(View v){
			// liveVideo requests the live list, while video and netVideo request the on-demand
			// list, whose last two arguments come in a different order. Any other type shows the
			// window without a request.
			programListWindow = new ProgramListPopupWindow(mContext, nowFragment);
			// 区分liveVideo：直播，video/netVideo：点播
			if ("liveVideo".equals(mProgramType)) {
				programListWindow.requestLiveProgramList(mProgramId, mProgramType, mProgramName);
				
			} else if ("netVideo".equals(mProgramType) || "video".equals(mProgramType)) {
				programListWindow.requestVideoProgramList(mProgramId, mProgramName, mProgramType);
			}
			programListWindow.show(((Activity)mContext).getWindow().getDecorView(), true);
		}
	};

	private ImageButton.OnClickListener netRemarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same flow as share, but passes false as the first argument to
			// shareFromBigController.
			if(((BaseActivity)mContext).isLogined()){
				//根据节目类型调用对应详情页
				if ("liveVideo".equals(mProgramType)) {
					LiveTVDetailFragment.instance.shareFromBigController(false, true);
				} else if ("video".equals(mProgramType)){
					TvDemandDetailsFragment.instance.shareFromBigController(false, true);
				} else if ("netVideo".equals(mProgramType)){
					NetVideoDetailFragment.instance.shareFromBigController(false, true);
				}
			}else{
				new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage((String)getResources().getText(R.string.video_login_tip)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((BaseActivity)mContext).videoJumpToLoginPage(true);
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	};
	
	/**
	 * netError installs this on the main buttons, so taps only show the no-network toast.
	 */
	private View.OnClickListener netErrorListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ToaskShow.showToast(mContext, getResources().getString(R.string.net_no_net), Toast.LENGTH_LONG);
			
		}
		
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// When touch progress is disabled, each callback resets the bar to 0 and returns
			// before any drag state is set.
			if(mDisabeTouchProgress){
				bar.setProgress(0);
				return;
			}
			// mDragging stops setProgress from moving the bar, show(0) keeps the controller up
			// without a fade timer, and SHOW_PROGRESS is dropped while the drag lasts.
			mDragging = true;
			mHandler.removeMessages(FADE_OUT);
			show(0);
			// 移除set进度条事件
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			
			showWaitingView();
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if(mDisabeTouchProgress){
				bar.setProgress(0);
				return;
			}
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}
			// This is only a preview: mDuration 120000 and progress 250 give 30000 for the
			// current-time label, and targets of 500 or less are not shown. The seek itself
			// happens on release.
			long newposition = (mDuration * progress) / 1000L;
			if(newposition > 500) {
				String time = StringUtils.generateTime(newposition);
				if (mCurrentTime != null)
					mCurrentTime.setText(time);
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			if(mDisabeTouchProgress){
				bar.setProgress(0);
			}else{
				// Seeks to the same scaled target, so 250 of 120000 becomes 30000. SHOW_PROGRESS
				// is not sent here; it resumes through OnSeekComplete or the next show call.
				mPlayer.seekTo((mDuration * bar.getProgress()) / 1000L);
				mDragging = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), sDefaultTimeout);
				// The Timer thread must not touch views. It only posts what=0 to startHandler,
				// which runs stopShowWaitingView two seconds after the drag ends on the handler's
				// thread. A new Timer is created for each drag and cancelled once it has fired.
				final Timer timer = new Timer();  
				TimerTask startTask = new TimerTask() {  
					@Override  
					public void run() {  
						startHandler.sendEmptyMessage(0);  
						timer.cancel();
					}      
				};  
				timer.schedule(startTask, 2000);
			}
			
		}
	};
	
	/**
	 * Bound to the Looper of the thread that builds the controller, so the Timer's message is
	 * handled there and not on the Timer thread.
	 */
	Handler startHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            if(msg.what == 0){  
            	//拖动结束
            	stopShowWaitingView();
            }  
        }  
	};
	
	/**
	 * These only log; the first runs when a drag starts, and the second runs through startHandler
	 * two seconds after a drag ends.
	 */
	public void showWaitingView() {
		Log.i(TAG,"开始拖动");
	}
	
	public void stopShowWaitingView() {
		Log.i(TAG,"拖动结束");
	}
	
	public void clearProgramList() {
		// Does nothing when no program-list window has been created.
		if (programListWindow != null) {
			programListWindow.dismiss();
		}
	}

	/**
	 * Runs on the constructing thread's Looper, so every view update from FADE_OUT and
	 * SHOW_PROGRESS happens there.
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
					// The next tick is timed to the next multiple of 1000 in position, so at 12345
					// it is sent after 655 ms. The loop ends once a drag starts or the controller
					// is hidden.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			}
		}
	};

	@Override
	public void netError() {
		// The only guard is mPauseButton, so this has no effect before the views are wired; after
		// that, porgramList, share, remark, collection and mProgress must exist.
		if (netErrorListener != null&&mPauseButton != null) {
			mPauseButton.setOnClickListener(netErrorListener);
			porgramList.setOnClickListener(netErrorListener);
			share.setOnClickListener(netErrorListener);
			remark.setOnClickListener(netErrorListener);
			collection.setOnClickListener(netErrorListener);
			mProgress.setEnabled(false);
		}
	}

	@Override
	public void netNormal() {
		// Restores the listeners replaced by netError. Share now uses ShareButtonOnClickListener
		// instead of the listener set in initControllerView, and the collection listener needs
		// currentLiveVideo for live programs or currentVideo otherwise.
		mPauseButton.setOnClickListener(mPauseListener);
		porgramList.setOnClickListener(mProgramListListener);
		remark.setOnClickListener(netRemarkListener);
		share.setOnClickListener(new ShareButtonOnClickListener((Activity)mContext, mProgramType, mProgramId, mProgramName));
		if ("liveVideo".equals(mProgramType)) {
			collection.setOnClickListener(new CollectionButtonOnClickListener((Activity)mContext, mCustomerCollectionId, mProgramId, mProgramType, collection,"broadcast",currentLiveVideo.getProgramName(), "noChannel", currentLiveVideo.getFlagImg(), true));
		} else {
			collection.setOnClickListener(new CollectionButtonOnClickListener((Activity)mContext, mCustomerCollectionId, mProgramId, mProgramType, collection,"broadcast",currentVideo.getVideoName(),currentVideo.getProgramName(),currentVideo.getVideoImg(),true));
		}
		mProgress.setEnabled(true);
		
	}

	@Override
	public void setPauseButton() {
		
	}

	@Override
	public void loadCompeleteShow() {
		
	}
	
	/**
	 * 显示观看时间
	 */
	public void showWatchTime(String watchTime) {
		// playTextView exists only after initControllerView has run.
		playTextView.setVisibility(View.VISIBLE);
		playTextView.setText(watchTime);
	}
	
	/**
	 * 隐藏观看时间
	 */
	public void hiddenWatchTime() {
		playTextView.setVisibility(View.GONE);
	}

	public void setVolume(int volumnLength) {
		// The sign chooses the direction: a negative value raises the volume one step, and zero or
		// a positive value lowers it one step, both showing the system volume UI.
		if(volumnLength < 0){
			mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager. ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else {
			mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager. ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		
		PrintLog.printError(TAG, mAM.getStreamVolume(AudioManager.STREAM_MUSIC)/(mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC))*100+"");
		
		} 
	
}
