/*
 * Shows a user's personal home page: a profile header filled by a server request, shortcut buttons
 * that open other screens, and the user's recent actions, read from local preferences and split
 * into today, yesterday and earlier sections. onCreateView inflates the layout once and keeps it,
 * and resumeUI, which also runs on every onResume, sets up the host activity's header, loads the
 * profile or shows the logged-out state, and then queues getDynamic to run 300 ms later.
 * getDynamic parses, filters, sorts and buckets the stored entries, and sets each section's
 * ListView to the total height of its rows. onScroll is driven both by the scroll view and by a
 * layout listener, and shows a to-top button once the page is scrolled past 265 dp.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.DynamicAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Customer;
import com.torreren.pojos.Dynamic;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.sqlite.service.ISqliteBaseService;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.views.UserHomeScrollView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserHomeFragment extends BaseFragment implements UserHomeScrollView.OnScrollListener {

	/**
	 * Inflated once and kept for the fragment's life, so later onCreateView calls return the same
	 * view tree and its state.
	 */
	private ViewGroup root;
	/**
	 * Host activity, cast in onAttach; every method here relies on it being a BaseActivity.
	 */
	private BaseActivity mActivity;
	/**
	 * Rebuilt from scratch on each getDynamic call, then sorted newest first before it is split
	 * into the three section lists.
	 */
	private List<Dynamic> dynaminList;
	private DynamicAdapter adapter_today, adapter_preday,adapter_before;

	private ListView mListView_today, mListView_preday,mListView_before;

	/**
	 * Created in the first onCreateView before getProvinces and getCities, which use it to fill
	 * the local tables.
	 */
	private SqliteBufferUtil<Customer> sqliteUtil;
	/**
	 * Holds the fragment whose onCreateView ran most recently; other code reads it through
	 * getInStance.
	 */
	private static UserHomeFragment inStance;
	private ImageView grgl_portraits;
	private TextView grgl_personName, grgl_gradeName, grgl_totalScore;
	private TextView grgl_portraits_below;
	private RelativeLayout grgl_grade, grgl_score;
	

	private ImageView bottomToTop;
	private UserHomeScrollView mScrollView;

	/**
	 * Calls onScroll with the current offset after each layout pass, so the to-top button also
	 * updates when content height changes without a scroll.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener scrollCheckListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			onScroll(mScrollView.getScrollY());
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so the host is available for every later lifecycle call.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first time, the layout is inflated and the profile, recent actions and location
		// tables are loaded. Later calls reuse root, so it is first detached from its previous
		// parent, which cannot host it again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.grgl_home, container,
					false);
			// Must exist before getProvinces and getCities, which call its loadData.
			sqliteUtil = new SqliteBufferUtil<Customer>(mActivity);
			initUI();

			resumeUI();

			getProvinces();
			getCities();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on both paths, so getInStance always returns the fragment whose view was most
		// recently created.
		setInStance(this);
		return root;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// The dialog is closed by resumeUI when logged out, or by the profile callback in
		// loadNormalData when logged in, whether or not that request succeeds.
		mActivity.showLoadingDialog(true);
		resumeUI();
		mActivity.setShowHeader(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.setShowHeader(true);

	}

	@SuppressWarnings("deprecation")
	private void resumeUI() {

		// Hides the shared header controls because this page draws its own header; onDestroy turns
		// the header back on.
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setShowHeader(false);
		mActivity.getTitleWidget().setText("");
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideBackButton(true);
		mActivity.showMenu(true);

		// Logged-in users get their profile from the server and have listeners bound in its
		// success callback. Logged-out users see a placeholder name and avatar with grade and
		// score hidden, and get listeners bound at once, so each click handler can ask them to log
		// in.
		if (mActivity.isLogined()) {
			root.findViewById(R.id.grgl_loginFlag).setVisibility(View.GONE);

			loadNormalData();

		} else {
			mActivity.showLoadingDialog(false);
			grgl_personName.setText("未登录");
			root.findViewById(R.id.grgl_loginFlag).setVisibility(View.VISIBLE);
			grgl_portraits.setImageResource(R.drawable.pic_grzx_avatar_login);
			grgl_grade.setVisibility(View.GONE);
			grgl_score.setVisibility(View.GONE);
			grgl_portraits_below.setVisibility(View.INVISIBLE);
			bindListener();

		}

		// This re-checks the to-top button after every layout pass, such as after the list heights
		// change, even when no scroll event fires. The single listener is removed before it is
		// added again, so repeated resumeUI calls do not stack listeners.
		ViewTreeObserver observer = root.findViewById(R.id.test11).getViewTreeObserver();
		observer.removeGlobalOnLayoutListener(scrollCheckListener);
		observer.addOnGlobalLayoutListener(scrollCheckListener);

		// The Handler uses the calling thread's looper, so getDynamic runs on the UI thread 300 ms
		// later and can update views directly.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getDynamic();
			}
		}, 300);

	}

	private void initUI() {
		mListView_today = (ListView)root.findViewById(R.id.grgl_pullListView_today);
		mListView_preday = (ListView)root.findViewById(R.id.grgl_pullListView_pre);
		mListView_before = (ListView)root.findViewById(R.id.grgl_pullListView_before);
		grgl_portraits = (ImageView) root.findViewById(R.id.grgl_portraits);
		grgl_personName = (TextView) root.findViewById(R.id.grgl_personName);
		grgl_gradeName = (TextView) root.findViewById(R.id.grgl_gradeName);
		grgl_totalScore = (TextView) root.findViewById(R.id.grgl_totalScore);
		grgl_grade = (RelativeLayout) root.findViewById(R.id.grgl_grade);
		grgl_score = (RelativeLayout) root.findViewById(R.id.grgl_score);
		grgl_portraits_below = (TextView) root
				.findViewById(R.id.grgl_portraits_below);

		// All three lists share one routing rule, so an item opens the same screen whichever day
		// section it is in.
		mListView_today.setOnItemClickListener(new DynamicListOnclic());
		mListView_preday.setOnItemClickListener(new DynamicListOnclic());
		mListView_before.setOnItemClickListener(new DynamicListOnclic());
		
		bottomToTop = (ImageView) root.findViewById(R.id.grgl_toTop_button);
		mScrollView = (UserHomeScrollView) root.findViewById(R.id.grgl_scrollView);
		// Scroll changes reach this fragment's onScroll, which shows or hides the to-top button.
		mScrollView.setOnScrollListener(this);

	}

	/**
	 * Requests the current customer's profile fields in attrStrings from the server
	 * asynchronously; the callback fills the header. Any exception thrown while setting up the
	 * request is logged and closes the loading dialog.
	 */
	private void loadNormalData() {
		try {
			@SuppressWarnings("unused")
			Map<String, String> mapKey = new HashMap<String, String>();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls", "Customer_view");
			String[] attrStrings = new String[] { "activeWay", "customerName",
					"sex", "score", "image", "gradeName", "email",
					"collectNum", "bookMarkNum", "giftNum" };

			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
					mActivity, param, Customer.class, attrStrings,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Customer> result) {
							// 100 is the success code checked here; any other code, a null result
							// set or an empty one only closes the loading dialog.
							if (result.getResult() == 100
									&& result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								bindListener();
								Customer customer = result.getResultSet().get(
										0);

								// Stores the account type only when it is non-empty, so an empty
								// value keeps whatever the application helper already held.
								if (customer.getActiveWay() != null
										&& !"".equals(customer.getActiveWay())) {
									ApplicationHelper.getApplicationHelper()
											.setActiveWay(
													customer.getActiveWay());
								}
								// The display name rule: when the account type is null or "1", or
								// the customer name is non-empty, the name is shown. Otherwise
								// type "2" shows the email; for example type "2" with an empty
								// name shows the email. Any other type leaves the name text
								// unchanged.
								if (customer.getActiveWay() == null
										|| customer.getActiveWay().equals("1")
										|| (customer.getCustomerName() != null && customer
												.getCustomerName().length() > 0)) {
									grgl_personName.setText(customer
											.getCustomerName());
								} else if (customer.getActiveWay().equals("2")) {
									grgl_personName.setText(customer.getEmail());
								}
								grgl_grade.setVisibility(View.VISIBLE);
								grgl_score.setVisibility(View.VISIBLE);
								grgl_portraits_below
										.setVisibility(View.VISIBLE);
								grgl_gradeName.setText(customer.getGradeName());
								grgl_totalScore.setText(customer.getScore()
										+ "");

								// Only "1" selects the male icon; any other value, null included,
								// selects the female icon.
								if ("1".equals(customer.getSex())) {
									grgl_portraits
											.setImageResource(R.drawable.iconman);
								} else {
									grgl_portraits
											.setImageResource(R.drawable.iconwonman);
									
								}
								// The grade badge image is loaded from a fixed host prefix plus
								// the customer's image path.
								String url = "http://static.example/"+customer.getImage();
								ApplicationHelper.fb.display((ImageView) root.findViewById(R.id.grgl_gradeImg),url);
								mActivity.showLoadingDialog(false);
							} else {
								mActivity.showLoadingDialog(false);
							}
						}
					});
			task.execute();

		} catch (Exception e) {
			DebugLog.printError(TAG, "请求个人资料异常");
			mActivity.showLoadingDialog(false);
		}

	}

	@SuppressWarnings("unchecked")
	private void getDynamic() {
		try {
			dynaminList = new ArrayList<Dynamic>();
			SharedPreferences orderPreferences = mActivity
					.getSharedPreferences("wltDynamic", 0);
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences
					.getAll();
			Set<?> entrys = orderMap.entrySet();
			Iterator<?> it = entrys.iterator();
			int size = 0;
			while (it.hasNext()) {
				Dynamic item = new Dynamic();
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it
						.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				if (key != null && key.length() > 0 && value != null
						&& value.length() > 0) {
					String actionType = key.split("_")[0].toString();
					String programId = key.split("_")[1].toString();

					String programType = value.split("_")[0].toString();
					String programName = value.split("_")[1].toString();
					String channelName = value.split("_")[2].toString();
					String time = value.split("_")[3].toString();
					String imgUrl = value.split("_")[4].toString();
					String customerId = value.split("_")[5].toString();
					String channelId = value.split("_")[6].toString();
					String orderTime = value.split("_")[7].toString();

					// A missing customer id is set to "-1", so the comparison below never meets a
					// null and only entries stored under "-1" match.
					if (ApplicationHelper.getApplicationHelper()
							.getCustomerId() == null
							|| "".equals(ApplicationHelper
									.getApplicationHelper().getCustomerId())) {
						ApplicationHelper.getApplicationHelper()
								.setCustomerId("-1");
					}
					// Only entries saved for the current customer are shown; entries for others
					// are skipped and do not count toward the cap.
					if (!ApplicationHelper.getApplicationHelper()
							.getCustomerId().equals(customerId)) {
						continue;
					}
					// The count rises before the check, so the loop stops on the 101st matching
					// entry and at most 100 are added.
					size++;
					if (size > 100) {
						// 最多显示100条
						break;
					}
					// Maps the stored action to its display label. The "visit" action becomes the
					// listen label for the audio, music and liveAudio types and the watch label
					// for all others. An unknown action leaves the label unset.
					if ("collect".equals(actionType)) {
						item.setActionType("收藏");
					} else if ("order".equals(actionType)) {
						item.setActionType("预约");
					} else if ("share".equals(actionType)) {
						item.setActionType("分享");
					} else if ("read".equals(actionType)) {
						item.setActionType("阅读");
					} else if ("visit".equals(actionType)) {
						item.setActionType("观看");
						if (programType.equals("audio")
								|| programType.equals("music")
								|| programType.equals("liveAudio")) {
							item.setActionType("收听");
						}

					}
					item.setProgramId(programId);
					item.setProgramType(programType);
					item.setProgramName(programName);
					item.setChannelName(channelName);
					item.setImgUrl(imgUrl);
					item.setTime(time);
					item.setChannelId(channelId);
					item.setOrderTime(Long.parseLong(orderTime));
					dynaminList.add(item);

				}
			}
			// 按时间排序
			try {
				TimeComparator timeComparator = new TimeComparator();
				// Sorts newest first by order time, so each section built below keeps that order.
				Collections.sort(dynaminList, timeComparator);
			} catch (Exception e) {
			}
			
			// With no matching entries the history header and lists are hidden and the empty-state
			// image is shown instead.
			if(dynaminList.size() == 0){
				root.findViewById(R.id.grgl_my_history).setVisibility(View.GONE);
				root.findViewById(R.id.list_items).setVisibility(View.GONE);
				root.findViewById(R.id.grgl_noDynamic_img).setVisibility(View.VISIBLE);
			}else{
				root.findViewById(R.id.list_items).setVisibility(View.VISIBLE);
				root.findViewById(R.id.grgl_my_history).setVisibility(View.VISIBLE);
				root.findViewById(R.id.grgl_noDynamic_img).setVisibility(View.GONE);
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int mounth = cal.get(Calendar.MONTH) +1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				// Day keys have no zero padding: month 3 and day 5 give the suffix "-3-5". Stored
				// day fields must use the same form to land in the today or yesterday section.
				String toDay = new StringBuilder().append(year).append("-")
						.append(mounth).append("-").append(day).toString();
				// 前一天，跨月跨年时由Calendar处理
				Calendar preCal = Calendar.getInstance();
				preCal.add(Calendar.DAY_OF_MONTH, -1);
				String beforeDay = new StringBuilder().append(preCal.get(Calendar.YEAR)).append("-")
						.append(preCal.get(Calendar.MONTH) + 1).append("-").append(preCal.get(Calendar.DAY_OF_MONTH)).toString();

				List<Dynamic> todayDynamicList = new ArrayList<Dynamic>();
				List<Dynamic> predayDynamicList = new ArrayList<Dynamic>();
				List<Dynamic> beforeDynamicList = new ArrayList<Dynamic>();
				int todayBookNum = 0;int predayBookNum = 0; int beforeBookNum = 0;
				for (int i = 0; i < dynaminList.size(); i++) {
					Dynamic item = dynaminList.get(i);
					
					
					// Entries whose day matches neither today nor yesterday, including malformed
					// or future days, all go to the earlier section. Book entries are counted on
					// their own because their rows are taller.
					if (toDay.equals(item.getTime())) {
						if(item.getProgramType().equals("book")){
							todayBookNum++;
						}
						todayDynamicList.add(item);
					} else if (beforeDay.equals(item.getTime())) {
						if(item.getProgramType().equals("book")){
							predayBookNum++;
						}
						predayDynamicList.add(item);
					}else{
						if(item.getProgramType().equals("book")){
							beforeBookNum++;
						}
						beforeDynamicList.add(item);
					}
				}

				if (todayDynamicList.size() > 0) {
					((RelativeLayout) root.findViewById(R.id.dynamic_top_today))
							.setVisibility(View.VISIBLE);
					mListView_today.setVisibility(View.VISIBLE);
					float scale = mActivity.getResources().getDisplayMetrics().density;
					
					ViewGroup.LayoutParams  params  = mListView_today.getLayoutParams();
					
					// The list height is set to the sum of its row heights: 126 dp per ordinary
					// row and 169 dp per book row, scaled by density. For example, 3 items with 1
					// book at density 2 give (2×126 + 1×169)×2 = 842 px.
					params.height = (int) ((todayDynamicList.size() - todayBookNum)*126*scale + todayBookNum*169*scale);
					mListView_today.setLayoutParams(params);
					adapter_today = new DynamicAdapter(mActivity);
					adapter_today.setResultList(todayDynamicList);
					mListView_today.setAdapter(adapter_today);
					adapter_today.notifyDataSetChanged();

				} else {
					((RelativeLayout) root.findViewById(R.id.dynamic_top_today))
							.setVisibility(View.GONE);
					// Hides both the section header and its list when the day has no entries.
					mListView_today.setVisibility(View.GONE);
				}
				if (predayDynamicList.size() > 0) {
					((RelativeLayout) root.findViewById(R.id.dynamic_top_preday))
							.setVisibility(View.VISIBLE);
					mListView_preday.setVisibility(View.VISIBLE);
					float scale = mActivity.getResources().getDisplayMetrics().density;
					
					ViewGroup.LayoutParams  params  = mListView_preday.getLayoutParams();
					
					params.height = (int) ((predayDynamicList.size() - predayBookNum)*126*scale + predayBookNum*169*scale);
					mListView_preday.setLayoutParams(params);
					adapter_preday = new DynamicAdapter(mActivity);
					adapter_preday.setResultList(predayDynamicList);
					mListView_preday.setAdapter(adapter_preday);
					adapter_preday.notifyDataSetChanged();
				} else {
					((RelativeLayout) root.findViewById(R.id.dynamic_top_preday))
							.setVisibility(View.GONE);
					mListView_preday.setVisibility(View.GONE);
				}
				
				if (beforeDynamicList.size() > 0) {
					((RelativeLayout) root.findViewById(R.id.dynamic_top_before))
							.setVisibility(View.VISIBLE);
					mListView_before.setVisibility(View.VISIBLE);
					float scale = mActivity.getResources().getDisplayMetrics().density;
					
					ViewGroup.LayoutParams  params  = mListView_before.getLayoutParams();
					
					params.height = (int) ((beforeDynamicList.size() - beforeBookNum)*126*scale + beforeBookNum*169*scale);
					mListView_before.setLayoutParams(params);
					adapter_before = new DynamicAdapter(mActivity);
					adapter_before.setResultList(beforeDynamicList);
					mListView_before.setAdapter(adapter_before);
					adapter_before.notifyDataSetChanged();
				} else {
					((RelativeLayout) root.findViewById(R.id.dynamic_top_before))
							.setVisibility(View.GONE);
					mListView_before.setVisibility(View.GONE);
				}
				
				// Shows the to-top button when there are more than five entries; the next layout
				// pass calls onScroll, which hides it again unless the page is scrolled past the
				// threshold.
				if(dynaminList.size()>5){
					root.findViewById(R.id.grgl_toTop_button).setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.printError(TAG, "获取我的动态异常");
		}

	}

	/**
	 * Wires the shortcut buttons and the avatar. Collections, bookmarks, gifts and the avatar call
	 * isLogined(true) before opening their screens; orders and settings open without that check.
	 */
	private void bindListener() {

		root.findViewById(R.id.grgl_userKeep).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity.isLogined(true)) {
							mActivity.loadFragment(new NetCollectionFragment(),
									true);
						}
					}
				});

		root.findViewById(R.id.grgl_userOrder).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.loadFragment(new MyOrderFragment(), true);
					}
				});

		root.findViewById(R.id.grgl_userMark).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity.isLogined(true)) {
							mActivity.loadFragment(new BookMarkFragment(), true);
						}
					}
				});

		root.findViewById(R.id.grgl_userGift).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity.isLogined(true)) {
							mActivity.loadFragment(new MyGiftFragment(), true);
						}
					}
				});
		
		root.findViewById(R.id.grgl_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reuses the existing settings fragment when one has been recorded,
						// instead of creating a new one.
						if(MoreHomeFragment.getInStance()!=null){
							mActivity.loadFragment(MoreHomeFragment.getInStance(), true);
						}else{
							mActivity.loadFragment(new MoreHomeFragment(), true);
						}
					}
				});
		
		grgl_portraits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Opening profile settings needs both a login and a network connection; otherwise
				 // a short toast reports that there is no network. The name is cleared first and
				 // is filled again by the profile request on the next resume.
				 if (mActivity.isLogined(true)) {
						if(mActivity.isNetOk()){
							grgl_personName.setText("");
							mActivity.loadFragment(new PersonSettingFragment(),true);
						}else {
							Toast.makeText(mActivity, R.string.net_no_net, 0).show();
						}
					}
			}
		});

	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here and returns true after resetting the recommend screen; all other
		// keys return false to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mActivity.resetRecommend();
			result = true;
		}
		return result;
	}

	/**
	 * Fetches the province list from the server only when the local provinceTable is empty, so a
	 * filled table is never reloaded. The data is written to that table by loadData, and the
	 * callback does nothing further.
	 */
	private void getProvinces() {

		try {
			ISqliteBaseService<Customer> dao = new SqliteAbstractService<Customer>(
					mActivity);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_getProvince");
			String[] attrStrings = { "provinceId", "name" };
			// Logs whether the table is empty; the count is then queried a second time for the
			// real check.
			PrintLog.printError(
					TAG,
					"count : "
							+ (dao.searchCount("provinceTable".trim(), null,
									null) == 0));
			if (dao.searchCount("provinceTable".trim(), null, null) == 0) {
				sqliteUtil.loadData(map, Customer.class, attrStrings,
						"provinceTable", attrStrings, null, null,
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Customer> result) {

							}
						}, false);
			}

		} catch (Exception e) {
			DebugLog.printError(TAG, "请求省份列表失败");
		}

	}

	/**
	 * Same pattern as getProvinces, for cityTable with province id, city name and city id columns.
	 */
	private void getCities() {

		try {
			ISqliteBaseService<Customer> dao = new SqliteAbstractService<Customer>(
					mActivity);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_getCity");
			String[] attrStrings = { "provinceId", "cityName", "cityId" };

			if (dao.searchCount("cityTable".trim(), null, null) == 0) {
				sqliteUtil.loadData(map, Customer.class, attrStrings,
						"cityTable", attrStrings, null, null,
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Customer> result) {

							}
						}, false);
			}

		} catch (Exception e) {
			DebugLog.printError(TAG, "请求省份列表失败");
		}

	}

	/**
	 * Opens the detail screen for a tapped action. Live video and live audio pass the channel id;
	 * the other types pass the program id, each under its own bundle key. Every route marks the
	 * source as "Action" except subject, which uses "CustomerVisitFragment". An unknown program
	 * type does nothing.
	 */
	private class DynamicListOnclic implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Dynamic item = (Dynamic) parent.getItemAtPosition(position);

			if ("liveVideo".equals(item.getProgramType())) {
				LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, item.getChannelId() + "");
				bundle.putString("from", "Action");
				detailsFragment.setArguments(bundle);
				mActivity.loadFragment(detailsFragment, true);

			} else if ("video".equals(item.getProgramType())) {
				TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
				Bundle bundle = new Bundle();
				bundle.putString("tvDemand_videoId", item.getProgramId() + "");
				bundle.putString("from", "Action");
				detailsFragment.setArguments(bundle);
				mActivity.loadFragment(detailsFragment, true);

			} else if ("liveAudio".equals(item.getProgramType())) {

				Bundle bundle = new Bundle();
				bundle.putString("liveAudio", item.getChannelId() + "");
				bundle.putString("from", "Action");
				LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);

			} else if ("audio".equals(item.getProgramType())) {
				Bundle bundle = new Bundle();
				bundle.putString("programId", item.getProgramId());
				bundle.putString("from", "Action");
				AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);

			} else if ("netVideo".equals(item.getProgramType())) {
				Bundle bundle = new Bundle();
				bundle.putString("videoId", item.getProgramId());
				bundle.putString("from", "Action");
				NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
				netVideoDetailFragment.setArguments(bundle);
				mActivity.loadFragment(netVideoDetailFragment, true);
			} else if ("music".equals(item.getProgramType())) {
				Bundle bundle = new Bundle();
				bundle.putString("audioId", item.getProgramId());
				bundle.putString("from", "Action");
				MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
				audioDetailFragment.setArguments(bundle);
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);
			} else if ("book".equals(item.getProgramType())) {
				Bundle bundle = new Bundle();
				bundle.putString("bookId", item.getProgramId());
				bundle.putString("from", "Action");
				BookContentFragment contentFragment = new BookContentFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);

			} else if ("microblog".equals(item.getProgramType())) {
				Bundle bundle = new Bundle();
				bundle.putString("microblogId", item.getProgramId());
				bundle.putString("from", "Action");
				MicroblogDetailsFragment contentFragment = new MicroblogDetailsFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);

			} else if ("subject".equals(item.getProgramType())) {
				Bundle bundle = new Bundle();
				bundle.putString("subjectId", item.getProgramId() + "");
				bundle.putString("from", "CustomerVisitFragment");
				SubjectDetailsFragment contentFragment = new SubjectDetailsFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);

			}

		}
	}

	/**
	 * Orders by order time, newest first. It compares the values instead of subtracting them, so
	 * large long differences cannot overflow an int result.
	 */
	private class TimeComparator implements Comparator<Dynamic> {
		@Override
		public int compare(Dynamic lhs, Dynamic rhs) {
			if (lhs.getOrderTime() > rhs.getOrderTime()) {
				return -1;
			} else if (lhs.getOrderTime() < rhs.getOrderTime()) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * Returns null until the first onCreateView has run.
	 */
	public static UserHomeFragment getInStance() {
		return inStance;
	}

	public static void setInStance(UserHomeFragment inStance) {
		UserHomeFragment.inStance = inStance;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onScroll(int scrollY) {

		// The threshold is 265 dp converted to pixels for the device. Past it the button appears,
		// and a click scrolls the page back to the top. The click listener is set again on each
		// call past the threshold, replacing the one set before.
		if (scrollY > CommonUtils.dip2px(mActivity, 265)) {
			
			bottomToTop.setVisibility(View.VISIBLE);
			bottomToTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mScrollView.scrollTo(0, 0);
				}

			});

		} else {
			bottomToTop.setVisibility(View.GONE);

		}
	}
	

	

}
