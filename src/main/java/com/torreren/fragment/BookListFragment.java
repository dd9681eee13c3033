/*
 * Shows a paged grid of books in two tabs, newest and hottest, each with its own pull-to-refresh
 * grid, LinkedList and adapter. bk_load_data_new and bk_load_data_order each build a request map
 * and pass it to SqliteBufferUtil. The callback then replaces or extends that tab's list and
 * decides whether more pages remain. The header slots and the category popup set curProID, which
 * every later load sends as belongType. The sort popup and the ViewPager switch curTag between the
 * tabs. Most reloads go through changeTvListTag, which posts a mode-0 load after 200 ms so that
 * fields the caller sets afterwards are already in place when it runs.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.BK_FP_Adapter;
import com.torreren.adapter.CommonPagerAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Book;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.ProhibitScrollViewPager;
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
 * 图书列表页
 */
@SuppressLint("ValidFragment")
public class BookListFragment extends BaseFragment {

	/**
	 * Set in onAttach by casting the host, so the host activity must be a BaseActivity; it
	 * supplies the loading dialog, the title views and loadFragment.
	 */
	private BaseActivity mActivity;// activity
	/**
	 * Inflated once and kept, so onCreateView can hand the same view tree back when the fragment
	 * is shown again.
	 */
	private ViewGroup root;// 根视图
	/**
	 * Bundle key under which a book id is passed to BookContentFragment by both grid click
	 * listeners.
	 */
	public static final String BOOK_ID = "bookId";
	public static final String ITEM_NAME = "itemName";
	public static final String PROGRAM_ID = "programId";
	private TextView bnTextCon;// 最新没有列表时显示的字符

	private PullToRefreshGridView boGridVCon;// 最热上拉刷新gridView的容器
	
	private GridView bnGridV;// 最新上拉刷新gridView
	/**
	 * Holds every book fetched for the newest tab, including any not yet shown because of the
	 * multiple-of-three trimming in the load callback.
	 */
	private LinkedList<Book> bnDataList;// 最新数据源
	private BK_FP_Adapter bnfpAdapter;// 最新适配器
	/**
	 * True until the first load that returns result code 100; its negation is passed as the last
	 * argument of loadData.
	 */
	private boolean bnFirstLoad;// 第一次加载
	/**
	 * Set by the load callback when the last page has come back; while true the pull-up footer is
	 * switched off.
	 */
	private boolean bnAllLoad;// 全部加载完毕
	private GridView boGridV;// 最热上拉刷新gridView
	private PullToRefreshGridView bnGridVCon;// 最新上拉刷新gridView的容器
	private LinkedList<Book> boDataList;// 最热数据源
	private TextView boTextCon;// 最热没有列表时显示的字符
	private BK_FP_Adapter bofpAdapter;// 最热适配器
	private boolean boFirstLoad;// 第一次加载
	private boolean boAllLoad;// 全部加载完毕
	/**
	 * The four fixed header slots: the first is always the "全部" entry, the other three hold the
	 * first three fetched categories.
	 */
	private TextView firstText, secondText, thirdText, fourthText;// 频道列表头部
	private String[] attrStrings;
	private String[] columns;
	/**
	 * Shared by both tab loaders; each call sets its page type before loading.
	 */
	private SqliteBufferUtil<Book> sqliteUtil;// 数据库存储的util
	private ImageView selImage;// 选择用图片
	private PopupWindow myPopWindow;
	private LinearLayout lineView;

	/**
	 * Categories bound to the four header slots; firstPro is built locally with id -1 rather than
	 * fetched.
	 */
	private ProgramType firstPro, secondPro, thirdPro, fourthPro;

	/**
	 * -1 to -4 select the first to fourth header slot in changeHeaderText; other values leave
	 * every header slot unhighlighted.
	 */
	private int selChannelIndex;/* 顶部类型选择的内容 */
	/**
	 * Set to "new" or "hot" by the loaders and to a category name by the click handlers; the load
	 * callbacks copy its current value into each book's mark.
	 */
	private String type;
	/**
	 * Empty string means no category filter; otherwise the category id as text, sent as belongType
	 * and stored as each book's temp1.
	 */
	private String curProID;/* 选择二级分类的内容 */
	/**
	 * Starts as "noDatas" and becomes "listPage" once a category is picked; passed to
	 * SqliteBufferUtil.setPageType before every load.
	 */
	private String pageType;/* 页面加载方式分类 */
	// 为第一次加载和分类选中时加载准备
	private String listFromType;// 首页分类从哪传递过来的

	/**
	 * Entries in the sort popup, created lazily by initSortWindow; changeSortSelect assumes they
	 * already exist.
	 */
	private TextView newText, hotText;/* 最新最热选择列表 */

	/**
	 * Owner of the title views that anchor the sort popup and of isNewSel, which the page listener
	 * calls on each tab change.
	 */
	private NotScrollCommonListFragment commonListFragment;

	private PopupWindow sortPopWindow;

	/**
	 * Tracks which pager page is current: onResume uses it to refresh the matching adapter, and
	 * changeTvListTag uses it to pick the loader.
	 */
	private int curTag;// 当前点击的标签 0：最新 1：最热

