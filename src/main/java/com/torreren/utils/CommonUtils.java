/*
 * Groups static helpers used across screens: network checks, dp and pixel conversion, restyling a
 * channel list, number formatting, phone-number checking, statistics logging, push-open reporting,
 * push-payload parsing, reminder times, the debug-flag lookup and resource bitmap scaling. No
 * method keeps state between calls.
 */
package com.torreren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.dyst.R;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.PushBean;
import com.torreren.weibo.util.JsonParseToMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共方法
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/** 网络是否可用 */
	public static boolean isNetOk(Context context) {
		return TorrerenUtils.isNetworkConnected(context);
	}

	/** 网络类型：1 为 WIFI，0 为移动网络，-1 为无网络 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not connected, yields -1. Any connected type other
		// than Wi-Fi counts as 0.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static int dip2px(Context context, float dpValue) {
		return Constants.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest value: 45 px at density 2 is 22.5, which becomes 23.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 把分类弹出层里的每个分类恢复为未选中的样式
	 */
	public static void findViews(Context context, LinearLayout lineView) {
		resetChannelViews(context, lineView);
	}

	private static void resetChannelViews(Context context, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(context.getResources().getColor(
						R.color.common_sort_text_notsel));
				// Colors the group that directly holds the TextView, not the TextView itself.
				// Nested groups are handled by the recursion below.
				group.setBackgroundColor(context.getResources().getColor(
						R.color.lv_channel_sel_layout_bg));
			} else if (child instanceof ViewGroup) {
				resetChannelViews(context, (ViewGroup) child);
			}
		}
	}

	/** 数量显示，过万以“万”为单位 */
	public static String checkNum(String num) {
		try {
			long count = Long.parseLong(num.trim());
			if (count >= 10000) {
				// Integer division drops the remainder first: 123456 gives 123 / 10.0 = 12.3,
				// shown as 12.3万, and 10000 shows as 1.0万. Input that is null or cannot be parsed
				// is returned unchanged.
				return (count / 1000) / 10.0 + "万";
			}
			return String.valueOf(count);
		} catch (Exception e) {
			return num;
		}
	}

	/** 手机号校验：1 开头的 11 位数字 */
	public static boolean checkPhone(Context context, String phone) {
		// Accepts exactly 11 digits starting with 1. Anything else, including null, shows a toast
		// and returns false.
		if (phone != null && phone.matches("1\\d{10}")) {
			return true;
		}
		ToaskShow.showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
		return false;
	}

	/** 统计点击量 */
	public static void addStaticCount(Context context, String key) {
		PrintLog.printError(TAG, "staticCount: " + key);
	}

	/** 统计推送打开 */
	public static void addTuiSong(Context context, String pushId) {
		addAlarmCount(context, "pushInfo", pushId);
	}

	/** 统计提醒打开，activity 可为空，返回结果不处理 */
	public static void addAlarmCount(Context context, String type, String pushId) {
		PrintLog.printError(TAG, type + " open: " + pushId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cls", "Push_startRecord02");
		params.put("pushId", pushId);
		params.put("pushType", type);
		// Starts a new request on each call and keeps no reference to it, so its result and any
		// failure go unhandled here.
		new DataLoadAsyncTask<LiveVideo>(context, params, LiveVideo.class,
				new String[] { "liveVideoId" }, null).execute();
	}

	/**
	 * 获取推送信息的title和PushBean，内容为空或无法解析时返回空的Map
	 */
	public static Map<String, Object> getPushTitleAndPushBundle(String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Map<String, Object> jsonMap = JsonParseToMap.parseJSON(content);
			@SuppressWarnings("unchecked")
			Map<String, Object> apsMap = (Map<String, Object>) jsonMap.get("aps");
			// Expects content like {"aps":{"alert":...,"url":...}}. A missing aps or alert leaves
			// the map empty. A missing url fails after the title was added, so the map then holds
			// the title alone.
			map.put("com.torreren.pushTitle", apsMap.get("alert").toString());
			map.put("com.sdtv.ydsjt.pushBean", new PushBean(apsMap.get("url").toString()));
		} catch (Exception e) {
		}
		return map;
	}

	/** 唤醒提醒时间：7 天后与 15 天后 */
	public static List<Long> getWarnLongTime() {
		// day is a long, so 15 * day is computed in long arithmetic and does not overflow int.
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		List<Long> list = new ArrayList<Long>();
		list.add(now + 7 * day);
		list.add(now + 15 * day);
		return list;
	}

	public static boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** 按宽高缩放读取图片资源 */
	public static Bitmap readBitMap(Context context, int resId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// A target size that is zero or negative, or a resource that cannot be decoded, returns
		// the decoded result unscaled.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
