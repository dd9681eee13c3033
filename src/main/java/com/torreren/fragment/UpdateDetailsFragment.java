/*
 * Edits one profile field, chosen by the updateType argument as name, mobile or email, and posts
 * the whole profile as a Customer_update request. initUI reads every field from the arguments,
 * sets up the edit box for the chosen field and binds the activity's header button. A click passes
 * a 2-second guard and calls submitMessage, which validates the edited value, adds the other
 * fields from the arguments, defaults an empty birth date and starts a DataLoadAsyncTask. On
 * result code 100 it shows a toast and sends a message to myHandler, which leaves the page.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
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
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更新修改资料的页面
 */
public class UpdateDetailsFragment extends BaseFragment {
	private BaseActivity mActivity;
	private ViewGroup root;
	/**
	 * updateType from the arguments; the other fields hold values passed in so they can be sent
	 * back unchanged.
	 */
	private String type;
	private String sex;
	private String provinceId;
	private String cityId;
	private String birthYear;
	private String birthMounth;
	private String address;
	private String mobile;
	private String email;
	private String nicheng;
	
	/**
	 * Time of the last save click, used by the 2000 ms guard; 0 lets the first click through.
	 */
	private long lastClickTime = 0;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.update_details,
					container, false);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Reset on every view creation, so the first save after returning to the page is never
		// refused.
		lastClickTime = 0L;
		// Runs each time the view is created, so the header title and button listener are set
		// again and the arguments are read again.
		initUI();
		return root;
	}

	/*
	 * 用于处理消息
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A message pops this page while it is still shown. One is sent only after a
			// successful update; a user who went back before it came stays where he is.
			if (isAdded()) {
				mActivity.onMyBackPress();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Any view in the window supplies a usable token; the header button is used here.
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(this.mActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.getHeadRightText()
				.getWindowToken(), 0);
		super.onStop();
	}

	private void initUI() {
		mActivity.getTitleWidget().setText("修改资料");
		mActivity.setTittleTextSize(20);
		mActivity.getHeadRightText().setText("保存 ");
		mActivity.getHeadRightText().setVisibility(View.VISIBLE);
		mActivity.showMenu(false);// 去掉底端的菜单栏
		mActivity.setHideLogo(true);// 隐藏logo
		mActivity.setHideRecentView(true);// 隐藏时间
		mActivity.setHideSearch(true);// 隐藏搜索

		final EditText editView = (EditText) root
				.findViewById(R.id.update_details_content);
		TextView promptText = (TextView) root
				.findViewById(R.id.update_details_prompt);
		// getArguments() must be non-null. Any updateType other than the three below leaves the
		// edit box as laid out, and a submit then sends only the pass-through fields.
		type = getArguments().getString("updateType");
		sex = getArguments().getString("sex");
		provinceId = getArguments().getString("provinceId");
		cityId = getArguments().getString("cityId");
		birthYear = getArguments().getString("birthdayYear");
		birthMounth = getArguments().getString("birthdayMonth");
		address = getArguments().getString("address");
		mobile = getArguments().getString("mobile");
		email = getArguments().getString("email");
		nicheng = getArguments().getString("nicheng");
		if ("name".equals(type)) {
			promptText.setText("3-10个字符，支持中英文、数字");
			// The limit counts spaces too; submitMessage checks the length again after removing
			// them.
			editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });// 字符长度为10个
			if (nicheng != null && nicheng.length() > 0) {
				editView.setText(nicheng);
			} else {
				editView.setHint("请输入您的昵称");
			}
			mActivity.getTitleWidget().setText("编辑昵称");
		} else if ("mobile".equals(type)) {
			promptText.setText("输入11位手机号");
			editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });// 字符长度为11个
			if (mobile != null && mobile.length() > 0) {
				editView.setText(mobile);
			} else {
				editView.setHint("请输入手机号");
			}
			// 只能输入数字
			editView.setKeyListener(new DigitsKeyListener(false, true));
			mActivity.getTitleWidget().setText("编辑手机号");
		} else if ("email".equals(type)) {
			promptText.setText("例如: user@mail.example,1-30个字符");
			editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					30) });// 字符长度为30个
			if (email != null && email.length() > 0) {
				editView.setText(email);
			} else {
				editView.setHint("请输入您的邮箱");
			}
			mActivity.getTitleWidget().setText("编辑邮箱");
		}

		// 添加按钮的点击事件
		mActivity.getHeadRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click within 2000 ms of the previous one is refused and restarts the window.
				// With clicks at t, t+1500 and t+3000, the last two are both refused, since each
				// is only 1500 ms after the one before.
				if (System.currentTimeMillis() - lastClickTime < 2000) {
					ToaskShow.showToast(mActivity,
							mActivity.getResources().getString(
									R.string.click_quickly), 0);
					lastClickTime = System.currentTimeMillis();
					return;
				}
				lastClickTime = System.currentTimeMillis();
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(mActivity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mActivity.getHeadRightText()
						.getWindowToken(), 0);
				submitMessage();
			}
		});
	}

	/**
	 * Each validation failure shows a toast and returns before any request is made. Exceptions
	 * thrown anywhere in the body, including the UTF-8 conversion, are caught and printed.
	 */
	private void submitMessage() {
		try {
			final EditText editView = (EditText) root
					.findViewById(R.id.update_details_content);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_update");
			// 参数过滤
			if ("name".equals(type)) {
				// Only ASCII spaces are removed, so a value of spaces alone counts as empty.
				if (editView.getText() == null
						|| "".equals(editView.getText().toString()
								.replace(" ", ""))) {
					ToaskShow.showToast(mActivity, getResources()
							.getString(R.string.update_insert_nicheng), 1);
					return;
				}
				if (editView.getText().toString().replace(" ", "").length() > 10) {
					ToaskShow.showToast(mActivity, getResources()
							.getString(R.string.update_nicheng_max_num), 1);// 昵称不能超过10个字
					return;
				}
				// 去掉空格后转为UTF-8字符串
				String cusName = new String(editView.getText().toString()
						.replace(" ", "").getBytes(), "UTF-8");
				map.put("customerName", cusName);
				// Unedited fields are sent only when the arguments supplied a non-empty value.
				if (mobile != null && mobile.length() > 0) {
					map.put("mobile", mobile);
				}
				if (email != null && email.length() > 0) {
					map.put("email", email);
				}
			} else if ("mobile".equals(type)) {
				if (editView.getText() == null
						|| "".equals(editView.getText().toString()
								.replace(" ", ""))) {
					ToaskShow.showToast(mActivity, getResources()
							.getString(R.string.regist_insert_phone), 1);
					return;
				}
				// Eleven digits: 13 then any digit, 15 then any digit but 4, or 18 then 0 or 5 to
				// 9, followed by eight digits. "13812345678" passes, while "15412345678" and
				// "14012345678" fail.
				Pattern p = Pattern
						.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher m = p.matcher(editView.getText().toString()
						.replace(" ", ""));
				boolean b = m.matches();
				if (!b) {
					ToaskShow.showToast(
							mActivity,
							getResources().getString(
									R.string.feedback_wrong_phone_tip), 1);
					return;
				}
				// The value is stored with spaces removed, the same string the pattern was checked
				// against.
				map.put("mobile", editView.getText().toString()
						.replace(" ", ""));
				if (nicheng != null && nicheng.length() > 0) {
					map.put("customerName", nicheng);
				}
				if (email != null && email.length() > 0) {
					map.put("email", email);
				}
			} else if ("email".equals(type)) {
				if (editView.getText() == null
						|| "".equals(editView.getText().toString()
								.replace(" ", ""))) {
					ToaskShow.showToast(mActivity, getResources()
							.getString(R.string.update_insert_mail), 1);
					return;
				}
				// A domain of one or more dot-separated labels is required, ending in a top-level
				// part of at least two letters. The name before "@" is matched one character at a
				// time, so a long entry without "@" fails without backtracking.
				String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				// The pattern is checked against the raw text, so any space makes it fail, even
				// though the stored value has spaces stripped.
				Matcher matcher = regex
						.matcher(editView.getText().toString());
				boolean isMatched = matcher.matches();
				if (!isMatched) {
					ToaskShow.showToast(
							mActivity,
							getResources().getString(
									R.string.feedback_wrong_mail_tip), 1);
					return;
				}// 验证邮箱格式是否正确
				map.put("email", editView.getText().toString().replace(" ", ""));
				if (nicheng != null && nicheng.length() > 0) {
					map.put("customerName", nicheng);
				}
				if (mobile != null && mobile.length() > 0) {
					map.put("mobile", mobile);
				}
			}

			// A null, empty or "0" month becomes "6" and a year becomes "1980". The defaults are
			// written back to the fields, so a later submit sends them too.
			if (birthMounth == null || "".equals(birthMounth)
					|| "0".equals(birthMounth)) {
				birthMounth = "6";
			}
			if (birthYear == null || "".equals(birthYear)
					|| "0".equals(birthYear)) {
				birthYear = "1980";
			}

			map.put("birthdayYear", birthYear);
			map.put("birthdayMonth", birthMounth);
			// Sex, address, province and city are passed on exactly as received, nulls included.
			map.put("sex", sex);
			map.put("address", address);
			map.put("provinceId", provinceId);
			map.put("cityId", cityId);

			// When offline, only a toast is shown; lastClickTime has already been set, so a retry
			// is refused for the next 2 seconds.
			if (!mActivity.isNetOk()) {
				Toast.makeText(mActivity, R.string.net_no_tip,
						Toast.LENGTH_SHORT).show();
			} else {
				DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
						mActivity,
						map,
						Customer.class,
						new String[] { "customerName" },
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Customer> result) {
								// Only code 100 shows the success toast and leaves the page; any
								// other code does nothing here.
								if (result.getResult() == 100) {
									ToaskShow
											.showToast(
													mActivity,
													mActivity.getResources()
															.getString(
																	R.string.update_suc),
													1);
									// The message carries no data; myHandler only checks that the
									// fragment is still added before going back.
									Message msg = new Message();
									myHandler.sendMessage(msg);
								}
							}
						});
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
