/*
 * Reports a user's playback of live, on-demand and audio items to the server and keeps a local
 * record of the latest visit to each item. Each reporting method builds a parameter map whose
 * "cls" entry names the server action. It then starts a DataLoadAsyncTask with the given result
 * class and listener. The object-based methods first pull id, names, image and channel out of a
 * LiveVideo, Video or Audio. They also write a "visit_<id>" entry to the "wltDynamic" preferences,
 * and addVisitInfo does only that local step. updateVisit and addLoadLog send their own actions
 * from plain arguments.
 */
package com.torreren.netutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torreren.pojos.Audio;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Video;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.pelredex.dyst.ApplicationHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * T only carries the result class through to DataLoadAsyncTask and its success listener.
 */
public class CustomerVisitService<T> 
{
	/**
	 * 用来发送客户观看记录
	 * @param context 当前activity的上下文
	 * @param visitType 浏览类型，例如：video,audio等
	 * @param programId 对应类型的id
	 * @param cls 用作发请求返回类型
	 * @param listener 当发送请求有回应后的回调
	 */
	public void addVisit(Context context,String visitType,int programId,int channelId,int tvColumnId,
			Class<T> cls,DataLoadAsyncTask.OnDataLoadedSuccessListener<T> listener)
	{
		// Invalid input is only logged: no request is started and the listener is never called.
		if(visitType == null)
		{
			PrintLog.printError("CustomerVisitService", "visitType参数为null");
		}
		else if(programId <= 0)
		{
			PrintLog.printError("CustomerVisitService", "programId参数为"+programId+"异常");
		}
		else
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "CustomerVisit_add02");
			map.put("visitType", visitType);
			map.put("visitValue", programId);
			// channelId and tvColumnId are sent only when positive, so 0 or -1 leaves the field
			// out of the request.
			if(channelId>0)
				map.put("channelId", channelId);
			
			if(tvColumnId>0)
				map.put("tvColumnId", tvColumnId);
			
