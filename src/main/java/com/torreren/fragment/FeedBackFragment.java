/*
 * Feedback screen. initUI sets up the host's title bar, shows help text with a call-confirm
 * dialog, and wires a submit button that validates the feedback text, phone and email and posts
 * them to the server with a device description. doNormalLoadData, posted 100 ms after the view is
 * first created, fetches the customer's email and mobile and fills those fields when they are
 * non-empty. That overwrites the mobile value initUI took from shared preferences. A successful
 * submit clears the three fields and messages myHandler.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.CustomerFeedback;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackFragment extends BaseFragment {

	private BaseActivity mActivity;

	private ViewGroup root;

	private TextView feedback_num;

	private EditText feedback_con;

	private EditText feedback_phone_con;

	private EditText feedback_emal_con;

	/**
	 * Limit checked in afterTextChanged. The counter label appends a literal "/100", so changing
	 * this value does not change the label.
	 */
	private int maxNum = 100;// 最多输入多少个字

	private int minNum = 0;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept across onCreateView calls so typed text survives. On reuse its old
		// parent is emptied, because a view that still has a parent cannot be attached to a new
		// container. Only the first creation schedules the profile load and runs initUI.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.feed_back, container,
					false);
			// initUI runs synchronously below, so the fields exist and hold the stored mobile
			// value before this load, 100 ms later, can overwrite them.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doNormalLoadData();
				}
			}, 100);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	private void initUI() {
		// Reconfigures the host's shared title bar for this screen: back button shown; header
		// text, sort layout, logo, recent view, search, share and menu hidden.
		mActivity.getTitleWidget().setText("用户反馈");
		mActivity.setHideBackButton(false);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showShareButton(false);
		mActivity.showMenu(false);
		Log.i(TAG, "初始化页面布局");
		String henpfourString;
		henpfourString = "<span>1.拨打业务咨询电话<a href=“javascript:void(0);” style=“color:#0086e1;text-decoration:underline;”>400-0000-000</a>进行交流；</span>";
		((TextView) root.findViewById(R.id.help_title4_text2))
				.setText(Html.fromHtml(henpfourString));
		// Tapping the phone line first asks for confirmation. Only "yes" fires ACTION_CALL, which
		// places the call directly rather than opening the dialer and needs the CALL_PHONE
		// permission.
		root.findViewById(R.id.help_title4_text2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mActivity)
								.setTitle("立即咨询")
								.setMessage("是否现在咨询")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ "400-0000-000"));
												startActivity(intent);
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});
		henpfourString = "<span>2.发送邮件到业务咨询邮箱<a href=“mailto:support@helpdesk.example” style=“color:#0086e1;text-decoration:underline;”>support@helpdesk.example</a>进行沟通。</span>";
		((TextView) root.findViewById(R.id.help_title4_text3))
				.setText(Html.fromHtml(henpfourString));
		root.findViewById(R.id.feed_submitButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no network the submit stops at a failure toast and no request is
						// built.
						if (!CommonUtils.isNetOk(mActivity)) {
							ToaskShow.showToast(mActivity, "反馈失败，请重试", 1);
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("cls", "Feedback_add");
							map.put("type", "Feedback");
							// Joins build properties as Name-value pairs separated by "|".
							map.put("deviceDesc", "Product-" + Build.PRODUCT
									+ "|VERSION_CODES.BASE-" + Build.VERSION_CODES.BASE
									+ "|system-" + Build.DISPLAY + "|MODEL-"
									+ Build.MODEL + "|BRAND-" + Build.BRAND
									+ "|CPU_ABI-" + Build.CPU_ABI + "|SDK-"
									+ Build.VERSION.SDK + "|VERSION.RELEASE-"
									+ Build.VERSION.RELEASE);
							CharSequence content = ((TextView) root
									.findViewById(R.id.feedback_con)).getText();
							CharSequence mobileText = ((TextView) root
									.findViewById(R.id.feedback_phone_con))
									.getText();
							CharSequence mailText = ((TextView) root
									.findViewById(R.id.feedback_emal_con))
									.getText();
							// Checks run in this order, and the first failure shows its toast and
							// returns without sending: blank content, both phone and email blank,
							// ill-formed phone, ill-formed email. Whitespace-only input counts as
							// blank, but non-blank values are sent untrimmed.
							if(content != null&&content.toString().trim().length()!=0)
							{
								map.put("content",content.toString());
							}
							else 
							{
								ToaskShow.showToast(mActivity,getResources().getString(R.string.feedback_insert_tip), 0);
								return ;
							}
							
							if(mobileText.toString().trim().length()==0&&mailText.toString().trim().length()==0)
							{
								ToaskShow.showToast(mActivity,getResources().getString(R.string.feedback_insert_mail_phone_tip), 0);
								return ;
							}
							if(mobileText != null&&mobileText.toString().trim().length()>0)
							{
								// Accepts exactly 11 characters: 13 plus any digit, 15 plus a
								// digit other than 4, or 18 plus a character from its set, then
								// eight digits. An 11-digit string starting 154 fails, and so does
								// one with surrounding spaces, because the raw text is matched.
								Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"); 
                                Matcher m = p.matcher(mobileText.toString()); 
                                if(!m.matches()){ 
                                		ToaskShow.showToast(mActivity,getResources().getString(R.string.feedback_wrong_phone_tip), 1);
                                	return;
                                }
								map.put("phone",mobileText.toString());
							}
							if(mailText != null&&mailText.toString().trim().length()>0)
							{
								// The local part starts with a letter or digit, and each later
								// letter or digit may follow one separator character. The
								// pattern's group must repeat at least once, so a one-character
								// local part fails, as do two dots in a row. The domain is one or
								// more labels, each with at most one hyphenated part, ending in
								// two or more letters.
								String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"; 
			                    Pattern regex = Pattern.compile(check); 
			                    Matcher matcher = regex.matcher(mailText.toString());
                                if(!matcher.matches()){ 
                                	ToaskShow.showToast(mActivity,getResources().getString(R.string.feedback_wrong_mail_tip), 1);
                                	return;
                                }
                                map.put("email",mailText.toString());
							}
							
							
							DataLoadAsyncTask<CustomerFeedback> task = new DataLoadAsyncTask<CustomerFeedback>(
									mActivity, map, CustomerFeedback.class,
									new String[] { "score" },
									new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerFeedback>() {
										@Override
										public void onDataLoadedSuccess(
												ResultSetsUtils<CustomerFeedback> result) {
											// Only result code 100 clears the fields and messages
											// myHandler; other codes leave the input as typed,
											// with no message from here.
											if (result.getResult() == 100) {
												myHandler.sendEmptyMessage(1);
												((TextView) root
														.findViewById(R.id.feedback_con))
														.setText("");
												((TextView) root
														.findViewById(R.id.feedback_phone_con))
														.setText("");
												((TextView) root
														.findViewById(R.id.feedback_emal_con))
														.setText("");
											}
										}
									});
							// The keyboard is hidden as soon as the task starts, not after the
							// reply.
							task.execute();
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									root.findViewById(R.id.feed_submitButton)
											.getWindowToken(), 0);
						}
					}
				});

		feedback_num = (TextView) root.findViewById(R.id.feedback_num);
		feedback_con = (EditText) root.findViewById(R.id.feedback_con);
		feedback_con.addTextChangedListener(new TextWatcher() {
			// onTextChanged stores the current text here so afterTextChanged can measure its
			// length.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void afterTextChanged(Editable s) {
				selectionStart = feedback_con.getSelectionStart();
				selectionEnd = feedback_con.getSelectionEnd();
				// Over the limit, the character before the cursor is deleted, so typing a 101st
				// character removes it again. setText re-enters this watcher with the shortened
				// text, which then takes the else branch and updates the counter.
				if (temp.length() > maxNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					feedback_con.setText(s);
					feedback_con.setSelection(tempSelection);
				} else {
					minNum = temp.length();
					// Counter reads as count/100, for example 37/100.
					feedback_num.setText(new StringBuilder().append(
							temp.length()).append("/100").toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

		});

		feedback_phone_con = (EditText) root
				.findViewById(R.id.feedback_phone_con);

		feedback_emal_con = (EditText) root.findViewById(R.id.feedback_emal_con);

		 // Prefills the phone field from the stored "mobile" preference; the delayed profile load
		 // may replace it.
		 feedback_phone_con.setText(SharedPreUtils.getPreStringInfo(mActivity, "mobile"));
	}

	private void doNormalLoadData() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_view");
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
					mActivity, map, Customer.class, new String[] { "email",
							"mobile" },
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Customer> result) {
							// Uses only the first customer of a non-empty result with code 100.
							// Only non-empty mobile and email values replace what the fields hold.
							if (result.getResult() == 100
									&& result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								Customer cus = result.getResultSet().get(0);
								if (cus.getMobile() != null
										&& !"".equals(cus.getMobile())) {
									((TextView) root
											.findViewById(R.id.feedback_phone_con))
											.setText(cus.getMobile());
								}
								if (cus.getEmail() != null
										&& !"".equals(cus.getEmail())) {
									((TextView) root
											.findViewById(R.id.feedback_emal_con))
											.setText(cus.getEmail());
								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "获取用户信息失败");
		}
	}

	/**
	 * Every message, whatever its "what" value, shows the success toast and leaves the screen if
	 * it is still shown; a user who went back before the reply stays where he is.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.feedback_suc),
					0);
			if (isAdded()) {
				mActivity.onMyBackPress();
			}
		}
	};
}
