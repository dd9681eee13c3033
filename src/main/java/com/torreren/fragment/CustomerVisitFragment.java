/*
 * Shows the current customer's recently read and visited programs in three lists: today, yesterday
 * and earlier. The entries live in the "wltDynamic" SharedPreferences store as "action_programId"
 * keys with underscore-joined values. loadDataList parses and filters them, sorts them newest
 * first, splits them by date string and sizes each ListView to fit its rows. On the first load
 * after onCreateView, if the host reports a login and a working network, loadDataFromNet pulls up
 * to 100 server records into the same store, saves each item's watch position, then calls
 * loadDataList again; pull-to-refresh runs the same cycle through loadVisitDatas. The clear button
 * deletes the listed entries locally and sends a delete request.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.Dynamic;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.RefreshScrollView;
import com.torreren.views.RefreshScrollView.OnRefreshScrollListener;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Depends on the host activity being a BaseActivity for title-bar control, preferences, login and
 * network checks, and fragment navigation.
 */
public class CustomerVisitFragment extends BaseFragment{

	/**
	 * Kept across onCreateView calls so the inflated layout is built once and reused.
	 */
	private ViewGroup root;

	private BaseActivity mActivity;
	/**
	 * Read by the adapter on every bind to show or hide each row's checkbox; onCreateView resets
	 * it to false.
	 */
	private boolean isAllOpen = false;

	/**
	 * Entries parsed by the most recent loadDataList, sorted newest first; the clear dialog
	 * rebuilds preference keys from this list.
	 */
	private List<Dynamic> dynaminList;
	/**
	 * Checked rows keyed by "histoty_" plus program id, so checking the same id in two lists
	 * counts once; its size is shown in the delete label.
	 */
	private Map<String, Object> map;
	private TextView rightButton;
	RefreshScrollView mPullRefreshScrollView;
	private VisitAdapter adapter_today;
	private VisitAdapter adapter_preday;
	private VisitAdapter adapter_before;
	private TextView deleteText;
	private ListView todListView;
	private ListView tomListView;
	private ListView nextListView;
	private static final String TAG = "CustomerVisitFragment";
	/**
	 * Set in onCreateView and cleared just before the network sync, so the loadDataList call made
	 * from the sync callback does not start another sync.
	 */
	private boolean firstLoad;
	/**
	 * Assigned in initUI to the fragment whose views were most recently set up.
	 */
	public static CustomerVisitFragment instance;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the fragment is attached to an activity that is
		// not a BaseActivity.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// On a repeat call the cached root still has its old parent; clearing that parent's
    	// children detaches root so it can be returned and attached again.
    	if(root == null)	{
	        root = (ViewGroup) inflater.inflate(R.layout.visit_list, container, false);
    	}else	{
    		((ViewGroup)root.getParent()).removeAllViews();
    	}

