/*
 * Shows a two-page list of network videos: page 0 lists the newest, sorted by play time, and page
 * 1 lists the most popular, sorted by popularity. A channel bar above the lists filters both
 * pages. onCreateView inflates the layout once and calls initUI. After a short delay it runs the
 * first load and builds the channel popup. Every load goes through doNormalLoadData, which reads
 * the shared fields curTag, type, channel and pageType, hands a request map to SqliteBufferUtil,
 * and hides the loading dialog in setMark. Channel taps, page swipes and the sort popup all change
 * those fields, then reload the visible page or clear the other page's adapter so that page
 * reloads when it is next shown.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.CommonPagerAdapter;
import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.adapter.NetVideoListNewAdapter;
import com.torreren.adapter.NetVideoListRecAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.views.ProhibitScrollViewPager;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's fragment-constructor check is suppressed because the only constructor takes the owning
 * list fragment as an argument.
 */
@SuppressLint("ValidFragment")
public class NetVideoFragment extends BaseFragment {

	/**
	 * Adapter of the "new" page. Null means the page must reload the next time it is shown, which
	 * changeTvListTag checks.
	 */
	private NetVideoListNewAdapter nListViewAdapterNew;
	/**
	 * Adapter of the popularity page, with the same null-means-reload rule as nListViewAdapterNew.
	 */
	private NetVideoListRecAdapter nListViewAdapterRec;

	/**
	 * Its page index always matches curTag: 0 is the "new" list and 1 is the popularity list.
	 */
	private ProhibitScrollViewPager mPager; // 页卡内容
	private List<View> listViews; // Tab页面列表

	/**
	 * Kept across onCreateView calls, so the inflated layout and loaded lists are reused instead
	 * of rebuilt.
	 */
	private ViewGroup root;
	/**
	 * Popup that holds the channels beyond the header tabs. Built by initPopupWindow and toggled
	 * by netVideoSelectMethod.
	 */
	private PopupWindow myPopWindow;
	/**
	 * Vertical container of ChannelView rows. It is cleared and refilled each time the channel
	 * list arrives.
	 */
	private LinearLayout lineView;
	private BaseActivity mActivity;

	private PullToRefreshListView netPullListViewNew, netPullListViewRec;

	/**
	 * After a successful channel load this holds only the channels beyond the first three, as a
	 * subList view, or null when there are fewer than three. ChannelAdapter reads it by position.
	 */
	private List<ProgramType> channelList;

	private SqliteBufferUtil<Video> sqliteUtil;

	private ListView nListViewNew, nListViewRec;

	// 对应四条渠道
	private ProgramType firstPro, secondPro, thirdPro, fourthPro;

	/**
	 * Header tabs bound to firstPro through fourthPro. Each gets a click listener only after its
	 * ProgramType is assigned, so a tap never reads an unset channel.
	 */
	private TextView firstText, secondText, thirdText, fourthText;

	/**
	 * Created lazily by netVideoSortSelect on first use.
	 */
	private PopupWindow sortPopWindow;
	private TextView newText, hotText;

	/**
	 * Owning fragment. It supplies the title text and arrow image that anchor the sort popup, and
	 * is told through isNewSel which page is active.
	 */
	private NotScrollCommonListFragment commonListFragment;

	/**
	 * Arrow that opens the channel popup. It is visible only when the server returns at least
	 * three channels.
	 */
	private ImageView selImage;

	// 标识渠道的编号，默认为0
	private int channel;
	/**
	 * type holds the selected channel name, and "全部" means no program filter. It is also the cache
	 * filter value for the mark column. pageType starts as "noDatas" and becomes "listPage" after
	 * the user picks a channel; it is passed to sqliteUtil before each load.
	 */
	private String type, pageType;

	/**
	 * Sent as the "from" request parameter, but only on the very first load.
	 */
	private String listFromType;

	/**
	 * Bundle key under which the tapped video's id is passed, as a string, to
	 * NetVideoDetailFragment.
	 */
	public static final String KEY_NETVIDEO_ID = "videoId";

	public static final int FETCH_MORE_COUNT = 10;

	/**
	 * Page size sent as "step" on every load.
	 */
	public static final int FIRST_LOAD_COUNT = 20;

