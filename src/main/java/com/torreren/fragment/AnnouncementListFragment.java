/*
 * Shows a pull-to-refresh list of announcements fetched from a server in pages of 20, newest begin
 * time first. The view is inflated once and cached in root, and the first creation schedules
 * loadDatas, which wires the list and its click handler and fetches page one. onRefresh rebuilds
 * the adapter and fetches page one again. onMore asks for the next page from an offset equal to
 * anList's size and appends it to anList. Each response hides the loading dialog, sets the footer
 * by comparing the reported total with the rows held, and swaps an empty first page for the
 * no-content view.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torreren.adapter.AnnouncementAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Announcement;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementListFragment extends BaseFragment implements PullToRefreshListView.OnPullDownListener {

	private BaseActivity mActivity ;
	private ViewGroup root ;
	private PullToRefreshListView pullListView;
	private AnnouncementAdapter adapter;
	private List<Announcement> anList;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, or this cast throws ClassCastException; every header
		// and loading-dialog call below goes through this reference.
		mActivity = (BaseActivity)activity ;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root outlives view destruction, so data loads only on the first inflation. Later calls
		// detach the cached root from its old parent so it can be returned again.
		if(null == root){
			root = (ViewGroup) inflater.inflate(R.layout.announcement_list,container, false);
			// The first fetch is posted 200 ms later on a Handler for the current thread, so the
			// loading dialog and loadDatas run after onCreateView has returned.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mActivity.showLoadingDialog(true);
					loadDatas();
				}
			}, 200);
			
		}else{
			((ViewGroup)root.getParent()).removeAllViews()  ;
		}
		// Runs on every view creation and again in onResume, so the header text and bar settings
		// are reapplied whenever this screen is shown.
		initUI();
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume---重新加载页头信息") ;
		initUI();
	}
	/**
	 * 加载页头信息
	 */
	private void initUI(){
		Log.i(TAG,"初始化页头信息")  ;
		mActivity.getTitleWidget().setText("系统公告");
		mActivity.setHideBackButton(false);	
		mActivity.setHideLogo(true);
		mActivity.setShowHeader(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}
	
	/**
	 * 初始化页面主体内容,加载列表数据
	 */
	private void loadDatas() {
		Log.i(TAG,"加载列表数据");
		anList = new ArrayList<Announcement>();
		pullListView = (PullToRefreshListView) root.findViewById(R.id.announcement_listview) ;
		// onRefresh and onMore are only triggered once this listener is registered, so they can
		// rely on pullListView and anList having been set just above.
		pullListView.setOnPullDownListener(this);
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked Announcement's id goes as a string under "annId" to the details
				// fragment, which loadFragment then shows.
				Announcement ann = (Announcement)parent.getItemAtPosition(position) ;
				Bundle args = new Bundle() ;
				args.putString("annId", ann.getAnnouncementId()+"");
				AnnoucementDetailsFragment anDF = new AnnoucementDetailsFragment() ;
				anDF.setArguments(args);
				mActivity.loadFragment(anDF, true);
			}
		});
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls","Announcement_queryNewAnnouncementList");
			// beginNum is the row offset and step the page size, so page one always asks for rows
			// 0 to 19.
			param.put("beginNum", 0);
			param.put("step", 20);
			param.put("sort", "beginTime");
			param.put("dir", "desc");  
			param.put("totalCount", 0);
			
			String[] attrs = {"announcementId","title","createTime"};
			adapter = new AnnouncementAdapter(mActivity) ;
			pullListView.getListView().setAdapter(adapter);
			pullListView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
			pullListView.getListView().setDividerHeight(1);
			pullListView.getListView().setCacheColorHint(0);
			DataLoadAsyncTask<Announcement> dlat = new DataLoadAsyncTask<Announcement>(mActivity,param, Announcement.class, attrs,new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>(){
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Announcement> result) {
					mActivity.showLoadingDialog(false);
					// Rows are used only when the result code is 100; any other code leaves the
					// list as it was, with the dialog already hidden.
					if(result.getResult() == 100 ){
						if(null != result.getResultSet() && result.getResultSet().size() > 0){
							// A total above one page of 20 means further rows exist, so the footer
							// is shown.
							if (result.getTotalCount() > 20){
								pullListView.setShowFooter();
							} else {
								pullListView.setHideFooter();
							}
							// anList now refers to the returned result set itself, so later onMore
							// calls append to that same list.
							anList = result.getResultSet();
							adapter.setResultList(anList);							
							adapter.notifyDataSetChanged();
						}else{
							pullListView.setVisibility(View.GONE);
							root.findViewById(R.id.ann_noContent).setVisibility(View.VISIBLE);
						}
					}
				}
			});
			dlat.setPageType("announcement");
			dlat.execute();
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "加载公告列表信息异常....");
		}
	}

	@Override
	public void onRefresh() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cls","Announcement_queryNewAnnouncementList");
		param.put("beginNum", 0);
		param.put("step", 20);
		param.put("sort", "beginTime");
		param.put("dir", "desc");  
		param.put("totalCount", 0);
		
		String[] attrs = {"announcementId","title","createTime"};
		// A new adapter replaces the old one, so a refresh discards rows added earlier by onMore.
		adapter = new AnnouncementAdapter(mActivity) ;
		pullListView.getListView().setAdapter(adapter);
		pullListView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
		pullListView.getListView().setDividerHeight(1);
		pullListView.getListView().setCacheColorHint(0);
		DataLoadAsyncTask<Announcement> dlat = new DataLoadAsyncTask<Announcement>(mActivity,param, Announcement.class, attrs,new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>(){
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<Announcement> result) {
				mActivity.showLoadingDialog(false);
				if(result.getResult() == 100 ){
					if(null != result.getResultSet() && result.getResultSet().size() > 0){
						if (result.getTotalCount() > 20){
							pullListView.setShowFooter();
						} else {
							pullListView.setHideFooter();
						}
						anList = result.getResultSet();
						adapter.setResultList(anList);							
						adapter.notifyDataSetChanged();
					}else{
						pullListView.setVisibility(View.GONE);
						root.findViewById(R.id.ann_noContent).setVisibility(View.VISIBLE);
					}
				}
				// Called for any result code, so the pull-down refresh is always marked complete
				// once a response arrives.
				pullListView.RefreshComplete();
			}
		});
		dlat.setPageType("announcement");
		dlat.execute();
	}

	@Override
	public void onMore() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cls","Announcement_queryNewAnnouncementList");
		// The offset is the number of rows already held, so after one full page of 20 the next
		// request starts at row 20.
		param.put("beginNum", anList.size());
		param.put("step", 20);
		param.put("sort", "beginTime");
		param.put("dir", "desc");  
		param.put("totalCount", 0);
		
		String[] attrs = {"announcementId","title","createTime"};
		DataLoadAsyncTask<Announcement> dlat = new DataLoadAsyncTask<Announcement>(mActivity,param, Announcement.class, attrs,new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>(){
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<Announcement> result) {
				mActivity.showLoadingDialog(false);
				if(result.getResult() == 100 && null != result.getResultSet() && result.getResultSet().size() > 0){
					// Example: 20 held, 20 new and a total of 45 gives 45 > 40, so the footer
					// stays. The next page of 5 gives 45 > 45, which is false, so the footer is
					// hidden.
					if (result.getTotalCount() > result.getResultSet().size() + anList.size()){
						pullListView.setShowFooter();
					} else {
						pullListView.setHideFooter();
					}
					// The adapter receives the whole accumulated list, not just the new page.
					anList.addAll(result.getResultSet());
					adapter.setResultList(anList);							
					adapter.notifyDataSetChanged();
					pullListView.notifyDidMore();
				}else{
					// notifyDidMore is called on both branches, failures included. The no-content
					// view appears only when no rows were ever loaded.
					pullListView.notifyDidMore();
					if(anList.isEmpty()){
						pullListView.setVisibility(View.GONE);
						root.findViewById(R.id.ann_noContent).setVisibility(View.VISIBLE);
					}
				}
			}
		});
		dlat.setPageType("announcement");
		dlat.execute();
	}
}
