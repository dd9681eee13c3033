/*
 * On create it passes fixed account values with weiboType "renren", and no share page, directly to
 * ShouQuanActivity.authorized.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.os.Bundle;

/**
 * 人人网授权页：用于登录和绑定（人人网没有分享页）。项目中没有人人网 SDK，
 * 本页代替其授权，直接给出固定的替身账号，再与 ShouQuanActivity 一样处理。
 */
public class RenrenShouQuanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShouQuanActivity.authorized(this, "renren", "200000001", "stand-in-renren-token",
				"stand-in-renren-refresh", null);
	}
}
