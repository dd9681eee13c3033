/*
 * Tests the shell around BaseActivity against MbpServer: the start-up network dialog, the guide,
 * the bottom tabs, the header and back stack, the channel pages and their sorting, the error popup
 * with its retry, the loading dialog's timeout and auto-login. Each test starts from a reset
 * server and a returning user, then launches through AppRun.launch. home() launches on Wi-Fi and
 * waits for the home page. The helpers read live state and interact with the UI. page() returns
 * the stack manager's current fragment, texts() collects every text under the window, shows()
 * polls for one text, tap() clicks and idles, and back() presses back and waits. network() changes
 * the active network during a test, forceNext makes the server fail its next answer for one call,
 * and requested checks which calls the server has answered.
 */
package com.torreren.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;
import com.torreren.activity.LoginHelpActivity;
import com.torreren.fragment.HelpFragment;
import com.torreren.fragment.MoreHomeFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.SearchFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The app shell's jobs from the start: network check, guide, tabs, header, channel page, error popup, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	/**
	 * activity is set by home() or launch, and every helper dereferences it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private BaseActivity activity;

	/** A returning user (no guide). */
	@Before
	public void newProcess() throws Exception {
		MbpServer.ensureStarted();
		MbpServer.reset();
		// loginCount 1 skips the guide. The guide test sets it back to 0.
		SharedPreUtils.setIntToPre(app, "loginCount", 1);
	}

	private void home() {
		activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}

	private List<String> texts() {
		return AppRun.texts(activity.getWindow().getDecorView());
	}

	private boolean shows(String text) {
		return AppRun.waitFor(() -> texts().contains(text));
	}

	private Object page() {
		return activity.getStackManager().getmCurrentFragment();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		AppRun.idle();
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Ten wait steps let the fragment pop and the header update finish before the caller
		// checks them.
		AppRun.waitFor(() -> false, 10);
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	private static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// AppRun.NO_NETWORK gives a null active network, meaning no connection. Any other type is
		// reported as connected and available.
		shadowOf(manager).setActiveNetworkInfo(type == AppRun.NO_NETWORK ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The channel tab, its category popup, and a tap on category i. */
	private void category(int i) {
		// Switches to the channel tab only when its list page is not already current, so repeated
		// calls stay on the same page.
		if (!(page() instanceof NotScrollCommonListFragment)) {
			tap(R.id.bottom_menu_radio_sort);
			AppRun.waitFor(() -> false, 10);
		}
		// Read before any tap on select_channel_layout, so the channel popup must already be the
		// latest popup even while hidden.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.channelList);
		if (!popup.isShowing()) {
			tap(R.id.select_channel_layout);
		}
		assertTrue(popup.isShowing());
		// The row view from getView is passed with position i. The popup must close after the
		// choice.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
		AppRun.idle();
		assertFalse(popup.isShowing());
	}

	/** Whether the server has answered a call starting so (its forced failures are then left for the next). */
	private static boolean requested(String start) {
		return MbpServer.requests().stream().anyMatch(r -> r.startsWith(start));
	}

	private static View errorPopup() {
		RequestErrorPopWindow popup = RequestErrorPopWindow.getInstancErrorPopWindow();
		// Returns null when there is no popup instance, otherwise the root view that holds the
		// popup's image.
		return popup == null ? null : popup.netErrorImg.getRootView();
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		// Formats each digest byte as two lowercase hex digits, so the result is 32 characters.
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	@Test
	public void withNoNetworkOfflineViewingBuildsTheHomePageAndComeBackLaterCloses() {
		activity = AppRun.launch(AppRun.NO_NETWORK).get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no network, the neutral button offers offline viewing. Choosing it builds the home
		// page and its three tabs, and no install-record call is made.
		assertEquals("离线观看", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertNull("nothing loads before the choice", page());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppRun.waitFor(() -> page() instanceof RecomFragment));
		assertTrue(texts().containsAll(List.of("推荐", "频道", "我的")));
		assertFalse("offline: no install record", requested("InstallRecords_addAndroid"));

		// A second launch in the same process shows the dialog again. Its negative button finishes
		// the activity.
		activity = AppRun.launch(AppRun.NO_NETWORK).get();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("稍后再来", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartShowsTheFourGuidePagesAndOverScrollingTheLastOpensHome() {
		SharedPreUtils.setIntToPre(app, "loginCount", 0);
		activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		ActivityController<LoginHelpActivity> guide = AppRun.startedActivity(activity, LoginHelpActivity.class);
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.logh_vp);
		int[] pictures = { R.drawable.pic_guide_1, R.drawable.pic_guide_2, R.drawable.pic_guide_3, R.drawable.pic_guide_4 };
		assertEquals(4, pager.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i, false);
			AppRun.idle();
			ImageView shown = null;
			for (int c = 0; c < pager.getChildCount(); c++) {
				// The page on screen is the child whose left edge equals the pager's scroll
				// offset.
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					shown = (ImageView) pager.getChildAt(c);
				}
			}
			// Each of the four pages must show its own guide drawable, in order.
			assertEquals(pictures[i], shadowOf(shown.getDrawable()).getCreatedFromResId());
		}
		for (int i = 0; i < 5; i++) {
			assertFalse("the guide closes on the fifth drag past the end", guide.get().isFinishing());
			pager.beginFakeDrag();
			// A drag of -100 px moves toward a page after the last one. The assert before each
			// drag shows the first four leave the guide open.
			pager.fakeDragBy(-100);
			pager.endFakeDrag();
		}
		assertTrue(guide.get().isFinishing());
		assertEquals(1011, shadowOf(guide.get()).getResultCode());
		// Results between activities are not delivered here, so the guide's code 1011 and its
		// intent are passed back by hand.
		shadowOf(activity).receiveResult(new Intent(activity, LoginHelpActivity.class), 1011, shadowOf(guide.get()).getResultIntent());
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}

	@Test
	public void eachBottomTabLoadsItsPageAndMarksItsIcon() {
		home();
		tap(R.id.bottom_menu_radio_sort);
		assertTrue(shows("综合频道"));
		assertTrue(page() instanceof NotScrollCommonListFragment);
		assertEquals("电视直播", ((TextView) activity.findViewById(R.id.select_channel_text)).getText().toString());
		ImageView icon = (ImageView) activity.findViewById(R.id.bottom_menu_radio_sort_img);
		// The selected tab's icon switches to its present drawable.
		assertEquals(R.drawable.ic_nav_channel_present, shadowOf(icon.getDrawable()).getCreatedFromResId());

		tap(R.id.bottom_menu_radio_person);
		assertTrue(shows("我的收藏"));
		assertTrue(page() instanceof UserHomeFragment);
		assertTrue(texts().contains("未登录"));

		tap(R.id.bottom_menu_radio_recommend);
		assertTrue(AppRun.waitFor(() -> page() instanceof RecomFragment));
		assertTrue(shows("电视点播　更多 >"));
	}

	@Test
	public void headerButtonsOpenTheirPagesAndBackWalksTheStackRestoringHeaderAndTitle() {
		home();
		tap(R.id.search_button);
		assertTrue(shows("热门搜索"));
		assertTrue(page() instanceof SearchFragment);
		back();
		assertTrue(page() instanceof RecomFragment);
		// After returning from search, the whole home header and the bottom bar are visible again.
		for (int id : new int[] { R.id.base_title, R.id.search_button, R.id.index_recent_view_button, R.id.title_logo, R.id.base_botoom }) {
			assertEquals(View.VISIBLE, visibility(id));
		}

		tap(R.id.index_recent_view_button);
		assertTrue(shows("暂无观看记录"));
		assertEquals("最近观看", title());
		// Pages opened from the header show a back button, which the home page hides again.
		assertEquals(View.VISIBLE, visibility(R.id.relativLayout_back));
		tap(R.id.relativLayout_back);
		AppRun.waitFor(() -> false, 10);
		assertTrue(page() instanceof RecomFragment);
		assertEquals(View.GONE, visibility(R.id.relativLayout_back));

		tap(R.id.bottom_menu_radio_person);
		assertTrue(shows("设置"));
		activity.getWindow().getDecorView().findViewById(R.id.grgl_settings).performClick();
		assertTrue(shows("帮助中心"));
		activity.getWindow().getDecorView().findViewById(R.id.more_help).performClick();
		assertTrue(AppRun.waitFor(() -> page() instanceof HelpFragment));
		assertEquals("帮助中心", title());
		back();
		// Back from help goes to the settings page, which keeps its title and back button but
		// hides the bottom bar.
		assertTrue(page() instanceof MoreHomeFragment);
		assertEquals("设置", title());
		assertEquals(View.VISIBLE, visibility(R.id.relativLayout_back));
		assertEquals(View.GONE, visibility(R.id.base_botoom));
		back();
		assertTrue(page() instanceof UserHomeFragment);
		// The user page hides the header but shows the bottom bar.
		assertEquals("the user page has no header", View.GONE, visibility(R.id.base_title));
		assertEquals(View.VISIBLE, visibility(R.id.base_botoom));
		back();
		assertTrue("back on a tab page goes to the home page", page() instanceof RecomFragment);
		assertEquals(View.VISIBLE, visibility(R.id.base_title));
	}

	@Test
	public void theChannelPopupOpensEachListPage() {
		home();
		String[] labels = { "电视直播", "电视点播", "网络视频", "第一资讯", "音乐", "广播直播", "广播点播", "阅读", "咪咕音乐" };
		String[] rows = { "综合频道", "综艺大观", "办公室趣事", "市区新开三条公交线路", "流行金曲", "交通广播", "故事会", "海边的灯塔", "咪咕新歌榜" };
		for (int i = 0; i < labels.length; i++) {
			category(i);
			assertEquals(labels[i], ((TextView) activity.findViewById(R.id.select_channel_text)).getText().toString());
			assertTrue(labels[i] + ": " + texts(), shows(rows[i]));
			// Only categories 1, 2, 3 and 7 show the sort control.
			boolean sortable = i == 1 || i == 2 || i == 3 || i == 7;
			assertEquals(labels[i], sortable ? View.VISIBLE : View.GONE, visibility(R.id.sort_type_layout));
		}
	}

	@Test
	public void theSortButtonReordersTheListByPopularity() {
		home();
		category(2);
		assertTrue(shows("办公室趣事"));
		// The list starts in the newest order, shown as the sort name.
		assertEquals("最新", ((TextView) activity.findViewById(R.id.sort_type_name)).getText().toString());
		tap(R.id.sort_type_layout);
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(List.of("最新", "最热"), AppRun.texts(sort.getContentView()));
		sort.getContentView().findViewById(R.id.sort_type_hot).performClick();
		// Waits for the popularity label, which appears with the reordered rows.
		assertTrue(shows("人气："));
		assertFalse(sort.isShowing());
		assertEquals("最热", ((TextView) activity.findViewById(R.id.sort_type_name)).getText().toString());
		List<String> texts = texts();
		assertTrue(texts.toString(), texts.indexOf("足球集锦") < texts.indexOf("办公室趣事"));
		// The last recorded request must be the list reload, sorted by popularnum in descending
		// order.
		String last = MbpServer.requests().get(MbpServer.requests().size() - 1);
		assertTrue(last, last.startsWith("Video_list") && last.contains("sort=popularnum") && last.contains("dir=desc"));
	}

	@Test
	public void aServerFailureShowsTheErrorPopupWhoseRetryReplaysTheRequestAndFillsThePage() {
		home();
		// Waits until the home page's recommend list has been answered, so the forced failure is
		// left for the channel page's liveVideo call.
		assertTrue(AppRun.waitFor(() -> requested("LiveVideo_list programType=recommend")));
		// The next LiveVideo_list answer comes back with status 200 and a text body in place of
		// the list.
		MbpServer.forceNext("LiveVideo_list", 200, "服务器忙");
		tap(R.id.bottom_menu_radio_sort);
		assertTrue(AppRun.waitFor(() -> errorPopup() != null));
		View popup = errorPopup();
		assertEquals(R.drawable.ic_loading_failuretips, shadowOf(popup.findViewById(R.id.netError_img).getBackground()).getCreatedFromResId());
		// A server error shows the feedback icon. A lost network shows the network-settings button
		// instead, as the next test checks.
		assertEquals("a server error offers feedback", View.VISIBLE, popup.findViewById(R.id.fankui_img).getVisibility());
		assertFalse(texts().contains("综合频道"));

		popup.findViewById(R.id.load_img).performClick();
		AppRun.idle();
		// The retry first shows the loading dialog, then fills the page and closes both the dialog
		// and the popup.
		assertTrue("retry shows the loading dialog", BaseActivity.getProgressDialog().isShowing());
		assertTrue(shows("综合频道"));
		assertNull(RequestErrorPopWindow.getInstancErrorPopWindow());
		assertFalse(BaseActivity.getProgressDialog().isShowing());
		assertEquals("网络已恢复，当前使用WI-FI网络", ShadowToast.getTextOfLatestToast());
		// Two liveVideo list calls were made: the failed one and its replay.
		assertEquals(2, MbpServer.requests().stream().filter(r -> r.startsWith("LiveVideo_list programType=liveVideo")).count());
	}

	@Test
	public void withoutNetworkTheErrorPopupOffersSettingsAndItsRetryWaitsForTheNetwork() {
		home();
		category(0);
		assertTrue(shows("综合频道"));
		// The network is removed only after channel 0 has loaded, so the next category fails for
		// lack of a connection.
		network(AppRun.NO_NETWORK);
		category(2);
		assertTrue(AppRun.waitFor(() -> errorPopup() != null));
		View popup = errorPopup();
		assertEquals(R.drawable.network_failuretips, shadowOf(popup.findViewById(R.id.netError_img).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.set_network).getVisibility());

		popup.findViewById(R.id.load_img).performClick();
		AppRun.waitFor(() -> false, 10);
		// A retry while still offline keeps the popup and shows no loading dialog.
		assertNotNull("still offline: the popup stays", RequestErrorPopWindow.getInstancErrorPopWindow());
		assertFalse(BaseActivity.getProgressDialog().isShowing());

		// Once Wi-Fi is back, the same retry button loads the net-video list and clears the popup.
		network(ConnectivityManager.TYPE_WIFI);
		popup.findViewById(R.id.load_img).performClick();
		assertTrue(shows("办公室趣事"));
		assertNull(RequestErrorPopWindow.getInstancErrorPopWindow());
	}

	@Test
	public void aLoadingDialogLeftOpenClosesByItselfAfterFifteenSeconds() {
		home();
		category(0);
		assertTrue(shows("综合频道"));
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.tv_online_listview)).getListView();
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		assertTrue(shows("节目单"));
		GridView days = (GridView) activity.findViewById(R.id.tv_live_list_pager_timelist);
		// Waits for the first schedule answer, so the forced failure hits the click on day 2.
		assertTrue(AppRun.waitFor(() -> days.getAdapter() != null && requested("Broadcast_list")));
		MbpServer.forceNext("Broadcast_list", 200, "服务器忙");
		days.performItemClick(days.getAdapter().getView(2, null, days), 2, 0);
		// A failed schedule load shows the empty-schedule text.
		assertTrue(shows("　　暂无节目预告"));
		assertFalse("a failed programme load closes the dialog", BaseActivity.getProgressDialog().isShowing());
		// Opens the dialog by hand with nothing pending, so only its own timer can close it. More
		// than 10 s must pass.
		activity.showLoadingDialog(true);
		assertTrue(AppRun.waitFor(() -> BaseActivity.getProgressDialog().isShowing()));
		long shown = System.currentTimeMillis();
		assertTrue(AppRun.waitFor(() -> !BaseActivity.getProgressDialog().isShowing()));
		assertTrue(System.currentTimeMillis() - shown > 10000);
	}

	@Test
	public void autoLoginWithTheStoredPasswordLogsTheUserIn() throws Exception {
		// The stored value is the Base64 of "phone:md5hex", for example "13800000001:" followed by
		// 32 hex digits.
		SharedPreUtils.setStringToPre(app, "autoLogin",
				Base64.getEncoder().encodeToString(("13800000001:" + md5("123456")).getBytes(StandardCharsets.UTF_8)));
		home();
		assertTrue(AppRun.waitFor(() -> !ApplicationHelper.getApplicationHelper().isFirstLogin()));
		// The server receives the same hex digest as md5KeyPassword, next to the phone as
		// username.
		String sent = "md5KeyPassword=" + md5("123456");
		assertTrue(MbpServer.requests().toString(), MbpServer.requests().stream().anyMatch(r -> r.startsWith("Customer_verifiLand")
				&& r.contains("username=13800000001") && r.contains(sent)));
		assertEquals("1", ApplicationHelper.getApplicationHelper().getCustomerId());
		// The toast text begins with the success prefix and is followed by more text.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("自动登陆成功+"));
		tap(R.id.bottom_menu_radio_person);
		assertTrue(shows("演示用户"));
	}

	@Test
	public void aRefusedAutoLoginForgetsTheStoredPassword() throws Exception {
		// The server refuses md5("000000") for this user.
		SharedPreUtils.setStringToPre(app, "autoLogin",
				Base64.getEncoder().encodeToString(("13800000001:" + md5("000000")).getBytes(StandardCharsets.UTF_8)));
		home();
		// isFirstLogin turns false whether the login is accepted or refused, so this wait ends in
		// both tests.
		assertTrue(AppRun.waitFor(() -> !ApplicationHelper.getApplicationHelper().isFirstLogin()));
		assertEquals("", ApplicationHelper.getApplicationHelper().getCustomerId());
		// A refusal clears both the customer id and the stored autoLogin value.
		assertEquals("", SharedPreUtils.getPreStringInfo(app, "autoLogin"));
		tap(R.id.bottom_menu_radio_person);
		assertTrue(shows("未登录"));
	}
}
