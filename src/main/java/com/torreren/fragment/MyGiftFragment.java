/*
 * Shows the user's gift list in a pull-to-refresh list and opens mall pages in WeiboActivity.
 * onCreateView inflates the layout once and sets up the header and list through initUI. Each
 * onResume calls loadDataList, which requests the first 20 gifts and either fills a new
 * GiftAdapter or switches to the empty view through doNoContent. Reaching the footer triggers
 * onMore, which requests the next page starting at the adapter's count and appends it to giftList.
 * The three click handlers share lastClickTime, so a tap within two seconds of the previous tap is
 * swallowed.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.GiftAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Gift;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftFragment extends BaseFragment implements
		PullToRefreshListView.OnPullDownListener {

	/**
	 * Set in onAttach and used for header controls, network checks and as the Context; the cast
	 * throws ClassCastException if the host is not a BaseActivity.
	 */
	private BaseActivity mActivity;
	/**
	 * Starts empty in initUI, is replaced by the first page's result set and grows in onMore; item
	 * clicks index into it.
	 */
	private List<Gift> giftList;
	/**
	 * Kept across view recreation so the layout and its listeners are built only once.
	 */
	private ViewGroup root;
	private GiftAdapter giftAdapter;
	private PullToRefreshListView mPullView;
	private TextView rightButton;
	/**
	 * Debounce timestamp in milliseconds shared by all three click handlers; starting at 0 lets
	 * the first tap pass, since the current time minus 0 is far above 2000.
	 */
	private long lastClickTime = 0;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// On later calls the cached root is removed from its previous parent before being
		// returned, because a view cannot have two parents.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.my_gift_list, container, false);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, always from beginNum 0, so returning from a mall page shows
		// current data.
		loadDataList();
	}

	private void initUI() {

		mActivity.getTitleWidget().setText("我的礼品");
		mActivity.setTittleTextSize(20);
		mActivity.setShowHeader(true);
		rightButton = mActivity.getHeadRightText();
		// Stays hidden until a non-empty first page arrives.
		rightButton.setVisibility(View.GONE);
		rightButton.setText("兑换");
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mActivity.isNetOk()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String url = "http://mall.example/wapts/jsp/mallForClient/integralMall_index.jsp?virtualId="
							+ ApplicationHelper.getApplicationHelper()
									.getVirtualID()
							+ "&customerId="
							+ ApplicationHelper.getApplicationHelper().getCustomerId();
					bundle.putString("url", url);
					bundle.putInt("isHideShowInBrowse", View.GONE);
					// Example: taps at 5000 and 6500 ms differ by 1500, so the second is ignored
					// but still moves lastClickTime to 6500; a third tap at 8000 is ignored too.
					// Only a pause of at least 2000 ms after the last tap opens the page.
					if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
						lastClickTime = System.currentTimeMillis();
						return;
					} else {
						lastClickTime = System.currentTimeMillis();
						intent.putExtras(bundle);
						intent.setClass(mActivity, WeiboActivity.class);
						startActivityForResult(intent, 2);
					}
				} else {
					Toast.makeText(mActivity, R.string.net_no_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		giftList = new ArrayList<Gift>();
		mPullView = (PullToRefreshListView) root.findViewById(R.id.myGift_pullListView);
		mPullView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
		mPullView.getListView().setDividerHeight(1);
		mPullView.getListView().setCacheColorHint(0);
		// The header stays hidden, so pull-to-refresh is never offered; onRefresh does nothing.
		mPullView.setHideHeader();
		mPullView.setOnPullDownListener(MyGiftFragment.this);
	}

	/**
	 * 加载礼品列表
	 */
	@SuppressWarnings("unchecked")
	private void loadDataList() {
		// Any exception while building or starting the task shows the empty view instead of the
		// list.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Gift_list");
			map.put("beginNum", 0);
			// Page size is 20; the footer checks and onMore depend on this value.
			map.put("step", 20);
			map.put("sort", "beginTime");
			map.put("dir", "desc");
			map.put("totalCount", 0);

			// The string array lists the field names read into each Gift.
			DataLoadAsyncTask<Gift> task = new DataLoadAsyncTask<Gift>(
					mActivity, map, Gift.class, new String[] {
							"isGet", "giftImage",
							"giftName", "exchangeTime",
							"lastNum", "giftId",
							"score", "endTime" },
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<Gift>() {

								@Override
								public void onDataLoadedSuccess(
										ResultSetsUtils<Gift> result) {
									// Only result code 100 is handled; any other code leaves the
									// views as they were.
									if (result.getResult() == 100) {
										if (result.getResultSet() != null
												&& result.getResultSet().size() > 0) {
											rightButton
													.setVisibility(View.VISIBLE);
											mPullView.setVisibility(View.VISIBLE);
											root.findViewById(R.id.myGift_noContentPart).setVisibility(View.GONE);
											// giftList and the adapter are both given the same
											// result set object.
											giftList = result.getResultSet();
											giftAdapter = new GiftAdapter(mActivity);
											giftAdapter.setResultList(result.getResultSet());
											giftAdapter.notifyDataSetChanged();
											mPullView.getListView().setAdapter(giftAdapter);
											mPullView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> arg0,
														View arg1, int arg2,long arg3) {
													if (mActivity.isNetOk()) {
														// The click position is reduced by one before
														// indexing giftList, so position 1 maps to the first
														// gift.
														String endTime = giftList.get(arg2 - 1).getEndTime();
														SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
														int number1=0;
														try {
															Date nowDate = new Date();
															Date endDate = formatter.parse(endTime);
															// Formatting and then parsing the current time drops
															// the time of day, so the comparison is by calendar
															// day. On the end day the result is 0 and the page
															// opens; a day later it is positive and the tap does
															// nothing. If parsing fails, number1 stays 0 and the
															// page opens.
															Date nowDateformat = formatter.parse(formatter.format(nowDate));
															number1 = nowDateformat.compareTo(endDate);
														} catch (ParseException e) {
															e.printStackTrace();
														}
														// 礼品未过期才打开详情
														if (number1 <= 0) {
															Intent intent = new Intent();
															Bundle bundle = new Bundle();
															String url = "http://mall.example/wapts/jsp/mallForClient/giftShow.jsp?giftId="
																	+ giftList.get(arg2 - 1).getGiftId()
																	+ "&virtualId="
																	+ ApplicationHelper.getApplicationHelper().getVirtualID()
																	+ "&customerId="
																	+ ApplicationHelper.getApplicationHelper().getCustomerId();
															bundle.putString("url", url);
															bundle.putInt("isHideShowInBrowse", View.GONE);
															if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
																lastClickTime = System.currentTimeMillis();
																return;
															} else {
																lastClickTime = System.currentTimeMillis();
																intent.putExtras(bundle);
																intent.setClass(mActivity, WeiboActivity.class);
																startActivityForResult(intent, 2);
															}
														}
													} else {
														ToaskShow.showToast(mActivity,getResources().getString(R.string.net_connect_fail),0);
													}
												}
											});
											// The footer appears only when the server's total
											// exceeds the first page; for example, a total of 21
											// shows it and a total of 20 hides it.
											if (result.getTotalCount() > 20) {
												mPullView.setShowFooter();
											} else {
												mPullView.setHideFooter();
											}
										} else {
											rightButton.setVisibility(View.GONE);
											doNoContent();
										}
									}
								}
					});
			// The page type is set only for the first-page request, not in onMore.
			task.setPageType("gift");
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			doNoContent();
			DebugLog.printError(TAG, "加载数据异常");
		}
		// Runs right after the task is started, or after the failure path.
		mActivity.showLoadingDialog(false);
	}

	/**
	 * Hides the list and shows the empty part. Its prompt opens the mall index page with the same
	 * network check and shared debounce as the header button.
	 */
	private void doNoContent() {
		mPullView.setVisibility(View.GONE);
		root.findViewById(R.id.myGift_noContentPart).setVisibility(View.VISIBLE);
		root.findViewById(R.id.gift_getPrompt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mActivity.isNetOk()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String url = "http://mall.example/wapts/jsp/mallForClient/integralMall_index.jsp?virtualId="
							+ ApplicationHelper.getApplicationHelper().getVirtualID()
							+ "&customerId="
							+ ApplicationHelper.getApplicationHelper().getCustomerId();
					bundle.putString("url", url);
					bundle.putInt("isHideShowInBrowse", View.GONE);
					if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
						lastClickTime = System.currentTimeMillis();
						return;
					} else {
						lastClickTime = System.currentTimeMillis();
						intent.putExtras(bundle);
						intent.setClass(mActivity, WeiboActivity.class);
						startActivityForResult(intent, 2);
					}
				} else {
					ToaskShow.showToast(mActivity,
							getResources().getString(R.string.net_connect_fail), 0);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * 加载更多
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onMore() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Gift_list");
			// Continues from the rows already in the adapter, e.g. beginNum 20 after one full
			// page.
			map.put("beginNum", giftAdapter.getCount());
			map.put("step", 20);
			map.put("sort", "beginTime");
			map.put("dir", "desc");
			map.put("totalCount", 0);

			DataLoadAsyncTask<Gift> task = new DataLoadAsyncTask<Gift>(
					mActivity, map, Gift.class, new String[] {
							"isGet", "giftImage",
							"giftName", "exchangeTime",
							"lastNum", "giftId",
							"score", "endTime" },
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<Gift>() {

								@Override
								public void onDataLoadedSuccess(
										ResultSetsUtils<Gift> result) {

									if (result.getResult() == 100) {
										if (result.getResultSet() != null
												&& result.getResultSet().size() > 0) {
											// New rows are appended to giftList, then the adapter
											// is told to redraw.
											giftList.addAll(result.getResultSet());
											giftAdapter.notifyDataSetChanged();
											// notifyDidMore is called on every outcome, including
											// errors, so the list always leaves its loading-more
											// state.
											mPullView.notifyDidMore();
											// Example: with a total of 45, the footer stays after
											// 20 and 40 rows and is hidden once all 45 are loaded.
											if (result.getTotalCount() > giftList.size()) {
												mPullView.setShowFooter();
											} else {
												mPullView.setHideFooter();
											}
										} else {
											mPullView.notifyDidMore();
										}
									} else {
										mPullView.notifyDidMore();
										// A result code other than 100 shows a load-more failure
										// toast and logs it.
										ToaskShow.showToast(mActivity,getResources().getString(R.string.data_load_more_fail),0);
										DebugLog.printError(TAG, "加载数据失败");
									}
								}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.printError(TAG, "加载更多数据异常");
			// If the task cannot be built or started, for instance when giftAdapter is still null,
			// the footer is reset.
			mPullView.notifyDidMore();
		}
	}
}
