/*
 * Shows paged list data backed by a local SQLite cache that is read first, with the network used
 * second. loadNormalAndShowListView reads "beginNum" and "step" from the shared requestParams map.
 * It shows cached rows for the first page and otherwise starts a DataLoadAsyncTask through
 * loadDateFromNet. A successful network result goes through loadDataFromNetOnDataLoadedSuccess,
 * which refreshes the adapter via updateListView and dealHideFooter, then rewrites the cache with
 * updateSqlite. The pull listener built on the first page mutates the same map ("beginNum",
 * "totalCount") and re-enters the loader for later pages. loadData is a variant without a list
 * view that reports results to a callback. The pageType and mExpireSpan fields carry over between
 * calls on one instance.
 */
package com.torreren.netutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.sqlite.CommonSQLiteOpenHelper;
import com.torreren.sqlite.service.ISqliteBaseService;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.UpAndDownRefreshListView;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 通过sqlite对请求接口中分页及本地数据的管理。
 */
public class SqliteBufferUtil<T> {
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private String TAG = getClass().getSimpleName();
	private Context mContext;
	/**
	 * Built once in the constructor: the back key can cancel it, but touching outside cannot.
	 */
	private ProgressDialog progressDialog; 
	/**
	 * When non-empty it selects the DataLoadAsyncTask constructor that takes a page type. Code
	 * below sets it to "noDatas" when offline with no cache, and the value then stays for later
	 * loads on this instance.
	 */
	private String pageType;

	// 更新SQLite的时间间隔,默认3个小时：3*60*60*1000
	private int mExpireSpan = 3 * 60 * 60 * 1000; 

	public int getmExpireSpan() {
		return mExpireSpan;
	}

