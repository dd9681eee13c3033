/*
 * Plays one audio stream from the "playUrl" extra, titled by "playName", with a play/pause toggle,
 * a seek bar and played/total time labels. prepareAsyncAndSetListeners builds the player, and its
 * prepared listener starts playback and posts a runnable on handler. That runnable moves the bar
 * and time label every second until the end. The completion listener, the back button and the back
 * key each remove that runnable before the player is stopped and released. The player sits in a
 * static field, so every path that releases it also sets it to null, and the pause button rebuilds
 * it when it is null.
 */
package com.torreren.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：音频播放
 */
public class AudioPlayActivity extends Activity implements View.OnClickListener
{
    public static final String TAG = "AudioPlayerActivity";
    /**
     * Static, so it outlives this activity instance; after release it must be set to null, because
     * the pause handler and prepareAsyncAndSetListeners test for null to decide whether to rebuild
     * or release.
     */
    public static MediaPlayer mMediaPlayer;	//播放器
    /**
     * Seek bar scale: progress p maps to duration / 100 * p milliseconds and back, so a 200000 ms
     * track gives 2000 ms per step.
     */
    private int processLong = 100; // 进度条最大长度(进度条拖动长度)
    private ImageButton backButton;
    private ImageView audioPause,collect;    //播放暂停,收藏
    private SeekBar progress; //播放进度条
    private TextView titleView,audioPlayerName;	//名字
    private long pos;
    public static AudioPlayActivity audioPlayerInstance;
    private TextView playedTime,totalTime;//已播放的时间，总时间
    private ImageView CD;
    private Timer timer;
    private TimerTask timerTask;
    private String programUrl,playName,playUrl,programType;
    private boolean enableBar;
    private int playAudioLong,audioLong;
    private LinearLayout progressDialog;
    private Animation rorateAnimation;
    private Object object;
    private boolean isPlayAudio;
    private boolean isSeekBar = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.audio_player_view);
        playName = getIntent().getStringExtra("playName");//名称
        playUrl = getIntent().getStringExtra("playUrl");//地址
        progressDialog = (LinearLayout)findViewById(R.id.audio_player_progressDialog);
        backButton =(ImageButton)findViewById(R.id.audio_back );
        titleView = (TextView) findViewById(R.id.audioplayer_name);
        audioPlayerName = (TextView) findViewById(R.id.audio_player_audioName);
        titleView.setText(playName);
        progress = (SeekBar) findViewById(R.id.audio_seek);
        playedTime = (TextView) findViewById(R.id.audio_player_played);
        totalTime = (TextView) findViewById(R.id.audio_player_duration);
        audioPause = (ImageView) findViewById(R.id.audio_player_pause);
        CD = (ImageView) findViewById(R.id.audio_cdImg);
        audioPause.setOnClickListener(this);
        backButton.setOnClickListener(this);
        audioPlayerInstance = this;
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {//结束进度条
                // Reaching the maximum is treated as finishing the track and goes to
                // autoToPlayNext instead of seeking.
                if (bar.getProgress() >= processLong){
                    autoToPlayNext();
                } else{
                    //比例相同  Xls  * Xzong  = Xjin *  Szong
                    long time2 = mMediaPlayer.getDuration();
                    // The cast binds to time2 before the division, so the step is computed in int:
                    // a 200000 ms duration with progress 50 gives 200000 / 100 * 50 = 100000 ms.
                    int playsetPosition = (int) time2 / processLong *  progress.getProgress();
                    DebugLog.printInfor(TAG, "检测进度改变到："+playsetPosition);
                    audioPause.setImageDrawable(getResources().getDrawable(R.drawable.video_paused_normal));
                    mMediaPlayer.seekTo(playsetPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {//拖动进度条
            }

            // 监听进度条进度更改，设置其部分UI
            @Override
            public void onProgressChanged(SeekBar bar, int progressParame, boolean fromUser) {
                // Only user drags update the played-time label here; calls to setProgress from the
                // refresh runnable leave the label to that runnable. Example: duration 180000 ms
                // dragged to 25 gives 1800 * 25 = 45000 ms, shown as "00:45".
                if (fromUser) {
                    // 修改当前播放时长，用于显示
                    long time = mMediaPlayer.getDuration();
                    //秒的进度  长度的进度
                    playedTime.setText(toTime((time / processLong) * progressParame));
                }
                // The thumb offset grows with progress, e.g. progress 50 gives an offset of 5.
                bar.setThumbOffset(progressParame / 10);
            }
        });
        prepareAsyncAndSetListeners();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.audio_back://当前返回
                // The refresh runnable is removed first so a pending tick cannot query the player
                // after it is released and set to null.
                handler.removeCallbacks(runnable);
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                finish();
                break;
            case R.id.audio_player_pause://播放暂停
                // After the back path or an earlier release the field is null; pressing the button
                // then rebuilds and re-prepares the stream, and playback starts from onPrepared
                // rather than here.
                if (mMediaPlayer == null) {
                    prepareAsyncAndSetListeners();
                    return;
                }
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    audioPause.setImageResource(R.drawable.audio_kaishi);
                } else if(!mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.start();
                    audioPause.setImageResource(R.drawable.audio_zanting);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases any existing player first and cancels the pending refresh, so no callback touches a
     * released player. Listeners are set before prepareAsync so that onPrepared is not missed. If
     * setDataSource fails, for example on a null URL, the error is logged and shown, the loading
     * indicator is hidden, and the new player stays unprepared.
     */
    private void prepareAsyncAndSetListeners()
    {
        Log.i(TAG, "添加mediaplayer监听" );
        if(mMediaPlayer!=null)
        {
            handler.removeCallbacks(runnable);
            mMediaPlayer.stop();
            mMediaPlayer.reset();//MediaPlayer重新初始化
            mMediaPlayer.release();//回收系统资源给其他程式使用，被回收后的MediaPlayer对象，MediaPlayer已无法再使用.
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(onPreparedListen);
        mMediaPlayer.setOnCompletionListener(onCompleteListener);
        try
        {
            mMediaPlayer.setDataSource(playUrl);
            mMediaPlayer.prepareAsync();

        } catch (Exception ex)
        {
            ex.printStackTrace();
            PrintLog.printError("AudioPlayerActivity", "播放错误"+ex.getMessage());
            progressDialog.setVisibility(View.GONE);
            Toast.makeText(this, "播放错误", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs when asynchronous preparation ends: starts playback, hides the loading view, enables
     * the bar, shows the total length and schedules the first refresh one second later. The null
     * check skips all of this if the field was cleared in the meantime.
     */
    private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer player) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();    //播放
                progressDialog.setVisibility(View.GONE); //加载框消失
                int cur = mMediaPlayer.getDuration();//音频总长度
                progress.setEnabled(true);  		 //进度条可以使用
                totalTime.setText(toTime(cur));		//时间
                handler.postDelayed(runnable, 1000);  //进度条显示效果 1S
            }
        }
    };
    //播放完毕停止进度刷新
    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            PrintLog.printError("AudioPlayerActivity", "播放完成");
            // Removing the callback ends the once-a-second loop; the runnable's own else branch is
            // the other way the loop stops.
            handler.removeCallbacks(runnable);
        }
    };
    /**
     * True only until the first refresh tick after loading; that tick prints a fixed "00:01" and
     * then clears it.
     */
    Boolean newMusicLoad = true;
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        public void run() {
            // Each tick reads the position and duration. While the position is below the duration,
            // the bar is set to pos * 100 / duration (30000 of 120000 ms gives 25) and the task
            // reposts itself. Once the position reaches the duration, it stops reposting and calls
            // autoToPlayNext.
            pos = mMediaPlayer.getCurrentPosition();
            long time1 = mMediaPlayer.getDuration();
            //停止刷新的方法就是在判断的地方不再调用 handler.postDelayed(this,1000);
            if (pos < time1){
                progress.setProgress((int) (pos * processLong / time1));////两个xls  = pos * xzong / Szong
                // 新加载的音频第一次刷新固定显示 00:01
                if (newMusicLoad) {
                    playedTime.setText("00:01");
                } else {
                    playedTime.setText(toTime(pos));
                }
                newMusicLoad = false;
                handler.postDelayed(this, 1000);
            }
            //当进度条满时跳转到下一个
           else{
                autoToPlayNext();}
        }
    };
    //自动下一个话
    private void autoToPlayNext()
    {
    }
    //时间换算
    private String toTime(long time) {
        String sTime = "--:--";
        if (time < 0) {
            sTime = "--:--";
            return sTime;
        }
        // Milliseconds to clock text: 3725000 ms gives 3725 s, 62 min, hour 1, sec 5, min 2, so
        // "01:02:05". 125000 ms has no hour and gives "02:05". Negative input returns "--:--"
        // before any arithmetic.
        int time1 = (int) time / 1000;
        int min = time1 / 60;
        int hour = min / 60;
        int sec = time1 % 60;
        min %= 60;
        if (hour > 0) {
            sTime = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, sec);
        } else {
            sTime = String.format(Locale.CHINA, "%02d:%02d", min, sec);
        }
        return sTime;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true in both branches, so default back handling
        // never runs; the player is released and the activity finished only inside the non-null
        // branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mMediaPlayer!=null)
            {
                handler.removeCallbacks(runnable);
                mMediaPlayer.stop();
                mMediaPlayer.reset();//MediaPlayer重新初始化
                mMediaPlayer.release();//回收系统资源给其他程式使用，被回收后的MediaPlayer对象，MediaPlayer已无法再使用.
                mMediaPlayer = null;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
