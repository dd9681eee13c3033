/*
 * Shows a player panel with a title, blurred cover background, play/pause button, seek bar and
 * elapsed/total times, for either an on-demand Audio item or a live-audio LiveVideo item. A caller
 * loads an item with one of the two setData overloads. When no prepared player exists, play() runs
 * prepareNewMusic, which requests audio focus and calls getPlayUrl2; that method posts a request
 * on a thread pool, and getUrlCallbackListener parses the XML reply into a URL for toPlay, which
 * builds a fresh static MediaPlayer. onPrepared starts playback, and okToPlay starts a one-second
 * progress tick on handler and a 100 ms start watcher on mi2PlayHandler. The flags isPause,
 * isPrepared and isNetUse gate the button, seek bar and focus callbacks; a connectivity receiver
 * toggles isNetUse, and release() tears down the player, focus and receiver.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.HandXml;
import com.torreren.pojos.Audio;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.AsyncImageLoader;
import com.torreren.utils.BoxBlurBitmap;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.torreren.utils.DoHttpRequest;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ThreadPoolUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 音频播放器
 */
@SuppressLint("NewApi")
public class MusicMediaPlayerView extends RelativeLayout implements AudioManager.OnAudioFocusChangeListener {
	
	private String TAG = this.getClass().getSimpleName();
	private LayoutInflater inflater;
	private TextView title, totalTime, releasedTime;
	private SeekBar progress;
	private ImageView play, selectiImageView;
	/**
	 * Static, so it is shared by every instance of this view. ImageCrop, which is also static,
	 * works alongside it.
	 */
	private static ImageView musicBackground;
	private ImageView musicLoading;
	/**
	 * isPause starts true, so the first button tap calls play(). isPrepared becomes true in
	 * okToPlay, on MEDIA_INFO_BUFFERING_END, or when updateThread sees the position pass 100 ms.
	 */
	private boolean isPause = true,isPrepared;
	/**
	 * Static and set from getContext() in initPlayerView, so the view must be hosted by a
	 * BaseActivity. The static ImageCrop reads it, so it needs at least one view to have been
	 * constructed first.
	 */
	private static BaseActivity parent;
	/**
	 * In onCompletion, processLong*10 gives a 1000 ms tolerance for deciding that playback really
	 * reached the end.
	 */
	private final int processLong = 100;
	/**
	 * One player shared by all instances. prepareAsyncAndSetListeners replaces it, and errorPlay
	 * and release set it to null, so every use checks it for null first.
	 */
	public static MediaPlayer mMediaPlayer;
	private BroadcastReceiver receiver;
	private static final int CONNECTION_TIME_OUT = 10000;
	
	private AfterAudioCompletListener afterAudioCompletListener;
	
	private Audio data;
	/**
	 * Set false by netPause and true by netResume and initMediaPlayer. While it is false, play()
	 * does nothing and setData returns before loading a background.
	 */
	private boolean isNetUse;
	/**
	 * Records whether playback was running when focus was lost for a short time; the
	 * AUDIOFOCUS_GAIN case reads it to decide whether to resume.
	 */
	private boolean isPlayed=false;
	
	/**
	 * Drives the one-second progress runnable. handler.removeCallbacks(runnable) is the only way
	 * the tick is stopped before the track ends.
	 */
	private Handler handler = new Handler() {
	};
	
	/**
	 * While true, the next tick shows 00:01 instead of the real position. okToPlay sets it back to
	 * true when there is no stored resume point.
	 */
	Boolean newMusicLoad=true;
	/**
	 * Progress tick as a percentage. For example, pos 30000 and total 120000 give 30000*100/120000
	 * = 25. Once pos is no longer below total, the tick stops rescheduling and hands off to
	 * autoToPlayNext.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			pos = mMediaPlayer.getCurrentPosition();
			long total = mMediaPlayer.getDuration();
			if (pos < total) {
				progress.setProgress((int) (pos * 100 / total));
				if (newMusicLoad) {
					releasedTime.setText("00:01");
				}else{
					String playTime = ""+releasedTime.getText();
					// If the formatted position changed since the last tick, playback is moving,
					// so the loading spinner is hidden.
					if (!playTime.equals(toTime(pos))) {
						removeAnimation();
					}
					releasedTime.setText(toTime(pos));
				}
				newMusicLoad = false;
				handler.postDelayed(this, 1 * 1000); // 刷新频率
			} else {
				autoToPlayNext();
			}
		}
	};
	/**
	 * 记录点击播放时的毫秒数，用于判断点击播放时间差
	 */
	private long lastClickTimePlay = 0;
	/**
	 * Holds "liveAudio" for live items and the Audio content type otherwise. Many branches in
	 * pause, play, okToPlay and the URL request key off this value.
	 */
	private String audioType;
	/**
	 * Set only by the live setData overload. setData(Audio) rebinds the collection button to this
	 * item whenever it is non-null.
	 */
	private LiveVideo liveAudioData;