	/**
	 * Milliseconds, compared against now minus the stored update time in both isExpire overloads.
	 * As an int it can hold at most about 24.8 days.
	 */
	public void setmExpireSpan(int mExpireSpan) {
		this.mExpireSpan = mExpireSpan;
	}
	
	

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	/**
	 * The context is kept for the dialog, Toasts, placeholder TextViews, network checks and DAO
	 * creation.
	 */
	public SqliteBufferUtil(Context mContext) {
		this.mContext = mContext;
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getResources().getString(
				R.string.net_loading_tip));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * 逻辑：
	 * 1、beginNum为0且本地有缓存时，直接显示缓存中的数据，并更新requestParams.get("totalCount")；
	 * 	 当缓存更新时间超过mExpireSpan时，调用showListViewRefreshing方法，自动执行下拉刷新。
	 * 2、其他情况从网络中获取数据。
	 * 	 网络不可用时提示无网络，若本地有缓存则不再请求网络。
	 * 
	 * @param pullToRefreshListView
	 * @param noConentTip
	 * @param requestParams
	 * @param pojoObj
	 * @param attrStrings 解析字段
	 * @param tableName
	 * @param columns 属性字段
	 * @param conditionColumns
	 * @param conditionColumnValues
	 * @param loadedListener
	 */
	@SuppressWarnings("unused")
	public void loadNormalAndShowListView(
			PullToRefreshListView pullToRefreshListView, final String noConentTip, 
			final Map<String, Object> requestParams, final Class<T> pojoObj,
			final String[] attrStrings, final String tableName,
			final String[] columns, final String[] conditionColumns,
			final String[] conditionColumnValues,final ISqliteLoadedListener<T> loadedListener
			) {
		// Serializes calls on the same instance. The network fetch is asynchronous, so the lock
		// covers only the cache reads and the task launch, not the later callback.
		synchronized (this) {
			// Invalid arguments are logged and the call returns quietly, with no exception.
			boolean checkParamsResult = loadNormalParamsCheck(pullToRefreshListView, requestParams, pojoObj, tableName);
			if(!checkParamsResult){
				return;
			}

			// Any failure here, including a missing or non-numeric "beginNum" or "step", is caught
			// and only logged.
			try {
				ResultSetsUtils<T> result = null;
				// One DAO per call, shared by the pull listener and the network callback created
				// below.
				final SqliteAbstractService<T> dao = new SqliteAbstractService<T>(mContext);
				//开始行
				int beginNum = Integer.parseInt(requestParams.get("beginNum").toString());
				//每页记录数
				int step = Integer.parseInt(requestParams.get("step").toString());
				// The footer stays hidden until dealHideFooter decides, from the row counts,
				// whether more pages exist.
				pullToRefreshListView.setHideFooter();
				//当beginNum=0时,设置下拉刷新时的事件
				if (beginNum == 0) {
					// Only the first page installs the listener. onMore re-enters this method with
					// a larger beginNum, so the page-0 listener and its captured arguments remain
					// in use.
					PullToRefreshListView.OnPullDownListener pullDownListener = getPullDownListener(
							pullToRefreshListView, noConentTip, requestParams,
							pojoObj, attrStrings, tableName, columns,
							conditionColumns, conditionColumnValues,
							loadedListener, dao);
					//pullToRefreshListView为ListView的载体
					pullToRefreshListView.setOnPullDownListener(pullDownListener);
				}
				//根据条件+开始行+每页记录数 检索缓存中的记录数
				int sqliteQueryCount = dao.searchCountByPage(tableName.trim(), conditionColumns, conditionColumnValues, beginNum, step);
				// 首页且Sqlite中有数据时直接显示，否则需要从网络中获取数据
				if ((sqliteQueryCount != 0 && beginNum == 0)) {
					// 直接显示数据
					List<T> list = null;
					//SQL LIMIT用于设置限制数据表中返回数据的最大行数。
					list = dao.searchList(tableName, columns, conditionColumns,
							conditionColumnValues, beginNum, step, pojoObj);
					// Result code 100 marks success, the same code
					// loadDataFromNetOnDataLoadedSuccess checks for network results.
					result = new ResultSetsUtils<T>();
					result.setResultSet(list);
					result.setResult(100);
					//检索表更新的时间、总数量
					Object[] cursorObjects = dao.searchUpdateTimeAndTotalCountByTableName(
							tableName, conditionColumns,
							conditionColumnValues);
					// Index 1 holds the cached total count and index 0 the update time string read
					// just below.
					result.setTotalCount((Integer) cursorObjects[1]);
					// Storing the total lets a later network page whose own totalCount is not
					// positive fall back on it.
					requestParams.put("totalCount", result.getTotalCount());
					//更新界面上的数据
					updateListView(pullToRefreshListView, noConentTip, result,
							beginNum>0?true:false);

					// Stale cache: the old rows are already on screen, then a pull-down refresh is
					// shown and run through the listener installed above, since beginNum is 0 in
					// this branch.
					if (isExpire(cursorObjects[0].toString())) {
						pullToRefreshListView.showListViewRefreshing();
						pullToRefreshListView.getOnPullDownListener()
								.onRefresh();
					}
					// Called with the cached result. If a refresh was started, the network success
					// path calls the listener again with fresh data.
					if(loadedListener!=null){
						loadedListener.dataLoaded(result);
					}
				} else {
					// Reached for later pages or an empty cache. Offline with cached rows for this
					// page, it stops after the no-network notice; offline with no cache, it marks
					// pageType and still starts the task.
					if(!CommonUtils.isNetOk(mContext)){
						pullToRefreshListView.RefreshNoNet();
						if(sqliteQueryCount != 0){
							return ;
						}
						
						if(pageType==null){
							pageType = "noDatas";
						}
					}
					//从网络中加载数据
					loadDateFromNet(requestParams, pojoObj, attrStrings,new OnDataLoadedSuccessListener<T>() {
						@Override
						public void onDataLoadedSuccess(final ResultSetsUtils<T> result) {
							// Runs when the task finishes; requestParams may have been changed by
							// the listener in the meantime.
							loadDataFromNetOnDataLoadedSuccess(pullToRefreshListView, noConentTip, dao, requestParams,
									pojoObj, tableName, columns, conditionColumns, conditionColumnValues,
									loadedListener, result);
						}
					});
				}
			} catch (Exception e) {
				DebugLog.printError(TAG, "loadNormal：加载数据失败." + e.getMessage());
			}
		}
	}
	/**
	 * 从网络获取数据
	 * @param requestParams
	 * @param pojoObj
	 * @param attrStrings
	 * @param netLoadedListener 网络获取后的监听操作
	 */
	private void loadDateFromNet(Map<String, Object> requestParams,Class<T> pojoObj,String[] attrStrings,OnDataLoadedSuccessListener<T> netLoadedListener){
		// The constructor is chosen by whether pageType is non-empty, and setPageType then applies
		// pageType either way.
		DataLoadAsyncTask<T> task = null;
		if(getPageType() != null && !"".equals(getPageType())){
			task = new DataLoadAsyncTask<T>(mContext, requestParams, pojoObj,attrStrings,this.getPageType(),netLoadedListener);
		}else{
			task = new DataLoadAsyncTask<T>(mContext, requestParams, pojoObj,attrStrings,netLoadedListener);
		}
		task.setPageType(pageType);
		task.execute();
	}
	/**
	 * 从网络加载数据完成后刷新界面并将数据插入本地sqlite中
	 * @param pullToRefreshListView
	 * @param noConentTip
	 * @param dao
	 * @param requestParams
	 * @param pojoObj
	 * @param tableName
	 * @param columns
	 * @param conditionColumns
	 * @param conditionColumnValues
	 * @param loadedListener
	 * @param result
	 */
	private void loadDataFromNetOnDataLoadedSuccess(final PullToRefreshListView pullToRefreshListView, String noConentTip,
			final ISqliteBaseService<T> dao, final Map<String, Object> requestParams, final Class<T> pojoObj,
			final String tableName, final String[] columns, final String[] conditionColumns, final String[] conditionColumnValues,
			final ISqliteLoadedListener<T> loadedListener, final ResultSetsUtils<T> result) {
		// Any code other than 100 ends the load-more state and puts the list into its error state,
		// leaving the adapter and cache unchanged.
		if(result.getResult() == 100){
			if(loadedListener != null) 	loadedListener.dataLoaded(result);
			// This count is taken before updateListView applies the new rows, so the tip shows
			// when the list was empty beforehand.
			if(pullToRefreshListView.getListView().getCount() == 0){
				Toast.makeText(mContext, noConentTip, Toast.LENGTH_LONG).show();
			}
			int beginNum = Integer.parseInt(requestParams.get("beginNum").toString());
			//本地缓存中缺少数据，直接从网络上加载后，更新总记录数
			if(result.getTotalCount()>0){
				// Example: page 2 arrives with totalCount 0 while the map holds 57, so the else
				// branch sets the result total to 57 and the footer logic compares against 57.
				requestParams.put("totalCount",result.getTotalCount());
			}else{
				// The map value must exist and be numeric. onRefresh resets it to 0, so a refresh
				// response without a positive total yields 0.
				result.setTotalCount(Integer.parseInt(requestParams.get("totalCount").toString()));
			}
			//拼接
			boolean isNeedAppend = beginNum>0?true:false;
			// Page 0 replaces both the adapter contents and the cache rows (delete then insert).
			// Later pages append to both, and the cache update time stays unchanged.
			updateListView(pullToRefreshListView, noConentTip, result,isNeedAppend);
			updateSqlite(result, pojoObj, dao, tableName, columns, conditionColumns, conditionColumnValues,isNeedAppend);
		}else{//更新失败
			pullToRefreshListView.notifyDidMore();
			((UpAndDownRefreshListView) pullToRefreshListView.getListView()).onRefreshCompleteError();
		}
	}
	
