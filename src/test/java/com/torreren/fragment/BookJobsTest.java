/*
 * Drives the book screens under Robolectric and offers public helpers that walk from a fresh
 * launch to the book list, a book's details and the reader, each step waiting until the next
 * screen has drawn. start must come first: it resets the MbpServer, stores the login state and
 * launches, and the other helpers work on the activity it returns. openReader chains openDetails
 * and openBookList. The reader's state is read by reflection on BookActivity's private fields, and
 * requests are matched with lastRequest and sent.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.activity.BookActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.BookPageFactory;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;
import com.torreren.weibo.SinaShouQuanActivity;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;

import mbp.MbpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The book jobs from the start: the book list (newest, hottest, categories, paging), a book's
 * details, and the bookmark list. The helpers also take BookReaderJobsTest to the reader.
 * NATIVE graphics: the reader lays its pages out with Paint.breakText, which the legacy shadow
 * does not measure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {

	/** A returning user (logged in through the saved auto-login of 13800000001 when asked), on the home page. */
	public static BaseActivity start(boolean loggedIn) throws Exception {
		// start does its own server reset, so tests and other classes that use these helpers need
		// no setUp.
		MbpServer.ensureStarted();
		MbpServer.reset();
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		if (loggedIn) {
			// The login is stored before launch so the app finds it at startup; with loggedIn
			// false nothing is written.
			SharedPreUtils.setStringToPre(RuntimeEnvironment.getApplication(), "autoLogin", Base64.getEncoder()
					.encodeToString("13800000001:e10adc3949ba59abbe56e057f20f883e".getBytes()));
		}
		BaseActivity a = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		// When logged in, it also waits for isLogined, so no test acts before the auto-login has
		// finished.
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(a) && (!loggedIn || a.isLogined())));
		return a;
	}

	/** Home page "图书 更多" → the newest grid with its first page. */
	public static GridView openBookList(BaseActivity a) {
		// The book section must be visible before its title can be clicked.
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.recommend_bookTitle).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.recommend_bookTitle).performClick();
		// The null check comes first because the grid only exists once the list page opens; any
		// child means the first page has been laid out.
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.book_fp_gl_new) != null && grid(a, R.id.book_fp_gl_new).getChildCount() > 0));
		return grid(a, R.id.book_fp_gl_new);
	}

	/** The book at this place of the newest grid, its details loaded. */
	public static void openDetails(BaseActivity a, int position) {
		GridView grid = openBookList(a);
		// The position doubles as the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// A non-empty title shows that the details request has answered.
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.bookContent_bookTitle) != null
				&& ((TextView) a.findViewById(R.id.bookContent_bookTitle)).getText().length() > 0));
	}

	/** "阅读" on that book: the reader, its first page drawn. */
	public static BookActivity openReader(BaseActivity a, int position) {
		openDetails(a, position);
		a.findViewById(R.id.bookContent_read).performClick();
		return reader(AppRun.startedActivity(a, BookActivity.class).get());
	}

	public static BookActivity reader(BookActivity b) {
		// A non-null pagefactory shows that the reader has prepared its pages.
		assertTrue(AppRun.waitFor(() -> field(b, "pagefactory") != null));
		return b;
	}

	public static BookPageFactory page(BookActivity b) {
		return field(b, "pagefactory");
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Walks backwards so the first match is the newest. An empty string is returned instead of
	 * null, so sent on a missing request returns false whenever it is given parameters.
	 */
	public static String lastRequest(String cls) {
		List<String> requests = MbpServer.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).startsWith(cls + " ")) {
				return requests.get(i);
			}
		}
		return "";
	}

	/** True when the request carries every one of these k=v parameters. */
	public static boolean sent(String request, String... params) {
		for (String p : params) {
			// Spaces around each k=v match whole tokens only, so beginNum=2 does not match
			// beginNum=20. The space after the class name, which lastRequest requires, puts a
			// space before the first parameter too. With no parameters the method returns true.
			if (!(request + " ").contains(" " + p + " ")) {
				return false;
			}
		}
		return true;
	}

	private static GridView grid(BaseActivity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	private static ListView openBookmarks(BaseActivity a) {
		// The person tab holds the bookmark entry.
		a.findViewById(R.id.bottom_menu_radio_person).performClick();
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.grgl_userMark) != null));
		a.findViewById(R.id.grgl_userMark).performClick();
		// The header's right text turns visible once the bookmark page is set up, so waiting for
		// it avoids clicking too early.
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.bookMark_pullListView) != null
				&& a.getHeadRightText().getVisibility() == View.VISIBLE));
		return ((PullToRefreshListView) a.findViewById(R.id.bookMark_pullListView)).getListView();
	}

	@Test
	public void theBookListShowsNewestAndHottestByCategoryAndPagesOnPullUp() throws Exception {
		BaseActivity a = start(false);
		GridView newest = openBookList(a);
		// 20 of the 21 books came; the grid shows whole rows of three, the newest first
		assertEquals(18, newest.getAdapter().getCount());
		assertEquals("平凡的日子", AppRun.texts(newest).get(0));
		// Selecting the last item puts the grid at its end, so the drag becomes a pull-up.
		newest.setSelection(17);
		AppRun.waitFor(() -> false, 4);
		View pull = a.findViewById(R.id.book_fp_gl_new);
		long t = SystemClock.uptimeMillis();
		// DOWN at y=350, five moves of 60px each up to y=50, then UP at 50, all within 80ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
		for (int i = 1; i <= 5; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 350 - 60 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 50, 0));
		// 21 books in total means the second page added the last one.
		assertTrue(AppRun.waitFor(() -> newest.getAdapter().getCount() == 21));
		// The second page starts at 20, after the 20 books of the first request.
		assertTrue(sent(lastRequest("Book_list"), "beginNum=20"));

		a.findViewById(R.id.booklist_second).performClick(); // 小说
		assertTrue(AppRun.waitFor(() -> newest.getAdapter().getCount() == 2));
		// Each cell gives a title and then an author.
		assertEquals("[平凡的日子, 李明, 海边的灯塔, 王芳]", AppRun.texts(newest).toString());

		a.getSortTypeLayout().performClick();
		// The sort choices sit in a popup, reached through the application shadow.
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sort.getContentView().findViewById(R.id.sort_type_hot).performClick();
		GridView hottest = grid(a, R.id.book_fp_gl_order);
		// The hottest order fills a separate grid, so its own count and children are awaited.
		assertTrue(AppRun.waitFor(() -> hottest.getAdapter().getCount() == 2 && hottest.getChildCount() == 2));
		assertEquals("[海边的灯塔, 王芳, 平凡的日子, 李明]", AppRun.texts(hottest).toString());
		assertEquals("最热", a.getSortTypeName().getText().toString());

		// A book tapped while 全部 reloads the lists opens the book the grid shows.
		a.findViewById(R.id.booklist_first).performClick();
		hottest.performItemClick(hottest.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.bookContent_bookTitle) != null
				&& "海边的灯塔".equals(((TextView) a.findViewById(R.id.bookContent_bookTitle)).getText().toString())));
	}

	@Test
	public void aBooksDetailsShowItsDescriptionAndCommentsAndCollectAndShare() throws Exception {
		BaseActivity a = start(true);
		openDetails(a, 0);
		List<String> texts = AppRun.texts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("作者：李明") && texts.contains("出版社：文艺出版社")
				&& texts.contains("　　一座小城里普通人家的四季故事。"));

		// The comment tab fills the details area with reader comments.
		a.findViewById(R.id.right_comment).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(a.findViewById(R.id.book_content_details)).contains("读来很亲切。")));

		a.findViewById(R.id.bookContent_selectButton).performClick();
		assertTrue(AppRun.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		// The request text is the failure message, so a wrong parameter shows up in it.
		assertTrue(lastRequest("Collection_add"), sent(lastRequest("Collection_add"), "programType=book", "programId=3001"));

		ImageView share = (ImageView) a.findViewById(R.id.detail_share_button);
		assertTrue(share.isShown() && share.getDrawable() != null);
		share.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView choices = (GridView) popup.getContentView().findViewById(R.id.share_container);
		choices.performItemClick(choices.getChildAt(0), 0, 0); // 新浪微博
		// Sharing starts the Weibo authorization activity, with the book's type and id as extras.
		Intent sina = shadowOf(a).getNextStartedActivity();
		assertEquals(SinaShouQuanActivity.class.getName(), sina.getComponent().getClassName());
		assertEquals("book", sina.getStringExtra("programType"));
		assertEquals("3001", sina.getStringExtra("programId"));
	}

	@Test
	public void readingNeedsANetwork() throws Exception {
		BaseActivity a = start(false);
		openDetails(a, 0);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.bookContent_read).performClick();
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		// The reader was not started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theBookmarkListReopensTheBookAtTheSavedPlace() throws Exception {
		BaseActivity a = start(true);
		ListView marks = openBookmarks(a);
		List<String> texts = AppRun.texts(marks);
		assertTrue(texts.toString(), texts.contains("平凡的日子") && texts.contains("第一章  春"));
		int row = marks.getHeaderViewsCount() + 1; // the older one: 平凡的日子, chapter 1 at character 25
		marks.performItemClick(marks.getChildAt(row), row, row);
		BookActivity b = reader(AppRun.startedActivity(a, BookActivity.class).get());
		// order holds the chapter number as a string.
		assertEquals("1", field(b, "order"));
		// The page opens at the saved character offset, 25.
		assertEquals(25, page(b).getCurPostionBeg());
		assertFalse("no menu over a reopened page", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void deletingBookmarksRemovesTheirRowsUntilTheListIsEmpty() throws Exception {
		BaseActivity a = start(true);
		ListView marks = openBookmarks(a);
		// Tapping the right header text turns on edit mode, and the label changes to 完成.
		a.getHeadRightText().performClick();
		assertEquals("完成", a.getHeadRightText().getText().toString());
		// Two bookmarks exist: each pass deletes the first row below the headers, confirms, and
		// expects 1 and then 0 to remain; header and footer views are left out of the count.
		for (int left = 1; left >= 0; left--) {
			marks.getChildAt(marks.getHeaderViewsCount()).findViewById(R.id.close_order).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The condition never holds; the call only lets the deletion request and the list
			// refresh run.
			AppRun.waitFor(() -> false, 2);
			assertEquals(left, marks.getAdapter().getCount() - marks.getHeaderViewsCount() - marks.getFooterViewsCount());
		}
		// Once the list is empty, the empty-list view shows and the edit button is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bookMark_no_list).getVisibility());
		assertEquals(View.GONE, a.getHeadRightText().getVisibility());
	}
}
