// Stand-in for the old Sina weibo SDK's entry point (com.weibo.net.Weibo); never reaches the network.
package com.weibo.net;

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
}
