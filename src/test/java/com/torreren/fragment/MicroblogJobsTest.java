/*
 * Tests the microblog lists opened from the home page's 第一资讯 title and the detail page they lead
 * to, against MbpServer data. lists() builds on HomeJobsTest.home() and waits until the newest
 * list has rows. The paging test adds older rows so that a second page exists. The detail tests
 * move to the next and previous items with horizontal swipes on the WebView and count
 * Microblogging_viewNext requests to know each move was fetched. The server is reset after every
 * test.
 */
package com.torreren.fragment;

import static com.torreren.fragment.HomeJobsTest.current;
import static com.torreren.fragment.HomeJobsTest.home;
import static com.torreren.fragment.HomeJobsTest.pageLoads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.Microblog;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.views.PullToRefreshListView;

import java.time.LocalDate;
import java.util.Map;

import mbp.MbpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "第一资讯": the newest and hottest lists with paging, and a microblog's detail page. */
@RunWith(RobolectricTestRunner.class)
public class MicroblogJobsTest {

	@After
	public void resetServer() throws Exception {
		MbpServer.reset();
	}

	/** The home page's "第一资讯" title opens the lists. */
	private static BaseActivity lists() {
		BaseActivity activity = home();
		activity.findViewById(R.id.recommend_microblogTitle).performClick();
		// Polls until the list view exists and holds at least one data row, so callers can read
		// rows at once.
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.microblogPullList_new) != null
				&& count(list(activity, R.id.microblogPullList_new)) > 0));
		return activity;
	}

	private static ListView list(BaseActivity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getListView();
	}

	/** Rows of data in a pull list (its header and footer left out). */
	private static int count(ListView list) {
		// The adapter counts a header and a footer besides the rows, so 22 entries mean 20 rows;
		// with no adapter yet the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String name(ListView list, int row) {
		// Adds 1 to skip the header at position 0, so row 0 is the first item.
		return ((Microblog) list.getItemAtPosition(row + 1)).getMicroblogName();
	}

	private static void swipe(View view, float fromX, float toX) {
		// A horizontal drag at y=300: DOWN, five MOVE events 20 ms apart, then UP at 100 ms; from
		// 600 to 100 each step moves 100 px left.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void newestAndHottestListsPage() {
		MbpServer.ensureStarted();
		// Twenty rows dated 11 to 30 days back, older than the six rows already there: the first
		// page shows the 20 newest, and "more" adds the other 6, ending with 往期资讯20, the oldest.
		for (int i = 1; i <= 20; i++) {
			MbpServer.insert("Microblog", "microblogId", Map.of("microblogName", "往期资讯" + i, "microblogType", "51",
					"createTime", LocalDate.now().minusDays(10 + i) + " 09:00:00", "flagImgBak", "img/m/old.jpg", "popularNum", "1"));
		}
		BaseActivity activity = lists();
		ListView newest = list(activity, R.id.microblogPullList_new);
		assertEquals(20, count(newest));
		assertEquals("秋季养生小常识", name(newest, 0));
		assertTrue(AppRun.texts(newest).contains("秋季养生小常识"));
		// The rows, then their update time, are cached on the helper's queue thread; a "more"
		// before that finds the cache expired and reloads the first page instead.
		SqliteAbstractService<Microblog> dao = new SqliteAbstractService<Microblog>(activity);
		assertTrue(AppRun.waitFor(() -> dao.searchUpdateTimeByTableName("MicroblogListNewTable",
				new String[] { "mark" }, new String[] { "全部" }).length() > 0));
		// The footer is built through the adapter at its last position and clicked directly, with
		// no scrolling to reach it.
		View footer = newest.getAdapter().getView(newest.getAdapter().getCount() - 1, null, newest);
		footer.performClick();
		assertTrue(AppRun.waitFor(() -> count(newest) == 26));
		assertEquals("往期资讯20", name(newest, 25));
		// beginNum=20 shows the second page starts after the 20 rows already shown.
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("Microblogging_list") && r.contains("beginNum=20")));

		// The sort control opens a PopupWindow; choosing hot fills the other list,
		// microblogPullList_rec, and changes the label to 最热.
		activity.findViewById(R.id.sort_type_layout).performClick();
		PopupWindow sort = shadowOf(activity.getApplication()).getLatestPopupWindow();
		sort.getContentView().findViewById(R.id.sort_type_hot).performClick();
		assertTrue(AppRun.waitFor(() -> count(list(activity, R.id.microblogPullList_rec)) == 20));
		ListView hottest = list(activity, R.id.microblogPullList_rec);
		assertEquals("市区新开三条公交线路", name(hottest, 0));
		assertEquals("秋季养生小常识", name(hottest, 1));
		assertEquals("最热", ((TextView) activity.findViewById(R.id.sort_type_name)).getText().toString());
	}

	private static long nexts() {
		// The detail page sends this request for each item it shows, to learn the item's
		// neighbours.
		return MbpServer.requests().stream().filter(r -> r.startsWith("Microblogging_viewNext")).count();
	}

	/** Waits until the detail page shows the microblog and has asked for its next and previous ones. */
	private static void shows(BaseActivity activity, String name, long nextsBefore) {
		TextView title = (TextView) activity.findViewById(R.id.mic_titleName);
		assertTrue(name, AppRun.waitFor(() -> title.getVisibility() == View.VISIBLE
				&& name.equals(title.getText().toString()) && nexts() > nextsBefore));
		// A fixed pause lets the response settle before the next swipe.
		AppRun.waitFor(() -> false, 4);
	}

	@Test
	public void aMicroblogsDetailGoesToNextPreviousAndRelatedItems() {
		BaseActivity activity = lists();
		ListView newest = list(activity, R.id.microblogPullList_new);
		int row = 1;
		// Walks positions from 1, past the header, to the row whose item id is 5002.
		while (newest.getItemIdAtPosition(row) != 5002) {
			row++;
		}
		newest.performItemClick(null, row, 5002);
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof MicroblogDetailsFragment && current(activity).getView() != null));
		WebView page = (WebView) activity.findViewById(R.id.mic_content);
		pageLoads(page);
		shows(activity, "周末图书馆延长开放", 0);
		assertEquals("本地", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		ListView related = (ListView) activity.findViewById(R.id.mic_aboutContent);
		assertEquals(2, related.getAdapter().getCount());
		assertTrue(MbpServer.requests().stream().anyMatch(r -> r.startsWith("CustomerVisit_add02") && r.contains("visitValue=5002")));

		// A left swipe moves to the next item, and a right swipe to the previous one.
		swipe(page, 600, 100);
		shows(activity, "市区新开三条公交线路", nexts());
		swipe(page, 600, 100);
		// At the last item a further left swipe only shows the micro_detail_last toast.
		AppRun.idle();
		assertEquals(activity.getString(R.string.micro_detail_last), ShadowToast.getTextOfLatestToast());
		swipe(page, 100, 600);
		shows(activity, "周末图书馆延长开放", nexts());
		swipe(page, 100, 600);
		shows(activity, "老城区道路改造完工", nexts());

		related.performItemClick(null, 0, related.getItemIdAtPosition(0));
		View first = related.getAdapter().getView(0, related.getChildAt(0), related); // the row rebound in place
		// The tapped related row must be drawn with the details_list_item_select background.
		assertEquals(R.drawable.details_list_item_select,
				shadowOf(first.findViewById(R.id.tvdemand_content_layout).getBackground()).getCreatedFromResId());
		shows(activity, "市区新开三条公交线路", nexts());
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("咨询电话<a href=\"tel:12345\">12345</a>"));
	}

	@Test
	public void withoutNextAndPreviousOrANetworkTheDetailSaysSo() {
		BaseActivity activity = lists();
		// The first neighbour request fails, so after loading, the page shows the data_load_fail
		// toast.
		MbpServer.forceNext("Microblogging_viewNext", 500, "服务器忙");
		ListView newest = list(activity, R.id.microblogPullList_new);
		newest.performItemClick(null, 1, newest.getItemIdAtPosition(1));
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof MicroblogDetailsFragment && current(activity).getView() != null));
		WebView page = (WebView) activity.findViewById(R.id.mic_content);
		pageLoads(page);
		assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.data_load_fail))));

		// Offline, a swipe must send no request, show net_no_tip and leave the same title.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = MbpServer.requests().size();
		swipe(page, 600, 100);
		assertEquals(activity.getString(R.string.net_no_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(before, MbpServer.requests().size());
		assertEquals("秋季养生小常识", ((TextView) activity.findViewById(R.id.mic_titleName)).getText().toString());
	}
}
