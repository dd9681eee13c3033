/*
 * Plays video on a SurfaceView through the Vitamio MediaPlayer, keeping a current and a target
 * state so that a start or seek requested before preparation takes effect once onPrepared runs.
 * setDataAndPlay is the entry point: it posts a visit request, parses the SD and HD addresses from
 * the XML reply, picks one through selectPlayUrl and passes it to load, which opens the player at
 * once or when surfaceCreated supplies a surface. Player callbacks then drive a buffering
 * indicator, a once-per-second progress poll, a 60-second first-load watchdog and resume positions
 * kept in shared preferences under keys built from customer, type and id. Broadcast receivers for
 * connectivity, a download reload signal and system-dialog closing, plus a screen on/off observer,
 * pause and resume playback. The public release() saves the position and load log, then frees the
 * player and unregisters these listeners.
 */
package com.torreren.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.HandXml;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.torreren.utils.DoHttpRequest;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ScreenObserver;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.StringUtils;
import com.torreren.utils.ThreadPoolUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.TorrerenLoadingDialog;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaFormat;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Metadata;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VitamioVideoView extends SurfaceView implements IMediaController.MediaPlayerControl,AudioManager.OnAudioFocusChangeListener,View.OnTouchListener, GestureDetector.OnGestureListener{
	private String TAG="VitamioVideoView";
	private Context mContext;

	/**
	 * Only getmIsLoading and setmIsLoading read or write this flag; no playback step consults it.
	 */
	private Boolean mIsLoading =false;
	/**
	 * Starts as null, so a caller that unboxes getNeedResume() before any setNeedResume call gets
	 * a NullPointerException.
	 */
	private Boolean needResume;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Written by surfaceChanged with the real surface size and overwritten by setVideoLayout with
	 * the video size; onPrepared and surfaceChanged compare these values with
	 * mVideoWidth/mVideoHeight before auto-starting.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private IMediaController mMediaController;
	/**
	 * Cached duration in milliseconds; -1 means unknown. openVideo resets it, and getDuration
	 * fills it on the first positive reading.
	 */
	private long mDuration;
	private int mCurrentBufferPercentage;
	private Uri mUri;
	/**
	 * Holds a seek requested while no prepared player exists; onPrepared replays it, and
	 * setVideoURI clears it so it cannot carry over to a new address.
	 */
	private long mSeekWhenPrepared;
	private boolean mCanPause;
	private boolean mCanSeekBack;
	private boolean mCanSeekForward;
	private Map<String, String> mHeaders;
	/**
	 * Used by setVideoLayout whenever the aspect ratio it is given is 0.01 or below.
	 */
	private float mVideoAspectRatio;
	private View mMediaBufferingIndicator;
	/**
	 * Gates seekTo and getCurrentPosition: false from openVideo until onPrepared, so seeks in that
	 * window are stored instead of sent to the player.
	 */
	private boolean mIsPrepared;	
	MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener(){ 
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height){
			PrintLog.printError(TAG, "onVideoSizeChanged: (%dx%d)"+width+"::::"+height);
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			mVideoAspectRatio = mp.getVideoAspectRatio();
			// A zero width or height means the size is not known yet or there is no video track,
			// so the layout is left alone until real dimensions arrive.
			if (mVideoWidth != 0 && mVideoHeight != 0)
				setVideoLayout(mVideoLayout, mAspectRatio);
		}
	};
	MediaPlayer.OnPreparedListener mPreparedListener = 
			new MediaPlayer.OnPreparedListener(){
		public void onPrepared(MediaPlayer mp){
			Log.d(TAG, "onPrepared");
			// Re-arms the home-key receiver so that the next Home or recent-apps press after this
			// preparation records whether playback was running.
			isClickOnhome=true;
			mCurrentState = STATE_PREPARED;
			// The target is forced to playing here, so every preparation leads into playback
			// unless a later pause, home-key or screen-off step stops it.
			mTargetState = STATE_PLAYING;	
			mIsPrepared = true;
			Metadata data = mp.getMetadata();
			if (data != null){
				// 29: pause available, 30: seek backward available, 31: seek forward available
				mCanPause = !data.has(29)|| data.getBoolean(29);
				mCanSeekBack = !data.has(30)|| data.getBoolean(30);
				mCanSeekForward = !data.has(31)|| data.getBoolean(31);
			} else 
				mCanPause = mCanSeekBack = mCanSeekForward = true;
			// The outer listener runs before the size and seek handling below, so it sees the
			// player before any auto-start.
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mMediaPlayer);
			if (mMediaController != null)
				mMediaController.setEnabled(true);
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			mVideoAspectRatio = mp.getVideoAspectRatio();
			long seekToPosition = mSeekWhenPrepared;
			// mIsPrepared is already true at this point, so seekTo sends the stored position
			// straight to the player rather than storing it again.
			if (seekToPosition != 0)
				seekTo(seekToPosition);
			if (mVideoWidth != 0 && mVideoHeight != 0){
				// setVideoLayout copies the video size into mSurfaceWidth/mSurfaceHeight, so the
				// size comparison on the next line holds right after this call.
				setVideoLayout(mVideoLayout, mAspectRatio);
				if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight){					
					if (mTargetState == STATE_PLAYING) {
						start();
						if (mMediaController != null)
							mMediaController.show();
					} else if (!isPlaying() && ((seekToPosition != 0) || (getCurrentPosition() > 0)))
						if (mMediaController != null)
							mMediaController.show(0);
				}
				afterPlaying();
			} else if (mTargetState == STATE_PLAYING){ 
				start();	
				afterPlaying();
			}
			// A login-time position saved by saveLoginPlayLong wins over the per-customer resume
			// position and is removed after use, so it applies to one preparation only.
			int watchLoginTime=SharedPreUtils.getPreIntInfo(mContext, "videoLoginWatchTime"+type+id);
			//有登录前的播放时间则直接跳转并删除记录，否则读取续播时间并跳转
			if(watchLoginTime>1000){
				VitamioVideoView.this.seekTo(watchLoginTime);
				SharedPreUtils.removePre(mContext, "videoLoginWatchTime"+type+id);
			}else{
				int watchTime=SharedPreUtils.getPreIntInfo(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+type+id);
				Log.d("查看播放时长：watchTime:: ", watchTime+"");
				// Values of 1000 ms or less are ignored; savePlayLong writes -1 for near-zero
				// positions, so such a video starts from the beginning.
				if(watchTime>1000){
					VitamioVideoView.this.seekTo(watchTime);
				}
				// These resets run only on the resume-position branch; when a login-time position
				// was used, mSeekWhenPrepared and isSwitchVideo keep their earlier values.
				isLoading=true;
				mSeekWhenPrepared=0;
				isSwitchVideo=false;
			}
			
			//判断是否按了Home键
			Boolean playStatus=SharedPreUtils.getPreBooleanInfo(mContext, "onHomeKeyStatus");
			PrintLog.printError(TAG, "onHomeKeyStatus:"+playStatus);
			// The home-key receiver stores true when the player was not playing at the press, so a
			// video that was paused before Home stays paused after re-preparation.
			if(playStatus){
				mMediaPlayer.pause();
			}
			// Removed right after reading so the stored home-key state affects only this one
			// preparation.
			SharedPreUtils.removePre(mContext, "onHomeKeyStatus");
			//处理锁屏事件
			String returnType=SharedPreUtils.getPreStringInfo(mContext, "returnType");
			// Only the screen-off marker pauses here; the other "returnType" values written by the
			// home-key, screen-on and audio-focus paths are left untouched and do not pause.
			if("onScreenOff".equals(returnType) && mMediaPlayer!=null){
				mMediaPlayer.pause();
			}
			
		}
	};
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback(){
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
			mSurfaceWidth = w;
			mSurfaceHeight = h;
			boolean isValidState = (mTargetState == STATE_PLAYING);
			boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
			// Auto-start happens only once the surface has the video's exact size, which
			// setVideoLayout requests through setFixedSize.
			if (mMediaPlayer != null && isValidState && hasValidSize){
				start();
				if (mMediaController != null){
					if (mMediaController.isShowing()) {
						mMediaController.hide();
					}
					mMediaController.show();
				}
			}	
			// A size change moves the screen centre, so an indicator that is currently visible is
			// placed again.
			if(videoIsLoading){
				setProgressBarLocation();	
			}
		}

		public void surfaceCreated(SurfaceHolder holder){
			mSurfaceHolder = holder;
			// Only a suspended player whose target is resume reuses the existing player; every
			// other case opens from mUri, and openVideo returns at once when no address has been
			// set yet.
			if (mMediaPlayer != null && mCurrentState == STATE_SUSPEND && mTargetState == STATE_RESUME){
				mMediaPlayer.setDisplay(mSurfaceHolder);
				resume();
			} else {
				openVideo();
			}
			// In full-screen mode the full-screen and no-limits window flags are applied again
			// each time a surface is created.
			if(full){
				WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				((Activity)mContext).getWindow().setAttributes(lp);
				((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			
		}

		public void surfaceDestroyed(SurfaceHolder holder){
			// Clearing the holder makes openVideo return early until the next surfaceCreated.
			mSurfaceHolder = null;
			if (mMediaController != null)
				mMediaController.hide();
			// Releases the player and clears the target state, so a new surface leads to a fresh
			// openVideo rather than resuming the old player.
			if (mCurrentState != STATE_SUSPEND)
				release(true);
		}

	};
	/**
	 * Layout modes for setVideoLayout: ORIGIN keeps the native size when it fits the window, SCALE
	 * fits inside the window, STRETCH fills it and ZOOM covers it while keeping the aspect ratio.
	 */
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	/**
	 * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable and every other state as
	 * playable while a player exists.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_SUSPEND = 6;
	private static final int STATE_RESUME = 7;
	private static final int STATE_SUSPEND_UNSUPPORTED = 8;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private float mAspectRatio = 0.0f;
	private int mVideoLayout = VIDEO_LAYOUT_SCALE;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	// 0: RGB565, 1: RGBA
	private int mVideoChroma = 1;
	/**
	 * True between showLoading and hideLoading; surfaceChanged repositions the indicator only
	 * while it is set.
	 */
	public Boolean videoIsLoading=false;
	private MediaPlayer.OnCompletionListener mCompletionListener = 
			new MediaPlayer.OnCompletionListener(){
		public void onCompletion(MediaPlayer mp){
			Log.d(TAG, "onCompletion");
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mMediaController != null)
				mMediaController.hide();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mMediaPlayer);
			// Live streams restart from the SD address on completion; every other type goes
			// through onEndReached, which stops the progress poll and the player.
			if(!"liveVideo".equals(type)){
			onEndReached();
			}else{
				stopPlayback();
				setVideoPath(SDUrl);
			}
			
		}
	};
	private MediaPlayer.OnErrorListener mErrorListener = 
			new MediaPlayer.OnErrorListener(){
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err){
			PrintLog.printError(TAG, "Error: %d, %d"+framework_err+"::"+impl_err);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mMediaController != null)
				mMediaController.hide();
			// The loading text is set only when there is no outer listener or it returns false;
			// the nested if is the whole body of this brace-less if.
			if (!(mOnErrorListener != null && mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err)))
				if(prepareLoadingDialog!=null){
					prepareLoadingDialog.setLoadingText("播放失败，请重试！");
				}
				
			// Always returns true, marking the error as handled by this view.
			return true;
		}
	};
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener(){
		public void onBufferingUpdate(MediaPlayer mp, int percent){
			// Kept for getBufferPercentage, which reports 0 once the player is gone.
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}

	};
	private Boolean isLoading=false;
	private Long beginLoadingTime=0L;
	private Long endLoadingTime=0L;
	private Long loadingTime;
	/**
	 * Counts buffering starts since the last buffering end, which resets it to 0; more than 8 of
	 * them triggers the switch warning.
	 */
	private int loadSecnds=0;
	/**
	 * Nothing shown sets it back to true, so the switch warning appears at most once per view
	 * instance.
	 */
	private Boolean isFirstWarn=true;
	private MediaPlayer.OnInfoListener mInfoListener =
			new MediaPlayer.OnInfoListener(){ 
		public boolean onInfo(MediaPlayer mp,int what,int extra){
			PrintLog.printError(TAG, "arg1:"+what+"---arg2:---"+extra);
			if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
				//开始缓冲
				PrintLog.printError(TAG, "开始缓冲");
				loadSecnds++;
				beginLoadingTime=new Date().getTime();
				isLoading=true;
				showLoading();

				// interval15 becomes true only when endLoadingTime is non-zero and the new
				// buffering starts under 15 seconds after it.
				Boolean interval15=false;
				if(endLoadingTime!=0){
					Long t=(beginLoadingTime-endLoadingTime)/1000;
					if(t<15){
						interval15=true;
					}
				}
				if((loadSecnds>8||interval15) && isFirstWarn){
					// The warning shows the video_switch string and is given only while the HD
					// address is playing.
					if(playUrl.equals(HDUrl)){
						ToaskShow.showToast(mContext, getResources().getString(R.string.video_switch), Toast.LENGTH_LONG);
						isFirstWarn=false;
					}
					
				}
			}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
				//缓冲结束
				PrintLog.printError(TAG, "缓冲结束");
				loadSecnds=0;
				isLoading=false;
				endLoadingTime=new Date().getTime();
				// Whole seconds spent buffering; for example a start at 10 000 ms and an end at 13
				// 500 ms gives 3.
				loadingTime=(endLoadingTime-beginLoadingTime)/1000;
				
				beginLoadingTime=0L;
				endLoadingTime=0L;
				// The array is replaced on every buffering end, so "playLog" holds only the latest
				// buffering duration.
				logJsonArray=new JSONArray();
				JSONObject jsonObject=new JSONObject();
				try {
					// If no buffering start was seen, beginLoadingTime is 0, loadingTime comes out
					// as the full epoch time in seconds, far above 1000, and no entry is written.
					if(loadingTime<1000){
						jsonObject.put("keepup", loadingTime);	
						logJsonArray.put(jsonObject);
						logJsonObject.put("playLog", logJsonArray);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Repeats the post-preparation steps: dismisses the prepare dialog, re-registers
				// the home-key receiver and posts the progress poll again.
				afterPlaying();
				hideLoading();
				// The player may have stopped during buffering; it is restarted only when the
				// target state still asks for playback.
				if(!mMediaPlayer.isPlaying() && mTargetState == STATE_PLAYING){
					mMediaPlayer.start();
				}

			}else{
				hideLoading();
			}
			// Returning false leaves the info event unconsumed.
			return false;
		}

	};
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener(){
		public void onSeekComplete(MediaPlayer mp){
			PrintLog.printError(TAG, "onSeekComplete");
			// The inner listener only forwards to the listener set through
			// setOnSeekCompleteListener.
			if (mOnSeekCompleteListener != null)
				mOnSeekCompleteListener.onSeekComplete(mp);
		}
	};
	private MediaPlayer.OnTimedTextListener mTimedTextListener = 
			new MediaPlayer.OnTimedTextListener(){
		public void onTimedTextUpdate(byte[] pixels, int width, int height){
			// Subtitle bitmaps and text are forwarded unchanged to the listener set through
			// setOnTimedTextListener.
			if (mOnTimedTextListener != null)
				mOnTimedTextListener.onTimedTextUpdate(pixels, width, height);
		}

		public void onTimedText(String text){
			Log.i("onSubtitleUpdate: %s", text);
			if (mOnTimedTextListener != null)
				mOnTimedTextListener.onTimedText(text);
		}

	};


	public VitamioVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Every constructor ends in initVideoView, which casts the context to BaseActivity, so the
		// view can only be created with such an activity.
		initVideoView(context);
	}
	/**
	 * Ticks of the first-load watchdog: 600 ticks at 100 ms each make the 60-second limit.
	 */
	int checkNum=0;
	public VitamioVideoView(Context context){
		super(context);
		initVideoView(context);
	}

	public Boolean getmIsLoading() {
		return mIsLoading;
	}

	public void setmIsLoading(Boolean mIsLoading) {
		this.mIsLoading = mIsLoading;
	}

	public Boolean getNeedResume() {
		return needResume;
	}

	public void setNeedResume(Boolean needResume) {
		this.needResume = needResume;
	}

	public VitamioVideoView(Context context, AttributeSet attrs){
		this(context, attrs, 0);				
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// getDefaultSize uses the video size only for an UNSPECIFIED spec; under AT_MOST or
		// EXACTLY the parent's size is taken.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Outside full-screen mode every measure pass hides the buffering indicator.
		if(!full){
			if(mMediaBufferingIndicator!=null){
				mMediaBufferingIndicator.setVisibility(GONE);
			}
		}
		
	}

	public void setVideoLayout(int layout, float aspectRatio){
		// getLayoutParams must be non-null here, so the view has to be attached to a parent before
		// the first size callback.
		ViewGroup.LayoutParams lp = getLayoutParams();
		Context context = mContext;
		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		int windowWidth = disp.widthPixels, windowHeight = disp.heightPixels;
		// Example for a 1080x1920 portrait window and 16:9 video: windowRatio 0.5625, videoRatio
		// 1.778; SCALE gives 1080x607, ZOOM gives 3413x1920 and STRETCH gives 1080x1920.
		float windowRatio = windowWidth / (float)windowHeight;
		float videoRatio = (aspectRatio <= 0.01f) ? mVideoAspectRatio : aspectRatio;
		mSurfaceHeight = mVideoHeight;
		mSurfaceWidth = mVideoWidth;
		// ORIGIN applies only when the video is smaller than the window on both axes; otherwise it
		// falls through to the last branch and behaves like SCALE.
		if (VIDEO_LAYOUT_ORIGIN == layout && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight){
			lp.width = (int)(mSurfaceHeight * videoRatio);
			lp.height = mSurfaceHeight;
		} else if (layout == VIDEO_LAYOUT_ZOOM)
			{
			lp.width = windowRatio > videoRatio ? windowWidth : (int)(windowHeight * videoRatio);
			lp.height = windowRatio < videoRatio ? windowHeight : (int)(windowWidth / videoRatio);
			} else{
				boolean full = layout == VIDEO_LAYOUT_STRETCH;
				lp.width = ( full || windowRatio < videoRatio) ? windowWidth : (int)(windowHeight * videoRatio);
				lp.height = (full || windowRatio > videoRatio) ? windowHeight : (int)(windowWidth / videoRatio);
			}
		setLayoutParams(lp);
		// The surface buffer keeps the video's pixel size while the layout params above decide the
		// on-screen size, so the surface is scaled.
		getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
	}

	/**
	 * Registers the network receiver on the activity and the download receiver on the application
	 * context. release() unregisters the network, download and home-key receivers.
	 */
	private void initVideoView(Context ctx){
		mContext = ctx;
		mVideoWidth = 0;
		mVideoHeight = 0;
		// RGBA matches the default mVideoChroma of 1; setVideoChroma changes both together.
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		// Makes the hardware volume keys adjust the music stream while this activity is shown.
		if (ctx instanceof Activity)
			((Activity)ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//注册Receiver来监听网络状态的变化 
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); 
		// This receiver is registered on the activity and the download receiver on the application
		// context, and release() unregisters each on the same context it was registered on.
		receiver=new NetVitamioworkRecever(this);
		((BaseActivity)mContext).registerReceiver(receiver, filter); 
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.m3u8download.action.broadcast");
		downLoadReceiver=new DownLoadTSRecever();
		((BaseActivity)mContext).getApplicationContext().registerReceiver(downLoadReceiver, intentFilter);

	}
	/**
	 * Set to null by release(); setDataAndPlay registers a new one only when the field is null,
	 * which avoids double registration.
	 */
	private NetVitamioworkRecever receiver=null;
	private DownLoadTSRecever downLoadReceiver=null;

	/**
	 * Set false by netPause and true by netResume; the prepare dialogs are shown only while it is
	 * true.
	 */
	private boolean isNetUse=true;
	/**
	 * 监听网络状态广播
	 */
	public class NetVitamioworkRecever extends BroadcastReceiver{
		VitamioVideoView videoView;
		public NetVitamioworkRecever(VitamioVideoView videoView){
			this.videoView=videoView;
		}
		@Override
		public void onReceive(Context context, Intent intent) {

			//获取当前的网络状态
			if(TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")){
				// A missing active network counts the same as an unavailable one.
				if(null != getActiveNetwork(mContext) && getActiveNetwork(mContext).isAvailable()) {
					//网络可用
					PrintLog.printError(TAG,"网络可用");
					if(videoView!=null){
						// On recovery, netResume starts playback only when the app's base activity
						// is the top task.
						videoView.netResume();
					}

					if(mMediaController!=null){
						mMediaController.netNormal();
					}
				}else{
					//网络不可用
					PrintLog.printError(TAG,"网络不可用");
					if(videoView!=null){
						videoView.netPause();
					}
					if(mMediaController!=null){
						mMediaController.netError();
					}
				}
			}
		}



		/**
		 * Returns null for a null context or when the connectivity service is missing, which the
		 * callers treat as no network.
		 */
		public NetworkInfo getActiveNetwork(Context context) {
			if(context == null) return null;
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(mConnMgr == null) return null;
			return mConnMgr.getActiveNetworkInfo();
		}

		public void checkIsNetUseful(){
			if(null != getActiveNetwork(mContext) && getActiveNetwork(mContext).isAvailable()) {
				//网络可用
				PrintLog.printError(TAG,"网络可用");

			}else{
				//网络不可用
				PrintLog.printError(TAG,"网络不可用");
				// Unlike onReceive, this path dereferences videoView and mMediaController without
				// null checks, so both must be set before calling it.
				videoView.netPause();
				mMediaController.netError();
			}
		}
	}

	public boolean isValid(){
		// Both a holder and a valid surface are needed; a holder can outlive its surface.
		return (mSurfaceHolder != null) && mSurfaceHolder.getSurface().isValid();
	}

	public void setVideoPath(String path){
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri){
		mUri = uri;
		// A pending seek from the previous address is dropped before opening the new one.
		mSeekWhenPrepared = 0L;
		// With no surface yet, openVideo returns and the address is opened later from
		// surfaceCreated.
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo(){
		if(mUri==null||mSurfaceHolder==null){
			return;
		}
		// Sends the system music service a pause command so another music app does not keep
		// playing over the video.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);
		// release(false) frees any previous player but keeps the target state, so a start
		// requested earlier still applies after preparation.
		release(false);
		try{
			mDuration=-1;
			mCurrentBufferPercentage=0;
			PrintLog.printError(TAG, "reset duration to -1 in openVideo");
			mMediaPlayer = new MediaPlayer(mContext);
			mIsPrepared = false;
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mMediaPlayer.setOnTimedTextListener(mTimedTextListener);
			// Headers set through setVideoHeaders are read only here, so they take effect on the
			// next open.
			mMediaPlayer.setDataSource(mContext, mUri,mHeaders);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setVideoChroma(mVideoChroma == 0 ? 0 : 1);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation runs asynchronously; mPreparedListener continues the flow once the
			// player is ready.
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			attachMediaController();
		} catch (IOException ex){
			PrintLog.printError(TAG, "Unable to open content: " + mUri+ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Open failures go through the same handler as player errors, so the loading dialog
			// shows the failure text.
			mErrorListener.onError(mMediaPlayer,MediaPlayer.MEDIA_ERROR_UNKNOWN,0);	
		} catch (IllegalArgumentException ex){
			PrintLog.printError(TAG, "Unable to open content: " + mUri+ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer,MediaPlayer.MEDIA_ERROR_UNKNOWN,0);
		}			

	}

	public void setMediaController(IMediaController controller){
		// The old controller is hidden before being replaced, so it does not stay on screen
		// unattached.
		if (mMediaController != null)
			mMediaController.hide();
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController(){
		// Without a player this does nothing; openVideo calls it again once a player exists.
		if (mMediaPlayer != null && mMediaController != null){
			mMediaController.setMediaPlayer(this);
			// Anchors to the parent view when there is one, else to this view.
			View anchorView = this.getParent() instanceof View ?(View)this.getParent() : this;
			mMediaController.setAnchorView(anchorView);
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l){
		mOnPreparedListener = l;
	}
	/**
	 * The listeners set through these setters are invoked by the internal listeners above after
	 * this view has updated its own state.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l){
		mOnCompletionListener = l;
	}
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	public void setOnErrorListener(MediaPlayer.OnErrorListener l){
		mOnErrorListener = l;
	}
	private MediaPlayer.OnErrorListener mOnErrorListener;
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l){
		mOnBufferingUpdateListener = l;
	}
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	public void setOnInfoListener(MediaPlayer.OnInfoListener l){
		mOnInfoListener = l;
	}
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l){
		mOnSeekCompleteListener = l;
	}
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l){
		mOnTimedTextListener = l;
	}
	private MediaPlayer.OnTimedTextListener mOnTimedTextListener;

	/**
	 * Frees only the player; receivers, timers and the observer stay in place, unlike the public
	 * release().
	 */
	private void release(boolean cleartargetstate){
		if (mMediaPlayer != null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;

			mCurrentState = STATE_IDLE;
			// Passing false keeps the target state so a following openVideo can honour it, as
			// openVideo itself does.
			if (cleartargetstate)
				mTargetState = STATE_IDLE;
		}
	}
	/**
	 * True between fullScreen(true) and fullScreen(false); it selects the dialog layouts,
	 * indicator placement, window flags and whether scroll gestures act.
	 */
	private boolean full=false;
	public boolean onTouchEvent(MotionEvent ev){	

		// Any touch shows the controller when a player and controller exist.
		if (mMediaPlayer != null && mMediaController != null && !mMediaController.isShowing())
			mMediaController.show();
		switch(ev.getAction()){
		case MotionEvent.ACTION_UP:
			if(onScroll){
				PrintLog.printError(TAG, "......抬起手指 取消滑动......");
				if(full && bigController!=null){
					bigController.hiddenWatchTime();
				}
				
				// Releasing the finger after a horizontal scroll seeks to the time computed in
				// onScroll, but only when it lies strictly between 0 and the duration.
				if(mMediaPlayer!=null && playTimeLong>0 && playTimeLong<mMediaPlayer.getDuration()){
					seekTo(playTimeLong);
				}
				onScroll=false;
			}
			break;
		}
		// Before setDataAndPlay creates the gesture detector, touches are reported as unhandled.
		return this.gesture_detector != null ? gesture_detector.onTouchEvent(ev) : false;
	}

	public boolean onTrackballEvent(MotionEvent ev){
		if (isInPlaybackState() && mMediaController != null)
			toggleMediaControlsVisiblity();
		return this.gesture_detector != null ? gesture_detector.onTouchEvent(ev) : false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back, volume, menu and call keys never count as supported, so they always reach
		// super.onKeyDown.
		boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
				keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
				keyCode != KeyEvent.KEYCODE_MENU &&
				keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;
		// The key handling below uses mMediaPlayer directly, so it needs both a playable state and
		// a controller.
		if (isInPlaybackState() && isKeyCodeSupported && mMediaController != null){
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == 79
				|| keyCode == 85 || keyCode == 62) {
			if (mMediaPlayer.isPlaying()){
				pause();
				mMediaController.show();
			} else {
				start();
				mMediaController.hide();
			}	
			// Toggle, play and stop/pause keys return true and consume the event; other supported
			// keys only toggle the controller and still reach super.
			return true;
		}if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == 126){
			if (!mMediaPlayer.isPlaying()){
				start();
				mMediaController.hide();
			}
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP 
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE|| keyCode == 127 || keyCode == 86){
			if (mMediaPlayer.isPlaying()){
				pause();
				mMediaController.show();
			}
			return true;
		}else {
			toggleMediaControlsVisiblity();
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toggleMediaControlsVisiblity(){
		// Callers check mMediaController for null before calling this.
		if (mMediaController.isShowing())
			mMediaController.hide();
		else
			mMediaController.show();
	}

	public void start(){
		if (isInPlaybackState()){
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The target is set even when the player is not ready, so onPrepared or surfaceChanged
		// starts playback later.
		mTargetState = STATE_PLAYING;
	}

	public void pause(){
		if (isInPlaybackState() && mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
		// afterPaused sets the current state to PAUSED even when the player was not in a playback
		// state.
		afterPaused();
	}

	public void suspend(){
		// Suspension is not kept: the player is freed and marked SUSPEND_UNSUPPORTED so resume()
		// opens it again.
		if (isInPlaybackState()){
			release(false);
			mCurrentState = STATE_SUSPEND_UNSUPPORTED;
			Log.d(TAG, "Unable to suspend video. Release MediaPlayer.");
		}
	}

	public void resume(){
		// With a suspended player and no surface, the resume is recorded as the target and
		// finished by surfaceCreated; a released player is reopened; other states do nothing.
		if (mSurfaceHolder == null && mCurrentState == STATE_SUSPEND){
			mTargetState = STATE_RESUME;
		}else if (mCurrentState == STATE_SUSPEND_UNSUPPORTED)
			openVideo();
	}

	public long getDuration(){
		if (isInPlaybackState()){
			// Only a positive value is cached; a player that reports 0 is queried again on every
			// call.
			if (mDuration > 0) {				
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		// Outside a playback state the cache is reset and -1 is returned.
		mDuration = -1;
		return mDuration;
	}

	public long getCurrentPosition(){
		// Gives 0 until preparation completes; savePlayLong and writeLoadLogPlayNext therefore
		// record 0 for an unprepared player.
		if (isInPlaybackState() && mIsPrepared)
			return mMediaPlayer.getCurrentPosition();
		return 0;
	}

	public void seekTo(long msec){
			if (mMediaPlayer != null && mIsPrepared){
			DebugLog.printError(TAG, "执行seekto:"+msec	);
			
			// The position is narrowed to int, so values above Integer.MAX_VALUE milliseconds wrap
			// around.
			mMediaPlayer.seekTo((int)msec);
		} else
			mSeekWhenPrepared = (int)msec;
	}
	@Override
	public void switchClarity(String playVideoUrl, Boolean isGaoQing) {
		//播放视频加载清晰度	
		SharedPreUtils.setBooleanToPre(mContext, "isGaoQing", isGaoQing);
		isSwitchVideo=true;
		// The addresses are fetched again and playback restarts through load with the chosen one.
		getPlayUrl2(isGaoQing);
	}

	public boolean isPlaying(){	
		return (isInPlaybackState() && mMediaPlayer.isPlaying());
	}

	public int getBufferPercentage(){
		// The last buffering percentage is reported only while a player exists, else 0.
		if (mMediaPlayer != null)
			return mCurrentBufferPercentage;
		return 0;
	}

	public void setVolume(float leftVolume, float rightVolume){
		if (mMediaPlayer != null)
			mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	public int getVideoWidth()
	{
		return mVideoWidth;
	}

	public int getVideoHeight() 
	{
		return mVideoHeight;
	}

	public float getVideoAspectRatio() 
	{
		return mVideoAspectRatio;
	}

	public void setVideoChroma(int chroma)
	{
		// The holder's pixel format and the chroma passed to the player in openVideo must agree;
		// the new chroma applies on the next open.
		getHolder().setFormat((chroma == 0) ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
		mVideoChroma = chroma;
	}

	public void setVideoHeaders(Map<String, String> headers) 
	{
		mHeaders = headers;
	}

	public void setVideoQuality(int quality) 
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setVideoQuality(quality);
	}

	public void setBufferSize(int bufSize)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setBufferSize(bufSize);
	}

	public boolean isBuffering() 
	{
		if (mMediaPlayer != null)
			return mMediaPlayer.isBuffering();
		else
			return false;
	}

	public String getMetaEncoding() 
	{
		if (mMediaPlayer != null)
			return mMediaPlayer.getMetaEncoding();
		return null;
	}

	public void setMetaEncoding(String encoding) 
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setMetaEncoding(encoding);
	}

	/**
	 * Returns null when no player exists.
	 */
	public SparseArray<MediaFormat> getAudioTrackMap(String encoding)
	{
		// 2: audio tracks
		if (mMediaPlayer != null)
			return mMediaPlayer.findTrackFromTrackInfo(2, mMediaPlayer.getTrackInfo(encoding));
		return null;
	}

	/**
	 * Returns -1 when no player exists; the other track and subtitle getters below follow the same
	 * rule of -1 or null.
	 */
	public int getAudioTrack()
	{
		if (mMediaPlayer != null)
			return mMediaPlayer.getAudioTrack();
		return -1;
	}

	public void setAudioTrack(int audioIndex)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.selectTrack(audioIndex);
	}

	public void setTimedTextShown(boolean shown) 
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setTimedTextShown(shown);
	}

	public void setTimedTextEncoding(String encoding) 
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setTimedTextEncoding(encoding);
	}

	public int getTimedTextLocation()
	{
		if (mMediaPlayer != null)
			return mMediaPlayer.getTimedTextLocation();
		return -1;
	}

	public void addTimedTextSource(String subPath) 
	{
		if (mMediaPlayer != null)
			mMediaPlayer.addTimedTextSource(subPath);
	}

	public String getTimedTextPath()
	{
		if (mMediaPlayer != null)
			return mMediaPlayer.getTimedTextPath();
		return null;
	}

	public void setSubTrack(int trackId)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.selectTrack(trackId);
	}

	public int getTimedTextTrack()
	{
		if (mMediaPlayer != null)
			return mMediaPlayer.getTimedTextTrack();
		return -1;
	}

	public SparseArray<MediaFormat> getSubTrackMap(String encoding)
	{
		// 3: timed text tracks
		if (mMediaPlayer != null)
			return mMediaPlayer.findTrackFromTrackInfo(3, mMediaPlayer.getTrackInfo(encoding));
		return null;
	}

	protected boolean isInPlaybackState(){
		// PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and the suspend and resume states all
		// count as playable while a player exists.
		return (mMediaPlayer != null  && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	public boolean canPause()
	{
		return true;
	}

	public boolean canSeekBackward() 
	{
		return mCanSeekBack;
	}

	public boolean canSeekForward() 
	{
		return mCanSeekForward;
	}

	/**
	 * Captured on entering full screen and restored on leaving; if full screen was never entered,
	 * both are still 0.
	 */
	private int mHeightBeforeFullScreen;
	private int mWidthBeforeFullScreen;


	public void fullScreen(boolean isFull){
		if(prepareLoadingDialog!=null){
			prepareLoadingDialog.update(isFull);
		}	
		if (isFull) {
			full=true;
			mHeightBeforeFullScreen = this.getHeight();
			mWidthBeforeFullScreen = this.getWidth();
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int w = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY);			
			int h = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY);
			setMeasuredDimension(w, h);
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = View.MeasureSpec.getSize(w);
			lp.height = View.MeasureSpec.getSize(h);
			setLayoutParams(lp);  
			invalidate(); 

		} else {
			full=false;
			// The restored params are RelativeLayout params centred horizontally, so the view is
			// expected to sit in a RelativeLayout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int w = mWidthBeforeFullScreen;
			int h = mHeightBeforeFullScreen; 
			params.width = w;
			params.height = h; 
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			setLayoutParams(params);
			invalidate();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Stops the 60 s watchdog via firsetLoaded, unregisters the previous home-key receiver and
	 * registers a new one into the static field, and starts the progress poll. It runs after
	 * every buffering end as well as on prepare.
	 */
	private void afterPlaying(){
		// Marks the player prepared again; each buffering end repeats this along with the other
		// steps.
		mCurrentState=STATE_PREPARED;
		firsetLoaded=true;
		if(prepareLoadingDialog!=null){
			prepareLoadingDialog.dismiss();
			prepareLoadingDialog=null;
		}
		if(mMediaController!=null){
			mMediaController.setEnabled(true);
			// The title comes from setDataAndPlay; the controller is shown automatically only
			// outside full screen.
			mMediaController.setFileName(tittle);
			mMediaController.setEnabled(true);
			if(!full){
				mMediaController.show();
			}
		}
		if(videoreceiver!=null){
			try{
				// The static receiver may still be registered from an earlier run; an
				// IllegalArgumentException from an already unregistered receiver is ignored.
				mContext.unregisterReceiver(videoreceiver);
			}catch(IllegalArgumentException e){
			}
		}
		videoreceiver=new videoHomeKeyEventBroadCastReceiver();
		mContext.registerReceiver(videoreceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		onInfohandler.post(onInfoThread);
	}

	private void afterPaused(){
		mCurrentState=STATE_PAUSED;
	}

	private void onEndReached(){
		// Both states go to idle before stopping so the callbacks do not treat the player as
		// playable.
		mCurrentState=STATE_IDLE;
		mTargetState=STATE_IDLE;
		// Stops the per-second poll, which would otherwise keep reposting itself.
		if(onInfohandler!=null)
			onInfohandler.removeCallbacks(onInfoThread);
		if(mMediaController!=null)
			mMediaController.hide();
		stopPlayback();
	}

	public void stopPlayback(){
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
			// The public release() saves position and load log and unregisters the receivers while
			// the player still exists, right after stop.
			release();
			// Reports the ended visit for this type and id; the success callback does nothing.
			new CustomerVisitService<CustomerVisit>().updateVisit(mContext, type, id, CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
				}
			});
			if(afterVideoCompleteListener!=null){
				// Notifies the caller with the id of the video that ended.
				afterVideoCompleteListener.afterVideoComplete(id);
			}
			mCurrentState=STATE_IDLE;
			mTargetState=STATE_IDLE;
			mMediaPlayer=null;
		}
	}
	/**
	 * Both addresses come from the server reply; SDUrl is also reused to restart live streams on
	 * completion.
	 */
	private String HDUrl;
	private String SDUrl;

	@Override
	public String getSDUrl() {
		return SDUrl;
	}

	public void setSDUrl(String sDUrl) {
		SDUrl = sDUrl;
	}

	@Override
	public String getHDUrl() {
		return HDUrl;
	}

	public void setHDUrl(String hDUrl) {
		HDUrl = hDUrl;
	}
	/**
	 * One of "video", "netVideo" or "liveVideo" selects how videoObject is cast; other values
	 * leave title and id unchanged and get no address.
	 */
	private String type;
	private Class pojo;
	private Object videoObject;
	private AfterVitamioVideoCompleteListener afterVideoCompleteListener;
	/**
	 * 播完回调接口
	 */
	public interface AfterVitamioVideoCompleteListener{
		public void afterVideoComplete(int videoId);
	}

	private GestureDetector gesture_detector;
	public void setDataAndPlay(String type,Class pojo,Object videoObject,AfterVitamioVideoCompleteListener afterVideoCompleteListener){
		// The preference is written on both branches; when the native libraries are missing
		// nothing else runs.
		if (!LibsChecker.checkVitamioLibs((Activity) mContext)) {
			SharedPreUtils.setBooleanToPre(mContext, "notFirstLoadVitamio", true);
			return; 
		}else{
			SharedPreUtils.setBooleanToPre(mContext, "notFirstLoadVitamio", true);
		}
		// Title, id, program and channel are copied from the object; id also forms part of the
		// resume preference keys.
		if("video".equals(type)||"netVideo".equals(type)){
			Video video=(Video)videoObject;
			tittle=video.getVideoName();
			id=video.getVideoId();
			programId=video.getProgram();
			channel=video.getChannel();
			currentVideo=video;
		}else if("liveVideo".equals(type)){
			LiveVideo liveVideo=(LiveVideo)videoObject;
			tittle=liveVideo.getProgramName();
			id=liveVideo.getLiveVideoId();
			programId=0;
			channel=0;
			currentLiveVideo=liveVideo;
		}
		this.type=type;
		this.pojo=pojo;
		this.videoObject=videoObject;
		this.afterVideoCompleteListener=afterVideoCompleteListener;

		// The placeholder background views are hidden so the video surface shows.
		View back=((Activity) mContext).findViewById(R.id.broadCastBackgroundContainer);
		View back2=((Activity) mContext).findViewById(R.id.broadCastBackground);
		if(back2!=null){
			back2.setVisibility(View.GONE);
		}
		if(back!=null){
			back.setVisibility(View.GONE);
		}
		if(bigController!=null){
			bigController.clearProgramList();
		}
		// Any earlier prepare dialog is dismissed before a new one for this title is created.
		if(prepareLoadingDialog!=null){
			prepareLoadingDialog.dismiss();
			prepareLoadingDialog=null;
		}
		prepareLoadingDialog=new TorrerenLoadingDialog(mContext,type,id,tittle);
		if(full){
			prepareLoadingDialog.setContentView(R.layout.video_player_fullprepare_tips);
		}else{
			prepareLoadingDialog.setContentView(R.layout.video_player_prepare_tips);
		};
		if(isNetUse){
			prepareLoadingDialog.show(this,true,full);
		}
		gesture_detector=new GestureDetector(this);
		new Date();
		// After release() both receivers are null and are registered again here.
		if(receiver==null){
			receiver=new NetVitamioworkRecever(this);
			((BaseActivity)mContext).registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
		if(downLoadReceiver==null){
			downLoadReceiver=new DownLoadTSRecever();
			((BaseActivity)mContext).getApplicationContext().registerReceiver(downLoadReceiver, new IntentFilter("com.m3u8download.action.broadcast"));
		}
		// Requests the addresses with isGaoQing false; the actual choice comes from the stored
		// preference in selectPlayUrl.
		getPlayUrl2(false);
// Restarts the 60-second count for this load.
checkNum=0;
		//首次加载超过60秒仍未完成则提示播放失败
		checkTask=new TimerTask() {
			public void run() {
				// While the first load has not finished, each 100 ms tick counts up; past 600
				// ticks the failure message is sent through netErrorHandler so the failure UI runs
				// on that handler's thread, not the timer thread.
				if(!firsetLoaded){
					checkNum++;
					if(checkNum>600){
						netErrorHandler.sendEmptyMessage(0);
						cancel();
					}
				}else{
					cancel();
				}
			}
		};
		if(checkTimer!=null){
			checkTimer.cancel();
		}
		checkTimer=new Timer();
		// Each call creates a new Timer and a new checkTask. The previous Timer is cancelled
		// first, and release() cancels the latest.
		checkTimer.schedule(checkTask, 100,100);
		//监听屏幕亮灭
		suoPing();
		if(mMediaBufferingIndicator!=null){
			mMediaBufferingIndicator=null;
		}
		// A new indicator view is added to the activity's content root and hidden at once until
		// buffering starts.
		mMediaBufferingIndicator=createLoadingDialog((Activity) mContext);
		hideLoading();

	}
	
	private String playUrl;

	/**
	 * Alternative address lookup through addVisit: it accepts only result code 100 with exactly
	 * one row and then loads the chosen address.
	 */
	private void getPlayUrl(Boolean isGaoQing) {

		new CustomerVisitService<Video>().addVisit(mContext, type, videoObject, pojo, !isGaoQing,new DataLoadAsyncTask.OnDataLoadedSuccessListener() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils result) {
				try {
					if(result.getResult()==100 && result.getResultSet().size()==1){
							if(type.equals("liveVideo")){
								LiveVideo liveVideo=(LiveVideo) result.getResultSet().get(0);
								SDUrl=liveVideo.getSDUrl();
								HDUrl=liveVideo.getHDUrl();
							}else{
								if(type.equals("video")||type.equals("netVideo")){
									Video video=(Video) result.getResultSet().get(0);
									SDUrl=video.getSDUrl();
									HDUrl=video.getHDUrl();
								}

							}
							Boolean isSDUrl=selectPlayUrl();
							if(isSDUrl){
								playUrl=SDUrl;
							}else{
								playUrl=HDUrl;
							}
							
							load(playUrl);
							PrintLog.printError(TAG, "playUrl:"+playUrl);
					}

				} catch (Exception e) {
					e.printStackTrace();
					PrintLog.printError(TAG, "插入播放记录，获取地址播放节目错误");
					ToaskShow.showToast(mContext, getResources().getString(R.string.music_get_url_fail), Toast.LENGTH_SHORT);
				}
			}
		});

	}
	/**
	 * Records the visit, then posts the request on the thread pool; getUrlCallbackListener
	 * receives the reply.
	 */
	private void getPlayUrl2(Boolean isGaoQing) {

		new CustomerVisitService<Video>().addVisitInfo(mContext, type, videoObject, pojo, !isGaoQing);
		
		DoHttpRequest do_getLolumnDetail = new DoHttpRequest(1, 
				"https://media-portal.example/mbp/ajax/MbpRequest.do",getMapUrl(), new getUrlCallbackListener());
		ThreadPoolUtils.execute(do_getLolumnDetail);
			
	}
	private class getUrlCallbackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			// A "fail" reply ends the lookup silently, with no toast.
			if(!"fail".equals(result)){
				String[] attrStrings={"SDUrl","HDUrl"};
				try{
					if(type.equals("liveVideo")){
						SAXParserFactory factory = SAXParserFactory.newInstance();
						XMLReader reader = factory.newSAXParser().getXMLReader();
						HandXml<LiveVideo>	handXml=new HandXml<LiveVideo>(attrStrings,LiveVideo.class);
						reader.setContentHandler(handXml);
						// The reply is XML; HandXml collects the SDUrl and HDUrl attributes and
						// the first row is used, so an empty result throws and leads to the
						// failure toast.
						reader.parse(new InputSource(new StringReader(result)));
						ResultSetsUtils<LiveVideo> resultSet=handXml.getResultSetsUtils();
						LiveVideo liveVideo=(LiveVideo)resultSet.getResultSet().get(0);
						SDUrl=liveVideo.getSDUrl();
						HDUrl=liveVideo.getHDUrl();
					}else{
						if(type.equals("video")||type.equals("netVideo")){
							SAXParserFactory factory = SAXParserFactory.newInstance();
							XMLReader reader = factory.newSAXParser().getXMLReader();
							HandXml<Video>	handXml=new HandXml<Video>(attrStrings,Video.class);
							reader.setContentHandler(handXml);
							reader.parse(new InputSource(new StringReader(result)));
							ResultSetsUtils<Video> resultSet=handXml.getResultSetsUtils();
							Video video=(Video) resultSet.getResultSet().get(0);
							SDUrl=video.getSDUrl();
							HDUrl=video.getHDUrl();
						}
					}
					// true selects SD; for example an empty HDUrl always gives SD whatever the
					// preference says.
					Boolean isSDUrl=selectPlayUrl();
					if(isSDUrl){
						playUrl=SDUrl;
					}else{
						playUrl=HDUrl;
					}
					PrintLog.printError(TAG, "playUrl:"+playUrl);
					load(playUrl);
				}catch(Exception e){
					e.printStackTrace();
					ToaskShow.showToast(mContext, getResources().getString(R.string.music_get_url_fail), Toast.LENGTH_SHORT);
				}
				

			}

		}	

	}
	/**
	 * Builds the POST form; for live videos both channelId and visitValue carry the live video id.
	 */
	private List<BasicNameValuePair> getMapUrl(){
		List<BasicNameValuePair> postData=new ArrayList <BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","CustomerVisit_add02"));
		postData.add(new BasicNameValuePair("visitType",type));
		postData.add(new BasicNameValuePair("definition","sd"));

		// If the native string call throws, the request is sent without "strvalue".
		try{
			postData.add(new BasicNameValuePair("strvalue",ApplicationHelper.getApplicationHelper().stringFromJNI2()));	
		}catch(Exception e){
			e.printStackTrace();
			PrintLog.printError(TAG, "获取加密串错误");
		}
		int id=0,tvColumnId=0,channelId=0;
		if(type.equals("liveVideo")){
			LiveVideo liveVideo=(LiveVideo)videoObject;
			channelId=liveVideo.getLiveVideoId();
			id=liveVideo.getLiveVideoId();
		}else{
			if(type.equals("video")||type.equals("netVideo")){
				Video video=(Video)videoObject;
				channelId=video.getChannel();
				tvColumnId=video.getProgram();
				id=video.getVideoId();
			}
		}
		postData.add(new BasicNameValuePair("visitValue",id+""));
		// channelId and tvColumnId are sent only when positive, so 0 values leave them out of the
		// request.
		if(channelId>0){
			postData.add(new BasicNameValuePair("channelId",channelId+""));
		}
		if(tvColumnId>0){
			postData.add(new BasicNameValuePair("tvColumnId",tvColumnId+""));
		}
		
		return postData;
	}
	public void load(String location)
	{
		// A null or empty address frees everything through the public release() and shows the
		// cannot-play toast.
		if (location == null || location.length() == 0)
		{
			release();
			Toast.makeText(mContext,getResources().getString(R.string.vitamio_cannot_play), Toast.LENGTH_SHORT).show();
			return;
		}

		mLocation = location;		
		setKeepScreenOn(true);
		// The small buffering indicator is shown only when no prepare dialog is already on screen.
		if (prepareLoadingDialog == null){
			showLoading();
		}
		setVideoPath(location);
	}

	/**
	 * 重新获取播放地址，重新加载当前节目
	 */
	public void reLoad(){
		// Starts over from the address lookup with the stored type, object and listener.
		setDataAndPlay(type, pojo, videoObject, afterVideoCompleteListener);
	}

	public void showPrepareLoad(){
		// Acts only when an address is known and the player is not yet prepared; otherwise no
		// dialog is shown.
		if(playUrl!=null&&!"".equals(playUrl)&&!mIsPrepared){
			if(prepareLoadingDialog!=null){
				prepareLoadingDialog.dismiss();
				prepareLoadingDialog = null;
			}
			prepareLoadingDialog=new TorrerenLoadingDialog(mContext,type,id,tittle);
			if(full){
	            WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
	            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	            ((Activity)mContext).getWindow().setAttributes(lp);
	            ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				prepareLoadingDialog.setContentView(R.layout.video_player_fullprepare_tips);
			}else{
				prepareLoadingDialog.setContentView(R.layout.video_player_prepare_tips);
			};
			if(isNetUse){
				prepareLoadingDialog.show(this,true,full);
			}
			
		}
		
		
	}
	private ScreenObserver mScreenObserver;
	private void suoPing(){
		// The observer is created once and released by release(), so repeated setDataAndPlay calls
		// do not stack listeners.
		if(mScreenObserver!=null) return;
		mScreenObserver=new ScreenObserver(mContext);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener(){

			@Override
			public void onScreenOn() {
				if(mMediaPlayer!=null){
					//解锁
					KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("打开屏幕锁");
					// The keyguard is disabled only when it is not secure; a secure lock screen
					// stays in place.
					if(!((KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()){
						keyguardLock.disableKeyguard();
					}
					if(full){
						WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
						lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						((Activity)mContext).getWindow().setAttributes(lp);
						((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

					}
					// Restores the state recorded at screen-off: playing resumes, anything else
					// stays paused.
					Boolean playStatus=SharedPreUtils.getPreBooleanInfo(mContext, "onScreenOffStatus");
					PrintLog.printError(TAG, "playStatus:"+playStatus);
					if(playStatus){
						mMediaPlayer.start();
					}else{
						mMediaPlayer.pause();
					}
					SharedPreUtils.setStringToPre(mContext, "returnType", "onScreenOn");
				}
			}

			@Override
			public void onScreenOff() {
				// Only a playable player records its state, pauses and saves the position;
				// "returnType" then tells onPrepared to stay paused.
				if(isInPlaybackState()){
					//记录锁屏前的播放状态，暂停并保存播放位置
					PrintLog.printError(TAG, "mMediaPlayer.isPlaying():"+mMediaPlayer.isPlaying());
					SharedPreUtils.setBooleanToPre(mContext, "onScreenOffStatus", mMediaPlayer.isPlaying());
					mMediaPlayer.pause();
					savePlayLong();
					SharedPreUtils.setStringToPre(mContext, "returnType", "onScreenOff");
				}
			}

		});

	}

	public void savePlayLong(){
		if(mMediaPlayer!=null){
			// Positions of 100 ms or less store -1; for example 50 ms stores -1 and 600 ms stores
			// 600, and onPrepared ignores both because it needs more than 1000.
			if(getCurrentPosition()>100){
				PrintLog.printError(TAG, "续播时间："+(int)getCurrentPosition());
				SharedPreUtils.setIntToPre(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+type+id,(int)getCurrentPosition());
			}else{
				SharedPreUtils.setIntToPre(mContext, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+type+id,-1);
			}

		}
	}
	public boolean isFull() {
		return full;
	}
	
	/**
	 * Position and load log are written before the player is reset, because both read
	 * getCurrentPosition(), which returns 0 once the player is gone. The network and download
	 * receivers are cleared here and registered again by setDataAndPlay. The home-key receiver field is not
	 * cleared: a second call unregisters it again, Android throws IllegalArgumentException, and
	 * the catch below absorbs it.
	 */
	public void release(){
		// All teardown runs in one try block, so an exception from any step skips every step after
		// it.
		try{
			
			// Both saves read getCurrentPosition, so they run before the player is reset below.
			if(mMediaPlayer!=null){
				savePlayLong();
				writeLoadLogPlayNext();
			}
			
			// Clears the shared activity's media-playing flag.
			if(BaseActivity.BaseActivityInstanse!=null){
				BaseActivity.BaseActivityInstanse.setIsMediaPlaying(false);
			}
			if (mMediaPlayer != null){
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				mCurrentState = STATE_IDLE;
				mTargetState = STATE_IDLE;
				PrintLog.printError(TAG, "mMediaPlayer: release 销毁");
			}
			if (mMediaBufferingIndicator != null){
				mMediaBufferingIndicator.setVisibility(GONE);
				mMediaBufferingIndicator=null;
			}
			
			if(checkTask!=null){
				checkTask.cancel();
				checkTask=null;
			}
			if(checkTimer!=null){
				checkTimer.cancel();
				checkTimer=null;
			}
			if(mScreenObserver!=null){
				mScreenObserver.stopScreenStateUpdate();
				mScreenObserver=null;
			}
			if (mMediaController != null)
				mMediaController.hide();
			if(onInfohandler!=null)
				onInfohandler.removeCallbacks(onInfoThread);
			if (receiver != null) {
				((BaseActivity)mContext).unregisterReceiver(receiver);
				receiver=null;
			}
			if (downLoadReceiver != null) {
				((BaseActivity)mContext).getApplicationContext().unregisterReceiver(downLoadReceiver);
				downLoadReceiver=null;
			}
			if(videoreceiver!=null){
				((BaseActivity)mContext).unregisterReceiver(videoreceiver);
			}
			
	}catch(Exception e){
		DebugLog.printError(TAG, "mMediaPlayer释放异常"+e.getMessage());
	}
}
	public void netPause(){
		// Clearing the flag keeps prepare dialogs hidden while offline.
		isNetUse=false;
		ToaskShow.showToast(mContext, getResources().getString(R.string.brodcast_fail), Toast.LENGTH_LONG);
		pause();
	}
	
	public void netResume(){
		isNetUse=true;
		// Playback restarts only when the top task's activity equals the given component string.
		if(isTopActivy("ComponentInfo{com.pelredex.dyst/com.torreren.base.activity.BaseActivity}")){
			start();
		}
	}
	public boolean isTopActivy(String cmdName){  
	    ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);  
	    // Only the top running task is queried; a null list means false.
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);  
	    String cmpNameTemp = null;  
	        
	    if(null != runningTaskInfos){  
	        cmpNameTemp = runningTaskInfos.get(0).topActivity.toString();  
	    }   
	    if(null == cmpNameTemp)  
	    {
	    	return false;  
	    }

	    return cmpNameTemp.equals(cmdName);    
	}

	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {  
		// Gaining focus restarts a stopped player.
		case AudioManager.AUDIOFOCUS_GAIN:  
			PrintLog.printError(TAG, "监听音频焦点变化：已获得了音频焦点");  
			// 已经获得了音频焦点。  
			if (null != mMediaPlayer && !mMediaPlayer.isPlaying()){
				mMediaPlayer.start();
			}
			break;  
		case AudioManager.AUDIOFOCUS_LOSS:  
			PrintLog.printError(TAG, "监听音频焦点变化：必须停止所有的音频播放");  
			if (null != mMediaPlayer && mMediaPlayer.isPlaying()){
				// A permanent loss stops the player and frees it with the target cleared, so it
				// does not restart on its own.
				mMediaPlayer.stop();
				// 失去了音频焦点无限期，必须停止所有的音频播放。  
				// 在这里可以关闭释放掉媒体资源。  
				release(true);
			}
			break;  
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  
			Log.i(TAG, "监听音频焦点变化：可以保留你的资源");  
			if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {  
				mMediaPlayer.pause();
				// A transient loss pauses and marks "returnType"; onPrepared reacts only to the
				// screen-off marker, not this one.
				SharedPreUtils.setStringToPre(mContext, "returnType", "callPhone");
			}  
			break;  
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:  
			//临时性的丢掉了音频焦点，但是你被允许继续以低音量播放。  
			Log.i(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
			if (null != mMediaPlayer && mMediaPlayer.isPlaying()){
				mMediaPlayer.setVolume(10, focusChange);
			}
			break;
		}      
	}
	
	private boolean isPaused = false;

	/**
	 * Only afterPlaying and setFirsetLoaded assign it; while it is true the watchdog task cancels
	 * itself on its next tick.
	 */
	private boolean firsetLoaded = false;
	private Boolean isSwitchVideo=false;

	Handler netErrorHandler=new Handler(){
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Sent by the watchdog after 60 seconds without a first load; only the player is
			// freed, while receivers and timers stay registered.
			case 0:
				if (mMediaPlayer != null){
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
					mCurrentState = STATE_IDLE;
					mTargetState = STATE_IDLE;
					PrintLog.printError(TAG, "mMediaPlayer: release 销毁");
				}
				if(prepareLoadingDialog!=null){
					prepareLoadingDialog.setLoadingText("播放失败，请重试！");
				}else{
					prepareLoadingDialog=new TorrerenLoadingDialog(mContext,full);
					prepareLoadingDialog.setContentView(R.layout.video_player_prepare_tips);
					prepareLoadingDialog.setLoadingText("播放失败，请重试！");
				}
				Toast.makeText(mContext,getResources().getString(R.string.vitamio_cannot_play), Toast.LENGTH_SHORT).show();
				// In full screen the activity is put back in portrait after the failure.
				if(isFull()){
					((Activity)mContext).setRequestedOrientation
					(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				break;
			default:
				break;
			}
		}
	};
	private TimerTask checkTask;
	private Timer checkTimer;
	/**
	 * Nothing shown sets it back to false, so a download reload is acted on at most once per view
	 * instance.
	 */
	private Boolean hasReload=false;
	/**
	 * Lets the home-key receiver record the playing state only on the first press after each
	 * preparation.
	 */
	private Boolean isClickOnhome=true;

	public void setFirsetLoaded(boolean firsetLoaded) {
		this.firsetLoaded = firsetLoaded;
	}
	
	private TorrerenLoadingDialog prepareLoadingDialog;

	public TorrerenLoadingDialog getPrepareLoadingDialog() {
		return prepareLoadingDialog;
	}
	@Override
	public void showLoading() {
		videoIsLoading=true;
		// Creates the indicator when missing and places it for the current mode.
		setProgressBarLocation();	
	}
	public void hideLoading() {
		if(mMediaBufferingIndicator!=null){
			mMediaBufferingIndicator.setVisibility(GONE);
		}
		videoIsLoading=false;
	}
	/**
	 * The bar is added to the content root hidden and centred; the caller makes it visible.
	 */
	public ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable){
		FrameLayout rootContainer = (FrameLayout) activity .findViewById(android.R.id.content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(lp);

		if (customIndeterminateDrawable != null)
			progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
		rootContainer.addView(progressBar);
		return progressBar;
	}
	
	/**
	 * Each call inflates and adds another view to the content root; callers keep the returned view
	 * to show, hide and place it.
	 */
	public static View createLoadingDialog(Activity activity){
		FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.videoplayer_loading_dialog,null);;
		v.setLayoutParams(lp);
		rootContainer.addView(v);
		return v;
	}
	private void setProgressBarLocation(){
		if(mMediaBufferingIndicator!=null){
			// Full screen centres the indicator and re-applies the full-screen window flags.
			if(full){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				mMediaBufferingIndicator.setLayoutParams(lp);
				
				WindowManager.LayoutParams np = ((Activity)mContext).getWindow().getAttributes();
				np.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				((Activity)mContext).getWindow().setAttributes(np);
				((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Centres around a point 90 dp from the top; for example on a 1080-pixel-wide
				// screen with a 100-pixel indicator, leftMargin is 540 - 50 = 490, and before
				// layout the height is 0.
				lp.leftMargin=metrics.widthPixels/2-mMediaBufferingIndicator.getHeight()/2;
				lp.topMargin=Constants.dip2px(mContext, 90)-mMediaBufferingIndicator.getHeight()/2;
				mMediaBufferingIndicator.setLayoutParams(lp);
			}
			

		}else{
			// With no indicator, one is created, shown and placed by a second call, which then
			// takes the non-null branch.
			mMediaBufferingIndicator=createLoadingDialog((Activity) mContext);
			if(mMediaBufferingIndicator!=null){
				mMediaBufferingIndicator.setVisibility(View.VISIBLE);
			}
			setProgressBarLocation();
		}
	}
	/**
	 * Created with the constructing thread's looper, so the poll runs there.
	 */
	Handler onInfohandler=new Handler();
	/**
	 * Only assigned false after the first run, so the baseline-only first pass happens once per
	 * view instance.
	 */
	Boolean onInfofirstLoad=true;
	long playLongTime;
	//每秒检查一次播放进度，进度停滞时显示缓冲提示
	Runnable onInfoThread=new Runnable() {

		@Override
		public void run() {
			if(onInfofirstLoad){
				onInfofirstLoad=false;
				// The first run only records a baseline position; no indicator change is made.
				playLongTime=mMediaPlayer.getCurrentPosition();
			}else{
				// A freed player ends the loop because nothing is reposted.
				if(mMediaPlayer==null){
					return;
				}
				// Progress of more than 10 ms since the last tick counts as playing: 5000 to 6000
				// hides the indicator, while 5000 to 5005 with the player playing shows it.
				if(mMediaPlayer.getCurrentPosition()>playLongTime+10){
					//关闭loading窗口
					if(mMediaBufferingIndicator!=null){
						mMediaBufferingIndicator.setVisibility(GONE);
					}
					mCurrentState=STATE_PLAYING;
					if(prepareLoadingDialog!=null){
						prepareLoadingDialog.dismiss();
						prepareLoadingDialog = null;
					}
					
				}else{
					// Live streams never show the stall indicator from this poll.
					if("liveVideo".equals(type)){

					}else{
						if(mMediaPlayer.isPlaying()){
							PrintLog.printError(TAG, "开始缓冲");
							setProgressBarLocation();
							if(mMediaBufferingIndicator!=null){
								mMediaBufferingIndicator.setVisibility(VISIBLE);
							}
						}
					}
	
				}
				playLongTime=mMediaPlayer.getCurrentPosition();
			}
			
			
			// Reposts itself every second until onEndReached or release() removes it.
			onInfohandler.postDelayed(this, 1000);
		}
	};
	
	private long playTimeLong;
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on ACTION_DOWN makes onTouchEvent report the gesture as handled, so this
		// view receives the rest of it.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	private int onScrollNUm=1;
	private Boolean onScroll=false;
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Gestures act only in full screen and only while no prepare dialog is open.
		if(full){
			try{
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
				if(prepareLoadingDialog==null){
					int width = wm.getDefaultDisplay().getWidth(); 
					int height = wm.getDefaultDisplay().getHeight(); 

					// Distances are measured from the gesture's starting point, not per event, and
					// the larger axis decides between volume and seeking.
					if(Math.abs(e2.getY()-e1.getY())>Math.abs(e2.getX()-e1.getX())){
						//纵向滑动调节音量
						if(Math.abs(e2.getY()-e1.getY())>20){
							// Volume is set on every third vertical event once the drag exceeds 20
							// pixels.
							if(onScrollNUm%3<1){
								bigController.setVolume((int)(e2.getY()-e1.getY()));
							}
						}
						onScrollNUm++;
					}else{
						if(type.equals("liveVideo")){

						}else{
							if(Math.abs(e2.getX()-e1.getX())>30){
								onScroll=true;
								// 当前位置 + 滑动距离换算的时间，满屏宽度对应3分钟
								playTimeLong=(long) (mMediaPlayer.getCurrentPosition()+(e2.getX()-e1.getX())*3*60*1000/width);
								// Out-of-range targets show no time; onTouchEvent repeats the
								// range check before seeking.
								if(playTimeLong<=0||playTimeLong>=mMediaPlayer.getDuration()){

								}else{
									String playTime=StringUtils.generateTime(playTimeLong);
									String totalTime=StringUtils.generateTime(mMediaPlayer.getDuration());
									bigController.showWatchTime(playTime+"/"+totalTime);
								}
								
							}
						}

					}
				}
			}catch(Exception e){
				PrintLog.printError(TAG, "滑动异常");
			}
			
		}

		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public Boolean selectPlayUrl(){

		Boolean b=false;
		if(HDUrl==null||"".equals(HDUrl)){
			b=true;
		}else{
			Boolean isGaoQing=SharedPreUtils.getPreBooleanInfo(mContext, "isGaoQing");
			if(isGaoQing){
				b=false;
			}else{
				b=true;
			}
		}
		return b;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			PrintLog.printError(TAG, "抬起手指 取消滑动");
			bigController.hiddenWatchTime();
			break;
		}
		return this.gesture_detector != null ? gesture_detector.onTouchEvent(event) : false;
	}
	public Context getmContext() {
		return mContext;
	}
	
	/**
	 * logJsonObject carries the "playLog" array filled at buffering end and is sent as text by
	 * writeLoadLogPlayNext.
	 */
	private JSONArray logJsonArray=new JSONArray();
	private JSONObject logJsonObject=new JSONObject();
	public void writeLoadLogPlayNext(){
		// The load log is sent only while the activity reports a working network; otherwise it is
		// dropped.
		if(((BaseActivity)mContext).isNetOk()){
			PrintLog.printError(TAG, "退出观看时间："+(int)getCurrentPosition());
			new CustomerVisitService<Video>().addLoadLog(mContext, playUrl,(int)getCurrentPosition(),logJsonObject.toString());
		}
		
	}
	
	public void saveLoginPlayLong(){
		if(mMediaPlayer!=null){
			// The key has no customer id, so onPrepared reads it for the same type and id after
			// login and then removes it.
			if(getCurrentPosition()>100){
				SharedPreUtils.setIntToPre(mContext, "videoLoginWatchTime"+type+id,(int)getCurrentPosition());
			}	
		}
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public boolean getmIsPrepared() {
		return false;
	}
		
	/**
	 * Full-screen controller used by the scroll gestures and touch handling; it has to be set
	 * before those run in full screen.
	 */
	private VideoBigMediaController bigController;
	

	public VideoBigMediaController getBigController() {
		return bigController;
	}

	public void setBigController(VideoBigMediaController bigController) {
		this.bigController = bigController;
	}
	private String tittle;
	private int id;
	private String mLocation;
	private int programId;
	private int channel;
	private Video currentVideo;
	private LiveVideo currentLiveVideo;
	
	/**
	 * Static, so it is shared by all instances; afterPlaying unregisters the previous one before
	 * registering a new one.
	 */
	public static videoHomeKeyEventBroadCastReceiver videoreceiver;

	/**
	 * 下载模块要求重新加载时重新播放
	 */
	public class DownLoadTSRecever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			PrintLog.printError("VitamioVideoView", "action:"+action);
			// Reloads only for the reload broadcast with "reload" true, once, after setDataAndPlay
			// has supplied an object, and only while the network is up.
			if(action.equals("com.m3u8download.action.broadcast") && intent.getBooleanExtra("reload", false)
					&& !hasReload && videoObject!=null){
				hasReload=true;
				PrintLog.printError("VitamioVideoView", "重新加载");
				if(CommonUtils.isNetOk(mContext)){
					setDataAndPlay(type, pojo, videoObject, afterVideoCompleteListener);
				}
			}
		}
	}

	/**
	 * 系统对话框关闭广播（Home键、最近任务、来电）
	 */
	class videoHomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";
		static final String SYSTEM_CELL = "call";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 关闭系统对话框事件
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					// 按了Home键或最近任务键
					if (reason.equals(SYSTEM_HOME_KEY)|| reason.equals(SYSTEM_RECENT_APPS)) {
						if (mMediaPlayer != null) {
							// Only the first press after preparation records the state: true means
							// the player was paused, which onPrepared uses to stay paused.
							if(isClickOnhome){
								if(mMediaPlayer.isPlaying()){
									PrintLog.printError(TAG, "mMediaPlayer.isPlaying() :"+mMediaPlayer.isPlaying());
									SharedPreUtils.setBooleanToPre(mContext, "onHomeKeyStatus", false);
								}else{
									PrintLog.printError(TAG, "mMediaPlayer.isPlaying() :"+mMediaPlayer.isPlaying());
									SharedPreUtils.setBooleanToPre(mContext, "onHomeKeyStatus", true);
								}	
								isClickOnhome=false;
							}
							// Every Home or recent-apps press saves the position and pauses,
							// whatever was recorded.
							savePlayLong();
							mMediaPlayer.pause();	
							SharedPreUtils.setStringToPre(mContext, "returnType", "onHomeKey");
						}
					} else if (reason.equals(SYSTEM_CELL)) {
						// A call reason only pauses; no position or marker is saved.
						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
						}
					}
				}
			}
		}

	}
}
