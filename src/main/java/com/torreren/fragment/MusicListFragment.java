/*
 * Shows music categories in a pull-to-refresh grid, loaded 15 at a time through SqliteBufferUtil.
 * doNormalLoadData takes a mode: 0 for the first load, 1 for pull-down or refreshGridView, and 2
 * for pull-up. Its callback clears, replaces or appends to mcDataList, then hands the list to the
 * adapter. Tapping a cell opens MusicDetailFragment with the category id, name and "from" set to
 * "List". firstLoad is true until the first successful load and sets the last flag passed to
 * loadData.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.MC_FP_Adapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MusicListFragment extends BaseFragment {
	public static final String KEY_MUSIC_TYPE_ID = "musicTypeId";
	public static final String KEY_COLECTION_NAME = "musicTypeName";
	public static final int FIRST_LOAD_COUNT = 15;
	public static final int FETCH_MORE_COUNT = 15;
	
	private boolean firstLoad;

	private BaseActivity mActivity;
	private ViewGroup root;
	private PullToRefreshGridView mcGridVCon;
	private GridView mcGridV;
	private MC_FP_Adapter mcfpAdapter;

	private LinkedList<ProgramType> mcDataList;

	private String listFromType;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * The grid root is inflated once and reused; a reused root is first detached from its previous
	 * parent. The first load waits 100 ms while the loading dialog is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.mc_fp, container,
					false);
			sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
			mActivity.showLoadingDialog(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doNormalLoadData(0);
				}
			}, 100);
			initUI();
		} else
			((ViewGroup) root.getParent()).removeAllViews();
		return root;
	}
	
	   
	private void initUI() {
		firstLoad = true;
		mcGridVCon = (PullToRefreshGridView)root.findViewById(R.id.music_fp_gl);      
		Date date = new Date();
		// Falls back to the locale string if formatting throws; the label shows when the grid was
		// last refreshed.
		String time = (new Date()).toLocaleString();   
		try{
		         
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			time= dateFormat.format(date);                        
		}catch(Exception e){
		}
		mcGridVCon.setLastUpdatedLabel("最近更新:"+time);
		mcGridV = mcGridVCon.getRefreshableView() ;
		mcGridV.setSelector(new ColorDrawable(0));
		mcDataList = new LinkedList<ProgramType>();
		mcfpAdapter = new MC_FP_Adapter(mActivity, mcDataList);
		mcGridV.setAdapter(mcfpAdapter);                                               
		mcGridVCon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){                                                        
			@Override                                                                                       
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doNormalLoadData(1);
					}
				}, 100);
			}                                                                                               
																	  
			@Override                                                                                       
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {  
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doNormalLoadData(2);
					}
				}, 100);
			}                                                                                               
		});                                                                                                 

		mcGridV.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Reads the tapped category from mcDataList by grid position, so the list and the
				// adapter's data must stay in the same order.
				ProgramType p = mcDataList.get(position);
				String name = (String) p.getItemsName();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_MUSIC_TYPE_ID, p.getProgramTypeId()+"");
				bundle.putString(KEY_COLECTION_NAME, name);
				bundle.putString("from", "List");
				MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);
			}
        });
		
		
	}
	
	/**
	 * The value is sent as "from" only with the first load, mode 0.
	 */
	public void setFromType(String fromType){
		listFromType = fromType;
	}

	/**
	 * Mode 0 clears the list in place, mode 1 swaps in a new list, and mode 2 appends; any other
	 * mode sends no paging values and adds nothing. Without network the refresh control is told
	 * so, but the request is still made.
	 */
	private void doNormalLoadData(final int mode){
		if(mcGridVCon != null){
			if (!CommonUtils.isNetOk(mActivity)) {
				mcGridVCon.onRefreshNoNet();
			}
			try{
				Date date = new Date();
				String time = (new Date()).toLocaleString();
				try{
				 
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					time= dateFormat.format(date);
				}catch(Exception e){
				}
				mcGridVCon.setLastUpdatedLabel("最近更新:"+time);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("cls", "ProgramType_musicList02");
				param.put("parentCode", "music");
				param.put("step", "15");
				switch(mode){
				case 0:
					param.put("totalCount", 0);
					param.put("beginNum", 0);
					param.put("from", listFromType);
					break;
				case 1:
					param.put("totalCount", 0);
					param.put("beginNum", 0);
					break;
				case 2://直接加载更多
					// Load-more starts at the current count; with 15 cells shown, the next page
					// begins at 15.
					param.put("beginNum", mcDataList == null ? 0: mcDataList.size());
					break;
				default:
					break;
				}
				final String[] columns = { "programTypeId", "itemsName","flagImg","playTime" };
				sqliteUtil.setPageType("noDatas");
				sqliteUtil.loadData(param,ProgramType.class, columns, "MusicTable", columns, null, null,new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
						// Only result code 100 updates the grid; any result ends the refresh.
						if(result.getResult() == 100){
							mActivity.showLoadingDialog(false);
							switch(mode){
							case 0:
								// Mode 0 clears the same list object the adapter was built with.
								mcDataList.clear();
								for (ProgramType m : result.getResultSet()) {
									m.setMark("liveAudio");
									mcDataList.add(m);
								}
								break;
							case 1:
								// Mode 1 builds a new list object, which is why setLaDataList is
								// called below to pass it to the adapter.
								mcDataList = new LinkedList<ProgramType>();
								for (ProgramType m : result.getResultSet()) {
									m.setMark("liveAudio");
									mcDataList.add(m);
								}
								break;
							case 2://直接加载更多
								for (ProgramType m : result.getResultSet()) {
									m.setMark("liveAudio");
									mcDataList.add(m);
								}
								break;
							}
							// The footer flag is set to false once everything is loaded or a page
							// comes back short. Examples: 30 loaded with a total of 30, or 7
							// returned when 15 were asked for.
							if(mcDataList.size() == result.getTotalCount()||(result.getResultSet().size() < FETCH_MORE_COUNT)){
								mcGridVCon.setBanFooter(false);
							}else{
								mcGridVCon.setBanFooter(true);
							}
							mcfpAdapter.setLaDataList(mcDataList);
							mcfpAdapter.notifyDataSetChanged();
							mcGridVCon.onRefreshComplete();
							firstLoad = false;
						} else {
							mActivity.showLoadingDialog(false);
							mcGridVCon.onRefreshComplete();
						}
					}
				},firstLoad?false:true);
			}catch (Exception e) {
				DebugLog.printError(TAG, "加载音乐列表异常。" + e.toString() + "," + e.getMessage());
			}
		}
	}
	private SqliteBufferUtil<ProgramType> sqliteUtil;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Never consumes key events, so back is handled by the activity.
		return false;
	}
	
	/*
	 * 重新刷新已有数据的显示
	 */
	public void reInit() {
		if (mcDataList != null && mcDataList.size() >= 0) {
			mcfpAdapter.notifyDataSetChanged();
			mcGridVCon.onRefreshComplete();
			firstLoad=false;
		}
	}
	
	/**
	 * Reloads from the start, the same as a pull-down refresh.
	 */
	public void refreshGridView(){
		doNormalLoadData(1);
	}

}
