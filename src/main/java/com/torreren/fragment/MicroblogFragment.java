/*
 * Shows a list of published microblog entries in two swipe-locked pages: newest first, sorted by
 * creation time, and a ranked page sorted by popularity. Each page is filled by SqliteBufferUtil
 * from a request map that doNormalLoadData builds out of shared state: curTag picks the page, type
 * and programId pick the category, and pageType is passed through. A header row of four category
 * slots and a drop-down popup of extra category rows both rewrite that state and reload. A second
 * popup flips the pager between the two pages. onAttach must run before onCreateView, and initUI
 * must run before the delayed first load and popup setup.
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
import com.torreren.adapter.MicblogListNewAdapter;
import com.torreren.adapter.MicblogListRecAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.ProhibitScrollViewPager;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The only constructor takes a NotScrollCommonListFragment argument, which lint's ValidFragment
 * check reports; this annotation silences that check for the class.
 */
@SuppressLint("ValidFragment") 
public class MicroblogFragment extends BaseFragment {

	/**
	 * Sent as the "sort" value when loading the newest page.
	 */
	public static final String CREATE_TIME = "createTime";
	public static final String MICBLOG_ID = "microblogId";
	public static final String CHANNEL_ID = "channelId";
	/**
	 * Set in onAttach by a cast, so the host activity must be a BaseActivity or attaching throws
	 * ClassCastException.
	 */
	private BaseActivity mActivity;
	/**
	 * Holds exactly two pager pages: index 0 is the newest list and index 1 is the ranked list,
	 * matching the values of curTag.
	 */
	private List<View> listViews;
	private ProhibitScrollViewPager mPager;
	private ListView microListViewNew; 
	private ListView microListViewRec;
	/**
	 * A null adapter marks its page as needing a reload the next time changeMicroListTag shows it;
	 * each load in doNormalLoadData replaces it with a fresh instance.
	 */
	private MicblogListNewAdapter microListViewAdapterNew;
	private MicblogListRecAdapter microListViewAdapterRec;
	private PullToRefreshListView microPullListViewNew;
	private PullToRefreshListView microPullListViewRec;
	/**
	 * 0 selects the newest page and 1 the ranked page; doNormalLoadData branches on it, so it must
	 * be updated before a load starts.
	 */
	private int curTag; // 当前 tag 标记
	/**
	 * Sent as "channelId" only while type is not "全部", so a stale value is harmless after reInit
	 * resets type.
	 */
	private int programId; // 选择分类id
	private TextView firstText, secondText, thirdText, fourthText;
	private ImageView selImage;
	/**
	 * After initPopupWindow succeeds, holds only the categories beyond the first three, which fill
	 * the popup rows. It is null when three or fewer categories arrived.
	 */
	private List<ProgramType> chanList; // 选择分类数据
	/**
	 * firstPro is a locally built "全部" entry with id -1. The other three hold the first three
	 * server categories shown in the header slots.
	 */
	private ProgramType firstPro, secondPro, thirdPro, fourthPro;
	private PopupWindow myPopWindow;
	/**
	 * Also stamped onto every loaded item by setMark and passed as the value for the cache's
	 * "mark" column, so cached rows are kept per category name.
	 */
	private String type; // 选择的分类
	/**
	 * Kept across onCreateView calls so the same view tree and loaded lists are reused when the
	 * fragment's view is recreated.
	 */
	private ViewGroup root;
	private int selChannelIndex; // 选择分类索引，-1 到 -4 对应顶部四个分类
	private TextView newText, hotText;
	private PopupWindow sortPopWindow;
	/**
	 * Content of the category popup; initPopupWindow fills it with ChannelView rows once the
	 * category request returns.
	 */
	private LinearLayout lineView;
	/**
	 * Supplies the title text and arrow image that the sort popup anchors to and updates. It is
	 * also told which page is selected.
	 */
	private NotScrollCommonListFragment commonListFragment;
	/**
	 * Starts as "noDatas" and becomes "listPage" after any category click; it is handed to
	 * SqliteBufferUtil before each load.
	 */
	private String pageType;
	/**
	 * Sent as "from" only on the first load, so setFromType must be called before the delayed load
	 * in onCreateView runs.
	 */
	private String listFromType;
	private SqliteBufferUtil<Microblog> sqliteUtil;
	/**
	 * Rebuilt for each load: attrStrings lists the item fields to read, and columns lists the
	 * cache table columns, which add "mark" to those fields.
	 */
	private String[] attrStrings;
	private String[] columns;

