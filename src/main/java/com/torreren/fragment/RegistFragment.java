/*
 * Runs the phone sign-up screen: the user enters a phone number, asks for an SMS code, then
 * submits the code with a password typed twice. getCode and submitMessage each check the fields in
 * a fixed order, build a parameter map whose "cls" entry names the server action, and run a
 * DataLoadAsyncTask whose listener treats result code 100 as success. A successful code request
 * starts a Timer that posts one message per second to handler, which shows the seconds left and
 * brings back the code button when the count ends. A successful sign-up stores the returned
 * customer id in ApplicationHelper and opens UserHomeFragment.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistFragment extends BaseFragment {
	private BaseActivity mActivity;
	/**
	 * Countdown for the SMS code. It is replaced on each successful code request after the
	 * previous one is cancelled, and handler cancels it when the count runs out.
	 */
	private Timer timer;
	private CheckBox box;
	private TextView registButton;
	private static final String TAG = "RegistFragment";
	private ViewGroup root;
	private TextView codeTextView;
	/**
	 * Time in milliseconds of the last tap on the code button, whether the tap was accepted or
	 * rejected; handler also reads and writes it when the countdown ends. It starts at 0, so the
	 * first tap always passes the 2-second check.
	 */
	private long lastClickTime = 0;

	@Override
	public void onAttach(Activity activity) {
		// The cast has no check, so the host activity must be a BaseActivity; initUI and every
		// listener call its header and navigation methods.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; on reuse it is detached from its old
		// parent first, because a view with a parent cannot be returned and added to a new
		// container.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.regist, container,
					false);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on every view creation, so the header is reset and the listeners are registered
		// again on the same views.
		initUI();
		
		// Records one usage count under this key each time the view is created.
		CommonUtils.addStaticCount(mActivity, "l-tm-register-phone");
		return root;
	}

	/**
	 * @描述:界面初始化
	 */
	private void initUI() {
		mActivity.setHideBackButton(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(true);
		mActivity.getTitleWidget().setText("手机注册");
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		// 获取验证码的提示TextView
		codeTextView = (TextView) root.findViewById(R.id.regist_codePrompt);
		/** 选择注册协议 **/
		box = (CheckBox) root.findViewById(R.id.regist_checkBox);
		/** 注册 **/
		registButton = (TextView) root.findViewById(R.id.regist_submitButton);

		// 选择注册协议改变注册按钮的颜色
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking gives the submit view its normal background and makes it clickable;
				// unchecking greys it out and disables clicks. The submit listener still checks
				// box itself.
				if (isChecked) {
					registButton.setBackgroundResource(R.drawable.bt_ok);
					registButton.setClickable(true);
				} else {
					registButton.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.regist_not));
					registButton.setClickable(false);
				}
			}
		});

		// 点击获取验证码
		root.findViewById(R.id.regist_yanZhengMa).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This is a 2-second debounce that also counts rejected taps. For taps at
						// 0 s, 1.5 s and 3 s, the first calls getCode, the second shows the toast
						// and moves lastClickTime to 1.5 s, and the third is only 1.5 s later, so
						// it is rejected too.
						if ((System.currentTimeMillis() - lastClickTime) < 2 * 1000) {
							ToaskShow.showToast(mActivity, getResources()
									.getString(R.string.click_quickly),
									Toast.LENGTH_SHORT);
							lastClickTime = System.currentTimeMillis();
						} else {
							lastClickTime = System.currentTimeMillis();
							getCode();
						}
					}
				});
		// 点击注册
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "点击提交注册信息");
				if (box.isChecked()) {
					submitMessage();
				} else {
					/** 提示同意注册协议 **/
					ToaskShow.showToast(mActivity, getResources().getString(R.string.regist_protocol), Toast.LENGTH_SHORT);
				}
			}
		});

		// 用户服务协议
		root.findViewById(R.id.regist_userFuWu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						CommonUtils.addStaticCount(mActivity, "1-tm-register-protocol"); // 用户服务协议点击量
						// Opens the terms page inside this activity through CommonWebFragment,
						// passing a relative page path and a flag for returning to this page.
						Bundle registerArg = new Bundle();
						registerArg.putString("urlString", "more/userFuwu.html");
						registerArg.putBoolean("backToPage", true);
						CommonWebFragment registerFragment = new CommonWebFragment();
						registerFragment.setArguments(registerArg);
						mActivity.loadFragment(registerFragment, true);
					}
				});
		
		root.findViewById(R.id.regist_youXiang).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts WeiboActivity with the page address in the "url" extra, using
						// request code 2.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("url", "http://s.portal.example//wapts/jsp/login/mailRegister.jsp");
						intent.putExtras(bundle);
						intent.setClass(mActivity, WeiboActivity.class);
						startActivityForResult(intent, 2);
					}
				});
	}

	/**
	 * @描述:验证码倒计时处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Timer sends 60, 59, ..., 1, 0. Positive values show "Ns" and hide the code
			// button. At zero or below, if the last tap was under 2 s ago, the toast is shown and
			// the timer keeps running, so the next tick, which is negative, tries again. Otherwise
			// the countdown ends.
			if (msg.what > 0) {
				codeTextView.setText(msg.what + "s");
				codeTextView.setVisibility(View.VISIBLE);
				root.findViewById(R.id.regist_yanZhengMa).setVisibility(
						View.GONE);
			} else if ((System.currentTimeMillis() - lastClickTime) < 2 * 1000) {
				
				ToaskShow.showToast(mActivity, getResources().getString(R.string.click_quickly), Toast.LENGTH_SHORT);
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				/** 重新显示获取验证码按钮 **/
				root.findViewById(R.id.regist_yanZhengMa).setVisibility(
						View.VISIBLE);
				codeTextView.setVisibility(View.GONE);
				// Stops further ticks; a later code request creates a new Timer.
				timer.cancel();
			}
		}
	};

	/**
	 * @描述:提交注册信息
	 */
	private void submitMessage() {
		Log.i(TAG, "提交注册信息");
		try {
			// 组成http request
			Map<String, Object> map = new HashMap<String, Object>();
			// Names the server action that finishes a sign-up; getCode uses a different action to
			// request the code.
			map.put("cls", "Customer_completeRegisterNew");

			// 获取手机号
			CharSequence mobile = ((TextView) root
					.findViewById(R.id.regist_username_edit_text)).getText();
			// The checks run in this order: phone not empty, phone format, SMS code, password
			// length, then the confirmation. Only the first failing check shows its toast.
			if (mobile != null && mobile.length() != 0) {
				// checkPhone shows its own toast when the format fails, so there is no else branch
				// here.
				if (checkPhone(mobile.toString())) {
					map.put("username", mobile.toString());
					// The phone number is sent both as the login name and as the customer name.
					map.put("customerName", mobile.toString());
					/** 获取验证码 **/
					CharSequence code = ((TextView) root
							.findViewById(R.id.regist_pass_edit_text))
							.getText();
					// A code made only of spaces is rejected, but a code that passes is sent
					// untrimmed.
					if (code != null && code.toString().trim().length() > 0) {
						map.put("smsCode", code.toString());
						// 获取密码
						CharSequence cusName = ((TextView) root
								.findViewById(R.id.name_edit_text)).getText();
						// The text of name_edit_text is the password here. Its trimmed length must
						// be 6 to 16.
						if (cusName != null
								&& cusName.toString().trim().length() >= 6
								&& cusName.toString().trim().length() <= 16) {
							// The confirmation field is read only after the password has passed
							// the 6–16 trimmed length rule.
							CharSequence cusPass = ((TextView) root
									.findViewById(R.id.passWord_edit_text))
									.getText();
							// The comparison is exact and untrimmed, so "abc123" and "abc123 " do
							// not match, even though both pass the trimmed length check.
							if (cusName.toString().equals(cusPass.toString())) {
								map.put("password", cusPass.toString());
								// 开始请求注册
								DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
										mActivity,
										map,
										Customer.class,
										new String[] { "customerId" },
										"regist_submit",
										new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
											@Override
											public void onDataLoadedSuccess(
													ResultSetsUtils<Customer> result) {
												// 100 is the success code; any other value falls to
												// the toasts below.
												if (result.getResult() == 100) {
													// 返回标识为成功，则获取验证后的用户customer信息，并加载用户主页
													ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.regist_suc_tip), Toast.LENGTH_SHORT);
													// The customer id is taken from the first returned
													// record and must be non-null and non-empty.
													// Otherwise the sign-up message is still shown, but
													// the screen goes back with onMyBackPress instead of
													// opening the user home.
													if (result.getResultSet() != null
															&& result.getResultSet()
																	.size() > 0
															&& result.getResultSet()
																	.get(0)
																	.getCustomerId() != null
															&& !""
																	.equals(result
																			.getResultSet()
																			.get(0)
																			.getCustomerId())) {
														// Concatenating with "" turns the id into a String
														// before it is stored for the rest of the app.
														ApplicationHelper
																.getApplicationHelper()
																.setCustomerId(
																		""
																				+ result.getResultSet()
																						.get(0)
																						.getCustomerId());
														mActivity
																.loadFragment(
																		new UserHomeFragment(),
																		true);
													} else {
														mActivity.onMyBackPress();
													}
												}
												else {
													// For a failure code, the activity's network check
													// decides whether the toast blames the code or the
													// connection.
													if (mActivity.isNetOk()) {
														Toast.makeText(
																mActivity,
																R.string.reset_code_error,
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																mActivity,
																R.string.net_no_tip,
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}
										});
								task.execute();
							} else {
								// Only reached when the passwords differ. The cases are tested in
								// order: confirmation empty, confirmation trimmed length outside
								// 6–16, then a plain mismatch.
								if (cusPass == null
										|| "".equals(cusPass.toString())) {
									/** 请输入确认密码 **/
									ToaskShow.showToast(mActivity, "请输入确认密码", Toast.LENGTH_SHORT);
								} else if (cusPass.toString().trim().length() < 6
										|| cusPass.toString().trim().length() > 16) {
									/** 提示密码长度不符 **/
									ToaskShow.showToast(mActivity, getResources().getString(
													R.string.register_insert_pass), Toast.LENGTH_SHORT);
								} else if (!cusName.toString().equals(
										cusPass.toString())) {
									/** 密码跟确认密码不一致 **/
									ToaskShow.showToast(mActivity, getResources().getString(
													R.string.update_newpass_not_equal), Toast.LENGTH_SHORT);
								}
							}
						} else {
							// A password of only spaces is not empty, so its trimmed length of 0
							// leads to the length toast rather than the "enter password" toast.
							if (cusName == null
									|| "".equals(cusName.toString())) {
								/** 请输入密码 **/
								ToaskShow.showToast(mActivity, "请输入密码", Toast.LENGTH_SHORT);
							} else if (cusName.toString().trim().length() < 6
									|| cusName.toString().trim().length() > 16) {
								/** 提示密码长度不符 **/
								ToaskShow.showToast(mActivity, getResources().getString(
												R.string.register_insert_pass), Toast.LENGTH_SHORT);
							}
						}
					} else {
						/** 请输入验证码 */
						ToaskShow.showToast(mActivity, getResources().getString(
										R.string.register_insert_sms_code), Toast.LENGTH_SHORT);
					}
				}
			} else {
				/** 提示输入手机号码 **/
				ToaskShow.showToast(mActivity, getResources().getString(
						R.string.regist_insert_phone), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			// Any exception is logged only; the user sees no message.
			PrintLog.printError(TAG, "提交注册信息失败");
			e.printStackTrace();
		}
	}

	/**
	 * @描述:获取验证码
	 */
	private void getCode() {
		Log.i(TAG, "获取验证码");
		try {
			// 组成http request
			Map<String, Object> map = new HashMap<String, Object>();
			// Names the server action that sends the SMS code to the given number.
			map.put("cls", "Customer_register");

			// 获取手机号
			CharSequence mobile = ((TextView) root
					.findViewById(R.id.regist_username_edit_text)).getText();
			if (mobile != null && mobile.length() != 0) {
				if (checkPhone(mobile.toString())) {
					map.put("username", mobile.toString());

					DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
							mActivity, map, Customer.class, null,
							"regist_getCode",
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
								@Override
								public void onDataLoadedSuccess(
										ResultSetsUtils<Customer> result) {
									if (result.getResult() == 100) {
										// Cancelling first keeps only one countdown running if the
										// code is requested again before the last one ends.
										if (timer != null) {
											timer.cancel();
										}
										timer = new Timer();
										// i starts at 60 and drops by one per tick. Because the
										// schedule has no delay and a 1000 ms period, handler
										// receives 60 at once, 1 after 59 s and 0 after 60 s.
										TimerTask timerTask = new TimerTask() {
											int i = 60;

											@Override
											public void run() {
												Message msg = new Message();
												msg.what = i--;
												// The tick runs on the Timer's own thread, so the
												// value is handed to handler instead of touching
												// views from here.
												handler.sendMessage(msg);
											}
										};
										timer.schedule(timerTask, 0, 1000);
										Toast.makeText(mActivity, R.string.regist_sms_sent, Toast.LENGTH_SHORT).show();
									} else {
										// On failure the server's own message text is shown.
										ToaskShow.showToast(mActivity, result.getMessage(), Toast.LENGTH_SHORT);
									}
								}
							});
					task.execute();
				}
			} else {
				/** 提示输入手机号码 **/
				ToaskShow.showToast(mActivity, getResources().getString(
						R.string.regist_insert_phone), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			PrintLog.printError(TAG, "获取验证码失败");
			e.printStackTrace();
		}
	}

	/**
	 * @描述:检验手机号码
	 * @param mobile
	 * @return
	 */
	private boolean checkPhone(String mobile) {
		Log.i(TAG, "校验手机号码");
		// The whole string must match: a prefix from the listed 13, 15 and 18 groups followed by
		// exactly 8 digits, 11 characters in all. For example, "13812345678" matches, while
		// "14012345678" fails because no group starts with 14.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobile.toString());
		if (!m.matches()) {
			/** 请输入正确的电话号码 **/
			ToaskShow.showToast(mActivity, getResources().getString(
					R.string.feedback_wrong_phone_tip), Toast.LENGTH_LONG);
			// Returning false after the toast lets callers stop without showing a message of their
			// own.
			return false;
		}
		return true;
	}
}
