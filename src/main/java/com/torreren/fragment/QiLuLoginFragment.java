/*
 * Shows a login form whose button sends the trimmed-for-checking username and password, tagged
 * with fixed "cls" and "loginFlag" values, through DataLoadAsyncTask and waits for its callback.
 * On a success code the returned Customer's id goes into ApplicationHelper, the encrypted password
 * and username go into shared preferences, and the user home fragment is loaded. onCreateView
 * inflates the layout only once and reuses it, while initView reconfigures the host activity's
 * header on every call and publishes the fragment through the static instance field. onAttach has
 * to run before onCreateView, because initView and the callback both use mActivity.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;

public class QiLuLoginFragment extends BaseFragment {
	/**
	 * Assigned at the end of initView, so it points at the fragment whose view was built most
	 * recently.
	 */
	public static QiLuLoginFragment instance;
	private BaseActivity mActivity;
	private ViewGroup root;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations so that typed text survives. When it
		// is reused, the old parent is emptied of all its children so the same view can be
		// returned and attached again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.qi_lu_login, container, false);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}

		initView();

		return root;
	}

	private void initView() {
		Log.i(TAG, "初始化页头信息");
		mActivity.getTitleWidget().setText("齐鲁网登录");
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setShowHeader(true);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideBackButton(false);
		mActivity.showMenu(true);

		// 提交登录信息
		root.findViewById(R.id.qiLu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLoginMessage();
			}
		});
		instance = this;
	}

	/**
	 * 提交登录信息*/
	private void submitLoginMessage() {
		Log.i(TAG, "齐鲁网登录信息");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_login");
			final CharSequence userName = ((TextView) root
					.findViewById(R.id.qiLu_username_edit_text)).getText();
			// Input that is only whitespace counts as empty: a toast is shown and no request is
			// sent. Otherwise the untrimmed text is what goes into the map.
			if (userName != null && (userName.toString().trim().length() > 0)) {
				map.put("username", userName.toString());
			} else {
				Toast mToast = Toast.makeText(mActivity, R.string.qilu_loginName,
						Toast.LENGTH_SHORT);
				mToast.show();
				return;
			}
			final CharSequence password = ((TextView) root
					.findViewById(R.id.qiLu_pass_edit_text)).getText();
			if (password != null && (password.toString().trim().length() > 0)) {
				map.put("password", password.toString());
			} else {
				Toast mToast = Toast.makeText(mActivity, R.string.qilu_loginPass,
						Toast.LENGTH_SHORT);
				mToast.show();
				return;
			}
			map.put("loginFlag", "qilu");
			// The string array lists the Customer fields customerId, score, customerName and
			// encrypPassword, and it is passed with Customer.class so the task can build typed
			// results.
			DataLoadAsyncTask<Customer> customerAsyn = new DataLoadAsyncTask<Customer>(
					mActivity, map, Customer.class, new String[] { "customerId", "score",
							"customerName", "encrypPassword" },
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
							// Only result code 100 is handled as a successful login. Any other
							// code shows the server's message and leaves the stored login state
							// untouched.
							if (result.getResult() == 100) {
								SharedPreUtils.setStringToPre(mActivity, "loginType", "1");
								// On success the first entry of the result set is used, so the
								// code relies on the server returning at least one customer.
								Customer customer = result.getResultSet().get(0);
								// 设置全局变量的登录信息，以及本地存储用户密码，实现自动登录
								ApplicationHelper
										.getApplicationHelper()
										.setCustomerId(
												""
														+ result.getResultSet().get(0)
																.getCustomerId());// 设置用户ID
								// The same encrypted password is written under both the
								// "encrypPass" and "autoLogin" keys.
								SharedPreUtils.setStringToPre(mActivity, "encrypPass",
										customer.getEncrypPassword());
								SharedPreUtils.setStringToPre(mActivity, "autoLogin",
										customer.getEncrypPassword());
								SharedPreUtils.setStringToPre(mActivity, "username",
										userName.toString());
								// Only the server's encrypted password is kept for auto-login; a
								// plain password left by an earlier version is removed.
								SharedPreUtils.removePre(mActivity, "password");
								ApplicationHelper.getApplicationHelper().setQilulogin(true);
								// 转入首页的用户界面
								
								UserHomeFragment homeFragment;
								// An existing UserHomeFragment instance is reused when one is
								// available, and a new one is created only when it is not.
								if (UserHomeFragment.getInStance() != null) {
									mActivity.loadFragment(
											UserHomeFragment.getInStance(), true);
								} else {
									homeFragment = new UserHomeFragment();
									mActivity.loadFragment(homeFragment, true);
								}
								// initView turned the header on, so it is hidden again once the
								// home fragment is loaded.
								mActivity.setShowHeader(false);
							} else {
								ToaskShow.showToast(mActivity, result.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
					});
			customerAsyn.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast mToast = Toast.makeText(mActivity, R.string.net_connect_out_time,
					Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
}
