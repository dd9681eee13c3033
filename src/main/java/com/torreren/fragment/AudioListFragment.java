/*
 * Shows a pull-to-refresh list of audio programs, filtered by a channel the user picks from four
 * header tabs or from a drop-down popup. onCreateView inflates the layout once and wires the
 * header views, then 100 ms later loads the first page and requests the channel list. That
 * response fills the tabs (the first tab is a made-up "全部" entry with id -1) and builds popup rows
 * of up to four extra channels through ChannelView. Any tab or popup click updates the shared
 * fields channel, type and pageType, reloads through doNormalLoadData and restyles the header
 * through changeHeaderText.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.AudioListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint check because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class AudioListFragment extends BaseFragment {

	private PullToRefreshListView pullListView;
	private SqliteBufferUtil<ProgramType> sqliteUtil;
	/**
	 * Starts as "noDatas" on first creation and becomes "listPage" once the user picks a channel;
	 * it is handed to each SqliteBufferUtil before loading.
	 */
	private String pageType;

	public static final String KEY_PROGRAMTYPE_ID = "programTypeId";
	public static final String KEY_ITEM_NAME = "itemName";
	/**
	 * Prefix for every type value; preType + "全部" is the "all" value that doNormalLoadData
	 * compares against to decide whether to send channelId.
	 */
	public static String preType = "audio_";
	private ViewGroup root;
	private String type; // 点播类型
	/**
	 * programTypeId of the chosen channel; sent with the request only when type is not the "all"
	 * value.
	 */
	private int channel; // 频道分类
	private String listFromType;
	private ImageView liveSelImage;

	private LinearLayout lineView;
	private PopupWindow myPopWindow;
	/**
	 * After the channel response, this holds only the channels beyond the first three (a subList
	 * view), or null when there were three or fewer.
	 */
	private List<ProgramType> channelList;
	/**
	 * firstPro is the made-up "all" entry; secondPro to fourthPro are the first three loaded
	 * channels, shown in tabs two to four.
	 */
	private ProgramType firstPro, secondPro, thirdPro, fourthPro;
	private TextView firstText, secondText, thirdText, fourthText;
	/**
	 * -1 to -4 marks the selected header tab; popup clicks leave this field unchanged.
	 */
	private int selChannelIndex;
	public static final String KEY_PROGRAM_ID = "programId";
	private com.torreren.fragment.NotScrollCommonListFragment commonListFragment;
	private BaseActivity mActivity;

	public AudioListFragment(com.torreren.fragment.NotScrollCommonListFragment tempCLF) {
		this.commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity or this cast throws; it is stored before
		// super.onAttach so every later call can use it.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root is cached so the same view tree is returned when the view is recreated. In the else
		// branch it is detached from its old parent first, because a view can have only one
		// parent; removeAllViews clears every child of that parent, not just root.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.audio_list_layout, container, false);
			sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
			// This dialog is hidden in the dataLoaded callback of doNormalLoadData.
			mActivity.showLoadingDialog(true);
			pageType = "noDatas";
			// initUI runs synchronously below, so pullListView, the header texts and liveSelImage
			// already exist when this delayed task loads data and builds the popup.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doNormalLoadData(true);
					initPopupWindow();
				}

			}, 100);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns to the "all" filter and clears the tab selection. The null checks cover a call made
	 * before the views or the popup layout exist. The reload passes false, so no "from" value is
	 * sent.
	 */
	public void reInit() {
		this.type = preType + "全部";
		this.selChannelIndex = -1;
		if (lineView != null) {
			CommonUtils.findViews(mActivity, lineView);
		}
		if (firstText != null) {
			changeHeaderText(-1, null);
		}
		doNormalLoadData(false);
	}

	public void initUI() {
		pullListView = (PullToRefreshListView) root.findViewById(R.id.audio_pullListView);
		this.type = preType + "全部";
		this.selChannelIndex = -1;
		firstText = (TextView) root.findViewById(R.id.audio_list_first);
		secondText = (TextView) root.findViewById(R.id.audio_list_second);
		thirdText = (TextView) root.findViewById(R.id.audio_list_third);
		fourthText = (TextView) root.findViewById(R.id.audio_list_fourth);
		liveSelImage = (ImageView) root.findViewById(R.id.audio_list_right_sel_img);
		// A tap on the selector image toggles the channel popup through audioSelectMethod.
		liveSelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioSelectMethod();
			}
		});
	}

	public void setFromType(String fromType) {
		listFromType = fromType;
	}

	/**
	 * Requests the first 20 published programs sorted by playTime, newest first, through the cache
	 * helper. Example: with type "audio_全部" no channelId is sent; after the user picks a channel
	 * whose id is 7, channelId 7 is added. Each call installs a fresh adapter and re-registers the
	 * item click listener once data arrives.
	 */
	private void doNormalLoadData(Boolean isFirstLoad) {
		// Closes any error popup left by an earlier failed request before trying again.
		RequestErrorPopWindow popWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
		if (popWindow != null) {
			popWindow.dismiss();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "ProgramType_audioProgramTypelist");
		map.put("status", "publish");
		if (!(preType + "全部").equals(type)) {
			map.put("channelId", channel);
		}
		map.put("sort", "playTime");
		map.put("dir", "desc");
		map.put("beginNum", 0);
		map.put("step", 20);
		map.put("totalCount", 0);
		// "from" is sent only on the first load, so setFromType must be called before the delayed
		// first load runs for its value to be included.
		if (isFirstLoad) {
			map.put("from", listFromType);
		}

		// A new adapter empties the list while the new filter loads.
		pullListView.getListView().setAdapter(new AudioListAdapter(mActivity));
		// columns equals attrStrings plus "mark", the cache column used as the filter key in the
		// call below.
		String[] attrStrings = { KEY_PROGRAMTYPE_ID, "itemsName", "flagImg", "programName", "programUrl", "playTime", KEY_PROGRAM_ID };
		String[] columns = { KEY_PROGRAMTYPE_ID, "itemsName", "flagImg", "programName", "programUrl", "playTime", KEY_PROGRAM_ID, "mark" };
		sqliteUtil.setPageType(pageType);
		// The "mark" column is matched against preType + type, the same value stamped on each
		// loaded item in the callback.
		sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", map, ProgramType.class, attrStrings, "programType", columns,
				new String[] { "mark" }, new String[] { preType + type }, new SqliteBufferUtil.ISqliteLoadedListener<ProgramType>() {
					public void dataLoaded(com.torreren.pojos.ResultSetsUtils<ProgramType> resultSetsUtils) {
						mActivity.showLoadingDialog(false);
						List<ProgramType> list = resultSetsUtils.getResultSet();
						// Null entries in the result set are skipped rather than stamped.
						for (ProgramType programType : list) {
							if (programType != null) {
								programType.setMark(preType + type);
							}
						}
						setListener();
					};
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests the channel list (parentCode "audio_pin_dao") and uses the response to fill the
	 * header tabs and popup rows. The PopupWindow is built right after the request is issued,
	 * wrapping lineView, to which the callback later adds rows. Any exception while issuing the
	 * request is printed and does not stop the popup from being built.
	 */
	private void initPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		lineView = (LinearLayout) inflater.inflate(R.layout.selectchannel, null);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "ProgramType_list");
			map.put("parentCode", "audio_pin_dao");

			// A local helper separate from the field, so this request does not share state with
			// the list loads.
			SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
			String attrStrings[] = { KEY_PROGRAMTYPE_ID, "itemsName" };
			sqliteUtil.setPageType(pageType);
			sqliteUtil.loadData(map, ProgramType.class, attrStrings, "itemType", new String[] { KEY_PROGRAMTYPE_ID, "itemsName", "itemsType" },
					new String[] { "itemsType" }, new String[] { "audio_pin_dao" },
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
							// A result code of 100 is treated as success; any other code is only
							// logged.
							if (result.getResult() == 100) {
								if (result.getResultSet() != null && result.getResultSet().size() > 0) {
									channelList = result.getResultSet();
									firstPro = new ProgramType();
									firstPro.setProgramTypeId(-1);
									firstPro.setItemsName("全部");
									firstPro.setItemsType("audio_pin_dao");
									ProgramType temp;
									int size = channelList.size();
									for (int i = 0; i < size; i++) {
										temp = channelList.get(i);
										temp.setItemsType("audio_pin_dao");
										// Names of four or more characters are cut to their first
										// four so they fit the tabs; a six-character name keeps
										// its first four, shorter names are unchanged.
										if (temp.getItemsName() != null && temp.getItemsName().length() >= 4) {
											temp.setItemsName(temp.getItemsName().substring(0, 4));
										}
									}
									HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
									// With three or more channels, the first three fill tabs two
									// to four and the rest go into the popup; the selector image
									// is shown only in this case.
									if (channelList.size() >= 3) {
										liveSelImage.setVisibility(View.VISIBLE);
										secondPro = channelList.get(0);
										thirdPro = channelList.get(1);
										fourthPro = channelList.get(2);
										// From here on channelList holds only the popup channels.
										channelList = channelList.subList(3, channelList.size());

										firstText.setText(firstPro.getItemsName());
										secondText.setText(secondPro.getItemsName());
										thirdText.setText(thirdPro.getItemsName());
										fourthText.setText(fourthPro.getItemsName());

										firstText.setOnClickListener(htOnclick);
										secondText.setOnClickListener(htOnclick);
										thirdText.setOnClickListener(htOnclick);
										fourthText.setOnClickListener(htOnclick);

										// Rows hold four entries. Example: 10 remaining gives
										// count 2 and modeCount 2, so two full rows with
										// isPopBottom false and a final row of 2 with true. With 8
										// remaining, the second full row gets true. Only the last
										// row gets true, and none are added when nothing remains.
										int count = channelList.size() / 4;
										int modeCount = channelList.size() % 4;
										ChannelView channelView;
										List<ProgramType> tempList;
										for (int i = 0; i < count; i++) {
											tempList = channelList.subList(i * 4, (i + 1) * 4);
											if (modeCount == 0 && i == (count - 1)) {
												channelView = new ChannelView(mActivity, tempList, true);
											} else {
												channelView = new ChannelView(mActivity, tempList, false);
											}
											lineView.addView(channelView);
										}
										if (modeCount != 0) {
											tempList = channelList.subList(count * 4, channelList.size());
											channelView = new ChannelView(mActivity, tempList, true);
											lineView.addView(channelView);
										}
									} else if (channelList.size() > 0) {
										liveSelImage.setVisibility(View.GONE);
										for (int i = 0; i < channelList.size(); i++) {
											switch (i) {
											case 0:
												secondPro = channelList.get(0);
												secondText.setText(secondPro.getItemsName());
												secondText.setOnClickListener(htOnclick);
												break;
											case 1:
												thirdPro = channelList.get(1);
												thirdText.setText(thirdPro.getItemsName());
												thirdText.setOnClickListener(htOnclick);
												break;
											default:
												break;
											}
										}
										firstText.setText(firstPro.getItemsName());
										firstText.setOnClickListener(htOnclick);
										channelList = null;
									} else {
										firstText.setText(firstPro.getItemsName());
										firstText.setOnClickListener(htOnclick);
										channelList = null;
									}
									// Restyles the header for the current selection now that the
									// tabs hold their texts.
									changeHeaderText(selChannelIndex, null);
								} else {
									PrintLog.printError(TAG, "选择分类的长度为0");
								}
							} else {
								PrintLog.printError(TAG, "广播点播  弹出层请求数据失败");
							}
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myPopWindow = new PopupWindow(lineView); // 创建PopupWindow对象，装入频道选择布局
		myPopWindow.setFocusable(true); // 设置PopupWindow能获得焦点
		myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		myPopWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置PopupWindow背景
		myPopWindow.setOutsideTouchable(true); // 设置点击外部区域，PopupWindow消失
		// Runs on any dismissal, including outside touches, so the selector icon always returns to
		// its collapsed image.
		myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				liveSelImage.setImageResource(R.drawable.ic_shaixuan_more);
			}
		});

	}

	/**
	 * Opens the detail screen for a tapped program; it is set after each load, replacing any
	 * earlier listener.
	 */
	private void setListener() {
		// 列表项的点击事件
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are ProgramType objects, so the cast holds for every row.
				ProgramType item = (ProgramType) parent.getItemAtPosition(position);
				int audioId = item.getProgramId();
				Bundle bundle = new Bundle();
				// The program id is passed as a string under KEY_PROGRAM_ID, with "from" set to
				// "List".
				bundle.putString(KEY_PROGRAM_ID, audioId + "");
				bundle.putString("from","List");
				AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * The first tap only builds the popup when it does not exist yet, without showing it. Later
	 * taps alternate between showing it below the header and closing it, swapping the icon each
	 * time.
	 */
	public void audioSelectMethod() {
		if (myPopWindow == null) {
			initPopupWindow();
		} else if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
			liveSelImage.setImageResource(R.drawable.ic_shaixuan_more);
		} else {
			myPopWindow.showAsDropDown(root.findViewById(R.id.audio_list_header));
			liveSelImage.setImageResource(R.drawable.ic_shaixuan_packup);
		}
	}

	public String getType() {
		return type;
	}

	/**
	 * Maps each header tab to an index -1 to -4 and its channel. For the first tab channel becomes
	 * -1 and type becomes "audio_全部", so doNormalLoadData sends no channelId. Each branch reloads
	 * and then restyles the tabs.
	 */
	class HeaderTextOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The dialog is hidden again when dataLoaded runs for the reload below.
			mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
			pageType = "listPage";
			switch (v.getId()) {
			case R.id.audio_list_first:
				selChannelIndex = -1;
				channel = firstPro.getProgramTypeId();
				type = preType + firstPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.audio_list_second:
				selChannelIndex = -2;
				channel = secondPro.getProgramTypeId();
				type = preType + secondPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.audio_list_third:
				selChannelIndex = -3;
				channel = thirdPro.getProgramTypeId();
				type = preType + thirdPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.audio_list_fourth:
				selChannelIndex = -4;
				channel = fourthPro.getProgramTypeId();
				type = preType + fourthPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * One popup row showing up to four channels. isPopBotom picks which bottom image is visible,
	 * so only the last row shows the popup's bottom edge.
	 */
	class ChannelView extends LinearLayout {
		private TextView firstText, secondText, thirdText, fourthText;
		private Context con;
		private List<ProgramType> list;
		private boolean isPopBotom;

		public ChannelView(Context context) {
			super(context);
			con = context;
			initView();
		}

		public ChannelView(Context context, List<ProgramType> list, boolean isPopBottom) {
			super(context);
			con = context;
			this.list = list;
			this.isPopBotom = isPopBottom;
			initView();
		}

		/**
		 * Inflates the row layout and binds one entry per list item in order. Slots past the
		 * list's size keep no text and no listener.
		 */
		private void initView() {
			this.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(con);
			View view = inflater.inflate(R.layout.channel_items, null);
			final TextView firstText = (TextView) view.findViewById(R.id.channel_first);
			final TextView secondText = (TextView) view.findViewById(R.id.channel_second);
			final TextView thirdText = (TextView) view.findViewById(R.id.channel_third);
			final TextView fourthText = (TextView) view.findViewById(R.id.channel_fourth);
			ImageView bottomImg = (ImageView) view.findViewById(R.id.channel_bottom);
			ImageView popBottomImg = (ImageView) view.findViewById(R.id.channel_popBottom);
			if (isPopBotom) {
				popBottomImg.setVisibility(View.VISIBLE);
				bottomImg.setVisibility(View.GONE);
			} else {
				bottomImg.setVisibility(View.VISIBLE);
				popBottomImg.setVisibility(View.GONE);
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				final ProgramType item = list.get(i);
				switch (i) {
				case 0:
					firstText.setText(item.getItemsName());
					firstText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view is placed first so changeHeaderText highlights it
							// and resets the other slots in this row. Index 0 matches no header
							// case, so all header tabs end up unselected.
							List<TextView> list = new ArrayList<TextView>();
							list.add(firstText);
							list.add(secondText);
							list.add(thirdText);
							list.add(fourthText);

							changeHeaderText(0, list);
							pageType = "listPage";
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							type = preType + type;
							// The dialog is shown and the popup closed before reloading with the
							// new channel.
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(false);
						}
					});
					break;
				case 1:
					secondText.setText(item.getItemsName());
					secondText.setOnClickListener(new View.OnClickListener() {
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
							type = preType + type;
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(false);
						}
					});
					break;
				case 2:
					thirdText.setText(item.getItemsName());
					thirdText.setOnClickListener(new View.OnClickListener() {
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
							type = preType + type;
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(false);
						}
					});
					break;
				case 3:
					fourthText.setText(item.getItemsName());
					fourthText.setOnClickListener(new View.OnClickListener() {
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
							type = preType + type;
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(false);
						}
					});
					break;
				}
			}

			this.addView(view);
		}
	}

	/**
	 * First resets all four header tabs to the unselected color and background. If a list is
	 * given, its first view is highlighted and the rest reset. Then index -1 to -4 highlights the
	 * matching header tab, and any other index highlights none. Each text's parent is cast to
	 * RelativeLayout, so the layouts must wrap every text in one or the cast throws.
	 */
	private void changeHeaderText(int index, List<TextView> list) {
		firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
		((RelativeLayout) firstText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
		((RelativeLayout) secondText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
		((RelativeLayout) thirdText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
		((RelativeLayout) fourthText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		if (lineView != null) {
			CommonUtils.findViews(mActivity, lineView);
		}

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				TextView view = list.get(i);
				if (i == 0) {
					view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
					((RelativeLayout) view.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
				} else {
					view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
					((RelativeLayout) view.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
				}
			}

		}
		switch (index) {
		case -1:
			firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) firstText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));

			break;
		case -2:
			secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) secondText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;
		case -3:
			thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) thirdText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;
		case -4:
			fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) fourthText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;
		default:
			break;
		}
	}
}