			// Selects per-type attribute names handed to the task: four stream names for live
			// types, one URL name for on-demand and audio. Unknown types get an empty array.
			String[] attrStrings = new String[] {};
			if(visitType.equals("liveVideo")||visitType.equals("liveAudio"))
				attrStrings = new String[] {"m3u8","rtsp","SDUrl","HDUrl"};
			else if(visitType.equals("video")||visitType.equals("netVideo"))
				attrStrings = new String[] {"videoUrl"};
			else if(visitType.equals("audio")||visitType.equals("music"))
				attrStrings = new String[] {"audioUrl"};
			DataLoadAsyncTask<T> updateTask = new DataLoadAsyncTask<T>(context, map, cls, attrStrings, null, listener);
			updateTask.execute();
		}
	}
	/**
	 * Unlike the id-based overload, this one derives its fields from the object, saves a local
	 * visit record, and adds definition and viewLength to the request. The object must match
	 * visitType or the cast throws. An unrecognized visitType leaves programId 0, which is logged
	 * and ends the call.
	 */
	public void addVisit(Context context,String visitType,Object object,Class<T> cls,Boolean isSDUrl,
			DataLoadAsyncTask.OnDataLoadedSuccessListener<T> listener)
	{
		if(visitType == null)
		{
			PrintLog.printError("CustomerVisitService", "visitType参数为null");
		}
		else
		{
			String programType = visitType;
			int programId =0;
			String programName= "noProgram";
			String imgUrl= "noImg";
			String channelName = "noChannel";
			int channelId = -1;
			int tvColumnId = 0;
			if("liveVideo".equals(programType)||"liveAudio".equals(programType)){
				LiveVideo liveVideo = (LiveVideo) object;
				programId = liveVideo.getLiveVideoId();
				programName = liveVideo.getProgramName();
				imgUrl = liveVideo.getFlagImg();
				// Live items use their own id as the channel id, and tvColumnId stays 0, so no
				// column is sent.
				channelId = programId;
			}else if("video".equals(programType)||"netVideo".equals(programType)){
				Video video = (Video)object;
				PrintLog.printError("CustomerVisit ", "video :"+video);
				programId = video.getVideoId();
				programName = video.getVideoName();
				channelName = video.getProgramName();
				imgUrl = video.getVideoImg();
				// The Video's channel and program values become channelId and tvColumnId; audio
				// leaves channelId at -1, so it is never sent.
				channelId = video.getChannel();
				tvColumnId = video.getProgram();
			}else if("audio".equals(programType)||"music".equals(programType)){
				Audio audio = (Audio)object;
				programId = audio.getAudioId();
				programName = audio.getAudioName();
				channelName = audio.getSonTypeString();
				imgUrl = audio.getAudioImg();
			}
			
			
			if(programId <= 0)
			{
				PrintLog.printError("CustomerVisitService", "programId参数为"+programId+"异常");
			}
			else
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "CustomerVisit_add02");
				map.put("visitType", visitType);
				map.put("visitValue", programId);
				if(channelId>0)
					map.put("channelId", channelId);
				
				if(tvColumnId>0)
					map.put("tvColumnId", tvColumnId);
				
				
				// isSDUrl is unboxed here, so a null value throws NullPointerException.
				if(isSDUrl){
					
					map.put("definition", "sd");
				}else{
					map.put("definition", "hd");
				}
				int time = 0;
				
				if("netVideo".equals(programType)){
					// The key joins a prefix, the customer id, the type and the program id:
					// customer "15" watching netVideo 42 reads "videoWatchTime15netVideo42". Types
					// other than video and netVideo send viewLength 0.
					time = SharedPreUtils.getPreIntInfo(context, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"netVideo"+programId);
				}else if("video".equals(programType)){
					time = SharedPreUtils.getPreIntInfo(context, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"video"+programId);
				}
				
				map.put("viewLength", time);
				
				String[] attrStrings = new String[] {};
				if(visitType.equals("liveVideo")||visitType.equals("liveAudio"))
					attrStrings = new String[] {"m3u8","rtsp","SDUrl","HDUrl"};
				else if(visitType.equals("video")||visitType.equals("netVideo"))
					attrStrings = new String[] {"videoUrl","SDUrl","HDUrl"};
				else if(visitType.equals("audio")||visitType.equals("music"))
					attrStrings = new String[] {"audioUrl","SDUrl","HDUrl"};
				
				
				
				//只要是请求了播放地址，就缓存起来
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, hence the +1. Month and day are later written
				// without zero padding.
				int mounth = cal.get(Calendar.MONTH)+1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				
				SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed= sP.edit();
				String customerId = ApplicationHelper.getApplicationHelper().getCustomerId();
				// A null or empty customer id becomes "-1" in the record and is also stored back
				// into ApplicationHelper, so later lookups see the same value.
				if(customerId==null||"".equals(customerId)){
					
					customerId = "-1";
					ApplicationHelper.getApplicationHelper().setCustomerId("-1");
				}
					// There is one record per program id under "visit_<id>", so a repeat visit
					// overwrites the older one. Fields are joined with "_" in this order: type,
					// name, channel name, date, image, customer id, channel id, and current time
					// in epoch milliseconds.
					ed.putString("visit_"+programId, visitType+"_"+programName+"_"+channelName+
							"_"+year+"-"+mounth+"-"+day+"_"+imgUrl+"_"+customerId+"_"+channelId+"_"+cal.getTime().getTime());
				// commit writes the record synchronously, before the request task is started
				// below.
				ed.commit();
				
			
				
				DataLoadAsyncTask<T> updateTask = new DataLoadAsyncTask<T>(context, map, cls, attrStrings, null, listener);
				updateTask.execute();
			}
		}
	}
	/**
	 * Does the same extraction and saves the same "visit_<id>" record as the object-based
	 * addVisit, but sends no request and takes no listener.
	 */
	public void addVisitInfo(Context context,String visitType,Object object,Class<T> cls,Boolean isSDUrl)
	{
		if(visitType == null)
		{
			PrintLog.printError("CustomerVisitService", "visitType参数为null");
		}
		else
		{
			String programType = visitType;
			int programId =0;
			String programName= "noProgram";
			String imgUrl= "noImg";
			String channelName = "noChannel";
			int channelId = -1;
			int tvColumnId = 0;
			if("liveVideo".equals(programType)||"liveAudio".equals(programType)){
				LiveVideo liveVideo = (LiveVideo) object;
				programId = liveVideo.getLiveVideoId();
				programName = liveVideo.getProgramName();
				imgUrl = liveVideo.getFlagImg();
				channelId = programId;
			}else if("video".equals(programType)||"netVideo".equals(programType)){
				Video video = (Video)object;
				PrintLog.printError("CustomerVisit ", "video :"+video);
				programId = video.getVideoId();
				programName = video.getVideoName();
				channelName = video.getProgramName();
				imgUrl = video.getVideoImg();
				channelId = video.getChannel();
				tvColumnId = video.getProgram();
			}else if("audio".equals(programType)||"music".equals(programType)){
				Audio audio = (Audio)object;
				programId = audio.getAudioId();
				programName = audio.getAudioName();
				channelName = audio.getSonTypeString();
				imgUrl = audio.getAudioImg();
			}
			
			
			if(programId <= 0)
			{
				PrintLog.printError("CustomerVisitService", "programId参数为"+programId+"异常");
			}
			else
			{
				
				int time = 0;
				if("netVideo".equals(programType)){
					time = SharedPreUtils.getPreIntInfo(context, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"netVideo"+programId);
				}else if("video".equals(programType)){
					time = SharedPreUtils.getPreIntInfo(context, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"video"+programId);
				}
				
				String[] attrStrings = new String[] {};
				if(visitType.equals("liveVideo")||visitType.equals("liveAudio"))
					attrStrings = new String[] {"m3u8","rtsp","SDUrl","HDUrl"};
				else if(visitType.equals("video")||visitType.equals("netVideo"))
					attrStrings = new String[] {"videoUrl","SDUrl","HDUrl"};
				else if(visitType.equals("audio")||visitType.equals("music"))
					attrStrings = new String[] {"audioUrl","SDUrl","HDUrl"};
				
				
				
				//只要是请求了播放地址，就缓存起来
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int mounth = cal.get(Calendar.MONTH)+1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				
				SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed= sP.edit();
				String customerId = ApplicationHelper.getApplicationHelper().getCustomerId();
				if(customerId==null||"".equals(customerId)){
					
					customerId = "-1";
					ApplicationHelper.getApplicationHelper().setCustomerId("-1");
				}
					ed.putString("visit_"+programId, visitType+"_"+programName+"_"+channelName+
							"_"+year+"-"+mounth+"-"+day+"_"+imgUrl+"_"+customerId+"_"+channelId+"_"+cal.getTime().getTime());
				ed.commit();
							
			}
		}
	}
	
	
	/**
	 * 表示当前观看记录为最新观看
	 * @param visitType 类型
	 * @param programId 对应类型的id
	 */
	public void updateVisit(Context context,String visitType,int programId,
			Class<T> cls,DataLoadAsyncTask.OnDataLoadedSuccessListener<T> listener)
	{
		if(visitType == null)
		{
			PrintLog.printError("CustomerVisitService", "visitType参数为null");
		}
		else if(programId <= 0)
		{
			PrintLog.printError("CustomerVisitService", "programId参数为"+programId+"异常");
		}
		else
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// This action uses its own keys, contentType and programId, in place of visitType and
			// visitValue; no attribute names are passed.
			map.put("cls", "CustomerVisit_updateLastVisit");
			map.put("contentType", visitType);
			map.put("programId", programId);
			
			DataLoadAsyncTask<T> updateTask = new DataLoadAsyncTask<T>(context, map, cls, null, null, listener);
			updateTask.execute();
		}
	}
	/**
	 * 添加观看过程信息
	 * @param context
	 * @param playUrl
	 * @param playLongth
	 * @param log
	 */
	public void addLoadLog(Context context,String playUrl,int playLongth,String log){

		// Applies no checks to its arguments and passes null for the result class, attribute names
		// and listener, so nothing reports back to the caller.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "CustomerVisit_uploadLog");
		map.put("mediaURL", playUrl);
		map.put("log", log);
		map.put("viewLength", playLongth);
		
		DataLoadAsyncTask<T> updateTask = new DataLoadAsyncTask<T>(context, map, null, null, null, null);
		updateTask.execute();
	}
	
	
	
}
