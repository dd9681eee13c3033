/*
 * Application subclass that prepares process-wide state at startup and exposes it through a static
 * instance and static accessors. onCreate records the instance and app context first. It then sets
 * up the shared image loader, reads the device id from the native library, and clears the database
 * after a version upgrade. Next it resolves the distribution channel for the stats service, starts
 * push, and finally installs itself as the default uncaught-exception handler. Other code reads
 * the stored values through the getters or the static helpers, which depend on onCreate having
 * run.
 */
package com.pelredex.dyst;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.cmsc.cmmusic.common.Logger;
import com.igexin.sdk.PushManager;
import com.torreren.sqlite.CommonSQLiteOpenHelper;
import com.torreren.utils.DebugLog;
import com.torreren.utils.LogcatHelper;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;

import java.util.HashMap;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationHelper extends Application implements
		PostChoiceListener, CheckUpdateListener,
		java.lang.Thread.UncaughtExceptionHandler {

	private boolean session_enter = false;
	private String virtualID = "";
	private String platformRecordId = "";
	private static ApplicationHelper ApplicationInstense;
	private int ScreenWidth;
	private int ScreenHeight;
	private boolean isFirstLogin = true;
	private String customerId = "-1";

	private String msg;

	private String activeWay;
	private boolean isQilulogin = false;
	
	private static Context context;

	/**
	 * Returns the instance recorded in onCreate; called before that, it returns a new object that
	 * is not the running Application, so values set on it are not shared.
	 */
	public static ApplicationHelper getApplicationHelper() {
		if (ApplicationInstense != null) {
			return ApplicationInstense;
		}
		return new ApplicationHelper();
	}

	public static FinalBitmap fb;

	public static Bitmap bookBitmap;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before getTelInfo and the getApplicationHelper calls below, or they would
		// act on a separate new object.
		ApplicationInstense = this;
		// Backs getAppContext, which getTelInfo uses to store the device id; it stays null until
		// this runs.
		context = ApplicationHelper.this.getApplicationContext();
		LogcatHelper.getInstance(this).start();
		// Shared image loader; the loading image and the failed image are the same default list
		// image.
		fb = FinalBitmap.create(ApplicationInstense);
		fb.configLoadingImage(R.drawable.listimgdefault);
		fb.configLoadfailImage(R.drawable.listimgdefault);
		bookBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.booklistimgdefault);
		getTelInfo();
		try {
			PackageInfo pi = context
					.getPackageManager()
					.getPackageInfo("com.pelredex.dyst", 0);
			int thisVersion = pi.versionCode;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Defaults to 0, so a first install with any positive versionCode takes the upgrade
			// branch. Example: stored 4 and installed 5 deletes the database and stores 5; the
			// next launch compares 5 with 5 and restores the id instead.
			int lastVersion = prefs.getInt("version_key", 0);
			if (thisVersion > lastVersion) {
				CommonSQLiteOpenHelper.deleteDatabase(context);
				prefs.edit().putInt("version_key", thisVersion).commit();
			} else {
				// Reads back the id getTelInfo just stored, or an earlier one if the native call
				// failed this time.
				String data = SharedPreUtils.getPreStringInfo(getAppContext(),
						"virtualId");
				getApplicationHelper().setVirtualID(data);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取渠道
		ApplicationInfo appInfo;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("qudao");
			// A missing or empty entry falls back to WAP.
			if (msg == null || "".equals(msg)) {
				msg = "WAP";
			}
			getApplicationHelper().setMsg(msg);
			// A value of channel is reported to the stats service as WAP; any other value is
			// reported unchanged.
			if ("channel".equals(msg)) {
				StatService.setAppChannel(this, "WAP", true);
			} else {
				StatService.setAppChannel(this, msg, true);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// getui
		DebugLog.printInfor("ApplicationHelper", "initializing getuisdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());

		// init mgms sdk
		DebugLog.printInfor("ApplicationHelper", "initializing migusdk...");
		try {
			System.loadLibrary("mg20pbase");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获得默认的异常处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 将当前实例设为系统默认的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public boolean isSession_enter() {
		return session_enter;
	}

	public void setSession_enter(boolean session_enter) {
		this.session_enter = session_enter;
	}

	public String getVirtualID() {
		return virtualID;
	}

	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	public String getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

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

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public boolean isQilulogin() {
		return isQilulogin;
	}

	public void setQilulogin(boolean isQilulogin) {
		this.isQilulogin = isQilulogin;
	}

	public static Context getAppContext(){
		return context;
	}

	/**
	 * 获得设备号等
	 * 
	 */
	private void getTelInfo() {

		try {
			// String.valueOf on an Object turns a null native result into the text null, which is
			// then stored as the id.
			String data = String.valueOf(stringFromJNI());
			PrintLog.printError("ApplicationHelper:", "deviceId: " + data);
			getApplicationHelper().setVirtualID(data);
			// Persisted under virtualId so onCreate can restore it when no upgrade happened.
			SharedPreUtils.setStringToPre(getAppContext(), "virtualId",
					data);
		} catch (Exception e) {
			// Any failure leaves both virtualID and the stored value as they were.
			PrintLog.printError("device", e.getMessage());
			e.printStackTrace();
		}

	}

	public String getActiveWay() {
		return activeWay;
	}

	public void setActiveWay(String activeWay) {
		this.activeWay = activeWay;
	}

	// 创建GUID
	public static String createGUID() {
		UUID uuid = UUID.randomUUID();
		// A 36-character UUID minus its four hyphens leaves 32 hex characters.
		return uuid.toString().replace("-", "");
	}

	// 获取渠道
	public static String qudao() {
		String msg = "";
		try {
			ApplicationInfo appInfo = getAppContext()
					.getPackageManager()
					.getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
			// Unlike onCreate there is no WAP fallback: the result is empty if the package lookup
			// fails, and null when the key is absent.
			msg = appInfo.metaData.getString("qudao");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}

	// 获取设备号
	public static String virtualID() {
		return getApplicationHelper().getVirtualID();
	}

	@Override
	public void checkUpdateResponse(KirinCheckState arg0,
			HashMap<String, String> arg1) {
	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject arg0) {
	}

	public native String stringFromJNI() throws Exception;
	public native String stringFromJNI2() throws Exception; 
	
	static {
		// Loaded when the class initializes, before any native method below can be called.
		System.loadLibrary("hello-jni");
	}
	
	// UncaughtException处理:当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误信息.

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void uncaughtException(Thread thread, Throwable ex) {
		// The error is recorded first, then the previous handler always gets the throwable.
		handleException(ex);
		if (mDefaultHandler != null) {
			// 记录错误信息后交由系统默认的处理器处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler to delegate to, the process is ended directly.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并保存到偏好中
	 * 
	 * @param ex
	 * @return true 如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用JSONObject封装异常信息
		JSONObject obj = new JSONObject();
		// If a put fails, the object keeps the fields added before it and is still stored.
		try {
			obj.put("ExceptionName", ex.getClass().getName());
			obj.put("StackTrace", Log.getStackTraceString(ex));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 储存异常信息到偏好中
		Logger.log2Preferences(this, obj.toString());
		// uncaughtException ignores this result; false only marks a null throwable.
		return true;
	    }
}
