/*
 * Robolectric tests that drive the app from its home page, as a user would, into the live TV, TV
 * on demand and net video screens. Each run resets MbpServer, marks the user as returning,
 * launches on Wi-Fi and waits for the home page. The tests then check visible texts, toasts,
 * popups, alarms, preferences and the requests MbpServer recorded. Screens load asynchronously, so
 * every check after a click polls with AppRun.waitFor. The helpers find views, click adapter rows,
 * start the player's surface and simulate rotation and the back key.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.player.VitamioVideoView;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.Video;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Live TV, TV on demand and net video, reached from the home page as a user does. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	/**
	 * Kept so rotate can deliver configuration changes to the same activity.
	 */
	private ActivityController<BaseActivity> controller;
	private BaseActivity a;

	@Before
	public void returningUserOnWifi() throws Exception {
		MbpServer.reset();
		// Stored before launch, so the launched app already reads a login count of 1.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		controller = AppRun.launch(ConnectivityManager.TYPE_WIFI);
		a = controller.get();
		// The assertion fails setup if the home page never appears within waitFor's limit.
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(a)));
	}

	/**
	 * Reads every text in the window's decor view, so it also sees texts outside the current
	 * fragment.
	 */
	private List<String> screen() {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/**
	 * Fails with a cast or null error if the id is not a TextView in the activity.
	 */
	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The click helpers need the adapter-backed ListView, not the pull-to-refresh wrapper around
	 * it.
	 */
	private ListView list(int pullToRefreshId) {
		return ((PullToRefreshListView) a.findViewById(pullToRefreshId)).getListView();
	}

	/**
	 * Walks the adapter items in order and clicks only the first match, with a null view and id 0.
	 * It returns false for an empty list or no match, so callers can assert on the result.
	 */
	private static boolean tapRow(ListView list, Predicate<Object> row) {
		for (int i = 0; i < list.getCount(); i++) {
			if (row.test(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, 0);
				return true;
			}
		}
		return false;
	}

	/** Robolectric never creates the surface by itself; the player opens the stream once it has one. */
	static void surfaceReady(VitamioVideoView player) {
		// Calls surfaceCreated on every callback registered on the fake holder, passing the
		// player's own holder.
		for (SurfaceHolder.Callback callback : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(player.getHolder());
		}
	}

	/**
	 * Matches the class name plus a space, so "Video_list" does not match "Video_listX ...". A
	 * space is appended so a parameter can be matched as " key=value ", even when it comes last.
	 * For example, "LiveVideo_list liveVideoType=12" becomes "...=12 " and contains "
	 * liveVideoType=12 ". The list keeps recording order, so get(0) is the first request and
	 * size()-1 the latest.
	 */
	static List<String> calls(String cls) {
		return MbpServer.requests().stream().filter(r -> r.startsWith(cls + " ")).map(r -> r + " ").collect(Collectors.toList());
	}

	private void rotate(String qualifier) {
		// Qualifiers must be set before configurationChange, or the activity is recreated with the
		// old orientation.
		RuntimeEnvironment.setQualifiers(qualifier);
		controller.configurationChange();
		AppRun.idle();
	}

	private void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The condition never holds, so this just waits the full 5 and lets pending work run; the
		// result is ignored.
		AppRun.waitFor(() -> false, 5);
	}

	private void openChannel(int liveVideoId, String name) {
		a.findViewById(R.id.recommend_liveVideoTitle).performClick();
		// "影视频道" is used as the sign that the channel list has loaded before a row is tapped.
		assertTrue(AppRun.waitFor(() -> screen().contains("影视频道")));
		assertTrue(tapRow(list(R.id.tv_online_listview),
				o -> o instanceof LiveTvVideoItem && ((LiveTvVideoItem) o).getLiveVideoId() == liveVideoId));
		// The detail screen counts as open only once its title shows the channel name.
		assertTrue(AppRun.waitFor(() -> name.equals(text(R.id.td_top_control_title))));
	}

	private void openProgramme(int programTypeId, String firstEpisode) {
		a.findViewById(R.id.recommend_videoTitle).performClick();
		// "自然传奇" marks that the programme list has loaded.
		assertTrue(AppRun.waitFor(() -> screen().contains("自然传奇")));
		assertTrue(tapRow(list(R.id.tvDemand_pullListView_new),
				o -> o instanceof ProgramType && ((ProgramType) o).getProgramTypeId() == programTypeId));
		assertTrue(AppRun.waitFor(() -> firstEpisode.equals(text(R.id.td_top_control_title)) && screen().contains(firstEpisode)));
	}

	@Test
	public void liveListShowsTheChannelsAndFiltersThemByCategory() {
		a.findViewById(R.id.recommend_liveVideoTitle).performClick();
		// The header's third category label shows that the category bar has been filled.
		assertTrue(AppRun.waitFor(() -> screen().contains("影视频道") && "卫视频道".equals(text(R.id.tv_online_third))));
		List<String> texts = screen();
		assertTrue(texts.toString(), texts.containsAll(List.of("电视直播", "全部", "央视频道", "卫视频道", "地方频道", "综合频道", "新闻频道")));
		a.findViewById(R.id.tv_online_third).performClick(); // 卫视频道
		// After filtering, "综合频道" drops out and the latest list request carries type 12.
		assertTrue(AppRun.waitFor(() -> screen().contains("影视频道") && !screen().contains("综合频道")));
		assertTrue(calls("LiveVideo_list").get(calls("LiveVideo_list").size() - 1).contains(" liveVideoType=12 "));

		a.findViewById(R.id.tv_online_right_sel_img).performClick(); // the categories past the header
		// The latest popup is the one just opened by the arrow button.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		TextView children = (TextView) more.getContentView().findViewById(R.id.channel_first);
		assertEquals("少儿频道", children.getText().toString());
		children.performClick();
		// Choosing a category dismisses the popup and reloads the list with type 16.
		assertFalse(more.isShowing());
		assertTrue(AppRun.waitFor(() -> screen().contains("少儿频道") && !screen().contains("影视频道")));
		assertTrue(calls("LiveVideo_list").get(calls("LiveVideo_list").size() - 1).contains(" liveVideoType=16 "));
	}

	@Test
	public void liveChannelPlaysItsStreamShowsFiveDaysAndGoesFullScreenAndBack() {
		openChannel(1, "综合频道");
		GridView days = (GridView) a.findViewById(R.id.tv_live_list_pager_timelist);
		// The day strip holds exactly five days.
		assertEquals(5, days.getCount());
		assertTrue(AppRun.waitFor(() -> screen().containsAll(List.of("节目单", "夜间剧场", "早间新闻"))));

		VitamioVideoView player = (VitamioVideoView) a.findViewById(R.id.tv_onlin_detail_smallplayer);
		a.findViewById(R.id.broadCastPlay).performClick();
		// Play alone does not start playback; the stream opens only after the surface exists.
		surfaceReady(player);
		assertTrue(AppRun.waitFor(player::isPlaying));
		assertTrue(calls("CustomerVisit_add02").get(0).contains("visitType=liveVideo"));
		assertEquals("http://media.example/hls/live1/playlist.m3u8", player.getSDUrl());
		// The channel background is hidden once playback starts.
		assertEquals(View.GONE, a.findViewById(R.id.broadCastBackgroundContainer).getVisibility());

		a.findViewById(R.id.ld_top_control_fullscreen).performClick();
		// Fullscreen only requests landscape; rotate then applies it, because the test runner does
		// not rotate by itself.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		rotate("+land");
		assertTrue(AppRun.waitFor(player::isPlaying));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap, which shows the big
		// controller popup.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(big.isShowing() && player.isFull());
		assertEquals("综合频道", ((TextView) big.getContentView().findViewById(R.id.big_controller_name)).getText().toString());

		back();
		// Back in fullscreen asks for portrait again, and rotate applies it.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		rotate("+port");
		assertFalse(player.isFull());
		// A height above zero shows the small player container was laid out again in portrait.
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.tv_onlin_detail_videoview_container).getHeight() > 0));
		assertEquals("综合频道", text(R.id.td_top_control_title));
	}

	@Test
	public void bookingAProgrammeStoresATipAndAnAlarmAndCancellingRemovesBoth() throws Exception {
		openChannel(1, "综合频道");
		GridView days = (GridView) a.findViewById(R.id.tv_live_list_pager_timelist);
		ViewGroup page = (ViewGroup) a.findViewById(R.id.tv_live_list_page);
		// The reference to today's page lets the wait detect when the page is replaced.
		assertTrue(AppRun.waitFor(() -> page.getChildCount() == 1));
		View today = page.getChildAt(0);
		// Position 1 is tomorrow, so no programme has started yet and each can be booked.
		days.performItemClick(days.getChildAt(1), 1, 1); // tomorrow: every programme is ahead
		assertTrue(AppRun.waitFor(() -> page.getChildAt(0) != today && AppRun.texts(page).contains("早间新闻")));
		ListView day = (ListView) page.findViewById(R.id.live_list_tag_livepromos);
		View row = null;
		// Keeps the last visible row that shows "早间新闻".
		for (int i = 0; i < day.getChildCount(); i++) {
			if (AppRun.texts(day.getChildAt(i)).contains("早间新闻")) {
				row = day.getChildAt(i);
			}
		}
		row.findViewById(R.id.live_pro_isOrder).performClick();
		assertEquals(a.getString(R.string.order_ready_tip), ShadowToast.getTextOfLatestToast());
		// A booking adds exactly one entry to the wltOrderInfos preferences.
		assertTrue(AppRun.waitFor(() -> a.getSharedPreferences("wltOrderInfos", 0).getAll().size() == 1));
		String tipAdd = calls("Tip_add").get(0);
		// The id values are taken from the recorded Tip_add request. virtualId stops at the first
		// space, which calls always appends, so "virtualId=ab " yields "ab".
		String programId = tipAdd.replaceAll(".* programId=(\\d+).*", "$1");
		String virtualId = tipAdd.replaceAll(".* virtualId=(\\S*).*", "$1");
		// The server's own tip list is queried to confirm the booking reached it, not just the
		// local store.
		assertTrue(serverTips(virtualId).contains("<programName>早间新闻</programName>"));
		assertTrue(alarmFor(programId));

		// A second tap on the same icon cancels the booking, and the tip, alarm and stored entry
		// must all be gone.
		row.findViewById(R.id.live_pro_isOrder).performClick();
		assertEquals(a.getString(R.string.order_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.waitFor(() -> calls("Tip_delete").size() == 1));
		assertFalse(serverTips(virtualId).contains("早间新闻"));
		assertFalse(alarmFor(programId));
		assertTrue(a.getSharedPreferences("wltOrderInfos", 0).getAll().isEmpty());
	}

	/**
	 * Sends a Tip_list request straight to the service and returns the body decoded as UTF-8;
	 * try-with-resources closes the stream.
	 */
	private static String serverTips(String virtualId) throws Exception {
		try (InputStream in = new URL("http://mbp.service.example/ajax/MbpRequest.do?cls=Tip_list&virtualId="
				+ virtualId).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Looks through the alarms the shadow AlarmManager has scheduled and reads PushHandleID from
	 * each pending intent. The id is stored negated, so programId 7 must appear as "-7".
	 */
	private boolean alarmFor(String programId) {
		AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (("-" + programId).equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("PushHandleID"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void relatedProgrammeOfALiveChannelOpensItsEpisode() {
		openChannel(1, "综合频道");
		a.findViewById(R.id.live_page_right_comment).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(a.findViewById(R.id.tv_live_xgjiemu_layout)).contains("新闻联播")));
		// Taps the first non-null row of the related list.
		assertTrue(tapRow(list(R.id.tv_live_xgjiemu_list), o -> o != null));
		assertTrue(AppRun.waitFor(() -> "新闻联播 今日".equals(text(R.id.td_top_control_title))));
		// The episode screen is loaded through a Video_view request for the related video.
		assertTrue(calls("Video_view").get(0).contains("videoId=1001"));
	}

	@Test
	public void channelWithoutScheduleShowsItsDescription() {
		openChannel(3, "影视频道");
		// The description keeps its two leading full-width spaces.
		assertTrue(AppRun.waitFor(() -> screen().contains("　　影视频道播出精选电影与电视剧。")));
		assertTrue(screen().contains("频道介绍"));
		// A channel without a schedule never requests Broadcast_list.
		assertTrue(calls("Broadcast_list").isEmpty());
	}

	@Test
	public void failedScheduleSaysThereIsNone() {
		// Forced before the channel opens, so its schedule request gets this reply.
		MbpServer.forceNext("Broadcast_list", 200, "失败");
		openChannel(2, "新闻频道");
		assertTrue(AppRun.waitFor(() -> screen().contains("　　暂无节目预告")));
	}

	@Test
	public void playIsRefusedWithoutDetailsOrNetwork() {
		// Forced so the channel's details request gets this reply.
		MbpServer.forceNext("LiveVideo_view", 200, "失败");
		a.findViewById(R.id.recommend_liveVideoTitle).performClick();
		assertTrue(AppRun.waitFor(() -> screen().contains("影视频道")));
		tapRow(list(R.id.tv_online_listview), o -> o instanceof LiveTvVideoItem);
		// Collect is clicked again on each poll until the details request has failed and clicking
		// yields the collect-failure toast.
		assertTrue(AppRun.waitFor(() -> { // the failed details leave the collect button a failure notice
			a.findViewById(R.id.live_video_collection).performClick();
			return a.getString(R.string.collect_fail).equals(ShadowToast.getTextOfLatestToast());
		}));
		a.findViewById(R.id.broadCastPlay).performClick();
		// Without details, play shows the load-failure toast.
		assertEquals(a.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());

		// With no active network, play shows the broadcast-failure toast instead, and no visit is
		// recorded.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.broadCastPlay).performClick();
		assertEquals(a.getString(R.string.brodcast_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(calls("CustomerVisit_add02").isEmpty());
	}

	@Test
	public void tvOnDemandListsNewHotAndByChannelThenPlaysEpisodesByMonthNextAndPrevious() {
		a.findViewById(R.id.recommend_videoTitle).performClick();
		assertTrue(AppRun.waitFor(() -> screen().containsAll(List.of("最新", "新闻联播", "综艺大观", "自然传奇"))));
		// The sort layout opens a popup; choosing "hot" switches the list to show popularity
		// counts.
		a.getSortTypeLayout().performClick();
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sort.getContentView().findViewById(R.id.sort_type_hot).performClick();
		assertTrue(AppRun.waitFor(() -> screen().containsAll(List.of("最热", "人气：", "980"))));
		assertTrue(AppRun.waitFor(() -> "综艺".equals(text(R.id.tvdemand_third))));
		a.findViewById(R.id.tvdemand_third).performClick();
		assertTrue(AppRun.waitFor(() -> screen().contains("综艺大观") && !screen().contains("新闻联播")));
		// The first category clears the filter, so "新闻联播" returns.
		a.findViewById(R.id.tvdemand_first).performClick();
		assertTrue(AppRun.waitFor(() -> screen().contains("新闻联播")));
		tapRow(list(R.id.tvDemand_pullListView_rec), o -> o instanceof ProgramType && ((ProgramType) o).getProgramTypeId() == 101);

		assertTrue(AppRun.waitFor(() -> screen().containsAll(List.of("新闻联播 今日", "新闻联播 前日"))));
		GridView months = (GridView) a.findViewById(R.id.tvDemand_mGridView);
		// Programme 101 offers two months; choosing the second swaps in that month's episodes.
		assertEquals(2, months.getCount());
		months.performItemClick(months.getChildAt(1), 1, 1);
		assertTrue(AppRun.waitFor(() -> screen().contains("新闻联播 上月回顾") && !screen().contains("新闻联播 前日")));
		months.performItemClick(months.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> screen().contains("新闻联播 前日")));

		VitamioVideoView player = (VitamioVideoView) a.findViewById(R.id.tvDemand_smallplayer);
		a.findViewById(R.id.td_top_control_play).performClick();
		surfaceReady(player);
		assertTrue(AppRun.waitFor(player::isPlaying));
		// The first play records a visit for episode 1001.
		assertTrue(calls("CustomerVisit_add02").get(0).contains("visitValue=1001"));
		a.findViewById(R.id.td_top_control_fullscreen).performClick();
		rotate("+land");
		assertTrue(AppRun.waitFor(player::isPlaying));
		// The fullscreen programme list shows the same episodes, and is dismissed before next and
		// previous are used.
		player.getBigController().findViewById(R.id.big_media_programlist).performClick();
		PopupWindow programs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(programs.getContentView()).contains("新闻联播 前日")));
		programs.dismiss();
		player.getBigController().findViewById(R.id.big_controller_next).performClick();
		assertTrue(AppRun.waitFor(() -> player.isPlaying() && "新闻联播 前日".equals(text(R.id.td_top_control_title))));
		player.getBigController().findViewById(R.id.big_controller_before).performClick();
		assertTrue(AppRun.waitFor(() -> player.isPlaying() && "新闻联播 今日".equals(text(R.id.td_top_control_title))));
		// Visit values in recording order, each taken out of its request by the regex.
		assertEquals(List.of("1001", "1001", "1002", "1001"), calls("CustomerVisit_add02").stream()
				.map(r -> r.replaceAll(".* visitValue=(\\d+).*", "$1")).collect(Collectors.toList()));
	}

	@Test
	public void programmeWithoutMonthsListsItsEpisodesAndPlaysTheNextWhenOneEnds() {
		openProgramme(102, "综艺大观 第十期");
		assertTrue(screen().contains("综艺大观 第九期"));
		// Without months, the month strip stays hidden and episodes come from Video_list, not
		// Video_queryDetailListByTime.
		assertEquals(View.GONE, a.findViewById(R.id.tvDemand_mScrollView).getVisibility());
		assertTrue(calls("Video_list").get(0).contains(" program=102 "));
		assertTrue(calls("Video_queryDetailListByTime").isEmpty());

		VitamioVideoView player = (VitamioVideoView) a.findViewById(R.id.tvDemand_smallplayer);
		a.findViewById(R.id.td_top_control_play).performClick();
		surfaceReady(player);
		assertTrue(AppRun.waitFor(player::isPlaying));
		// Advances the main looper past the clip's length plus 1000 ms, so playback ends and the
		// next episode starts by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.getDuration() + 1000));
		assertEquals(a.getString(R.string.video_auto_next_play) + "综艺大观 第九期", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.waitFor(() -> player.isPlaying() && "综艺大观 第九期".equals(text(R.id.td_top_control_title))));
		// The ended episode's last-visit update names programId 1005.
		assertTrue(calls("CustomerVisit_updateLastVisit").stream().anyMatch(r -> r.contains("programId=1005")));
	}

	@Test
	public void netVideoListsByChannelAndPlaysAVideo() {
		a.findViewById(R.id.recommend_netVideoTitle).performClick();
		assertTrue(AppRun.waitFor(() -> screen().containsAll(List.of("网络视频", "办公室趣事", "足球集锦", "微电影 归乡"))));
		// The third channel label is "微电影" once the channel bar has loaded.
		assertTrue(AppRun.waitFor(() -> "微电影".equals(text(R.id.netVideolist_third))));
		a.findViewById(R.id.netVideolist_third).performClick();
		assertTrue(AppRun.waitFor(() -> screen().contains("微电影 追梦") && !screen().contains("办公室趣事")));
		tapRow(list(R.id.netVideo_pullListView_New), o -> o instanceof Video && ((Video) o).getVideoId() == 1014);
		// The detail screen shows the chosen video's title and also lists the other films.
		assertTrue(AppRun.waitFor(() -> "微电影 追梦".equals(text(R.id.nd_top_control_title)) && screen().contains("微电影 归乡")));

		VitamioVideoView player = (VitamioVideoView) a.findViewById(R.id.netvideo_smallplayer);
		a.findViewById(R.id.nd_top_control_play).performClick();
		surfaceReady(player);
		assertTrue(AppRun.waitFor(player::isPlaying));
		// A net video visit is recorded for video 1014.
		assertTrue(calls("CustomerVisit_add02").get(0).contains("visitType=netVideo"));
		assertTrue(calls("CustomerVisit_add02").get(0).contains("visitValue=1014"));
		// Waits the full 40 with a condition that never holds, so playback position can advance
		// past 1000 ms.
		AppRun.waitFor(() -> false, 40);
		assertTrue(player.getCurrentPosition() > 1000);
	}
}
