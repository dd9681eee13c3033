/*
 * Shows the user's recent viewing history as a list, offers a header action that clears it, and
 * opens the matching detail fragment when a row is tapped. The root view is inflated once and
 * reused on later onCreateView calls. The first inflation posts a delayed load, and onResume loads
 * again. Each successful load stores the records in crViewList and sets a new
 * UserRecentViewAdapter, which reads that shared list for its count, its rows and its click
 * targets. A successful clear only switches the screen to the empty state and leaves crViewList as
 * it was.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRecentViewFragment extends BaseFragment{
	
	private String TAG = getClass().getSimpleName();
	private ViewGroup root;
	private BaseActivity mActivity;
	private ListView visitListView;
	private RelativeLayout noVisitLayout;
	private TextView headRightText;
	private TextView titleText;
	private RelativeLayout titleImg;
	private List<CustomerVisit> crViewList;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity or the cast throws; every later method relies on
		// mActivity for header widgets, the loading dialog and fragment navigation.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// root survives view recreation; when it already exists, it is detached from its previous
		// parent so it can be returned and attached again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.user_recent_view_page, container,false);
			// Together with the load in onResume, a first display starts two list requests.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.showLoadingDialog(true);
					loadUserRecentViewData();
				}
			}, 100);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on every onCreateView because the title, header text and its click listener live on
		// the activity rather than inside root.
		initLayout();
		return root;
	}
	@Override
	public void onResume() {
		loadUserRecentViewData();
		super.onResume();
	}
	/**
	 * 布局初始化
	 * */
	private void initLayout(){
		mActivity.setHideBackButton(false);
		visitListView = (ListView)root.findViewById(R.id.user_recent_view_list);
		noVisitLayout = (RelativeLayout)root.findViewById(R.id.user_recent_view_nocontent_img);
		titleText = mActivity.getTitleWidget();
		titleImg = mActivity.getSortTypeLayout();
		titleImg.setVisibility(View.GONE);
		headRightText = mActivity.getHeadRightText();
		titleText.setText("最近观看");
		headRightText.setText("清空");
		titleImg.setVisibility(View.GONE);
		// Setting the listener replaces any listener another screen put on the shared header text.
		headRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearRecentView();
			}
		});
	}
	/**
	 * 加载最近观看数据
	 * */
	private void loadUserRecentViewData(){
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param = new HashMap<String, Object>();
			// The list request is paged by beginNum and step (0 and 10) and sorted by beginTime in
			// desc order.
			param.put("cls", "CustomerVisit_list");
			param.put("beginNum", "0");
			param.put("step", "10");
			param.put("sort", "beginTime");
			param.put("dir", "desc");
			// These are the four CustomerVisit fields that the adapter later reads for the title,
			// the time and the click target.
			String[] attrStrings = new String[] { "visitType", "visitValue", "programName", "createTime"};
			
			DataLoadAsyncTask<CustomerVisit> task = new DataLoadAsyncTask<CustomerVisit>(mActivity,param, CustomerVisit.class, attrStrings,new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
					// Only result code 100 with a non-empty set shows the list; a null or empty
					// set, or any other code, shows the empty layout and hides the clear button.
					if (result.getResult() == 100&&result.getResultSet()!=null&&result.getResultSet().size()>0) {
						noVisitLayout.setVisibility(View.GONE);
						visitListView.setVisibility(View.VISIBLE);
						headRightText.setVisibility(View.VISIBLE);
						// The list is assigned before the adapter is created, and the adapter
						// reads crViewList each time the list view asks it for data.
						crViewList = result.getResultSet();
						UserRecentViewAdapter adapter = new UserRecentViewAdapter(mActivity);
						visitListView.setAdapter(adapter);
					}else{
						noVisitLayout.setVisibility(View.VISIBLE);
						visitListView.setVisibility(View.GONE);
						headRightText.setVisibility(View.GONE);
					}
				}
			});
			task.execute();
			mActivity.showLoadingDialog(false);
		} catch (Exception e) {
			// Exceptions raised while building or starting the task are only logged and the views
			// stay unchanged.
			DebugLog.printError(TAG, "请求最近观看异常");
		}
	}
	/**
	 * 清空最近观看
	 * */
	private void clearRecentView(){
		Map<String, Object> param = new HashMap<String, Object>();
		param = new HashMap<String, Object>();
		// The delete request carries only its cls value, with no visit id, and passes null
		// attributes.
		param.put("cls", "CustomerVisit_delete");
		DataLoadAsyncTask<CustomerVisit> task = new DataLoadAsyncTask<CustomerVisit>(mActivity,param, CustomerVisit.class, null,new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
				// On any code other than 100, the list stays as shown.
				if (result.getResult() == 100) {
					noVisitLayout.setVisibility(View.VISIBLE);
					visitListView.setVisibility(View.GONE);
					headRightText.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}
	/**
	 * Maps a visit type code to its display label; any unlisted type gives an empty string, so the
	 * row title starts with "[]".
	 */
	private String getVisitType(String type){
		String result = "";
		if(type.equals("liveVideo")){
			result = "电视直播";
		}else if(type.equals("video")){
			result = "电视点播";	
		}else if(type.equals("netVideo")){
			result = "网络视频";	
		}else if(type.equals("liveAudio")){
			result = "广播直播";	
		}else if(type.equals("audio")){
			result = "广播点播";	
		}else if(type.equals("music")){
			result = "音乐";	
		}
		
		return result;
	}
	/**
	 * The adapter has no list of its own and reads the fragment's crViewList directly.
	 */
	private class UserRecentViewAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private UserRecentViewAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return crViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return crViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Uses the view holder pattern: a new row is inflated and its two TextViews are cached
			// in the tag, while a recycled row only rebinds them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.customer_view_item,null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.customer_view_title);
				holder.time = (TextView)convertView.findViewById(R.id.customer_view_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String typeName = getVisitType(crViewList.get(position).getVisitType());
			// For example, visitType "music" and programName "X" produce "[音乐]  X".
			holder.title.setText("["+typeName+"]"+"  "+crViewList.get(position).getProgramName());
			holder.time.setText("观看时间:"+crViewList.get(position).getCreateTime());
			// The listener is set again on every bind because rows are recycled, so the click uses
			// the position bound most recently.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Concatenating with "" turns visitValue into a String; a null value becomes
					// "null".
					jumpToPlay(crViewList.get(position).getVisitType(),""+crViewList.get(position).getVisitValue(),crViewList.get(position).getProgramName());
				}
			});
			return convertView;
		}
	}
	
	public final class ViewHolder{
		public TextView title;
		public TextView time;
	}
	/**
	 * 播放
	 * @param visitType 当前播放类型；programName 当前播放节目名称；
	 * */
	private void jumpToPlay(String visitType,String visitValue,String programName){
		// Each type gets its own detail fragment and its own bundle key, all loaded with the flag
		// true. "book" and any unlisted type do nothing.
		if ("book".equals(visitType)) {
			// 此类型不跳转
		}else if ("video".equals(visitType)) {
			TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tvDemand_videoId", visitValue);
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment, true);
		}else if ("liveAudio".equals(visitType)) {
			Bundle bundle = new Bundle();
			bundle.putString("liveAudio", visitValue);
			LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}else if ("audio".equals(visitType)) {
			Bundle bundle = new Bundle();
			bundle.putString("programId", visitValue);
			AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}else if ("liveVideo".equals(visitType)) {
			LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, visitValue);
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment, true);
		}else if ("music".equals(visitType)) {
			Bundle bundle = new Bundle();
			bundle.putString("audioId", visitValue);
			MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}else if ("netVideo".equals(visitType)) {
			Bundle bundle = new Bundle();
			bundle.putString("videoId", visitValue);
			NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
			netVideoDetailFragment.setArguments(bundle);
			mActivity.loadFragment(netVideoDetailFragment, true);
		}
	}
}