    	// Each new view starts with nothing selected and the bottom delete bar hidden.
    	isAllOpen = false;
		map = new HashMap<String, Object>();
		root.findViewById(R.id.visit_bottomrl).setVisibility(View.GONE);
		((TextView)root.findViewById(R.id.visiti_delectText)).setText("删除");
        // initUI must run before loadDataList, which uses rightButton and the three ListViews that
        // initUI assigns.
        initUI();
        firstLoad = true;
        loadDataList();
        return root;
    }

	/**
	 * Rebuilds all three lists from local preferences on each call and updates the empty-state
	 * views. Any exception thrown while parsing, including a key or value with too few underscore
	 * fields or a non-numeric order time, is caught at the end and ends the whole load.
	 */
	private void loadDataList(){
		PrintLog.printError(TAG, "记载列表数据...");
		try {
			dynaminList = new ArrayList<Dynamic>();

			SharedPreferences orderPreferences =mActivity.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
			
			// getAll returns every entry in the store, so entries written for other customers and
			// other action types are read here and filtered below.
			HashMap<String, String> orderMap=(HashMap<String, String>) orderPreferences.getAll();
			
			Iterator<Entry<String, String>> it=orderMap.entrySet().iterator();
			
			while(it.hasNext()){
				Dynamic item = new Dynamic();
				Entry<String, String> entry=it.next();

				// The key is "actionType_programId"; index 0 is the action and index 1 is the
				// program id.
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				
				PrintLog.printError(TAG,"key :>>>>>>>>>>>>"+ key+">>>>>>>>>>>>> value :" +value);
				
				if(key != null && key.length() > 0 && value != null && value.length() > 0){
					String actionType = key.split("_")[0].toString();
					String programId = key.split("_")[1].toString();
					
					// The value holds eight fields in order: type, name, channel, date, image,
					// customer id, channel id and order time. This matches what the sync methods
					// write, for example "netVideo_Title_noChannel_<date>_pic.jpg_42_7_3".
					String programType = value.split("_")[0].toString();
					String programName = value.split("_")[1].toString();
					String channelName = value.split("_")[2].toString(); // 频道名
					String time = value.split("_")[3].toString();
					String imgUrl = value.split("_")[4].toString();
					String customerId = value.split("_")[5].toString();
					String channelId = value.split("_")[6].toString();
					String orderTime = value.split("_")[7].toString();
					
					//过滤顾客账号
					if(ApplicationHelper.getApplicationHelper().getCustomerId() == null || "".equals(ApplicationHelper.getApplicationHelper().getCustomerId())){
						ApplicationHelper.getApplicationHelper().setCustomerId("-1");
					}
					// Only "read" and "visit" entries saved for the current customer are shown;
					// every other entry is skipped.
					if(("read".equals(actionType) || "visit".equals(actionType)) && customerId.equals(ApplicationHelper.getApplicationHelper().getCustomerId())){
						
						item.setProgramId(programId);
						item.setProgramType(programType);
						item.setProgramName(programName);
						item.setChannelName(channelName);
						item.setImgUrl(imgUrl);
						item.setTime(time);
						item.setChannelId(channelId);
						item.setOrderTime(Long.parseLong(orderTime));
						item.setActionType(actionType);
						
						dynaminList.add(item);
					}
				}
			}
			
			// If sorting throws, the exception is swallowed and the list stays in the order the
			// map was iterated.
			try{
				TimeComparator timeComparator = new TimeComparator();
				Collections.sort(dynaminList,timeComparator);
			}catch(Exception e){
			}
			
			if(dynaminList.size() != 0){

				root.findViewById(R.id.customerVisit_listItems).setVisibility(View.VISIBLE);
				root.findViewById(R.id.customerVisit_no_list).setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				
				// The date strings are built without zero padding (March 5 gives month 3 and day
				// 5), so they match the unpadded date field written by the sync methods.
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);   //获取当前日历的年
				int mounth = cal.get(Calendar.MONTH)+1; //获取日历中的月
				int day = cal.get(Calendar.DAY_OF_MONTH); //获取当前日历中的日
				
				String toDay = year+"-"+mounth+"-"+day;
				// Calendar.add carries across month and year boundaries, so on the 1st of a month
				// beforeDay is the last day of the previous month.
				cal.add(Calendar.DAY_OF_MONTH, -1);
				String beforeDay = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
				
				List<Dynamic> todayDynamicList = new ArrayList<Dynamic>();
				List<Dynamic> predayDynamicList = new ArrayList<Dynamic>();
				List<Dynamic> beforeDynamicList = new ArrayList<Dynamic>();
				
				int todayBookNum = 0;
				int predayBookNum = 0;
				int beforeBookNum = 0;
				
				// An entry that matches neither today nor yesterday, including a future or
				// unreadable date, goes into the earlier list. Book rows are counted separately
				// because they are taller.
				for(int i = 0; i < dynaminList.size(); i++){
				
					Dynamic item = dynaminList.get(i);		
					
					if(toDay.equals(item.getTime())){
						if (item.getProgramType().equals("book")) {
							todayBookNum++;
						}
						
						todayDynamicList.add(item);
					}else if (beforeDay.equals(item.getTime())) {
						if (item.getProgramType().equals("book")) {
							predayBookNum++;
						}
						predayDynamicList.add(item);
					}else{
						if (item.getProgramType().equals("book")) {
							beforeBookNum++;
						}
						beforeDynamicList.add(item);
					}
						
				}
				//size of item
				int heightToday = 0;
				int heightTom = 0;
				int heightNext = 0;

				// Density converts the dp row heights below to pixels.
				float scale = mActivity.getResources().getDisplayMetrics().density;  
				
				if(todayDynamicList.size() >0){
					root.findViewById(R.id.customerVisit_top_today).setVisibility(View.VISIBLE);
					todListView.setVisibility(View.VISIBLE);
					
					ViewGroup.LayoutParams params = todListView.getLayoutParams();
					heightToday = todayDynamicList.size()-todayBookNum;
					// Each list gets an explicit height that covers all its rows: 69dp per regular
					// row and 95dp per book row. For example, 3 items with 1 book at density 2
					// gives 2*69*2 + 1*95*2 = 466 px.
					params.height =(int)(heightToday*69*scale+todayBookNum*95*scale);
					todListView.setLayoutParams(params);
					
					// A new adapter is created on every load rather than refilling the old one.
					adapter_today = new VisitAdapter(mActivity);
					adapter_today.setResultList(todayDynamicList);
					todListView.setAdapter(adapter_today);
					adapter_today.notifyDataSetChanged();
				}else{
					root.findViewById(R.id.customerVisit_top_today).setVisibility(View.GONE);
					todListView.setVisibility(View.GONE);
				}
				
				if(predayDynamicList.size() >0){
					root.findViewById(R.id.customerVisit_top_tomorrow).setVisibility(View.VISIBLE);
					tomListView.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams params = tomListView.getLayoutParams();
					heightTom = predayDynamicList.size()-predayBookNum;
					params.height =(int)(heightTom*69*scale+predayBookNum*95*scale);
					tomListView.setLayoutParams(params);
					
					adapter_preday = new VisitAdapter(mActivity);
					adapter_preday.setResultList(predayDynamicList);
					tomListView.setAdapter(adapter_preday);
					adapter_preday.notifyDataSetChanged();
				}else{
					root.findViewById(R.id.customerVisit_top_tomorrow).setVisibility(View.GONE);
					tomListView.setVisibility(View.GONE);
				}
				
				if(beforeDynamicList.size() >0){
					root.findViewById(R.id.customerVisit_top_next).setVisibility(View.VISIBLE);
					nextListView.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams params = nextListView.getLayoutParams();
					heightNext = beforeDynamicList.size()-beforeBookNum;
					params.height =(int)(heightNext*69*scale+beforeBookNum*95*scale);
					nextListView.setLayoutParams(params);
					
					adapter_before = new VisitAdapter(mActivity);
					adapter_before.setResultList(beforeDynamicList);
					nextListView.setAdapter(adapter_before);
					adapter_before.notifyDataSetChanged();
				}else{
					root.findViewById(R.id.customerVisit_top_next).setVisibility(View.GONE);
					nextListView.setVisibility(View.GONE);
				}
			}else{
				root.findViewById(R.id.customerVisit_listItems).setVisibility(View.GONE);
				root.findViewById(R.id.customerVisit_no_list).setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.GONE);
			}
			
			// The server sync runs at most once per onCreateView because firstLoad is cleared
			// before the request starts.
			if(mActivity.isLogined() && firstLoad && mActivity.isNetOk()){
				firstLoad = false;
				loadDataFromNet();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.printError("CustomerVisitFragment", "获取我的动态异常");
		}
	}
	//从网络获取播放时间
	private void loadDataFromNet(){
		// Requests the first 100 records (beginNum 0, step 100) and merges them into the local
		// store. On success it calls loadDataList; on a failed or empty result it does nothing.
		try {
			
			PrintLog.printError(TAG, "登录成功后  同步最近观看的数据");
			
			// This local map shadows the field of the same name that holds the checked rows.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("cls", "CustomerVisit_list");
			map.put("beginNum", 0);
			map.put("step", 100);
			// Field names passed to DataLoadAsyncTask together with CustomerVisit.class for the
			// records in the response.
			String[] arrString={"visitType","visitValue","programImage","programName","viewLength","tvColumnId","channelId","createTime"};
			DataLoadAsyncTask<CustomerVisit> task=new DataLoadAsyncTask<CustomerVisit>(mActivity,map,CustomerVisit.class,arrString,new OnDataLoadedSuccessListener<CustomerVisit>() {
				@Override
				public void onDataLoadedSuccess(
						ResultSetsUtils<CustomerVisit> result) {
					
					// A result code of 100 with a non-empty set is the only case that writes
					// anything.
					if(result.getResult()==100 && result.getResultSet()!=null && result.getResultSet().size()>0){
						int size = result.getResultSet().size();
						SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic",Context.MODE_PRIVATE);
			  	    	SharedPreferences.Editor ed = sP.edit();
			  	    	
						for (int i = 0; i < size; i++) {
							CustomerVisit item = result.getResultSet().get(i);
							// 获取时间参数
		  	    	    	
		  	    	    	SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");    
		  	    	    	Date date = null;
							try {
								date = format1.parse(item.getCreateTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}

		  	    	    	// Writing "visit_" plus visitValue replaces any earlier entry for the
		  	    	    	// same program. The channel field is always "noChannel". The
		  	    	    	// deprecated Date getters return years since 1900 and months from 0,
		  	    	    	// hence the +1900 and +1. The order value is size - i, so with 3
		  	    	    	// records the first gets 3 and sorts to the top in loadDataList.
		  	    	    	ed.putString("visit_" + item.getVisitValue(), 
	  	    	    				item.getVisitType()+"_"+item.getProgramName()+"_"+"noChannel"+"_"+(date.getYear()+1900)+"-"+(date.getMonth()+1)+"-"+date.getDate()+"_"+item.getProgramImage()+"_"+ApplicationHelper.getApplicationHelper().getCustomerId()+"_"
	  	    	    				+item.getChannelId()+"_"+(size - i)); // 最后的参数(size - i)为其点击的顺序，按时间顺序生成的代码
		  	    	    	
		  	    	    	// viewLength is cut at the decimal point before parsing; for example
		  	    	    	// "12345.6" becomes 12345. A non-numeric value throws
		  	    	    	// NumberFormatException, which this listener does not catch.
		  	    	    	int time = 0;
		  	    	    	String playTime = item.getViewLength();
		  	    	    	if(playTime != null && !"".equals(playTime)){
	  							if(playTime.contains(".")){
	  								String[] str = playTime.split("[.]");
	  								time = Integer.parseInt(str[0]);
	  							}else{
	  								time = Integer.parseInt(playTime);
	  							}
	  						}					
		  	    	    	
		  	    	    	// The watch position is stored under "videoWatchTime" + customer id +
		  	    	    	// type + visitValue. The adapter reads the same key, using programId,
		  	    	    	// which holds the visitValue taken from the preference key.
		  	    	    	if("netVideo".equals(item.getVisitType())){
		  	    	    		SharedPreUtils.setIntToPre(mActivity,"videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"netVideo"+item.getVisitValue(),time);
		  	    	    	}else if("video".equals(item.getVisitType())){
		  	    	    		SharedPreUtils.setIntToPre(mActivity, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"video"+item.getVisitValue(), time);
		  	    	    	}else if("audio".equals(item.getVisitType())){
		  	    	    		SharedPreUtils.setIntToPre(mActivity, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+item.getVisitValue(), time);
		  	    	    	}
		  	    	    	
		  	    	    	// The commit runs once per record inside the loop, so each record is
		  	    	    	// written to disk as it is processed.
		  	    	    	ed.commit();
		  	    	    	
						}
						// firstLoad is already false at this point, so this reload does not start
						// another sync.
						loadDataList();
					}
				}
			});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "从网络上获取最近观看数据失败");
		}
	}
	
	/**
	 * Using explicit comparisons instead of subtracting keeps the result correct for any pair of
	 * long order times.
	 */
	private class TimeComparator implements Comparator<Dynamic> {
	    @Override
	    public int compare(Dynamic o1, Dynamic o2) {
	        // Returns 0 for equal orderTime. The larger orderTime sorts first.
	        return o1.getOrderTime() > o2.getOrderTime() ? - 1 : (o1.getOrderTime() < o2.getOrderTime() ? 1 : 0);
	    }
	}
	
	/**
	 * Sets up the host's title bar for this page, hides the host widgets this page does not use,
	 * and wires up pull-to-refresh, the clear button and the three item-click listeners.
	 */
	private void initUI() {
		mActivity.getTitleWidget().setText("最近观看");
		mActivity.setTittleTextSize(20);
        mActivity.setHideLogo(true);
        mActivity.setHideRecentView(true);
        mActivity.setHideSearch(true);
        mActivity.showMenu(false);
        mActivity.getCommonListTitle().setVisibility(View.GONE);
        mActivity.getSortTypeLayout().setVisibility(View.GONE);
        
       
		mPullRefreshScrollView = (RefreshScrollView) root.findViewById(R.id.customerVisit_listItems);
		// A refresh starts the asynchronous reload and, separately, ends the spinner after 2000
		// ms, whether or not the request has finished.
		mPullRefreshScrollView.setonRefreshListener(new OnRefreshScrollListener() {

			@Override
			public void onRefresh() {
				//设置刷新操作
	    		//加载数据
				loadVisitDatas();
	    		//设置下拉刷新成功
	    		handler.sendEmptyMessageDelayed(1, 2000);
			}
		});

		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		// The header text view belongs to the host activity; this page replaces its label,
		// visibility and click listener.
		rightButton = mActivity.getHeadRightText();
		rightButton.setText("清空");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightButtonListener();
			}
		});
			
		todListView = (ListView) root.findViewById(R.id.customerVisit_pullListView_today);
		tomListView = (ListView) root.findViewById(R.id.customerVisit_pullListView_tomorrow);
		nextListView = (ListView) root.findViewById(R.id.customerVisit_pullListView_next);
		deleteText = (TextView) root.findViewById(R.id.visiti_delectText);
		
		//设置item点击
		todListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Dynamic item = (Dynamic) arg0.getItemAtPosition(arg2);
				changePage(item);
			}
		});
		tomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Dynamic item = (Dynamic) arg0.getItemAtPosition(arg2);
				changePage(item);
			}
		});
		nextListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Dynamic item = (Dynamic) arg0.getItemAtPosition(arg2);
				changePage(item);
			}
		});
		
		mActivity.setHideBackButton(false);
		
		instance = this;
	}
	
	/**
	 * Chooses the detail fragment from programType. Each one gets the program id under a key
	 * specific to its type, plus "from" naming this fragment. A type that matches no branch does
	 * nothing.
	 */
	private void changePage(Dynamic item){
		/**
		 * 判断是什么条目
		 */
		if("video".equals(item.getProgramType())){
			Log.i(TAG, "电视点播节目");
			TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tvDemand_videoId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment,true);
		}else if("liveVideo".equals(item.getProgramType())){
			Log.i(TAG, "电视直播节目");
			LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment, true);
		}else if("netVideo".equals(item.getProgramType())){
			Log.i(TAG, "跳转到网络视频详情页");
			Bundle bundle = new Bundle();
			bundle.putString("videoId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
			netVideoDetailFragment.setArguments(bundle);
			mActivity.loadFragment(netVideoDetailFragment, true);
		}else if("liveAudio".equals(item.getProgramType())){
			Bundle bundle = new Bundle();
			bundle.putString("liveAudio", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}else if("audio".equals(item.getProgramType())){
			Bundle bundle = new Bundle();
			bundle.putString("programId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}else if("music".equals(item.getProgramType())){
			Bundle bundle = new Bundle();
			bundle.putString("audioId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}else if("book".equals(item.getProgramType())){
			Bundle bundle = new Bundle();
			bundle.putString("bookId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			BookContentFragment contentFragment = new BookContentFragment();
			contentFragment.setArguments(bundle);
			mActivity.loadFragment(contentFragment, true);
		}else if("microblog".equals(item.getProgramType())){
			Bundle bundle = new Bundle();
			bundle.putString("microblogId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			MicroblogDetailsFragment contentFragment = new MicroblogDetailsFragment();
			contentFragment.setArguments(bundle);
			mActivity.loadFragment(contentFragment, true);
		}else if("subject".equals(item.getProgramType())){
			Bundle bundle = new Bundle();
			bundle.putString("subjectId", item.getProgramId() + "");
			bundle.putString("from", "CustomerVisitFragment");
			SubjectDetailsFragment contentFragment = new SubjectDetailsFragment();
			contentFragment.setArguments(bundle);
			mActivity.loadFragment(contentFragment, true);
		}
		
	}
	
	/**
	 * Created with the no-argument constructor, so it is tied to the looper of the thread that
	 * constructs the fragment. Every message, whatever its what value, ends the refresh.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	/**右按钮编辑*/
	protected void rightButtonListener() {
		// The confirm action is attached to the negative button and cancel to the positive one, so
		// each appears in the position Android gives that role. setCancelable(false) means the
		// dialog can only be closed with one of the two buttons.
		try {
			new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("提示")
		    .setMessage((String)getResources().getText(R.string.delete_history_prompt))
		    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        Toast.makeText(mActivity, R.string.delete_history, Toast.LENGTH_SHORT).show();
				SharedPreferences orderPreferences =  mActivity.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = orderPreferences.edit();
		    	
		    	// Only keys rebuilt from dynaminList are removed, meaning the current customer's
		    	// read and visit entries. Other entries in the store stay. Each removal is
		    	// committed on its own.
		    	for(int i = 0, size = dynaminList.size(); i < size; i++){
		    		Dynamic item = dynaminList.get(i);
		    		editor.remove(item.getActionType() + "_" + item.getProgramId());
					editor.commit();
		    	}
		    	root.findViewById(R.id.customerVisit_listItems).setVisibility(View.GONE);
				root.findViewById(R.id.customerVisit_no_list).setVisibility(View.VISIBLE);
				rightButton.setText("清空");
				rightButton.setVisibility(View.GONE);
				
				// The server-side delete has no request fields beyond cls, and its result is
				// ignored.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("cls", "CustomerVisit_delete");
				DataLoadAsyncTask<CustomerVisit> task=new DataLoadAsyncTask<CustomerVisit>(mActivity,map,CustomerVisit.class,null,new OnDataLoadedSuccessListener<CustomerVisit>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerVisit> result) {
					}
				});
				task.execute();
		      }
		    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }
		    }).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same as loadDataFromNet, with four differences: no paging fields are sent, fractional view
	 * lengths are parsed as floats, audio positions are not stored, and loadDataList runs even
	 * when the result fails. It has no try/catch of its own.
	 */
	private void loadVisitDatas() {

		// 同步最近观看
		PrintLog.printError(TAG, "登录成功后  同步最近观看的数据");
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cls", "CustomerVisit_list");
		
		String[] arrString={"visitType","visitValue","programImage","programName","viewLength","tvColumnId","channelId","createTime"};
		DataLoadAsyncTask<CustomerVisit> task=new DataLoadAsyncTask<CustomerVisit>(mActivity,map,CustomerVisit.class,arrString,new OnDataLoadedSuccessListener<CustomerVisit>() {
			@Override
			public void onDataLoadedSuccess(
					ResultSetsUtils<CustomerVisit> result) {
				// Only a result code of 100 with a non-empty set is written to the store. Failed
				// and empty results skip straight to the reload below.
				if(result.getResult()==100 && result.getResultSet()!=null && result.getResultSet().size()>0){

					int size = result.getResultSet().size();
					SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic",Context.MODE_PRIVATE);
		  	    	SharedPreferences.Editor ed = sP.edit();
		  	    	
					for (int i = 0; i < size; i++) {
						CustomerVisit item = result.getResultSet().get(i);
						// 获取时间参数
	  	    	    	
	  	    	    	SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");    
	  	    	    	Date date = null;
						try {
							date = format1.parse(item.getCreateTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						PrintLog.printError(TAG, date.getYear()+"-"+date.getMonth()+"-"+date.getDate()+item.getProgramImage());

	  	    	    	String key = "visit_" + item.getVisitValue();
	  	    	    	ed.putString(key, item.getVisitType() + "_" + item.getProgramName() + "_" + "noChannel" + "_" + (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate() + "_" + item.getProgramImage() + "_" + ApplicationHelper.getApplicationHelper().getCustomerId() + "_" + item.getChannelId() + "_" + (size - i)); // 最后的参数(size - i)为其点击的顺序，按时间顺序生成的代码
	  	    	    	
	  	    	    	int time = 0;
	  	    	    	String playTime = item.getViewLength();
	  	    	    	
	  	    	    	if(playTime != null && !"".equals(playTime)){
	  	  					if(playTime.contains(".")){
	  	  						// Fractional lengths are truncated toward zero, for example "12.9"
	  	  						// becomes 12. Whole numbers are parsed as long and cast to int,
	  	  						// which keeps only the low 32 bits.
	  	  						time = (int)(Float.parseFloat(item.getViewLength()));
	  	  					}else{
	  	  						time = (int) (Long.parseLong(item.getViewLength()));
	  	  					}
	  	  				}

	  	    	    	if("netVideo".equals(item.getVisitType())){
	  	    	    		SharedPreUtils.setIntToPre(mActivity,"videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"netVideo"+item.getVisitValue(),time);
	  	    	    	}else if("video".equals(item.getVisitType())){
	  	    	    		SharedPreUtils.setIntToPre(mActivity, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"video"+item.getVisitValue(), time);
	  	    	    	}

	  	    	    	ed.commit();
					}
				}
				// Runs outside the success check, so the lists are rebuilt from local data after
				// every response.
				loadDataList();
			}
		});
		task.execute();
	}
	
	
	/**ListView适配器类*/
	class VisitAdapter extends IPullToRefreshListAdapter<Dynamic> {
		
		/**
		 * Kept for reading saved watch positions through SharedPreUtils in getView.
		 */
		private Context con;
		
		public VisitAdapter(Context context) {
			super(context);
			con = context;
		}

		/**
		 * Ids are list positions, so they are not stable across data changes.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Dynamic item = (Dynamic) getItem(position);
			ViewHolder holder = null;

			// The book or regular image slot is picked on every bind, so a recycled row shows the
			// slot of its current item.
			if (convertView == null) {
				
				convertView = this.inflater.inflate(R.layout.history_item,
						null);
				holder = new ViewHolder();
				holder.programName = (TextView) convertView.findViewById(R.id.visit_itemName);
				holder.dateTimeView = (TextView) convertView.findViewById(R.id.visit_itemTime);
				
				
				
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.visit_del_order);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A book row shows the taller book image view; every other type shows the regular
			// image view.
			if ("book".equals(item.getProgramType())) {
				holder.imgUrlView = (ImageView) convertView.findViewById(R.id.visit_bookImg);
				convertView.findViewById(R.id.visit_bookImg).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.visit_itemImg).setVisibility(View.GONE);
			}else {
				holder.imgUrlView = (ImageView) convertView.findViewById(R.id.visit_itemImg);
				convertView.findViewById(R.id.visit_bookImg).setVisibility(View.GONE);
				convertView.findViewById(R.id.visit_itemImg).setVisibility(View.VISIBLE);
			}

			holder.programName.setText(item.getProgramName());
			//时间问题
			if (("netVideo".equals(item.getProgramType())||"video".equals(item.getProgramType())||"audio".equals(item.getProgramType()))) {
				// time is the saved watch position in milliseconds, read from the same key pattern
				// the sync methods write. A negative value means finished, and under 60000 shows
				// "less than a minute".
				int time = 0;
				holder.dateTimeView.setVisibility(View.VISIBLE);
				if("netVideo".equals(item.getProgramType())){
  	    	    		time = SharedPreUtils.getPreIntInfo(con,"videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"netVideo"+item.getProgramId());
  	    	    	}else if("video".equals(item.getProgramType())){
  	    	    		time = SharedPreUtils.getPreIntInfo(con, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"video"+item.getProgramId());
  	    	    	}else if("audio".equals(item.getProgramType())){
  	    	    		time = SharedPreUtils.getPreIntInfo(con, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+item.getProgramId());
  	    	    	}

  	    	    	PrintLog.printError(TAG, "播放到哪里了》》》》》》》》》》"+time);
  	    	    	
  	    	    	if(time<0){
  	    	    		holder.dateTimeView.setText("已看完");
  	    	    	}else if(time<1000*60){
  	    	    		holder.dateTimeView.setText("小于一分钟");
  	    	    	}else{
  	    	    		// For example, 3,725,000 ms gives h=1, m=2, s=5, which shows as 1h 2m 5s.
  	    	    		// A value of 120,000 gives h=0, m=2, s=0, so only the minutes are shown.
  	    	    		long h=time/(1000*60*60);
  	    	    		long m=(time%(1000*60*60))/(60*1000);
  	    	    		long s=(time%(1000*60))/(1000);
  	    	    		if(h==0){
  	    	    			if(s==0){
  	    	    				holder.dateTimeView.setText("观看至"+m+"分");
  	    	    			}else{
  	    	    				holder.dateTimeView.setText("观看至"+m+"分"+s+"秒");
  	    	    			}
  	    	    		}else{
  	    	    			holder.dateTimeView.setText("观看至"+h+"时"+m+"分"+s+"秒");
  	    	    		}
  	    	    	}
			}else{
				holder.dateTimeView.setVisibility(View.GONE);
			}
			// "noImg", null and empty image paths all skip loading. "noImg" is tested first with
			// equals, so a null path is safe at that point.
			if ("noImg".equals(item.getImgUrl()) || item.getImgUrl() == null || "".equals(item.getImgUrl())) {
				
			}else{
				// The stored image path is relative, so a fixed base is added in front of it.
				String url = "http://s.example/"+item.getImgUrl();
				ApplicationHelper.fb.display(holder.imgUrlView,url);
			}
			if (isAllOpen) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			
			// A new listener is attached on every bind so it refers to the row's current item.
			// setChecked with the state the box already has does not fire the listener again.
			holder. checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						buttonView.setChecked(true);
						map.put("histoty_"+item.getProgramId(), item);
						deleteText.setText("删除（" + map.size()+"）");
					}else {
						buttonView.setChecked(false);
						map.remove("histoty_"+item.getProgramId());
						if (map.size() == 0) {
							deleteText.setText("删除");
						}else {
							deleteText.setText("删除（" + map.size()+"）");
						}
					}
				}
			});
			
			return convertView;
		}

	}
	
	/**
	 * Caches the row's views. imgUrlView is set again on every bind, because which image view is
	 * used depends on the item's type.
	 */
	static class ViewHolder {
		TextView programName;
		TextView dateTimeView;
		ImageView imgUrlView;
		CheckBox checkBox;
	}
	
}
