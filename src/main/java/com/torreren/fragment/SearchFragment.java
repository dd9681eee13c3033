/*
 * Drives a search screen inside a BaseActivity: a start layer with server-supplied hot keywords
 * and a locally stored history dropdown, a results layer with one tab per content category, and a
 * recommendation layer used when nothing matches. Submitting a keyword goes through search, then
 * getKeyWordsNum, which saves the history entry and asks the server for per-category counts. The
 * categories with results become tabs, searchAndLoad fetches or re-shows the selected tab's list,
 * and onMore with loadMore appends further pages of 20. The keyword, tab lists, count map, current
 * tab index and the six result lists are shared fields that these steps read and write on the main
 * thread. Capture results come back through a callback registered on the activity, and
 * dealWorkGetRes routes them to a search, a detail page, a web page or a plain message.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.activity.CaptureActivity;
import com.torreren.activity.PushHandleActivity;
import com.torreren.adapter.ScrellistAdapter;
import com.torreren.adapter.SearchBookItemAdaopter;
import com.torreren.adapter.SearchLiveItemAdapter;
import com.torreren.adapter.SearchMicroblogItemAdapter;
import com.torreren.adapter.SearchNetVideoItemAdapter;
import com.torreren.adapter.SearchSubjectItemAdapter;
import com.torreren.adapter.SearchVideoItemAdapter;
import com.torreren.adapter.SubjectDetailsVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Book;
import com.torreren.pojos.CustomerSearch;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.SearchHeaderPojo;
import com.torreren.pojos.SearchLiveItem;
import com.torreren.pojos.SearchMicroblogItem;
import com.torreren.pojos.SearchNetVideoItem;
import com.torreren.pojos.SearchSubjectItem;
import com.torreren.pojos.SearchVideoItem;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.KeywordsFlow;
import com.torreren.views.NavigationHorizontalScrollView;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.PullToRefreshListView.OnPullDownListener;
import com.torreren.views.SearchBottomAdsView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the capture button and as the pull list's OnPullDownListener,
 * which is how onMore gets called.
 */
public class SearchFragment extends BaseFragment implements OnClickListener,OnPullDownListener{
	/**
	 * Set to the last instance whose onCreateView ran and returned by getInStance; it is null
	 * until then and is never cleared here.
	 */
	private static SearchFragment inStance;
	private BaseActivity mActivity;
	private RelativeLayout firstLayer;
	private RelativeLayout secondLayer;
	private TextView search_cancel;
	private Button drCodeSearch;
	private Button mBtnDelete;
	/**
	 * Keyword of the current search. Tab clicks, searchAndLoad and loadMore all send this value,
	 * so it must be set before any of them run.
	 */
	private String keyWord;
	private AutoCompleteTextView mTxtSearch;
	private ViewGroup root;
	private RelativeLayout thridLayer;
	private KeywordsFlow hotFlow;
	//搜索出来的条目总结果
	private SearchHeaderPojo searchHeader;
	//搜索结果类型标题列表
	private List<String> searchHeaderList;
	/**
	 * searchHeaderList, searchHeaderNameList and searchHeaderMap are rebuilt together on each
	 * count response. The two lists are parallel and indexed by tab position, and the map gives
	 * each category key's count as the server's string.
	 */
	private List<String> searchHeaderNameList;  //当前该类型搜索结果的名称，比如直播对应是直播
	private Map<String,String> searchHeaderMap;
	//当前是在哪个搜索结果类型的界面
	private int curSearchModelIndex;
	/**
	 * Stays null until initCustomerSearch runs on the first request to show the history dropdown.
	 */
	private ScrellistAdapter scrlAdapter;
	/**
	 * Holds up to ten history entries read from the "searchHistory" preferences and is rebuilt by
	 * setSearchHistoryList.
	 */
	private List<CustomerSearch> searchHistoryList;
	private LinearLayout adsViewLayout;
	private SearchBottomAdsView adsView;
	//搜索结果页面
	private boolean isInSearchContentPage = false;
	/**
	 * One pull list is shared by all six categories, and searchAndLoad swaps its adapter and item
	 * listener whenever the tab changes.
	 */
	private PullToRefreshListView searchResultListView;
	//头部流动专辑列表
	private NavigationAdapter searchHeaderAdapter;
	private NavigationHorizontalScrollView searchResultHeader;
	//记录搜索结果的列表适配器、结果列表
	private SubjectDetailsVideoAdapter recommendAdpater;
	private SearchLiveItemAdapter liveItemAdapter;
	/**
	 * Each searched list holds every page loaded so far for its category. search replaces all six
	 * with empty lists, and a non-empty list means its tab is shown from memory instead of being
	 * fetched again.
	 */
	private List<SearchLiveItem> searchedLiveItemList;
	private SearchBookItemAdaopter bookItemAdapter;
	private List<Book> searchedBookItemList;
	private SearchVideoItemAdapter videoItemAdapter;
	private List<SearchVideoItem> searchedVideoItemList;
	private SearchNetVideoItemAdapter netVideoItemAdapter;
	private List<SearchNetVideoItem> searchedNetVideoItemList;
	private SearchMicroblogItemAdapter microblogItemAdapter;
	private List<SearchMicroblogItem> searchedMicroblogItemList;
	private SearchSubjectItemAdapter subjectItemAdapter;
	private List<SearchSubjectItem> searchedSubjectItemList;
	
	/**
	 * srrlListView and srrlListViewCon are found lazily by initCustomerSearch, so code that
	 * touches the container checks it for null first.
	 */
	private ListView srrlListView;
	private LinearLayout srrlListViewCon;
	
	/**
	 * Callback handed to the activity so that capture results reach dealWorkGetRes; it is
	 * reassigned on each onCreateView.
	 */
	private BaseActivity.IDRCodeMethod rIDRCodeMethod;

	//二维码扫描获取到的跳转对象
	private PushBean jumpDD = null;
	@Override
	public void onAttach(Activity activity) {
		// Because of this cast the fragment only works inside a BaseActivity; any other host makes
		// it throw ClassCastException.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated tree is kept across onCreateView calls, so initUI and its listeners run
		// only once. If the old root is still attached to a previous container it is detached
		// first, because Android refuses to add a view that already has a parent.
		if ( root == null){
			root = (ViewGroup) inflater.inflate(R.layout.search, container, false);
			initUI();
		}else if(root.getParent() != null){
			((ViewGroup)root.getParent()).removeView(root);
		}
		refreshUI();
		rIDRCodeMethod = new BaseActivity.IDRCodeMethod() {
			
			@Override
			public void drCodeMethod(int requestCode, int resultCode, Intent data) {
				// Only resultCode 20 is acted on and requestCode is not checked. The format extra
				// is passed along, but dealWorkGetRes decides everything from the result text
				// alone.
				if (20 == resultCode) {
		        	String format = data.getExtras().getString("format");
		            String result = data.getExtras().getString("result");	            
		            dealWorkGetRes(format,result);
	        	}
			}
		};
		mActivity.setiDRCodeMethod(rIDRCodeMethod);
		inStance=this;
		
		// With no network the error panel is shown at once, and the layers keep whatever state
		// they already had.
		if(!CommonUtils.isNetOk(mActivity)){
			NetErrorShow();
		}
		return root;
	}
	

