/*
 * Drives the app's home-page audio and music screens under Robolectric against the local
 * MbpServer, and checks both what the views show and which requests reach the server. Before each
 * test, setUp resets the server and stores a login count of 1. The test then reaches the home page
 * through home() and moves on by clicking view ids. Playback is checked by registering a duration
 * for each URL with ShadowMediaPlayer before the play click, then polling the player held in a
 * static field of the view or activity. The paid-billing switch on CPManagerInterface is static
 * state, so tearDown clears it after every test.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CPManagerInterface;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;
import com.torreren.activity.AudioPlayActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.Audio;
import com.torreren.utils.GuLuUpdateService;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.MusicMediaPlayerView;
import com.torreren.views.PullToRefreshListView;

import java.util.List;

import mbp.MbpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio and music jobs from the home page: live radio, radio on demand, music albums, Migu
 * charts / search / preview, and Migu billing (unpaid stand-in, then paid by the test's switch).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

	@Before
	public void setUp() throws Exception {
		// Starting the server and then resetting it gives each test a fresh request record, so
		// lastRequest only finds requests made by that test.
		MbpServer.ensureStarted();
		MbpServer.reset();
		// A stored loginCount of 1 makes the launch behave as for a returning user.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
	}

	@After
	public void tearDown() {
		// The switch is static and is set only by the paid test, so clearing it here keeps the
		// paid state from reaching later tests.
		CPManagerInterface.setPaidForTest(false);
	}

	/**
	 * Launches on Wi-Fi and waits until the home page shows with its radio-on-demand header drawn,
	 * so callers can click the section titles at once; the test fails if that never happens.
	 */
	private static BaseActivity home() {
		BaseActivity activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity) && texts(activity).contains("广播点播　更多 >")));
		return activity;
	}

	private static List<String> texts(BaseActivity activity) {
		return AppRun.texts(activity.getWindow().getDecorView());
	}

	/**
	 * Polls the whole window's texts for this exact string; List.contains compares whole strings,
	 * so a partial match does not count.
	 */
	private static boolean shows(BaseActivity activity, String text) {
		return AppRun.waitFor(() -> texts(activity).contains(text));
	}

	/** Registers a stand-in media URL with the host's player. */
	private static void media(String url, int durationMs) {
		// Robolectric's player only accepts data sources it has media info for; the duration set
		// here decides when playback completes and what total time the player reports.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/**
	 * True only when the player exists, has reached STARTED and plays this URL; the null check
	 * lets callers poll before any player has been created.
	 */
	private static boolean playing(MediaPlayer player, String url) {
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(url).equals(shadowOf(player).getDataSource());
	}

	private static boolean playerPlays(String url) {
		// Reads the player that MusicMediaPlayerView keeps in a static field.
		return playing(MusicMediaPlayerView.mMediaPlayer, url);
	}

	/**
	 * Keeps the last matching request, so the newest one wins. The trailing space stops a class
	 * name from matching a longer name that starts the same way. Returns null when nothing
	 * matched.
	 */
	private static String lastRequest(String cls) {
		String found = null;
		for (String request : MbpServer.requests()) {
			if (request.startsWith(cls + " ")) {
				found = request;
			}
		}
		return found;
	}

	/**
	 * Only the rows currently laid out are searched. The adapter position is the child index plus
	 * the first visible position, e.g. child 2 with row 5 at the top gives position 7.
	 */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		// The message lists every row text that was present, to help diagnose the failure.
		throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
	}

	private static ListView list(BaseActivity activity, int id) {
		// Unwraps the app's pull-to-refresh container to the ListView that holds the rows.
		return ((PullToRefreshListView) activity.findViewById(id)).getListView();
	}

	private static GridView grid(BaseActivity activity, int id) {
		return ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
	}

	/** Scrolls the grid to its end and pulls its container up past the footer. */
	private static void pullUp(PullToRefreshGridView view) {
		// Selecting the last item and idling scrolls the grid to its end before the drag, so the
		// pull acts on the footer rather than on the scroll.
		view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
		AppRun.idle();
		long t = SystemClock.uptimeMillis();
		// The drag starts 20px above the bottom, moves up by 100 and then 600px, and lifts at the
		// highest point, so the release comes well past the pull threshold.
		float x = view.getWidth() / 2f, y = view.getHeight() - 20f;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {y, y - 100, y - 600, y - 600};
		for (int i = 0; i < actions.length; i++) {
			// All events share one down time and step by 1ms, so the container reads them as one
			// gesture.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], x, ys[i], 0));
		}
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks that the latest dialog is a showing AlertDialog before reading its standard
		// message view.
		assertTrue("a dialog shows", dialog instanceof AlertDialog && dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The category popup of a category list page, entry 8: 咪咕音乐. */
	private static void openMigu(BaseActivity activity) {
		// The music title opens the category list, which must have loaded (经典老歌) before its
		// channel selector can be used.
		activity.findViewById(R.id.recommend_musicTitle).performClick();
		assertTrue(shows(activity, "经典老歌"));
		activity.findViewById(R.id.select_channel_layout).performClick();
		AppRun.idle();
		// The channel chooser is a PopupWindow, so it is reached through the application shadow
		// and not through the activity's views.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((GridView) popup.findViewById(R.id.channelList)).performItemClick(null, 8, 0);
		// The Migu menu is open once its first chart shows.
		assertTrue(shows(activity, "咪咕新歌榜"));
	}

	@Test
	public void liveRadioFiltersByCategoryAndAChannelPlaysItsLiveUrl() {
		BaseActivity activity = home();
		activity.findViewById(R.id.recommend_liveAudioTitle).performClick();
		// Both checks sit in one poll, so the test goes on only after the tabs and the channels
		// have both drawn.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(activity.findViewById(R.id.lv_online_header))
				.equals(List.of("全部", "新闻广播", "音乐广播")) && texts(activity).contains("交通广播")));
		GridView grid = grid(activity, R.id.la_fp_gl);
		assertEquals(List.of("新闻广播", "音乐广播", "交通广播"), AppRun.texts(grid));
		activity.findViewById(R.id.lv_online_second).performClick(); // tab 新闻广播
		assertTrue(AppRun.waitFor(() -> AppRun.texts(grid).equals(List.of("新闻广播", "交通广播"))));
		// Picking the tab sends a new LiveVideo_list request, and its type parameter shows that
		// the filter was applied.
		assertTrue(lastRequest("LiveVideo_list").contains("liveVideoType=14"));

		// The URL must be registered before the channel is tapped and played, or the shadow player
		// would reject it.
		media("http://media.example/audio/live4.mp3", 3600000);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(shows(activity, "　　新闻广播。"));
		activity.findViewById(R.id.music_player_play).performClick();
		assertTrue(AppRun.waitFor(() -> playerPlays("http://media.example/audio/live4.mp3")));
		assertTrue(lastRequest("CustomerVisit_add02").contains("visitType=liveAudio"));
		// A live stream has no total time, so the placeholder stays.
		assertEquals("--:--", ((TextView) activity.findViewById(R.id.music_player_time_total)).getText().toString());
		// A second click on the same button pauses playback.
		activity.findViewById(R.id.music_player_play).performClick();
		assertEquals("live radio pauses", ShadowMediaPlayer.State.PAUSED, shadowOf(MusicMediaPlayerView.mMediaPlayer).getState());
	}

	@Test
	public void radioProgrammeResumesItsSavedPositionAndGoesOnToTheNextEpisode() {
		BaseActivity activity = home();
		activity.findViewById(R.id.recommend_audioTitle).performClick();
		assertTrue(AppRun.waitFor(() -> texts(activity).containsAll(List.of("全部", "资讯", "文艺", "午间新闻", "故事会"))));
		activity.findViewById(R.id.audio_list_third).performClick(); // tab 文艺
		ListView programmes = list(activity, R.id.audio_pullListView);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(programmes).contains("故事会") && !AppRun.texts(programmes).contains("午间新闻")));
		assertTrue(lastRequest("ProgramType_audioProgramTypelist").contains("channelId=25"));

		tapRow(programmes, "故事会");
		assertTrue(shows(activity, "故事会 远方"));
		// The key joins the customer id, "audio" and the programme id, which is the form the
		// player saves positions under; 3000 ms is stored for programme 2004.
		String key = "videoWatchTime" + ApplicationHelper.getApplicationHelper().getCustomerId() + "audio";
		SharedPreUtils.setIntToPre(activity, key + "2004", 3000); // saved by an earlier listen
		// long enough for the player's 4-second guard between two plays
		media("http://media.example/audio/a2004.mp3", 9000);
		media("http://media.example/audio/a2005.mp3", 5000);
		activity.findViewById(R.id.music_player_play).performClick();
		assertTrue(AppRun.waitFor(() -> playerPlays("http://media.example/audio/a2004.mp3")));
		// Checked with >= because playback may already have moved past the seek point.
		assertTrue("resumed at the saved position", MusicMediaPlayerView.mMediaPlayer.getCurrentPosition() >= 3000);

		// a2004 is 9000 ms long, so about 6000 ms after resuming at 3000 it completes and the
		// player moves on to a2005 without another click.
		assertTrue(AppRun.waitFor(() -> playerPlays("http://media.example/audio/a2005.mp3")));
		assertEquals("正在播放下一个：故事会 远方", ShadowToast.getTextOfLatestToast());
		assertEquals("故事会 远方", ((TextView) activity.findViewById(R.id.music_player_music_name)).getText().toString());
		// The result is ignored; the call lets a2005 play past one second, so the pause below has
		// a position above 1000 to save.
		AppRun.waitFor(() -> MusicMediaPlayerView.mMediaPlayer.getCurrentPosition() > 1000);
		activity.findViewById(R.id.music_player_play).performClick(); // pause keeps the position
		// Pausing stored the current position under the key for 2005.
		assertTrue(SharedPreUtils.getPreIntInfo(activity, key + "2005") > 1000);
	}

	@Test
	public void aMonthlyProgrammeListsTheEpisodesOfItsNewestPeriod() {
		BaseActivity activity = home();
		activity.findViewById(R.id.recommend_audioTitle).performClick();
		assertTrue(shows(activity, "午间新闻"));
		tapRow(list(activity, R.id.audio_pullListView), "午间新闻");
		assertTrue(shows(activity, "午间新闻 今日"));
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.audio_mScrollView).getVisibility() == View.VISIBLE));
		GridView periods = (GridView) activity.findViewById(R.id.audio_mGridView);
		// The first period in the grid is the newest, and the detail request must have asked for
		// exactly that period.
		String newest = ((Audio) periods.getItemAtPosition(0)).getPlayTime();
		assertTrue(AppRun.texts(periods).contains(newest));
		assertTrue(lastRequest("Audio_queryDetailListByTime").contains("demandPeriod=" + newest));
	}

	@Test
	public void musicAlbumPlaysAndMovesToTheNextSong() {
		BaseActivity activity = home();
		activity.findViewById(R.id.recommend_musicTitle).performClick();
		assertTrue(shows(activity, "经典老歌"));
		assertTrue(texts(activity).contains("流行金曲"));
		GridView grid = grid(activity, R.id.music_fp_gl);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 流行金曲
		assertTrue(shows(activity, "夜空"));
		assertTrue(texts(activity).containsAll(List.of("流行金曲", "晴天", "歌手甲", "歌手乙")));

		media("http://media.example/audio/a2011.mp3", 6000);
		media("http://media.example/audio/a2012.mp3", 6000);
		activity.findViewById(R.id.music_player_play).performClick();
		assertTrue(AppRun.waitFor(() -> playerPlays("http://media.example/audio/a2011.mp3")));
		// Each song lasts 6000 ms, so a2012 playing shows that a2011 completed and the album
		// advanced by itself.
		assertTrue(AppRun.waitFor(() -> playerPlays("http://media.example/audio/a2012.mp3")));
		assertEquals("播放下一曲：夜空", ShadowToast.getTextOfLatestToast());
		assertEquals("夜空", ((TextView) activity.findViewById(R.id.music_player_music_name)).getText().toString());
	}

	@Test
	public void offlineThePlayerAndTheSongListSayTheNetworkIsDown() {
		BaseActivity activity = home();
		activity.findViewById(R.id.recommend_musicTitle).performClick();
		assertTrue(shows(activity, "经典老歌"));
		GridView grid = grid(activity, R.id.music_fp_gl);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(shows(activity, "夜空"));
		// Clearing the active network and then broadcasting the change lets the app's connectivity
		// receiver see that it is offline; idle delivers the broadcast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle();
		activity.findViewById(R.id.music_player_play).performClick();
		assertEquals("网络不可用，无法播放", ShadowToast.getTextOfLatestToast());
		tapRow(list(activity, R.id.music_detail_musicList123), "夜空");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// The condition never holds; the call only lets time pass, so a delayed start would have
		// happened before the null check.
		AppRun.waitFor(() -> false, 10);
		assertNull(MusicMediaPlayerView.mMediaPlayer);
		// The title still shows the first song, so tapping 夜空 did not switch tracks.
		assertEquals("晴天", ((TextView) activity.findViewById(R.id.music_player_music_name)).getText().toString());
	}

	@Test
	public void miguChartSongsComePagedAndASongsPreviewPlays() {
		BaseActivity activity = home();
		openMigu(activity);
		assertTrue(texts(activity).containsAll(List.of("关键字搜索歌曲", "专属包月", "咪咕热歌榜", "经典金曲榜")));
		tapRow(list(activity, R.id.listView), "咪咕新歌榜");
		assertTrue(shows(activity, "晨曦之歌"));
		GridView songs = grid(activity, R.id.guludetail_list);
		// The first page holds 12 songs; pulling up loads 2 more for 14, and index 13 is the last
		// of those.
		assertEquals(12, songs.getCount());
		pullUp((PullToRefreshGridView) activity.findViewById(R.id.guludetail_list));
		assertTrue(AppRun.waitFor(() -> songs.getCount() == 14));
		assertEquals("回家", ((com.cmsc.cmmusic.common.data.MusicInfo) songs.getItemAtPosition(13)).getSongName());

		// Scrolling back to the top and laying out makes child 0 the first song, whose play button
		// is clicked.
		songs.setSelection(0);
		AppRun.idle();
		songs.getChildAt(0).findViewById(R.id.gulubofang).performClick();
		media("http://media.example/audio/m1.mp3", 60000);
		AudioPlayActivity player = AppRun.startedActivity(activity, AudioPlayActivity.class).get();
		assertTrue(AppRun.waitFor(() -> playing(AudioPlayActivity.mMediaPlayer, "http://media.example/audio/m1.mp3")));
		assertEquals("晨曦之歌", ((TextView) player.findViewById(R.id.audioplayer_name)).getText().toString());
		// A duration of 60000 ms shows as 01:00 in minutes and seconds.
		assertEquals("01:00", ((TextView) player.findViewById(R.id.audio_player_duration)).getText().toString());
	}

	@Test
	public void miguKeywordSearchListsTheSongsWhoseNameHoldsIt() {
		BaseActivity activity = home();
		openMigu(activity);
		tapRow(list(activity, R.id.listView), "关键字搜索歌曲");
		// The keyword dialog is the latest one, and its positive button submits the typed text.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("星");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(shows(activity, "星夜"));
		// Exactly one song matches the keyword.
		assertEquals(1, grid(activity, R.id.guludetail_list).getCount());
	}

	@Test
	public void unpaidMiguOrderMonthlyPackageAndDownloadSayNotOrdered() {
		BaseActivity activity = home();
		openMigu(activity);
		tapRow(list(activity, R.id.listView), "咪咕新歌榜");
		assertTrue(shows(activity, "晨曦之歌"));
		// The download button on the first song's row is tried while unpaid.
		grid(activity, R.id.guludetail_list).getChildAt(0).findViewById(R.id.download).performClick();
		AppRun.waitFor(() -> false, 5);
		assertTrue(dialogMessage().contains("未订购"));
		// No service was started, so no download began.
		assertNull("no download", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// The back key returns from the chart to the Migu menu.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shows(activity, "专属包月"));
		tapRow(list(activity, R.id.listView), "专属包月");
		// An order button present while the monthly list is GONE is the unpaid layout.
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.ordermigu) != null
				&& activity.findViewById(R.id.gulumonthly_list).getVisibility() == View.GONE));
		activity.findViewById(R.id.ordermigu).performClick();
		AppRun.waitFor(() -> false, 5);
		assertTrue(dialogMessage().contains("未订购"));
		activity.findViewById(R.id.exitorder).performClick();
		// Cancelling while unpaid shows exactly this message.
		assertEquals("未订购，无需退订", dialogMessage());
	}

	@Test
	public void paidMiguShowsTheMonthlyListWhoseDownloadStartsTheService() {
		// The switch is set before launch so the app sees the paid state from the start.
		CPManagerInterface.setPaidForTest(true);
		BaseActivity activity = home();
		openMigu(activity);
		tapRow(list(activity, R.id.listView), "专属包月");
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.gulumonthly_list) != null
				&& ((ListView) activity.findViewById(R.id.gulumonthly_list)).getCount() == 20));
		ListView monthly = (ListView) activity.findViewById(R.id.gulumonthly_list);
		assertEquals(View.VISIBLE, monthly.getVisibility());
		// Idling lays out the rows, so child 0 exists before it is read.
		AppRun.idle();
		String song = ((TextView) monthly.getChildAt(0).findViewById(R.id.mText)).getText().toString();
		assertTrue(song.startsWith("包月歌曲"));
		monthly.getChildAt(0).findViewById(R.id.fullSongDownload).performClick();
		AppRun.waitFor(() -> false, 5);
		// The download starts GuLuUpdateService with the song's URL as apkUrl and the row's title
		// as fileName.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GuLuUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://media.example/audio/m1.mp3", service.getStringExtra("apkUrl"));
		assertEquals(song, service.getStringExtra("fileName"));
	}
}