	/**
	 * Stores the list fragment that owns the title bar. It must be non-null before any sort popup
	 * interaction or page change, because both dereference it.
	 */
	public MicroblogFragment(NotScrollCommonListFragment tempCLF) {
		commonListFragment = tempCLF;
	}
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the first call inflates and loads. Later calls detach root from its old parent
        // first, because Android refuses to add a view that already has a parent. Note that
        // removeAllViews clears every child of that parent, not only root.
        if (root == null) { 
        	root  = (ViewGroup) inflater.inflate(R.layout.microbloglist, container, false);
        	sqliteUtil = new SqliteBufferUtil<Microblog>(mActivity);
    		pageType = "noDatas";
    		// This dialog is hidden again in setMark when list data arrives.
    		mActivity.showLoadingDialog(true);
        	// The load and popup setup are posted 200 ms later, while initUI below runs at once.
        	// That order guarantees the list views and header texts exist when run() uses them.
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doNormalLoadData(true);
					initPopupWindow();
				}
			}, 200);
            initUI();
            
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }

        return root;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The activity chrome is adjusted only when the stack manager reports this fragment as
    	// current, so resuming behind another fragment changes nothing.
    	if (BaseActivity.BaseActivityInstanse != null) {
             if (BaseActivity.BaseActivityInstanse.getStackManager().getmCurrentFragment() == MicroblogFragment.this) {
            	 mActivity.getCommonListTitle().setVisibility(View.VISIBLE);
                 mActivity.setHideBackButton(true);
                 mActivity.setHideLogo(true);
                 mActivity.setHideRecentView(true);
                 mActivity.setHideBackButton(true);
                 mActivity.showMenu(true);
                 mActivity.getSortTypeLayout().setVisibility(View.VISIBLE);
            }
        }
    }
    
    // 重置为初始状态并重新加载列表
    public void reInit() {
    	// Resets to the newest page and the "全部" category. Both adapters are set to null, so each
    	// page reloads the next time it is shown.
    	curTag = 0;
    	microListViewAdapterRec = null;
    	microListViewAdapterNew = null;
    	type = "全部";
    	// lineView and firstText exist only after initPopupWindow and initUI have run, so these
    	// checks let reInit be called before the view is built.
    	if (lineView != null) {
			CommonUtils.findViews(mActivity, lineView);
		}
    	if (firstText != null) {
			// Index -1 highlights the first header slot, the "全部" entry.
			changeHeaderText(-1, null);
		}
    	
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// setCurrentItem triggers onPageSelected only if the page actually changes. If the
				// pager was already on page 0, only the explicit load below runs.
				mPager.setCurrentItem(0);
				doNormalLoadData(false);
			}
		}, 200);
    	
    }
    
    private void initUI() {
    	// Defaults are the unfiltered category and the first header slot (-1), matching firstPro.
    	type = "全部";
    	selChannelIndex = -1;
    	mPager = (ProhibitScrollViewPager) root.findViewById(R.id.microlist_list_pager);  
        listViews = new ArrayList<View>();  
        LayoutInflater mInflater = mActivity.getLayoutInflater();  
        View v1 = mInflater.inflate(R.layout.microbloglist_list_new, null);  
        View v2 = mInflater.inflate(R.layout.microbloglist_list_rec, null); 
        
        listViews.add(v1);  
        listViews.add(v2); 
        // The page order added here fixes the meaning of pager positions 0 and 1 used by
        // MicroListOnPageChangeListener and SortTextOnclickListener.
        mPager.setAdapter(new CommonPagerAdapter(listViews));
        mPager.setOnPageChangeListener(new MicroListOnPageChangeListener());
        mPager.setCurrentItem(0);
        microPullListViewNew = (PullToRefreshListView) v1.findViewById(R.id.microblogPullList_new);
        microPullListViewRec = (PullToRefreshListView) v2.findViewById(R.id.microblogPullList_rec);
        // The adapters and item clicks are attached to the inner ListView, while the pull wrappers
        // are handed to SqliteBufferUtil for loading and visibility.
        microListViewNew = microPullListViewNew.getListView();
        microListViewRec = microPullListViewRec.getListView();
        firstText = (TextView) root.findViewById(R.id.micro_first);
        secondText = (TextView) root.findViewById(R.id.micro_second);
        thirdText = (TextView) root.findViewById(R.id.micro_third);
        fourthText = (TextView) root.findViewById(R.id.micro_fourth);
        selImage = (ImageView) root.findViewById(R.id.micro_right_sel_img);
        
        // The arrow image toggles the category popup through microSelectMethod.
        selImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				microSelectMethod();
			}
		});
    }
    public void setFromType(String fromType) {
    	listFromType = fromType;
    }
    /**
     * 加载列表
     */
    private void doNormalLoadData(Boolean isFirstLoad) {
    	// Any open request-error popup is dismissed first, so a retry does not leave the old error
    	// visible.
    	try {
    		RequestErrorPopWindow popWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
			if (popWindow != null) {
				popWindow.dismiss();
			}
			// The request asks for published entries in descending order, starting at 0 with a
			// step of 20. The branches below add "type" and "sort" per page.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_list");
			map.put("status", "publish");
			map.put("totalCount", 0);
			map.put("beginNum", 0);
			map.put("step", 20);
			map.put("dir", "desc");
			// isFirstLoad is true only for the call posted from onCreateView.
			if (isFirstLoad) {
				map.put("from", listFromType);
			}
			if (!type.equals("全部")) {
				map.put("channelId", programId);
			}
			
		    // Only the page named by curTag is loaded. Its adapter field becomes non-null, which
		    // stops changeMicroListTag from reloading it again.
		    if (curTag == 0) {
		    	// columns equals attrStrings plus the "mark" column that setMark fills.
		    	attrStrings = new String[]{"microblogId", "microblogName", "microblogType", "microblogTypeName", "createTime", "flagImgBak"};
		    	columns = new String[]{"microblogId", "microblogName", "microblogType", "microblogTypeName", "createTime", "flagImgBak", "mark"};
		    	map.put("type", "new");
		    	map.put("sort", CREATE_TIME);
		    	microListViewAdapterNew = new MicblogListNewAdapter(mActivity);
		    	microListViewNew.setAdapter(microListViewAdapterNew);
		    	microListViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Opens the details fragment with the entry id converted to a string and
						// "from" set to "List". The same handler is used on the ranked page.
						Microblog microblog = (Microblog) arg0.getItemAtPosition(arg2);
						Bundle bundle = new Bundle();  
						bundle.putString("microblogId", ""+ microblog.getMicroblogId());
						bundle.putString("from", "List");
						MicroblogDetailsFragment detailsFragment = new MicroblogDetailsFragment();
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
				});
		    	sqliteUtil.setPageType(pageType);
		    	// Uses the cache table for the newest page. The selection column "mark" with value
		    	// type matches the value setMark writes onto each item, so each category keeps its
		    	// own cached rows.
		    	sqliteUtil.loadNormalAndShowListView(microPullListViewNew, "暂时还没有内容", map, Microblog.class, attrStrings, "MicroblogListNewTable", columns, new String[]{"mark"},
		    			new String[]{type}, new SqliteBufferUtil.ISqliteLoadedListener<Microblog>() {

							@Override
							public void dataLoaded(
									ResultSetsUtils<Microblog> resultSetsUtils) {
								// The callback is where the loading dialog shown before this call
								// gets hidden.
								setMark(resultSetsUtils.getResultSet());
							}
						});
			} else if (curTag == 1) {
				// The ranked page also reads popularNum, interactiveNum and rank, and its columns
				// again add "mark".
				attrStrings = new String[]{"microblogId", "microblogName", "microblogType", "microblogTypeName", "createTime", "flagImgBak", "popularNum", "interactiveNum", "rank"};
		    	columns = new String[]{"microblogId", "microblogName", "microblogType", "microblogTypeName", "createTime", "flagImgBak", "mark", "popularNum", "interactiveNum", "rank"};
		    	map.put("type", "orders");
		    	map.put("sort", "popularnum");
				microListViewAdapterRec = new MicblogListRecAdapter(mActivity);
				microListViewRec.setAdapter(microListViewAdapterRec);
				microListViewRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Microblog microblog = (Microblog) arg0.getItemAtPosition(arg2);
						Bundle bundle = new Bundle();  
						bundle.putString("microblogId", ""+ microblog.getMicroblogId());
						bundle.putString("from", "List");
						MicroblogDetailsFragment detailsFragment = new MicroblogDetailsFragment();
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
				});
				sqliteUtil.setPageType(pageType);
				
		    	// Uses a separate cache table, so the two pages never share cached rows.
		    	sqliteUtil.loadNormalAndShowListView(microPullListViewRec, "暂时还没有内容", map, Microblog.class, attrStrings, "MicroblogListRecTable", columns, new String[]{"mark"},
		    			new String[]{type}, new SqliteBufferUtil.ISqliteLoadedListener<Microblog>() {

		    					@Override
		    					public void dataLoaded(
		    							ResultSetsUtils<Microblog> resultSetsUtils) {
		    						setMark(resultSetsUtils.getResultSet());
		    					}
		    				});
			}
    	} catch (Exception e) {
    		// Exceptions while building or starting the request are only logged.
    		DebugLog.printError(TAG, "微博列表页 请求数据失败");
    	}
	}
    
    private void setMark(List<Microblog> microbloList) {
		// A null or empty result skips the loop but still hides the loading dialog.
		if (microbloList != null && microbloList.size() > 0) {
			for (Microblog microblog : microbloList) {
				microblog.setMark(type);
			}
		}
		mActivity.showLoadingDialog(false);
	}
    
    /**
     * 初始化 顶部分类弹出层
     */
    private void initPopupWindow() {
		try {
			// Created before the request, so the popup below always has a content view even if the
			// category data never arrives.
			lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel, null);
			try {
	    		Map<String, Object> map = new HashMap<String, Object>();
	    		map.put("cls", "ProgramType_list");
				map.put("parentCode", "wbfl");
				// A local instance typed for ProgramType; it is separate from the Microblog-typed
				// field of the same name.
				SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
				sqliteUtil.setPageType(pageType);
				sqliteUtil.loadData(map, ProgramType.class, new String[]{"programTypeId", "itemsName"}, "itemType", new String[]{"programTypeId", "itemsName", "itemsType"}, 
				new String[]{"itemsType"}, new String[]{"wbfl"}, new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<ProgramType> result) {
						// A result code of 100 is treated as success. Any other code is only
						// logged, and the header keeps its layout texts.
						if (result.getResult() == 100) {
							if (result.getResultSet() != null && result.getResultSet().size() > 0) {
								// Clears earlier rows so that repeated calls, such as from
								// microSelectMethod, do not duplicate them.
								lineView.removeAllViews();
			    				if (result.getResultSet() != null && result.getResultSet().size() > 0) {
			    					chanList = result.getResultSet();
			    					// Choosing this entry sets type to "全部", so doNormalLoadData
			    					// then omits channelId.
			    					firstPro = new ProgramType();
			    					firstPro.setProgramTypeId(-1);
			    					firstPro.setItemsName("全部");
			    					firstPro.setItemsType("wbfl");
			    					int size = chanList.size();
			    					ProgramType item;
			    					for (int i = 0; i < size; i++) {
			    						item = chanList.get(i);
			    						item.setItemsType("wbfl");
			    						// Names of four or more characters are cut to their first
			    						// four characters; a six-character name keeps its first
			    						// four, and a four-character name is unchanged.
			    						if (item.getItemsName().length() >= 4) {
											item.setItemsName(item.getItemsName().substring(0, 4));
										}
			    					}
			    					
			    					HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
			    					// With three or more categories, the first three fill header
			    					// slots two to four and the rest go to popup rows of four. For
			    					// example, 12 categories leave 9, giving count 2 and modeCount
			    					// 1: two full rows, then a row of one marked as the bottom.
			    					// With 11, 8 remain: two rows, the second marked as the
			    					// bottom. With exactly 3, no rows are added.
			    					if (chanList.size() >= 3) {
			    						selImage.setVisibility(View.VISIBLE);
			    						secondPro = chanList.get(0);
			    						thirdPro = chanList.get(1);
			    						fourthPro = chanList.get(2);
			    						// subList returns a view backed by the server list rather
			    						// than a copy.
			    						chanList = chanList.subList(3, chanList.size());
			    						firstText.setText(firstPro.getItemsName());
			    						secondText.setText(secondPro.getItemsName());
			    						thirdText.setText(thirdPro.getItemsName());
			    						fourthText.setText(fourthPro.getItemsName());
			    						
			    						firstText.setOnClickListener(htOnclick);
			    						secondText.setOnClickListener(htOnclick);
			    						thirdText.setOnClickListener(htOnclick);
			    						fourthText.setOnClickListener(htOnclick);
			    						
			    						int count =  chanList.size() / 4;
			    						int modeCount = chanList.size() % 4;
			    						ChannelView channelView;
			    						for (int i = 0; i < count; i++) {
			    							List<ProgramType> tempList = chanList.subList(i * 4, (i + 1) * 4);
			    							
			    							// The bottom marker goes only on the final row: the
			    							// last full row when no remainder exists, otherwise
			    							// the partial row added below.
			    							if (modeCount == 0 && i == count - 1) {
			    								channelView = new ChannelView(mActivity, tempList, true);
			    							} else {
			    								channelView = new ChannelView(mActivity, tempList, false);
			    							}
			    							lineView.addView(channelView);
			    						}
			    						if (modeCount != 0) {
			    							List<ProgramType> tempList = chanList.subList(count * 4, chanList.size());
			    							channelView = new ChannelView(mActivity, tempList, true);
			    							lineView.addView(channelView);
			    						}
			    						
			    					} else if (chanList.size() > 0) {
			    						// With one or two categories, only the cases 0 and 1 are
			    						// reached, filling slots two and three; slot four keeps
			    						// its layout text and gets no listener.
			    						for (int i = 0; i < chanList.size(); i++) {
											switch (i) {
											case 0:
												secondPro = chanList.get(0);
												secondText.setText(secondPro.getItemsName());
												secondText.setOnClickListener(htOnclick);
												break;
				
											case 1:
												thirdPro = chanList.get(1);
												thirdText.setText(thirdPro.getItemsName());
												thirdText.setOnClickListener(htOnclick);
												break;
											}
										}
			    						firstText.setText(firstPro.getItemsName());
										firstText.setOnClickListener(htOnclick);
			    						chanList = null;
			    					} else {
			    						firstText.setText(firstPro.getItemsName());
			    						firstText.setOnClickListener(htOnclick);
			    						chanList = null;
			    					}
			    					// Re-applies the current highlight now that the slot texts are
			    					// set.
			    					changeHeaderText(selChannelIndex, null);
			    				} else {
			    					DebugLog.printError(TAG, "选择分类的长度为0");
			    				}
							} else {
								DebugLog.printError(TAG, "选择分类的长度为0");
			    				ToaskShow.showToast(mActivity, getResources().getString(R.string.no_sort), 0);
							}
						} else {
							DebugLog.printError(TAG, "第一视听  弹出层请求数据失败");
						}
					}
				}, false);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    	// Focusable plus a background drawable and outside-touchable make touches outside the
	    	// window dismiss it.
	    	myPopWindow = new PopupWindow(lineView); 
			myPopWindow.setFocusable(true);
			myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true);
			myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores the arrow icon that microSelectMethod switches when the popup
					// opens.
					selImage.setImageResource(R.drawable.ic_shaixuan_more);
				}
			});
		} catch(Exception e) {
			DebugLog.printError(TAG, "初始化弹出层失败");
		}
	}
    /**
	 * 初始化 顶部右侧排序弹出层(最新，最热)
	 */
    private void initSortWindow() {
    	try {
    		// This local shadows the lineView field, so the category popup content is untouched;
    		// only newText and hotText are kept in fields.
    		LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.sort_type_layout, null);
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
    				// Restores the title arrow that microSortSelect switches when opening.
    				commonListFragment.titleSelectImage.setImageResource(R.drawable.bt_zuixinzuire_more);
    			}
    		});
    	} catch (Exception e) {
    		DebugLog.printError(TAG, "电视点播列表页弹出层异常");
    	}
    }
    
    /**
     * 顶部分类选择事件
     */
    public void microSelectMethod() {
    	// Created lazily here if onCreateView's delayed setup has not run yet.
    	if (myPopWindow == null) {
			initPopupWindow();
		}
		if (myPopWindow.isShowing() ) {
			myPopWindow.dismiss();				
		} else {
			// Opens just below the header row and switches the arrow icon; onDismiss restores it.
			myPopWindow.showAsDropDown(root.findViewById(R.id.micro_header));
			selImage.setImageResource(R.drawable.ic_shaixuan_packup);
		}
    }
    
    /**
     * 顶部右侧排序
     */
    public void microSortSelect() {
    	// Lazy creation guarantees that newText and hotText exist before changeSortSelect uses
    	// them.
    	if (sortPopWindow == null) {
    		initSortWindow();
    	}
		if (sortPopWindow.isShowing()) {
			sortPopWindow.dismiss();				
		} else {
			// Page 0 highlights "newest" (1), and any other page highlights "hot" (2).
			if (curTag == 0) {
				changeSortSelect(1);
			} else {
				changeSortSelect(2);
			}
			// The popup is offset 20 dp left and 4 dp down from the title text, with dp converted
			// to pixels for the device.
			sortPopWindow.showAsDropDown(commonListFragment.titleSelectText,  -CommonUtils.dip2px(mActivity, 20), CommonUtils.dip2px(mActivity, 4));
			commonListFragment.titleSelectImage.setImageResource(R.drawable.bt_shaixuan_packup);
		}
    }
    
    /**
     * 更改微博列表 tag改变时  执行加载
     */
    private void changeMicroListTag() {
    	// Shows only the list for curTag. A reload is posted only when that page's adapter is
    	// null, meaning it was never loaded or a category change on the other page invalidated it.
    	if (curTag == 0) {
    		microPullListViewNew.setVisibility(View.VISIBLE);
    		microPullListViewRec.setVisibility(View.GONE);
    		if (microListViewAdapterNew == null) {
    			new Handler().postDelayed(new Runnable() {
    				
    				@Override
    				public void run() {
    					// The dialog is shown inside the delayed task, just before the load whose
    					// setMark callback hides it.
    					mActivity.showLoadingDialog(true);
    					doNormalLoadData(false);
    				}
    			}, 200);
			} 
    		
    	} else {
    		microPullListViewNew.setVisibility(View.GONE);
    		microPullListViewRec.setVisibility(View.VISIBLE);
    		if (microListViewAdapterRec == null) {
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
    
   public String getType(){
	   return type; 
   }
    
    class MicroListOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// curTag is set before changeMicroListTag because that method reads it to choose the
			// list to show and load.
			switch (arg0) {
			case 0:
				curTag = 0;
				changeMicroListTag();
				// Lets the owning list fragment reflect which sort the visible page uses.
				commonListFragment.isNewSel(true);
				break;

			case 1:
				curTag = 1;
				changeMicroListTag();
				commonListFragment.isNewSel(false);
				break;
			}
		}
    	
    }
    

    // 监听器 头部分类选择
   class HeaderTextOnclickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Only the visible page reloads now. The other page's adapter is cleared so it reloads
		// with the new category when next shown. For example, clicking slot two on page 0 clears
		// the ranked adapter, and swiping to page 1 then triggers its load.
		if (curTag == 0) {
			microListViewAdapterRec = null;
		} else {
			microListViewAdapterNew = null;
		}
		mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
		switch (v.getId()) {
		case R.id.micro_first:
			selChannelIndex = -1;
			pageType = "listPage";
			
			// programId and type must be assigned before doNormalLoadData, which reads both when
			// building the request.
			programId = firstPro.getProgramTypeId();
			type = firstPro.getItemsName();
			doNormalLoadData(false);
			changeHeaderText(selChannelIndex, null);
			break;
		case R.id.micro_second:
			selChannelIndex = -2;
			pageType = "listPage";
			programId = secondPro.getProgramTypeId();
			type = secondPro.getItemsName();
			doNormalLoadData(false);
			changeHeaderText(selChannelIndex, null);
			break;
		case R.id.micro_third:
			selChannelIndex = -3;
			pageType = "listPage";
			programId = thirdPro.getProgramTypeId();
			type = thirdPro.getItemsName();
			doNormalLoadData(false);
			changeHeaderText(selChannelIndex, null);
			break;
		case R.id.micro_fourth:
			selChannelIndex = -4;
			pageType = "listPage";
			programId = fourthPro.getProgramTypeId();
			type = fourthPro.getItemsName();
			doNormalLoadData(false);
			changeHeaderText(selChannelIndex, null);
			break;
		}
	}
	   
   }
   
   class SortTextOnclickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		try {
			// The sort popup closes first; the page change below then reaches onPageSelected,
			// which updates curTag and loads if needed.
			if (sortPopWindow != null & sortPopWindow.isShowing()) {
				sortPopWindow.dismiss();
			}
			// Exceptions in this handler are swallowed without logging.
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
    * 设置头部点击状态
    * @param index 顶部分类索引（-1 到 -4），其他值不选中顶部分类
    * @param list 弹出层中的一行分类，第一个为选中项；可为 null
    */
   private void changeHeaderText(int index, List<TextView> list) {
 		// First resets all four header slots to the unselected colours; a chosen one is
 		// highlighted at the end.
 		firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
 		((RelativeLayout)firstText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
 		secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
 		((RelativeLayout)secondText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
 		thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
 		((RelativeLayout)thirdText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
 		fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
 		((RelativeLayout)fourthText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
 		
 		if (lineView != null) {
 			CommonUtils.findViews(mActivity,lineView);
 		}
 		
 		// The first view in the list is highlighted and the rest are reset. ChannelView callers
 		// put the clicked view first.
 		if (list != null) {
 			for(int i = 0; i < list.size(); i++){
 				TextView view = list.get(i);
 				if (i == 0) {
 					view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
 					((RelativeLayout)view.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
				} else {
					view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
	 				((RelativeLayout)view.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
				}
 			}
 		}
 		
 		// Values -1 to -4 highlight header slots one to four. ChannelView passes 0, which leaves
 		// every header slot unselected while its popup entry is highlighted.
 		switch(index) {
 		case -1:
 			firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout)firstText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;
			
 		case -2:
 			secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout)secondText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;

 		case -3:
 			thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout)thirdText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;

 		case -4:
 			fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
			((RelativeLayout)fourthText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			break;
 		}
	}
   
   
   /**
    * 设置排序弹出层的选中状态：最新（1）／最热（2）
    */
   private void changeSortSelect(int newOrhot) {
		// Both options are reset first, so a value other than 1 or 2 leaves neither highlighted.
		newText.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		hotText.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		
		newText.setTextColor(getResources().getColor(R.color.sbc_header_text));
		hotText.setTextColor(getResources().getColor(R.color.sbc_header_text));
		
		switch(newOrhot) {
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
   
   /**
    * One popup row of up to four categories. The isPopBotom flag chooses which of two bottom
    * images the row shows.
    */
   class ChannelView extends LinearLayout {

	private TextView firstText, secondText, thirdText, fourthText;
	private List<ProgramType> list;
	private Context con;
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
	 * initView inflates the row layout, fills one slot per list entry and attaches the inflated
	 * view to this layout. The switch covers positions 0 to 3; initPopupWindow passes lists of one
	 * to four entries, so unused slots keep their layout text and get no listener.
	 */
	private void initView() {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(con);
		View view = inflater.inflate(R.layout.channel_items, null);
		// These finals shadow the fields of the same names; the click handlers capture them to
		// restyle the whole row.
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
						// The clicked view goes first because changeHeaderText highlights element
						// 0. Passing index 0 unselects all four header slots.
						List<TextView> list = new ArrayList<TextView>();
						list.add(firstText);
						list.add(secondText);
						list.add(thirdText);
						list.add(fourthText);
						changeHeaderText(0, list);
						// As with the header slots, only the visible page reloads now; the other
						// page is cleared to reload when shown.
						if (curTag == 0) {
							microListViewAdapterRec = null;
						} else {
							microListViewAdapterNew = null;
						}
						pageType = "listPage";
						mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
						myPopWindow.dismiss();
						// type becomes the category's (possibly truncated) name, which is also the
						// "mark" value used by the cache and setMark.
						programId = item.getProgramTypeId();
						type = item.getItemsName();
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
						if (curTag == 0) {
							microListViewAdapterRec = null;
						} else {
							microListViewAdapterNew = null;
						}
						pageType = "listPage";
						myPopWindow.dismiss();
						programId = item.getProgramTypeId();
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
						List<TextView> list = new ArrayList<TextView>();
						list.add(thirdText);
						list.add(firstText);
						list.add(secondText);
						list.add(fourthText);
						changeHeaderText(0, list);
						if (curTag == 0) {
							microListViewAdapterRec = null;
						} else {
							microListViewAdapterNew = null;
						}
						pageType = "listPage";
						myPopWindow.dismiss();
						programId = item.getProgramTypeId();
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
						List<TextView> list = new ArrayList<TextView>();
						list.add(fourthText);
						list.add(firstText);
						list.add(secondText);
						list.add(thirdText);
						changeHeaderText(0, list);
						if (curTag == 0) {
							microListViewAdapterRec = null;
						} else {
							microListViewAdapterNew = null;
						}
						pageType = "listPage";
						myPopWindow.dismiss();
						programId = item.getProgramTypeId();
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
    * Binds chanList entries into rows, truncating names to four characters and highlighting the
    * row whose position equals selChannelIndex.
    */
   class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {
		
		public ChannelAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			ChannelHolder holder ;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.sort_channel_content, null);
				holder = new ChannelHolder();
				holder.commonSelName = (TextView) contentView.findViewById(R.id.common_sel_name);
				holder.commonSelLayout = (RelativeLayout) contentView.findViewById(R.id.common_sel_layout);
				holder.commonSelName.setVisibility(View.VISIBLE);
				contentView.setTag(holder);
			} else {
				holder = (ChannelHolder) contentView.getTag();
			}
			
			ProgramType programType = chanList.get(arg0);
			String channelNameString = programType.getItemsName();
			if (channelNameString != null && !"".equals(channelNameString) && channelNameString.length() >= 4) {
				channelNameString = channelNameString.substring(0, 4);
			}
			
			holder.commonSelName.setText(channelNameString);
			if (arg0 == selChannelIndex) {
				holder.commonSelName.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
				holder.commonSelLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
			} else {
				holder.commonSelName.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
				holder.commonSelLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
			}
			return contentView;
		}

		@Override
		public long getItemId(int position) {
			// Reports the entry's getProgramId value as the row id.
			return chanList.get(position).getProgramId();
		}
   }
/**
 * Caches the row's layout and name view so recycled rows skip findViewById.
 */
class ChannelHolder {
	RelativeLayout commonSelLayout;
	TextView commonSelName;
}

}