	@Override
	public void onPause() {
		// Hides the soft keyboard so it is not left open after the fragment pauses.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mActivity.setShowHeader(false);
		// The hot keyword list is fetched again on every resume, and its callback also closes the
		// loading dialog that initUI opens.
		setHotSearchList();
		refreshUI();
		// refreshUI has just hidden the back button, so it is shown again when the fragment
		// resumes on the results layer.
		if(isInSearchContentPage){
			mActivity.setHideBackButton(false);
		}
		// Title size and text are applied a second time, 400 ms later on the main thread, on top
		// of what refreshUI set.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mActivity.setTittleTextSize(20);// 设置导航栏标题字体大小
				mActivity.setTittle("搜索");
			}
		}, 400);
		
		// Rereads the stored history so the dropdown matches the preferences.
		setSearchHistoryList();
		
	}
	@Override
	public void onDestroy() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);
		// Restores the activity header that refreshUI and onResume hide.
		mActivity.setShowHeader(true);
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in three steps. An open history dropdown closes first, then the results
		// layer returns to the start layer, and only otherwise is false returned so that the
		// activity processes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (srrlListViewCon != null && srrlListViewCon.getVisibility() == View.VISIBLE) {
				mActivity.showMenu(false);
				srrlListViewCon.setVisibility(View.GONE);
				return true;
			}else {
				if(isInSearchContentPage){
					cancelSearch();
					return true;
				}
				mActivity.baseHandler.obtainMessage(2);
				return false;
			}
			
		}
		return false;
	}
	private void refreshUI(){
		// Puts the activity chrome into the search state: a fixed title, the logo, recent view,
		// search box, sort bar and back button hidden, and the menu off. It runs from both
		// onCreateView and onResume, so it overrides whatever the previous screen set.
		mActivity.setTittleTextSize(20);// 设置导航栏标题字体大小
		mActivity.setTittle("搜索");
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.showMenu(false);
		mActivity.setHideBackButton(true);
		mActivity.setShowHeader(false);
	}
	private void initUI() {
		// The loading dialog opened here is closed by the hot-keyword callback that onResume
		// starts.
		mActivity.showLoadingDialog(true);
		firstLayer = (RelativeLayout) root.findViewById(R.id.search_content);
		secondLayer = (RelativeLayout) root.findViewById(R.id.second_layer);
		thridLayer = (RelativeLayout) root.findViewById(R.id.thrid_layer);
		search_cancel = (TextView) root.findViewById(R.id.search_cancel);
		drCodeSearch = (Button) root.findViewById(R.id.drCode_button);
		mBtnDelete = (Button) root.findViewById(R.id.delete);
		// initListView must run before any search, because searchAndLoad and onMore use the list
		// view and adapters it creates.
		initListView();
		mTxtSearch = (AutoCompleteTextView) root.findViewById(R.id.search);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);
		drCodeSearch.setOnClickListener(this);
		mTxtSearch.setImeOptions( EditorInfo.IME_ACTION_SEARCH);
		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action counts as a submit. The text is trimmed, so input made only of
				// spaces shows the hint toast instead of searching. Returning true consumes the
				// action in both cases.
				if(mTxtSearch.getText()!=null && !"".equals(mTxtSearch.getText().toString().trim())){
					keyWord = mTxtSearch.getText().toString().trim();
					
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0); 
					mTxtSearch.clearFocus();
					search(keyWord);
				}else{
					ToaskShow.showToast(mActivity, getResources().getString(R.string.search_insert_tip),0);
				}
				return true;
			}
		});
		// scrlAdapter does not exist yet at this point, so searchHistoryList is filled but the
		// adapter update inside setSearchHistoryList ends in its catch block.
		setSearchHistoryList();
		mBtnDelete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mTxtSearch.getEditableText().clear();
			}
		});
		mTxtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Gaining focus while history exists toggles the dropdown through
				// showCustomerSearch and keeps the keyboard hidden. With no history, nothing
				// happens.
				if (hasFocus && searchHistoryList != null && searchHistoryList.size() > 0) {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);
						
					showCustomerSearch();
				}
			}});
		mTxtSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Unlike the focus handler, this only opens the dropdown and never closes it, and
				// it does nothing on the results layer.
				if (searchHistoryList != null && searchHistoryList.size() > 0 && !isInSearchContentPage) {
						
					if(srrlListViewCon == null){
						initCustomerSearch();
					}
					if(srrlListViewCon.getVisibility() != View.VISIBLE){
						try {
							if (scrlAdapter != null) {
								scrlAdapter.setHistoryArr(searchHistoryList);
								scrlAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
						mActivity.showMenu(false);
						srrlListViewCon.setVisibility(View.VISIBLE);
					}
				}
			}});
		search_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same three-step order as onKeyDown. On the start layer a synthetic
				// back KeyEvent is sent to the activity, so leaving works as it does with the
				// hardware key.
				if (srrlListViewCon != null && srrlListViewCon.getVisibility() == View.VISIBLE) {
					mActivity.showMenu(false);
					srrlListViewCon.setVisibility(View.GONE);
				}else{
					if(isInSearchContentPage){
						cancelSearch();
					}else{
						mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.KEYCODE_BACK,-9999999));
					}
				}
			}
		});
	}
	private void cancelSearch(){
		// Returns from the results or recommendation layer to the start layer and clears the box.
		// The loaded result lists are kept until the next search replaces them.
		isInSearchContentPage = false;
		mActivity.setHideBackButton(true);
		firstLayer.setVisibility(View.VISIBLE);
		secondLayer.setVisibility(View.GONE);
		thridLayer.setVisibility(View.GONE);
		mTxtSearch.getEditableText().clear();
		InputMethodManager iManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		iManager.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);
		setSearchHistoryList();
	
	}
			
	private void initListView() {
		searchResultListView = (PullToRefreshListView) root.findViewById(R.id.search_pull_list);
		// The adapters are created once here and receive their item lists later, through
		// setResultList in the first-page callbacks.
		searchResultListView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
		searchResultListView.getListView().setDividerHeight(1);
		liveItemAdapter = new SearchLiveItemAdapter(mActivity);
		bookItemAdapter = new SearchBookItemAdaopter(mActivity);
		videoItemAdapter = new SearchVideoItemAdapter(mActivity);
		netVideoItemAdapter = new SearchNetVideoItemAdapter(mActivity);
		microblogItemAdapter = new SearchMicroblogItemAdapter(mActivity);
		subjectItemAdapter = new SearchSubjectItemAdapter(mActivity);
		
		searchResultListView.setHideHeader();
		// Registers this fragment for the pull list's callbacks, which is how further pages get
		// requested through onMore.
		searchResultListView.setOnPullDownListener(SearchFragment.this);
		
		searchResultHeader = (NavigationHorizontalScrollView) root.findViewById(R.id.search_result_header_scroll);
		searchResultHeader.setImageView((ImageView) root.findViewById(R.id.scroll_pre), (ImageView) root.findViewById(R.id.scroll_next));
		searchResultHeader.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
			@Override
			public void click(int position) {
				// curSearchModelIndex must be updated before searchAndLoad, because its in-memory
				// branch looks up the tab's count by that index.
				mActivity.showLoadingDialog(true);
				curSearchModelIndex = position;
				searchAndLoad(keyWord, searchHeaderList.get(curSearchModelIndex));
				searchHeaderAdapter.setCurSel(curSearchModelIndex);
				searchHeaderAdapter.notifyDataSetChanged();


			}
		});
	}
	private void search(String keyword) {
		// A null keyword is ignored. Otherwise the screen switches to the results layer and all
		// six result lists are replaced with empty ones, so every tab of the new search is fetched
		// fresh. The counts request then decides which tabs exist.
		if(keyword != null){
			  keyWord = keyword;
			    isInSearchContentPage = true;//标记当前页面为搜索结果页面
				if(srrlListViewCon != null && srrlListViewCon.getVisibility() == View.VISIBLE){
					srrlListViewCon.setVisibility(View.GONE);
				}
				mBtnDelete.setVisibility(View.VISIBLE);
				
				firstLayer.setVisibility(View.GONE);
				thridLayer.setVisibility(View.GONE);
				secondLayer.setVisibility(View.VISIBLE);
				
				mActivity.showLoadingDialog(true);
				
				searchedLiveItemList  = new ArrayList<SearchLiveItem>();
				searchedBookItemList = new ArrayList<Book>();
				searchedVideoItemList = new ArrayList<SearchVideoItem>();
				searchedNetVideoItemList = new ArrayList<SearchNetVideoItem>();
				searchedMicroblogItemList = new ArrayList<SearchMicroblogItem>();
				searchedSubjectItemList  = new ArrayList<SearchSubjectItem>();
				
				getKeyWordsNum(keyword);
		}
	}
	/**
	 * Saves the keyword to history and asks the server, with cls Search_result, how many results
	 * each category has. The attribute names go to DataLoadAsyncTask together with
	 * SearchHeaderPojo.
	 */
	private void getKeyWordsNum(final String keyWord){
		if(!CommonUtils.isNetOk(mActivity)){
			mActivity.showLoadingDialog(false);
			NetErrorShow();
		}else{
			//保存搜索记录
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("searchHistory",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			//用时间戳进行排序
			editor.putString(keyWord, keyWord+"_"+(0- new Date().getTime()));
			editor.commit();

			Map<String, Object> historyParam = new HashMap<String, Object>();
			historyParam.put("cls", "Search_result");
			historyParam.put("content", keyWord);
			String[] attrStrings = {"microblog","liveVideo_liveAudio","video_audio","subject","netVideo","book"};
			DataLoadAsyncTask<SearchHeaderPojo> task = new DataLoadAsyncTask<SearchHeaderPojo>(
					mActivity, 
					historyParam, 
					SearchHeaderPojo.class, 
					attrStrings, 
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<SearchHeaderPojo>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<SearchHeaderPojo> result) {
							// A result code of 100 with at least one row is required. Otherwise
							// the recommendation layer is shown together with the network error
							// panel, and no recommendations are requested.
							if(result.getResult() == 100 && result.getResultSet().size() > 0){
									
								// Only the first row of the response is used.
								searchHeader = result.getResultSet().get(0);
								
								searchHeaderList = new ArrayList<String>();
								searchHeaderNameList = new ArrayList<String>();
								searchHeaderMap= new HashMap<String, String>();

								// Tabs are added in this fixed order, and only for categories
								// whose count string is non-empty and parses to more than zero.
								// For example, counts of live "0", video_audio "12" and book "3"
								// give the tabs video_audio and book, which NavigationAdapter
								// labels 点播(12) and 图书(3).
								if(searchHeader.getLiveVideo_liveAudio() != null && searchHeader.getLiveVideo_liveAudio().length()>0 && Integer.parseInt(searchHeader.getLiveVideo_liveAudio()) > 0){
									searchHeaderList.add("liveVideo_liveAudio");
									searchHeaderNameList.add("直播");
									searchHeaderMap.put("liveVideo_liveAudio", searchHeader.getLiveVideo_liveAudio());
								}
								if(searchHeader.getVideo_audio() != null && searchHeader.getVideo_audio().length() > 0 && Integer.parseInt(searchHeader.getVideo_audio()) > 0){
									searchHeaderList.add("video_audio");
									searchHeaderNameList.add("点播");
									searchHeaderMap.put("video_audio", searchHeader.getVideo_audio());
								}
								if(searchHeader.getNetVideo() != null && searchHeader.getNetVideo().length() > 0 && Integer.parseInt(searchHeader.getNetVideo()) > 0){
									searchHeaderList.add("netVideo");
									searchHeaderNameList.add("网络视频");
									searchHeaderMap.put("netVideo", searchHeader.getNetVideo());
								}
								if(searchHeader.getMicroblog() != null && searchHeader.getMicroblog().length() > 0 && Integer.parseInt(searchHeader.getMicroblog()) > 0){
									searchHeaderList.add("microblog");
									searchHeaderNameList.add("第一资讯");
									searchHeaderMap.put("microblog", searchHeader.getMicroblog());
								}
								if(searchHeader.getSubject() != null && searchHeader.getSubject().length() > 0 && Integer.parseInt(searchHeader.getSubject()) > 0){
									searchHeaderList.add("subject");
									searchHeaderNameList.add("精彩专题");
									searchHeaderMap.put("subject", searchHeader.getSubject());
								}
								if(searchHeader.getBook() != null && searchHeader.getBook().length() > 0 && Integer.parseInt(searchHeader.getBook()) > 0){
									searchHeaderList.add("book");
									searchHeaderNameList.add("图书");
									searchHeaderMap.put("book", searchHeader.getBook());
								}
								
								// A new adapter is made for each search, so its highlighted tab
								// starts at index 0 again.
								searchHeaderAdapter = new NavigationAdapter();
								searchResultHeader.setAdapter(searchHeaderAdapter);
								
								//默认加载第一个类型的列表数据
								if (searchHeaderList.size()>0 && searchHeaderList.get(0) != null && searchHeaderList.get(0).length()>0) {

									// The header animation is posted to run 10 ms later on the
									// main thread rather than inside this callback. Only the first
									// tab is loaded automatically; the others load when clicked.
									new Handler().postDelayed(new Runnable() {
										public void run() {
											searchResultHeader.startAnimation(0);// 默认选中第一个
										}
									}, 10);

									curSearchModelIndex = 0;
									searchAndLoad(keyWord,searchHeaderList.get(0));
								}else{
									// No category has results, so the recommendation layer
									// replaces the results layer.
									secondLayer.setVisibility(View.GONE);
									thridLayer.setVisibility(View.VISIBLE);
									searchRecommend();
								}
							}else{
								secondLayer.setVisibility(View.GONE);
								thridLayer.setVisibility(View.VISIBLE);
								mActivity.showLoadingDialog(false);
								NetErrorShow();				
							}
						}
						
					});
			
			task.execute();
		}
	}
	/**
	 * Maps a category key to the code the switches in searchAndLoad and onMore use:
	 * liveVideo_liveAudio 0, video_audio 2, netVideo 3, microblog 7, subject 8, book 9. Any other
	 * string gives -1, which matches no case, so nothing is loaded.
	 */
	private int checkSearchHeaderText(String header){
		int result = -1;
		if(header.equals("liveVideo_liveAudio")){
			result = 0;
		}else if(header.equals("video_audio")){
			result = 2;
		}else if(header.equals("netVideo")){
			result = 3;
		}else if(header.equals("microblog")){
			result = 7;
		}else if(header.equals("subject")){
			result = 8;
		}else if(header.equals("book")){
			result = 9;
		}
		
		return result;
	}
	/**
	 * Shows one category in the shared list. Each case either re-attaches the adapter over an
	 * already loaded list, using the count in searchHeaderMap to decide whether more pages exist,
	 * or requests the first 20 rows with beginNum 0. Either way the list's item click listener is
	 * replaced with the one for this category.
	 */
	private void searchAndLoad(String keyWord,String type) {
		Map<String, Object> videoParam = new HashMap<String, Object>();
		switch (checkSearchHeaderText(type)) {
		case 0://直播
			// With items in memory no request is made, because the adapter already holds this list
			// from its earlier setResultList. For example, a count of "45" with 20 rows loaded
			// shows the footer and enables auto fetch from 20; with all 45 loaded, both are turned
			// off.
			if (searchedLiveItemList != null && searchedLiveItemList.size() > 0) {
				searchResultListView.getListView().setAdapter(liveItemAdapter);
				liveItemAdapter.notifyDataSetChanged();
				
				if (Integer.parseInt(searchHeaderMap.get(searchHeaderList.get(curSearchModelIndex))) > searchedLiveItemList.size()) {
					searchResultListView.setShowFooter();
					searchResultListView.enableAutoFetchMore(true,searchedLiveItemList.size());
				}else {
					searchResultListView.setHideFooter();
					searchResultListView.enableAutoFetchMore(false,searchedLiveItemList.size());
				}
			}else {
				videoParam.put("cls", "Search_resultList");
				videoParam.put("content", keyWord);
				videoParam.put("programType", type);
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", 0);
				videoParam.put("step", 20);
				videoParam.put("sort", "createTime");
				videoParam.put("dir", "desc");
				String[] liveVideoStrings = {"liveVideoId", "programName", "flagImg", "programType"};
				DataLoadAsyncTask<SearchLiveItem> liveVideoTask = new DataLoadAsyncTask<SearchLiveItem>(
						mActivity, videoParam, SearchLiveItem.class , liveVideoStrings, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<SearchLiveItem>() {

							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<SearchLiveItem> result) {
								// In the callback the server's total count, not the tab's count,
								// decides whether more pages follow. An empty or failed response
								// hides the list and shows a toast, and the loading dialog is
								// closed in every case.
								if (result.getResult() == 100 && result.getResultSet().size()>0) {
									searchResultListView.setVisibility(View.VISIBLE);
									// Rows go into the list that search created empty, and that
									// same list object is handed to the adapter, so pages added
									// later by loadMore appear through it.
									searchedLiveItemList.addAll(result.getResultSet());
									searchResultListView.getListView().setAdapter(liveItemAdapter);
									
									liveItemAdapter.setResultList(searchedLiveItemList);
									liveItemAdapter.notifyDataSetChanged();
									
									if (result.getTotalCount() > searchedLiveItemList.size()) {
										searchResultListView.setShowFooter();
										searchResultListView.enableAutoFetchMore(true,searchedLiveItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}else {
										searchResultListView.setHideFooter();
										searchResultListView.enableAutoFetchMore(false,searchedLiveItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}
								}else {
									searchResultListView.setVisibility(View.GONE);
									Toast.makeText(mActivity,R.string.search_loadFail, Toast.LENGTH_LONG).show();
								}
								mActivity.showLoadingDialog(false);
							}
						});
				liveVideoTask.execute();
			}
			searchResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Positions are shifted by one, so position 1 opens the first item. A
					// programType of liveAudio opens the audio detail page, and any other type
					// opens the live TV detail page.
					if (searchedLiveItemList.get(position-1).getProgramType().equals("liveAudio") && searchedLiveItemList.size() > 0) {
						//音频
						Bundle bundle =new Bundle();
						bundle.putString("liveAudio",searchedLiveItemList.get(position-1).getLiveVideoId());
						LiveAudioDetailFragment audioDetailsFragment = new LiveAudioDetailFragment();
						audioDetailsFragment.setArguments(bundle);
						mActivity.loadFragment(audioDetailsFragment, true);
					}else{
						//视频
						LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, searchedLiveItemList.get(position-1).getLiveVideoId());
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
					
				}
			});
			break;
		case 2://点播
			// Follows the same flow as the live case, except that the first page is sorted by
			// playTime.
			if (searchedVideoItemList != null && searchedVideoItemList.size() > 0) {
				searchResultListView.getListView().setAdapter(videoItemAdapter);
				videoItemAdapter.notifyDataSetChanged();
				
				if (Integer.parseInt(searchHeaderMap.get(searchHeaderList.get(curSearchModelIndex)))>searchedVideoItemList.size()) {
					searchResultListView.setShowFooter();
					searchResultListView.enableAutoFetchMore(true,searchedVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
				}else {
					searchResultListView.setHideFooter();
					searchResultListView.enableAutoFetchMore(false,searchedVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
				}
			}else {
				videoParam.put("cls", "Search_resultList");
				videoParam.put("content", keyWord);
				videoParam.put("programType", type);
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", 0);
				videoParam.put("step", 20);
				videoParam.put("sort", "playTime");
				videoParam.put("dir", "desc");
				String[] videoStrings = {"videoId", "videoName", "videoImg", "playTime","contentType", "programName" };
				DataLoadAsyncTask<SearchVideoItem> videoTask = new DataLoadAsyncTask<SearchVideoItem>(
						mActivity, videoParam, SearchVideoItem.class , videoStrings, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<SearchVideoItem>() {

							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<SearchVideoItem> result) {
								if (result.getResult() == 100 && result.getResultSet().size()>0) {
									searchResultListView.setVisibility(View.VISIBLE);
									searchedVideoItemList.addAll(result.getResultSet());
									searchResultListView.getListView().setAdapter(videoItemAdapter);
									
									videoItemAdapter.setResultList(searchedVideoItemList);
									videoItemAdapter.notifyDataSetChanged();
									
									if (result.getTotalCount() > searchedVideoItemList.size()) {
										searchResultListView.setShowFooter();
										searchResultListView.enableAutoFetchMore(true,searchedVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}else {
										searchResultListView.setHideFooter();
										searchResultListView.enableAutoFetchMore(false,searchedVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}
									
								}else {
									searchResultListView.setVisibility(View.GONE);
									Toast.makeText(mActivity,R.string.search_loadFail, Toast.LENGTH_LONG).show();
								}
								mActivity.showLoadingDialog(false);
							}
						});
				videoTask.execute();
				
			}
						
			searchResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (searchedVideoItemList.size()>0) {
						// A contentType of video opens the TV on-demand page. Any other type opens
						// the audio detail page with the item id under programId.
						if(searchedVideoItemList.get(position-1).getContentType().equals("video")){
							Log.i(TAG, "电视点播节目");
							TvDemandDetailsFragment tvDemandDetailsFragment = new TvDemandDetailsFragment();
							Bundle bundle = new Bundle();
							bundle.putString("tvDemand_videoId",searchedVideoItemList.get(position-1).getVideoId());
							tvDemandDetailsFragment.setArguments(bundle);
							mActivity.loadFragment(tvDemandDetailsFragment, true);
						}else{
							//音频
							Bundle bundle =new Bundle();
							bundle.putString("programId",searchedVideoItemList.get(position-1).getVideoId());
							bundle.putString("from", "Collection");
							AudioDetailFragment audioDetailsFragment = new AudioDetailFragment();
							audioDetailsFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailsFragment, true);
							
						}
					}
				}
			});
			
			break;
		case 3://网络视频
			// Net video results also sort by playTime, and every item opens NetVideoDetailFragment
			// with from set to Collection.
			if (searchedNetVideoItemList != null && searchedNetVideoItemList.size() > 0) {
				searchResultListView.getListView().setAdapter(netVideoItemAdapter);
				netVideoItemAdapter.notifyDataSetChanged();
				
				if (Integer.parseInt(searchHeaderMap.get(searchHeaderList.get(curSearchModelIndex))) > searchedNetVideoItemList.size()) {
					searchResultListView.setShowFooter();
					searchResultListView.enableAutoFetchMore(true,searchedNetVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
				}else {
					searchResultListView.setHideFooter();
					searchResultListView.enableAutoFetchMore(false,searchedNetVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
				}
			}else {
				videoParam.put("cls", "Search_resultList");
				videoParam.put("content", keyWord);
				videoParam.put("programType", type);
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", 0);
				videoParam.put("step", 20);
				videoParam.put("sort", "playTime");
				videoParam.put("dir", "desc");
				String[] netVideoStrings = {"videoId", "videoName", "videoImg", "customerCollectionId", "playTime", "programName", "channel", "program", "videoLong","contentType" };
				DataLoadAsyncTask<SearchNetVideoItem> loadResultsTask = new DataLoadAsyncTask<SearchNetVideoItem>(
						mActivity, videoParam, SearchNetVideoItem.class , netVideoStrings, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<SearchNetVideoItem>() {

							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<SearchNetVideoItem> result) {
								if (result.getResult() == 100 && result.getResultSet().size()>0) {
									searchResultListView.setVisibility(View.VISIBLE);
									searchedNetVideoItemList.addAll(result.getResultSet());
									searchResultListView.getListView().setAdapter(netVideoItemAdapter);
									
									netVideoItemAdapter.setResultList(searchedNetVideoItemList);
									netVideoItemAdapter.notifyDataSetChanged();
									
									if (result.getTotalCount() > searchedNetVideoItemList.size()) {
										searchResultListView.setShowFooter();
										searchResultListView.enableAutoFetchMore(true,searchedNetVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}else {
										searchResultListView.setHideFooter();
										searchResultListView.enableAutoFetchMore(false,searchedNetVideoItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}
								}else {
									searchResultListView.setVisibility(View.GONE);
									Toast.makeText(mActivity,R.string.search_loadFail, Toast.LENGTH_LONG).show();
								}
								mActivity.showLoadingDialog(false);
							}
						});
				loadResultsTask.execute();
			}
			
			
			
			searchResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (searchedNetVideoItemList.size() > 0) {
						Log.i(TAG, "跳转到网络视频详情页");
						Bundle bundle = new Bundle();
						bundle.putString("videoId", searchedNetVideoItemList.get(position-1).getVideoId());
						bundle.putString("from", "Collection");
						NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
						netVideoDetailFragment.setArguments(bundle);
						mActivity.loadFragment(netVideoDetailFragment, true);
					}
				}
			});
			break;
		case 7://微博
			// Microblog results sort by createTime and open MicroblogDetailsFragment by
			// microblogId.
			if(searchedMicroblogItemList != null && searchedMicroblogItemList.size() > 0){
				searchResultListView.getListView().setAdapter(microblogItemAdapter);
				microblogItemAdapter.notifyDataSetChanged();
				
				//判断数据是否都加载完毕
				if (Integer.parseInt(searchHeaderMap.get(searchHeaderList.get(curSearchModelIndex))) > searchedMicroblogItemList.size()) {
					// 设置显示footer
					searchResultListView.setShowFooter();
					// 允许自动加载并把当前编号设置为性情listview默认编号
					searchResultListView.enableAutoFetchMore(true, searchedMicroblogItemList.size());
				}else {
					searchResultListView.setHideFooter();
					searchResultListView.enableAutoFetchMore(false, searchedMicroblogItemList.size());
				}
			}else{
				videoParam.put("cls", "Search_resultList");
				videoParam.put("content", keyWord);
				videoParam.put("programType", type);
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", 0);
				videoParam.put("step", 20);
				videoParam.put("sort", "createTime");
				videoParam.put("dir", "desc");
				String[] microblogStrings = {"microblogId", "microblogName", "microblogType",
						"createTime", "microblogContent", "flagImgBak", "businessType","microblogTypeName" };
				DataLoadAsyncTask<SearchMicroblogItem> loadResultsTask = new DataLoadAsyncTask<SearchMicroblogItem>(
						mActivity, videoParam, SearchMicroblogItem.class , microblogStrings, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<SearchMicroblogItem>() {

							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<SearchMicroblogItem> result) {
								if (result.getResult() == 100 && result.getResultSet().size()>0) {
									searchResultListView.setVisibility(View.VISIBLE);
									searchedMicroblogItemList.addAll(result.getResultSet());
									searchResultListView.getListView().setAdapter(microblogItemAdapter);
									
									microblogItemAdapter.setResultList(searchedMicroblogItemList);
									microblogItemAdapter.notifyDataSetChanged();
									
									//判断数据是否都加载完毕
									if (result.getTotalCount() > searchedMicroblogItemList.size()) {
										searchResultListView.setShowFooter();
										searchResultListView.enableAutoFetchMore(true,searchedMicroblogItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}else {
										searchResultListView.setHideFooter();
										searchResultListView.enableAutoFetchMore(false,searchedMicroblogItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}
								}else {
									searchResultListView.setVisibility(View.GONE);
									Toast.makeText(mActivity,R.string.search_loadFail, Toast.LENGTH_LONG).show();
								}
								mActivity.showLoadingDialog(false);
							}
						});
				loadResultsTask.execute();
			}
			
			searchResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(searchedMicroblogItemList.size()>0){
						Bundle bundle =new Bundle();
						bundle.putString("microblogId", searchedMicroblogItemList.get(position-1).getMicroblogId());
						MicroblogDetailsFragment microblogDetailsFragment = new MicroblogDetailsFragment();
						microblogDetailsFragment.setArguments(bundle);
						mActivity.loadFragment(microblogDetailsFragment, true);
					}
				}
			});
			break;
		case 8://专题
			// Subject results sort by createTime and open SubjectDetailsFragment by subjectId.
			if(searchedSubjectItemList != null && searchedSubjectItemList.size() > 0){
				searchResultListView.getListView().setAdapter(subjectItemAdapter);
				subjectItemAdapter.notifyDataSetChanged();
				
				//判断数据是否都加载完毕
				if (Integer.parseInt(searchHeaderMap.get(searchHeaderList.get(curSearchModelIndex))) > searchedSubjectItemList.size()) {
					// 设置显示footer
					searchResultListView.setShowFooter();
					// 允许自动加载并把当前编号设置为性情listview默认编号
					searchResultListView.enableAutoFetchMore(true, searchedSubjectItemList.size());
				}else {
					searchResultListView.setHideFooter();
					searchResultListView.enableAutoFetchMore(false, searchedSubjectItemList.size());
				}
			}else{
				videoParam.put("cls", "Search_resultList");
				videoParam.put("content", keyWord);
				videoParam.put("programType", type);
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", 0);
				videoParam.put("step", 20);
				videoParam.put("sort", "createTime");
				videoParam.put("dir", "desc");
				String[] subjectStrings = {"subjectId", "subjectTypeName", "subjectName","flagImg","description" };
				DataLoadAsyncTask<SearchSubjectItem> loadResultsTask = new DataLoadAsyncTask<SearchSubjectItem>(
						mActivity, videoParam, SearchSubjectItem.class , subjectStrings, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<SearchSubjectItem>() {

							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<SearchSubjectItem> result) {
								if (result.getResult() == 100 && result.getResultSet().size()>0) {
									searchResultListView.setVisibility(View.VISIBLE);
									searchedSubjectItemList.addAll(result.getResultSet());
									searchResultListView.getListView().setAdapter(subjectItemAdapter);
									
									subjectItemAdapter.setResultList(searchedSubjectItemList);
									subjectItemAdapter.notifyDataSetChanged();
									
									//判断数据是否都加载完毕
									if (result.getTotalCount() > searchedSubjectItemList.size()) {
										searchResultListView.setShowFooter();
										searchResultListView.enableAutoFetchMore(true,searchedSubjectItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}else {
										searchResultListView.setHideFooter();
										searchResultListView.enableAutoFetchMore(false,searchedSubjectItemList.size());//允许自动加载并把当前编号设置为性情listview默认编号
									}
								}else {
									searchResultListView.setVisibility(View.GONE);
									Toast.makeText(mActivity,R.string.search_loadFail, Toast.LENGTH_LONG).show();
								}
								mActivity.showLoadingDialog(false);
							}
						});
				loadResultsTask.execute();
			}
				
			searchResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(searchedSubjectItemList.size()>0){
						Bundle bundle =new Bundle();
						bundle.putString("subjectId", searchedSubjectItemList.get(position-1).getSubjectId());
						SubjectDetailsFragment subjectDetailsFragment = new SubjectDetailsFragment();
						subjectDetailsFragment.setArguments(bundle);
						mActivity.loadFragment(subjectDetailsFragment, true);
					}
				}
			});
			break;
		case 9://图书
			// Book results sort by createTime and open BookContentFragment.
			if(searchedBookItemList != null && searchedBookItemList.size() > 0){
				searchResultListView.getListView().setAdapter(bookItemAdapter);
				bookItemAdapter.notifyDataSetChanged();
				
				//判断数据是否都加载完毕
				if (Integer.parseInt(searchHeaderMap.get(searchHeaderList.get(curSearchModelIndex))) > searchedBookItemList.size()) {
					// 设置显示footer
					searchResultListView.setShowFooter();
					searchResultListView.enableAutoFetchMore(true, searchedBookItemList.size());
				}else {
					searchResultListView.setHideFooter();
					searchResultListView.enableAutoFetchMore(false, searchedBookItemList.size());
				}
			}else{
				videoParam.put("cls", "Search_resultList");
				videoParam.put("content", keyWord);
				videoParam.put("programType", type);
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", 0);
				videoParam.put("step", 20);
				videoParam.put("sort", "createTime");
				videoParam.put("dir", "desc");
				String[] bookStrings = {"bookId","bookName", "bookImg", "subtitle","belongTypeName","author" };
				DataLoadAsyncTask<Book> bookTask = new DataLoadAsyncTask<Book>(
						mActivity, videoParam, Book.class , bookStrings, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {

							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
								if (result.getResult() == 100 && result.getResultSet().size()>0) {
									searchResultListView.setVisibility(View.VISIBLE);
									searchedBookItemList.addAll(result.getResultSet());
									searchResultListView.getListView().setAdapter(bookItemAdapter);
									
									bookItemAdapter.setResultList(searchedBookItemList);
									bookItemAdapter.notifyDataSetChanged();
									
									//判断数据是否都加载完毕
									if (result.getTotalCount() > searchedBookItemList.size()) {
										searchResultListView.setShowFooter();
										searchResultListView.enableAutoFetchMore(true,searchedBookItemList.size());
									}else {
										searchResultListView.setHideFooter();
										searchResultListView.enableAutoFetchMore(false,searchedBookItemList.size());
									}
								}else {
									searchResultListView.setVisibility(View.GONE);
									Toast.makeText(mActivity,R.string.search_loadFail, Toast.LENGTH_LONG).show();
								}
								mActivity.showLoadingDialog(false);
							}
						});
				bookTask.execute();
			}
				
			searchResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(searchedBookItemList.size() > 0){
						Bundle bundle =new Bundle();
						// The book id is turned into a string with +"" before it goes into the
						// bundle.
						bundle.putString("bookId", searchedBookItemList.get(position-1).getBookId()+"");
						BookContentFragment bookContentFragment = new BookContentFragment();
						bookContentFragment.setArguments(bundle);
						mActivity.loadFragment(bookContentFragment, true);
					}
				}
			});
			break;
		}
		// videoParam is only filled on the fetch branches, whose callbacks close the loading
		// dialog. On the in-memory branch, or for an unknown type, it stays empty and the dialog
		// is closed here instead.
		if (videoParam.isEmpty()) mActivity.showLoadingDialog(false);
		
	}
	private void searchRecommend() {
		// Fills the recommendation layer with the first 20 videos flagged searchReco, ordered by
		// orders ascending. The adapter, list styling and click routing are set up before the
		// request starts. This list gets no onMore listener here, so only the first page is
		// loaded.
		try {
			PrintLog.printError(TAG, "加载推荐列表。。。。。。。。");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Video_list");
			map.put("status", "publish");
			map.put("recommendType", "searchReco");
			map.put("beginNum", "0");
			map.put("step", "20");
			map.put("sort", "orders");
			map.put("dir", "asc");
			
			final PullToRefreshListView recommedResultListView = (PullToRefreshListView) root.findViewById(R.id.recommend_pull_list);
			recommedResultListView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
			recommedResultListView.getListView().setDividerHeight(1);
			
			String[] videoStrings = { "videoId", "videoName", "videoImg", "programName",
									"program", "channel","playTime",
									"customerCollectionId", "contentType"};
			recommendAdpater = new SubjectDetailsVideoAdapter(mActivity);
			recommedResultListView.getListView().setAdapter(recommendAdpater);
			recommedResultListView.getListView().setOnItemClickListener(new OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Routing is by contentType: video opens the TV on-demand page and netVideo
					// opens the net video page, both with from set to Search. Any other type does
					// nothing on click.
					if("video".equals(((Video)recommendAdpater.getItem(position-1)).getContentType())){
						TvDemandDetailsFragment tvDemandDetailsFragment = new TvDemandDetailsFragment();
						Bundle bundle = new Bundle();
						bundle.putString("tvDemand_videoId",((Video)recommendAdpater.getItem(position-1)).getVideoId()+"");
						bundle.putString("from", "Search");
						tvDemandDetailsFragment.setArguments(bundle);
						mActivity.loadFragment(tvDemandDetailsFragment, true);
					}else if("netVideo".equals(((Video)recommendAdpater.getItem(position-1)).getContentType())){
						Bundle bundle =new Bundle();
						bundle.putString("videoId", ((Video)recommendAdpater.getItem(position-1)).getVideoId()+"");
						bundle.putString("from", "Search");
						NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
						netVideoDetailFragment.setArguments(bundle);
						mActivity.loadFragment(netVideoDetailFragment, true);
					}
				}
			});
		
			DataLoadAsyncTask<Video> recomTask = new DataLoadAsyncTask<Video>(
				mActivity, map, Video.class , videoStrings, 
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {
	
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
						// The dialog is closed before the result is checked, and a code other than
						// 100 leaves the list as it was.
						mActivity.showLoadingDialog(false);
						if(result.getResult() == 100){
							if(result.getResultSet().size() > 0){
								recommendAdpater.setResultList(result.getResultSet());
							 	recommendAdpater.notifyDataSetChanged();
							 	root.findViewById(R.id.search_recom_noContent).setVisibility(View.GONE);
							 	recommedResultListView.setVisibility(View.VISIBLE);

							 	if(result.getTotalCount() > result.getResultSet().size()){
							 		recommedResultListView.setShowFooter();
							 	}else{
							 		recommedResultListView.setHideFooter();
							 	}
							 }else{
								root.findViewById(R.id.search_recom_noContent).setVisibility(View.VISIBLE);
								recommedResultListView.setVisibility(View.GONE);
							 }
					    }
					}
			});
			recomTask.execute();
		} catch (Exception e) {
			// Any exception during setup is logged and the loading dialog is closed, so the dialog
			// is not left on screen.
			PrintLog.printError(TAG, "加载推荐列表失败");
			e.printStackTrace();
			mActivity.showLoadingDialog(false);
		}
		
	}
	
	/**
	 * Set on the hot keyword flow. Clicks on anything other than a TextView, or on blank text, are
	 * ignored. The search starts before the cursor is moved to the end of the text.
	 */
	class HotTextItemClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(v instanceof TextView){
				String keyword = ((TextView) v).getText().toString();
				if(keyword != null && !"".equals(keyword.trim())){
					mTxtSearch.setText(keyword);
					search(keyword);
					
					Editable editor = mTxtSearch.getEditableText(); 
					Selection.setSelection(editor, editor.length());
				}
			}
		}
	}
	
	//设置热门搜索词
	private void setHotSearchList() {
		// Requests the top 20 hot keywords, with cls Hot_list, sorted by orders ascending. On code
		// 100 the keywords are graded and fed to the flow view, which is then started with
		// go2Show(0); any other code shows the error panel. The loading dialog is closed either
		// way.
		hotFlow = (KeywordsFlow) root.findViewById(R.id.gv_hot_search);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Hot_list");
		map.put("beginNum", 0);
		map.put("step", 20);
		map.put("sort", "orders");
		map.put("dir", "asc");
		
		String[] attrStrings = {"customerSearchId", "content", "createTime", "type", "hotGrade"};
		DataLoadAsyncTask<CustomerSearch> task = new DataLoadAsyncTask<CustomerSearch>(
				mActivity, 
				map, 
				CustomerSearch.class, 
				attrStrings, 
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerSearch>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomerSearch> result) {
						mActivity.showLoadingDialog(false);
						if (result.getResult() == 100) {
							List<CustomerSearch> hotSearchList = result.getResultSet();
							String[] hotWords = new String[hotSearchList.size()];
							int i = 0;
							for(CustomerSearch temp:hotSearchList){
								hotWords[i] = temp.getContent(); 
								i++;
							}
							
							hotFlow.setDuration(800l);
							hotFlow.setOnItemClickListener(new HotTextItemClickListener());
							feedKeywordsFlow(hotFlow, hotSearchList);
							hotFlow.go2Show(0);
						}else {
							NetErrorShow();
						}
					}
		});
		task.execute();
	}
	
	/**
	 * Gives each keyword one of three grade strings before handing all of them to the flow view. A
	 * shallow copy is sorted by CustomerSearch's natural order and split into bands of f_step
	 * items: the first f_step get "3", the next f_step get "10", and the rest get "15". The copy
	 * holds the same objects as tmp, so the grades land on tmp's items while tmp keeps its
	 * original order for feeding.
	 */
	private void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<CustomerSearch> tmp) {
		List<CustomerSearch> tempList = new ArrayList<CustomerSearch>();
		for (CustomerSearch tempCustomer : tmp) {
			tempList.add(tempCustomer);
		}
		Collections.sort(tempList);
		if(tempList.size()>0){
			// With 20 keywords, f_step is (20 - 22 % 3) / 2 = 9, so 9 items get "3", 9 get "10"
			// and 2 get "15". With four keywords the bands are 2, 2 and 0. With one to three
			// keywords f_step is 0, so every item gets "15".
			int f_step = (tempList.size() - (tempList.size()+2)%3) / 2;
			for(int i = 0;i<tempList.size();i++){
				if(i<f_step){
					tempList.get(i).setHotGrade("3");
				}else if(i<f_step*2){
					tempList.get(i).setHotGrade("10");
				}else{
					tempList.get(i).setHotGrade("15");
				}
			}
		}
		// Items with equal content end up sharing one grade. For each item the loop copies the
		// grade of every match, so the last matching item in tmp wins; without duplicates, each
		// item keeps its own grade.
		for(int i = 0; i < tmp.size(); i++){
			for(CustomerSearch tempC : tmp){
				if(tempC.getContent().equals(tmp.get(i).getContent())){
					tmp.get(i).setHotGrade(tempC.getHotGrade());
				}
			}
		}
		// setSCMAX receives the item count before the items are fed one at a time in tmp's order.
		keywordsFlow.setSCMAX(tmp.size());
		for (int i = 0; i < tmp.size(); i++) {
			CustomerSearch temp = tmp.get(i);
			keywordsFlow.feedSCKeyword(temp);
		}
	}
	
	//设置搜索历史词
	private void setSearchHistoryList() {
		try {
			
			// Rebuilds searchHistoryList from every entry in the "searchHistory" preferences,
			// skipping entries with an empty key or value. The grade is the text after the last
			// underscore, or "0" when there is none, so a keyword that contains underscores still
			// yields its time suffix. After sorting by CustomerSearch's natural order only the
			// first ten are kept, and then the dropdown adapter is refreshed.
			searchHistoryList = new ArrayList<CustomerSearch>();
			SharedPreferences orderPreferences = mActivity.getSharedPreferences("searchHistory", Context.MODE_PRIVATE);
			orderPreferences.edit();
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences.getAll();
			Iterator<Map.Entry<String, String>> it = orderMap.entrySet().iterator();
			while (it.hasNext()) {
				CustomerSearch searchBean = new CustomerSearch();
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				if(key != null && key.length() > 0 && value != null && value.length() > 0){
					searchBean.setContent(key);
					searchBean.setHotGrade(!value.contains("_")?"0":value.substring(value.lastIndexOf("_")+1));
					searchHistoryList.add(searchBean);
				}
			}
			
			Collections.sort(searchHistoryList);
			if (searchHistoryList.size() > 10) {
				// subList returns a view backed by the full sorted list, and only these ten
				// entries reach the adapter.
				searchHistoryList = searchHistoryList.subList(0, 10);
			}
			
			scrlAdapter.setHistoryArr(searchHistoryList);
			scrlAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
		}
		
	}
	
	//用于历史搜索词和热搜词的重新搜索
	public void searchRenameArray(String keyword) {
		// Public entry for running a search again from a given keyword; initCustomerSearch passes
		// this fragment to ScrellistAdapter. Blank keywords are ignored, and the cursor moves to
		// the end after the search starts.
		if(keyword != null && !"".equals(keyword.trim())){
			mTxtSearch.setText(keyword);
			search(keyword);
			
			Editable editor = mTxtSearch.getEditableText(); 
			Selection.setSelection(editor, editor.length());
		}
	}

	public void delRenameArray(){
		// Asks for confirmation only when some history is loaded. Confirming clears all stored
		// history, and cancelling just closes the dialog.
		if(searchHistoryList != null && searchHistoryList.size() > 0){
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(mActivity);
			dBuilder.setTitle("提示:");
			dBuilder.setMessage("确实要清空数据吗?");
			dBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteHistory();
				}
			});
			dBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dBuilder.show();
		}
	}
	/**
	 * Clears every entry of the "searchHistory" preferences with a synchronous commit, then
	 * reloads, which leaves searchHistoryList empty and refreshes the dropdown.
	 */
	private void deleteHistory() {
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("searchHistory",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		setSearchHistoryList();
	}
	
	@Override
	public void onClick(View v) {
		// Only the capture button is handled. Without a camera feature a toast is shown; otherwise
		// CaptureActivity starts with request code 100. rIDRCodeMethod, registered on the activity
		// in onCreateView, is where this fragment handles capture results.
		switch (v.getId()) {
		case R.id.drCode_button:
			PrintLog.printError(TAG, "-------------"+mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA));
			if(mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			    	Intent drI = new Intent(mActivity,CaptureActivity.class);
			    	startActivityForResult(drI,100);
			    }else{
			    	ToaskShow.showToast(mActivity, "未发现摄像头", 0);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Caches the label and selection marker of each tab view, so recycled views skip findViewById.
	 */
	class TextViewHolder{
		TextView textView;
		ImageView bgImg;
	}
	
	/**
	 * Tab adapter over searchHeaderList. The label and count come from the parallel name list and
	 * the count map at the same position, and curSel picks the highlighted tab.
	 */
	class NavigationAdapter extends BaseAdapter{

		private int curSel = 0;
		
		@Override
		public int getCount() {
			return searchHeaderList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchHeaderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.search_header_item, null);
				holder = new TextViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.search_titleItem);
				holder.bgImg = (ImageView) convertView.findViewById(R.id.search_selectBg);
				convertView.setTag(holder);
			}else{
				holder = (TextViewHolder) convertView.getTag();
			}

			
			// The label is the name followed by the count in parentheses, for example 点播(12).
			holder.textView.setText(searchHeaderNameList.get(position)+"("+searchHeaderMap.get(searchHeaderList.get(position))+")");

			// Only the tab at curSel gets the highlight color and the visible marker. setCurSel
			// does not redraw anything itself, so callers follow it with notifyDataSetChanged.
			if (position == curSel) {
				holder.textView.setTextColor(Color.parseColor("#FF9500"));
				holder.bgImg.setVisibility(View.VISIBLE);
			} else {
				holder.textView.setTextColor(Color.parseColor("#2f2f2f"));
				holder.bgImg.setVisibility(View.GONE);
			}
			return convertView;
		}
		public void setCurSel(int curSel) {
			this.curSel = curSel;
		}
	}
	
	private void initCustomerSearch() {
		// Creates the history dropdown lazily, giving the adapter the current searchHistoryList.
		srrlListViewCon = (LinearLayout) root.findViewById(R.id.sc_rl_list_container);
		srrlListView = (ListView) root.findViewById(R.id.sc_rl_list);
		scrlAdapter = new ScrellistAdapter(mActivity, searchHistoryList, SearchFragment.this);
		srrlListView.setAdapter(scrlAdapter);
	}
	
	public void showCustomerSearch() {
		// Toggles the history dropdown, on the start layer only, and refreshes the adapter with
		// the current list before opening it.
		if(!isInSearchContentPage){
			if(srrlListViewCon == null){
				initCustomerSearch();
			}
			if(srrlListViewCon.getVisibility() == View.VISIBLE){
				mActivity.showMenu(false);
				srrlListViewCon.setVisibility(View.GONE);
			}else{
				try {
					if (scrlAdapter != null) {
						scrlAdapter.setHistoryArr(searchHistoryList);
						scrlAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				mActivity.showMenu(false);
				srrlListViewCon.setVisibility(View.VISIBLE);
			}
		}
	}

	// 处理二维码扫描结果：搜索词、详情页跳转、网址或纯文本
	private void dealWorkGetRes(String format,String result){
    	// A result starting with the search page prefix carries a keyword between "?searchCont="
    	// and "&type=twoDimension"; for example, a tail of "?searchCont=news&type=twoDimension"
    	// gives news. The user must confirm before the search runs.
    	if(result.startsWith("http://s.tvportal.example/wapts/jsp/search/searchResult.jsp?")){
    		String searchDD = result.split("\\?searchCont=")[1].split("&type=twoDimension")[0];
    		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
    		imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);
   
    		new AlertDialog.Builder(mActivity) 
    	             .setTitle("提示")  
    	             .setMessage("确认搜索【"+searchDD+"】?")  
    	             .setIcon(android.R.drawable.ic_dialog_info) 
    	             .setPositiveButton("确定", new DialogInterface.OnClickListener() {				 
    	                 @Override  
    	                 public void onClick(DialogInterface dialog, int whichButton) {  
    	                	// search runs before setText, so the box shows the keyword once the
    	                	// results layer is up.
    	                	search(searchDD);
    	                	mTxtSearch.setText(searchDD);
    	                 }  
    	             }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    	                 @Override  
    	                 public void onClick(DialogInterface dialog, int whichButton) {  
    	                	 dialog.dismiss(); 
    	                 }  
    	             }).show();
    		
    	}else{
    		
    		// Each detail page prefix maps to a PushBean kind that carries the query string after
    		// the page name unchanged. A result matching none of these prefixes leaves jumpDD as
    		// it was.
    		if(result.startsWith("http://s.tvportal.example/wapts/jsp/tvDemand/tvDemand_Details.jsp?")){
    			String valueContent = result.split("tvDemand_Details.jsp\\?")[1];
    			jumpDD = new PushBean("videoView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/tvLive/tvLive_Details.jsp?")){
    			String valueContent = result.split("tvLive_Details.jsp\\?")[1];
    			jumpDD = new PushBean("liveVideoView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/microVideo/microVideo_Details.jsp?")){
    			String valueContent = result.split("microVideo_Details.jsp\\?")[1];
    			jumpDD = new PushBean("netVideoView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/microblog/microblog_Details.jsp?")){
    			String valueContent = result.split("microblog_Details.jsp\\?")[1];
    			jumpDD = new PushBean("microblogView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/music/music_Details.jsp?")){
    			String valueContent = result.split("music_Details.jsp\\?")[1];
    			jumpDD = new PushBean("musicView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/bdLive/bdLive_Details.jsp?")){
    			String valueContent = result.split("bdLive_Details.jsp\\?")[1];
    			jumpDD = new PushBean("liveAudioVideo", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/bdDemand/bdDemand_Details.jsp?")){
    			String valueContent = result.split("bdDemand_Details.jsp\\?")[1];
    			jumpDD = new PushBean("audioView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/book/bookContent.jsp?")){
			    String valueContent = result.split("bookContent.jsp\\?")[1];
    			jumpDD = new PushBean("bookView", valueContent);
    		}else if(result.startsWith("http://s.tvportal.example/wapts/jsp/subject/subjectDetail.jsp?")){
    			String valueContent = result.split("subjectDetail.jsp\\?")[1];
    			jumpDD = new PushBean("subjectView", valueContent);
    		}
    		
    		// jumpDD is a field so that the confirm handler can read it, and it is reset to null
    		// only after a confirmed jump.
    		if(jumpDD != null){
	    		new AlertDialog.Builder(mActivity) 
	   	             .setTitle("提示")  
	   	             .setMessage("确认跳转到详情页?")  
	   	             .setIcon(android.R.drawable.ic_dialog_info) 
	   	             .setPositiveButton("确定", new DialogInterface.OnClickListener() {				 
	   	                 @Override  
	   	                 public void onClick(DialogInterface dialog, int whichButton) {  
	 	                	dialog.dismiss();
	   	                	PushHandleActivity.gotoFragmentByTwoDimension(mActivity,jumpDD);
	   	                	jumpDD = null;
	   	                 }  
	   	             }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	   	                 @Override  
	   	                 public void onClick(DialogInterface dialog, int whichButton) {  
	   	                 dialog.dismiss();   
	   	                 }  
	   	             }).show();
    		}else if(result.contains("http")){

    			// Any other result containing http is offered as a web page and, after
    			// confirmation, opened in WeiboActivity under the url extra.
    			new AlertDialog.Builder(mActivity) 
                .setTitle("提示")  
                .setMessage("确认打开网址"+result+"？")  
                .setIcon(android.R.drawable.ic_dialog_info) 
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {				 
                    @Override  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                   	 dialog.dismiss();
                	 	Intent intent =new Intent();
                        Bundle bundle =new Bundle();
                        bundle.putString("url", result);			
                        intent.putExtras(bundle);
                        intent.setClass(mActivity,WeiboActivity.class);
                        mActivity.startActivity(intent);
                    }  
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    dialog.dismiss();   
                    }  
                }).show();
    		}else{
    			// Everything else is only displayed as text, with a single dismiss button.
    			new AlertDialog.Builder(mActivity) 
                .setTitle("提示")  
                .setMessage("扫描结果为:"+result)  
                .setIcon(android.R.drawable.ic_dialog_info) 
               .setNegativeButton("知道了", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    dialog.dismiss();   
                    }  
                }).show();
    		}
    	}
    }

	/**
	 * Pull-to-refresh does nothing on this screen; only onMore does work for this listener.
	 */
	@Override
	public void onRefresh() {
		
	}
	/**
	 * 加载当前分类的下一页：参数与该分类第一页相同，beginNum为该分类已有的条数
	 */
	@Override
	public void onMore() {
		// Each case passes the same class, field names and sort order that the tab's first page
		// uses in searchAndLoad, so a change to one must be mirrored in the other.
		switch (checkSearchHeaderText(searchHeaderList.get(curSearchModelIndex))) {
		case 0://直播
			loadMore(SearchLiveItem.class, new String[] {"liveVideoId", "programName", "flagImg", "programType"},
					"createTime", searchedLiveItemList, liveItemAdapter);
			break;
		case 2://点播
			loadMore(SearchVideoItem.class, new String[] {"videoId", "videoName", "videoImg", "playTime","contentType", "programName" },
					"playTime", searchedVideoItemList, videoItemAdapter);
			break;
		case 3://网络视频
			loadMore(SearchNetVideoItem.class, new String[] {"videoId", "videoName", "videoImg", "customerCollectionId", "playTime",
					"programName", "channel", "program", "videoLong","contentType" }, "playTime", searchedNetVideoItemList, netVideoItemAdapter);
			break;
		case 7://微博
			loadMore(SearchMicroblogItem.class, new String[] {"microblogId", "microblogName", "microblogType", "createTime",
					"microblogContent", "flagImgBak", "businessType","microblogTypeName" }, "createTime", searchedMicroblogItemList, microblogItemAdapter);
			break;
		case 8://专题
			loadMore(SearchSubjectItem.class, new String[] {"subjectId", "subjectTypeName", "subjectName","flagImg","description" },
					"createTime", searchedSubjectItemList, subjectItemAdapter);
			break;
		case 9://图书
			loadMore(Book.class, new String[] {"bookId","bookName", "bookImg", "subtitle","belongTypeName","author" },
					"createTime", searchedBookItemList, bookItemAdapter);
			break;
		}
	}

	/**
	 * beginNum is the number of items already held. After a first page of 20 with a total of 45,
	 * calls ask for beginNum 20 and then 40; after the third page the list holds 45, which is not
	 * below the total, so the footer is hidden and auto fetch stops. itemList must be the same
	 * list the adapter was given, because new rows are appended to it and only
	 * notifyDataSetChanged is called.
	 */
	private <T> void loadMore(Class<T> pojo, String[] attrStrings, String sort, final List<T> itemList, final BaseAdapter itemAdapter) {
		Map<String, Object> videoParam = new HashMap<String, Object>();
		videoParam.put("cls", "Search_resultList");
		videoParam.put("content", keyWord);
		videoParam.put("programType", searchHeaderList.get(curSearchModelIndex));
		videoParam.put("totalCount", 0);
		videoParam.put("beginNum", itemList.size());
		videoParam.put("step", 20);
		videoParam.put("sort", sort);
		videoParam.put("dir", "desc");
		new DataLoadAsyncTask<T>(mActivity, videoParam, pojo, attrStrings,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
						if (result.getResult() == 100 && result.getResultSet().size() > 0) {
							itemList.addAll(result.getResultSet());
							itemAdapter.notifyDataSetChanged();
							if (result.getTotalCount() > itemList.size()) {
								searchResultListView.setShowFooter();
								searchResultListView.enableAutoFetchMore(true, itemList.size());
							} else {
								searchResultListView.setHideFooter();
								searchResultListView.enableAutoFetchMore(false, itemList.size());
							}
						} else {
							Toast.makeText(mActivity, R.string.search_loadFail, Toast.LENGTH_LONG).show();
						}
						// notifyDidMore is called whether or not any rows arrived.
						searchResultListView.notifyDidMore();
					}
				}).execute();
	}
	/**
	 * Returns the static instance set in onCreateView, or null if none has been created yet.
	 */
	public static SearchFragment getInStance(){
		return inStance;
	}
	
	private void NetErrorShow() {
		// Shows the error panel. If the activity still reports a connection, a load-failure image
		// and a feedback button appear; otherwise a network-failure image and a settings button
		// appear.
		root.findViewById(R.id.neterror).setVisibility(View.VISIBLE);
		final ImageView netErrorImg = (ImageView) root.findViewById(R.id.netError_img);
		final ImageView loadAgain = (ImageView) root.findViewById(R.id.load_img);
		final ImageView setNetWork = (ImageView) root.findViewById(R.id.set_network);
		final ImageView feedBack = (ImageView) root.findViewById(R.id.fankui_img);
		netErrorImg.setVisibility(View.VISIBLE);
		loadAgain.setVisibility(View.VISIBLE);
		if (mActivity.isNetOk()) {
			netErrorImg.setBackgroundResource(R.drawable.ic_loading_failuretips);
			setNetWork.setVisibility(View.GONE);
			feedBack.setVisibility(View.VISIBLE);
		} else {
			netErrorImg.setBackgroundResource(R.drawable.network_failuretips);
			setNetWork.setVisibility(View.VISIBLE);
			feedBack.setVisibility(View.GONE);
		}
		
		loadAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				netErrorImg.setVisibility(View.GONE);
				loadAgain.setVisibility(View.GONE);
				setNetWork.setVisibility(View.GONE);
				feedBack.setVisibility(View.GONE);
				// The retry waits 200 ms and then checks the active network. With one, it hides
				// the panel, shows a toast for mobile or other networks, and reruns the typed
				// search or reloads the hot keywords. Without one, it sends message 4 to the
				// activity handler and shows the buttons again.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.showLoadingDialog(true);
						ConnectivityManager connectivityManager=(ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo=connectivityManager.getActiveNetworkInfo();
						if (activeNetInfo!=null) {
							if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								ToaskShow.showToast(mActivity,mActivity.getResources().getString(R.string.net_2g_3g_tip), 0);
								root.findViewById(R.id.neterror).setVisibility(View.GONE);
							} else {
								ToaskShow.showToast(mActivity,mActivity.getResources().getString(R.string.net_wifi_tip), 0);
								root.findViewById(R.id.neterror).setVisibility(View.GONE);
							}
							
							// The retry repeats the search only when the box is non-empty, and the
							// text is not trimmed here.
							if(mTxtSearch.getText()!=null && !"".equals(mTxtSearch.getText().toString())){
								search(mTxtSearch.getText().toString());
							}else{
								setHotSearchList();
							}
						}else{
							mActivity.baseHandler.obtainMessage(4).sendToTarget(); 
							mActivity.showLoadingDialog(false);
							netErrorImg.setVisibility(View.VISIBLE);
							loadAgain.setVisibility(View.VISIBLE);
							setNetWork.setVisibility(View.VISIBLE);
						}
						
					}
				}, 200);
			}
		});
		
		setNetWork.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings screen.
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				mActivity.startActivity(intent);
			}
		});
		
		feedBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The feedback button opens FeedBackFragment through the activity.
				FeedBackFragment audioDetailFragment = new FeedBackFragment();
				mActivity.loadFragment(audioDetailFragment, true);
			}
		});
	}
	
}