	public Audio getData() {
		return data;
	}

	/**
	 * All three constructors run initPlayerView before initMediaPlayer, because the second reads
	 * parent, which the first assigns.
	 */
	public MusicMediaPlayerView(Context context) {
		super(context);
		initPlayerView();
		initMediaPlayer();
	}

	public MusicMediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayerView();
		initMediaPlayer();
	}

	public MusicMediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPlayerView();
		initMediaPlayer();
	}

	private void initPlayerView() {
		// Clears any children first, so the inflated music_player layout is the only content.
		this.removeAllViews();
		parent = (BaseActivity) getContext();
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.music_player, this);
		title = (TextView) findViewById(R.id.music_player_music_name);
		selectiImageView = (ImageView) findViewById(R.id.music_shoucang);
		selectiImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	collectionListenre();			
			}
		});
		musicBackground = (ImageView) findViewById(R.id.music_player_background);
		musicLoading = (ImageView) findViewById(R.id.music_player_play_load);
		// 监听手机网络变化
		IntentFilter filter = new IntentFilter();
		// This action string equals ConnectivityManager.CONNECTIVITY_ACTION, which NetworkRecever
		// tests before acting.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		receiver = new NetworkRecever();
		// The registration is tracked by the receiver field: release unregisters it and sets the
		// field to null, and prepareNewMusic registers it again only when the field is null.
		parent.getApplicationContext().registerReceiver(receiver, filter);
		// addAnimation and removeAnimation do nothing while this animation is null, so the spinner
		// depends on this load.
		animation = AnimationUtils.loadAnimation(parent, R.anim.round_loading);
		musicLoading.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * 收藏按钮监听器
	 */
	private void collectionListenre(){
		if(parent.isNetOk()){
			if(data!=null){
				new CollectionButtonOnClickListener(parent,data.getCustomerCollectionId(), data.getAudioId(), data.getContentType(), selectiImageView, data.getAudioName(), 
						data.getSonTypeString(),data.getAudioImg());		
			}else if(liveAudioData!=null){
				new CollectionButtonOnClickListener(parent,liveAudioData.getCustomerCollectionId(), liveAudioData.getLiveVideoId(), "liveAudio", selectiImageView, liveAudioData.getProgramName(),
						liveAudioData.getProgramName(),liveAudioData.getFlagImg());	
			}
			
		}else{
			ToaskShow.showToast(parent, getResources().getString(R.string.collect_fail), 1);	
		}
	}

	/**
	 * Despite its name, this method does not create a MediaPlayer. It binds the time labels, the
	 * seek bar and the play button.
	 */
	private void initMediaPlayer() {
		isNetUse = true;
		totalTime = (TextView) findViewById(R.id.music_player_time_total);
		releasedTime = (TextView) findViewById(R.id.music_player_time_released);
		progress = (SeekBar) findViewById(R.id.music_player_progress);

		Drawable thumb = new BitmapDrawable(BitmapFactory.decodeResource(parent.getResources(), R.drawable.audio_player_seekbar_thumb_icon));
		progress.setThumb(thumb);
		progress.setThumbOffset(0);
		// Max stays 0 until prepareNewMusic sets it to 100. From then on, progress is read as a
		// percentage of the duration.
		progress.setMax(0);
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Before preparation there is nothing to seek, so the thumb snaps back to 0.
				if (!isPrepared) {
					seekBar.setProgress(0);
				} else if (seekBar.getProgress() >= 100) {
					autoToPlayNext();
				} else {
					long total = mMediaPlayer.getDuration();
					// Integer percent steps. For example, total 250050 ms gives 2500 per step (the
					// remainder is dropped), and progress 40 seeks to 100000 ms.
					int playsetPosition = ((int) total / 100) * progress.getProgress();
					DebugLog.printInfor(TAG, "检测进度改变到：" + playsetPosition);
					// Shows the pause icon and spinner; the progress tick hides the spinner once
					// the displayed time changes after the seek.
					play.setImageDrawable(getResources().getDrawable(R.drawable.video_paused_normal));
					addAnimation();
					mMediaPlayer.seekTo(playsetPosition);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					if (!isPrepared) {
						seekBar.setProgress(0);
					} else {
						long total = mMediaPlayer.getDuration();
						// Previews the drag target. For example, total 250000 at progress 40 gives
						// 100000 ms, shown as "01:40".
						releasedTime.setText(toTime(total / 100 * progress));
					}
				}
				// The thumb offset grows with progress, from 0 at 0% to 10 at 100%.
				seekBar.setThumbOffset(progress / 10);
			}
		});

		play = (ImageView) findViewById(R.id.music_player_play);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPause) {					
					pause();
				} else {					
					play();
				}
			}
		});
	}

	/**
	 * 自动播放下一首
	 * 
	 */
	private void autoToPlayNext() {
		// Hands the finished item to the listener. Without a listener, only the player is paused;
		// isPause and the icon are left as they are.
		if (afterAudioCompletListener != null) {
			afterAudioCompletListener.onAfterAudioCompletListener(data);								
			releasedTime.setText("00:00");
		} else {
			releasedTime.setText("00:00");
			mMediaPlayer.pause();
		}
	}

	/**
	 * Loads an item without starting it. isPrepared is cleared, so the next play() fetches a new
	 * URL instead of resuming the old player.
	 */
	public void setData(Audio tempData, AfterAudioCompletListener tempAACL) {
		if (tempData != null) {
			if (mMediaPlayer != null && !isPause) {
				// Runs while data still points to the outgoing item, so the visit update and
				// resume position are saved for that item. lastClickTimePlay is reset so the next
				// play() is not throttled.
				pause();
				lastClickTimePlay = 0;
			}
			data = tempData;
			title.setText(data.getAudioName());
			if (data.getAudioImg() != null && !"".equals(data.getAudioImg())) {
				// When offline, the method returns here after clearing the prepared flag. The
				// progress reset and listener update below do not run for this item.
				if (!isNetUse) {
					isPrepared = false;
					return;
				}
				try {
					// The bitmap is fetched once for the null check, then again for cropping and
					// box blurring.
					if (AsyncImageLoader.loadImageBmapFromSdOrUrl(parent, "http://img.example/" + data.getAudioImg()) != null) {
						
						// 使用模糊过滤  
						Drawable drawable = BoxBlurBitmap.BoxBlurFilter(ImageCrop(AsyncImageLoader.loadImageBmapFromSdOrUrl(parent, "http://img.example/" + data.getAudioImg())));
						musicBackground.setBackgroundDrawable(drawable);
						// View.setAlpha exists only from API 11, so older systems use
						// setAlphaForView instead.
						if (Constants.SDK_VERSION < 11) {
							setAlphaForView(musicBackground, 0.4f);
						} else {
							musicBackground.setAlpha(0.4f);
						}
					}
				} catch (Exception e) {
					ToaskShow.showToast(parent, getResources().getString(R.string.music_getdetail_fail), Toast.LENGTH_LONG);
				}
				selectiImageView.setOnClickListener(new CollectionButtonOnClickListener(parent,data.getCustomerCollectionId(), data.getAudioId(), data.getContentType(), selectiImageView, data.getAudioName(), data.getSonTypeString(), data.getAudioImg()));	
			}
			progress.setProgress(0);
			progress.setSecondaryProgress(0);
			
			audioType = data.getContentType();
			if (mMediaPlayer != null && !isPause) {
				pause();
				lastClickTimePlay = 0;
			}
			isPrepared = false;
			// A null listener keeps whatever listener was set before.
			if (tempAACL != null) {
				afterAudioCompletListener = tempAACL;
			}
		
			if (liveAudioData != null) {
				selectiImageView.setOnClickListener(new CollectionButtonOnClickListener(parent,liveAudioData.getCustomerCollectionId(), liveAudioData.getLiveVideoId(), "liveAudio", selectiImageView, liveAudioData.getProgramName(),
						liveAudioData.getProgramName(),liveAudioData.getFlagImg()));	
			}
			releasedTime.setText("00:00");
		}
	}

	/**
	 * Fakes a fixed alpha: a zero-length AlphaAnimation from alpha to alpha with fillAfter holds
	 * the view at that opacity.
	 */
	private void setAlphaForView(View view, float alpha) {
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * 播放
	 */
	public void play() {
		if(isNetUse){
			if (data == null && liveAudioData == null) {
				ToaskShow.showToast(parent, "请您重新加载", Toast.LENGTH_SHORT);
			} else if (System.currentTimeMillis() - lastClickTimePlay < 4 * 1000) {
				if ("liveAudio".equals(audioType)) {
					ToaskShow.showToast(parent, getResources().getString(R.string.music_pause_switch_quickly), Toast.LENGTH_SHORT);
				} else {
					ToaskShow.showToast(parent, getResources().getString(R.string.music_prepare_switch_quickly), Toast.LENGTH_SHORT);
				}
			} else {
				lastClickTimePlay = System.currentTimeMillis();
				play.setImageDrawable(getResources().getDrawable(R.drawable.video_paused_normal));
				// isPause is cleared before preparation ends, so a tap during loading routes to
				// pause().
				isPause = false;
				if (isPrepared && mMediaPlayer != null) {					
					mMediaPlayer.start();
					if ("liveAudio".equals(audioType)) {
						new CustomerVisitService<LiveTvVideoItem>().addVisit(parent, audioType, liveAudioData, LiveTvVideoItem.class, true, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveTvVideoItem>() {
							public void onDataLoadedSuccess(ResultSetsUtils<LiveTvVideoItem> result) {
							}});
					} else {
						new CustomerVisitService<Audio>().addVisit(parent, data.getContentType(), data, Audio.class, true, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {
							public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
							}
						});
					}
				} else {
					prepareNewMusic();
				}
			}
		}
	}

	/**
	 * Tears down any previous player, including its progress tick, before creating a new one.
	 * prepareAsync returns at once, and onPreparedListen runs when the source is ready. An
	 * exception from setDataSource or prepareAsync is only logged.
	 */
	private void prepareAsyncAndSetListeners(final String playUrl) {
		Log.i(TAG,"添加mediaplayer监听");
		if (mMediaPlayer != null) {
			handler.removeCallbacks(runnable);
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(onPreparedListen);
			mMediaPlayer.setOnErrorListener(onErrorListener);
			mMediaPlayer.setOnInfoListener(onInfoListener);
			mMediaPlayer.setOnCompletionListener(onCompleteListener);
			
			try {
				mMediaPlayer.setDataSource(playUrl);
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				PrintLog.printError(TAG, "播放错误" + e.getMessage());
			}
	}
	/**
	 * 加载网络音频，监听器
	 */
	private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The null check covers release or errorPlay having dropped the player between
			// prepareAsync and this callback.
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				okToPlay();
			}
		}
	};
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false lets MediaPlayer go on to the completion listener. errorPlay has
			// already cleared isPrepared by then, so that listener does nothing.
			errorPlay();
			return false;
		}
	};
	private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			PrintLog.printError(TAG, "播放完成");
			// Live streams and items without a listener do not advance. pause() runs first, which
			// saves the resume point and the visit.
			if (afterAudioCompletListener != null && !"liveAudio".equals(audioType) && isPrepared) {
				DebugLog.printInfor(TAG, "执行afterAudioCompletListener");
				pause();
				if(mMediaPlayer !=null){
					// Only a finish within 1000 ms of the duration counts as a real end. For
					// example, duration 180000 and position 179400 give 180400 >= 180000, so
					// playback advances. An earlier stop leaves the player paused.
					if(mMediaPlayer.getCurrentPosition()+processLong*10>=mMediaPlayer.getDuration()){
						// 停止进度刷新，否则它在本曲结尾再次调用autoToPlayNext，跳过下一曲
						handler.removeCallbacks(runnable);
						autoToPlayNext();					
					}
				}
			}
		}
	};
	private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// The spinner is shown while the stream buffers and hidden when buffering ends, which
			// also marks the player prepared.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				PrintLog.printError(TAG, "开始缓冲");
				addAnimation();
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				PrintLog.printError(TAG, "缓冲结束");
				isPrepared = true;
				removeAnimation();
			}
			return false;
		}
	};
	/**
	 * Resets the UI for a fresh load and asks for STREAM_MUSIC focus with this view as the
	 * listener. If focus is refused, only a toast is shown and no URL is requested. Exceptions on
	 * the way show a "cannot play" toast.
	 */
	public void prepareNewMusic() {
		if (data == null && liveAudioData==null) {
			ToaskShow.showToast(parent, "请您重新加载", Toast.LENGTH_SHORT);
		} else {
			// A release() before this new item let go of the network receiver, so it is registered
			// again.
			if (receiver == null) {
				receiver = new NetworkRecever();
				parent.getApplicationContext().registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			}
			addAnimation();
			if(audioType!=null && "liveAudio".equals(audioType)){
				// A live stream has no position to show, so placeholders are used.
				releasedTime.setText("--:--");
			}else{
				releasedTime.setText("00:00");
			}
			totalTime.setText("--:--");			
			try {
				progress.setMax(100);
				progress.setProgress(0);
				progress.setSecondaryProgress(0);
				AudioManager audioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
				int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					DebugLog.printError(TAG, "不能获得音频焦点");
					ToaskShow.showToast(parent, getResources().getString(R.string.music_no_device_tip), Toast.LENGTH_SHORT);
				}else{
					getPlayUrl2();
				}
			}catch (Exception e) {
				e.printStackTrace();
				ToaskShow.showToast(parent, getResources().getString(R.string.music_cannot_play_tip), Toast.LENGTH_SHORT);
			}
		}
	}
	
	private String audioPlayUrl;
	/**
	 * Another route to the URL through the visit service. It accepts a reply only when the result
	 * code is 100 and exactly one item comes back. Live items use the HD URL; other items use the
	 * SD URL.
	 */
	private void getPlayUrlAndAddVisit() {
		if ("liveAudio".equals(audioType)) {
			new CustomerVisitService<LiveTvVideoItem>().addVisit(parent, audioType, liveAudioData, LiveTvVideoItem.class, true,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveTvVideoItem>() {
						public void onDataLoadedSuccess(ResultSetsUtils<LiveTvVideoItem> result) {
							try {
								if (result.getResult() == 100 && result.getResultSet().size() == 1) {
									String playUrl = result.getResultSet().get(0).getHDUrl();
									MusicMediaPlayerView.this.audioPlayUrl = playUrl;
									toPlay(playUrl);
								}
							} catch (Exception e) {
								PrintLog.printError(TAG, "播放错误" + e.getMessage());
								ToaskShow.showToast(parent, getResources().getString(R.string.music_get_url_fail), Toast.LENGTH_SHORT);
							}
						}
					});
		} else {
			new CustomerVisitService<Audio>().addVisit(parent, data.getContentType(), data, Audio.class, true,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {
						public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
							try {
								if (result.getResult() == 100 && result.getResultSet().size() == 1) {
									String playUrl = result.getResultSet().get(0).getSDUrl();
									MusicMediaPlayerView.this.audioPlayUrl = playUrl;
									toPlay(playUrl);
								}
							} catch (Exception e) {
								DebugLog.printError(TAG, "插入播放记录，获取地址播放节目错误");
								ToaskShow.showToast(parent, getResources().getString(R.string.music_get_url_fail), Toast.LENGTH_SHORT);
							}
						}
					});
		}

	}

	/**
	 * 记录访问并请求播放地址
	 */
	private void getPlayUrl2() {
		if ("liveAudio".equals(audioType)) {
			new CustomerVisitService<LiveVideo>().addVisitInfo(parent, audioType, liveAudioData, LiveVideo.class, true);
		} else {
			new CustomerVisitService<Audio>().addVisitInfo(parent, data.getContentType(), data, Audio.class, true);
		}
		DoHttpRequest do_getLolumnDetail = new DoHttpRequest(1, "https://media.example/mbp/ajax/MbpRequest.do", getMapUrl(), new getUrlCallbackListener());
		ThreadPoolUtils.execute(do_getLolumnDetail);
	}

	/**
	 * 获取播放地址的请求参数
	 */
	private List<BasicNameValuePair> getMapUrl() {
		int channelId = 0;
		int tvColumnId = 0;
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "CustomerVisit_add02"));
		postData.add(new BasicNameValuePair("visitType", audioType));
		postData.add(new BasicNameValuePair("definition", "sd"));
		try {
			postData.add(new BasicNameValuePair("strvalue", ApplicationHelper.getApplicationHelper().stringFromJNI2()));
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "获取加密串错误");
		}
		int programId;
		if (audioType.equals("liveAudio")) {
			LiveVideo liveVideo = liveAudioData;
			channelId = liveVideo.getLiveVideoId();
			programId = liveVideo.getLiveVideoId();
		} else {
			Audio audio = data;
			programId = audio.getAudioId();
		}
		postData.add(new BasicNameValuePair("visitValue", String.valueOf(programId)));
		if (channelId > 0) {
			postData.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		}
		if (tvColumnId > 0) {
			postData.add(new BasicNameValuePair("tvColumnId", String.valueOf(tvColumnId)));
		}
		return postData;
	}

	/**
	 * Keeps isPrepared false while the new source prepares; okToPlay sets it to true once
	 * onPrepared fires.
	 */
	private void toPlay(final String playUrl) {
		// 准备播放
		prepareAsyncAndSetListeners(playUrl);
		isPrepared = false;
	}

	/**
	 * Starts the start watcher and, for non-live items, the one-second tick. It then looks up a
	 * resume point under the same key that savePlayLong writes.
	 */
	private void okToPlay() {
		mi2PlayHandler.post(updateThread);
		isPause = false;
		isPrepared = true;
		final int cur = mMediaPlayer.getDuration();
		// Live streams get no total time and no tick, so both labels show placeholders.
		if (!("liveAudio".equals(audioType))) {
			progress.setEnabled(true);
			totalTime.setText(toTime(cur));
			handler.postDelayed(runnable, 1 * 1000);
			// 读取上次的续播位置
			final int watchTime=SharedPreUtils.getPreIntInfo(parent, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+data.getAudioId());
			Log.d("查看播放时长：watchTime:: ", watchTime+"");
				// Only "audio" content resumes, and only from values above 100. savePlayLong
				// stores -1 to mean "start over". For example, a stored 95000 seeks to 1:35.
				if ("audio".equals(data.getContentType())&&watchTime>100) {
					mMediaPlayer.seekTo(watchTime);
				} else {
					newMusicLoad = true;
				}
		}else{
			releasedTime.setText("--:--");
			totalTime.setText("--:--");
		}
			
	}

	/**
	 * Drops the player completely and resets the button. With isPrepared false and the player
	 * null, the next play() starts again from prepareNewMusic.
	 */
	private void errorPlay() {
		DebugLog.printError(TAG, "播放异常了。");
		removeAnimation();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			handler.removeCallbacks(runnable);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPrepared = false;
		play.setImageDrawable(getResources().getDrawable(R.drawable.video_play_normal));
		isPause = true;
	}

	/**
	 * Unlike errorPlay, this hands teardown to release(), which also abandons focus and
	 * unregisters the network receiver.
	 */
	private void errorStop() {
		DebugLog.printError(TAG, "播放异常了。");
		isPrepared = false;
		play.setImageDrawable(getResources().getDrawable(R.drawable.video_play_normal));
		isPause = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			release();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if(!isPause && mMediaPlayer != null){
			if (mMediaPlayer.getDuration() > 100 || "liveAudio".equals(audioType)) {// 去除大小过小文件的暂停操作
				mMediaPlayer.pause();
			}
			isPause = true;
			play.setImageDrawable(getResources().getDrawable(R.drawable.video_play_normal));
			removeAnimation();
			if ("liveAudio".equals(audioType)) {
				new CustomerVisitService<CustomerVisit>().updateVisit(parent,"liveAudio", liveAudioData.getLiveVideoId(), CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
					}
				});
			} else {
				new CustomerVisitService<CustomerVisit>().updateVisit(parent, data.getContentType(), data.getAudioId(), CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
					}
				});
			}
			savePlayLong();
		}
	}

	/**
	 * Applies only to "audio" content. Positions of 100 ms or less store -1; for example, 60 ms
	 * becomes -1, so okToPlay starts from zero next time.
	 */
	private void savePlayLong() {
		if(mMediaPlayer!=null && data != null && "audio".equals(data.getContentType())){
			if(mMediaPlayer.getCurrentPosition()> 100){
				PrintLog.printError(TAG,"续播时间："+mMediaPlayer.getCurrentPosition());
				SharedPreUtils.setIntToPre(parent, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+data.getAudioId(), mMediaPlayer.getCurrentPosition());	
			}else{
				SharedPreUtils.setIntToPre(parent, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+data.getAudioId(), -1);
			}
		}
	}
	
	/**
	 * Reads mMediaPlayer without a null check, so callers must have a live player; release calls
	 * it inside its own null check.
	 */
	public void writeLoadLogPlayNext(){
		if(parent.isNetOk()){
			PrintLog.printError(TAG, "退出观看时间：" + mMediaPlayer.getCurrentPosition());
			new CustomerVisitService<CustomerVisit>().addLoadLog(parent, audioPlayUrl,  mMediaPlayer.getCurrentPosition(), "{'playLog':[{'load':0}]}");
		}
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					pause();
				}
				savePlayLong();
				writeLoadLogPlayNext();
				handler.removeCallbacks(runnable);
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				if (animation != null) {
					animation.cancel();
				}
				progress.setEnabled(false);
				AudioManager tempAudioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
				tempAudioManager.abandonAudioFocus(this);
			}
			if (receiver != null) {
				// 与注册时使用同一个 Context
				parent.getApplicationContext().unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			DebugLog.printError(TAG, "音频释放异常" + e.getMessage());
		}
	}

	/** 监听音频焦点变化 **/
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// 暂时性的丢掉了音频焦点，但是你被允许继续以低音量播放
			DebugLog.printInfor(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					pause();
				}
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// 暂时性的丢掉了音频焦点，暂停播放并记录是否在播放

			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					pause();
					isPlayed = true;
				} else {
					isPlayed = false;
				}
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			// 永远的丢掉了音频焦点
			DebugLog.printInfor(TAG, "监听音频焦点变化：必须停止所有的音频播放");
			release();
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			// 重新获得了音频焦点
			PrintLog.printError(TAG, "监听音频焦点变化：已获得了音频焦点");
			if (mMediaPlayer != null) {
				if (isPlayed) {
					play();
				}				
			}
			break;
		}
	}

	// 网络不可用执行函数
	public void netPause() {
		isNetUse = false;
		pause();
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToaskShow.showToast(parent, getResources().getString(R.string.brodcast_fail), Toast.LENGTH_LONG);							
			}
		});

	}

	// 网络可用执行函数
	public void netResume() {
		isNetUse = true;
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPause) {
					pause();
				} else {
					play();
				}
			}
		});
	}

	// 实时监听手机网络变化
	public class NetworkRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (getActiveNetwork(parent) != null && getActiveNetwork(parent).isAvailable()) {
					DebugLog.printError(TAG, "网络可用");
					MusicMediaPlayerView.this.netResume();
				} else {
					DebugLog.printError(TAG, "网络不可用");
					MusicMediaPlayerView.this.netPause();
				}
			}
		}

		public NetworkInfo getActiveNetwork(Context context) {
			NetworkInfo mNetworkInfo = null;
			if (context != null) {
				ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnMgr != null) {
					mNetworkInfo = mConnMgr.getActiveNetworkInfo();
				}
			}
			return mNetworkInfo;
		}
	}

	/**
	 * 将毫秒转为/时：分：秒
	 * 
	 * @param time
	 * @return
	 */
	private String toTime(long time) {
		String s = null;
		if (time < 0) {
			s = "--:--";
		} else {
			int timeTemp = (int) time / 1000;
			int second, minute, hour;
			hour = timeTemp / 60 / 60;
			minute = (timeTemp / 60) % 60;
			second = timeTemp % 60;
			if (hour > 0) {
				s = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
			} else {
				s = String.format(Locale.CHINA, "%02d:%02d", minute, second);
			}
		}
		return s;
	}

	public boolean isNetUse() {
		return isNetUse;
	}

	/**
	 * 设置直播音频数据
	 */
	
	public void setData(LiveVideo currentLiveAudio, AfterAudioCompletListener tempAACL,String type) {
		if(currentLiveAudio != null){
			audioType = type;
			liveAudioData = currentLiveAudio;
			title.setText(liveAudioData.getProgramName());
			if (liveAudioData.getFlagImg() != null && !"".equals(liveAudioData.getFlagImg())) {
				if (!isNetUse) {
					return;
				}
				try {
					Drawable drawable = BoxBlurBitmap.BoxBlurFilter(ImageCrop(AsyncImageLoader.loadImageBmapFromSdOrUrl(parent, "http://img.example/" + liveAudioData.getFlagImg())));
					musicBackground.setBackgroundDrawable(drawable);
					
				} catch (Exception e) {
					ToaskShow.showToast(parent, getResources().getString(R.string.music_getdetail_fail), Toast.LENGTH_LONG);
				}
			}
			if (Constants.SDK_VERSION < 11) {
				setAlphaForView(musicBackground, 0.4f);
			} else {
				musicBackground.setAlpha(0.4f);
			}
			progress.setProgress(0);
			progress.setSecondaryProgress(0);
	
			
			if (mMediaPlayer != null && !isPause) {
				pause();
				lastClickTimePlay = 0;
			}
			isPrepared = false;
			if (tempAACL != null) {
				afterAudioCompletListener = tempAACL;
			}
			if (liveAudioData != null) {
				selectiImageView.setOnClickListener(new CollectionButtonOnClickListener(parent,liveAudioData.getCustomerCollectionId(), liveAudioData.getLiveVideoId(), "liveAudio", selectiImageView, liveAudioData.getProgramName(),
						liveAudioData.getProgramName(),liveAudioData.getFlagImg()));	
			}
			progress.setEnabled(false);
			progress.setClickable(false);
			releasedTime.setText("--:--");
			totalTime.setText("--:--");
		}
	}

	/**
	 * Last position read by the progress tick.
	 */
	private long pos;
	private Animation animation;


	/**
	 * Receives the item that just ended. autoToPlayNext calls it at the natural end or when the
	 * seek bar is dragged to 100%.
	 */
	public interface AfterAudioCompletListener {
		void onAfterAudioCompletListener(Audio audio);
	}
	public void removeAnimation() {
		if (animation != null) {
			animation.cancel();
			musicLoading.setVisibility(View.INVISIBLE);
			musicLoading.clearAnimation();
		}
	}
	/**
	 * Shows the spinner and starts its rotation. removeAnimation is the counterpart that hides it.
	 */
	public void addAnimation() {
		if (animation != null) {
			musicLoading.setVisibility(View.VISIBLE);
			musicLoading.startAnimation(animation);
		}
	}
	/**
	 * Kept separate from handler, so removing the progress tick does not cancel the start watcher,
	 * and the reverse.
	 */
	private Handler mi2PlayHandler=new Handler();
	/**
	 * Polls every 100 ms until the position passes 100 ms. It then treats playback as started,
	 * shows the pause icon, hides the spinner and stops polling.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (mMediaPlayer  != null && mMediaPlayer.getCurrentPosition() > 100) {// 播放位置超过阈值即认为已开始播放
				isPrepared = true;
				play.setImageDrawable(getResources().getDrawable(R.drawable.video_paused_normal));
				removeAnimation();
				mi2PlayHandler.removeCallbacks(updateThread);
			} else {
				mi2PlayHandler.postDelayed(updateThread, 100);
			}
		}
	};
	/**
	  * 节目详情页背景图片处理
	  * @param bitmap
	  * @return
	  */
	 public static Bitmap ImageCrop(Bitmap bitmap) {  
		  int w = bitmap.getWidth(); // 得到图片的宽，高
		  int h = bitmap.getHeight();  
		  DisplayMetrics metric = new DisplayMetrics();
			parent.getWindowManager().getDefaultDisplay().getMetrics(metric);
		  int width = metric.widthPixels;
		  int height = (int) ((float) width / w * h);
		  int imageViewheight = dip2px(parent, 125);
		  
		  int retY = (height-imageViewheight)/2;
		
		  
		  /// 缩放图片  
	        int newWidth = width;  
	        int newHeight = height;  
	  
	        Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		  
		  Bitmap backgroudImage = Bitmap.createBitmap(mBitmap, 0, retY, width, imageViewheight, null, false);  
		  return backgroudImage;  
	 }
	 
	 public static int dip2px(Context context, float dpValue) {
	      final float scale = context.getResources().getDisplayMetrics().density;
	  // Adding 0.5 before truncation rounds to the nearest pixel. For example, 125 dp at density
	  // 1.5 gives 187.5 + 0.5 = 188.
	  return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 解析播放地址请求的返回结果并开始播放
	 */
	private class getUrlCallbackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			if (!"fail".equals(result)) {
				try {
					String[] attrStrings = {"SDUrl", "HDUrl"};
					if (audioType.equals("liveAudio")) {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						XMLReader reader = factory.newSAXParser().getXMLReader();
						disableExternalEntities(reader);
						HandXml handXml = new HandXml<LiveVideo>(attrStrings, LiveVideo.class);
						reader.setContentHandler(handXml);
						reader.parse(new InputSource(new StringReader(result)));
						ResultSetsUtils resultSet = handXml.getResultSetsUtils();
						LiveVideo liveVideo = (LiveVideo) resultSet.getResultSet().get(0);
						audioPlayUrl = liveVideo.getHDUrl();
						toPlay(audioPlayUrl);
					} else {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						XMLReader reader = factory.newSAXParser().getXMLReader();
						disableExternalEntities(reader);
						HandXml handXml = new HandXml<Audio>(attrStrings, Audio.class);
						reader.setContentHandler(handXml);
						reader.parse(new InputSource(new StringReader(result)));
						ResultSetsUtils resultSet = handXml.getResultSetsUtils();
						Audio audio = (Audio) resultSet.getResultSet().get(0);
						audioPlayUrl = audio.getSDUrl();
						toPlay(audioPlayUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToaskShow.showToast(parent, getResources().getString(R.string.music_get_url_fail), Toast.LENGTH_SHORT);
				}
			}
		}

		// 不解析外部实体；解析器不支持这些特性时保持默认行为
		private void disableExternalEntities(XMLReader reader) {
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
		}
	}
}
