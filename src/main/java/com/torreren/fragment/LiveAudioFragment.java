/*
 * Shows a pull-to-refresh grid of live radio items loaded through SqliteBufferUtil, filtered by a
 * category picked from four header tabs or from a drop-down popup of further categories.
 * onCreateView inflates the layout once and wires the views in initUI, then after 100 ms starts
 * the first load (mode 0) and builds the category popup. Every category click writes the shared
 * fields type, channel, selChannelIndex and pageType, then calls doNormalLoadData(1) to reload
 * from the start. Pull-up calls mode 2 to append the next page. changeHeaderText repaints the
 * selection, using -1 to -4 for the header tabs.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.LA_FP_Adapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 广播直播初始化类
 */
public class LiveAudioFragment extends BaseFragment {

	private ViewGroup root;
	// 头
	private TextView firstText, secondText, thirdText, fourthText;
	/**
	 * firstPro is built locally as the "全部" entry with id -1; the other three hold the first three
	 * categories returned by the server.
	 */
	private ProgramType firstPro, secondPro, thirdPro, fourthPro;
	private ImageView liveSelImage;
	private PullToRefreshGridView laGridVCon;
	private GridView laGridV;
	/**
	 * After the popup is built, holds only the categories beyond the first three (the popup rows),
	 * or null when there are three or fewer.
	 */
	private List<ProgramType> channelList;
	/**
	 * Rows shown by the grid; mode 1 replaces the instance rather than clearing it, so the adapter
	 * is handed the new reference after each load.
	 */
	private LinkedList<LiveTvVideoItem> laDataList;
	private LA_FP_Adapter lafpAdapter;
	// 请求值，默认为全部类型
	private String type;
	// 选中分类的编号
	private int channel;
	/**
	 * Sent to the server only by the initial mode 0 load.
	 */
	private String listFromType;
	private BaseActivity mActivity;
	private PopupWindow myPopWindow;
	private SqliteBufferUtil<LiveTvVideoItem> sqliteUtil;
	public static final int FIRST_LOAD_COUNT = 15;
	/**
	 * Sent as "step" on every list request; the footer check in doNormalLoadData compares the page
	 * size with the literal 15.
	 */
	public static final int FETCH_MORE_COUNT = 15;

	/**
	 * True until the first successful list load; its negation is the last argument passed to
	 * loadData.
	 */
	private boolean firstLoad;

	/**
	 * Popup content: a vertical container holding one ChannelView per row of four categories.
	 */
	private LinearLayout lineView;
	/**
	 * "noDatas" for the automatic first load, "listPage" once the user picks a category; passed to
	 * sqliteUtil before every list request.
	 */
	private String pageType;
	// 默认在那个位置上
	private int selChannelIndex;

