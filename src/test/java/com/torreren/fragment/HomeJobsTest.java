/*
 * Drives the app's home page under Robolectric against MbpServer and checks both what the page
 * shows and which server requests its gestures and taps send. Each test starts from home(), which
 * stores a login count, launches the app on Wi-Fi and waits until a known server row is on screen.
 * Navigation is checked by reading the fragment now in base_container and its arguments, and
 * server traffic by counting MbpServer.requests() entries by prefix. The @After hook resets the
 * server, so inserted rows and queued failures stay inside one test. MicroblogJobsTest reuses the
 * static helpers home, current and pageLoads.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.player.WeiboActivity;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.UpdateService;
import com.torreren.views.PullToRefreshListView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mbp.MbpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home page: its carousel, ticker and rows, pull to refresh, taps on ads, tiles and titles. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@After
	public void resetServer() throws Exception {
		// Clears the rows added with insert and the failures queued with forceNext, so the next
		// test sees the server's usual data again.
		MbpServer.reset();
	}

	static BaseActivity home() {
		// loginCount is stored before the launch, so the activity finds it from its first start.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		BaseActivity activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		// Waiting for the row 平凡的日子, and not only for homeShown, means the server's lists have
		// arrived, so callers can read texts at once.
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity) && texts(activity).contains("平凡的日子")));
		return activity;
	}

	static Fragment current(BaseActivity activity) {
		// Pages replace one another in this container, so the fragment found here is the page on
		// screen; tests poll it after a tap until navigation finishes.
		return activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
	}

	static List<String> texts(BaseActivity activity) {
		return AppRun.texts(activity.getWindow().getDecorView());
	}

	static String arg(BaseActivity activity, String key) {
		// A fragment with no arguments bundle makes this throw NullPointerException, which fails
		// the calling test.
		return current(activity).getArguments().getString(key);
	}

	/** The header's back button. */
	static void back(BaseActivity activity) {
		activity.findViewById(R.id.relativLayout_back).performClick();
		// The condition never becomes true, so this call only uses up the wait and its result is
		// dropped; callers then poll for the page they expect.
		AppRun.waitFor(() -> false, 2);
	}

	/** The carousel page on screen. */
	private static View shownAd(BaseActivity activity) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.adsViewPager);
		// The pager lays its pages side by side, so the shown page is the child whose left edge
		// equals the scroll offset; with 720-px pages and scrollX 720, the second child matches.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached mid-scroll, when no edge lines up; a caller's performClick then fails with
		// NullPointerException.
		return null;
	}

	private static String adTitle(BaseActivity activity) {
		return ((TextView) activity.findViewById(R.id.ads_view_title)).getText().toString();
	}

	private static void drag(View view, float fromY, float toY) {
		// Every event shares the down time t, which ties them into one gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten moves 20 ms apart, at x=100: for 100 to 700 each step adds 60 px, giving 160, 220
		// and so on up to 700, then UP at 220 ms.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static int count(String cls) {
		int n = 0;
		for (String r : MbpServer.requests()) {
			// The trailing space stops the name from also matching a longer request name that
			// begins with it.
			if (r.startsWith(cls + " ")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void homeShowsTheServersItemsAndPullingReloadsThem() {
		BaseActivity activity = home();
		List<String> texts = texts(activity);
		assertNull("the server's version is the app's: no update prompt", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("新闻联播", adTitle(activity));
		// One dot per carousel page, so two pages before the insert below.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.ads_view_dot_container)).getChildCount());
		assertTrue(texts.toString(), texts.contains("公告：客户端新版本上线"));
		for (String item : new String[] {"综合", "新闻联播 今日", "办公室趣事", "市区新开三条公交线路", "晴天", "新闻广播",
				"午间新闻 今日", "平凡的日子"}) {
			assertTrue(item + " in " + texts, texts.contains(item));
		}
		// The new ad takes the same ad_main_tp position, so after a reload the carousel should
		// have three pages and three dots.
		MbpServer.insert("Advertisement", "advertisementId", Map.of("advName", "新春活动", "adveUrl",
				"http://static.example/web/spring.html", "targetUrl", "img/ad/803.jpg", "targetType", "2",
				"positions", "ad_main_tp", "orders", "3"));
		// Taken before the drag, so the check below expects exactly one more recommend request
		// from this one pull.
		int before = count("Home_recommendList");
		// A 600 px downward drag from near the top is the pull-to-refresh gesture on this scroll
		// view.
		drag(activity.findViewById(R.id.recommend_scrollView), 100, 700);
		assertTrue(AppRun.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ads_view_dot_container)).getChildCount() == 3));
		assertTrue(AppRun.waitFor(() -> texts(activity).stream().anyMatch(s -> s.startsWith("最近更新:"))));
		assertEquals(before + 1, count("Home_recommendList"));
	}

	@Test
	public void aFailedOrOfflineRefreshSaysSoAndKeepsTheRows() {
		BaseActivity activity = home();
		View page = activity.findViewById(R.id.recommend_scrollView);
		TextView header = (TextView) activity.findViewById(R.id.pulldown_header_text);
		// Only the next Home_recommendList call fails, with status 500 and this message; the app
		// shows the message as a toast and keeps its old rows.
		MbpServer.forceNext("Home_recommendList", 500, "服务器忙，请稍后再试");
		drag(page, 100, 700);
		assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("服务器忙，请稍后再试")));
		assertTrue(texts(activity).contains("平凡的日子"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline to anything that asks ConnectivityManager; the
		// wait that follows lets pending work run first.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppRun.waitFor(() -> false, 10);
		// The offline pull must send nothing, so the total request count is compared after a
		// further wait.
		int before = MbpServer.requests().size();
		drag(page, 100, 700);
		assertTrue(AppRun.waitFor(() -> activity.getString(R.string.pull_refresh_list_no_net).equals(header.getText().toString()), 5));
		AppRun.waitFor(() -> false, 4);
		assertEquals(before, MbpServer.requests().size());
		assertTrue(texts(activity).contains("平凡的日子"));
	}

	@Test
	public void tappingAnAdCountsTheClickAndOpensItsTarget() {
		BaseActivity activity = home();
		// The first ad leads to TvDemandDetailsFragment with video 1001 and from=AD, and its click
		// is reported with advertisementId=801.
		shownAd(activity).performClick();
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof TvDemandDetailsFragment));
		assertEquals("1001", arg(activity, "tvDemand_videoId"));
		assertEquals("AD", arg(activity, "from"));
		assertTrue(AppRun.waitFor(() -> count("Advertisement_addsClick") == 1));
		assertTrue(MbpServer.requests().toString(), MbpServer.requests().stream()
				.anyMatch(r -> r.startsWith("Advertisement_addsClick") && r.contains("advertisementId=801")));
		back(activity);
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof RecomFragment));
		// Lets main-thread work scheduled over five seconds run, which turns the carousel to its
		// next page, 積分商城; that ad's target is a web link opened in WeiboActivity rather than a
		// fragment.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(AppRun.waitFor(() -> "积分商城".equals(adTitle(activity))));
		shownAd(activity).performClick();
		// The shadow removes the intent it returns, so a second call would not see this activity
		// start again.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://static.example/web/mall.html", web.getStringExtra("url"));
		assertTrue(AppRun.waitFor(() -> count("Advertisement_addsClick") == 2));
	}

	@Test
	public void tappingATileOpensItsDetailAndATitleItsChannel() {
		BaseActivity activity = home();
		// Each row holds the section's scroll view id, the detail fragment its first tile opens,
		// the argument key, and the id expected under that key.
		Object[][] rows = {
				{R.id.mScrollView, LiveTVDetailFragment.class, LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, "1"},
				{R.id.videoScrollView, TvDemandDetailsFragment.class, "tvDemand_videoId", "1001"},
				{R.id.netVideoScrollView, NetVideoDetailFragment.class, "videoId", "1011"},
				{R.id.microblogScrollView, MicroblogDetailsFragment.class, "microblogId", "5001"},
				{R.id.musicScrollView, MusicDetailFragment.class, "audioId", "2011"},
				{R.id.liveAudioScrollView, LiveAudioDetailFragment.class, "liveAudio", "4"},
				{R.id.audioScrollView, AudioDetailFragment.class, "programId", "2001"},
				{R.id.bookScrollView, BookContentFragment.class, "bookId", "3001"}};
		for (Object[] row : rows) {
			// The scroll view's only child holds the tiles, and its first child is the leftmost
			// tile.
			ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.findViewById((Integer) row[0])).getChildAt(0);
			tiles.getChildAt(0).performClick();
			assertTrue(row[1].toString(), AppRun.waitFor(() -> ((Class<?>) row[1]).isInstance(current(activity))));
			assertEquals(row[3], arg(activity, (String) row[2]));
			assertEquals("Recommend", arg(activity, "from"));
			back(activity);
			assertTrue(AppRun.waitFor(() -> current(activity) instanceof RecomFragment));
		}
		// Each section title should open NotScrollCommonListFragment, with the channel name in
		// select_channel_text.
		Object[][] titles = {{R.id.recommend_liveVideoTitle, "电视直播"}, {R.id.recommend_videoTitle, "电视点播"},
				{R.id.recommend_netVideoTitle, "网络视频"}, {R.id.recommend_microblogTitle, "第一资讯"},
				{R.id.recommend_musicTitle, "音乐"}, {R.id.recommend_liveAudioTitle, "广播直播"},
				{R.id.recommend_audioTitle, "广播点播"}, {R.id.recommend_bookTitle, "阅读"}};
		for (Object[] title : titles) {
			activity.findViewById((Integer) title[0]).performClick();
			// Both conditions sit in one poll, which keeps waiting until the list page is shown
			// and its channel text matches.
			assertTrue(title[1].toString(), AppRun.waitFor(() -> current(activity) instanceof NotScrollCommonListFragment
					&& title[1].equals(((TextView) activity.findViewById(R.id.select_channel_text)).getText().toString())));
			back(activity);
			assertTrue(AppRun.waitFor(() -> current(activity) instanceof RecomFragment));
		}
	}

	@Test
	public void aForcedUpdateStartsTheDownload() throws Exception {
		// The server is started first so that the forced response can be queued before home()
		// launches the app.
		MbpServer.ensureStarted();
		// A 500 from InstallRecords_addAndroid with this message makes the app show a dialog with
		// the message that cannot be cancelled.
		MbpServer.forceNext("InstallRecords_addAndroid", 500, "发现新版本，请更新后使用");
		BaseActivity activity = home();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新后使用", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://static.example/app/dyst.apk", start.getStringExtra("apkUrl"));
		// Built from the very intent the activity started, so the service gets the apkUrl extra;
		// create and then startCommand(0, 1) run its download.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dyst_update.apk");
		// Waiting for the service to start an activity marks the end of the download, after which
		// the file must hold bytes and the notification must show the finished text.
		assertTrue(AppRun.waitFor(() -> shadowOf(service).getNextStartedActivity() != null));
		assertTrue(apk.length() > 0);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载完成，点击安装", shadowOf(shadowOf(nm).getNotification(1001)).getContentText().toString());
	}

	/** Once the page's content is loaded, the WebView reports it (and later loads) finished, as a device's does. */
	static void pageLoads(WebView web) {
		// The content arrives through loadDataWithBaseURL, so a recorded call shows the page has
		// been loaded.
		assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		// Robolectric does not call WebViewClient callbacks on its own, so onPageFinished is
		// called by hand with the page's base URL, and the shadow then runs the usual
		// successful-load callbacks.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
	}

	/** Waits for the detail page, lets its WebView report loaded pages as a device's does, and returns its title. */
	static String annDetail(BaseActivity activity, String annId) {
		// A non-null view means onCreateView has run, so the findViewById calls below can reach
		// the page's views.
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof AnnoucementDetailsFragment
				&& current(activity).getView() != null));
		assertEquals(annId, arg(activity, "annId"));
		WebView web = (WebView) activity.findViewById(R.id.ann_content);
		pageLoads(web);
		TextView title = (TextView) activity.findViewById(R.id.ann_titleName);
		assertTrue(AppRun.waitFor(() -> title.getVisibility() == View.VISIBLE));
		// Title and HTML are joined by a space, so callers check startsWith with the title and a
		// space, and contains for the body.
		return title.getText() + " " + shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static ListView list(BaseActivity activity) {
		// The pull list wraps the ListView that holds the adapter and takes the clicks.
		return ((PullToRefreshListView) activity.findViewById(R.id.announcement_listview)).getListView();
	}

	@Test
	public void theTickerAndTheListFromSettingsOpenAnnouncements() {
		BaseActivity activity = home();
		ListView ticker = (ListView) activity.findViewById(R.id.annContainer);
		// The first ticker row is announcement 701.
		ticker.getChildAt(0).findViewById(R.id.annunce_item_tittle).performClick();
		String shown = annDetail(activity, "701");
		assertTrue(shown, shown.startsWith("客户端新版本上线 "));
		assertTrue(shown, shown.contains("新版本优化了直播和点播体验") && shown.contains("http://static.example/uploadFile/ann701.png"));
		back(activity);
		// The same announcements are then reached another way: personal page, settings, then the
		// notice list.
		activity.findViewById(R.id.bottom_menu_radio_person).performClick();
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof UserHomeFragment && current(activity).getView() != null));
		activity.findViewById(R.id.grgl_settings).performClick();
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof MoreHomeFragment && current(activity).getView() != null));
		activity.findViewById(R.id.more_gongGao).performClick();
		String[][] anns = {{"701", "客户端新版本上线"}, {"702", "积分商城礼品上新"}};
		for (int i = 0; i < anns.length; i++) {
			// Looked up again on each pass, since coming back from the detail page may rebuild the
			// list's views.
			assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.announcement_listview) != null
					&& list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 4));
			ListView list = list(activity);
			// Position i + 1 skips position 0, which is the pull list's header; four adapter
			// entries are the two announcements plus a header and a footer.
			int position = i + 1;
			list.performItemClick(null, position, list.getAdapter().getItemId(position));
			shown = annDetail(activity, anns[i][0]);
			assertTrue(shown, shown.startsWith(anns[i][1] + " "));
			back(activity);
			assertTrue(AppRun.waitFor(() -> current(activity) instanceof AnnouncementListFragment));
		}
	}
}
