/*
 * Runs the forgotten-password screen in two steps inside one layout. submitMessage checks the
 * phone number, keeps it in userName and asks the server to send a code; on result 100 it replaces
 * step one's section with step two's and starts the 60-second countdown through timeLimit.
 * submitPassWord later sends userName, the new password and the code. The Timer posts ticks to
 * handler, which updates codeTextView and, at zero, turns it into a resend prompt whose click
 * calls submitMessage again. onDestroy stops both the Timer and any queued ticks.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPassWordFragment extends BaseFragment {
	
	private BaseActivity mActivity;
	private TextView submitButton;
	private TextView completButton;
	private ViewGroup root;
	/**
	 * Countdown for resending the code, created by timeLimit and cancelled by handler at zero or
	 * by onDestroy.
	 */
	private Timer timer;
	private TextView codeTextView;
	/**
	 * Its text also serves as the countdown state: the codeTextView click listener compares it
	 * with the countdown label to decide whether a resend is allowed.
	 */
	private TextView promptTextView;
	public static ResetPassWordFragment instance;
	/**
	 * Set just before the code request is sent, so it holds the last number submitted even if that
	 * request fails; submitPassWord sends it as the username.
	 */
	private String userName;
	/**
	 * In this file it is written only by handler and reset to 0 in onCreateView.
	 */
	private long lastClickTime = 0;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// Cancelling the Timer stops new ticks, and removing all messages drops ticks already
		// queued, so none reach the views after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused across recreations; on reuse it is detached from its old parent
		// before being returned.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.reset_pass_word, container,
					false);
		}else {
			((ViewGroup)root.getParent()).removeAllViews();
		}
		lastClickTime = 0;
		CommonUtils.addStaticCount(mActivity,"1-tm-forgot-pwd");
		initUI();
		return root;
	}
	
	private void initUI() {
		Log.i(TAG,"初始化页头信息");
		mActivity.getTitleWidget().setText("找回密码");
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		// Sets the header text size to 20.
		mActivity.setTittleTextSize(20);
		mActivity.setHideBackButton(false);
		/**重置密码**/
		submitButton = (TextView) root.findViewById(R.id.resetPass_submitButton);
		/**完成重置**/
		completButton = (TextView) root.findViewById(R.id.reset_submitButtonTwo);
		codeTextView = (TextView) root.findViewById(R.id.reset_timeLimit);
		promptTextView = (TextView) root.findViewById(R.id.reset_promptView);
		//点击获取验证码
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMessage();
			}
		});
		//完成密码重置
		completButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPassWord();
			}
		});
		//倒计时结束后点击重新开始倒计时
		codeTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A resend is allowed only when the prompt no longer shows the countdown label
					// that timeLimit sets.
					if(!"重新发送倒计时".equals(promptTextView.getText().toString())){
						submitMessage();
					}
				}
		});
	}
	//重置密码
	private void submitPassWord() {
		try {
			// 组成http request
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_resetPassword");
			// userName comes from the step-one code request.
			map.put("username", userName);
			/**新密码**/
			CharSequence newCode = ((EditText)root.findViewById(R.id.reset_newText)).getText();
			/**第二次密码**/
			CharSequence secondCode = ((EditText)root.findViewById(R.id.reset_secondText)).getText();
			// Both password fields must be non-empty. If either is empty, the same toast is shown
			// as for a bad length.
			if (newCode!=null && !"".equals(newCode.toString()) && secondCode!=null && !"".equals(secondCode.toString())) {
				// The length is counted untrimmed and must be 6 to 15; "abc12" (5 characters)
				// fails, while "abcdef" passes.
				if (newCode.toString().length()>=6 && newCode.length()<=15) {
					/**两次密码不一致**/
					if (!newCode.toString().equals(secondCode.toString())) {
						ToaskShow.showToast(mActivity, getResources().getString(R.string.update_newpass_not_equal), Toast.LENGTH_SHORT);
					}else {//成功
						map.put("password", newCode.toString());
						/**验证码**/
						CharSequence mesCode = ((EditText)root.findViewById(R.id.reset_originalText)).getText();
						// The code is checked only after the passwords pass; a blank code returns
						// early without sending a request.
						if (mesCode!=null && mesCode.toString().trim().length()>0) {
							map.put("activeCode", mesCode.toString());
						}else {
							/**请输入验证码**/
							ToaskShow.showToast(mActivity, getResources().getString(R.string.register_insert_sms_code), Toast.LENGTH_SHORT);
							return;
						}
						//开始重置密码
						DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
								mActivity,
								map,
								Customer.class,
								null,
								TAG,
								new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
									@Override
									public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
										if (result.getResult() == 100) {
											/**修改密码成功**/
											ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.webview_change_pass_suc), Toast.LENGTH_SHORT);	
											// Hides the soft keyboard, using the window token of a
											// header view, before leaving the screen.
											InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
											imm.hideSoftInputFromWindow(mActivity.getHeadRightText().getWindowToken(), 0);
											mActivity.onMyBackPress();
										} 
										else{
											// For a failure code, the network check decides which
											// toast is shown.
											if(mActivity.isNetOk()){
												Toast.makeText(mActivity, R.string.reset_code_error, Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(mActivity, R.string.net_no_tip, Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
						task.execute();
					}
				}
				else {
					/**提示密码长度不符**/
					ToaskShow.showToast(mActivity, getResources().getString(R.string.update_insert_net_pass), Toast.LENGTH_SHORT);
				}
			}else {
				/**请填写密码**/
				ToaskShow.showToast(mActivity, getResources().getString(R.string.update_insert_net_pass), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**获取验证码**/
	private void submitMessage() {
		Log.i(TAG,"提交忘记密码的信息");
		try {
			// 组成http request
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_findPassword");
			CharSequence mobile = ((TextView) root.findViewById(R.id.reset_username_edit_text)).getText();
			if (mobile != null && mobile.length() != 0) {
				if (CommonUtils.checkPhone(mActivity, mobile.toString())) {
					map.put("username", mobile.toString());
					// Stored before the request, whatever the request's result turns out to be.
					userName = mobile.toString();
					DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
														mActivity,
														map,
														Customer.class,
														new String[]{"customerId"},
														TAG,
														new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
														@Override
														public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
															// Only 100 moves to step two. The messages
															// "no_exist" and "limit_times" get their own toasts,
															// and any other failure shows nothing.
															if (100 == result.getResult()) {
																//验证码已发，请稍后
																Toast.makeText(mActivity, R.string.regist_sms_sent, Toast.LENGTH_SHORT).show();
																// Step two's section replaces step one's inside the
																// same root view.
																root.findViewById(R.id.reset_pass_stepOne).setVisibility(View.GONE);
																root.findViewById(R.id.reset_pass_stepTwo).setVisibility(View.VISIBLE);
																mActivity.getTitleWidget().setText("修改密码");
																timeLimit();
															}
															else if("no_exist".equals(result.getMessage())){
																Toast.makeText(mActivity, R.string.no_exit_user, Toast.LENGTH_SHORT).show();
															}
															else if("limit_times".equals(result.getMessage())){
																Toast.makeText(mActivity, R.string.limit_user, Toast.LENGTH_SHORT).show();
															}
														}
													});
									task.execute();
								}
							} else {
								/** 提示输入手机号码**/
								ToaskShow.showToast(mActivity, getResources().getString(R.string.regist_insert_phone), Toast.LENGTH_SHORT);
							}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开启验证码倒计时
	 */
	private void timeLimit() {
		// Setting the label first is what keeps the resend tap disabled until the countdown ends.
		// Each call cancels any previous Timer and starts a new one.
		promptTextView.setText("重新发送倒计时");
		// The label already shows 60 before the first tick, which also sends 60 straight away.
		codeTextView.setText("60s");
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			// The count runs 60, 59, ..., 1, then 0, which ends it in handler.
			int i = 60;
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Positive values show the seconds left.
			if (msg.what > 0) {
				codeTextView.setText(msg.what + "s");
				codeTextView.setVisibility(View.VISIBLE);
			}
			else if((System.currentTimeMillis() - lastClickTime) < 2*1000 ){
				ToaskShow.showToast(mActivity, getResources().getString(R.string.click_quickly), Toast.LENGTH_SHORT);
				lastClickTime = System.currentTimeMillis();
			}
			else {
				lastClickTime = System.currentTimeMillis();
				/**重新显示获取验证码按钮**/
				promptTextView.setText("没收到验证码?");
				// The underline covers characters 0 to 4, which is the whole four-character resend
				// text.
				SpannableString sp = new SpannableString("点击重发");
				sp.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				codeTextView.setText(sp);
				// Taps on codeTextView are handled by the OnClickListener set in initUI, which now
				// resends because the prompt no longer holds the countdown label.
				codeTextView.setMovementMethod(LinkMovementMethod.getInstance());
				codeTextView.setTextColor(Color.RED);
				// Stops the ticks; a resend creates a new Timer through timeLimit.
				timer.cancel();
			}
		}
	};

	

	
}
