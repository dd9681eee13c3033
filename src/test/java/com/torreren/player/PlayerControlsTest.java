/*
 * Drives the player page end to end under Robolectric against the local MbpServer. Each test
 * resets the server, launches the app as a returning user on Wi-Fi, opens the net video page from
 * home, then plays video 1013 through play(). Checks read the VitamioVideoView, its big controller
 * and popups, saved preferences, and the requests the server recorded, which calls() filters by
 * call name. Asynchronous steps are awaited with AppRun.waitFor, while back() and swipe() feed key
 * and touch events the way a user would.
 */
package com.torreren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.Video;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The player's controls, on a net video reached from the home page. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

	/**
	 * The controller is kept so a test can push configuration changes such as landscape to the
	 * running activity.
	 */
	private ActivityController<BaseActivity> controller;
	private BaseActivity a;
	private VitamioVideoView player;

	@Before
	public void returningUserOnWifi() throws Exception {
		MbpServer.reset();
		// A loginCount of 1 sets up a returning user before launch, and the home page must be
		// shown before its net video title can be clicked.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		controller = AppRun.launch(ConnectivityManager.TYPE_WIFI);
		a = controller.get();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(a)));
		a.findViewById(R.id.recommend_netVideoTitle).performClick();
	}

	/** Opens 微电影 归乡 from the net video list and plays it. */
	private void play() {
		assertTrue(AppRun.waitFor(() -> AppRun.texts(a.getWindow().getDecorView()).contains("微电影 归乡")));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.netVideo_pullListView_New)).getListView();
		// Every list position holding Video 1013 is clicked. Positions are the list's own and
		// include non-video items, which the instanceof check skips.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Video && ((Video) list.getItemAtPosition(i)).getVideoId() == 1013) {
				list.performItemClick(null, i, 0);
			}
		}
		assertTrue(AppRun.waitFor(() -> "微电影 归乡".equals(title()) && a.findViewById(R.id.netvideo_smallplayer) != null));
		player = (VitamioVideoView) a.findViewById(R.id.netvideo_smallplayer);
		a.findViewById(R.id.nd_top_control_play).performClick();
		// Robolectric's fake surface holder is driven by hand: each registered callback is told
		// the surface was created, so the player can start.
		for (SurfaceHolder.Callback callback : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(player.getHolder());
		}
		assertTrue(AppRun.waitFor(player::isPlaying));
	}

	private String title() {
		TextView title = (TextView) a.findViewById(R.id.nd_top_control_title);
		return title == null ? null : title.getText().toString();
	}

	private static List<String> calls(String cls) {
		// A trailing space is added to each matching request, so a check such as
		// contains("definition=hd ") matches only a value that ends there.
		return MbpServer.requests().stream().filter(r -> r.startsWith(cls + " ")).map(r -> r + " ").collect(Collectors.toList());
	}

	private void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The condition is never true, so this waits out its whole limit of 5, giving the app time
		// to handle the key.
		AppRun.waitFor(() -> false, 5);
	}

	private static void swipe(View v, float x1, float y1, float x2, float y2) {
		// Sends one DOWN, then five MOVE events 20 ms apart at even fifths of the path, then UP at
		// 120 ms. For x from 100 to 200 the moves land at 120, 140, 160, 180 and 200. Equal start
		// and end points make a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void fullScreenControlsSwitchClaritySeekSetVolumeAndPickFromTheProgrammeList() {
		play();
		a.findViewById(R.id.nd_top_control_fullscreen).performClick();
		assertEquals("the player is as wide as the screen", a.getResources().getDisplayMetrics().widthPixels, player.getLayoutParams().width);
		// Rotating to landscape goes through configurationChange, after which playback must still
		// be running.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertTrue(AppRun.waitFor(player::isPlaying));
		swipe(player, 100, 100, 100, 100); // a tap shows the big controller
		VideoBigMediaController big = player.getBigController();
		assertTrue(big.isShowing());
		AppRun.idle(); // it shows the times
		assertEquals("05:00", ((TextView) big.findViewById(R.id.big_mediacontroller_time_total)).getText().toString());

		SeekBar bar = (SeekBar) big.findViewById(R.id.mediacontroller_seekbar_big);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// The test expects progress 500 to land at half the duration, within 1000 ms, that is a
		// bar of 1000 steps.
		bar.setProgress(500);
		drag.onStopTrackingTouch(bar);
		assertEquals(player.getDuration() / 2, player.getCurrentPosition(), 1000);
		swipe(player, 100, 100, 200, 105); // a swipe to the right seeks forward
		// A 100-pixel swipe to the right must move playback more than 10 s past the half-way
		// point.
		assertTrue(player.getCurrentPosition() > player.getDuration() / 2 + 10000);

		big.findViewById(R.id.big_controller_volumn).performClick();
		assertEquals(View.VISIBLE, big.findViewById(R.id.big_controller_volumn_area).getVisibility());
		((SeekBar) big.findViewById(R.id.big_controller_volumn_seekbar)).setProgress(3);
		// The volume bar's progress is the music stream volume itself: progress 3 gives volume 3.
		assertEquals(3, ((AudioManager) a.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));

		big.findViewById(R.id.big_controller_clarity).performClick();
		assertEquals(View.VISIBLE, big.findViewById(R.id.selectclarity).getVisibility());
		// Choosing the clarity already in use only reports it in a toast, while choosing high
		// switches streams and saves isGaoQing as true.
		big.findViewById(R.id.middlelight_video).performClick();
		assertEquals(a.getString(R.string.video_now_biaoqing_video), ShadowToast.getTextOfLatestToast());
		long at = player.getCurrentPosition();
		big.findViewById(R.id.highlight_video).performClick();
		assertEquals(a.getString(R.string.video_switch_high_video), ShadowToast.getTextOfLatestToast());
		assertTrue(SharedPreUtils.getPreBooleanInfo(a, "isGaoQing"));
		// the new stream loads (videoIsLoading) and plays on from where the old one was
		assertTrue(AppRun.waitFor(() -> player.videoIsLoading && player.isPlaying()));
		assertEquals(at, player.getCurrentPosition(), 1000);

		// The programme list opens in a popup; its rendered rows are searched by text, and the one
		// for 微电影 追梦 is clicked.
		big.findViewById(R.id.big_media_programlist).performClick();
		PopupWindow programmes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(programmes.getContentView()).contains("微电影 追梦")));
		ListView rows = ((PullToRefreshListView) programmes.getContentView().findViewById(R.id.program_relative_listview)).getListView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (AppRun.texts(rows.getChildAt(i)).contains("微电影 追梦")) {
				rows.getChildAt(i).performClick();
			}
		}
		assertTrue(AppRun.waitFor(() -> !programmes.isShowing() && player.isPlaying() && "微电影 追梦".equals(title())));
		// The upload log for the newly picked video must ask for its HD stream.
		assertTrue(calls("CustomerVisit_uploadLog").stream()
				.anyMatch(r -> r.contains("mediaURL=http://media.example/hls/v1013/playlist.m3u8?definition=hd ")));

		back(); // leaves full screen
		// The page goes back to portrait before the second back key, which leaves the page.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		back(); // leaves the page: the next video played in HD too
		assertTrue(calls("CustomerVisit_uploadLog").stream()
				.anyMatch(r -> r.contains("mediaURL=http://media.example/hls/v1014/playlist.m3u8?definition=hd ")));
	}

	@Test
	public void playResumesFromThePositionSavedOnLeaving() {
		play();
		// Twenty seconds of playback pass on the main looper before leaving, so the saved position
		// is at least 20000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		back();
		// The saved position is keyed by customer id and video id.
		String key = "videoWatchTime" + ApplicationHelper.getApplicationHelper().getCustomerId() + "netVideo1013";
		assertTrue(SharedPreUtils.getPreIntInfo(a, key) >= 20000);
		play();
		// Playing again resumes from the saved point rather than from zero, within a 5 s window.
		assertTrue(player.getCurrentPosition() >= 20000);
		assertTrue(player.getCurrentPosition() < 25000);
	}
}
