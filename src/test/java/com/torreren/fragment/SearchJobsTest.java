/*
 * Tests the search page opened with the home header's search button: hot words, typed keywords
 * with result tabs and paging, history, empty results, scanned QR codes and server failures, all
 * against MbpServer rows. Each test calls openSearch(), which launches the app on Wi-Fi and waits
 * for the five hot words. A search then starts through type(), which uses the keyboard's search
 * key, or scan(), which feeds a generated QR frame to CaptureActivity. Results are read back as
 * on-screen text, and requests are matched by prefix. The @Before hook starts and resets the
 * server, so each test sees only the rows it adds itself.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.activity.CaptureActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.player.WeiboActivity;
import com.torreren.utils.SharedPreUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The search page's jobs, from the header's search button, on the stand-in's rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * Scanned URLs under this prefix lead to a search confirm (search/searchResult.jsp) or a
	 * detail page (tvDemand/...); a link outside it is offered as a web page instead.
	 */
	private static final String SITE = "http://s.tvportal.example/wapts/jsp/";

	@Before
	public void freshProcess() throws Exception {
		// Runs before every test, so even the first test begins with only the server's own rows
		// plus those it inserts.
		MbpServer.ensureStarted();
		MbpServer.reset();
	}

	@Test
	public void tappingAHotWordSearchesIt() {
		BaseActivity a = openSearch();
		// Compared as sets, so the order of the grid does not matter.
		assertEquals(Set.of("新闻", "综艺", "微电影", "故事会", "灯塔"), Set.copyOf(AppRun.texts(view(a, R.id.gv_hot_search))));
		tapText(view(a, R.id.gv_hot_search), "灯塔");
		assertTrue(AppRun.waitFor(() -> texts(a).contains("海边的灯塔")));
		assertEquals("灯塔", box(a).getText().toString());
		// Each tab label carries its result count in brackets; one book matches 灯塔.
		assertTrue(texts(a).toString(), texts(a).contains("图书(1)"));
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Search_resultList programType=book") && r.contains("content=灯塔")));
	}

	@Test
	public void aTypedKeywordIsKeptAndItsTabsListResultsThatOpenTheirPages() {
		BaseActivity a = openSearch();
		// The spaces around the keyword are dropped: the search runs and the history entry is
		// stored under 新闻 alone.
		type(a, " 新闻 ");
		assertTrue(AppRun.waitFor(() -> texts(a).contains("新闻广播")));
		assertTrue(a.getSharedPreferences("searchHistory", 0).getString("新闻", "").startsWith("新闻_-"));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(a, R.id.search_result_header_scroll)).getChildAt(0);
		// Only types with matches get a tab, each with its count.
		assertEquals(Arrays.asList("直播(2)", "点播(6)", "精彩专题(2)"), AppRun.texts(tabs));
		assertTrue(texts(a).contains("新闻频道"));
		tabs.getChildAt(2).performClick();
		assertTrue(AppRun.waitFor(() -> texts(a).contains("听新闻") && texts(a).contains("新闻精选")));
		tabs.getChildAt(0).performClick();
		assertTrue("a loaded tab shows again", AppRun.waitFor(() -> texts(a).contains("新闻频道") && !texts(a).contains("听新闻")));
		// Coming back to a loaded tab reuses its rows, so the live results were requested just
		// once.
		assertEquals(1, MbpServer.requests().stream().filter(r -> r.contains("programType=liveVideo_liveAudio")).count());
		tabs.getChildAt(1).performClick();
		assertTrue(AppRun.waitFor(() -> texts(a).contains("新闻联播 今日") && texts(a).contains("午间新闻 今日")));
		ListView list = ((com.torreren.views.PullToRefreshListView) view(a, R.id.search_pull_list)).getListView();
		int row = rowOf(list, "午间新闻 今日");
		// performItemClick takes the row's child view, whose index is the list position minus the
		// first visible position.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
		AppRun.idle();
		Fragment page = a.getStackManager().getmCurrentFragment();
		assertTrue(String.valueOf(page), page instanceof AudioDetailFragment);
		assertEquals("2001", page.getArguments().getString("programId"));
		assertTrue("the audio page shows its programme", AppRun.waitFor(() -> texts(a).contains("午间新闻")));
	}

	@Test
	public void aTabWithMoreThanTwentyResultsReachesThemAllThroughItsFooter() {
		// Twenty-five books matching 星河, each a day later than the one before: the first page
		// holds 20, and the footer at adapter position 21 (header at 0, rows 1 to 20) loads the
		// other 5.
		for (int i = 1; i <= 25; i++) {
			MbpServer.insert("Book", "bookId", Map.of("bookName", "星河纪事" + i, "author", "佚名", "bookImg", "img/b/3001.jpg",
					"createTime", String.format("2026-01-%02d 10:00:00", i)));
		}
		BaseActivity a = openSearch();
		type(a, "星河");
		assertTrue(AppRun.waitFor(() -> texts(a).contains("图书(25)")));
		ListView list = ((com.torreren.views.PullToRefreshListView) view(a, R.id.search_pull_list)).getListView();
		assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 2));
		list.getAdapter().getView(21, null, list).performClick();
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 25 + 2));
		// Position 25 is the last row, and it holds 星河纪事1, the earliest, so results run newest
		// first.
		assertEquals("星河纪事1", ((com.torreren.pojos.Book) list.getItemAtPosition(25)).getBookName());
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Search_resultList programType=book") && r.contains("beginNum=20")));
	}

	@Test
	public void historySearchesAgainAndIsClearedAfterTheConfirm() {
		BaseActivity a = openSearch();
		type(a, "灯塔");
		assertTrue(AppRun.waitFor(() -> texts(a).contains("海边的灯塔")));
		view(a, R.id.search_cancel).performClick();
		// Cancel leaves the results and shows the search content again.
		assertEquals(View.VISIBLE, view(a, R.id.search_content).getVisibility());
		box(a).performClick();
		// Tapping the box shows the history: the one keyword, then the row that clears it.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(view(a, R.id.sc_rl_list)).equals(Arrays.asList("灯塔", "清空搜索历史"))));
		ListView history = (ListView) view(a, R.id.sc_rl_list);
		history.getChildAt(0).performClick();
		assertTrue(AppRun.waitFor(() -> texts(a).contains("海边的灯塔")));
		assertEquals(View.GONE, view(a, R.id.sc_rl_list_container).getVisibility());
		// The trailing space counts only summary calls, not Search_resultList; two of them mean
		// the history tap ran the search again.
		assertTrue(AppRun.waitFor(() -> MbpServer.requests().stream().filter(r -> r.startsWith("Search_result ")).count() == 2));

		view(a, R.id.search_cancel).performClick();
		box(a).performClick();
		assertTrue(AppRun.waitFor(() -> history.getChildCount() == 2));
		// The second row is the clear row, which asks for confirmation before it empties the
		// history.
		history.getChildAt(1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确实要清空数据吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(a.getSharedPreferences("searchHistory", 0).getAll().isEmpty());
		box(a).performClick();
		// With the history empty, tapping the box keeps the history container hidden.
		assertEquals(View.GONE, view(a, R.id.sc_rl_list_container).getVisibility());
	}

	@Test
	public void withNoResultsTheRecommendationsShowAndOpen() {
		BaseActivity a = openSearch();
		type(a, "无此节目");
		// No result matches, so the page shows recommendations in thrid_layer instead of the
		// results layer.
		assertTrue(AppRun.waitFor(() -> texts(a).contains("办公室趣事")));
		assertEquals(View.VISIBLE, view(a, R.id.thrid_layer).getVisibility());
		assertEquals(View.GONE, view(a, R.id.second_layer).getVisibility());
		assertTrue(texts(a).containsAll(Arrays.asList("新闻联播 今日", "综艺大观 第十期")));
		ListView list = ((com.torreren.views.PullToRefreshListView) view(a, R.id.recommend_pull_list)).getListView();
		int row = rowOf(list, "办公室趣事");
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
		AppRun.idle();
		Fragment page = a.getStackManager().getmCurrentFragment();
		assertTrue(String.valueOf(page), page instanceof NetVideoDetailFragment);
		assertEquals("1011", page.getArguments().getString("videoId"));
		// from=Search tells the detail page it was opened from here.
		assertEquals("Search", page.getArguments().getString("from"));
	}

	@Test
	public void aScannedSearchCodeRunsTheSearchAfterTheConfirm() throws Exception {
		BaseActivity a = openSearch();
		scan(a, SITE + "search/searchResult.jsp?searchCont=灯塔&type=twoDimension");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认搜索【灯塔】?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(() -> texts(a).contains("海边的灯塔")));
		assertEquals("灯塔", box(a).getText().toString());
	}

	@Test
	public void scannedCodesOpenADetailPageALinkOrShowTheText() throws Exception {
		BaseActivity a = openSearch();
		scan(a, SITE + "tvDemand/tvDemand_Details.jsp?tvDemand_videoId=1004&type=twoDimension");
		// A detail-page code opens only after its confirm dialog is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Fragment page = a.getStackManager().getmCurrentFragment();
		assertTrue(String.valueOf(page), page instanceof TvDemandDetailsFragment);
		assertEquals("1004", page.getArguments().getString("tvDemand_videoId"));

		a.onBackPressed();
		// The result is ignored; the wait only gives the back press time to return to the search
		// page.
		AppRun.waitFor(() -> a.getStackManager().getmCurrentFragment() instanceof SearchFragment, 40);
		// A link outside SITE is offered as a web page to open in WeiboActivity.
		scan(a, "http://static.example/web/news.html");
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认打开网址http://static.example/web/news.html？", shadowOf(open).getMessage().toString());
		open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://static.example/web/news.html", web.getStringExtra("url"));

		// Text that is no link is only shown in a dialog.
		scan(a, "会员卡 8888");
		assertEquals("扫描结果为:会员卡 8888", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aBlankKeywordOrNoCameraIsRefusedWithATip() {
		BaseActivity a = openSearch();
		type(a, "   ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(a, R.id.search_content).getVisibility());
		// A blank keyword sends no request of either search kind.
		assertFalse(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Search_result")));

		// Without the camera feature, the scan button shows a toast and starts nothing.
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		view(a, R.id.drCode_button).performClick();
		assertEquals("未发现摄像头", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void serverFailuresShowTheErrorOverlayWhoseRetrySearchesAgain() {
		BaseActivity a = openSearch();
		// Status 200 with an empty body makes the search fail; the app shows the network-error
		// overlay, and tapping load_img searches again.
		MbpServer.forceNext("Search_result", 200, "");
		type(a, "新闻");
		assertTrue(AppRun.waitFor(() -> view(a, R.id.neterror).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, view(a, R.id.thrid_layer).getVisibility());
		view(a, R.id.load_img).performClick();
		assertTrue(AppRun.waitFor(() -> texts(a).contains("新闻广播")));
		assertEquals(View.GONE, view(a, R.id.neterror).getVisibility());

		// A failing tab load shows a toast and hides the result list.
		MbpServer.forceNext("Search_resultList", 200, "");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(a, R.id.search_result_header_scroll)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertTrue(AppRun.waitFor(() -> "搜索结果加载失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, view(a, R.id.search_pull_list).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private static BaseActivity openSearch() {
		// The same launch steps as HomeJobsTest.home(), but this waits only for the home page, not
		// its rows, before opening search.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		BaseActivity a = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(a)));
		a.findViewById(R.id.search_button).performClick();
		// Polls until the hot-word grid exists and all five words are laid out.
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.gv_hot_search) != null
				&& AppRun.texts(view(a, R.id.gv_hot_search)).size() == 5));
		return a;
	}

	private static View view(BaseActivity a, int id) {
		return a.findViewById(id);
	}

	private static AutoCompleteTextView box(BaseActivity a) {
		return (AutoCompleteTextView) view(a, R.id.search);
	}

	private static List<String> texts(BaseActivity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/** Types into the search box and presses the keyboard's search key. */
	private static void type(BaseActivity a, String text) {
		box(a).setText(text);
		// Calling onEditorAction with IME_ACTION_SEARCH reaches the box's editor listener as the
		// keyboard's search key would; idle then runs the work it posts.
		box(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.idle();
	}

	private static void tapText(View parent, String text) {
		ViewGroup group = (ViewGroup) parent;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Clicks the first child whose own texts include the word.
			if (AppRun.texts(group.getChildAt(i)).contains(text)) {
				group.getChildAt(i).performClick();
				return;
			}
		}
		// Fails with every text of the parent, which shows what was on screen instead.
		throw new AssertionError("no " + text + " in " + AppRun.texts(parent));
	}

	/** The list position (header counted) of the shown row holding the text. */
	private static int rowOf(ListView list, String text) {
		// Only rows now laid out on screen are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * The scan button with a camera: CaptureActivity opens, the host creates its preview surface
	 * and hands the camera one frame showing a QR code of the text; its result goes back to the app.
	 */
	private static void scan(BaseActivity a, String text) throws Exception {
		// With the camera feature on, the scan button starts CaptureActivity instead of showing
		// the no-camera toast.
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		view(a, R.id.drCode_button).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, started).setup();
		CaptureActivity capture = controller.get();
		// Robolectric creates no surfaces, so every registered callback gets surfaceCreated by
		// hand, which is what opens the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(capture.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertNotNull("the camera opens", camera);
		// The frame is sized to the preview size, so its buffer length is what the preview
		// callback expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(20, shadowOf(capture).getResultCode());
		assertEquals("QR_CODE", shadowOf(capture).getResultIntent().getStringExtra("format"));
		// Delivers the capture's result code and intent to the search activity as its
		// onActivityResult would get them.
		shadowOf(a).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		AppRun.idle();
	}

	/** An NV21 preview frame: the code in dark on light in the luminance plane, grey chroma. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code covers three quarters of the shorter side: a 640x480 preview gives a 360 px
		// square.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 holds width*height luminance bytes, followed by half as many interleaved chroma
		// bytes: 640x480 gives 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 128 is neutral chroma; the luminance part is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		// Centres the code: with 640x480 and a 360 px code, left is 140 and top is 60.
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && y >= top && x - left < code.getWidth() && y - top < code.getHeight()
						&& code.get(x - left, y - top);
				// Only the luminance plane is written: 0 for a dark module, 255 for light, leaving
				// the chroma grey.
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}
}
