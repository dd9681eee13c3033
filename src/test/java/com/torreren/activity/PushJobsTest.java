/*
 * Follows push messages and programme reminders from the incoming broadcast or alarm to a
 * notification, and from the notification's intent to a detail page in BaseActivity. Before each
 * test, @Before resets MbpServer's recorded requests, starts a new app process, marks the user as
 * returning and makes Wi-Fi the active network. A test either broadcasts a push or alarm intent
 * and reads the posted notification, or builds PushHandleActivity with a PushBean extra. It then
 * checks which fragment the stack manager shows, which texts appear, and which Push_startRecord02
 * or Integral_order requests reached the server.
 */
package com.torreren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.CommonWebFragment;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.SubjectDetailsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.pojos.PushBean;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Pushes and programme reminders: from the Getui intent or the alarm to a notification, and from it to the detail page. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Shared by all helpers. activity is null until home() or a test assigns it, so shows and
	 * opens must not run before that.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private BaseActivity activity;

	@Before
	public void newProcess() throws Exception {
		MbpServer.ensureStarted();
		// Reset clears the recorded requests, so counts such as the 20 records below see only this
		// test's calls.
		MbpServer.reset();
		AppRun.newProcess();
		// loginCount 1 skips the first-start guide.
		SharedPreUtils.setIntToPre(app, "loginCount", 1);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is set before any launch, so the app starts on Wi-Fi.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void home() {
		activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}

	private boolean shows(String text) {
		return AppRun.waitFor(() -> AppRun.texts(activity.getWindow().getDecorView()).contains(text));
	}

	private boolean opens(Class<?> page) {
		// Polls the current fragment of the activity's stack manager until it is an instance of
		// the given class.
		return AppRun.waitFor(() -> page.isInstance(activity.getStackManager().getmCurrentFragment()));
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** What the host does when the notification is tapped: the activity its intent names. */
	private static Intent tapped(Notification notification) {
		// The pending intent is never sent here. Its saved intent is what a tap would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** The alarm set for a booked programme (its intent carries the programme). */
	private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
		// Returns the first scheduled alarm whose intent holds a PUSH_BEAN extra, or null when
		// there is none.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().hasExtra(BootReceiver.PUSH_BEAN)) {
				return alarm;
			}
		}
		return null;
	}

	private static View firstShown(View view, int id) {
		// Depth-first search that returns only a shown view. List rows reuse ids, and only a row
		// on screen can take a click.
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstShown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aGetuiPushPostsANotificationThatOpensItsPage() {
		// In the payload, aps.alert becomes the notification text, aps.url names the page to open,
		// and dic.d is the push id. Here the id is 42, which becomes both the notification id and
		// the saved pushInfoID.
		Intent push = new Intent("com.igexin.sdk.action.dyst").putExtra("action", 10001)
				.putExtra("payload", "{\"aps\":{\"alert\":\"新闻联播更新了\",\"url\":\"videoView&videoId=1001\"},\"dic\":{\"d\":\"42\"}}"
						.getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);
		AppRun.idle();
		Notification notification = notification(42);
		assertNotNull("the push id is the notification id", notification);
		assertEquals("第一视听", shadowOf(notification).getContentTitle().toString());
		assertEquals("新闻联播更新了", shadowOf(notification).getContentText().toString());
		assertEquals("42", SharedPreUtils.getPreStringInfo(app, "pushInfoID"));

		// Starting BaseActivity with the notification's intent is what a tap does, and it must
		// open the programme's on-demand page.
		activity = Robolectric.buildActivity(BaseActivity.class, tapped(notification)).setup().get();
		assertTrue(opens(TvDemandDetailsFragment.class));
		assertTrue(shows("新闻联播 今日"));
		// Requests are logged as space-separated tokens, so splitting on spaces lets containsAll
		// check both key=value pairs.
		assertTrue("the open is recorded", AppRun.waitFor(() -> MbpServer.requests().stream().anyMatch(r -> r.startsWith("Push_startRecord02")
				&& List.of(r.split(" ")).containsAll(List.of("pushId=42", "pushType=pushInfo")))));

		// A push without an id still posts its notification, under id 0.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.dyst").putExtra("action", 10001)
				.putExtra("payload", "{\"aps\":{\"alert\":\"新闻\",\"url\":\"videoView&videoId=1001\"}}".getBytes(StandardCharsets.UTF_8)));
		AppRun.idle();
		assertNotNull(notification(0));
	}

	@Test
	public void aPushOpensThePageOfEachViewTypeItMaps() {
		home();
		// Each row holds a push URL, the fragment it must open, and a text from that page. Null
		// means the page is a web view, which is checked by its URL after the loop.
		Object[][] pushes = { { "liveVideoView&liveVideoId=2", LiveTVDetailFragment.class, "新闻频道" },
				{ "liveAudioVideo&key_liveAudioId=4", LiveAudioDetailFragment.class, "新闻广播" },
				{ "videoView&videoId=1004", TvDemandDetailsFragment.class, "综艺大观 第十期" },
				{ "audioView&audioId=2004", AudioDetailFragment.class, "故事会 老街" },
				{ "microblogView&microblogId=5002", MicroblogDetailsFragment.class, "本地" },
				{ "bookView&bookId=3002", BookContentFragment.class, "海边的灯塔" },
				{ "subjectView&subjectId=602", SubjectDetailsFragment.class, "轻松一刻" },
				{ "netVideoView&netVideoId=1013", NetVideoDetailFragment.class, "微电影 归乡" },
				{ "musicView&musicId=2013", MusicDetailFragment.class, "茉莉花" },
				{ "announceView&702", CommonWebFragment.class, null } };
		for (Object[] push : pushes) {
			// Every push carries id "7", so the records can be counted together afterwards.
			Intent intent = new Intent(app, PushHandleActivity.class).putExtra(BootReceiver.PUSH_BEAN, new PushBean((String) push[0]))
					.putExtra(PushHandleActivity.PushID, "7");
			// The handler finishes itself once it has passed the push on to the running
			// BaseActivity.
			assertTrue(Robolectric.buildActivity(PushHandleActivity.class, intent).setup().get().isFinishing());
			assertTrue((String) push[0], opens((Class<?>) push[1]));
			if (push[2] != null) {
				assertTrue(push[0] + " shows " + push[2], shows((String) push[2]));
			}
		}
		// The announce push ran last, so its web page is on screen and has loaded notice 702.
		WebView page = (WebView) activity.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("index/ann.html?Look_Notice_Id=702"));
		// Ten pushes with two records each give 20.
		assertEquals("each open is recorded twice (the open and its score)", 20, MbpServer.requests().stream()
				.filter(r -> r.startsWith("Push_startRecord02") && List.of(r.split(" ")).contains("pushId=7")).count());

		Object shown = activity.getStackManager().getmCurrentFragment();
		// A second announce push arrives while the announce web page is still showing.
		Robolectric.buildActivity(PushHandleActivity.class, new Intent(app, PushHandleActivity.class)
				.putExtra(BootReceiver.PUSH_BEAN, new PushBean("announceView&701")).putExtra(PushHandleActivity.PushID, "8")).setup();
		AppRun.waitFor(() -> false, 40);
		// Forty wait steps pass with no page change, so the fragment must be the same object as
		// before.
		assertEquals("a push for the page type on screen is dropped", shown, activity.getStackManager().getmCurrentFragment());
	}

	@Test
	public void aBookedProgrammesAlarmBecomesANotificationThatOpensItsChannel() {
		home();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<String> wakeUps = alarms.getScheduledAlarms().stream()
				.map(a -> shadowOf(a.operation).getSavedIntent().getStringExtra("PushHandleID")).toList();
		assertTrue("the start sets the 7- and 15-day wake-up reminders", wakeUps.containsAll(List.of("10007", "10015")));

		activity.findViewById(R.id.bottom_menu_radio_sort).performClick();
		assertTrue(shows("综合频道"));
		ListView channels = ((PullToRefreshListView) activity.findViewById(R.id.tv_online_listview)).getListView();
		// The first data row comes after the list's header views, so its position is the header
		// count.
		int row = channels.getHeaderViewsCount();
		channels.performItemClick(channels.getAdapter().getView(row, null, channels), row, 0);
		assertTrue(shows("节目单"));
		GridView days = (GridView) activity.findViewById(R.id.tv_live_list_pager_timelist);
		assertTrue(AppRun.waitFor(() -> days.getAdapter() != null));
		// Day index 1 holds the programme at 00:00 tomorrow that this test books.
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 0);
		AppRun.waitFor(() -> false, 20);
		assertTrue(shows("夜间剧场"));
		// Clicks the booking button of the first visible programme row.
		firstShown(activity.getWindow().getDecorView(), R.id.live_pro_isOrder).performClick();
		assertTrue(AppRun.waitFor(() -> !app.getSharedPreferences("wltOrderInfos", 0).getAll().isEmpty()));
		assertEquals("预约成功，节目开始前会提醒您", ShadowToast.getTextOfLatestToast());
		// The booking is stored under the programme id as the only key in wltOrderInfos. That id
		// is matched in Tip_add and later appears negated in Integral_order.
		String booked = app.getSharedPreferences("wltOrderInfos", 0).getAll().keySet().iterator().next();
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Tip_add") && r.contains("programId=" + booked)));

		ShadowAlarmManager.ScheduledAlarm alarm = reminder(alarms);
		// Builds tomorrow at 00:00:00.000 in local time. For example, at 15:30 today the alarm is
		// expected at 23:50 today.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		assertEquals("ten minutes before tomorrow's 00:00", start.getTimeInMillis() - 10 * 60 * 1000, alarm.triggerAtTime);

		// Broadcasting the saved intent delivers what the alarm would fire.
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		AppRun.idle();
		// The reminder notification uses the id of the R.string.app_name resource.
		Notification notification = notification(R.string.app_name);
		assertEquals("《夜间剧场》 将于00:00播出，请请及时观看!", shadowOf(notification).getContentText().toString());
		assertTrue("the booking is used up", app.getSharedPreferences("wltOrderInfos", 0).getAll().isEmpty());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back leaves the live page. The short wait must time out, which proves the page is not
		// already showing before the notification is tapped.
		assertFalse(AppRun.waitFor(() -> activity.getStackManager().getmCurrentFragment() instanceof LiveTVDetailFragment, 5));
		// The reminder's tap intent goes to PushHandleActivity, which opens the channel. It sends
		// Integral_order with the negated programme id and toasts a booking success.
		Robolectric.buildActivity(PushHandleActivity.class, tapped(notification)).setup();
		assertTrue(opens(LiveTVDetailFragment.class));
		assertTrue(shows("综合频道"));
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Integral_order") && r.contains("programId=-" + booked)));
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheAppClosedAReminderStartsTheAppOnItsChannel() {
		PushBean programme = new PushBean("liveVideoView&liveVideoId=2");
		programme.setYuyue(true);
		programme.setFromType("Appointment");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The reminder fires in one hour. Its last argument, -200502, comes back in the
		// Integral_order request as programId=-200502.
		BootReceiver.addFutureAlarm(app, "《新闻直播间》 将于08:00播出，请请及时观看!", programme, System.currentTimeMillis() + 3600000, -200502);
		app.sendBroadcast(shadowOf(reminder(alarms).operation).getSavedIntent());
		AppRun.idle();

		// With no BaseActivity running, the handler starts one, and startedActivity builds that
		// started activity so the test can follow it.
		PushHandleActivity handler = Robolectric.buildActivity(PushHandleActivity.class, tapped(notification(R.string.app_name))).setup().get();
		activity = AppRun.startedActivity(handler, BaseActivity.class).get();
		assertTrue(opens(LiveTVDetailFragment.class));
		assertTrue(shows("新闻频道"));
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Integral_order") && r.contains("programId=-200502")));
	}
}