	/**
	 * 更新ListView(视图)中的数据
	 * @param pullToRefreshListView
	 * @param noConentTip
	 * @param result
	 * @param isAppend
	 */
	@SuppressWarnings("rawtypes")
	private void updateListView(
			PullToRefreshListView pullToRefreshListView, String noConentTip,
			ResultSetsUtils result, boolean isAppend) {
		// The adapter is unwrapped first, because the list wraps it when header or footer views
		// are present.
		IPullToRefreshListAdapter<?> listBaseAdapter = getListBaseAdapter(pullToRefreshListView);
		// A TextView at index 0 is the no-content placeholder added by an earlier call. It is
		// removed first so that placeholders never stack.
		View view = pullToRefreshListView.getChildAt(0);
		//移除列表空白
		if (view instanceof TextView) {
			DebugLog.printError(TAG, "移除没有内容的textview。。。。");
			view.setVisibility(View.GONE);
			pullToRefreshListView.removeViewAt(0);
		}
		//当列表没有内容且查询缓存的数据为空时，在界面中显示无数据
		if (listBaseAdapter.getCount() == 0 && result.getResultSet().size() == 0) {
			DebugLog.printError(TAG, "没有内容....");
			// Shown only when both the adapter and the new result are empty; header and footer are
			// hidden so no pull gesture can start.
			TextView textView = new TextView(mContext);
			textView.setText(noConentTip);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16.0f);;
			textView.setVisibility(View.VISIBLE);
			textView.setPadding(20, 20, 20, 20);
			pullToRefreshListView.addView(textView, 0);
			pullToRefreshListView.setHideHeader();//隐藏列表头
			pullToRefreshListView.setHideFooter();//隐藏列表尾
		} else {
			// Re-shows the header, which a previous empty result may have hidden.
			pullToRefreshListView.setShowHeader();
			//续加还是重新装载数据
			if(isAppend){
				// Append keeps the rows already loaded, and replace drops them; the choice is made
				// by the caller from beginNum.
				listBaseAdapter.addAllResultList(result.getResultSet());
			}else{
				listBaseAdapter.setResultList(result.getResultSet());
			}
			//重设
			pullToRefreshListView.getListView().setDivider(mContext.getResources().getDrawable(R.drawable.listfg));
			// The divider, selector and cache settings are re-applied on every non-empty update.
			pullToRefreshListView.getListView().setDividerHeight(1);
			// Cache color hint 0 is transparent, so the list background shows through while
			// scrolling.
			pullToRefreshListView.getListView().setCacheColorHint(0);
			pullToRefreshListView.getListView().setScrollingCacheEnabled(false);
			//设置点击item时显示的颜色
			pullToRefreshListView.getListView().setSelector(R.color.list_selectColor);
			// The adapter is notified before dealHideFooter, because dealHideFooter reads the
			// updated adapter count.
			int totalCount = result.getTotalCount();
			listBaseAdapter.notifyDataSetChanged();
			dealHideFooter(pullToRefreshListView, totalCount);
			//如果不是append模式，则完成刷新
			if(isAppend==false){
				((UpAndDownRefreshListView) pullToRefreshListView.getListView()).onRefreshComplete();
			}
			//使listview定位到本次新增数据之前的最后一条。
			if(listBaseAdapter.getCount()>20 && listBaseAdapter.getCount()-result.getResultSet().size()-1>0){
				// Example: 40 rows after appending 20 gives 40 - 20 - 1 = 19, so position 19, the
				// last row before the new page, is selected. Errors here are ignored.
				try {
					((UpAndDownRefreshListView) pullToRefreshListView.getListView()).setSelection(listBaseAdapter.getCount()-result.getResultSet().size()-1);
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * 检查传入的数据是否合法
	 * @param requestParams
	 * @param pojoObj
	 * @param tableName
	 * @return
	 */
	private boolean loadDataParamsCheck(Map<String, Object> requestParams, Class<?> pojoObj,String tableName){
		// Checks the arguments in order and logs only the first one that fails.
		boolean result = false;
		if(requestParams == null){
			DebugLog.printError(TAG, "requestParams为空");
		}else if(pojoObj == null){
			DebugLog.printError(TAG, "pojoObj为空");
		}else if(tableName == null || "".equals(tableName)){
			DebugLog.printError(TAG, "tableName为空");
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 逻辑：
	 * 	 如果是刷新且网络可用，或Sqlite中没有数据，则从网络中获取数据，并更新Sqlite中的数据
	 * 	 否则显示Sqlite中的数据到页面
	 * 	 如果Sqlite中数据过期且网络可用，再从网络上更新数据，更新之前需要删除Sqlite中以前缓存的数据
	 * 	
	 * @param requestParams
	 * @param pojoObj
	 * @param attrStrings 解析对应的属性字段
	 * @param tableName
	 * @param columns 属性字段
	 * @param conditionColumns
	 * @param conditionColumnValues
	 * @param dataLoadListener
	 * @param refresh
	 */
	@SuppressWarnings("unused")
	public void loadData(final Map<String, Object> requestParams, 
			final Class<T> pojoObj, final String[] attrStrings,
			final String tableName, final String[] columns, 
			final String[] conditionColumns,	final String[] conditionColumnValues,
			final OnDataLoadedSuccessListener<T> dataLoadListener,final boolean refresh){

		// Same checks as loadNormalParamsCheck, without the list view.
		if(!loadDataParamsCheck(requestParams, pojoObj, tableName)){
			return;
		}
		ResultSetsUtils<T> result = null;
		// Cache count and rows are read from this DAO synchronously, on the calling thread.
		final ISqliteBaseService<T> dao = new SqliteAbstractService<T>(mContext);
		// 查询数据库，判断是否需要更新
		//查询表中缓存的数量
		int num = dao.searchCount(tableName.trim(), conditionColumns, conditionColumnValues);
		// refresh==true（下拉刷新）且网络是通的，或者没有缓存数据时，直接从网络中加载
		if ((refresh && CommonUtils.isNetOk(mContext)) || num == 0) {
			//标识无网络状态下的操作
			if(refresh == false && !CommonUtils.isNetOk(mContext) && ("BookListTable".equals(tableName) || "MusicTable".equals(tableName) || "OnlineAVTable".equals(tableName))){
				// Reachable only with refresh false, which means the cache is empty, the network
				// is down and the table is one of the three named tables.
				pageType = "noDatas";
			}

			//从网络中加载数据
			loadDateFromNet(requestParams, pojoObj, attrStrings,new OnDataLoadedSuccessListener<T>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
					// The callback gets the data before the cache write. With false, updateSqlite
					// replaces the cached rows and stamps a new update time.
					if (dataLoadListener != null)
						dataLoadListener.onDataLoadedSuccess(result);
					updateSqlite(result, pojoObj, dao, tableName, columns,conditionColumns, conditionColumnValues,
							false);
				}
			});

		} else {
			// 先显示缓存中的数据
			//设置开始行和查询的行数
			int beginNum = 0;
			// Step is the row count of the whole table, ignoring conditions, so all matching rows
			// are read as one page from offset 0.
			int step = dao.searchCount(tableName, null, null);
			// 直接显示数据
			List<T> list = dao.searchList(tableName, columns, conditionColumns,conditionColumnValues, beginNum, step, pojoObj);
			// Cached rows are wrapped with code 100 so the callback handles them like a network
			// success.
			result = new ResultSetsUtils<T>();
			result.setResultSet(list);
			result.setResult(100);
			//初始化表格中的数据
			if (dataLoadListener != null)
				dataLoadListener.onDataLoadedSuccess(result);
			//如果数据更新时间超过mExpireSpan，且网络通的，则从网络中更新数据
			if(isExpire(dao, tableName.trim(),conditionColumns,conditionColumnValues) && CommonUtils.isNetOk(mContext)){
				// The callback may fire twice here: first with cached rows, then with fresh data
				// once the network task completes.
				loadDateFromNet(requestParams, pojoObj, attrStrings,new OnDataLoadedSuccessListener<T>() {
					@Override
					public void onDataLoadedSuccess(final ResultSetsUtils<T> result) {
						if (dataLoadListener != null)
							dataLoadListener.onDataLoadedSuccess(result);
						updateSqlite(result, pojoObj, dao, tableName, columns,conditionColumns, conditionColumnValues,false);
					}
				});
			}
			
		}
	
	}

	
	/**
	 * 参数检查
	 * @param pullToRefreshListView
	 * @param requestParams
	 * @param pojoObj
	 * @param tableName
	 * @return
	 */
	private boolean loadNormalParamsCheck(PullToRefreshListView pullToRefreshListView,final Map<String, Object> requestParams, 
			final Class<?> pojoObj, final String tableName){
		// Also rejects a null list view, because loadNormalAndShowListView depends on it at once.
		boolean result = false;
		if(pullToRefreshListView == null){
			DebugLog.printError(TAG, "参数不合法!");
		}else if(requestParams == null){
			DebugLog.printError(TAG, "requestParams为空");
		}else if(pojoObj == null){
			DebugLog.printError(TAG, "pojoObj为空");
		}else if(tableName == null || "".equals(tableName)){
			DebugLog.printError(TAG, "tableName为空");
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * Every callback captures the same requestParams map, so changes made in onRefresh and onMore
	 * are visible to the original caller.
	 */
	private PullToRefreshListView.OnPullDownListener getPullDownListener(
			final PullToRefreshListView pullToRefreshListView, final String noConentTip,
			final Map<String, Object> requestParams,
			final Class<T> pojoObj, final String[] attrStrings, final String tableName,
			final String[] columns, final String[] conditionColumns,
			final String[] conditionColumnValues,
			final ISqliteLoadedListener<T> loadedListener,
			final SqliteAbstractService<T> dao) {
		PullToRefreshListView.OnPullDownListener pullDownListener = new PullToRefreshListView.OnPullDownListener() {
			@Override
			//下拉刷新
			public void onRefresh() {
				// 下拉刷新的时候，从起始行开始从网络中加载数据，并更新Sqlite中的数据
				requestParams.put("beginNum", 0);
				// Resetting to 0 makes the refreshed result take its total from the server, or 0
				// when the server's total is not positive.
				requestParams.put("totalCount", 0);
				// Offline, the refresh only ends with a no-network state and the cached rows stay.
				if(!CommonUtils.isNetOk(mContext)){
					pullToRefreshListView.RefreshNoNet();
				}else{
					loadDateFromNet(requestParams, pojoObj, attrStrings,new OnDataLoadedSuccessListener<T>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
							loadDataFromNetOnDataLoadedSuccess(pullToRefreshListView, noConentTip, dao, requestParams,
									pojoObj, tableName, columns, conditionColumns, conditionColumnValues,
									loadedListener, result);
						}
					});
				}
			}

			@Override
			//上拉加载
			public void onMore() {
				//网络判断
				if(!CommonUtils.isNetOk(mContext)){
					// Offline load-more ends with a no-network state, and beginNum is left
					// unchanged.
					pullToRefreshListView.MoreNoNet();
				}else{
					// 如果Sqlite中的数据已过期，直接执行下拉刷新
					if(isExpire(dao, tableName.trim(),conditionColumns,conditionColumnValues)){ 
						// An expired cache during paging triggers a full refresh from row 0, so
						// new pages are not appended to stale rows.
						pullToRefreshListView.showListViewRefreshing();
						// 需要立刻抽取网络上的数据
						onRefresh();
					}else{
						int beginNum = Integer.parseInt(requestParams.get("beginNum").toString());
						int step = Integer.parseInt(requestParams.get("step").toString());
						// Example: beginNum 0 and step 20 give 20. The re-entry then skips the
						// cache branch, because beginNum is not 0, and fetches that page from the
						// network.
						requestParams.put("beginNum", (beginNum+step));
						loadNormalAndShowListView(pullToRefreshListView, noConentTip, requestParams, pojoObj, attrStrings, tableName, columns, conditionColumns, conditionColumnValues, loadedListener);
					}
				}
			}
		};
		return pullDownListener;
	}
	
	@SuppressWarnings("unchecked")
	private IPullToRefreshListAdapter<?> getListBaseAdapter(
			final PullToRefreshListView pullToRefreshListView) {
		// Expects a WrapperListAdapter whose wrapped adapter implements IPullToRefreshListAdapter.
		WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) pullToRefreshListView
				.getListView().getAdapter();
		IPullToRefreshListAdapter<?> listBaseAdapter = null;
		if (wrapperListAdapter == null) {
			listBaseAdapter = (IPullToRefreshListAdapter<?>) pullToRefreshListView
					.getListView().getAdapter();
		} else {
			listBaseAdapter = (IPullToRefreshListAdapter<T>) wrapperListAdapter
					.getWrappedAdapter();
		}
		return listBaseAdapter;
	}

	
	/**
	 * 隐藏footer
	 * 
	 * @param listView
	 * @param totalCount
	 *            总数
	 * @return 返回 true：隐藏
	 */
	public boolean dealHideFooter(PullToRefreshListView listView, int totalCount) {

		// notifyDidMore ends any pending load-more before the footer state is decided.
		boolean result = false;
		listView.notifyDidMore();

		WrapperListAdapter wrap = (WrapperListAdapter) listView.getListView()
				.getAdapter();
		@SuppressWarnings("rawtypes")
		BaseAdapter adp = (BaseAdapter) wrap.getWrappedAdapter();
		int adpCount = adp.getCount();
		// Example: 40 rows with a total of 57 keeps auto-fetch on and the footer shown, while 60
		// rows hide it. A total of 0 always hides it.
		if (adpCount >= totalCount) {
			listView.enableAutoFetchMore(false, adpCount);
			listView.setHideFooter();
			result = true;
		} else {
			listView.enableAutoFetchMore(true, adpCount);
			listView.setShowFooter();
		}
		return result;
	}

	/**
	 * 将String类型的更新时间解析为Date，解析失败时返回当前时间
	 */
	private Date getDate(String updateDateTime) {
		// Same pattern that updateSqlite uses to write update times.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date getDate = new Date();
		try {
			getDate = sdf.parse(updateDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return getDate;
	}
	
	/**
	 * 根据String类型的更新时间，来判断当前的更新时间是否超过所设定的更新时间间隔
	 */
	public  boolean isExpire(String updateTime){
		// Defaults to true, so an unparsable time counts as expired and leads to a refresh.
		boolean result = true;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dbDate = sdf.parse(updateTime);
			//单位一般为毫秒值
			long currentTime = System.currentTimeMillis();
			long span = currentTime - dbDate.getTime();
			// Example: stored 10:00:00 and now 14:00:00 give 14,400,000 ms, more than 10,800,000.
			// The data is expired and the log shows -3600 seconds left.
			if (span > mExpireSpan ) {
				PrintLog.printError(TAG,
						"数据过期：" + (mExpireSpan - (currentTime - dbDate.getTime()))/(1000)
								+ "...updateTime... mExpireSpan : " + mExpireSpan
								+ "---------" + (currentTime - dbDate.getTime()));
			}else{
				result = false;
				PrintLog.printError(TAG,
						"数据未过期:" + (mExpireSpan - (currentTime - dbDate.getTime()))/(1000)
								+ "..updateTime.... mExpireSpan : " + mExpireSpan
								+ "---------" + (currentTime - dbDate.getTime()));
			}
		} catch (ParseException e) {
			PrintLog.printError(TAG, "Method isExpire ---- ParseException"+e.getMessage());
		}
		
		
		return result;
	}
	
	/**
	 * 判断是否过期，这里的单位应该是毫秒。
	 * 判断数据是否过期，Date相减的时间为毫秒
	 * @param dao,tableName
	 * @return
	 */
	public boolean isExpire(ISqliteBaseService<T> dao,String tableName,String[] columns,String[] columnValues){
		// Reads the stored update time for the table and conditions; as in the overload above, a
		// parse failure leaves the result true.
		String updateTime = dao.searchUpdateTimeByTableName(tableName.trim(),columns,columnValues);
		boolean result  = true;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dbDate = sdf.parse(updateTime);
			//单位一般为毫秒值
			long curTime = System.currentTimeMillis();
			// Same rule as the string overload: expired only when the elapsed time is strictly
			// greater than mExpireSpan.
			if ((curTime - dbDate.getTime()) > mExpireSpan ) {
				PrintLog.printError(TAG,
						"数据过期：" + (mExpireSpan - (curTime - dbDate.getTime()))/(1000)
								+ "....... mExpireSpan : " + mExpireSpan);
			}else{
				result = false;
				PrintLog.printError(TAG,
						"数据未过期:" + (mExpireSpan - (curTime - dbDate.getTime()))/(1000)
								+ "....... mExpireSpan : " + mExpireSpan);
			}
		} catch (ParseException e) {
			DebugLog.printError(TAG, "Method isExpire ---- ParseException"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * 将从网络获取的数据写入Sqlite缓存
	 * @param result 从网络中加载的数据
	 * @param pojoObj 数据属性类
	 * @param mDao 数据库交互类
	 * @param tableName sqlite中的表名
	 * @param columns 表字段
	 * @param conditionColumns 条件字段
	 * @param conditionColumnValues 条件字段参数
	 * @param isAppend 为true时只追加数据，否则删除原数据后插入并更新时间
	 */
	@SuppressWarnings({ "unchecked" })
	public void updateSqlite(final ResultSetsUtils<T> result,
			final Class<T> pojoObj, final ISqliteBaseService<T> mDao,
			final String tableName, final String[] columns,
			final String[] conditionColumns, final String[] conditionColumnValues,final boolean isAppend) {
		
		// An empty result writes nothing, so the old cache and its update time stay as they were.
		final List<T> list = result.getResultSet();
		if(list.size() == 0){
			return;
		}
		
		// The writes are handed to CommonSQLiteOpenHelper as a Runnable rather than run inline,
		// and any exception inside is swallowed.
		CommonSQLiteOpenHelper.addRunnableToupdateSqliteByThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Appending leaves the update time unchanged, so loading later pages does not
					// extend the cache's freshness.
					if(isAppend){
						DebugLog.printInfor(TAG, "SQLite追加新数据,不修改更新时间");
						mDao.insertList(tableName, columns, pojoObj, list);
					}else{
							DebugLog.printInfor(TAG, "SQLite删除原数据，插入取得的新数据");
							//删除数据
							mDao.deleteTableData(tableName, conditionColumns, conditionColumnValues);
							mDao.insertList(tableName, columns, pojoObj, list);
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// Written in the same pattern that isExpire parses, together with the
							// server total for later cache reads.
							String curDateTime = sdf.format(new Date());
							mDao.updateTimeTable(tableName, conditionColumns,
									conditionColumnValues,curDateTime,result.getTotalCount());
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 查询城市列表
	 * 
	 * @param tableName
	 * @param columns
	 * @param conditionColumns
	 * @param conditionColumnValues
	 * @param beginIndex
	 *            开始查询的位置
	 * @param step
	 *            每次加载的个数
	 * @param pojoObj
	 *            Class<T>
	 * @return List<T>
	 * 
	 */
	public List<T> getCitiesByProvince(String tableName, String[] columns,String[] conditionColumns, String[] conditionColumnValues,int beginIndex, int step, Class<T> pojoObj) {
		// On any failure the empty list is returned and the error is logged.
		List<T> list = new ArrayList<T>();
		try {
			SqliteAbstractService<T> dao = new SqliteAbstractService<T>(mContext);
			list = dao.searchList(tableName,columns,conditionColumns,conditionColumnValues,beginIndex,step,pojoObj);
		} catch (Exception e) {
			DebugLog.printError(TAG, "查询城市列表失败 ");
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Receives results in the list-view path, both from the cache on page 0 and from each
	 * successful network load.
	 */
	public static interface ISqliteLoadedListener<T>{ 
		public  void dataLoaded(ResultSetsUtils<T> result);
	}
}
