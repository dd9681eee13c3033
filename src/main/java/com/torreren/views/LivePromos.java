/*
 * Shows a live channel's program schedule as a list and lets the user reserve a reminder for
 * programs that have not started. Every constructor ends in setValues, which sends a
 * "Broadcast_list" request. On a successful, non-empty reply, checkNowPlay marks the program on
 * now and the next one, drops programs already over, and installs a fresh LiveVideoAdapter. Each
 * row's reserve icon toggles a reservation kept in three places: the "wltOrderInfos" preferences
 * keyed by program id, an alarm under the negated program id, and a server record added by
 * "Tip_add" and removed by "Tip_delete". Times are "HH:mm" strings, compared as text and joined to
 * today's date.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.CustomeTip;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivePromos extends ListView {
	BaseActivity context;
	LayoutInflater inflater;
	List<BroadcastProgramRealation> liveVideoList;
	//表示  在 倒计时结束之后的下一个请求的时间 
	private long currentLivePromosViewWillRefresh =0;
	
	/**
	 * The listener gets every reply of the schedule request, before the result code is checked, so
	 * it also sees failed or empty results; a listener set after the reply arrives gets nothing.
	 */
	public void setDataLoadedListener(dataLoadedNotify dataLoadedListener) {
		this.dataLoadedListener = dataLoadedListener;
	}

	private dataLoadedNotify dataLoadedListener;
	public interface dataLoadedNotify{
		void dataLoaded(ResultSetsUtils<BroadcastProgramRealation> resultSetsUtils);
	}
	/**
	 * With no channel given, the request goes out with liveVideoId 0 and a null programType.
	 */
	public LivePromos(BaseActivity context) {
		super(context);
		this.context = context;
		this.inflater =  LayoutInflater.from(context);
		setValues();
	}
	public LivePromos(BaseActivity context,AttributeSet attr) {
		super(context,attr);
		this.context = context;
		initValue();
	}

	private void initValue(){
		this.inflater =  LayoutInflater.from(context);
		setValues();
	}
	/**
	 * Sent as the request parameter, used as the reminder's key id and written into both stored
	 * reservation records.
	 */
	private long liveVideoId;//该频道的直播id
	private String programType;
	private String channelName;
	private String imgUrl;
	/**
	 * The channel fields are assigned before setValues because the request map and the later
	 * reservation records read them.
	 */
	public LivePromos(BaseActivity context,long liveVideoId,String programType,String channelName,String imgUrl) {
		super(context);
		this.context = context;
		this.liveVideoId = liveVideoId;
		this.programType = programType;
		this.channelName = channelName;
		this.imgUrl = imgUrl;
		this.setDivider(getResources().getDrawable(R.drawable.listfg));
		this.setDividerHeight(1);
		this.setCacheColorHint(0);
		setValues();
		
	}
	/**
	 * True once the clock passes currentLivePromosViewWillRefresh; while that field is still 0
	 * this always returns true.
	 */
	public boolean isNeedRefresh(){
		if(new Date().getTime()-currentLivePromosViewWillRefresh>0){
			return true;
		}else{
			return false;
		}
		
	}
	/**
	 * Binds one schedule row and handles its reserve toggle.
	 */
	class LiveVideoAdapter extends IPullToRefreshListAdapter<BroadcastProgramRealation> {

		public LiveVideoAdapter(Context context) {
	        super(context);
        }

		@Override
        public long getItemId(int position) {
	       return (viewList.get(position)).getBroadcastProgramRealationId().intValue();
        }
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			// Keeps the looked-up views in the row's tag so findViewById runs only when a row is
			// first inflated.
			LiveVideoProListView proList = null;
	       if(convertView == null){
	    	   convertView = inflater.inflate(R.layout.livepromos_iten, null);
	    	   proList = new LiveVideoProListView();
	    	   proList.proName = (TextView) convertView.findViewById(R.id.liveName);
	    	   proList.proStatus = (TextView) convertView.findViewById(R.id.livePlayStatus);
	    	   proList.proTime = (TextView) convertView.findViewById(R.id.liveTime);
	    	   proList.isOrder = (ImageView) convertView.findViewById(R.id.live_pro_isOrder);
	    	   convertView.setTag(proList);
	       }else{
	    	   proList = (LiveVideoProListView) convertView.getTag();
	       }
	       final BroadcastProgramRealation nowItem = viewList.get(position);
	       proList.proName.setText(nowItem.getProgramName());
	       proList.proTime.setText(nowItem.getLiveTime());
	       // The stored record, not the flags set by checkNowPlay, decides the icon on each bind;
	       // a missing key gives "" and counts as not reserved.
	       SharedPreferences sharedPreferences = context.getSharedPreferences("wltOrderInfos",Context.MODE_PRIVATE);
	       String value = sharedPreferences.getString(nowItem.getBroadcastProgramRealationId()+"", "");
	       if(value!=null&&!"".equals(value)){
	    	   //如果已经预约过了
	    	   nowItem.setIsTip("true");
	    	   proList.isOrder.setImageDrawable(context.getResources().getDrawable(R.drawable.yyy));
	       }else{
	    	   nowItem.setIsCanTip("true");  
	    	   nowItem.setIsTip("false");
	    	   proList.isOrder.setImageDrawable(context.getResources().getDrawable(R.drawable.yyy1));
	       }
	       // Programs on now or up next show a status text and hide the reserve icon; only later
	       // programs can be reserved.
	       if("true".equals(nowItem.getIsNowBroadcast())){
	    	   //正在播放
	    	   proList.proStatus.setText("正在播放");
	    	   proList.proStatus.setVisibility(View.VISIBLE);
	    	   proList.isOrder.setVisibility(View.GONE);
	    	    
	       }else if("true".equals(nowItem.getIsNextBroadcast())){
	    	   //即将播放
	    	   proList.proStatus.setText("即将播放");
	    	   proList.proStatus.setVisibility(View.VISIBLE);
	    	   proList.isOrder.setVisibility(View.GONE);
	    	   
	       }else{ //既不是 正在播放 也不是 即将播放的节目  说明是还未播出的  可以供用户 预约
	    	   proList.proStatus.setVisibility(View.GONE);
	    	   proList.isOrder.setVisibility(View.VISIBLE);
	    	   
	    	   
	       }
	     
	      
	       // The listener captures this bind's item and position; a recycled row gets a new
	       // listener on its next bind.
	       proList.isOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if("true".equals(nowItem.getIsTip())){
						//如果已经预约过
						((ImageView)view).setImageDrawable(context.getResources().getDrawable(R.drawable.yyy1));
						ToaskShow.showToast(context, getResources().getString(R.string.order_cancel), 0);
						//改成  可以预约的状态
						nowItem.setIsCanTip("true");
						nowItem.setIsTip("false");
						//取消闹铃
						BootReceiver.deleteAlarms(context,-nowItem.getBroadcastProgramRealationId().intValue());
						SharedPreferences sharedPreferences = context.getSharedPreferences("wltOrderInfos",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.remove(viewList.get(position).getBroadcastProgramRealationId()+"");
						editor.commit();
						//后台服务删除反馈
						deleteOrdersToBack(viewList.get(position));
						//删除动态中的未开始预约的动态
						SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sP.edit();
						// Drops the pending-reservation entry written under "order_<id>" when the
						// program was reserved.
						ed.putString("order_"+viewList.get(position).getBroadcastProgramRealationId(), "");
						ed.remove("order_"+viewList.get(position).getBroadcastProgramRealationId());
						ed.commit();
						// Rebinds the rows so the icons follow the preference just removed.
						notifyDataSetChanged();
					}else{
						((ImageView)view).setImageDrawable(context.getResources().getDrawable(R.drawable.yyy));
						ToaskShow.showToast(context, getResources().getString(R.string.order_ready_tip), 0);
						//改成已经预约过的状态
						nowItem.setIsCanTip("false");
						nowItem.setIsTip("true");
						String notification = "《"+nowItem.getProgramName()+"》 将于"+ nowItem.getLiveTime()+"播出，请请及时观看!";
						String urlString = "liveAudioView&liveAudioId="+liveVideoId;
						
						
						PushBean pushBean = new PushBean(urlString);
						pushBean.setYuyue(true);
						pushBean.setKeyId((int)liveVideoId);
						pushBean.setFromType("Appointment");
						// The alarm fires ten minutes before the program's start time, taken as
						// today's date.
						BootReceiver.addFutureAlarm(context,notification,pushBean,createTime(nowItem.getLiveTime()),
								-nowItem.getBroadcastProgramRealationId().intValue());//负值
						// The date in both records is the date of the click, not of the broadcast.
						final Calendar cal = Calendar.getInstance();
						final Map<String, Object> map = new HashMap<String, Object>();
						map.put("cls", "Tip_add");					
						map.put("programType",programType);
						map.put("programId",nowItem.getBroadcastProgramRealationId());
						// Asks the server to add the reminder and parses "customeTipId" from the
						// reply.
						DataLoadAsyncTask<CustomeTip> task = new DataLoadAsyncTask<CustomeTip>(context, map, CustomeTip.class, new String[]{"customeTipId"},"LivePromos", new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>() {

							@SuppressLint("SimpleDateFormat")
							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<CustomeTip> result) {
								// Only result code 100 writes the local record that later binds
								// read to show the row as reserved.
								if(result.getResult()==100){
									PrintLog.printError("LivePromos", "预约记录同步到后台");
									SharedPreferences sharedPreferences = context.getSharedPreferences("wltOrderInfos",Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// Placeholders are used instead of empty values so that no
									// field in the underscore-joined record is empty.
									if(ApplicationHelper.getApplicationHelper().getCustomerId() == null || "".equals(ApplicationHelper.getApplicationHelper().getCustomerId())){
										ApplicationHelper.getApplicationHelper().setCustomerId("-1");
									}
									if(channelName == null || "".equals(channelName)){
										channelName = "errorChannelName";
									}
									if(imgUrl == null || "".equals(imgUrl)){
										imgUrl = "errorImgUrl";
									}
									// Keeps the server id of the first returned tip on the item,
									// so a later cancel can send it with "Tip_delete".
									if(result.getResultSet()!=null&&result.getResultSet().size()>0){
										nowItem.setCustomeTipId(result.getResultSet().get(0).getCustomeTipId());
									}
									// Record layout:
									// name_time_date_channel_"liveAudio"_channelId_image_customer_tipId,
									// for example "Morning_08:30_Y-M-D_ch_liveAudio_5_img_-1_12";
									// the month is 1-based and not zero-padded.
									editor.putString(nowItem.getBroadcastProgramRealationId()+"", nowItem.getProgramName()+"_"+nowItem.getLiveTime()+"_"+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+"_"+channelName+"_"+"liveAudio"+"_"+liveVideoId+"_"+imgUrl+"_"+ApplicationHelper.getApplicationHelper().getCustomerId()+"_"+nowItem.getCustomeTipId());
									editor.commit();
									notifyDataSetChanged();
								}
								
							}
						});
						task.execute();
						
//					保存用户的未完成任务
					SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sP.edit();
					// Written at once, whatever the server replies; the last field is the click
					// time in milliseconds.
					ed.putString("order_"+nowItem.getBroadcastProgramRealationId(), "liveAudio"+"_"+nowItem.getProgramName()+"_"+channelName+"_"+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+"_"+imgUrl+"_"+ApplicationHelper.getApplicationHelper().getCustomerId()+"_"+liveVideoId+"_"+cal.getTime().getTime());
					ed.commit();
					}
				}
			});	       
	       return convertView;
        }
		
	}
	@SuppressLint("SimpleDateFormat")
    private void  countRereshTime(String timeString){
    	Date date = new Date();
    	DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
    	String dateString= simpleDateFormat.format(date);
    	 dateString+=timeString+":00";
    	DateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			currentLivePromosViewWillRefresh =  simpleDateFormat2.parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    }
	@SuppressLint("SimpleDateFormat")
    private long createTime(String timeString) {
		Date date = new Date();
    	DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
    	String dateString= simpleDateFormat.format(date);
    	 dateString+=timeString+":00";
    	DateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long milliseconds = 0;
		try {
			milliseconds =  simpleDateFormat2.parse(dateString).getTime();
			milliseconds = milliseconds-10*60*1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliseconds;
    }

    private void commitOrderToBack(BroadcastProgramRealation item){
		
	}
	/*
	 * 取消预约向后台反馈
	 */
	private void deleteOrdersToBack(BroadcastProgramRealation item){
		// Sends the tip id saved from the "Tip_add" reply; a success is only logged.
		Map<String,Object> map=new HashMap<String,Object>();
		PrintLog.printError("LivePromos", "CustomeTipId :"+item.getCustomeTipId());
		map.put("cls","Tip_delete");
		map.put("customeTipIds",item.getCustomeTipId());		
		DataLoadAsyncTask<CustomeTip> Dla = new DataLoadAsyncTask<CustomeTip>(context, map,CustomeTip.class,null,"LivePromos",new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>() {
			@Override
			public void onDataLoadedSuccess(
					ResultSetsUtils<CustomeTip> result) {
				if(result.getResult() == 100){
					PrintLog.printError("LivePromos", "删除预约");
				}
			}
		});
		Dla.execute();

	}
	private void setValues() {
		Log.i("LivePromos", "节目单请求数据开始");
		try{
			final Map<String,Object> map = new HashMap<String,Object>();
	    	 map.put("cls","Broadcast_list");
	    	 map.put("liveVideoId", liveVideoId);
	    	 map.put("programType", programType);
	    	 // Fields of BroadcastProgramRealation that the task fills from each returned record.
	    	 String[] attrString = new String[]{"broadcastProgramRealationId","liveTime","programName","isNowBroadcast","isNextBroadcast","isCanTip","isTip","customeTipId","tipLimit"};
			 DataLoadAsyncTask<BroadcastProgramRealation> task = new DataLoadAsyncTask<BroadcastProgramRealation>(context, map,BroadcastProgramRealation.class,attrString,"LivePromos",new DataLoadAsyncTask.OnDataLoadedSuccessListener<BroadcastProgramRealation>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<BroadcastProgramRealation> resultSets) {
					// The listener is called before the success check, so it runs on failures too.
					if(dataLoadedListener!=null){
						dataLoadedListener.dataLoaded(resultSets);
					}
					
					// Failed or empty replies leave the adapter and liveVideoList unchanged.
					if(resultSets.getResult() ==100){
						if(resultSets.getResultSet()!=null&&resultSets.getResultSet().size()>0){
							List<BroadcastProgramRealation> resultSet = resultSets.getResultSet();
							liveVideoList = resultSets.getResultSet();
							checkNowPlay();
							// Each successful load installs a new adapter rather than updating the
							// old one.
							LiveVideoAdapter dataViewAdapter = new LiveVideoAdapter(context);
							LivePromos.this.setAdapter(dataViewAdapter); 
							 dataViewAdapter.setResultList(resultSet);
							 dataViewAdapter.notifyDataSetChanged();	
						}	
					}
				}
			});
			task.execute();
		}catch(Exception e){
			PrintLog.printError("LivePromos", "节目单请求数据失败");
		}
	}

	static class LiveVideoProListView{
		TextView proName;
		TextView proTime;
		TextView proStatus;
		ImageView isOrder;
	}
	/**
	 * Uses plain text comparison of "HH:mm", which orders correctly for zero-padded times within
	 * one day. Example at now 20:05 with starts 19:00, 20:00, 20:30. 20:00 is on now. 20:30 starts
	 * after 20:15, so it can be reserved. 19:00 is over and is removed. Because 20:30 is more than
	 * ten minutes away, it is not marked as next.
	 */
	private void checkNowPlay(){
		Calendar c= Calendar.getInstance();

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	    Date curDate =  new Date(System.currentTimeMillis());//获取当前时间 
	    c.setTime(curDate);
	    // orderStr is the cutoff: a program must start after now plus ten minutes to be
	    // reservable, which fits the alarm set ten minutes earlier.
	    c.add(Calendar.MINUTE, 10);
	    String str = formatter.format(curDate);
	    String orderStr = formatter.format(c.getTime());
	    
	    SharedPreferences sharedPreferences = context.getSharedPreferences("wltOrderInfos",Context.MODE_PRIVATE);
	    // The last item has no following start time, so it is on now once its start has passed.
	    for(int i=0;i<liveVideoList.size();i++){
	    	String order = (sharedPreferences.getString(liveVideoList.get(i).getBroadcastProgramRealationId()+"",""));
	    	// Every item except the last is on now only while the time lies strictly between its
	    	// start and the next item's start.
	    	if(i<liveVideoList.size()-1){
	    		if(str.compareTo(liveVideoList.get(i).getLiveTime())>0 && str.compareTo(liveVideoList.get(i+1).getLiveTime())<0){  
	    			liveVideoList.get(i).setIsNowBroadcast("true");
	    			liveVideoList.get(i).setIsCanTip("false");
					liveVideoList.get(i).setIsTip("false");
				}else{
					liveVideoList.get(i).setIsNowBroadcast("false");
					// A program past the cutoff is marked as reserved if a record exists,
					// otherwise as reservable.
					if(orderStr.compareTo(liveVideoList.get(i).getLiveTime())<0){
						if(order.length()>0){
							liveVideoList.get(i).setIsTip("true");
						}else{
							liveVideoList.get(i).setIsCanTip("true");
						}
					}
				}
	    	}else{
	    		liveVideoList.get(i).setIsNowBroadcast(str.compareTo(liveVideoList.get(i).getLiveTime())>0?"true":"false");
	    		if(orderStr.compareTo(liveVideoList.get(i).getLiveTime())<0){
					if(order.length()>0){
						liveVideoList.get(i).setIsTip("true");
					}else{
						liveVideoList.get(i).setIsCanTip("true");
					}
				}
	    	}	
	    }
		// Removes leading programs that have started but are not on now; it stops at the first one
		// that is upcoming or on now.
		while(liveVideoList.size()!=0){
			if(str.compareTo(liveVideoList.get(0).getLiveTime())>0&&!liveVideoList.get(0).getIsNowBroadcast().equals("true")){
				liveVideoList.remove(0);
			}else{
				
				// If the second program starts within ten minutes, the first one is treated as on
				// now and the second as next; otherwise the second stays reservable unless it is
				// already reserved.
				if(liveVideoList.size()>1){
					if(orderStr.compareTo(liveVideoList.get(1).getLiveTime())<0){
						liveVideoList.get(1).setIsNowBroadcast("false");					
						if( !liveVideoList.get(1).getIsTip().equals("true")){
							liveVideoList.get(1).setIsCanTip("true");									
						}						
					}else{
						liveVideoList.get(0).setIsNowBroadcast("true");
						liveVideoList.get(1).setIsNextBroadcast("true");
					}
				}
				break ;
			}

		}	
	}
}