	public static final int FIRST_LOAD_COUNT = 15;
	public static final int FETCH_MORE_COUNT = 15;

	/**
	 * After initPopupWindow it holds only the categories beyond the first three, or null when
	 * there were three or fewer.
	 */
	private List<ProgramType> channelList = new ArrayList<ProgramType>();// 图书分类

	// 下方绑定viewpager
	private List<View> listViews; // Tab页面列表
	/**
	 * Page 0 holds the newest grid and page 1 the hottest grid, in the order the views are added
	 * in initUI.
	 */
	private ProhibitScrollViewPager mPager;// 页卡内容

	/**
	 * Needs the owning list fragment, whose title image and text are changed by the sort popup and
	 * page listener.
	 */
	public BookListFragment(NotScrollCommonListFragment tempCLF) {
		this.commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The first creation builds everything; on later calls the kept root is detached from its
		// old parent so it can be returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.booklist, container, false);
			this.sqliteUtil = new SqliteBufferUtil<Book>(mActivity);
			// The dialog stays up until the first load callback hides it.
			mActivity.showLoadingDialog(true);
			pageType = "noDatas";
			// 最新选中
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs after a 200 ms delay on the main thread, so initUI below has already
					// created the grids and adapters that the load uses.
					bk_load_data_new(0);
					initPopupWindow();
				}
			}, 200);
			initUI(); // 初始化UI
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			// A view can have only one parent, so the old container is cleared before the cached
			// root is reused.
			parent.removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The shared title and sort controls are shown only when the stack manager reports this
		// fragment as the current one.
		if (BaseActivity.BaseActivityInstanse != null
				&& BaseActivity.BaseActivityInstanse.getStackManager().getmCurrentFragment() == this) {
			mActivity.getCommonListTitle().setVisibility(View.VISIBLE);
			mActivity.getSortTypeLayout().setVisibility(View.VISIBLE);
			mActivity.setHideBackButton(true);
		}
		// Only the adapter of the visible tab is refreshed; any other tag value refreshes neither.
		switch (this.curTag) {
		case 0:
			this.bnfpAdapter.notifyDataSetChanged();
			break;
		case 1:
			this.bofpAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 重新初始化图书列表吧
	 * 
	 * @Title: resumeInit
	 * @return: void
	 */
	public void resumeInit() {

		// Resets to the newest tab with no category and fresh lists; the adapters keep their old
		// lists until the next load callback calls setLaDataList.
		this.curTag = 0;
		this.bnDataList = new LinkedList<Book>();
		this.boDataList = new LinkedList<Book>();
		this.selChannelIndex = -1;
		this.curProID = "";
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Selecting page 0 may also fire onPageSelected, which itself starts a load;
				// curTag was just set to 0, so the newest loader runs unless the tag changes in
				// the meantime.
				mPager.setCurrentItem(0);
				if (curTag == 0) {
					bk_load_data_new(0);
				} else {
					bk_load_data_order(0);
				}
			}
		}, 200);

	}

	/**
	 * 初始化UI
	 * 
	 * @Title: initUI
	 * @return: void
	 */
	private void initUI() {
		// Both tabs start as first load, not fully loaded, with the "全部" category selected.
		this.bnFirstLoad = true;
		this.bnAllLoad = false;
		this.boFirstLoad = true;
		this.boAllLoad = false;
		this.selChannelIndex = -1;
		this.curProID = "";

		this.mPager = (ProhibitScrollViewPager) root.findViewById(R.id.book_list_pager);
		// 绑定适配器
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.booklist_list_new, null);
		View v2 = mInflater.inflate(R.layout.booklist_list_rec, null);
		listViews.add(v1);
		listViews.add(v2);
		// The pager adapter receives the two page views in order, so page index and tab match.
		mPager.setAdapter(new CommonPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new BookOnPageChangeListener());
		mPager.setCurrentItem(0);

		// 最新
		this.bnGridVCon = (PullToRefreshGridView) v1.findViewById(R.id.book_fp_gl_new);
		this.bnTextCon = (TextView) v1.findViewById(R.id.book_fp_gl_new_no_list);
		bnGridV = this.bnGridVCon.getRefreshableView();
		// A fully transparent colour replaces the grid's default press highlight.
		bnGridV.setSelector(new ColorDrawable(0x0000));
		this.bnDataList = new LinkedList<Book>();

		// 初始化时设置默认更新时间
		Date date = new Date();
		// toLocaleString is the fallback label if the formatter throws; normally it is replaced by
		// a "yyyy-MM-dd HH:mm:ss" stamp.
		String time = new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception e) {

		}
		this.bnGridVCon.setLastUpdatedLabel("最近更新:" + time);

		// 最热
		this.boGridVCon = (PullToRefreshGridView) v2.findViewById(R.id.book_fp_gl_order);
		this.boTextCon = (TextView) v2.findViewById(R.id.book_fp_gl_order_no_list);

		boGridV = this.boGridVCon.getRefreshableView();
		boGridV.setSelector(new ColorDrawable(0x0000));

		this.boDataList = new LinkedList<Book>();
		this.boGridVCon.setLastUpdatedLabel("最近更新:" + time);

		// Each adapter is created over the initial empty list; later loads hand it new lists
		// through setLaDataList.
		this.bnfpAdapter = new BK_FP_Adapter(mActivity, bnDataList);
		this.bofpAdapter = new BK_FP_Adapter(mActivity, boDataList);
		this.bnGridV.setAdapter(bnfpAdapter);
		this.boGridV.setAdapter(bofpAdapter);
		// 刷新
		// 最新动画事件
		this.bnGridVCon.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Mode 1 reloads from offset 0 and replaces the list; mode 2 below appends
						// a page starting at the current list size.
						bk_load_data_new(1);
					}
				}, 100);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_new(2);
					}
				}, 100);
			}
		});

		// 最热动画事件
		this.boGridVCon.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_order(1);
					}
				}, 100);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_order(2);
					}
				}, 100);
			}
		});

		/**
		 * 点击事件
		 */
		bnGridV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The book is taken from the adapter, which holds the rows the grid shows.
				Book book = (Book) bnfpAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString(BookListFragment.BOOK_ID, book.getBookId() + "");
				bundle.putString("from", "List");
				BookContentFragment contentFragment = new BookContentFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);
			}
		});

		boGridV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The book is looked up by position in the hottest adapter, so it is always the
				// item this grid shows.
				Book book = (Book) bofpAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString(BookListFragment.BOOK_ID, book.getBookId() + "");
				bundle.putString("from", "List");
				BookContentFragment contentFragment = new BookContentFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);
			}
		});

		this.firstText = (TextView) root.findViewById(R.id.booklist_first);
		this.secondText = (TextView) root.findViewById(R.id.booklist_second);
		this.thirdText = (TextView) root.findViewById(R.id.booklist_third);
		this.fourthText = (TextView) root.findViewById(R.id.booklist_fourth);

		this.selImage = (ImageView) root.findViewById(R.id.booklist_right_sel_img);
		this.selImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bookSelectMethod();
			}
		});
	}

	/**
	 * Stored only; the value is sent as "from" by the newest loader in mode 0.
	 */
	public void setFromType(String fromType) {
		listFromType = fromType;
	}

	/**
	 * 最新的数据
	 * 
	 * @param mode
	 *            判断刷新的模式 0：刷新 1：下拉刷新 2：上拉加载更多
	 */
	private void bk_load_data_new(final int mode) {
		// 关闭错误窗口
		RequestErrorPopWindow popWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
		// An error popup left open from an earlier failed request is closed before a new request
		// starts.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		// Without a network the grid is told so, but the request is still made, so cached rows can
		// still be returned.
		if (!CommonUtils.isNetOk(mActivity)) {
			this.bnGridVCon.onRefreshNoNet();
		}
		this.type = "new";
		Date date = new Date();
		String time = new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception e) {

		}
		this.bnGridVCon.setLastUpdatedLabel("最近更新:" + time);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// Newest request: publish status, sorted by createTime descending, with a step of 20.
			map.put("cls", "Book_list");
			map.put("status", "publish");
			map.put("type", "new");
			map.put("sort", "createTime");
			map.put("dir", "desc");
			map.put("step", 20);

			// Mode 0 and mode 1 both start at offset 0; only mode 0 adds the list source. Mode 2
			// continues from the list size: with 15 books loaded it asks from beginNum 15. Other
			// modes send no offset.
			switch (mode) {
			case 0:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				map.put("from", listFromType);
				break;
			case 1:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 2:
				map.put("beginNum", this.bnDataList == null ? 0 : this.bnDataList.size());
				break;
			default:
				break;
			}

			// 判断是否是选择了二级分类
			if (this.curProID.length() > 0) {
				map.put("belongType", this.curProID);
			}

			// Fields read from each result row into Book objects.
			this.attrStrings = new String[] { "bookId", "bookName",
					"subtitle", "bookImg", "belongType",
					"belongTypeName", "author" };
			// Columns kept in the cache table: the fetched fields plus mark and temp1, which hold
			// the list kind and the category id.
			this.columns = new String[] { "bookId", "bookName",
					"subtitle", "bookImg", "belongType",
					"belongTypeName", "author",
					"mark", "temp1" };
			this.sqliteUtil.setPageType(this.pageType);
			// The cache selection uses mark and temp1 with the values of type and curProID at call
			// time, so cached rows are kept apart by tab and category.
			this.sqliteUtil.loadData(map, Book.class, this.attrStrings,
					"BookListTable", this.columns, new String[] {
							"mark", "temp1" },
					new String[] { this.type, this.curProID },
					new OnDataLoadedSuccessListener<Book>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
							mActivity.showLoadingDialog(false);
							// Only result code 100 takes the data branch; any other code just ends
							// the refresh animation.
							if (result.getResult() == 100) {
								if (result.getResultSet().size() > 0) {
									bnTextCon.setVisibility(View.GONE);
									bnGridVCon.setVisibility(View.VISIBLE);

									selImage.setVisibility(View.VISIBLE);
									// 分模式加载数据
									switch (mode) {
									case 0:
										bnDataList = new LinkedList<Book>();
										for (Book programType : result.getResultSet()) {
											programType.setMark(type);
											programType.setTemp1(curProID);
											bnDataList.add(programType);
										}
										break;
									case 1:
										bnDataList = new LinkedList<Book>();
										for (Book programType : result.getResultSet()) {
											programType.setMark(type);
											programType.setTemp1(curProID);
											bnDataList.add(programType);
										}
										break;
									case 2:
										for (Book programType : result.getResultSet()) {
											programType.setMark(type);
											programType.setTemp1(curProID);
											bnDataList.add(programType);
										}
										break;
									default:
										break;
									}
									// 判断是否全部加载完毕
									if (bnDataList.size() != result.getTotalCount()
											&& result.getResultSet().size() >= 15) {
										bnGridVCon.setBanFooter(true);
										bnAllLoad = false;
									} else {
										bnGridVCon.setBanFooter(false);
										bnAllLoad = true;
									}
									// 通知数据变化
									if (!bnAllLoad) {
										// 判断数据是否能被3整除
										int boRongyu = bnDataList.size() % 3;
										LinkedList<Book> tempBoDataList = new LinkedList<Book>();
										for (Book tempBook : bnDataList.subList(0,
												bnDataList.size() - boRongyu)) {
											tempBoDataList.add(tempBook);
										}
										bnfpAdapter.setLaDataList(tempBoDataList);
									} else {
										// On the last page the whole list is shown, including any
										// partial final group.
										bnfpAdapter.setLaDataList(bnDataList);
									}
									bnfpAdapter.notifyDataSetChanged();
									// 完成刷新事件
									bnGridVCon.onRefreshComplete();
								} else {
									// 总数据集大小不为0说明前面有数据现在加载没有更多数据
									if (mode != 2 || bnDataList == null || bnDataList.size() == 0) {
										bnDataList = new LinkedList<Book>();
										bnTextCon.setVisibility(View.VISIBLE);
										bnGridVCon.setVisibility(View.GONE);
									} else {
										bnGridVCon.setBanFooter(false);
										bnAllLoad = true;
									}
									// 完成刷新事件
									bnGridVCon.onRefreshComplete();
								}
								// Cleared only after a code-100 result, so a failed first load
								// keeps the first-load flag for the next try.
								bnFirstLoad = false;
							} else {
								bnGridVCon.onRefreshComplete();
							}
						}
					}, !this.bnFirstLoad);
		} catch (Exception e) {
			DebugLog.printError(TAG, "图书列表 首次加载异常！");
		}
	}

	/**
	 * 最热的数据
	 * 
	 * @param mode
	 *            判断刷新的模式 0：刷新 1：下拉刷新 2：上拉加载更多
	 */
	private void bk_load_data_order(final int mode) {
		// 关闭错误窗口
		RequestErrorPopWindow popWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
		if (popWindow != null) {
			popWindow.dismiss();
		}
		if (!CommonUtils.isNetOk(mActivity)) {
			this.boGridVCon.onRefreshNoNet();
		}
		// Same flow as bk_load_data_new, except the hottest list is sorted by numberPlay and no
		// "from" value is sent in mode 0.
		this.type = "hot";
		Date date = new Date();
		String time = new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception e) {

		}
		this.boGridVCon.setLastUpdatedLabel("最近更新:" + time);

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// Hottest request: published books sorted by numberPlay descending, with a step of 20.
			map.put("cls", "Book_hotList");
			map.put("status", "publish");
			map.put("type", "hot");
			map.put("sort", "numberPlay");
			map.put("dir", "desc");
			map.put("step", 20);

			switch (mode) {
			case 0:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 1:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 2:
				// Load-more continues at the current hottest list size, e.g. offset 18 after 18
				// books.
				map.put("beginNum", this.boDataList == null ? 0 : this.boDataList.size());
				break;
			default:
				break;
			}
			// 判断是否是选择了二级分类
			if (this.curProID.length() > 0) {
				map.put("belongType", this.curProID);
			}

			this.attrStrings = new String[] { "bookId", "bookName",
					"subtitle", "bookImg", "belongType",
					"belongTypeName", "author" };
			this.columns = new String[] { "bookId", "bookName",
					"subtitle", "bookImg", "belongType",
					"belongTypeName", "author",
					"mark", "temp1" };
			this.sqliteUtil.setPageType(this.pageType);
			// Hottest rows share BookListTable with the newest ones and are told apart by the
			// "hot" mark.
			this.sqliteUtil.loadData(map, Book.class, this.attrStrings,
					"BookListTable", this.columns, new String[] {
							"mark", "temp1" },
					new String[] { this.type, this.curProID },
					new OnDataLoadedSuccessListener<Book>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
							mActivity.showLoadingDialog(false);
							if (result.getResult() == 100) {
								if (result.getResultSet().size() > 0) {
									boGridVCon.setVisibility(View.VISIBLE);
									boTextCon.setVisibility(View.GONE);

									// 分模式加载数据
									switch (mode) {
									case 0:
										boDataList = new LinkedList<Book>();
										for (Book programType : result.getResultSet()) {
											programType.setMark(type);
											programType.setTemp1(curProID);
											boDataList.add(programType);
										}
										break;
									case 1:
										boDataList = new LinkedList<Book>();
										for (Book programType : result.getResultSet()) {
											programType.setMark(type);
											programType.setTemp1(curProID);
											boDataList.add(programType);
										}
										break;
									case 2:
										for (Book programType : result.getResultSet()) {
											programType.setMark(type);
											programType.setTemp1(curProID);
											boDataList.add(programType);
										}
										break;
									default:
										break;
									}
									// 判断是否全部加载完毕
									if (boDataList.size() != result.getTotalCount()
											&& result.getResultSet().size() >= 15) {
										boGridVCon.setBanFooter(true);
										boAllLoad = false;
									} else {
										boGridVCon.setBanFooter(false);
										boAllLoad = true;
									}
									if (!boAllLoad) {
										// 判断数据是否能被3整除
										int boRongyu = boDataList.size() % 3;
										LinkedList<Book> tempBoDataList = new LinkedList<Book>();
										for (Book tempBook : boDataList.subList(0, boDataList.size()
												- boRongyu)) {
											tempBoDataList.add(tempBook);
										}
										bofpAdapter.setLaDataList(tempBoDataList);
									} else {
										bofpAdapter.setLaDataList(boDataList);
									}
									// 通知数据变化
									bofpAdapter.notifyDataSetChanged();
									// 完成刷新事件
									boGridVCon.onRefreshComplete();
								} else {
									// 总数据集大小不为0说明前面有数据现在加载没有更多数据
									if (mode != 2 || boDataList == null || boDataList.size() == 0) {
										boDataList = new LinkedList<Book>();
										boGridVCon.setVisibility(View.GONE);
										boTextCon.setVisibility(View.VISIBLE);
									} else {
										boGridVCon.setBanFooter(false);
										boAllLoad = true;
									}
									// 完成刷新事件
									boGridVCon.onRefreshComplete();
								}
								boFirstLoad = false;
							} else {
								boGridVCon.onRefreshComplete();
								// Unlike the newest tab, a non-100 result here also shows the
								// load-failure toast.
								ToaskShow.showToast(mActivity, mActivity.getResources().getString(
										R.string.data_load_fail), 1);
							}
						}
					}, !this.boFirstLoad);
		} catch (Exception e) {
			DebugLog.printError(TAG, "图书列表 首次加载异常！");
		}
	}

	/**
	 * 初始化分类选择弹出层
	 */
	private void initPopupWindow() {
		try {
			// 加载二级分类
			lineView=(LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel, null);
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// Asks for the child categories of "book"; results are cached in the itemType
				// table and selected where itemsType is "book".
				map.put("cls", "ProgramType_list");
				map.put("parentCode", "book");
				SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(
						mActivity);
				sqliteUtil.loadData(map, ProgramType.class, new String[] {
						"programTypeId", "itemsName" },
						"itemType", new String[] { "programTypeId",
								"itemsName", "itemsType" },
						new String[] { "itemsType" }, new String[] { "book" },
						new OnDataLoadedSuccessListener<ProgramType>() {
							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
								if (result.getResult() == 100) {
									if (result.getResultSet() == null
											|| result.getResultSet().size() <= 0) {
										DebugLog.printError(TAG, "选择分类的长度为0");
									} else {
										if (result.getResultSet() == null
												|| result.getResultSet().size() <= 0) {
											DebugLog.printError(TAG, "选择分类的长度为0");
										} else {
											// 清除以前项目
											lineView.removeAllViews();
											// The result list replaces channelList; every item is
											// tagged "book" and any name of four or more
											// characters is cut to its first four.
											channelList = result.getResultSet();
											HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
											// The "全部" entry is built locally with id -1; choosing
											// it later clears curProID instead of using this id.
											firstPro = new ProgramType();
											firstPro.setProgramTypeId(-1);
											firstPro.setItemsName("全部");
											firstPro.setItemsType("book");
											for (int i = 0; i < channelList.size(); i++) {
												ProgramType item = channelList.get(i);
												item.setItemsType("book");
												if (item.getItemsName().length() >= 4) {
													item.setItemsName(item.getItemsName().substring(0,
															4));
												}
											}
											// With three or more categories, the first three go to
											// header slots two to four and the rest go into popup
											// rows of four.
											if (channelList.size() >= 3) {
												selImage.setVisibility(View.VISIBLE);
												secondPro = channelList.get(0);
												thirdPro = channelList.get(1);
												fourthPro = channelList.get(2);
												channelList = channelList.subList(3,
														channelList.size());
												firstText.setText(firstPro.getItemsName());
												secondText.setText(secondPro.getItemsName());
												thirdText.setText(thirdPro.getItemsName());
												fourthText.setText(fourthPro.getItemsName());
												firstText.setOnClickListener(htOnclick);
												secondText.setOnClickListener(htOnclick);
												thirdText.setOnClickListener(htOnclick);
												fourthText.setOnClickListener(htOnclick);
												// Example: 10 categories leave 7 for the popup, so
												// count 1 and modeCount 3 give one full row plus a
												// final row of 3. With 8 left, two full rows are
												// built and the second is flagged as the bottom row.
												int count = channelList.size() / 4;
												int modeCount = channelList.size() % 4;
												for (int i = 0; i < count; i++) {
													List<ProgramType> tempList = channelList.subList(i * 4,
															(i + 1) * 4);
													ChannelView channelView;
													// Only the last row gets isPopBottom true, which
													// switches its bottom image; an exact multiple of
													// four flags the last full row.
													if (modeCount == 0 && i == count - 1) {
														channelView = new ChannelView(mActivity, tempList,
																true);
													} else {
														channelView = new ChannelView(mActivity, tempList,
																false);
													}
													lineView.addView(channelView);
												}
												if (modeCount != 0) {
													List<ProgramType> tempList = channelList.subList(count * 4,
															channelList.size());
													ChannelView channelView = new ChannelView(mActivity,
															tempList, true);
													lineView.addView(channelView);
												}
											} else if (channelList.size() > 0) {
												selImage.setVisibility(View.GONE);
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
											// Reapplies the current header highlight now that the
											// slot texts are set.
											changeHeaderText(selChannelIndex, null);
										}
									}
								} else {
									DebugLog.printError(TAG, "电视点播  弹出层请求数据失败");
								}
							}
						}, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The window wraps lineView itself, so rows the callback adds later appear in it;
			// focus, a background drawable and outside touch let a tap outside close it.
			myPopWindow = new PopupWindow(lineView);
			myPopWindow.setFocusable(true);
			myPopWindow.setWidth(LayoutParams.MATCH_PARENT);
			myPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true);
			myPopWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the collapsed arrow whenever the category popup closes, whether by
					// a tap outside or by a row click.
					selImage.setImageResource(R.drawable.ic_shaixuan_more);// 图片状态切换
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "图书列表页 弹出层加载异常");
		}
	}

	/**
	 * 初始化最新最热排序弹出层
	 */
	private void initSortWindow() {
		try {
			// A local lineView; the field of the same name belongs to the category popup and is
			// left untouched here.
			LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
					R.layout.sort_type_layout, null);
			SortTextOnclickListener stonclickListener = new SortTextOnclickListener();// 排序项点击监听
			newText = (TextView) lineView.findViewById(R.id.sort_type_new);
			hotText = (TextView) lineView.findViewById(R.id.sort_type_hot);
			newText.setOnClickListener(stonclickListener);
			hotText.setOnClickListener(stonclickListener);
			sortPopWindow = new PopupWindow(lineView);
			sortPopWindow.setFocusable(true);
			sortPopWindow.setWidth(LayoutParams.WRAP_CONTENT);
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			sortPopWindow.setBackgroundDrawable(new BitmapDrawable());
			sortPopWindow.setOutsideTouchable(true);
			sortPopWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the owner's title arrow when the sort popup closes.
					commonListFragment.titleSelectImage
							.setImageResource(R.drawable.bt_zuixinzuire_more);// 图片状态切换
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "电视点播列表页弹出层异常");
		}
	}

	/**
	 * 图书列表页顶部选择器事件
	 */
	public void bookSelectMethod() {
		// The popup is built lazily if the delayed call in onCreateView has not yet run.
		if (myPopWindow == null) {
			this.initPopupWindow();
		}
		// Acts as a toggle: a second tap closes the open popup, and the dismiss listener then
		// resets the arrow.
		if (this.myPopWindow.isShowing()) {
			this.myPopWindow.dismiss();
		} else {
			this.myPopWindow.showAsDropDown(root.findViewById(R.id.booklist_header));
			this.selImage.setImageResource(R.drawable.ic_shaixuan_packup);
		}
	}

	/**
	 * 最新最热排序选择器事件
	 */
	public void bookSortSelect() {
		if (sortPopWindow == null) {
			this.initSortWindow();
		}
		if (this.sortPopWindow.isShowing()) {
			this.sortPopWindow.dismiss();
		} else {
			// 改变选择状态
			if (this.curTag == 0) {
				changeSortSelect(1);
			} else {
				changeSortSelect(2);
			}
			// Drops the popup below the owner's title text, shifted 20 dp left and 4 dp down,
			// converted to pixels.
			this.sortPopWindow.showAsDropDown(commonListFragment.titleSelectText,
					0 - CommonUtils.dip2px(mActivity, 20.0F), CommonUtils.dip2px(mActivity, 4.0F));

			commonListFragment.titleSelectImage.setImageResource(R.drawable.bt_shaixuan_packup);
		}
	}

	/**
	 * 根据现在的标签刷新列表
	 */
	private void changeTvListTag() {
		// Both branches post a mode-0 load after 200 ms, so curProID and type set right after this
		// call in the same handler are used by the load.
		if (this.curTag == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bk_load_data_new(0);
				}
			}, 200);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bk_load_data_order(0);
				}
			}, 200);
		}
	}

	/**
	 * 重新刷新适配器
	 */
	public void reInit() {
		// type is null until a load has run or a category was chosen, so before that this does
		// nothing.
		if (this.type != null) {
			if (lineView != null) {
				CommonUtils.findViews(mActivity, lineView);
			}
			if (firstText != null) {
				// Resets the header highlight to the "全部" slot.
				changeHeaderText(-1, null);
			}

			// A type of "new" rebinds the newest tab; any other value, including a category name,
			// rebinds the hottest tab. The full list is handed over, without trimming to a
			// multiple of three.
			if (this.type.equals("new")) {
				if (this.bnDataList.size() >= 0) {
					this.bnfpAdapter.setLaDataList(bnDataList);
					this.bnfpAdapter.notifyDataSetChanged();
					this.bnGridVCon.onRefreshComplete();
					this.bnFirstLoad = false;
				}
			} else {
				if (this.boDataList.size() >= 0) {
					this.bofpAdapter.setLaDataList(boDataList);
					this.bofpAdapter.notifyDataSetChanged();
					this.boGridVCon.onRefreshComplete();
					this.boFirstLoad = false;
				}
			}
		}
	}

	/**
	 * 返回后二级分类的ID号
	 * @return String 二级分类ID号
	 */
	public String getCurProID() {
		return this.curProID;
	}

	// --------------------方法-----------------------

	/**
	 * 高亮改变选中的索引
	 * 
	 * @param index
	 *            负数表示头部选中
	 * @param list
	 *            弹出层中分类的item，第一个为选中项
	 */
	private void changeHeaderText(int index, List<TextView> list) {
		// 重置颜色状态
		firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));	
		((RelativeLayout) firstText.getParent()).setBackgroundColor(mActivity.getResources()
				.getColor(R.color.lv_channel_sel_layout_bg));
		secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));	
		((RelativeLayout) secondText.getParent()).setBackgroundColor(mActivity.getResources()
				.getColor(R.color.lv_channel_sel_layout_bg));
		thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));	
		((RelativeLayout) thirdText.getParent()).setBackgroundColor(mActivity.getResources()
				.getColor(R.color.lv_channel_sel_layout_bg));
		fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
		((RelativeLayout) fourthText.getParent()).setBackgroundColor(mActivity.getResources()
				.getColor(R.color.lv_channel_sel_layout_bg));
		if (lineView != null) {
			CommonUtils.findViews(mActivity, lineView);
		}

		// Popup rows pass their four views with the clicked one first; that one is highlighted and
		// the rest of the row reset.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				TextView view = list.get(i);
				if (i == 0) {
					view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
				
					((RelativeLayout) view.getParent()).setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
					continue;
				}
				view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
				((RelativeLayout) view.getParent()).setBackgroundColor(mActivity.getResources()
						.getColor(R.color.lv_channel_sel_layout_bg));
			}
		}

		// Only -1 to -4 highlight a header slot; the 0 passed by popup rows leaves all four header
		// slots unselected.
		switch (index) {
		case -4:
			fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) fourthText.getParent()).setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.sort_item_bg));
			break;
		case -3:
			thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) thirdText.getParent()).setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.sort_item_bg));
			break;
		case -2:
			secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) secondText.getParent()).setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.sort_item_bg));
			break;
		// 全部
		case -1:
			firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout) firstText.getParent()).setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.sort_item_bg));
			break;
		default:
			break;

		}
	}

	/**
	 * 改变最新最热的选择事件
	 * 
	 * @param newOrhot
	 *            最新或者最热 1：最新 2：最热
	 */
	private void changeSortSelect(int newOrhot) {
		// Both entries are reset first; 1 then highlights newest and 2 highlights hottest, and any
		// other value leaves both plain.
		newText.setBackgroundColor(mActivity.getResources().getColor(
				R.color.lv_channel_sel_layout_bg));
		hotText.setBackgroundColor(mActivity.getResources().getColor(
				R.color.lv_channel_sel_layout_bg));
		newText.setTextColor(getResources().getColor(R.color.sbc_header_text));
		hotText.setTextColor(getResources().getColor(R.color.sbc_header_text));
		switch (newOrhot) {
		case 1:
			newText.setBackgroundResource(R.drawable.bg_zuixinzuire_present);
			newText.setTextColor(getResources().getColor(R.color.audio_details_selectColor));
			break;
		case 2:
			hotText.setBackgroundResource(R.drawable.bg_zuixinzuire_present);
			hotText.setTextColor(getResources().getColor(R.color.audio_details_selectColor));
			break;
		}
	}

	// ------------------------ 弹出层顶部点击灰色高亮响应项------------------------
	class HeaderTextOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Any header pick switches the loader page type to "listPage" and shows the loading
			// dialog at the selection position.
			pageType = "listPage";
			mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
			switch (v.getId()) {
			case R.id.booklist_first:
				// Only the "全部" slot clears both lists and the filter here; the other slots rely
				// on the mode-0 load, which replaces the list in its callback.
				bnDataList = new LinkedList<Book>();
				boDataList = new LinkedList<Book>();
				selChannelIndex = -1;
				 curProID="";
				type = firstPro.getItemsName();
				changeTvListTag();
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.booklist_second:
				selChannelIndex = -2;
				// The category id is stored as text and sent as belongType by the posted load.
				curProID = secondPro.getProgramTypeId() + "";
				type = secondPro.getItemsName();
				changeTvListTag();
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.booklist_third:
				selChannelIndex = -3;
				curProID = thirdPro.getProgramTypeId() + "";
				type = thirdPro.getItemsName();
				changeTvListTag();
				changeHeaderText(selChannelIndex, null);
				break;
			case R.id.booklist_fourth:
				selChannelIndex = -4;
				curProID = fourthPro.getProgramTypeId() + "";
				type = fourthPro.getItemsName();
				changeTvListTag();
				changeHeaderText(selChannelIndex, null);
				break;
			default:
				break;
			}
		}
	}

	// ------------------------ 弹出层底部点击灰色高亮响应项------------------------
	class ChannelView extends LinearLayout {
		/**
		 * One popup row of up to four categories; items past the fourth are ignored.
		 */
		private Context con;// 上下文
		private TextView firstText, secondText, thirdText, fourthText;
		private List<ProgramType> list;
		private boolean isPopBotom;

		public ChannelView(Context context) {
			super(context);
			this.con = context;
			initView();
		}

		/**
		 * The list must be set before initView runs, since initView reads list.size().
		 */
		public ChannelView(Context context, List<ProgramType> list, boolean isPopBottom) {
			super(context);
			this.con = context;
			this.list = list;
			this.isPopBotom = isPopBottom;
			initView();
		}

		private void initView() {
			// Clears any earlier content before inflating the row layout.
			removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(con);
			View view = inflater.inflate(R.layout.channel_items, null);
			firstText = ((TextView) view.findViewById(R.id.channel_first));
			secondText = (TextView) view.findViewById(R.id.channel_second);
			thirdText = (TextView) view.findViewById(R.id.channel_third);
			fourthText = (TextView) view.findViewById(R.id.channel_fourth);
			ImageView bottomImg = (ImageView) view.findViewById(R.id.channel_bottom);
			ImageView popBottomImg = (ImageView) view.findViewById(R.id.channel_popBottom);

			// The last row of the popup shows the popup-bottom image; other rows show the normal
			// divider image.
			if (this.isPopBotom) {
				popBottomImg.setVisibility(View.VISIBLE);
				bottomImg.setVisibility(View.GONE);
			} else {
				bottomImg.setVisibility(View.VISIBLE);
				popBottomImg.setVisibility(View.GONE);
			}

			// Slots with no matching item keep their layout text and get no click listener.
			for (int i = 0, size = list.size(); i < size; i++) {
				final ProgramType item = this.list.get(i);
				switch (i) {
				case 0:
					firstText.setText(item.getItemsName());
					firstText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view goes first so changeHeaderText highlights it and
							// resets the other three views of this row.
							List<TextView> list = new ArrayList<TextView>();
							list.add(firstText);
							list.add(secondText);
							list.add(thirdText);
							list.add(fourthText);
							changeHeaderText(0, list);
							pageType = "listPage";
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							bnDataList = new LinkedList<Book>();
							boDataList = new LinkedList<Book>();
							// The load is posted 200 ms later, so the curProID and type set on the
							// next lines are already in place when it runs.
							changeTvListTag();
							curProID = item.getProgramTypeId() + "";
							type = item.getItemsName();
							// Closing the popup also fires its dismiss listener, which resets the
							// arrow image.
							myPopWindow.dismiss();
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
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							bnDataList = new LinkedList<Book>();
							boDataList = new LinkedList<Book>();
							changeTvListTag();
							curProID = item.getProgramTypeId() + "";
							type = item.getItemsName();
							myPopWindow.dismiss();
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
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							bnDataList = new LinkedList<Book>();
							boDataList = new LinkedList<Book>();
							changeTvListTag();
							curProID = item.getProgramTypeId() + "";
							type = item.getItemsName();
							myPopWindow.dismiss();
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
							mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
							bnDataList = new LinkedList<Book>();
							boDataList = new LinkedList<Book>();
							changeTvListTag();
							curProID = item.getProgramTypeId() + "";
							type = item.getItemsName();
							myPopWindow.dismiss();
						}
					});
					break;
				default:
					break;
				}
			}
			addView(view);
		}
	}

	// pager页面切换监听
	class BookOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Page 0 is the newest tab and page 1 the hottest; each change records curTag, shows the
		 * dialog, reloads that tab from offset 0 and updates the owner's title text.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				curTag = 0;
				mActivity.showLoadingDialog(true);
				changeTvListTag();
				//更改排序试图上的 最新/最热文字
				commonListFragment.isNewSel(true);
				break;
			case 1:
				curTag = 1;
				mActivity.showLoadingDialog(true);
				changeTvListTag();
				//更改排序试图上的 最新/最热文字
				commonListFragment.isNewSel(false);
				break;
			}
		}

	}

	// ------------改变最新最热的监听事件-----------------
	class SortTextOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Closes the sort popup before switching, since the page change reloads the list.
				if ((sortPopWindow == null ? false : true) & sortPopWindow.isShowing()) {
					sortPopWindow.dismiss();
				}
				switch (v.getId()) {
				case R.id.sort_type_new:
					// Only selects the page; the reload runs in
					// BookOnPageChangeListener.onPageSelected.
					mPager.setCurrentItem(0);
					break;
				case R.id.sort_type_hot:
					mPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}

}
