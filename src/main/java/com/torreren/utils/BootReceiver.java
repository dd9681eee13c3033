/*
 * Receives system and app broadcasts and turns them into status-bar notifications. Boot,
 * connectivity-change and periodic-alarm broadcasts all lead to getPushInfo, while future-alarm
 * broadcasts show a notification built from the alarm's extras. sendPushToAm sorts a list of
 * SendNotifi records and handles only ids above the last one seen. Each record's JSON content is
 * parsed by getPushTitleAndPushBundle. Records already past their time collapse into a single
 * immediate notification; the rest become RTC_WAKEUP alarms through addFutureAlarm, which come
 * back here as PUSHINFOFUTURE_ALARM broadcasts.
 */
package com.torreren.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.torreren.activity.PushHandleActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.SendNotifi;
import com.torreren.weibo.util.JsonParseToMap;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Action that onReceive answers by calling getPushInfo.
	 */
	public static final String ACTION_ALARM = "com.torreren.pushInfo";
	/**
	 * Extra key for the serialized PushBean; it is also the map key used by
	 * getPushTitleAndPushBundle.
	 */
	public static final String PUSH_BEAN = "com.torreren.pushBean";
	public static Dialog dialog;
	private static final String PUSH_TITLE="com.torreren.pushTitle";
	/**
	 * One hour in milliseconds (3,600,000), the step canGetPushInfo uses when it moves the stored
	 * time forward.
	 */
	public static final long NOTIFICATION_CIRCLE = 1000*60*60;
	/**
	 * Action of the alarms set by addFutureAlarm and cancelled by deleteAlarms; onReceive matches
	 * it to show the scheduled notification.
	 */
	private static String PUSHINFOFUTURE_ALARM="com.torreren.pushInfoFuture";
	
	@Override
	public void onReceive(Context context, Intent intent){
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			getPushInfo(context);
		} else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Network-change toasts and the refresh happen only while BaseActivity reports the app
			// as not paused; otherwise the broadcast is ignored.
			if(!BaseActivity.isAPPPasued){
			if (info != null){
				if(info.getType() == ConnectivityManager.TYPE_MOBILE){
					ToaskShow.showToast(context, "您已切换到移动网络。", Toast.LENGTH_LONG);
					getPushInfo(context);
				} else {
					ToaskShow.showToast(context, "您已切换到WI-FI网络。", Toast.LENGTH_LONG);
					getPushInfo(context);
				}
			} else {
				ToaskShow.showToast(context, "您的网络连接已断开", Toast.LENGTH_LONG);
				DebugLog.printError(TAG, "无网络");
			}
			}
		} else if(intent.getAction().equals(PUSHINFOFUTURE_ALARM)){
			// Negates the push id and removes that key from the wltOrderInfos preferences, so id
			// "42" removes key "-42". A non-numeric id throws, and the exception is swallowed so
			// the notification below is still shown.
			try{
				String idSting=intent.getStringExtra("PushHandleID");
				if(idSting!=null){
					int iid=0 - Integer.valueOf(idSting);
					idSting=iid+"";
					SharedPreferences    preOrders=context.getSharedPreferences("wltOrderInfos", 0);
					SharedPreferences.Editor editor = preOrders.edit() ;
					editor.remove(idSting).commit();
				}
			}catch(Exception e){
				;
			}
			// The bean is null for alarms set by the overload of addFutureAlarm that takes no
			// PushBean.
			notifiOnTime(context, intent.getStringExtra(PUSH_TITLE), 
					(PushBean)intent.getSerializableExtra(PUSH_BEAN) ,intent.getStringExtra("PushHandleID"));
		} else if(ACTION_ALARM.equals(intent.getAction())){
			getPushInfo(context);
		} 
	}

	public String  notifiOnTime(Context context,String notification,PushBean bean,String PushHandleID){
		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification2=new Notification(R.drawable.smallnotifi, "第一视听", System.currentTimeMillis());
		notification2.flags=Notification.FLAG_AUTO_CANCEL;
		notification2.defaults|=Notification.DEFAULT_SOUND;
		Intent intent=new Intent(context, PushHandleActivity.class);
		intent.putExtra(PUSH_BEAN, bean);
		intent.putExtra("PushHandleID", PushHandleID+"");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		// R.string.app_name serves as both the request code and the notification id, so each call
		// replaces the previous notification. FLAG_UPDATE_CURRENT makes the pending intent carry
		// the newest bean and id.
		PendingIntent pendingIntent=PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification2.setLatestEventInfo(context, "第一视听",notification, pendingIntent);
		notificationManager.notify(R.string.app_name, notification2);
		return "success";
	}

	/**
	 * Returns true when no time is stored (0) or at least one hour has passed since it. In the
	 * second case the stored time moves forward in whole hours to the last step not after now. For
	 * example, stored 10:00 and now 12:30: the loop reaches 13:00, steps back once, and saves
	 * 12:00.
	 */
	private boolean canGetPushInfo(Context context){
		boolean isTrue=false;
		long preTime=SharedPreUtils.getPreLongInfo(context, "push_info_time");
		if(preTime==0){
			return true;
		}
		long nowTime=new Date().getTime();
		if(nowTime>=preTime+NOTIFICATION_CIRCLE){
			isTrue=true;
			while(preTime<=nowTime){
				preTime=preTime+NOTIFICATION_CIRCLE;
			}
			preTime=preTime-NOTIFICATION_CIRCLE;
			SharedPreUtils.setLongToPre(context, "push_info_time", preTime);
		}
		return isTrue;
	}

	/**
	 * 把毫秒写成指定格式
	 * 2012-10-31 17:49:49
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getStringTime(long longTime){
		Date date = new Date(longTime);
	    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = sdf.format(date);
		return str;
	}

	public void getPushInfo(Context context){
	}
		
	private List<SendNotifi> getTestList(){
		List<SendNotifi> list=new ArrayList<SendNotifi>();
		return list;
	}
	
	/**
	 * Handles only records whose id is above nowPushId and returns the last such id met after
	 * sorting, or nowPushId if there is none. Past-due records overwrite one another, so only the
	 * last one is notified, once, after the loop. Future records each get their own alarm, keyed
	 * by their id.
	 */
	private int sendPushToAm(List<SendNotifi> sendNotifiList,int nowPushId,Context context){
		Collections.sort(sendNotifiList);
		int maxPushId=nowPushId;
		int tempPushId=0;
		Map<String,Object> unvalidateContentMap=null;
		int unvalidatePushId=0;
		for(SendNotifi sendNotifi:sendNotifiList){
			tempPushId=sendNotifi.getPushinforID();
			if(nowPushId<tempPushId){
				maxPushId=tempPushId;
			}
			if(nowPushId<tempPushId){
				long nowTime=new Date().getTime();	
				long pushTime=getLongTime(sendNotifi.getPushTime());
				String tempNotificationInfo=sendNotifi.getPushinforContent();
				Map<String, Object> contentMap=getPushTitleAndPushBundle(tempNotificationInfo);
				// Records whose JSON lacked aps.alert or aps.url produce an incomplete map and are
				// skipped.
				if(contentMap.get(PUSH_TITLE)!=null&&contentMap.get(PUSH_BEAN)!=null){
					if(nowTime>pushTime){
						unvalidateContentMap=contentMap;
						unvalidatePushId=tempPushId;
						continue;
					}
					PushBean pushBean=(PushBean)contentMap.get(PUSH_BEAN);
					pushBean.setFromType("Notification");
					addFutureAlarm(context, contentMap.get(PUSH_TITLE).toString(), pushBean, pushTime,tempPushId);
				}
			}
		}
		if(unvalidateContentMap!=null){
			PushBean pushBean=(PushBean)unvalidateContentMap.get(PUSH_BEAN);
			pushBean.setFromType("Notification");
			notifiOnTime(context, unvalidateContentMap.get(PUSH_TITLE).toString(), pushBean, unvalidatePushId+"");
		}
		return maxPushId;
	}
	
	@SuppressLint("SimpleDateFormat")
	private static long getLongTime(String daString){
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date getDate=new Date();		
		try {
			getDate = sdf.parse(daString);
			System.out.println(getDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return getDate.getTime();
	}

	/**
	 * 添加定时
	 */
	public static void addFutureAlarm(Context context,String notification,PushBean pushBean,long pushTime,int requestCode){
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent=new Intent(PUSHINFOFUTURE_ALARM);
		intent.putExtra(PUSH_TITLE, notification);
		intent.putExtra("PushHandleID", requestCode+"");
		intent.putExtra(PUSH_BEAN, pushBean);
		PendingIntent sender=PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, pushTime, sender);
	}
	
	/**
	 * 清空定时
	 */
	public static void deleteAlarms(Context context,int requestCode){
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent=new Intent(PUSHINFOFUTURE_ALARM);
		PendingIntent sender=PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}
	
	/**
	 * Same as the overload above but without a PushBean, so the broadcast handler passes a null
	 * bean to notifiOnTime.
	 */
	public static void addFutureAlarm(Context context,String notification,long pushTime,int requestCode){
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent=new Intent(PUSHINFOFUTURE_ALARM);
		intent.putExtra(PUSH_TITLE, notification);
		intent.putExtra("PushHandleID", requestCode+"");
		PendingIntent sender=PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, pushTime, sender);
	}
	
	/**
	 * 获取推送信息的title和其他内容
	 */
	public Map<String, Object> getPushTitleAndPushBundle(String notificationInfo){
		Map<String, Object> map=new HashMap<String, Object>();
		try {
			Map<String, Object> JsonMap = JsonParseToMap.parseJSON(notificationInfo);
			Map<String,Object> apsMap=(Map<String, Object>)JsonMap.get("aps");
			String alertContent=apsMap.get("alert").toString();
			String urlString=apsMap.get("url").toString();
			map.put(PUSH_TITLE, alertContent);
			PushBean pushBean=new PushBean(urlString);
			map.put(PUSH_BEAN, pushBean);
		} catch (Exception e) {
		}
		return map;
	}
}
