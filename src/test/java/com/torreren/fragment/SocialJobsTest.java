/*
 * Drives the programme detail page's social features and the weibo bindings through the app's own
 * views under Robolectric. Each test starts on the home page with MbpServer started and reset.
 * When a test needs an account, it logs in through the 我的 tab and then opens a programme tile by
 * its exact title. Outcomes are checked three ways: the texts and icons shown, the latest toast,
 * and the request lines MbpServer recorded, which sent and last search by their leading name. Any
 * step that starts a server call is followed by an AppRun.waitFor before its effect is asserted.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;
import com.pelredex.dyst.wxapi.WXEntryActivity;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.CustomerCommentView;
import com.torreren.weibo.SendSinaContentActivity;
import com.torreren.weibo.SendVideoContentActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;

import java.util.Collections;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments, collection, sharing and weibo binding, reached from the home page as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	/**
	 * The launched main activity; its stack manager's current fragment is what current and page
	 * read on every call.
	 */
	private BaseActivity activity;

	@Before
	public void start() throws Exception {
		MbpServer.ensureStarted();
		MbpServer.reset();
		// A loginCount of 1 makes this launch a returning user's start rather than a first one.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		// Every test begins only once AppRun.homeShown reports the home page.
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}

	@Test
	public void commentsLoadAndAPostedCommentJoinsTheList() {
		logIn();
		open("新闻联播 今日");
		page().findViewById(R.id.right_comment).performClick();
		// The comment list is filled only after the server's reply, so its first entry is waited
		// for before the second is read without waiting.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(page()).contains("支持！")));
		assertTrue(AppRun.texts(page()).contains("今天的新闻很全面。"));
		CustomerCommentView box = openCommentBox();
		box.content.setText("好节目");
		// The counter shows the typed length with a leading space: "好节目" is 3 characters, so it
		// reads " 3".
		assertEquals(" 3", ((TextView) box.findViewById(R.id.length)).getText().toString());
		box.commitView.performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(page()).contains("好节目")));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A successful post both adds the text to the list and hides the comment box again.
		assertEquals(View.GONE, box.getVisibility());
	}

	@Test
	public void anEmptyCommentIsRefusedAndTheCounterStopsAt100() {
		logIn();
		open("新闻联播 今日");
		CustomerCommentView box = openCommentBox();
		box.content.setText("   ");
		box.commitView.performClick();
		// A condition that never holds turns waitFor into a fixed pause, with 5 as its limit, so
		// the refused click has time to show its toast.
		AppRun.waitFor(() -> false, 5);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request, so no Commit_add line is recorded.
		assertFalse(sent("Commit_add"));
		// Typing 120 characters leaves 100 in the field, and the counter reads "100" with no
		// leading space; the limit toast is then the latest one.
		box.content.setText(String.join("", Collections.nCopies(120, "字")));
		assertEquals(100, box.content.getText().length());
		assertEquals("100", ((TextView) box.findViewById(R.id.length)).getText().toString());
		assertEquals("分享内容最多输入100个字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCollectButtonFollowsTheServersCollectionId() {
		logIn();
		open("综艺大观 第十期"); // collected by the seeded account as customerCollectionId 1
		ImageView button = (ImageView) page().findViewById(R.id.video_video_collection);
		// The icon is set from the server's answer, so it is waited for rather than read at once.
		assertTrue(AppRun.waitFor(() -> icon(button) == R.drawable.bt_gbxq_yishoucang));
		button.performClick();
		assertTrue(AppRun.waitFor(() -> icon(button) == R.drawable.bt_gbxq_shoucang));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// Cancelling sends the collection's own id, 1, not the programme id.
		assertTrue(sent("Collection_delete") && last("Collection_delete").contains("customerCollectionIds=1"));
		AppRun.waitFor(() -> false, 45); // taps within 2 s of the last one are refused
		button.performClick();
		assertTrue(AppRun.waitFor(() -> icon(button) == R.drawable.bt_gbxq_yishoucang));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Collecting again is keyed by the programme, 1004, since the old collection id is gone.
		assertTrue(last("Collection_add").contains("programId=1004"));
	}

	@Test
	public void aRefusedCollectKeepsTheButtonAndSaysSo() {
		logIn();
		open("新闻联播 今日");
		ImageView button = (ImageView) page().findViewById(R.id.video_video_collection);
		assertTrue(AppRun.waitFor(() -> icon(button) == R.drawable.bt_gbxq_shoucang));
		// forceNext makes only the next Collection_add answer with status 200 and the body 失败; the
		// app must then keep the uncollected icon.
		MbpServer.forceNext("Collection_add", 200, "失败");
		button.performClick();
		assertTrue(AppRun.waitFor(() -> "收藏失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.bt_gbxq_shoucang, icon(button));
	}

	@Test
	public void sinaTencentAndWeChatSharesAreReportedAndListedAsShares() {
		logIn();
		open("新闻联播 今日");
		share(0);
		// startedActivity follows the activity that the given one started, so the chain runs from
		// the main activity to the sina authorisation and then to the send page.
		ActivityController<SinaShouQuanActivity> sinaAuth = AppRun.startedActivity(activity, SinaShouQuanActivity.class);
		Activity sina = AppRun.startedActivity(sinaAuth.get(), SendSinaContentActivity.class).get();
		// The send page is prefilled with a sentence that carries the programme title.
		assertTrue(AppRun.texts(sina.getWindow().getDecorView()).contains("我正在#第一视听#观看《新闻联播 今日》，推荐给您！"));
		sina.findViewById(R.id.send).performClick();
		assertTrue(AppRun.waitFor(() -> last("Weibo_shareBack").contains("shareType=sina")));
		// A successful send reports back with shareType=sina and closes its page.
		assertTrue(sina.isFinishing());
		share(1);
		ActivityController<ShouQuanActivity> tencentAuth = AppRun.startedActivity(activity, ShouQuanActivity.class);
		Activity tencent = AppRun.startedActivity(tencentAuth.get(), SendVideoContentActivity.class).get();
		tencent.findViewById(R.id.send).performClick();
		assertTrue(AppRun.waitFor(() -> last("Weibo_shareBack").contains("shareType=tencent")));
		assertTrue(tencent.isFinishing());
		// A copy of the tencent send page's intent with a fresh OAuthV2 keeps every other extra,
		// so only the missing token differs.
		Activity refused = Robolectric.buildActivity(SendVideoContentActivity.class,
				new Intent(tencent.getIntent()).putExtra("oauth", new OAuthV2())).setup().get(); // no token
		refused.findViewById(R.id.send).performClick();
		assertTrue(AppRun.waitFor(() -> last("Weibo_shareBack").contains("result=0")));
		// Without a token the share is reported with result=0 and the send page stays open.
		assertFalse(refused.isFinishing());
		share(2);
		// The WeChat entry activity finishes at once and reports shareType=weixin with result=1.
		assertTrue(AppRun.startedActivity(activity, WXEntryActivity.class).get().isFinishing());
		assertTrue(AppRun.waitFor(() -> last("Weibo_shareBack").contains("shareType=weixin")));
		assertTrue(last("Weibo_shareBack").contains("result=1"));
		page().findViewById(R.id.right_comment).performClick();
		// Four share reports were sent, but the comment list shows exactly three 分享 entries, one
		// for each share that did not report result=0.
		assertTrue(AppRun.waitFor(() -> Collections.frequency(AppRun.texts(page()), "分享") == 3));
	}

	@Test
	public void aLoggedOutUserAskingToCommentOrCollectIsSentToTheLoginPage() {
		// No logIn here, so the detail page is opened while logged out.
		open("新闻联播 今日");
		page().findViewById(R.id.td_top_control_commentButton).performClick();
		assertTrue(AppRun.waitFor(() -> current() instanceof UserLoginFragment));
		// Back from the login page returns to the same detail page, whose collect button is then
		// tried.
		activity.onMyBackPress();
		assertTrue(AppRun.waitFor(() -> current() instanceof TvDemandDetailsFragment));
		page().findViewById(R.id.video_video_collection).performClick();
		assertTrue(AppRun.waitFor(() -> current() instanceof UserLoginFragment));
		submitLogin();
		// After logging in from the collect prompt the app returns to the details rather than the
		// user home.
		assertTrue("back on the page after logging in", AppRun.waitFor(() -> current() instanceof TvDemandDetailsFragment));
		// Neither the comment nor the collection request is sent on the user's behalf after the
		// login.
		assertFalse(sent("Commit_add") || sent("Collection_add"));
	}

	@Test
	public void aWeiboAccountIsBoundAndUnboundFromTheProfileSettings() {
		logIn();
		ImageView sina = (ImageView) openSettings().findViewById(R.id.share_xinlang_bind);
		// bt_wdzl_bagnding marks an unbound account, and bt_wdzl_jiechu a bound one.
		assertEquals(R.drawable.bt_wdzl_bagnding, icon(sina));
		sina.performClick();
		SinaShouQuanActivity auth = AppRun.startedActivity(activity, SinaShouQuanActivity.class).get();
		// The authorisation page finishes by itself once Weibo_bindAccount has been answered.
		assertTrue(AppRun.waitFor(auth::isFinishing));
		assertTrue(last("Weibo_bindAccount").contains("weiboType=sina"));
		// Hands the finished page's result code back to the main activity, as its return would, so
		// the settings page can react to it.
		shadowOf(activity).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);
		// the icon follows the server's answer to the new Weibo_queryBindInfo
		assertTrue(AppRun.waitFor(() -> icon(sina) == R.drawable.bt_wdzl_jiechu));
		sina.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(() -> icon(sina) == R.drawable.bt_wdzl_bagnding));
		assertEquals("已取消绑定", ShadowToast.getTextOfLatestToast());
		assertTrue(last("Weibo_unbindAccount").contains("weiboShareId=1"));
	}

	@Test
	public void aRefusedBindSaysSoAndReturnsNoResult() {
		logIn();
		ImageView tencent = (ImageView) openSettings().findViewById(R.id.share_tengxun_bind);
		// With the bind forced to fail, the authorisation page still finishes, but with a retry
		// toast and RESULT_CANCELED instead of a result.
		MbpServer.forceNext("Weibo_bindAccount", 200, "失败");
		tencent.performClick();
		ShouQuanActivity auth = AppRun.startedActivity(activity, ShouQuanActivity.class).get();
		assertTrue(AppRun.waitFor(auth::isFinishing));
		assertEquals("授权失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
	}

	// ------------------------------------------------------------ helpers

	private BaseFragment current() {
		// The fragment on top of the activity's own stack, which is the page the user sees.
		return activity.getStackManager().getmCurrentFragment();
	}

	/** The current page's view (a page made again after a return has a new wrapper). */
	private View page() {
		return current().getView();
	}

	private static boolean sent(String cls) {
		// Depends on last returning an empty string when nothing matches.
		return !last(cls).isEmpty();
	}

	/**
	 * Scans the whole request log and keeps the latest match, so after several shares it returns
	 * the newest Weibo_shareBack line. The space after the name keeps one request name from
	 * matching another name that merely starts with it.
	 */
	private static String last(String cls) {
		String found = "";
		for (String r : MbpServer.requests()) if (r.startsWith(cls + " ")) found = r;
		return found;
	}

	private static int icon(ImageView view) {
		// Robolectric records which resource a drawable was made from, so icons are compared by
		// their R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** 我的 tab, its avatar, the login page with the seeded account, back on 我的, back home. */
	private void logIn() {
		activity.findViewById(R.id.bottom_menu_radio_person).performClick();
		assertTrue(AppRun.waitFor(() -> current() instanceof UserHomeFragment));
		page().findViewById(R.id.grgl_portraits).performClick();
		assertTrue(AppRun.waitFor(() -> current() instanceof UserLoginFragment));
		submitLogin();
		assertTrue(AppRun.waitFor(() -> current() instanceof UserHomeFragment));
		// Customer id "1" is the seeded account 13800000001.
		assertEquals("1", ApplicationHelper.getApplicationHelper().getCustomerId());
	}

	/**
	 * Only fills and taps; each caller waits for whichever page should follow.
	 */
	private void submitLogin() {
		((EditText) page().findViewById(R.id.login_username_edit_text)).setText("13800000001");
		((EditText) page().findViewById(R.id.login_pass_edit_text)).setText("123456");
		page().findViewById(R.id.login_button).performClick();
	}

	/** Taps the home page's tile of a programme on demand and waits for its details. */
	private void open(String title) {
		// A single back press is expected to reach the home page; the wait below asserts that it
		// did.
		if (!(current() instanceof RecomFragment)) activity.onMyBackPress();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
		View v = withText(activity.getWindow().getDecorView(), title);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// Checking the title as well as the type tells this programme's detail page from any
		// other.
		assertTrue(AppRun.waitFor(() -> current() instanceof TvDemandDetailsFragment
				&& title.equals(((TextView) page().findViewById(R.id.td_top_control_title)).getText().toString())));
		// A short fixed pause lets the page's own loads finish before the test acts on it.
		AppRun.waitFor(() -> false, 10);
	}

	private static View withText(View view, String text) {
		// Depth-first search in child order that returns the first exact match, or null when no
		// view in the tree carries the text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private CustomerCommentView openCommentBox() {
		page().findViewById(R.id.td_top_control_commentButton).performClick();
		// The box is part of the detail page's layout; the comment button only makes it visible.
		CustomerCommentView box = (CustomerCommentView) page().findViewById(R.id.tv_demandComment);
		assertEquals(View.VISIBLE, box.getVisibility());
		return box;
	}

	/** The detail page's share button, then the panel's target at this position. */
	private void share(int position) {
		page().findViewById(R.id.td_top_control_share).performClick();
		// The share panel is a PopupWindow, reached through the application shadow's latest popup.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		GridView targets = (GridView) panel.getContentView().findViewById(R.id.share_container);
		// performItemClick needs an item view, so the adapter builds one for that position; 0, 1
		// and 2 are the sina, tencent and WeChat targets in the test above.
		targets.performItemClick(targets.getAdapter().getView(position, null, targets), position, position);
		// Runs queued work so that the activity the tap starts is recorded before it is looked up.
		AppRun.idle();
	}

	/** The avatar on 我的 opens the profile settings, which ask the server for the weibo bindings. */
	private View openSettings() {
		page().findViewById(R.id.grgl_portraits).performClick();
		assertTrue(AppRun.waitFor(() -> current() instanceof PersonSettingFragment));
		// The settings page's query for the bindings must go out before its buttons are read.
		assertTrue(AppRun.waitFor(() -> sent("Weibo_queryBindInfo")));
		AppRun.waitFor(() -> false, 10); // its reply wires the buttons
		return page();
	}
}