	public static final String KEY_NETVIDEI_NAME = "netVideoName";

	public static final String KEY_NETVIDEO_CHANNEL_ID = "netChnaelId";

	public static final String KEY_NETVIDEO_PROGRAM_ID = "netProgramId";

	/**
	 * Video fields requested from the server. doNormalLoadData rebuilds it for each page, and
	 * columns always points to the same array, so cache columns mirror the field names.
	 */
	private String[] attrStrings;

	private String[] columns;

	/**
	 * The value 1 means the popularity page. onPageSelected keeps this in step with the pager.
	 */
	private int curTag;// 默认为0，表示为最新

	/**
	 * Header tab selected: -1 to -4 for the first to fourth tab. Picking a channel inside the
	 * popup leaves it unchanged.
	 */
	private int selChannelIndex;

	/**
	 * Stores the owning list fragment, which the sort popup and the page listener use.
	 */
	public NetVideoFragment(NotScrollCommonListFragment tempCLF) {
		super();
		this.commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity, otherwise this cast throws.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On first creation the layout is built. Later calls reuse root after detaching it from
		// its previous parent.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.netvideolist,
					container, false);
			sqliteUtil = new SqliteBufferUtil<Video>(mActivity);
			// The loading dialog shown here is hidden by setMark once the first load's data
			// arrives.
			mActivity.showLoadingDialog(true);
			root.getFocusedChild();
			pageType = "noDatas";
			curTag = 0;
			// The delayed task runs after initUI below has finished synchronously, so the list
			// views and sqliteUtil it needs already exist.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doNormalLoadData(true);
					initPopupWindow();
				}

			}, 200);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar is adjusted only when this fragment is the one currently on top of the
		// activity's fragment stack.
		if (BaseActivity.BaseActivityInstanse != null
				&& BaseActivity.BaseActivityInstanse.getStackManager()
						.getmCurrentFragment() == this) {
			mActivity.setHideBackButton(true);
			mActivity.getCommonListTitle().setVisibility(View.VISIBLE);
			mActivity.setHideLogo(true);
			mActivity.setHideRecentView(true);
			mActivity.setHideBackButton(true);
			mActivity.showMenu(true);
			mActivity.getSortTypeLayout().setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns the screen to the "new" page with no channel filter. Both adapters are cleared, so
	 * each page reloads when next shown.
	 */
	public void reInit() {
		curTag = 0;
		nListViewAdapterRec = null;
		nListViewAdapterNew = null;
		selChannelIndex = -1;// 将选中的渠道值赋为空
		type = "全部";
		if (lineView != null) {
			// Only when the popup rows exist are they passed to CommonUtils.findViews, alongside
			// the header reset below.
			CommonUtils.findViews(mActivity, lineView);
		}
		if (firstText != null) {
			// Index -1 highlights the "全部" tab and resets the others.
			changeHeaderText(-1, null);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// curTag was already set to 0 above, so the load that follows targets the "new"
				// page whether or not the pager actually moves.
				mPager.setCurrentItem(0);
				doNormalLoadData(false);
			}
		}, 200);
	}

	/**
	 * Must run before any load. It wires the pager pages, list views, header tabs and item clicks
	 * that doNormalLoadData and the popup code use.
	 */
	public void initUI() {
		type = "全部";
		selChannelIndex = -1;
		mPager = (ProhibitScrollViewPager) root
				.findViewById(R.id.netvideolist_list_pager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.netvideolist_list_new, null);
		View v2 = mInflater.inflate(R.layout.netvideolist_list_rec, null);
		listViews.add(v1);
		listViews.add(v2);
		// Page order matters: v1 (newest) must be index 0 and v2 (popular) index 1 to match
		// curTag.
		mPager.setAdapter(new CommonPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new NetVideoOnPageChangeListener());
		mPager.setCurrentItem(0);

		netPullListViewNew = (PullToRefreshListView) v1
				.findViewById(R.id.netVideo_pullListView_New);
		netPullListViewRec = (PullToRefreshListView) v2
				.findViewById(R.id.netVideo_pullListView_Rec);

		nListViewNew = netPullListViewNew.getListView();
		nListViewRec = netPullListViewRec.getListView();

		firstText = (TextView) root
				.findViewById(R.id.netVideolist_first);
		secondText = (TextView) root
				.findViewById(R.id.netVideolist_second);
		thirdText = (TextView) root
				.findViewById(R.id.netVideolist_third);

		fourthText = (TextView) root
				.findViewById(R.id.netVideolist_fourth);

		selImage = (ImageView) root
				.findViewById(R.id.netVideolist_right_sel_img);
		// Tapping the arrow toggles the channel popup.
		selImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netVideoSelectMethod();
			}
		});
		setListener();
	}

	public void setFromType(String fromType) {
		this.listFromType = fromType;
	}

	/**
	 * Builds the request for the page selected by curTag, installs a fresh adapter on that page's
	 * list and starts the cached load. Values of curTag other than 0 and 1 load nothing.
	 */
	private void doNormalLoadData(Boolean isFirstLoad) {
		// 初次加载数据时，页面处于加载中，若处于请求错误页，需隐藏
		RequestErrorPopWindow popWindow = RequestErrorPopWindow
				.getInstancErrorPopWindow();
		// A request error popup left open from an earlier failure is closed before the new request
		// starts.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Video_list");
		// With "全部" the program key is left out, so the server returns every channel. Example:
		// after tapping a tab whose programTypeId is 12, the map carries program=12.
		if (!"全部".equals(type))
			map.put("program", channel);
		map.put("contentType", "netVideo");
		map.put("pageCode", "1-tm-nv-list");
		map.put("totalCount", 0);
		map.put("step", FIRST_LOAD_COUNT);
		map.put("dir", "desc");
		map.put("beginNum", 0);
		// Only the first load after the view is created carries the caller-supplied origin.
		if (isFirstLoad)
			map.put("from", listFromType);

		if (curTag == 0) {

			// Fields of the "new" page. The popularity branch adds popularNum, interactiveNum and
			// rank.
			attrStrings = new String[] { "videoId", "videoName", "playTime",
					"videoImg", "programName", "channel", "program", "mark" };
			columns = attrStrings;
			map.put("type", "new");
			map.put("sort", "playTime");
			nListViewAdapterNew = new NetVideoListNewAdapter(mActivity);
			nListViewNew.setAdapter(nListViewAdapterNew);
			sqliteUtil.setPageType(pageType);
			// Rows are cached in TvDemandTable and looked up where mark equals type. setMark
			// writes that same type into each loaded video, so every channel's cached rows stay
			// separate.
			sqliteUtil.loadNormalAndShowListView(netPullListViewNew,
					"暂时还没有内容", map, Video.class, attrStrings,
					"TvDemandTable", columns, new String[] { "mark" },
					new String[] { type },
					new SqliteBufferUtil.ISqliteLoadedListener<Video>() {
						@Override
						public void dataLoaded(
								ResultSetsUtils<Video> resultSetsUtils) {
							// Runs when data arrives. It labels the videos and hides the loading
							// dialog.
							setMark(resultSetsUtils
									.getResultSet());
						}
					});

		} else if (curTag == 1) {

			// Popularity rows add their ranking counters and are cached in their own table,
			// TvDemandRecTable.
			attrStrings = new String[] { "videoId", "videoName", "playTime",
					"videoImg", "programName", "channel", "program", "mark",
					"popularNum", "interactiveNum", "rank" };
			columns = attrStrings;
			map.put("type", "orders");
			map.put("sort", "popularnum");
			nListViewAdapterRec = new NetVideoListRecAdapter(mActivity);
			nListViewRec.setAdapter(nListViewAdapterRec);
			sqliteUtil.setPageType(pageType);
			sqliteUtil.loadNormalAndShowListView(netPullListViewRec,
					"暂时还没有内容", map, Video.class, attrStrings,
					"TvDemandRecTable", columns, new String[] { "mark" },
					new String[] { type },
					new SqliteBufferUtil.ISqliteLoadedListener<Video>() {
						@Override
						public void dataLoaded(
								ResultSetsUtils<Video> resultSetsUtils) {
							setMark(resultSetsUtils
									.getResultSet());
						}
					});

		}

	}

	private void setListener() {

		// Tapping a row opens the detail fragment for that video, passing its numeric id as a
		// string and marking the origin as "List".
		netPullListViewNew.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Video item = (Video) parent
								.getItemAtPosition(position);
						int videoId = item.getVideoId();

						Bundle args = new Bundle();
						args.putString(NetVideoFragment.KEY_NETVIDEO_ID, videoId
								+ "");
						args.putString("from", "List");
						NetVideoDetailFragment newF = new NetVideoDetailFragment();
						newF.setArguments(args);
						mActivity.loadFragment(newF, true);

					}
				});
		// Same behaviour as the "new" list, so both pages open the same detail screen.
		netPullListViewRec.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Video item = (Video) parent
								.getItemAtPosition(position);
						int videoId = item.getVideoId();

						Bundle args = new Bundle();
						args.putString("from", "List");
						args.putString(NetVideoFragment.KEY_NETVIDEO_ID, videoId
								+ "");
						NetVideoDetailFragment newF = new NetVideoDetailFragment();
						newF.setArguments(args);
						mActivity.loadFragment(newF, true);
					}
				});

	}

	/**
	 * Stamps the current channel name into every video, matching the cache filter. The loading
	 * dialog is hidden even when the list is null or empty.
	 */
	private void setMark(List<Video> videoList) {
		if (videoList != null && videoList.size() > 0) {
			for (Video video : videoList) {
				video.setMark(type);
			}
		}
		mActivity.showLoadingDialog(false);
	}

	/**
	 * 初始化分类选择弹出层
	 */

	private void initPopupWindow() {
		// Failures while inflating or building the popup are logged, and the popup may then stay
		// null.
		try {
			lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
					R.layout.selectchannel, null);
			try {
				// Asks for the channel list under parentCode netVideo. The local sqliteUtil
				// shadows the Video one, caching into itemType rows filtered by itemsType.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "ProgramType_list");
				map.put("parentCode", "netVideo");
				SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(
						mActivity);
				sqliteUtil.loadData(map, ProgramType.class, new String[] {
						"programTypeId", "itemsName" }, "itemType",
						new String[] { "programTypeId", "itemsName",
								"itemsType" }, new String[] { "itemsType" },
						new String[] { "netVideo" },
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<ProgramType> result) {
								// A result code of 100 counts as success. Anything else is logged
								// as a connection failure and leaves the tabs unchanged.
								if (result.getResult() == 100) {
									if (result.getResultSet() != null
											&& result.getResultSet().size() > 0) {
										if (result.getResultSet() != null
												&& result.getResultSet().size() > 0) {
											// Old rows are cleared so that a repeated load does
											// not stack duplicate rows in the popup.
											lineView.removeAllViews();
											channelList = result
													.getResultSet();
											// Synthetic "全部" entry for the first tab. Its id of -1
											// is never sent, because type "全部" suppresses the
											// program parameter.
											firstPro = new ProgramType();
											firstPro.setProgramTypeId(-1);
											firstPro.setItemsName("全部");
											firstPro.setItemsType("netVideo");
											for (int i = 0, size = channelList
													.size(); i < size; i++) {
												ProgramType item = channelList
														.get(i);
												item.setItemsType("netVideo");
												// Channel names are cut to four characters to fit
												// the tabs. A six-character name keeps its first
												// four characters, and a name of four or fewer is
												// unchanged.
												if (item.getItemsName()
														.length() >= 4) {
													item.setItemsName(item
															.getItemsName()
															.substring(0, 4));
												}
											}
											HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
											// With three or more channels, the first three fill
											// tabs two to four and the rest go into the popup.
											if (channelList.size() >= 3) {
												selImage.setVisibility(View.VISIBLE);
												secondPro = channelList.get(0);
												thirdPro = channelList.get(1);
												fourthPro = channelList.get(2);
												// From here on, channelList holds only the overflow
												// channels.
												channelList = channelList.subList(3,
														channelList.size());
												firstText.setText(firstPro
														.getItemsName());
												secondText.setText(secondPro
														.getItemsName());
												thirdText.setText(thirdPro
														.getItemsName());
												fourthText.setText(fourthPro
														.getItemsName());
												firstText
														.setOnClickListener(htOnclick);
												secondText
														.setOnClickListener(htOnclick);
												thirdText
														.setOnClickListener(htOnclick);
												fourthText
														.setOnClickListener(htOnclick);
												ChannelView channelView;
												// 其余分类每行四个放入弹出层
												int count = channelList.size() / 4;
												int modeCount = channelList.size() % 4;
												for (int i = 0; i < count; i++) {
													List<ProgramType> tempList = channelList
															.subList(i * 4,
																	(i + 1) * 4);
													// Only the last row gets the popup-bottom image.
													// When the overflow divides evenly, that is the last
													// full row: 8 overflow gives two full rows, and the
													// second is the bottom row.
													if (modeCount == 0
															&& i == count - 1) {
														channelView = new ChannelView(
																mActivity,
																tempList, true);
													} else
														channelView = new ChannelView(
																mActivity,
																tempList, false);
													lineView.addView(channelView);
												}
												// The leftover channels, fewer than four, form the
												// final row, which is always the bottom row.
												if (modeCount != 0) {
													List<ProgramType> tempList = channelList
															.subList(
																	count * 4,
																	channelList
																			.size());
													channelView = new ChannelView(
															mActivity,
															tempList, true);
													lineView.addView(channelView);
												}
											} else if (channelList.size() > 0) {
												selImage.setVisibility(View.GONE);
												for (int i = 0; i < channelList
														.size(); i++) {
													switch (i) {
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
														thirdPro = channelList
																.get(1);
														thirdText.setText(thirdPro
																.getItemsName());
														thirdText
																.setOnClickListener(htOnclick);
														break;
													}
												}
												firstText.setText(firstPro
														.getItemsName());
												firstText
														.setOnClickListener(htOnclick);
												channelList = null;
											} else {
												// 如果服务器发布的数据为空的话，也应该有全部两个字吧
												firstText.setText(firstPro
														.getItemsName());
												firstText
														.setOnClickListener(htOnclick);
												selImage.setVisibility(View.GONE);
												channelList = null;
											}
											// The tabs were just rewritten, so the highlight for
											// the current selChannelIndex is reapplied.
											changeHeaderText(selChannelIndex,
													null);
										} else {
											// empty data
											DebugLog.printError(TAG,
													"选择分类的长度为0");
										}
									} else {
										// empty data
										DebugLog.printError(TAG,
												"选择分类的长度为0");
									}

								} else {
									// connect error;
									DebugLog.printError(
											TAG,
											"网络视频  弹出层请求数据失败");
								}
							}
						}, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The popup wraps lineView itself, so rows the load callback adds appear in it
			// whenever that callback runs.
			myPopWindow = new PopupWindow(lineView);
			myPopWindow.setFocusable(true);
			myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with outside-touchable, so that touches
			// outside the popup dismiss it.
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true);
			myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// On dismissal the arrow goes back to its collapsed image, undoing the change
					// made in netVideoSelectMethod.
					selImage
							.setImageResource(R.drawable.ic_shaixuan_more);
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "网络视频列表页弹出层异常");
		}
	}

	/**
	 * Builds the two-option sort popup ("new" and "hot"). Choosing an option switches pager pages
	 * through SortTextOnclickListener.
	 */
	private void initSortWindow() {
		try {
			LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.sort_type_layout, null);
			SortTextOnclickListener stonclickListener = new SortTextOnclickListener();
			newText = (TextView) lineView.findViewById(R.id.sort_type_new);
			hotText = (TextView) lineView.findViewById(R.id.sort_type_hot);
			newText.setOnClickListener(stonclickListener);
			hotText.setOnClickListener(stonclickListener);
			sortPopWindow = new PopupWindow(lineView);
			sortPopWindow.setFocusable(true);
			sortPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopWindow.setBackgroundDrawable(new BitmapDrawable());
			sortPopWindow.setOutsideTouchable(true);
			sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the owning fragment's title arrow once the sort popup closes.
					commonListFragment.titleSelectImage
							.setImageResource(R.drawable.bt_zuixinzuire_more);
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "电视点播列表页弹出层异常");
		}

	}

	/**
	 * Toggles the channel popup below the header bar and swaps the arrow image. The popup is built
	 * on demand if it does not exist yet.
	 */
	public void netVideoSelectMethod() {
		if (myPopWindow == null) {
			initPopupWindow();
		}
		if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		} else {
			myPopWindow.showAsDropDown(root
					.findViewById(R.id.netVideolist_header));
			selImage
					.setImageResource(R.drawable.ic_shaixuan_packup);
		}
	}

	/**
	 * Toggles the sort popup. Before showing it, the option that matches the visible page is
	 * highlighted: curTag 0 maps to 1 ("new") and anything else to 2 ("hot").
	 */
	public void netVideoSortSelect() {
		if (sortPopWindow == null) {
			initSortWindow();
		}

		if (sortPopWindow.isShowing()) {
			sortPopWindow.dismiss();
		} else {
			if (curTag == 0) {
				changeSortSelect(1);
			} else {
				changeSortSelect(2);
			}
			// The popup is shifted 20dp left and 4dp down from the title text, converted to pixels
			// for the device density.
			sortPopWindow.showAsDropDown(commonListFragment.titleSelectText,
					0 - CommonUtils.dip2px(mActivity, 20.0F),
					CommonUtils.dip2px(mActivity, 4.0F));
			commonListFragment.titleSelectImage
					.setImageResource(R.drawable.bt_shaixuan_packup);
		}
	}

	/**
	 * Shows the list for curTag and reloads it only when its adapter was cleared. Example:
	 * choosing a channel on the "new" page clears the popularity adapter, so swiping to page 1
	 * reloads it with that channel.
	 */
	private void changeTvListTag() {
		if (curTag == 0) {
			netPullListViewNew.setVisibility(View.VISIBLE);
			netPullListViewRec.setVisibility(View.GONE);
			if (nListViewAdapterNew == null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doNormalLoadData(false);
					}

				}, 200);
			}
		} else {
			netPullListViewNew.setVisibility(View.GONE);
			netPullListViewRec.setVisibility(View.VISIBLE);
			// Only this branch shows the loading dialog itself before the delayed load.
			if (nListViewAdapterRec == null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mActivity.showLoadingDialog(true);
						doNormalLoadData(false);
					}

				}, 200);
			}
		}

	}

	/**
	 * First resets all four header tabs to the unselected look. It then highlights either the tab
	 * given by index (-1 to -4) or the first cell in list. Popup taps pass index 0, which matches
	 * no case, so all header tabs stay unselected.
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
		if (lineView != null)
			CommonUtils.findViews(mActivity, lineView);

		// list comes from a popup row with the tapped cell placed first. That cell is highlighted
		// and the rest of that row is reset.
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
		case -4:
			fourthText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) fourthText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case -3:
			thirdText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) thirdText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case -2:
			secondText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) secondText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case -1:
			firstText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) firstText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		}
	}

	/**
	 * 1 highlights "new" and 2 highlights "hot". Any other value leaves both options shown as
	 * unselected.
	 */
	private void changeSortSelect(int newOrhot) {

		newText.setBackgroundColor(mActivity.getResources().getColor(
				R.color.lv_channel_sel_layout_bg));
		hotText.setBackgroundColor(mActivity.getResources().getColor(
				R.color.lv_channel_sel_layout_bg));
		newText.setTextColor(getResources().getColor(
				R.color.sbc_header_text));
		hotText.setTextColor(getResources().getColor(
				R.color.sbc_header_text));

		switch (newOrhot) {
		case 1:
			newText.setBackgroundResource(R.drawable.bg_zuixinzuire_present);
			newText.setTextColor(getResources().getColor(
					R.color.audio_details_selectColor));
			break;
		case 2:
			hotText.setBackgroundResource(R.drawable.bg_zuixinzuire_present);
			hotText.setTextColor(getResources().getColor(
					R.color.audio_details_selectColor));
			break;
		}
	}

	/**
	 * Returns the current channel name, which is "全部" when no channel filter applies.
	 */
	public String getType() {
		return type;
	}

	/**
	 * listview页面改变事件
	 * 
	 */

	class NetVideoOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps curTag in step with the visible page, and tells the owning fragment which sort
			// is active so it can update its title.
			switch (arg0) {
			case 0:
				curTag = 0;
				changeTvListTag();
				commonListFragment.isNewSel(true);
				break;
			case 1:
				curTag = 1;
				changeTvListTag();
				commonListFragment.isNewSel(false);
				break;
			}
		}
	}

	/**
	 * Closes the sort popup and moves the pager. The page-change listener then updates curTag and
	 * loads the page if needed.
	 */
	class SortTextOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any exception raised while handling the tap is swallowed.
			try {
				if (sortPopWindow != null & sortPopWindow.isShowing())
					sortPopWindow.dismiss();
				switch (v.getId()) {
				case R.id.sort_type_new:
					mPager.setCurrentItem(0);
					break;
				case R.id.sort_type_hot:
					mPager.setCurrentItem(1);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 点击分类监听器
	 * 
	 * 
	 */
	class HeaderTextOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The other page's adapter is cleared so that page reloads with the new channel when
			// shown. The visible page is reloaded immediately below.
			if (curTag == 0) {
				nListViewAdapterRec = null;
			} else {
				nListViewAdapterNew = null;
			}
			// This dialog is closed by setMark when the new data arrives.
			mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
			switch (v.getId()) {
			case R.id.netVideolist_first:
				selChannelIndex = -1;
				pageType = "listPage";
				// The first tab carries id -1 and type "全部", so the request goes out without a
				// program filter.
				channel = firstPro.getProgramTypeId();
				type = firstPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.netVideolist_second:
				selChannelIndex = -2;
				pageType = "listPage";
				channel = secondPro.getProgramTypeId();
				type = secondPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.netVideolist_third:
				selChannelIndex = -3;
				pageType = "listPage";
				channel = thirdPro.getProgramTypeId();
				type = thirdPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.netVideolist_fourth:
				selChannelIndex = -4;
				pageType = "listPage";
				channel = fourthPro.getProgramTypeId();
				type = fourthPro.getItemsName();
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex, null);
				break;
			}
		}
	}

	/**
	 * 自定义弹出层中的一行分类
	 * 
	 * 
	 */
	class ChannelView extends LinearLayout {
		/**
		 * Context used to inflate this row's layout.
		 */
		private Context con;

		private TextView firstText, secondText, thirdText, fourthText;

		private List<ProgramType> list;

		/**
		 * When true, this row shows the popup-bottom image instead of the normal divider.
		 */
		private boolean isPopBotom;

		public ChannelView(Context context) {
			super(context);
			con = context;
			initView();
		}

		/**
		 * list holds up to four channels for this row, and isPopBottom marks the last row of the
		 * popup.
		 */
		public ChannelView(Context context, List<ProgramType> list,
				boolean isPopBottom) {
			super(context);
			this.con = context;
			this.list = list;
			this.isPopBotom = isPopBottom;
			initView();
		}

		/**
		 * Inflates one row and fills a cell for each channel in list. Cells past the list size
		 * keep their layout defaults and get no click listener.
		 */
		private void initView() {
			removeAllViews(); // 删除
			LayoutInflater inflater = LayoutInflater.from(con);
			View view = inflater.inflate(R.layout.channel_items, null);

			final TextView firstText = (TextView) view
					.findViewById(R.id.channel_first);
			final TextView secondText = (TextView) view
					.findViewById(R.id.channel_second);
			final TextView thirdText = (TextView) view
					.findViewById(R.id.channel_third);
			final TextView fourthText = (TextView) view
					.findViewById(R.id.channel_fourth);

			ImageView bottomImg = (ImageView) view
					.findViewById(R.id.channel_bottom);
			ImageView popBottomImg = (ImageView) view
					.findViewById(R.id.channel_popBottom);
			// Exactly one of the two bottom images is visible, chosen by isPopBottom.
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
							// The tapped cell is put first so changeHeaderText highlights it and
							// resets the row's other three cells.
							List<TextView> list = new ArrayList<TextView>();
							list.add(firstText);
							list.add(secondText);
							list.add(thirdText);
							list.add(fourthText);
							changeHeaderText(0, list);
							// Same rule as the header tabs: the hidden page's adapter is cleared
							// so that page reloads with this channel later.
							if (curTag == 0) {
								nListViewAdapterRec = null;
							} else {
								nListViewAdapterNew = null;
							}
							pageType = "listPage";
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							// The popup closes before the load starts, and the dialog shown above
							// is hidden by setMark.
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
							// Same handler as the first cell, with the second cell placed first in
							// the list so it is the one highlighted.
							List<TextView> list = new ArrayList<TextView>();
							list.add(secondText);
							list.add(firstText);
							list.add(thirdText);
							list.add(fourthText);
							changeHeaderText(0, list);
							pageType = "listPage";
							if (curTag == 0) {
								nListViewAdapterRec = null;
							} else {
								nListViewAdapterNew = null;
							}
							channel = item.getProgramTypeId();
							type = item.getItemsName();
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
							// Third cell placed first, so it gets the highlight and the others are
							// reset.
							List<TextView> list = new ArrayList<TextView>();
							list.add(thirdText);
							list.add(firstText);
							list.add(secondText);
							list.add(fourthText);
							changeHeaderText(0, list);
							pageType = "listPage";
							if (curTag == 0) {
								nListViewAdapterRec = null;
							} else {
								nListViewAdapterNew = null;
							}
							channel = item.getProgramTypeId();
							type = item.getItemsName();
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
							// Fourth cell placed first, so it gets the highlight and the others
							// are reset.
							List<TextView> list = new ArrayList<TextView>();
							list.add(fourthText);
							list.add(firstText);
							list.add(secondText);
							list.add(thirdText);
							changeHeaderText(0, list);
							pageType = "listPage";
							if (curTag == 0) {
								nListViewAdapterRec = null;
							} else {
								nListViewAdapterNew = null;
							}
							channel = item.getProgramTypeId();
							type = item.getItemsName();
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							myPopWindow.dismiss();
							doNormalLoadData(false);
						}
					});
					break;
				}
			}
			addView(view);
		}
	}

	/**
	 * List adapter over channelList. Each row shows a channel name cut to four characters, and the
	 * row at selChannelIndex is highlighted.
	 */
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {

		public ChannelAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the channel's programId, not its programTypeId.
			return channelList.get(position).getProgramId();
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			ChannelHolder holder;
			// Row views are recycled. A new view gets its holder stored as the tag, and a reused
			// view reads that holder back instead of looking up its children again.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.sort_channel_content,
						null);
				holder = new ChannelHolder();
				holder.commonSelName = (TextView) contentView
						.findViewById(R.id.common_sel_name);
				holder.commonSelLayout = (RelativeLayout) contentView
						.findViewById(R.id.common_sel_layout);
				holder.commonSelName.setVisibility(View.VISIBLE);
				contentView.setTag(holder);
			} else {
				holder = (ChannelHolder) contentView.getTag();
			}
			ProgramType channel = channelList.get(position);
			String channelNameString = channel.getItemsName();
			// Names of four or more characters are cut to four, matching the header tabs. Null or
			// empty names are shown unchanged.
			if (channelNameString != null && !"".equals(channelNameString)
					&& channelNameString.length() >= 4)
				channelNameString = channelNameString.substring(0, 4);
			holder.commonSelName.setText(channelNameString);
			// Both branches set colours explicitly, so a recycled view never keeps a stale
			// highlight.
			if (position == selChannelIndex) {
				holder.commonSelName
						.setTextColor(mActivity.getResources().getColor(
								R.color.common_sort_text_sel));
				holder.commonSelLayout.setBackgroundDrawable(mActivity
						.getResources()
						.getDrawable(R.drawable.sort_item_bg));
			} else {
				holder.commonSelName.setTextColor(mActivity.getResources()
						.getColor(R.color.common_sort_text_notsel));
				holder.commonSelLayout.setBackgroundColor(mActivity
						.getResources().getColor(
								R.color.lv_channel_sel_layout_bg));
			}
			return contentView;
		}

	}

	/**
	 * Caches a row's name text and background layout so getView skips findViewById on recycled
	 * rows.
	 */
	static class ChannelHolder {
		TextView commonSelName;
		RelativeLayout commonSelLayout;
	}
}
