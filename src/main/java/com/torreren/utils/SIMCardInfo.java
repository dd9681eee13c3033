/*
 * Maps the SIM operator code to a carrier name. The constructor stores the TelephonyManager in a
 * static field, so getProvidersName returns an empty string until some instance has been built.
 */
package com.torreren.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息：根据SIM卡运营商编号得到运营商名称
 */
public class SIMCardInfo {
	private static TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 运营商名称：46000、46002、46007为中国移动，46001为中国联通，46003为中国电信；无SIM卡或未知时返回空串
	 */
	public static String getProvidersName() {
		String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
		if (operator == null) {
			return "";
		}
		// Matching is by prefix, so a longer operator code that starts with one of these codes
		// still matches.
		if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
			return "中国移动";
		} else if (operator.startsWith("46001")) {
			return "中国联通";
		} else if (operator.startsWith("46003")) {
			return "中国电信";
		}
		return "";
	}
}