	// 覆写父类的方法
	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
		mActivity = ((BaseActivity) activity);
		super.onAttach(activity);
	}

	/**
	 * 初始化UI
	 */
	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation; when reused it is detached from its
		// previous parent so it can be returned and attached again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.la_fp, container,
					false);
			sqliteUtil = new SqliteBufferUtil<LiveTvVideoItem>(mActivity);
			mActivity.showLoadingDialog(true);
			pageType = "noDatas";
			// initUI below runs synchronously before this posted runnable, so the grid and header
			// views already exist when the first load and the popup build happen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doNormalLoadData(0);
					initPopupWindow();
				}
			}, 100);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	/**
	 * Requests the categories under parent code "gbzbfl", fills the four header tabs and the popup
	 * rows in the callback, and creates the PopupWindow right away around lineView, which the
	 * callback fills later.
	 */
	private void initPopupWindow() {
		mActivity.showLoadingDialog(true);
		lineView = ((LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.selectchannel, null));
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "ProgramType_list");
			map.put("parentCode", "gbzbfl");
			String[] attrStrings = { "programTypeId", "itemsName" };
			SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(
					mActivity);
			
			// Arguments after the class are the fields to map, the cache table "itemType", its
			// columns, and a where clause itemsType = "gbzbfl" for reading cached rows.
			sqliteUtil.loadData(map, ProgramType.class, attrStrings, "itemType",
					new String[] { "programTypeId", "itemsName", "itemsType" },
					new String[] { "itemsType" }, new String[] { "gbzbfl" },
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<ProgramType> result) {
							mActivity.showLoadingDialog(false);
							// A result code of 100 is treated as success; any other code only logs
							// an error.
							if (result.getResult() == 100) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {

									lineView.removeAllViews();
									channelList = result.getResultSet();
									firstPro = new ProgramType();
									firstPro.setProgramTypeId(-1);
									firstPro.setItemsName("全部");
									firstPro.setItemsType("gbzbfl");
	
									int size = channelList.size();
									for (int i = 0; i < size; i++) {
										ProgramType item = channelList.get(i);
										item.setItemsType("gbzbfl");
										// Names are cut to four characters for the narrow tabs; a
										// five-character name keeps its first four.
										if (item.getItemsName().length() >= 4) {
											item.setItemsName(item.getItemsName()
													.substring(0, 4));
										}
									}

									HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();

									// The first three categories fill header tabs two to four. The
									// selector arrow is shown only when extra categories remain
									// for the popup.
									if (channelList.size() >= 3) {
										if (channelList.size() > 3) {
											liveSelImage.setVisibility(View.VISIBLE);
										}
										secondPro = channelList.get(0);
										thirdPro = channelList.get(1);
										fourthPro = channelList.get(2);
										channelList = channelList.subList(3,
												channelList.size());

										firstText
												.setText(firstPro.getItemsName());
										secondText.setText(secondPro
												.getItemsName());
										thirdText.setText(thirdPro
												.getItemsName());
										fourthText.setText(fourthPro
												.getItemsName());

										// Header设置
										firstText
												.setOnClickListener(htOnclick);

										secondText
												.setOnClickListener(htOnclick);
										thirdText.setOnClickListener(htOnclick);
										fourthText
												.setOnClickListener(htOnclick);

										// Remaining categories are split into rows of four. With
										// 10 left: count 2 and modeCount 2, so two full rows plus
										// a row of 2 marked as bottom. With 8 left: two rows, and
										// the second is marked as bottom.
										int count = channelList.size() / 4;
										int modeCount = channelList.size() % 4;

										for (int i = 0; i < count; i++) {
											List<ProgramType> tempList = channelList
													.subList(i * 4,
															(i + 1) * 4);
											ChannelView channelView;
											// Only the last row gets the bottom style; when there
											// is no partial row, the last full row takes it.
											if (modeCount == 0 && i == count - 1) {
												channelView = new ChannelView(
														mActivity, tempList,
														true);
											} else {
												channelView = new ChannelView(
														mActivity, tempList,
														false);
											}
											lineView.addView(channelView);
										}
										if (modeCount != 0) {
											List<ProgramType> tempList = channelList
													.subList(count * 4,
															channelList.size());
											ChannelView channelView = new ChannelView(
													mActivity, tempList, true);
											lineView.addView(channelView);
										}
									} else if (channelList.size() > 0) {
										liveSelImage.setVisibility(View.GONE);
										for (int i = 0; i < channelList.size(); i++) {
											final int x = i;
											switch (x) {
											case 0:
												secondPro = channelList
														.get(0);
												secondText
														.setText(secondPro
																.getItemsName());
												secondText
														.setOnClickListener(htOnclick);
												break;
											case 1:
												thirdPro = channelList.get(1);
												thirdText.setText(thirdPro
														.getItemsName());
												thirdText
														.setOnClickListener(htOnclick);
												break;
											}
										}

										firstText
												.setText(firstPro
														.getItemsName());
										firstText.setOnClickListener(htOnclick);
										liveSelImage.setVisibility(View.GONE);
										channelList = null;
									} else {
										firstText
												.setText(firstPro.getItemsName());
										firstText.setOnClickListener(htOnclick);
										liveSelImage.setVisibility(View.GONE);
										channelList = null;
									}
									// Restores the highlight of the tab chosen before the popup
									// was rebuilt.
									changeHeaderText(selChannelIndex, null);
								} else {
									PrintLog.printError(TAG, "选择分类的长度为0");
								}
							} else {
								PrintLog.printError(TAG, "广播直播  弹出层请求数据失败");
							}
						}
					},
					false);
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "广播直播  获取分类列表失败");
		}

		myPopWindow = new PopupWindow(lineView);
		myPopWindow.setFocusable(true);
		myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets touches outside the popup dismiss it.
		myPopWindow.setBackgroundDrawable(new BitmapDrawable()); // 点击外部可关闭

		myPopWindow.setOutsideTouchable(true);
		// Dismissing by any path turns the arrow icon back to its closed state.
		myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				liveSelImage
						.setImageResource(R.drawable.ic_shaixuan_more);
			}
		});
	}

	/**
	 * First sets all four header tabs to unselected. If a list of popup cells is given, the first
	 * entry is highlighted and the rest cleared. Then index -1 to -4 highlights the matching
	 * header tab; any other value, such as the 0 passed by popup clicks, leaves every header tab
	 * unselected.
	 */
	private void changeHeaderText(int index, List<TextView> list) {
		firstText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) firstText.getParent())
				.setBackgroundColor(mActivity.getResources().getColor(
						R.color.lv_channel_sel_layout_bg));
		secondText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) secondText.getParent())
				.setBackgroundColor(mActivity.getResources().getColor(
						R.color.lv_channel_sel_layout_bg));
		thirdText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) thirdText.getParent())
				.setBackgroundColor(mActivity.getResources().getColor(
						R.color.lv_channel_sel_layout_bg));
		fourthText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) fourthText.getParent())
				.setBackgroundColor(mActivity.getResources().getColor(
						R.color.lv_channel_sel_layout_bg));

		if (lineView != null) {
			CommonUtils.findViews(mActivity, lineView);
		}

		// 弹出层
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				TextView view = list.get(i);

				if (i == 0) {
					view.setTextColor(mActivity.getResources().getColor(
							R.color.common_sort_text_sel));
					((RelativeLayout) view.getParent())
							.setBackgroundDrawable(mActivity.getResources()
									.getDrawable(R.drawable.sort_item_bg));
				} else {
					view.setTextColor(mActivity.getResources().getColor(
							R.color.common_sort_text_notsel));
					((RelativeLayout) view.getParent())
							.setBackgroundColor(mActivity.getResources()
									.getColor(R.color.lv_channel_sel_layout_bg));
				}
			}
		}

		switch (index) {
		case -1:
			firstText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) firstText.getParent()).setBackgroundDrawable(mActivity
					.getResources().getDrawable(R.drawable.sort_item_bg));
			break;
		case -2:
			secondText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) secondText.getParent())
					.setBackgroundDrawable(mActivity.getResources().getDrawable(
							R.drawable.sort_item_bg));
			break;
		case -3:
			thirdText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) thirdText.getParent())
					.setBackgroundDrawable(mActivity.getResources().getDrawable(
							R.drawable.sort_item_bg));
			break;
		case -4:
			fourthText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) fourthText.getParent())
					.setBackgroundDrawable(mActivity.getResources().getDrawable(
							R.drawable.sort_item_bg));
			break;
		}
	}

	/**
	 * Maps the clicked tab to its index code and category, then reloads from the first page.
	 * Choosing the first tab sets type to "全部", so no liveVideoType filter is sent.
	 */
	class HeaderTextOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
			pageType = "listPage";
			switch (v.getId()) {
			case R.id.lv_online_first:
				selChannelIndex = -1;
				channel = firstPro.getProgramTypeId();
				type = firstPro.getItemsName();
				doNormalLoadData(1);

				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.lv_online_second:
				selChannelIndex = -2;
				channel = secondPro.getProgramTypeId();
				type = secondPro.getItemsName();
				doNormalLoadData(1);

				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.lv_online_third:
				selChannelIndex = -3;
				channel = thirdPro.getProgramTypeId();
				type = thirdPro.getItemsName();
				doNormalLoadData(1);

				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.lv_online_fourth:
				selChannelIndex = -4;
				channel = fourthPro.getProgramTypeId();
				type = fourthPro.getItemsName();
				doNormalLoadData(1);

				changeHeaderText(selChannelIndex, null);
				break;

			}
		}
	}

	/**
	 * Sets the defaults ("全部", tab -1, first load pending) before any request runs, then finds the
	 * views and attaches the listeners.
	 */
	private void initUI() {
		firstLoad = true;
		selChannelIndex = -1;
		type = "全部";
		laGridVCon = (PullToRefreshGridView) root.findViewById(R.id.la_fp_gl);
		liveSelImage = (ImageView) root
				.findViewById(R.id.lv_online_right_sel_img);
		firstText = (TextView) root.findViewById(R.id.lv_online_first);
		secondText = (TextView) root.findViewById(R.id.lv_online_second);
		thirdText = (TextView) root.findViewById(R.id.lv_online_third);
		fourthText = (TextView) root.findViewById(R.id.lv_online_fourth);
		Date date = new Date();

		// The locale string is the fallback if formatting throws; otherwise the label shows
		// yyyy-MM-dd HH:mm:ss.
		String time = new Date().toLocaleString();
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = df.format(date);
		} catch (Exception e) {
		}

		laGridVCon.setLastUpdatedLabel("最近更新:" + time);

		laGridV = laGridVCon.getRefreshableView();
		laGridV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		laDataList = new LinkedList<LiveTvVideoItem>();
		lafpAdapter = new LA_FP_Adapter(mActivity, laDataList);
		laGridV.setAdapter(lafpAdapter);
		laGridVCon
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<GridView> refreshView) {
						// Pull-down restarts the list (mode 1); pull-up appends the next page
						// (mode 2). Both are posted 100 ms later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								doNormalLoadData(1);
							}
						}, 100);

					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase<GridView> refreshView) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								doNormalLoadData(2);
							}
						}, 100);
					}
				});

		laGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as the index into laDataList.
				LiveTvVideoItem laItem = laDataList.get(position);
				Bundle bundle = new Bundle();
				// The detail fragment receives the item id as a string under "liveAudio", with
				// "from" set to "List".
				bundle.putString("liveAudio", String.valueOf(laItem
						.getLiveVideoId()));
				bundle.putString("from", "List");
				LiveAudioDetailFragment frag = new LiveAudioDetailFragment();
				frag.setArguments(bundle);
				mActivity.loadFragment(frag, true);
			}
		});

		liveSelImage = (ImageView) root
				.findViewById(R.id.lv_online_right_sel_img);
		liveSelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveVideoSelectMethod();
			}
		});
	}

	/**
	 * Builds the popup on demand if the delayed setup in onCreateView has not run yet, then
	 * toggles between showing it below the header and dismissing it.
	 */
	public void liveVideoSelectMethod() {
		if (myPopWindow == null) {
			initPopupWindow();
		}
		if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		} else {
			myPopWindow.showAsDropDown(root
					.findViewById(R.id.lv_online_header));
			liveSelImage
					.setImageResource(R.drawable.ic_shaixuan_packup);
		}
	}

	public void setFromType(String fromType) {
		listFromType = fromType;
	}

	/**
	 * mode 0 is the first load, 1 reloads from the start with the current filter, and 2 fetches
	 * the next page after the rows already shown. It does nothing before initUI has set
	 * laGridVCon.
	 */
	private void doNormalLoadData(int mode) {
		RequestErrorPopWindow errorPopWindow = RequestErrorPopWindow
				.getInstancErrorPopWindow();
		if (errorPopWindow != null) {
			errorPopWindow.dismiss();
		}
		if (laGridVCon != null) {
			if (!CommonUtils.isNetOk(mActivity)) {
				// Without a network connection the refresh view is told so, but the request below
				// still runs and goes through SqliteBufferUtil.
				laGridVCon.onRefreshNoNet();
			}
			Date date = new Date();
			String time = new Date().toLocaleString();
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				time = df.format(date);
			} catch (Exception e) {
			}

			laGridVCon.setLastUpdatedLabel("最近更新:" + time);

			try {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("cls", "LiveVideo_list");
				param.put("programType", "liveAudio");

				switch (mode) {
				case 0:
					param.put("totalCount", 0);
					param.put("beginNum", 0);
					param.put("from", listFromType);
					break;
				case 1:
					param.put("totalCount", 0);
					param.put("beginNum", 0);
					break;
				// Paging offset is the current row count: with 30 rows loaded, beginNum is 30.
				// totalCount is not sent in this mode.
				case 2:
					param.put("beginNum",
							(laDataList == null ? 0 : laDataList.size()));
					break;
				}
				// The category filter is sent as the numeric id in channel; the "全部" type loads
				// all categories.
				if (!"全部".equals(type)) {
					param.put("liveVideoType", String.valueOf(channel));
				}
				param.put("step", FETCH_MORE_COUNT);

				String[] attrStrings = { "liveVideoId", "flagImg",
						"programName", "nowBroadcast", "nextBroadcast",
						"showBroadcast", "rtsp", "mark" };
				
				// The cache is read from OnlineAVTable with mark = type. Loaded items are stamped
				// with setMark(type) so cached rows can be matched to their category.
				sqliteUtil.setPageType(pageType);
				sqliteUtil.loadData(param, LiveTvVideoItem.class, attrStrings,
						"OnlineAVTable", attrStrings, new String[] { "mark" },
						new String[] { type },
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveTvVideoItem>() {
							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<LiveTvVideoItem> result) {
								// Only a success code updates the list. A failure just closes the
								// loading dialog and ends the refresh animation, keeping the old
								// rows.
								if (result.getResult() == 100) {
									mActivity.showLoadingDialog(false);
									switch (mode) {
									case 0:
										// Mode 0 clears the existing list in place, so the adapter
										// keeps the same instance.
										laDataList.clear();
										for (LiveTvVideoItem vodItem : result
												.getResultSet()) {
											vodItem.setMark(type);
											laDataList.add(vodItem);
										}
										break;
									case 1:
										laDataList = new LinkedList<LiveTvVideoItem>();
										for (LiveTvVideoItem vodItem : result
												.getResultSet()) {
											vodItem.setMark(type);
											laDataList.add(vodItem);
										}
										break;
									case 2:
										for (LiveTvVideoItem vodItem : result
												.getResultSet()) {
											vodItem.setMark(type);
											laDataList.add(vodItem);
										}
										break;
									}

									// The footer flag is set when fewer rows are shown than the
									// server total and the last page was full. Example: total 40,
									// 30 shown, last page 15 gives true; a last page of 10 gives
									// false.
									if (laDataList.size() != result
											.getTotalCount()
											&& result.getResultSet().size() >= 15) {
										laGridVCon.setBanFooter(true);
									} else {
										laGridVCon.setBanFooter(false);
									}

									// Needed because mode 1 swapped in a new list object.
									lafpAdapter.setLaDataList(laDataList);
									lafpAdapter.notifyDataSetChanged();
									laGridVCon.onRefreshComplete();
									firstLoad = false;
								} else {
									mActivity.showLoadingDialog(false);
									laGridVCon.onRefreshComplete();
								}
							}
						}, !firstLoad);
			} catch (Exception e) {
				DebugLog.printError(TAG, "加载广播直播列表异常。" + e.toString() + ","
						+ e.getMessage());
			}
		}
	}

	/**
	 * Repaints the "全部" header tab as selected and redraws the existing rows, without changing the
	 * type, channel or selChannelIndex fields.
	 */
	public void reInit() {
		if (lineView != null)
			CommonUtils.findViews(mActivity, lineView);
		if (firstText != null)
			changeHeaderText(-1, null);

		if (laDataList != null) {
			if (laDataList.size() >= 0) {
				lafpAdapter.notifyDataSetChanged();
				laGridVCon.onRefreshComplete();
				firstLoad = false;
			}
		}
	}

	/**
	 * Reloads from the first page using whatever category is currently selected.
	 */
	public void refreshGridView() {
		doNormalLoadData(1);
	}

	/**
	 * 用于填充选择频道列表的视图。
	 * 
	 */
	class ChannelView extends LinearLayout {
		private Context con;
		private TextView firstText, secondText, thirdText, fourthText;
		private List<ProgramType> list;
		private boolean isPopBotom;

		public ChannelView(Context context) {
			super(context);
			this.con = context;
			initView();
		}

		public ChannelView(Context context, List<ProgramType> list,
				boolean isPopBottom) {
			super(context);
			this.con = context;
			this.list = list;
			this.isPopBotom = isPopBottom;
			initView();
		}

		/**
		 * 初始化此View
		 */
		private void initView() {
			removeAllViews();

			LayoutInflater inflater = LayoutInflater.from(con);
			// The TextViews here are locals, separate from the fields of the same names; the click
			// listeners capture these locals.
			View view = inflater.inflate(R.layout.channel_items, null);
			TextView firstText = (TextView) view
					.findViewById(R.id.channel_first);
			TextView secondText = (TextView) view
					.findViewById(R.id.channel_second);
			TextView thirdText = (TextView) view
					.findViewById(R.id.channel_third);
			TextView fourthText = (TextView) view
					.findViewById(R.id.channel_fourth);
			ImageView bottomImg = (ImageView) view
					.findViewById(R.id.channel_bottom);
			ImageView popBottomImg = (ImageView) view
					.findViewById(R.id.channel_popBottom);

			if (isPopBotom) {
				popBottomImg.setVisibility(VISIBLE);
				bottomImg.setVisibility(GONE);
			} else {
				bottomImg.setVisibility(VISIBLE);
				popBottomImg.setVisibility(GONE);
			}

			// Cells past the end of the list keep their layout defaults and get no click listener.
			int size = list.size();
			for (int i = 0; i < size; i++) {
				final ProgramType item = list.get(i);
				switch (i) {
				case 0:
					firstText.setText(item.getItemsName());
					firstText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked cell is put first so changeHeaderText highlights it and
							// clears the other cells of this row. Index 0 clears all four header
							// tabs.
							List<TextView> list = new ArrayList<TextView>();
							list.add(firstText);
							list.add(secondText);
							list.add(thirdText);
							list.add(fourthText);
							changeHeaderText(0, list);
							pageType = "listPage";
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							mActivity.showLoadingDialog(true,
									BaseActivity.SELECT_LOCATION);
							// The popup closes before the reload starts; the dismiss listener then
							// resets the arrow icon.
							myPopWindow.dismiss();
							doNormalLoadData(1);
						}
					});
					break;
				case 1:
					secondText.setText(item.getItemsName());
					secondText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<TextView> list = new ArrayList<TextView>();
							list.add(secondText);
							list.add(firstText);
							list.add(thirdText);
							list.add(fourthText);
							changeHeaderText(0, list);
							pageType = "listPage";
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							mActivity.showLoadingDialog(true,
									BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(1);
						}
					});
					break;
				case 2:
					thirdText.setText(item.getItemsName());
					thirdText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<TextView> list = new ArrayList<TextView>();
							list.add(thirdText);
							list.add(firstText);
							list.add(secondText);
							list.add(fourthText);
							changeHeaderText(0, list);
							pageType = "listPage";
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							mActivity.showLoadingDialog(true,
									BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(1);
						}
					});
					break;
				case 3:
					fourthText.setText(item.getItemsName());
					fourthText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<TextView> list = new ArrayList<TextView>();
							list.add(fourthText);
							list.add(firstText);
							list.add(secondText);
							list.add(thirdText);
							changeHeaderText(0, list);
							pageType = "listPage";
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							mActivity.showLoadingDialog(true,
									BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(1);
						}
					});
					break;
				}
			}
			this.addView(view);
		}
	}
}
