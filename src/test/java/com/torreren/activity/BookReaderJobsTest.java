/*
 * Drives the book reader through helpers from BookJobsTest. openReader opens a book's reader, and
 * each test then taps the page view at a fraction of its width. After each tap it reads the
 * chapter from the reader's "order" field and the page's start offset from getCurPostionBeg. It
 * also checks toasts, the reader's popup menu and the requests the server received. tap idles the
 * main looper after its down/up pair, so every helper that taps leaves the reader settled before
 * its asserts. The tests save a bookmark only after start(true) and expect a login prompt after
 * start(false).
 */
package com.torreren.activity;

import static com.torreren.fragment.BookJobsTest.field;
import static com.torreren.fragment.BookJobsTest.lastRequest;
import static com.torreren.fragment.BookJobsTest.openReader;
import static com.torreren.fragment.BookJobsTest.page;
import static com.torreren.fragment.BookJobsTest.reader;
import static com.torreren.fragment.BookJobsTest.sent;
import static com.torreren.fragment.BookJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading 平凡的日子 (a preface, then chapter 1 over three pages, then chapter 2) from its details
 * page: page turns, chapters, font size, day/night, the catalogue and saving a bookmark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderJobsTest {

	/** A tap on the page at this fraction of its width: left third back, middle the menu, right third forward. */
	private static void tap(BookActivity b, float x) {
		// Both events share down time t and fall at half the page height, so only x chooses the
		// zone. For example, 0.9f lands in the right third and turns forward.
		View page = pageView(b);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * x, page.getHeight() / 2f, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() * x, page.getHeight() / 2f, 0));
		// Runs the queued main-thread work, so the turn has been applied before the caller reads
		// the page.
		AppRun.idle();
	}

	/**
	 * The page is taken as the first child of the content frame. A new chapter replaces this
	 * child, which is what turnTo watches for.
	 */
	private static View pageView(BookActivity b) {
		return ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * A marker for turnTo: with it, the expected start is read from page(b).getLastPageBufBegin()
	 * instead of being passed in.
	 */
	private static final int LAST = -1;

	/** A tap that shows this chapter at this place or its LAST page (a new chapter comes as a new page view). */
	private static void turnTo(BookActivity b, float x, String order, int pageStart) {
		// The old view is kept so that a chapter change can be seen as a replaced page view.
		View before = pageView(b);
		boolean newChapter = !order.equals(field(b, "order"));
		tap(b, x);
		// Waits only when the expected order differs from the current one. Within one chapter, the
		// left side of the || already passes.
		assertTrue(!newChapter || AppRun.waitFor(() -> pageView(b) != before));
		assertEquals(order, field(b, "order"));
		// For example, turnTo(b, 0.1f, "1", LAST) from chapter 2 expects the start of chapter 1's
		// last page.
		assertEquals(pageStart == LAST ? page(b).getLastPageBufBegin() : pageStart, page(b).getCurPostionBeg());
	}

	/** A tap forward (back) to the next (previous) page of the same chapter; where it starts. */
	private static int turn(BookActivity b, boolean forward) {
		int before = page(b).getCurPostionBeg();
		tap(b, forward ? 0.9f : 0.1f);
		// A forward turn must raise the start offset, and a back turn must not raise it. A tap
		// that does nothing therefore fails a forward turn.
		assertTrue(forward == page(b).getCurPostionBeg() > before);
		return page(b).getCurPostionBeg();
	}

	private static PopupWindow menu() {
		// Takes the application's most recent popup, which these tests treat as the reader's menu.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The reader's menu, which opens by itself over the first page read: a tap between its bars closes it. */
	private static void closeMenu() {
		View bars = menu().getContentView();
		long t = SystemClock.uptimeMillis();
		// x = 100 at half the bars' height is meant to fall between the top and bottom bars, and
		// the menu must then be dismissed.
		bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bars.getHeight() / 2f, 0));
		bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, bars.getHeight() / 2f, 0));
		assertFalse(menu().isShowing());
	}

	private static View menuButton(int id) {
		return menu().getContentView().findViewById(id);
	}

	/** The colour of the page as drawn, at its top left corner. */
	private static int corner(BookActivity b) {
		View page = pageView(b);
		Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shot));
		// Pixel (5, 5) samples the page background near its corner. The tests expect 0xfff5ecd7 by
		// day and 0xff1e1e1e at night.
		return shot.getPixel(5, 5);
	}

	@Test
	public void pagesTurnForwardAndBackAcrossTheChapters() throws Exception {
		BookActivity b = openReader(start(false), 0);
		assertTrue(menu().isShowing());
		assertTrue(AppRun.texts(menu().getContentView()).contains("平凡的日子"));
		closeMenu();
		// Both the field value "0" and the request's orders=0 name the first catalogue entry.
		assertEquals("0", field(b, "order")); // the preface, the first entry of the catalogue
		assertTrue(sent(lastRequest("Chapter_content"), "orders=0"));

		// The first forward tap from the preface loads chapter 1 at offset 0, and the reader
		// toasts that it is loading the next chapter.
		turnTo(b, 0.9f, "1", 0);
		assertEquals("加载下一章", ShadowToast.getTextOfLatestToast());
		int second = turn(b, true);
		int third = turn(b, true);
		// Back from the third page returns exactly to the recorded start of the second page, and
		// forward returns to the third.
		turnTo(b, 0.1f, "1", second);
		turnTo(b, 0.9f, "1", third);
		turnTo(b, 0.9f, "2", 0);
		// Chapter 2 is last and fits on one page, so a second forward tap keeps order "2" at
		// offset 0 and toasts the last-page message.
		turnTo(b, 0.9f, "2", 0);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		// Going back across a chapter boundary lands on the previous chapter's last page, not its
		// first.
		turnTo(b, 0.1f, "1", LAST); // back into chapter 1 at its last page
		assertEquals("加载上一章", ShadowToast.getTextOfLatestToast());
		assertTrue(page(b).getCurPostionBeg() > second);
		// Two back turns reach a page with offset above 0 and then offset 0, which matches chapter
		// 1's three pages.
		assertTrue(turn(b, false) > 0);
		assertEquals(0, turn(b, false));
		turnTo(b, 0.1f, "0", 0);
		// At the preface's first page, a back tap stays at offset 0 and shows the first-page
		// toast.
		turnTo(b, 0.1f, "0", 0);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

		// A second back press before the reader is gone leaves it the same way.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The second key press arrives while the activity is already finishing, and it must not
		// change that state.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(b.isFinishing());
	}

	@Test
	public void fontSizeAndDayOrNightChangeThePage() throws Exception {
		BookActivity b = openReader(start(false), 0);
		closeMenu();
		turnTo(b, 0.9f, "1", 0);
		int second = turn(b, true);
		turnTo(b, 0.1f, "1", 0);
		// A middle tap reopens the menu, whose buttons are then looked up in the latest popup.
		tap(b, 0.5f);
		menuButton(R.id.btn_pick_big).performClick();
		menuButton(R.id.btn_pick_big).performClick();
		// Two clicks of the enlarge button store 44 under "fonts" in the "popupWindow"
		// preferences.
		assertEquals(44L, b.getSharedPreferences("popupWindow", Context.MODE_PRIVATE).getLong("fonts", 0));
		// Larger letters put less text on the first page, so the next page starts earlier than the
		// earlier second page did.
		assertTrue("larger letters: fewer on a page", turn(b, true) < second);

		assertEquals(0xfff5ecd7, corner(b));
		tap(b, 0.5f);
		menuButton(R.id.btn_pick_yewan).performClick();
		assertEquals(0xff1e1e1e, corner(b));
		menuButton(R.id.btn_pick_baitian).performClick();
		assertEquals(0xfff5ecd7, corner(b));

		// Clicks at most 12 more times and stops at the maximum-size toast. The size field then
		// holds 62.
		for (int taps = 0; taps < 12 && !"字体已经是最大了".equals(ShadowToast.getTextOfLatestToast()); taps++) {
			menuButton(R.id.btn_pick_big).performClick();
		}
		assertEquals("字体已经是最大了", ShadowToast.getTextOfLatestToast());
		assertEquals(62, (int) (Integer) field(b, "fonts"));
	}

	@Test
	public void theCatalogueJumpsToAChapter() throws Exception {
		BookActivity b = openReader(start(false), 0);
		// The menu is not closed in this test, so the catalogue button can be clicked straight
		// away.
		menuButton(R.id.btn_pick_mulu).performClick();
		MuluActivity mulu = AppRun.startedActivity(b, MuluActivity.class).get();
		ListView rows = (ListView) mulu.findViewById(R.id.mulu_listview);
		// Each row holds two texts, a chapter label and its title, so three rows give six strings.
		assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 3));
		assertEquals("[序言, 写在前面, 第一章, 春, 第二章, 夏]", AppRun.texts(rows).toString());
		// The marker shows on row 0, the chapter being read.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.capture_now_selected).getVisibility());

		// Choosing row 2 finishes the catalogue and starts the reader again with
		// FLAG_ACTIVITY_CLEAR_TOP. The new reader opens order "2" at offset 0.
		rows.getChildAt(2).performClick();
		assertTrue(mulu.isFinishing());
		Intent jump = shadowOf(mulu).peekNextStartedActivity();
		assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		BookActivity chapter = reader(AppRun.startedActivity(mulu, BookActivity.class).get());
		assertEquals("2", field(chapter, "order"));
		assertEquals(0, page(chapter).getCurPostionBeg());
		assertTrue(sent(lastRequest("Chapter_content"), "orders=2"));
	}

	@Test
	public void aBookmarkSavesTheChapterAndPageOnTheServer() throws Exception {
		BookActivity b = openReader(start(true), 0);
		closeMenu();
		turnTo(b, 0.9f, "1", 0);
		int second = turn(b, true);
		tap(b, 0.5f);
		menuButton(R.id.alert_dialog_save).performClick();
		assertEquals("书签已添加", ShadowToast.getTextOfLatestToast());
		// The bookmark request is sent asynchronously, so the test waits for it. Its position must
		// equal the start offset of the second page of chapter 1.
		assertTrue(AppRun.waitFor(() -> sent(lastRequest("BookMark_add"), "bookId=3001", "chapterIndex=1", "position=" + second)));
	}

	@Test
	public void aBookmarkNeedsALogin() throws Exception {
		BookActivity b = openReader(start(false), 0);
		menuButton(R.id.alert_dialog_save).performClick();
		// A condition that is never true only lets four wait steps pass, which gives the toast
		// time to appear.
		AppRun.waitFor(() -> false, 4);
		assertEquals("请先登录再添加书签", ShadowToast.getTextOfLatestToast());
		// An empty lastRequest result means no BookMark_add call was recorded.
		assertEquals("", lastRequest("BookMark_add"));
	}
}
