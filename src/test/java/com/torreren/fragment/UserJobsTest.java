/*
 * Exercises the account and user-centre features by tapping through the app from a fresh launch as
 * a returning user, with MbpServer started and reset before each test. page always reads the top
 * fragment, and view, text, type and click act on ids inside that fragment's view. login, profile
 * and settings chain those helpers into the common routes. Assertions read on-screen text, toasts,
 * the request lines MbpServer recorded, and Robolectric's shadows of alarms, downloads, dialogs
 * and started activities or services. Steps that start a server call are followed by a wait on the
 * outcome, because replies arrive on later looper turns.
 */
package com.torreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.CustomeTip;
import com.torreren.pojos.Dynamic;
import com.torreren.utils.DownLoadingUrl;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.UpdateService;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.WheelView;
import com.torreren.weibo.ShouQuanActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mbp.MbpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account and user-centre jobs, reached from the start through the app's own tabs, rows and buttons. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	/**
	 * Reassigned by launch, so it always holds the most recently started main activity.
	 */
	private BaseActivity activity;

	@Before
	public void start() throws Exception {
		MbpServer.ensureStarted();
		MbpServer.reset();
		launch();
	}

	/** A start as a returning user. */
	private void launch() throws Exception {
		// A loginCount of 1 skips first-start behaviour, so the launch goes straight to the home
		// page.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}

	private BaseFragment page() {
		// The top of the activity's fragment stack.
		return activity.getStackManager().getmCurrentFragment();
	}

	private void waitPage(Class<?> type) {
		// The failure message names both the expected page and the page actually shown; after the
		// match, a fixed pause of 4 lets the page's first loads settle.
		assertTrue("not shown: " + type.getSimpleName() + ", at " + page(), AppRun.waitFor(() -> type.isInstance(page())));
		AppRun.waitFor(() -> false, 4);
	}

	private View view(int id) {
		// Searches only the current fragment's views, so ids from pages underneath it are not
		// found.
		return page().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so a tap on a view with no
		// listener fails the test here; idle then runs the work that the tap queued.
		assertTrue(view(id).performClick());
		AppRun.idle();
	}

	private List<String> texts() {
		return AppRun.texts(page().getView());
	}

	private void waitText(String text) {
		assertTrue(text + " not in " + texts(), AppRun.waitFor(() -> texts().contains(text)));
	}

	private String string(int id) {
		return activity.getString(id);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean waitToast(String text) {
		// Matches any toast shown since the last reset, not only the latest, so a later toast
		// cannot hide the one being checked.
		return AppRun.waitFor(() -> ShadowToast.showedToast(text));
	}

	private void pressDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		AppRun.idle();
	}

	private ListView pullList(int id) {
		return ((PullToRefreshListView) view(id)).getListView();
	}

	/**
	 * Every recorded line for the given name, oldest first; the trailing space keeps one name from
	 * matching another that merely starts with it.
	 */
	private List<String> requests(String cls) {
		List<String> found = new ArrayList<String>();
		for (String line : MbpServer.requests()) {
			if (line.startsWith(cls + " ")) {
				found.add(line);
			}
		}
		return found;
	}

	private void userHome() {
		activity.findViewById(R.id.bottom_menu_radio_person).performClick();
		waitPage(UserHomeFragment.class);
	}

	private void openLogin() {
		userHome();
		click(R.id.grgl_portraits);
		waitPage(UserLoginFragment.class);
	}

	private void login(String user, String password) {
		openLogin();
		type(R.id.login_username_edit_text, user);
		type(R.id.login_pass_edit_text, password);
		click(R.id.login_button);
		waitPage(UserHomeFragment.class);
		// 编辑资料 appears only once the logged-in home has been filled in.
		waitText("编辑资料");
	}

	private void profile(String user, String password) {
		login(user, password);
		click(R.id.grgl_portraits);
		waitPage(PersonSettingFragment.class);
		// A non-empty name shows that the profile has come back from the server.
		assertTrue(AppRun.waitFor(() -> text(R.id.person_name_content).length() > 0));
		AppRun.waitFor(() -> false, 20); // the province and city lists behind the pickers
	}

	private void settings() {
		userHome();
		click(R.id.grgl_settings);
		waitPage(MoreHomeFragment.class);
	}

	/**
	 * The request codes of all scheduled alarms' PendingIntents, which tie alarms to bookings.
	 */
	private List<Integer> alarmCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		return codes;
	}

	// ---- 1. login

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPasswordThenShowsTheCustomersNameAndScore() {
		openLogin();
		// Each empty field is refused locally with its own toast, and no Customer_login is sent.
		click(R.id.login_button);
		assertEquals(string(R.string.login_insert_username), toast());
		type(R.id.login_username_edit_text, "13800000001");
		click(R.id.login_button);
		assertEquals(string(R.string.login_insert_password), toast());
		assertTrue(requests("Customer_login").isEmpty());
		type(R.id.login_pass_edit_text, "000000");
		click(R.id.login_button);
		// A wrong password leaves the user on the login page.
		assertTrue(waitToast("用户名或密码错误"));
		assertTrue(page() instanceof UserLoginFragment);
		type(R.id.login_pass_edit_text, "123456");
		click(R.id.login_button);
		waitPage(UserHomeFragment.class);
		waitText("演示用户");
		assertTrue(texts().toString(), texts().containsAll(List.of("银卡会员", "125"))); // 120 + 5 for the day's first login
	}

	@Test
	public void theNextStartLogsInByItself() throws Exception {
		login("13800000001", "123456");
		// No stored preference value equals the password.
		assertFalse(activity.getSharedPreferences(SharedPreUtils.PRE_NAME, 0).getAll().containsValue("123456"));
		activity.finish();
		ApplicationHelper.getApplicationHelper().setCustomerId("-1"); // a new process starts logged out
		ApplicationHelper.getApplicationHelper().setFirstLogin(true);
		launch();
		// The relaunch logs in by itself, with no taps, as customer 1.
		assertTrue(AppRun.waitFor(() -> "1".equals(ApplicationHelper.getApplicationHelper().getCustomerId())));
		assertEquals("自动登陆成功+0分", toast());
		userHome();
		waitText("演示用户");
	}

	@Test
	public void qiluLoginOpensTheUserHome() {
		openLogin();
		click(R.id.user_login_showother);
		click(R.id.login_qlw);
		waitPage(QiLuLoginFragment.class);
		type(R.id.qiLu_username_edit_text, "13800000002");
		type(R.id.qiLu_pass_edit_text, "654321");
		click(R.id.qiLu_button);
		waitPage(UserHomeFragment.class);
		waitText("观众小李");
		// The first login request marks itself as a qilu login.
		assertTrue(requests("Customer_login").get(0).contains("loginFlag=qilu"));
		assertFalse(activity.getSharedPreferences(SharedPreUtils.PRE_NAME, 0).getAll().containsValue("654321"));
	}

	@Test
	public void thirdPartyLoginThroughShouQuanActivityAndItsCustomerChangesThePhone() {
		openLogin();
		click(R.id.user_login_showother);
		click(R.id.login_txwb);
		ActivityController<ShouQuanActivity> auth = AppRun.startedActivity(activity, ShouQuanActivity.class);
		assertNotNull(auth);
		// Passes the authorisation page's result code and data back to the main activity as its
		// return would, which logs the third-party customer in.
		shadowOf(activity).receiveResult(auth.getIntent(), shadowOf(auth.get()).getResultCode(),
				shadowOf(auth.get()).getResultIntent());
		waitPage(UserHomeFragment.class);
		waitText("tencent用户standi");
		click(R.id.grgl_portraits);
		waitPage(PersonSettingFragment.class);
		assertTrue(AppRun.waitFor(() -> text(R.id.person_name_content).length() > 0));
		click(R.id.person_phone_more);
		waitPage(UpdateDetailsFragment.class);
		type(R.id.update_details_content, "13912345678");
		// The header's right-hand text saves the edited detail.
		activity.getHeadRightText().performClick();
		waitPage(PersonSettingFragment.class);
		assertTrue(AppRun.waitFor(() -> "13912345678".equals(text(R.id.person_phone_content))));
	}

	// ---- 2. registration

	@Test
	public void registrationWithTheSmsCodeLogsTheNewCustomerIn() {
		openLogin();
		click(R.id.register_button);
		waitPage(RegistFragment.class);
		type(R.id.regist_username_edit_text, "13900000009");
		click(R.id.regist_yanZhengMa);
		assertTrue(waitToast(string(R.string.regist_sms_sent)));
		// The code is read from what MbpServer issued for the number and typed into
		// regist_pass_edit_text; name_edit_text takes the password and passWord_edit_text its
		// repeat.
		type(R.id.regist_pass_edit_text, MbpServer.smsCode("13900000009"));
		type(R.id.name_edit_text, "abcdef");
		type(R.id.passWord_edit_text, "abcdef");
		click(R.id.regist_submitButton);
		waitPage(UserHomeFragment.class);
		waitText("13900000009");
		assertTrue(ShadowToast.showedToast(string(R.string.regist_suc_tip)));
	}

	@Test
	public void registrationRefusesEmptyOrMismatchedFieldsAndAWrongCode() {
		openLogin();
		click(R.id.register_button);
		waitPage(RegistFragment.class);
		click(R.id.regist_submitButton);
		assertEquals(string(R.string.regist_insert_phone), toast());
		type(R.id.regist_username_edit_text, "12345");
		click(R.id.regist_submitButton);
		assertEquals(string(R.string.feedback_wrong_phone_tip), toast());
		type(R.id.regist_username_edit_text, "13900000009");
		click(R.id.regist_submitButton);
		assertEquals(string(R.string.register_insert_sms_code), toast());
		type(R.id.regist_pass_edit_text, "000000");
		click(R.id.regist_submitButton);
		assertEquals("请输入密码", toast());
		type(R.id.name_edit_text, "abc");
		click(R.id.regist_submitButton);
		assertEquals(string(R.string.register_insert_pass), toast());
		type(R.id.name_edit_text, "abcdef");
		type(R.id.passWord_edit_text, "abcdeg");
		click(R.id.regist_submitButton);
		assertEquals(string(R.string.update_newpass_not_equal), toast());
		type(R.id.passWord_edit_text, "abcdef");
		((android.widget.CheckBox) view(R.id.regist_checkBox)).setChecked(false);
		click(R.id.regist_submitButton);
		assertEquals(string(R.string.regist_protocol), toast());
		assertTrue(requests("Customer_completeRegisterNew").isEmpty());
		((android.widget.CheckBox) view(R.id.regist_checkBox)).setChecked(true);
		// All fields pass locally, so the request goes out, and the server's refusal keeps the
		// registration page.
		click(R.id.regist_submitButton); // no code was sent to this number
		assertTrue(waitToast(string(R.string.reset_code_error)));
		assertTrue(page() instanceof RegistFragment);
	}

	// ---- 3. passwords

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		openLogin();
		click(R.id.login_resetpass_text);
		waitPage(ResetPassWordFragment.class);
		type(R.id.reset_username_edit_text, "13700000000");
		click(R.id.resetPass_submitButton);
		// An unknown number is refused by the server.
		assertTrue(waitToast(string(R.string.no_exit_user)));
		type(R.id.reset_username_edit_text, "13800000002");
		click(R.id.resetPass_submitButton);
		// A known number reveals the second step, which takes the SMS code and the new password
		// twice.
		assertTrue(AppRun.waitFor(() -> view(R.id.reset_pass_stepTwo).getVisibility() == View.VISIBLE));
		type(R.id.reset_originalText, MbpServer.smsCode("13800000002"));
		type(R.id.reset_newText, "111111");
		type(R.id.reset_secondText, "111112");
		click(R.id.reset_submitButtonTwo);
		assertEquals(string(R.string.update_newpass_not_equal), toast());
		type(R.id.reset_secondText, "111111");
		click(R.id.reset_submitButtonTwo);
		// A successful reset returns to the login page, where the new password then works.
		waitPage(UserLoginFragment.class);
		assertTrue(ShadowToast.showedToast(string(R.string.webview_change_pass_suc)));
		type(R.id.login_username_edit_text, "13800000002");
		type(R.id.login_pass_edit_text, "111111");
		click(R.id.login_button);
		waitPage(UserHomeFragment.class);
		waitText("观众小李");
	}

	@Test
	public void thePasswordIsChangedOnlyWithTheRightOldOne() {
		profile("13800000002", "654321");
		click(R.id.person_update_password);
		waitPage(UpdatePassFragment.class);
		click(R.id.update_submitButton);
		// Submitting empty fields asks for the old password first.
		assertEquals(string(R.string.update_insert_pass), toast());
		type(R.id.password_originalText, "000000");
		type(R.id.password_newText, "222222");
		type(R.id.password_secondText, "222222");
		click(R.id.update_submitButton);
		// A wrong old password is refused by the server, and the page stays open.
		assertTrue(waitToast("原密码错误"));
		type(R.id.password_originalText, "654321");
		click(R.id.update_submitButton);
		waitPage(PersonSettingFragment.class);
		assertTrue(ShadowToast.showedToast(string(R.string.webview_change_pass_suc)));
		click(R.id.person_login_out);
		waitPage(UserHomeFragment.class);
		// After logging out, the new password logs in.
		login("13800000002", "222222");
		waitText("观众小李");
	}

	// ---- 4. user home

	@Test
	public void theUserHomeFeedShowsTheBookingsAndItsRowsOpenTheirPages() {
		login("13800000001", "123456");
		click(R.id.grgl_userOrder); // the booking list syncs with the server and records the bookings in the feed
		waitPage(MyOrderFragment.class);
		assertTrue(AppRun.waitFor(() -> view(R.id.myOrder_listItems).getVisibility() == View.VISIBLE));
		activity.onMyBackPress();
		waitPage(UserHomeFragment.class);
		waitText("我的动态");
		assertTrue(texts().toString(), texts().containsAll(List.of("今天", "我预约了 ", "新闻联播", "新闻晚高峰")));
		ListView today = (ListView) view(R.id.grgl_pullListView_today);
		// The feed's two rows come in either order, so the live audio row's index is found from
		// its programme type and the TV row is the other one.
		int audio = "liveAudio".equals(((Dynamic) today.getItemAtPosition(0)).getProgramType()) ? 0 : 1;
		today.performItemClick(today.getChildAt(1 - audio), 1 - audio, 1 - audio);
		waitPage(LiveTVDetailFragment.class);
		// The TV row opens live channel 1.
		assertEquals("1", page().getArguments().getString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID));
		activity.onMyBackPress();
		waitPage(UserHomeFragment.class);
		today = (ListView) view(R.id.grgl_pullListView_today);
		today.performItemClick(today.getChildAt(audio), audio, audio);
		waitPage(LiveAudioDetailFragment.class);
		waitText("新闻广播");
	}

	// ---- 5. profile

	@Test
	public void profilePickersAndEditsSaveAndShowTheNewValues() {
		profile("13800000001", "123456");
		click(R.id.person_sex_content);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.sex)).setCurrentItem(0);
		picker.findViewById(R.id.btn_sex_sure).performClick();
		assertTrue(waitToast(string(R.string.change_suc)));
		String sexOnly = requests("Customer_update").get(0);
		// A sex-only update still sends the stored area, provinceId=0 and cityId=1.
		assertTrue("the area stays: " + sexOnly, List.of(sexOnly.split(" ")).containsAll(List.of("provinceId=0", "cityId=1")));
		click(R.id.person_birth_content);
		picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1985 - 1960);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		click(R.id.person_address_content);
		picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.place_province)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.place_city)).setCurrentItem(1);
		picker.findViewById(R.id.btn_place_sure).performClick();
		assertEquals(List.of("女", "1985年03月", "上海 徐汇"), List.of(text(R.id.person_sex_content),
				text(R.id.person_birth_content), text(R.id.person_address_content)));
		// Each picker sends its own update, and the third carries every field.
		assertTrue(AppRun.waitFor(() -> requests("Customer_update").size() == 3));
		String saved = requests("Customer_update").get(2);
		for (String field : new String[] { "sex=2", "birthdayYear=1985", "birthdayMonth=3", "address=上海 徐汇",
				"provinceId=2", "cityId=6" }) {
			// Requiring a space before the field and a space or the end after it keeps "cityId=6"
			// from matching a longer value such as "cityId=61".
			assertTrue(saved, saved.contains(" " + field + " ") || saved.endsWith(" " + field));
		}
		click(R.id.person_name_more);
		waitPage(UpdateDetailsFragment.class);
		type(R.id.update_details_content, "新名字");
		activity.getHeadRightText().performClick();
		waitPage(PersonSettingFragment.class);
		click(R.id.person_mail_more);
		waitPage(UpdateDetailsFragment.class);
		type(R.id.update_details_content, "new@example.com");
		activity.getHeadRightText().performClick();
		waitPage(PersonSettingFragment.class);
		waitText("new@example.com"); // the page reloads the profile from the server
		// After the server reload, the month is shown without its leading zero: 1985年3月.
		assertTrue(texts().toString(), texts().containsAll(List.of("新名字", "1985年3月", "女", "上海 徐汇")));
		int updates = requests("Customer_update").size();
		click(R.id.person_name_more);
		waitPage(UpdateDetailsFragment.class);
		type(R.id.update_details_content, "又一个名字");
		ShadowToast.reset();
		activity.getHeadRightText().performClick();
		activity.onMyBackPress(); // back before the reply: the reply leaves the profile page shown
		// The request still goes out and is counted, even though the user has left the edit page.
		assertTrue(AppRun.waitFor(() -> requests("Customer_update").size() == updates + 1));
		assertTrue(waitToast(string(R.string.update_suc)));
		assertTrue(page() instanceof PersonSettingFragment);
		click(R.id.person_phone_more); // an account's phone is its user name
		assertEquals(string(R.string.update_mobile), toast());
		assertTrue(page() instanceof PersonSettingFragment);
	}

	// ---- 6. logout

	@Test
	public void logoutClearsTheLoginAndShowsTheUserHomeLoggedOut() {
		profile("13800000001", "123456");
		click(R.id.person_login_out);
		waitPage(UserHomeFragment.class);
		// 未登录 marks the logged-out home.
		waitText("未登录");
		assertFalse(activity.isLogined());
		String autoLogin = SharedPreUtils.getPreStringInfo(activity, "autoLogin");
		// An absent or empty autoLogin means the next start will not log in by itself.
		assertTrue(autoLogin == null || autoLogin.isEmpty());
		assertTrue(AppRun.waitFor(() -> !requests("Customer_loginOut").isEmpty()));
	}

	// ---- 7. favourites

	@Test
	public void favouritesListAndOneIsDeleted() {
		login("13800000001", "123456");
		click(R.id.grgl_userKeep);
		waitPage(NetCollectionFragment.class);
		waitText("海边的灯塔");
		assertTrue(texts().contains("综艺大观 第十期"));
		// Edit mode shows each row's delete button.
		activity.getHeadRightText().performClick(); // 编辑
		AppRun.idle();
		pullList(R.id.collection_pullListView).getChildAt(1).findViewById(R.id.collection_del_order).performClick();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// The row disappears locally after confirmation, before the delete request is seen.
		assertFalse(texts().contains("海边的灯塔"));
		assertTrue(AppRun.waitFor(() -> !requests("Collection_delete").isEmpty()));
		// The removed favourite is collection 2.
		assertTrue(requests("Collection_delete").get(0).contains("customerCollectionIds=2"));
		activity.onMyBackPress();
		waitPage(UserHomeFragment.class);
		click(R.id.grgl_userKeep);
		waitPage(NetCollectionFragment.class);
		waitText("综艺大观 第十期");
		// Reopening the list from the server confirms the deletion.
		assertFalse(texts().contains("海边的灯塔"));
	}

	// ---- 8. bookings

	@Test
	public void bookingsListAndOneIsDeletedWithItsAlarm() {
		login("13800000001", "123456");
		click(R.id.grgl_userOrder);
		waitPage(MyOrderFragment.class);
		// Rows join the time and the name with three spaces.
		waitText("19:00   新闻联播");
		assertTrue(texts().toString(), texts().containsAll(List.of("明天", "综合频道", "以后", "新闻广播")));
		ListView tomorrow = (ListView) view(R.id.myOrder_pullListView_tomorrow);
		// A booking's alarm uses the negative programme id as its request code; a programme id of
		// 1 gives code -1.
		int alarm = -((CustomeTip) tomorrow.getItemAtPosition(0)).getProgramId();
		assertTrue(alarmCodes().contains(alarm));
		activity.getHeadRightText().performClick(); // 编辑
		AppRun.idle();
		tomorrow.getChildAt(0).findViewById(R.id.order_del_order).performClick();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(texts().contains("19:00   新闻联播"));
		// Deleting a booking also cancels its alarm.
		assertFalse(alarmCodes().contains(alarm));
		assertTrue(AppRun.waitFor(() -> !requests("Tip_delete").isEmpty()));
		assertTrue(requests("Tip_delete").get(0).contains("customeTipIds=1"));

		// A sync that fails on the server keeps the other bookings and their alarms.
		List<Integer> left = alarmCodes();
		assertFalse(left.isEmpty());
		activity.onMyBackPress();
		waitPage(UserHomeFragment.class);
		MbpServer.forceNext("Tip_list", 200, "失败");
		click(R.id.grgl_userOrder);
		waitPage(MyOrderFragment.class);
		// Two Tip_list requests: the earlier opening's and this forced failure.
		assertTrue(AppRun.waitFor(() -> requests("Tip_list").size() == 2));
		AppRun.idle();
		// A failed sync leaves the remaining bookings' alarms in place.
		assertTrue(alarmCodes().containsAll(left));
	}

	// ---- 9. gifts

	@Test
	public void giftsListAndAGiftsPageOpensInWeiboActivity() {
		login("13800000001", "123456");
		click(R.id.grgl_userGift);
		waitPage(MyGiftFragment.class);
		waitText("电影票");
		assertTrue(texts().contains("保温杯"));
		ListView gifts = pullList(R.id.myGift_pullListView);
		gifts.performItemClick(gifts.getChildAt(1), 1, 1);
		ActivityController<WeiboActivity> web = AppRun.startedActivity(activity, WeiboActivity.class);
		assertNotNull(web);
		String url = shadowOf((WebView) web.get().findViewById(R.id.webView)).getLastLoadedUrl();
		// The gift page address carries giftId=2 for the second row.
		assertTrue(url, url.contains("giftShow.jsp?giftId=2&"));
	}

	// ---- 10. feedback

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		settings();
		click(R.id.more_fanKui);
		waitPage(FeedBackFragment.class);
		click(R.id.feed_submitButton);
		// The content is checked first, then whether a contact is given, then the phone's form,
		// all before Feedback_add is sent.
		assertEquals(string(R.string.feedback_insert_tip), toast());
		type(R.id.feedback_con, "很好用");
		click(R.id.feed_submitButton);
		assertEquals(string(R.string.feedback_insert_mail_phone_tip), toast());
		type(R.id.feedback_phone_con, "12345");
		click(R.id.feed_submitButton);
		assertEquals(string(R.string.feedback_wrong_phone_tip), toast());
		assertTrue(requests("Feedback_add").isEmpty());
		type(R.id.feedback_phone_con, "13800000005");
		click(R.id.feed_submitButton);
		waitPage(MoreHomeFragment.class);
		assertEquals(string(R.string.feedback_suc), toast());
		String sent = requests("Feedback_add").get(0);
		assertTrue(sent, sent.contains("content=很好用") && sent.contains("phone=13800000005"));
		click(R.id.more_fanKui);
		waitPage(FeedBackFragment.class);
		type(R.id.feedback_con, "再来一条");
		type(R.id.feedback_phone_con, "13800000005");
		// A plain performClick rather than click, so the back press below goes in before the
		// queued work and the reply run.
		view(R.id.feed_submitButton).performClick();
		activity.onMyBackPress(); // back before the reply: the reply leaves the settings page shown
		assertTrue(AppRun.waitFor(() -> requests("Feedback_add").size() == 2));
		AppRun.waitFor(() -> false, 5);
		// The late reply does not move the user off the settings page.
		assertTrue(page() instanceof MoreHomeFragment);
	}

	// ---- 11. settings

	@Test
	public void settingsOpenHelpAboutAnnouncementsAndCommonWebsites() {
		settings();
		// Without a newer version, the version row reads 已是最新版本.
		waitText("已是最新版本");
		click(R.id.more_help);
		waitPage(HelpFragment.class);
		assertTrue(texts().contains("联系我们"));
		click(R.id.help_title1);
		// Tapping the first help title hides its content.
		assertEquals(View.GONE, view(R.id.help_con1).getVisibility());
		activity.onMyBackPress();
		waitPage(MoreHomeFragment.class);
		click(R.id.more_aboutUs);
		waitPage(AboutUsFragment.class);
		assertTrue(texts().toString(), texts().contains("客服电话：400-0000-000"));
		activity.onMyBackPress();
		waitPage(MoreHomeFragment.class);
		click(R.id.more_gongGao);
		waitPage(AnnouncementListFragment.class);
		waitText("客户端新版本上线");
		activity.onMyBackPress();
		waitPage(MoreHomeFragment.class);
		click(R.id.more_cywz);
		waitPage(WebSiteFragment.class);
		waitText("本地新闻网");
		assertTrue(texts().containsAll(List.of("新闻网站", "生活服务", "公交查询")));
		View site = null;
		for (View v : page().getView().getTouchables()) {
			// The last touchable whose text is 本地新闻网 is the link that is tapped.
			if (v instanceof TextView && "本地新闻网".contentEquals(((TextView) v).getText())) {
				site = v;
			}
		}
		site.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), opened.getComponent().getClassName());
		// A site link opens WeiboActivity with the site's address in the url extra.
		assertEquals("http://static.example/web/news.html", opened.getStringExtra("url"));
	}

	@Test
	public void checkUpdateDownloadsTheNewVersionAndTheImageCacheIsCleared() throws Exception {
		File cache = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		// A 5000-byte file makes the shown cache size non-zero.
		Files.write(new File(cache, "img.png").toPath(), new byte[5000]);
		// With the installed versionName lowered to 0.9, the version row reads 点击更新 instead.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "0.9";
		settings();
		assertTrue(AppRun.waitFor(() -> "点击更新".equals(text(R.id.more_loadVersion))));
		click(R.id.more_loadVersion);
		pressDialog(DialogInterface.BUTTON_POSITIVE); // 立即更新
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://static.example/app/dyst.apk", service.getStringExtra("apkUrl"));
		// Runs the update service directly with the intent the app started, since Robolectric
		// records a started service but does not run it.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded package file, which is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);

		assertFalse("0KB".equals(text(R.id.cachesize)));
		click(R.id.more_qchc);
		pressDialog(DialogInterface.BUTTON_NEGATIVE); // 确定
		assertEquals(string(R.string.cache_clear_suc), toast());
		assertEquals("0KB", text(R.id.cachesize));
	}

	@Test
	public void recommendedAppsDownloadAnApkOrOpenTheBrowser() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Adds two recommended apps: one whose address is "t.c" and one with no address.
		MbpServer.insert("WapMenu", "wapMenuId", Map.of("itemCode", "appRecommend", "websitName", "短址", "androidUrl", "t.c"));
		MbpServer.insert("WapMenu", "wapMenuId", Map.of("itemCode", "appRecommend", "websitName", "无址"));
		settings();
		click(R.id.more_yytj);
		waitPage(RecomAppsFragment.class);
		waitText("第一视听");
		ListView apps = (ListView) view(R.id.recom_apps_list);
		// Row 0's address is a web page, so it opens the browser.
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		assertEquals("http://static.example/web/busapp.html",
				shadowOf(activity).getNextStartedActivity().getDataString());
		apps.performItemClick(null, 3, 3); // an address shorter than ".apk"
		// The short address is opened with the http scheme added in front.
		assertEquals("http://t.c", shadowOf(activity).getNextStartedActivity().getDataString());
		apps.performItemClick(null, 4, 4); // none
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Row 2's address is a package, so a DownloadManager download starts and a loading toast
		// is shown.
		apps.performItemClick(apps.getChildAt(2), 2, 2);
		assertEquals(string(R.string.loading_ising_tip), toast());
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// DownLoadingUrl.downloadingmap maps key 0 to the id of that download.
		long id = DownLoadingUrl.downloadingmap.get(0);
		assertEquals("http://static.example/app/dyst.apk",
				shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
	}

	// ---- 12. recent visits

	@Test
	public void recentVisitsListFromTheHeaderButtonAndAreCleared() {
		login("13800000001", "123456");
		activity.findViewById(R.id.bottom_menu_radio_recommend).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
		// Recent visits are reached from the home header button.
		activity.findViewById(R.id.index_recent_view_button).performClick();
		waitPage(CustomerVisitFragment.class);
		waitText("新闻联播 今日");
		// Each entry shows how far it was watched, in minutes and seconds.
		assertTrue(texts().toString(), texts().containsAll(List.of("观看至10分", "微电影 归乡", "观看至2分5秒")));
		activity.getHeadRightText().performClick(); // 清空
		pressDialog(DialogInterface.BUTTON_NEGATIVE); // 确认
		assertEquals(string(R.string.delete_history), toast());
		// After clearing, the list shows 暂无观看记录, and the deletion is then sent to the server.
		assertTrue(texts().toString(), texts().contains("暂无观看记录"));
		assertTrue(AppRun.waitFor(() -> !requests("CustomerVisit_delete").isEmpty()));
	}
}
