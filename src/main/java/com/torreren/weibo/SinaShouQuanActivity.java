/*
 * Opens the weibo SDK's authorize dialog. On completion it passes the returned uid and
 * access_token to ShouQuanActivity.authorized with weiboType "sina". The fullScreen extra picks
 * which share page it offers, and instance works as in ShouQuanActivity.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;

/**
 * 新浪微博授权页：经新浪 SDK 授权后，与 ShouQuanActivity 一样按来意处理（登录 / 分享 / 绑定）。
 * 分享转到 SendSinaContentActivity；全屏播放时（fullScreen）转到 SendSinaVideoContentActivity。
 */
public class SinaShouQuanActivity extends Activity {
	/** 授权页存在时指向它，分享页关闭时一并关闭 */
	public static SinaShouQuanActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Weibo.getInstance().authorize(this, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Built on every completion, but authorized starts it only for a share request
				// that carries a programId.
				Intent send = new Intent(SinaShouQuanActivity.this,
						getIntent().getBooleanExtra("fullScreen", false) ? SendSinaVideoContentActivity.class
								: SendSinaContentActivity.class);
				// 新浪授权不带 refresh token
				ShouQuanActivity.authorized(SinaShouQuanActivity.this, "sina", values.getString("uid"),
						values.getString("access_token"), "", send);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if no newer page has replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
