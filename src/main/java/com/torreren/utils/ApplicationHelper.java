/*
 * Serves as the app's Application object. On startup it stores itself and the application context
 * in static fields, sets up a shared image loader and a default book bitmap, and reads a device
 * identifier from native code. It runs a one-time step whenever the installed version code rises,
 * takes the distribution channel from manifest meta-data for the statistics service, and starts
 * update checks. Getters and setters on the instance from getApplicationHelper hold per-process
 * session state such as the virtual ID, customer ID, login flags and screen size.
 */
package com.torreren.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.torreren.h.a_2;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class ApplicationHelper extends Application implements
		CheckUpdateListener, PostChoiceListener {
	/** 是否已经请求过加载进入Session信息的接口 */
	private boolean session_enter = false;
	// 手机的唯一识别码
	private String virtualID = "";
	private String platformRecordId = "";
	/**
	 * Defaults to "-1" until a caller sets a real customer ID.
	 */
	private String customerId = "-1";
	private CheckUpdateListener mCheckUpdateResponse;
	private PostChoiceListener mPostUpdateChoiceListener;
	public static Bitmap bookBitmap;
	/** 标示用户是否第一次登录 */
	private boolean isFirstLogin = true;
	public static FinalBitmap fb;
	private static ApplicationHelper ApplicationInstense;
	static {
		// Loads the native library when the class is loaded, so stringFromJNI can be called from
		// onCreate.
		System.loadLibrary("hello-jni");
	}

	public static String createGUID() {
		// A random UUID string has 36 characters including four hyphens; removing them leaves 32
		// hex digits.
		String s = UUID.randomUUID().toString();
		return s.replace("-", "");
	}

	public static Context getAppContext() {
		return context;
	}

	private static Context context;


	/**
	 * Returns the instance stored by onCreate; before onCreate runs, each call builds a new,
	 * separate object, so values set on it are not seen later.
	 */
	public static ApplicationHelper getApplicationHelper() {
		return ApplicationInstense == null ? new ApplicationHelper()
				: ApplicationInstense;
	}
	public void PostUpdateChoiceResponse(JSONObject arg0) {
		
	}
	private void getTelInfo() {
		try {
			// String.valueOf turns a null native result into the text "null"; the value is kept in
			// memory and saved under "virtualId", and any exception is only logged.
			String deviceId = String.valueOf(stringFromJNI());
			PrintLog.printError("ApplicationHelper:","deviceId: "+deviceId);
			getApplicationHelper().setVirtualID(deviceId);
			SharedPreUtils
					.setStringToPre(
							getAppContext(),
							"virtualId",
							deviceId);
		} catch (Exception e) {
			PrintLog.printError("device", e.getMessage());
			e.printStackTrace();
		}
	}
	private boolean isQilulogin=false;
	public void checkUpdateResponse(KirinCheckState arg0,
			HashMap arg1) {
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		// These two assignments come first because getTelInfo and the later steps reach this
		// object and the context through the static accessors.
		ApplicationInstense = this;
		context = getApplicationContext();
		LogcatHelper.getInstance(this).start();
		 fb = FinalBitmap.create(ApplicationInstense);
		 fb.configLoadingImage(R.drawable.listimgdefault);
		 fb.configLoadfailImage(R.drawable.listimgdefault);
		bookBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.booklistimgdefault);

		getTelInfo();
			try {
				int nCode = context.getPackageManager().getPackageInfo("com.pelredex.dyst", 0).versionCode;
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				int storedCode = prefs.getInt("version_key", 0);

				// The stored code defaults to 0, so on first install any real version code, say 5,
				// is larger: the one-time call runs and 5 is saved. On the next launch 5 > 5 is
				// false, so the saved virtual ID is loaded instead.
				if (nCode > storedCode) {
					a_2.a(context);
					prefs.edit().putInt("version_key", nCode).commit();
				}else{
					String virtualID=SharedPreUtils.getPreStringInfo(getAppContext(),"virtualId");
					getApplicationHelper().setVirtualID(virtualID);
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing or empty "qudao" entry falls back to "WAP".
			msg = appInfo.metaData.getString("qudao");
			if (msg == null || "".equals(msg))
				msg = "WAP";
			getApplicationHelper().setMsg(msg);
			// The value "channel" is reported to the statistics service as "WAP", while msg keeps
			// "channel".
			if("channel".equals(msg)){
				 StatService.setAppChannel(this, "WAP", true);
			}else{
				 StatService.setAppChannel(this, msg, true);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		StatService.setOn(this, 1);
		StatService.setDebugOn(true);
		// This object receives the update callbacks, but checkUpdateResponse and
		// PostUpdateChoiceResponse have empty bodies, so the results are dropped.
		mCheckUpdateResponse = this;
		mPostUpdateChoiceListener = this;
		StatUpdateAgent.setTestMode();
		StatUpdateAgent.checkUpdate(this, true, mCheckUpdateResponse);
		StatUpdateAgent.checkUpdate(this, false, mCheckUpdateResponse);
	}

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVirtualID() {
		return virtualID;
	}

	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	private int ScreenWidth;

	private int ScreenHeight;

	public int getScreenWidth() {
		return ScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return ScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}

	/**
	 * 
	 * @return 是否已经请求过加载进入Session信息的接口
	 */
	public boolean isSession_enter() {
		return session_enter;
	}

	/**
	 * 
	 * 是否已经请求过加载进入Session信息的接口
	 * 
	 * @param session_enter
	 */
	public void setSession_enter(boolean session_enter) {
		this.session_enter = session_enter;
	}

	/**
	 * Applies no default, unlike onCreate: it returns the raw meta-data value, which is null when
	 * the key is absent, or "" if the package lookup fails. It needs the static context that
	 * onCreate sets.
	 */
	public static String qudao() {
		ApplicationInfo appInfo;
		String msg = "";
		try {
			appInfo = getAppContext().getPackageManager().getApplicationInfo(getAppContext().getPackageName(),
					PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("qudao");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}
	public native String stringFromJNI();
	public native String stringFromJNI2();
	
	public static String virtualID() {
		return getApplicationHelper().getVirtualID();
	}

	public String getActiveWay() {
		return activeWay;
	}

	public void setActiveWay(String activeWay) {
		this.activeWay = activeWay;
	}

	/** 激活方式 **/
	private String activeWay;

	public String getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public boolean isQilulogin() {
		return isQilulogin;
	}

	public void setQilulogin(boolean isQilulogin) {
		this.isQilulogin = isQilulogin;
	}
}
