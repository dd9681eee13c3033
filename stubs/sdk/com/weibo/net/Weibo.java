// Stand-in for the old Sina weibo SDK's entry point (com.weibo.net.Weibo); never reaches the network: authorize
// answers at once, on the caller's thread, with a fixed stand-in account.
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

public class Weibo {
	public static String SERVER = "https://api.weibo.com/2/";
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";
	private static Weibo instance;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "stand-in-sina-token");
		values.putString("uid", "1000000001");
		listener.onComplete(values);
	}
}
