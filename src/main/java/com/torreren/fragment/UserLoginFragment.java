/*
 * Login page with account-and-password login and buttons that open third-party authorization
 * activities. Both paths end in login(), which sends a "Customer_login" request through
 * DataLoadAsyncTask. On result 100 with at least one customer, it saves the customer id and
 * encrypted password in shared preferences and calls goOn. A third-party login takes two steps:
 * startThirdLogin records thirdType and opens the activity, then onActivityResult reads the
 * returned uid and tokens and calls login.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.torreren.weibo.RenrenShouQuanActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录：账号密码登录，注册、找回密码入口，以及新浪、腾讯、人人、齐鲁网等其他方式登录。
 * 参数 backToPage / isFromvideo 为 true 时登录成功返回来源页面，否则进入用户主页。
 */
public class UserLoginFragment extends BaseFragment {
	/**
	 * Holds the instance whose view was created last. onDestroy clears it only while it still
	 * points at that fragment, so an older instance never clears a newer one.
	 */
	private static UserLoginFragment inStance;
	private BaseActivity mActivity;
	private ViewGroup root;
	private boolean backToPage;
	private boolean isFromvideo;
	/** 第三方授权页面的请求码，结果由BaseActivity.onActivityResult转交 */
	private static final int REQUEST_THIRD_LOGIN = 3;
	/** 正在授权的第三方类型：sina、tencent、renren */
	private String thirdType;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept across onDestroyView; on reuse its old parent is
		// emptied. The arguments are read again on every call.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.user_login_page, container, false);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		if (getArguments() != null) {
			// Missing keys read as false, so without these arguments a successful login goes to
			// the user home page.
			backToPage = getArguments().getBoolean("backToPage");
			isFromvideo = getArguments().getBoolean("isFromvideo");
		}
		initView();
		inStance = this;
		return root;
	}

	@Override
	public void onDestroy() {
		if (inStance == this)
			inStance = null;
		super.onDestroy();
	}

	/**
	 * Returns null before any instance has created its view, or after that instance is destroyed.
	 */
	public static UserLoginFragment getInStance() {
		return inStance;
	}

	private void initView() {
		Log.i(TAG, "初始化页头信息");
		// Every call sets up BaseActivity's shared header again, because other pages change the
		// same title and buttons.
		mActivity.getTitleWidget().setText("用户登录");
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setShowHeader(true);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideBackButton(false);
		mActivity.showMenu(true);

		// 提交登录信息
		root.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLoginMessage();
			}
		});
		// 注册
		root.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new RegistFragment(), true);
			}
		});
		// 找回密码
		root.findViewById(R.id.login_resetpass_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new ResetPassWordFragment(), true);
			}
		});
		// 展开、收起其他登录方式
		root.findViewById(R.id.user_login_showother).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View panel = root.findViewById(R.id.login_buttons);
				// Toggles between VISIBLE and GONE; an INVISIBLE panel counts as hidden and
				// becomes VISIBLE.
				panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		root.findViewById(R.id.login_xlwb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each third-party button passes its type string, which later becomes loginFlag
				// and the saved loginType, and the authorization activity to open.
				startThirdLogin("sina", SinaShouQuanActivity.class);
			}
		});
		root.findViewById(R.id.login_txwb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThirdLogin("tencent", ShouQuanActivity.class);
			}
		});
		root.findViewById(R.id.login_rr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThirdLogin("renren", RenrenShouQuanActivity.class);
			}
		});
		// 齐鲁网账号登录
		root.findViewById(R.id.login_qlw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new QiLuLoginFragment(), true);
			}
		});
	}

	/**
	 * 打开第三方授权页面（登录方式），授权结果带回 access_token、uid、refreshtoken
	 */
	private void startThirdLogin(String type, Class<?> cls) {
		// When offline, nothing starts and thirdType keeps its previous value.
		if (!mActivity.isNetOk()) {
			Toast.makeText(mActivity, R.string.net_no_net, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the activity starts, because onActivityResult ignores any result while
		// thirdType is null.
		thirdType = type;
		Intent intent = new Intent();
		intent.putExtra("method", type);
		intent.putExtra("isLogin", true);
		intent.setClass(mActivity, cls);
		mActivity.startActivityForResult(intent, REQUEST_THIRD_LOGIN);
	}

	/**
	 * BaseActivity把所有页面结果都转到这里，只处理第三方授权登录的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_THIRD_LOGIN || thirdType == null)
			return;
		// thirdType is cleared at once, so only the first result for a started authorization is
		// handled.
		String type = thirdType;
		thirdType = null;
		// A null result, as when the user backs out, returns with no toast; a result with a
		// missing or empty uid shows the failure toast.
		String uid = data == null ? null : data.getStringExtra("uid");
		if (uid == null || "".equals(uid)) {
			if (data != null)
				Toast.makeText(mActivity, R.string.login_auth_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		String token = data.getStringExtra("access_token");
		String refreshtoken = data.getStringExtra("refreshtoken");
		// The tokens are saved before the server login runs, so they stay stored even if that
		// login then fails.
		SharedPreUtils.setStringToPre(mActivity, "access_token", token);
		SharedPreUtils.setStringToPre(mActivity, "uid", uid);
		SharedPreUtils.setStringToPre(mActivity, "refreshtoken", refreshtoken);

		// 与BaseActivity自动登录的第三方登录参数一致
		Map<String, Object> map = new HashMap<String, Object>();
		// The uid is sent as both username and userId, and this path sends no password.
		map.put("cls", "Customer_login");
		map.put("username", uid);
		map.put("loginFlag", type);
		map.put("token", token);
		map.put("userId", uid);
		map.put("refreshtoken", refreshtoken);
		login(map, type, null, null);
	}

	/**
	 * 提交登录信息*/
	private void submitLoginMessage() {
		Log.i(TAG, "用户登录信息");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_login");
			CharSequence userName = ((TextView) root
					.findViewById(R.id.login_username_edit_text)).getText();
			// Blank or whitespace-only input is rejected, but the untrimmed text is what gets
			// sent.
			if (userName != null && (userName.toString().trim().length() > 0)) {
				map.put("username", userName.toString());
			} else {
				Toast.makeText(mActivity, R.string.login_insert_username, Toast.LENGTH_SHORT).show();
				return;
			}
			CharSequence password = ((TextView) root
					.findViewById(R.id.login_pass_edit_text)).getText();
			if (password != null && (password.toString().trim().length() > 0)) {
				map.put("password", password.toString());
			} else {
				Toast.makeText(mActivity, R.string.login_insert_password, Toast.LENGTH_SHORT).show();
				return;
			}
			login(map, null, userName.toString(), password.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, R.string.net_connect_out_time, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送登录请求，成功后保存自动登录信息。
	 * loginType 为 null 表示账号密码登录，否则为第三方类型。
	 */
	private void login(Map<String, Object> map, final String loginType,
			final String userName, final String password) {
		DataLoadAsyncTask<Customer> customerAsyn = new DataLoadAsyncTask<Customer>(
				mActivity, map, Customer.class, new String[] { "customerId", "score",
						"customerName", "encrypPassword" }, TAG,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						// Success needs result 100 and at least one customer, and only the first
						// customer is used. Otherwise a non-empty server message is shown, or the
						// generic failure text when there is none.
						if (result.getResult() == 100 && result.getResultSet() != null
								&& result.getResultSet().size() > 0) {
							Customer customer = result.getResultSet().get(0);
							// 设置全局变量的登录信息，以及本地存储用户密码，实现自动登录
							ApplicationHelper.getApplicationHelper().setCustomerId("" + customer.getCustomerId());
							ApplicationHelper.getApplicationHelper().setQilulogin(false);
							SharedPreUtils.setStringToPre(mActivity, "customerId", "" + customer.getCustomerId());
							SharedPreUtils.setStringToPre(mActivity, "encrypPass", customer.getEncrypPassword());
							SharedPreUtils.setStringToPre(mActivity, "autoLogin", customer.getEncrypPassword());
							// The two branches keep loginType and thirdLogin consistent: removed
							// and false after an account login, the type string and true after a
							// third-party one.
							if (loginType == null) {
								SharedPreUtils.removePre(mActivity, "loginType");
								SharedPreUtils.setBooleanToPre(mActivity, "thirdLogin", false);
								SharedPreUtils.setStringToPre(mActivity, "username", userName);
								// Only the encrypted password above is kept; a plain one left by an
								// earlier version is removed.
								SharedPreUtils.removePre(mActivity, "password");
							} else {
								SharedPreUtils.setStringToPre(mActivity, "loginType", loginType);
								SharedPreUtils.setBooleanToPre(mActivity, "thirdLogin", true);
							}
							goOn();
						} else if (result.getMessage() != null && !"".equals(result.getMessage())) {
							ToaskShow.showToast(mActivity, result.getMessage(), Toast.LENGTH_SHORT);
						} else {
							Toast.makeText(mActivity, R.string.login_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
		// execute returns at once, and the listener above receives the result later.
		customerAsyn.execute();
	}

	/**
	 * 登录成功：返回要求登录的页面，或转入用户主页
	 */
	private void goOn() {
		// Either flag returns to the page that asked for login, through onMyBackPress.
		if (backToPage || isFromvideo) {
			mActivity.onMyBackPress();
		} else if (UserHomeFragment.getInStance() != null) {
			// An existing UserHomeFragment instance is reused rather than creating a new one.
			mActivity.loadFragment(UserHomeFragment.getInStance(), true);
		} else {
			mActivity.loadFragment(new UserHomeFragment(), true);
		}
	}
}
