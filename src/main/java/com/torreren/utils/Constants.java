/*
 * App-wide constants and two small device helpers. These are the client identity fields that
 * DoHttpRequest appends to every request, service URLs, folder names, page-type strings, and click
 * intervals. dip2px converts density-independent sizes to pixels. solveNetWorkForHighSDK installs
 * StrictMode policies depending on the Android release string.
 */
package com.torreren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

public class Constants {

	public Constants(){
		;
	}

	/**
	 * Parsed from the legacy string form of the SDK level, for example "8" gives 8.
	 */
	public static final int SDK_VERSION = Integer.parseInt(android.os.Build.VERSION.SDK);

	/** * 将dip或dp值转换为px值，保证尺寸大小不变 *
	 * 
	 * @param dpValue *
	 * @return */
	public static int dip2px(Context context, float dpValue) {
		/*
		 * DisplayMetrics 类型包含一些关于显示的信息，比如显示大小，分辨率和字体
		 * density 显示屏幕的逻辑密度。它被用来缩放分辨率与低密度的屏幕
		 */
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values. With
		// density 1.5, 10dp gives 15.5, which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@SuppressLint("NewApi")
	public static final void solveNetWorkForHighSDK(){
		String ver = android.os.Build.VERSION.RELEASE;
		// Keeps at most the first three characters of the release string, so "4.4.2" becomes "4.4"
		// and "10" stays "10".
		String t = ver.substring(0, Math.min(3, ver.length())).trim();
		float fv = Float.valueOf(t);
		
		// The float 2.3f widens to a double just below 2.3, so release "2.3.x" does not pass and
		// only later releases install the policies.
		if(fv > 2.3){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()   // or .detectAll() for all detectable problems
			.penaltyLog()
			.build());
			// penaltyDeath ends the process when a leaked SQLite object is detected, while the
			// thread policy above only logs.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		}
	}
		
	/**
	 * TERMINAL, PRODRUCT, OS_TYPE and VERSION are sent as form fields by DoHttpRequest.
	 */
	public static final String TERMINAL = "1";
	
	public static final String PRODRUCT = "1";
	
	public static final String APP_NAME = "第一视听";
	
	public static final String PACKGENAME = "com.pelredex.dyst";
	
	public static final String BASEPATH = "http://s.portal.example//";
	
	public static final String VIDEOPATH = "http://127.0.0.1:7766/sdcard/TSDOWNLOAD/liveVideo.m3u8";

	public static final String OS_TYPE = "android";
	
	public static final String VERSION = "android-v4.4";
	
	/** 第一视听——应用入口网址 */
	public static final String APP_AUTHOR_URL = "http://s.portal.example";
	
	/** 第一视听——请求网址 */
	public static final String PATH = "http://mbp.portal.example/ajax/MbpRequest.do";
	
	public static final int CLICK_RETURNTIME_INTERVER = 1000;
	
	public static final int CLICK_TIME_INTERVER = 2000;
		
	public static final int CLICK_YINPINTIME_INTERVER = 4000;
		
	/** 首页页面跳转类型（追播） */
	public static final String LIVEAUDIOVIEW_STRING = "liveAudioVideo";
	
	/** 首页页面跳转类型（视频） */
	public static final String VIDEOVIEW_STRING = "videoView";
	
	/** 首页页面跳转类型（在线视频） */
	public static final String NETVIDEOVIEW_STRING = "netVideoView";
	
	/** 首页页面跳转类型（追播视频） */
	public static final String LIVEVIDEOVIEW_STRING = "liveVideoView";
	 
	/** 首页页面跳转类型（音乐） */
	public static final String MUSICVIEW_STRING = "musicView";
	
	/** 首页页面跳转类型（音频） */
	public static final String AUDIOVIEW_STRING = "audioView";

	/** 首页页面跳转类型（微博） */
	public static final String MICROVIEW_STRING = "microblogView";
	
	/** 首页页面跳转类型（图书） */
	public static final String BOOKVIEW_STRING = "bookView";

	/** 首页页面跳转类型（专题） */
	public static final String SUBJECTVIEW_STRING = "subjectView";
	
	/** 文件夹名称 */
	public static final String PATH_PELREDEX_DIR = "/sdnp";
	
	/** 文件夹名称 */
	public static final String PATH_IMG_DIR = PATH_PELREDEX_DIR + "/img";
	
	public static final String MODEL = "portal";
	
	public static final String PLAYURLREQUEST = "https://dmbp.portal.example/mbp/ajax/MbpRequest.do";
	
	public static final String IMG_URL = "http://s.portal.example/";
	
	/** 服务ID */
	public static final String MIGUSERVICEID = "YOUR_MIGU_SERVICE_ID";
	/** 下载广播 */
	public static final String SENDDOWNLOADBROADCAST = "com.m3u8download.action.broadcast";
	
	/**积分商城首页*/
	public static final String SCORESTORE = "http://s.portal.example/wapts/jsp/mallForClient/integralMall_index.jsp";
	/**积分商城详情*/
	public static final String SCORESTOREDETAIL = "http://s.portal.example/wapts/jsp/mallForClient/giftShow.jsp";
	
	/**
	 * 版本号信息
	 */
	public static final String VERSON_KRY = "version_key";
}
