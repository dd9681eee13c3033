/*
 * Shows the signed-in customer's profile (name, birth year and month, sex, address, mobile, email)
 * and lets the user edit it, plus the bind state of three share accounts typed "sina", "tencent"
 * and "renren". On the first view creation it shows a loading dialog and requests the customer
 * record through DataLoadAsyncTask. After 200 ms it also fetches province and city lists through
 * SqliteBufferUtil. The customer callback fills the TextViews and then calls queryWeiBo, which
 * sets each share icon and its click handler. Sex, date and address pickers write into the
 * TextViews and the shared fields birthYear, birthMounth, provinceId and realCityId, then call
 * submitMessage, which validates the whole profile and sends it. Other rows open
 * UpdateDetailsFragment with a Bundle built from those same fields, and the logout row clears
 * stored login data and order alarms.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.ListWheelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.ShareWeibo;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.ArrayWheelAdapter;
import com.torreren.views.NumericWheelAdapter;
import com.torreren.views.OnWheelChangedListener;
import com.torreren.views.WheelView;
import com.torreren.weibo.RenrenShouQuanActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonSettingFragment extends BaseFragment {
	/**
	 * Set in onAttach. Every header call, dialog and request in this class goes through it, so
	 * none of them may run before attach.
	 */
	private BaseActivity mActivity;
	/**
	 * Inflated once and kept. Later onCreateView calls return this same view instead of inflating
	 * again.
	 */
	private ViewGroup root;
	private TextView person_nameEditText;
	private TextView person_birthEditText;
	private TextView person_sexEditText;
	private TextView person_addrEditText;
	private TextView person_mobileEditText;
	private TextView person_mailEditText;
	/**
	 * Shared by the sex, date and address pickers. Each picker overwrites it, and the button
	 * handlers dismiss whichever dialog was created last.
	 */
	private Dialog dialog;
	/**
	 * Bounds of the year wheel. A year maps to wheel index year - START_YEAR, e.g. 1985 gives
	 * index 25, and the confirm handler adds START_YEAR back.
	 */
	private static int START_YEAR = 1960, END_YEAR = 2013;
	/**
	 * Province names filled by the getProvinces callback. It stays null until that callback has
	 * run with result code 100 and a non-empty set.
	 */
	private List<String> provinceList;
	/**
	 * First filled by getCities with all city names. initPickCity then replaces it with only the
	 * cities of the province being shown, so confirm indexes into that narrower list.
	 */
	private List<String> cityList;
	WheelView provinceView;
	WheelView cityView;
	/**
	 * Stay 0 until the customer record supplies both values or the date picker confirms. A 0 is
	 * sent as-is by submitMessage and written as "0" into the update bundles.
	 */
	private int birthYear, birthMounth;
	private SqliteBufferUtil<Customer> sqliteUtil;
	/**
	 * Serves two roles: it is parsed as the province wheel index in showAddressPicker and sent to
	 * the server in submitMessage. Confirming the address picker stores the wheel index here.
	 */
	private String provinceId = "";// 根据查询到的结果设置选择的位置
	/**
	 * Holds the city wheel index as a string and is persisted under the "cityId" preference when
	 * the address is confirmed.
	 */
	private String cityId = "";// 根据查询到的结果设置对应位置
	/**
	 * City id as it appears in realCityList. It is resolved from the chosen city name, and this
	 * value, not cityId, is sent as "cityId".
	 */
	private String realCityId = "";//获取正确的城市ID
	/**
	 * Full city rows with provinceId, cityName and cityId from getCities. They are used only to
	 * map a city name to its id and back.
	 */
	private List<Customer> realCityList = new ArrayList<Customer>();
	/**
	 * Stay null until queryWeiBo receives a row of the matching type. onResume uses null to decide
	 * whether to install a fallback click handler.
	 */
	private ShareWeibo tenWeibo;
	private ShareWeibo xinWeibo;
	private ShareWeibo renWeibo;
	/**
	 * Reassigned on every view creation; getInStance() returns the most recently created instance,
	 * or null before the first one and after that instance is destroyed.
	 */
	private static PersonSettingFragment personSettingFragement ;
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException here.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loading and the province and city requests start only on the first creation. A cached
		// root skips them.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.person_settings,
					container, false);
			// Created together with root and reused by getProvinces, getCities and initPickCity
			// for the fragment's lifetime.
			sqliteUtil = new SqliteBufferUtil<Customer>(mActivity);
			// Hidden again only by the doNormalLoadData callback, not by the delayed province and
			// city requests.
			mActivity.showLoadingDialog(true);
			// The province and city lists load 200 ms after creation. Until their callbacks run,
			// provinceList is null and the address picker has no data.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getProvinces();
					getCities();
				}
			}, 200);

		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on every creation. The customer record is requested again and all listeners are
		// rebound each time the view is shown.
		initUI();
		// Registers this instance for getInStance. The newest creation wins.
		personSettingFragement = this;
		return root;
	}

	@Override
	public void onDestroy() {
		// Clears the static only if it still points at this instance, so destroying an older
		// instance leaves a newer one registered.
		if (personSettingFragement == this)
			personSettingFragement = null;
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// For each share icon whose ShareWeibo has not arrived yet, a fallback listener is
		// installed. It shows a no-network toast, or, if the data has arrived by then, calls
		// bindWeiBo, which puts its own listener in place of this one.
		final ImageView xinView = (ImageView) root.findViewById(R.id.share_xinlang_bind);
		// Once xinWeibo is set, the listener installed by queryWeiBo is left untouched.
		if (xinWeibo == null) xinView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(xinWeibo != null)
				{	
					bindWeiBo(xinView,xinWeibo);
				}
				else
				{
					Toast.makeText(mActivity, R.string.net_no_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		final ImageView tenView = (ImageView) root.findViewById(R.id.share_tengxun_bind);
		// Same fallback as the first icon, for the "tencent" entry.
		if (tenWeibo == null) tenView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tenWeibo != null)
				{	
					bindWeiBo(tenView,tenWeibo);
				}
				else
				{
					Toast.makeText(mActivity, R.string.net_no_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		final ImageView renView = (ImageView) root.findViewById(R.id.share_renren_bind);
		// Same fallback as the first icon, for the "renren" entry.
		if (renWeibo == null) renView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(renWeibo != null)
				{	
					bindWeiBo(renView,renWeibo);
				}
				else
				{
					Toast.makeText(mActivity, R.string.net_no_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	 

	/**
	 * Configures the host header, looks up the profile TextViews, starts loading the record and
	 * wires the row listeners.
	 */
	private void initUI() {
		mActivity.getTitleWidget().setText("我的资料");
		mActivity.setTittleTextSize(20);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setShowHeader(true);

		person_nameEditText = (TextView) root
				.findViewById(R.id.person_name_content);
		person_birthEditText = (TextView) root
				.findViewById(R.id.person_birth_content);
		person_sexEditText = (TextView) root
				.findViewById(R.id.person_sex_content);
		person_addrEditText = (TextView) root
				.findViewById(R.id.person_address_content);
		person_mobileEditText = (TextView) root
				.findViewById(R.id.person_phone_content);
		person_mailEditText = (TextView) root
				.findViewById(R.id.person_mail_content);
		// The load is asynchronous, so bindListener below runs before the fields are filled. The
		// handlers therefore read fields and TextViews at click time, not here.
		doNormalLoadData();

		// The password row is hidden when isQilulogin() is true or the "thirdLogin" preference is
		// set, and shown otherwise.
		if (ApplicationHelper.getApplicationHelper().isQilulogin()
				|| SharedPreUtils.getPreBooleanInfo(mActivity, "thirdLogin")) {
			((RelativeLayout) root.findViewById(R.id.person_update_password))
					.setVisibility(View.GONE);
		} else {
			((RelativeLayout) root.findViewById(R.id.person_update_password))
					.setVisibility(View.VISIBLE);
		}
		// Also called again from the getCities callback. setOnClickListener replaces the earlier
		// handlers rather than adding to them.
		bindListener();
	}

	/**
	 * Requests "Customer_view" with the listed attributes and copies the first returned row into
	 * the TextViews and shared fields.
	 */
	private void doNormalLoadData() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_view");
			String[] attrStrings = { "customerName", "birthdayYear",
					"birthdayMonth", "sex", "mobile", "email", "provinceName",
					"cityName", "provinceId", "cityId", "address" };
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
					mActivity, map, Customer.class, attrStrings,
					new OnDataLoadedSuccessListener<Customer>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Customer> result) {
							// Runs for any result code, so the loading dialog closes even when
							// nothing is shown.
							mActivity.showLoadingDialog(false);
							// The fields are filled and queryWeiBo is started only on result code
							// 100. With any other code, the share icons keep their layout
							// defaults.
							if (result.getResult() == 100) {
								if (result.getResultSet().size() > 0) {
									Customer customer = result.getResultSet()
											.get(0);
									person_nameEditText.setText(customer
											.getCustomerName());
									// The birth label is set only when both year and month are
									// present. Otherwise birthYear and birthMounth keep their
									// previous values, 0 at first.
									if (customer.getBirthdayYear() != null
											&& !"".equals(customer
													.getBirthdayYear())
											&& customer.getBirthdayMonth() != null
											&& !"".equals(customer
													.getBirthdayMonth())) {
										birthYear = customer.getBirthdayYear();
										birthMounth = customer
												.getBirthdayMonth();
										person_birthEditText
												.setText(customer
														.getBirthdayYear()
														+ "年"
														+ customer
																.getBirthdayMonth()
														+ "月");
									}
									// Sex "1" shows 男. Any other value, including null, shows 女.
									person_sexEditText.setText(("1").equals(customer.getSex())?"男":"女");
									if (customer.getProvinceName() != null
											&& !"".equals(customer
													.getProvinceName())
											&& customer.getCityName() != null
											&& !"".equals(customer
													.getCityName())) {
										// Runs only when both province and city names exist. A
										// non-empty address wins; otherwise the label is the
										// province and city joined by a space.
										if (customer.getAddress() != null
												&& customer.getAddress()
														.length() > 0)
											person_addrEditText
													.setText(customer
															.getAddress());
										else
											person_addrEditText
													.setText(customer
															.getProvinceName()
															+ " "
															+ customer
																	.getCityName());
									}

									if (customer.getMobile() != null
											&& !"".equals(customer.getMobile())) {
										person_mobileEditText.setText(customer
												.getMobile());
									}
									if (customer.getEmail() != null
											&& !"".equals(customer.getEmail())) {
										person_mailEditText.setText(customer
												.getEmail());
									}
									// A missing provinceId falls back to "12". The address picker
									// later parses this string as a wheel index.
									if (customer.getProvinceId() != null
											&& !"".equals(customer
													.getProvinceId())) {
										provinceId = customer.getProvinceId();
									} else {
										provinceId = "12";
									}
									// When the record has no cityId, realCityId keeps its previous
									// value, initially empty.
									if (customer.getCityId() != null
											&& !"".equals(customer.getCityId())) {
										realCityId = customer.getCityId();
									}
								}
								// Chained here so the bind state is queried only after a
								// successful profile load, including when the result set is empty.
								queryWeiBo();
							}

						}
					});
			task.setPageType(TAG);
			task.execute();
		} catch (Exception e) {
			mActivity.showLoadingDialog(false);
			DebugLog.printError(TAG, "请求用户信息失败" + e.getMessage());
		}
	}

	/**
	 * Wires the row handlers. Every bundle they build reads the current TextViews and fields at
	 * click time.
	 */
	private void bindListener() {
		person_birthEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker();
			}
		});
		// Looked up by id; it is the same view held in person_sexEditText.
		root.findViewById(R.id.person_sex_content).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showSexPicker();
					}
				});
		person_addrEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address picker opens only when the host reports network available; otherwise
				// a toast is shown.
				if (mActivity.isNetOk()) {
					showAddressPicker();
				} else {
					Toast.makeText(mActivity, R.string.net_no_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		root.findViewById(R.id.person_name_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Carries the whole current profile plus "updateType". Sex is mapped back
						// from its label (男 gives "1", anything else "2"), and "nicheng" is added
						// only when the name is non-empty.
						Bundle bundle = new Bundle();
						bundle.putString("updateType", "name");
						bundle.putString("birthdayYear", birthYear + "");
						bundle.putString("birthdayMonth", birthMounth + "");
						bundle.putString("sex",
								person_sexEditText.getText().toString()
										.equals("男") ? "1" : "2");
						bundle.putString("mobile", person_mobileEditText
								.getText().toString());
						bundle.putString("email", person_mailEditText.getText()
								.toString());
						bundle.putString("provinceId", provinceId);
						bundle.putString("cityId", realCityId);
						bundle.putString("address", person_addrEditText
								.getText().toString());
						if (person_nameEditText.getText() != null
								&& person_nameEditText.getText().toString()
										.length() > 0)
							bundle.putString("nicheng", person_nameEditText
									.getText().toString());
						UpdateDetailsFragment fragment = new UpdateDetailsFragment();
						fragment.setArguments(bundle);
						mActivity.loadFragment(fragment, true);
					}
				});
		root.findViewById(R.id.person_phone_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The mobile row is blocked with a toast when getActiveWay() returns "1"
						// and the "thirdLogin" preference is not set.
						if ("1".equals(ApplicationHelper.getApplicationHelper()
								.getActiveWay())
								&& !SharedPreUtils.getPreBooleanInfo(
										mActivity, "thirdLogin")) {
							Toast.makeText(mActivity, R.string.update_mobile,
									Toast.LENGTH_SHORT).show();
						} else {
							Bundle bundle = new Bundle();
							// Unlike the name and email bundles, this one also carries the current
							// name under "name".
							bundle.putString("name",
									person_nameEditText.getText().toString());
							bundle.putString("updateType", "mobile");
							bundle.putString("birthdayYear", birthYear + "");
							bundle.putString("birthdayMonth", birthMounth + "");
							bundle.putString("sex", person_sexEditText
									.getText().toString().equals("男") ? "1"
									: "2");
							bundle.putString("mobile", person_mobileEditText
									.getText().toString());
							bundle.putString("email", person_mailEditText
									.getText().toString());
							bundle.putString("provinceId", provinceId);
							bundle.putString("cityId", realCityId);
							bundle.putString("address", person_addrEditText
									.getText().toString());
							if (person_nameEditText.getText() != null
									&& person_nameEditText.getText().toString()
											.length() > 0)
								bundle.putString("nicheng", person_nameEditText
										.getText().toString());
							UpdateDetailsFragment fragment = new UpdateDetailsFragment();
							fragment.setArguments(bundle);
							mActivity.loadFragment(fragment, true);
						}
					}
				});
		root.findViewById(R.id.person_mail_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The email rule is the reverse of the mobile rule: editing is allowed
						// only when getActiveWay() returns "1", whatever the login type.
						if (!"1".equals(ApplicationHelper
								.getApplicationHelper().getActiveWay())) {
							Toast.makeText(mActivity, R.string.update_email,
									Toast.LENGTH_SHORT).show();
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("updateType", "email");
							bundle.putString("birthdayYear", birthYear + "");
							bundle.putString("birthdayMonth", birthMounth + "");
							bundle.putString("sex", person_sexEditText
									.getText().toString().equals("男") ? "1"
									: "2");
							bundle.putString("mobile", person_mobileEditText
									.getText().toString());
							bundle.putString("email", person_mailEditText
									.getText().toString());
							bundle.putString("provinceId", provinceId);
							bundle.putString("cityId", realCityId);
							bundle.putString("address", person_addrEditText
									.getText().toString());
							if (person_nameEditText.getText() != null
									&& person_nameEditText.getText().toString()
											.length() > 0)
								bundle.putString("nicheng", person_nameEditText
										.getText().toString());
							UpdateDetailsFragment fragment = new UpdateDetailsFragment();
							fragment.setArguments(bundle);
							mActivity.loadFragment(fragment, true);
						}
					}
				});

		root.findViewById(R.id.person_update_password).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.loadFragment(new UpdatePassFragment(), true);
					}
				});

		// Logout clears local login state, order alarms and order preferences, sends a logout
		// request, and messages the host without waiting for the reply.
		root.findViewById(R.id.person_login_out).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The customer id becomes "-1" in memory, and the stored id and auto-login
						// flag are removed.
						ApplicationHelper.getApplicationHelper()
								.setCustomerId("-1");
						SharedPreUtils.removePre(mActivity, "customerId");
						SharedPreUtils.removePre(mActivity, "autoLogin");
						String loginType = SharedPreUtils.getPreStringInfo(
								mActivity, "loginType");
						PrintLog.printError(TAG, loginType);
						ApplicationHelper.getApplicationHelper().setFirstLogin(
								false);
						// A null, empty or "1" login type clears the stored username and password.
						// Any other type clears the token, uid and the login type itself.
						if (loginType == null
								|| loginType.equals("1")
								|| "".equals(loginType)) {
							SharedPreUtils.removePre(mActivity, "username");
							SharedPreUtils.removePre(mActivity, "password");
						} else {
							SharedPreUtils.removePre(mActivity, "access_token");
							SharedPreUtils.removePre(mActivity, "uid");
							SharedPreUtils.removePre(mActivity, "loginType");
						}
						SharedPreferences sharedPreferences = mActivity
								.getSharedPreferences("wltOrderInfos",
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						// Each key in "wltOrderInfos" is removed and parsed as an int, and its
						// negation is passed to BootReceiver.deleteAlarms. A non-numeric key
						// throws NumberFormatException, which ends the handler before the
						// remaining steps.
						HashMap<String, String> orderMap = (HashMap<String, String>) sharedPreferences
								.getAll();
						Iterator<Entry<String, String>> it = orderMap
								.entrySet().iterator();
						while (it.hasNext()) {
							Entry<String, String> entry = it.next();
							String key = entry.getKey().toString();
							editor.remove(key);
							BootReceiver.deleteAlarms(mActivity,
									-Integer.parseInt(key));
							// Commits once per key, inside the loop.
							editor.commit();
						}

						// In "wltDynamic", only keys containing "order" are removed through ed_Dy.
						// Other keys stay.
						SharedPreferences sp = mActivity.getSharedPreferences(
								"wltDynamic", Activity.MODE_PRIVATE);
						HashMap<String, String> orderDyMap = (HashMap<String, String>) sp
								.getAll();
						Iterator<Entry<String, String>> it_Dy = orderDyMap
								.entrySet().iterator();
						SharedPreferences.Editor ed_Dy = sp.edit();

						while (it_Dy.hasNext()) {
							Entry<String, String> entry = it_Dy.next();
							String key = entry.getKey().toString();
							editor.remove(key);
							if (key.contains("order")) {
								ed_Dy.remove(key);
							}
							ed_Dy.commit();
						}

						// Sends "Customer_loginOut" with no attributes and no listener, so its
						// result is ignored.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cls", "Customer_loginOut");
						DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
								mActivity, map, Customer.class, null, null);
						task.execute();
						// Posted right after starting the request, without waiting for it to
						// finish.
						mActivity.baseHandler.obtainMessage(1)
								.sendToTarget();
					}
				});

	}

	/**
	 * Wheel index 0 is 女 and 1 is 男. The current label picks the start index, so any label other
	 * than 男 starts at 女.
	 */
	private void showSexPicker() {
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择性别");
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.sex_layout, null);
		final WheelView sexWheel = (WheelView) view.findViewById(R.id.sex);
		final String[] sexs = { "女", "男" };
		sexWheel.setAdapter(new ArrayWheelAdapter<String>(sexs));
		if ("男".equals(person_sexEditText.getText().toString())) {
			sexWheel.setCurrentItem(1);
		} else {
			sexWheel.setCurrentItem(0);
		}
		view.findViewById(R.id.btn_sex_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label changes before submitMessage runs. If validation fails there,
						// the label shows the new sex but nothing is sent.
						person_sexEditText.setText(sexs[sexWheel
								.getCurrentItem()]);
						submitMessage();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.btn_sex_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Picks birth year and month on two wheels, stores them and submits the profile. Any exception
	 * while building the dialog ends the method without showing anything.
	 */
	private void showDateTimePicker() {
		try {
			final Calendar calendar = Calendar.getInstance();

			// The current year and month are used only when no stored birth value is available.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);

			dialog = new Dialog(mActivity);
			dialog.setTitle("请选择出生日期");
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.date_layout, null);

			final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
			wv_year.setCyclic(true);// 可循环滚动
			wv_year.setLabel("年");// 添加文字
			// A stored year at or above START_YEAR preselects its own index, e.g. 1985 gives 25.
			// Otherwise the index is computed from the current year.
			wv_year.setCurrentItem(birthYear >= START_YEAR ? birthYear
					- START_YEAR : year - START_YEAR);

			final WheelView wv_month = (WheelView) view
					.findViewById(R.id.month);
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
			wv_month.setCyclic(true);// 可循环滚动
			wv_month.setLabel("月");// 添加文字
			// A stored month m gives index m - 1. Without one, Calendar.MONTH is already
			// zero-based and is used directly.
			wv_month.setCurrentItem(birthMounth >= 1 ? birthMounth - 1 : month);

			// 设置字体大小
			int textSize = 24;
			// TEXT_SIZE is a field on WheelView and is assigned directly.
			wv_month.TEXT_SIZE = textSize;
			wv_year.TEXT_SIZE = textSize;

			Button btn_sure = (Button) view
					.findViewById(R.id.btn_datetime_sure);
			Button btn_cancel = (Button) view
					.findViewById(R.id.btn_datetime_cancel);
			// 确定
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The "00" pattern pads the month in the label, e.g. 3 shows as "03", while
					// birthMounth stays the int 3. The loaded label in doNormalLoadData is not
					// padded.
					String parten = "00";
					DecimalFormat decimal = new DecimalFormat(parten);

					person_birthEditText.setText(wv_year.getCurrentItem()
							+ START_YEAR + "年"
							+ decimal.format(wv_month.getCurrentItem() + 1)
							+ "月");
					// Both values are derived from the wheel indices by undoing the offsets used
					// to preselect them.
					birthYear = wv_year.getCurrentItem() + START_YEAR;
					birthMounth = wv_month.getCurrentItem() + 1;
					submitMessage();

					dialog.dismiss();
				}
			});
			// 取消
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Picks province and city on two linked wheels, then stores and submits the address. Any
	 * exception while building the dialog ends the method without showing anything.
	 */
	private void showAddressPicker() {
		try {
			dialog = new Dialog(mActivity);
			dialog.setTitle("请选择地址");
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.places_layout, null);

			cityView = (WheelView) view.findViewById(R.id.place_city);
			provinceView = (WheelView) view.findViewById(R.id.place_province);
			// Requires getProvinces to have filled provinceList.
			provinceView.setAdapter(new ListWheelAdapter(provinceList));
			if (!"".equals(provinceId) && provinceId != null)
				provinceView.setCurrentItem(Integer.parseInt(provinceId));
			// The "cityId" preference holds the city wheel index saved by the last confirm. If
			// present, it is passed straight to initPickCity as the index.
			cityId = SharedPreUtils.getPreStringInfo(mActivity, "cityId");
			if (!"".equals(cityId) && cityId != null) {
				initPickCity(provinceId, cityId);
			} else {
				// With no saved index, the wheel starts at 0, then the city whose id equals
				// realCityId is looked up by name in cityList and selected if found.
				initPickCity(provinceId, "0");
				for (Customer customer : realCityList)
					if (realCityId.equals(customer.getCityId()) && cityList != null && cityList.contains(customer.getCityName()))
						cityView.setCurrentItem(cityList.indexOf(customer.getCityName()));
			}

			// From here on, each province scroll reloads the city wheel through ProListener.
			provinceView.addChangingListener(new ProListener());

			final int textSize = 22;// 设置字体大小
			cityView.TEXT_SIZE = textSize;
			provinceView.TEXT_SIZE = textSize;

			Button btn_sure = (Button) view.findViewById(R.id.btn_place_sure);
			Button btn_cancel = (Button) view
					.findViewById(R.id.btn_place_cancel);

			// 确定
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					person_addrEditText.setText(provinceList
							.get(provinceView.getCurrentItem())
							+ " "
							+ cityList.get(cityView.getCurrentItem()));
					// Both are stored as wheel indices, so the next picker opening can preselect
					// them directly.
					provinceId = provinceView.getCurrentItem() + "";
					cityId = cityView.getCurrentItem() + "";
					SharedPreUtils.setStringToPre(mActivity, "cityId", cityId);
					
					// Maps the chosen city name back to its id. The last matching row wins, and
					// with no match realCityId keeps its previous value.
					for(Customer customer:realCityList)
					{
						if(cityList.get(cityView.getCurrentItem()).equals(customer.getCityName()))
						{
							realCityId = customer.getCityId();
						}
					}
					// Runs before dismiss. If validation fails, the label and ids are already
					// changed but nothing is sent.
					submitMessage();
					dialog.dismiss();
				}
			});

			// 取消
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Passes the new province wheel index as the province id and null as city, so the city wheel
	 * is centered.
	 */
	private class ProListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			initPickCity(newValue + "", null);
		}
	}

	/**
	 * Rebuilds cityList and the city wheel from the cityTable rows whose provinceId equals proId.
	 * It needs cityView, which only showAddressPicker sets; any exception, including a null
	 * cityView, is caught silently.
	 */
	public void initPickCity(String proId, String cId) {
		try {
			List<Customer> tempList = sqliteUtil.getCitiesByProvince(
					"cityTable", new String[] { "cityName" },
					new String[] { "provinceId" }, new String[] { proId }, 0,
					1000, Customer.class);
			int size = tempList.size();

			cityList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				cityList.add(tempList.get(i).getCityName());
			}
			cityView.setAdapter(new ListWheelAdapter(cityList));
			// A null cId centers the wheel at size / 2, e.g. 9 cities give index 4. Otherwise cId
			// is parsed as the index; a non-numeric value throws after the adapter is already set.
			if (cId == null)
				cityView.setCurrentItem(cityList.size() / 2);
			else
				cityView.setCurrentItem(Integer.parseInt(cId));
		} catch (Exception e) {

		}
	}

	/**
	 * Requests "Customer_getProvince" through sqliteUtil with provinceTable as its table argument.
	 * Province names go into provinceList only on result code 100 with a non-empty set.
	 */
	private void getProvinces() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_getProvince");
			String[] attrStrings = { "provinceId", "name" };
			sqliteUtil.loadData(map, Customer.class, attrStrings,
					"provinceTable", attrStrings, null, null,
					new OnDataLoadedSuccessListener<Customer>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Customer> result) {
							if (result.getResult() == 100) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									int size = result.getResultSet().size();
									provinceList = new ArrayList<String>();
									for (int i = 0; i < (size - 1); i++) {
										provinceList.add(result.getResultSet()
												.get(i).getName());
									}
								}
							}
						}
					},false);
		} catch (Exception e) {
			DebugLog.printError(TAG, "请求省份列表失败" + e.getMessage());
		}
	}

	/**
	 * Requests "Customer_getCity" through sqliteUtil with cityTable as its table argument. On a
	 * non-empty result it keeps the full rows in realCityList and their names in cityList.
	 */
	private void getCities() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_getCity");
			String[] attrStrings = { "provinceId", "cityName","cityId" };
			sqliteUtil.loadData(map, Customer.class, attrStrings, "cityTable",
					attrStrings, null, null,
					new OnDataLoadedSuccessListener<Customer>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Customer> result) {
							if (result.getResult() == 100) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									int size = result.getResultSet().size();
									realCityList = result.getResultSet();
									cityList = new ArrayList<String>();
									for (int i = 0; i < (size - 1); i++) {
										cityList.add(result.getResultSet()
												.get(i).getCityName());
									}
								}
								// Rebinds the row listeners whenever the result code is 100, even
								// when the set was empty.
								bindListener();
							}
						}
					},false);
		} catch (Exception e) {
			DebugLog.printError(TAG, "请求省份列表失败" + e.getMessage());
		}
	}

	/**
	 * Sends the whole profile as "Customer_update". Validation runs in order: the name is
	 * required, then the mobile and the email are checked only if non-empty. The first failure
	 * shows a toast and returns without sending.
	 */
	private void submitMessage() {

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_update");
			if (person_nameEditText.getText() == null
					|| "".equals(person_nameEditText.getText().toString())) {
				ToaskShow.showToast(mActivity, getResources().getString(
						R.string.update_nicheng_insert_tip), 1);
				return;
			} else {
				map.put("customerName", person_nameEditText.getText()
						.toString());// 昵称 String
			}
			
				// Sent as ints, so an unset birth date goes out as 0.
				map.put("birthdayYear", birthYear);// 出生年 Integer
				map.put("birthdayMonth", birthMounth);// 出生月 Integer
				map.put("sex", person_sexEditText.getText().toString()
						.equals("男") ? "1" : "2");// 性别 String 1男 2女
				map.put("address", person_addrEditText.getText().toString());
			 
			if (person_mobileEditText.getText().toString().length() > 0) {
				// Accepts 11 digits starting with 13x, 15x except 154, or 180 or 185 to 189. For
				// example "13812345678" passes and "15412345678" fails.
				String check = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
				Pattern p = Pattern.compile(check);
				Matcher m = p.matcher(person_mobileEditText.getText()
						.toString());
				if (!m.matches()) {
					ToaskShow.showToast(mActivity, getResources().getString(
							R.string.feedback_wrong_phone_tip),
							Toast.LENGTH_LONG);
					return;
				}
				map.put("mobile", person_mobileEditText.getText().toString());
			}
			if (person_mailEditText.getText().toString().length() > 0) {
				String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(person_mailEditText.getText()
						.toString());
				if (!matcher.matches()) {
					ToaskShow.showToast(mActivity, getResources().getString(
							R.string.feedback_wrong_mail_tip),
							Toast.LENGTH_LONG);
					return;
				}
				map.put("email", person_mailEditText.getText().toString());// 邮箱
			}
			map.put("provinceId", provinceId);
			// The server receives realCityId as "cityId", never the wheel index held in the cityId
			// field.
			map.put("cityId", realCityId);

			// Only customerName is requested back. The success toast shows on result code 100;
			// other codes produce no message.
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, new String[]{"customerName"}, new OnDataLoadedSuccessListener<Customer>() {

				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
					if(result.getResult() == 100)
					{
					ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.change_suc), Toast.LENGTH_LONG);	
					}
				}
			});
			task.execute();
			
		} catch (Exception e) {
		}
	}
	/**
	 * Requests "Weibo_queryBindInfo" with a fixed weiboKey. For each returned row of a known type
	 * it stores the row, sets the icon from isBind ("true" shows bt_wdzl_jiechu, anything else
	 * bt_wdzl_bagnding) and installs the bind handler. Rows of any other type are ignored.
	 */
	private void queryWeiBo() {
		 try {
			 PrintLog.printError(TAG, "queryWeiBo===============================");
			 Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Weibo_queryBindInfo");
				map.put("weiboKey", "dystsdmp");
				DataLoadAsyncTask<ShareWeibo> task = new DataLoadAsyncTask<ShareWeibo>(mActivity, map, ShareWeibo.class, new String[]{"weiboType","isBind","weiboShareId"}, new OnDataLoadedSuccessListener<ShareWeibo>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<ShareWeibo> result) {
						if(result.getResult() == 100
								&& result.getResultSet() != null
								&& result.getResultSet().size() > 0)
						{
							List<ShareWeibo> tempList = result.getResultSet();
							for(int i = 0;i<tempList.size();i++)
							{
								ShareWeibo weibo = tempList.get(i);
								
								// Read once per row. When it equals the row's type, that icon is
								// made non-clickable instead of getting a handler.
								String loginFlag = SharedPreUtils.getPreStringInfo(mActivity, "loginType");
								
								if("sina".equals(weibo.getWeiboType()))
								{
									xinWeibo = weibo;
									final ImageView xinlangView = (ImageView) root.findViewById(R.id.share_xinlang_bind);
									if("true".equals(weibo.getIsBind()))
									{
										xinlangView.setImageResource(R.drawable.bt_wdzl_jiechu);
									}
									else
									{
										xinlangView.setImageResource(R.drawable.bt_wdzl_bagnding);
									}
									 //如果是第三方登录的就不许绑定本人
									if(loginFlag != null && "sina".equals(loginFlag) )
									{
										xinlangView.setClickable(false);
									}
									else
									{
										bindWeiBo(xinlangView, weibo);
									}
								}
								else if("tencent".equals(weibo.getWeiboType()))
								{
									tenWeibo = weibo;
									ImageView tengXunView = (ImageView) root.findViewById(R.id.share_tengxun_bind);
									PrintLog.printError(TAG, "isBind:"+weibo.getIsBind()+"token:"+weibo.getAccessToken());
									if("true".equals(weibo.getIsBind()))
									{
										PrintLog.printError(TAG, "已绑定 更换图片");
										tengXunView.setImageResource(R.drawable.bt_wdzl_jiechu);
										
									}
									else
									{
										tengXunView.setImageResource(R.drawable.bt_wdzl_bagnding);
									}
									// The "tencent" entry has no login-type check and always gets
									// the handler.
									bindWeiBo(tengXunView, weibo);
								}
								else if("renren".equals(weibo.getWeiboType()))
								{
									renWeibo = weibo;
									ImageView renRenView = (ImageView) root.findViewById(R.id.share_renren_bind);
									
									if("true".equals(weibo.getIsBind()))
									{
										renRenView.setImageResource(R.drawable.bt_wdzl_jiechu);
									}
									else
									{
										renRenView.setImageResource(R.drawable.bt_wdzl_bagnding);
									}
									//如果是第三方登录的就不许绑定本人
									if(loginFlag != null && "renren".equals(loginFlag) )
									{
										renRenView.setClickable(false);
									}
									else
									{
										bindWeiBo(renRenView, weibo);
									}
								}
							}
						}
					}
				});
				task.execute();
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
			 DebugLog.printError(TAG, "查询微博绑定信息异常");
		 }
	}
	
	/**
	 * resultCode 2 comes back from the authorization screens. The bind state is queried again
	 * after 2 s.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 2 )
		{
			DebugLog.printError(TAG, "绑定微博后回退  重新刷新...");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					queryWeiBo();
				}
			}, 2000);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The handler decides at click time from weibo.getIsBind(). "true" asks for confirmation and
	 * then unbinds; anything else starts the authorization screen for the row's type, passing
	 * customerId and the type as "method".
	 */
	private void bindWeiBo(final ImageView view,final ShareWeibo weibo)
	{
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrintLog.printError(TAG, "net === "+mActivity.isNetOk());
				if(mActivity.isNetOk())
				{
					if (("true").equals(weibo.getIsBind())) 
					{
						new AlertDialog.Builder(mActivity).setTitle("取消绑定").setMessage("是否取消绑定信息")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cacelBind(view, weibo);
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
						
					} 
					else 
					{
						Intent intent = new Intent(); 
						Bundle bundle = new Bundle();
						bundle.putString("customerId", ApplicationHelper.getApplicationHelper().getCustomerId());
						bundle.putString("method", weibo.getWeiboType());
						intent.putExtras(bundle);
						if ("tencent".equals(weibo.getWeiboType())) 
						{
							intent.setClass(mActivity, ShouQuanActivity.class);
						} 
						else if("sina".equals(weibo.getWeiboType()))
						{
							intent.setClass(mActivity, SinaShouQuanActivity.class);
						}
						else if("renren".equals(weibo.getWeiboType()))
						{
							intent.setClass(mActivity, RenrenShouQuanActivity.class);
						}
						// Started from the fragment with request code 2, so this fragment's
						// onActivityResult receives the result and can query the bind state again.
						startActivityForResult(intent,2);
					}
				}
				else
				{
					// Without network, neither unbinding nor authorization is attempted.
					ToaskShow.showToast(mActivity,getResources().getString(R.string.weibo_net_fail), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * Sends "Weibo_unbindAccount" with the row's weiboShareId. On result code 100 it resets the
	 * icon and marks the same ShareWeibo object, which the field also holds, as "false", so the
	 * next click starts authorization.
	 */
	private void cacelBind(final ImageView view,final ShareWeibo weibo) {
		//取消绑定
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Weibo_unbindAccount");
			map.put("weiboShareId", weibo.getWeiboShareId());
			DataLoadAsyncTask<ShareWeibo> task = new DataLoadAsyncTask<ShareWeibo>(mActivity,map,ShareWeibo.class,null,new OnDataLoadedSuccessListener<ShareWeibo>() {

				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<ShareWeibo> result) {
					if(result.getResult() == 100)
					{
						view.setImageResource(R.drawable.bt_wdzl_bagnding);
						ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.weibo_unbind_suc), Toast.LENGTH_SHORT);
						weibo.setIsBind("false");
						// Reinstalls the handler on the same view; it reads the updated isBind
						// when clicked.
						bindWeiBo(view, weibo);
					}
				}
			});
			task.execute();
		}
		catch(Exception e)
		{
			DebugLog.printError(TAG, "取消绑定微博异常"+e.getMessage());
		}
	}
	/**
	 * Returns the instance registered in onCreateView, or null as described on the field.
	 */
	public static PersonSettingFragment getInStance()
	{
		return personSettingFragement;
	}

}
