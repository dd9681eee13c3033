/*
 * Shows a web page inside the app: the page named by the "url" extra loads into a WebView with
 * JavaScript on, and the WebViewClient keeps link clicks inside that view. The url field follows
 * the page last started, so the open-in-browser button passes the current address to an
 * ACTION_VIEW intent. refreshButtons re-reads the WebView history at each page start and finish to
 * enable or disable back and forward, and the back key walks that history before falling through.
 */
package com.torreren.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelredex.dyst.R;

/**
 * 应用内浏览器：打开extra "url"的网页，底部有后退、前进、刷新、用浏览器打开。
 * extra "isHideShowInBrowse"为View.GONE时隐藏“用浏览器打开”。
 */
public class WeiboActivity extends Activity {

	private WebView webView;
	private View back, forward, refresh, openurl;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo);
		url = getIntent().getStringExtra("url");

		webView = (WebView) findViewById(R.id.webView);
		back = findViewById(R.id.back);
		forward = findViewById(R.id.forward);
		refresh = findViewById(R.id.refresh);
		openurl = findViewById(R.id.openurl);
		// The extra holds a View visibility constant; when it is absent the button stays VISIBLE.
		openurl.setVisibility(getIntent().getIntExtra("isHideShowInBrowse", View.VISIBLE));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
				view.loadUrl(loadUrl);
				// Returning true after loading the link here keeps the WebView from passing it on
				// to another app.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String loadUrl, Bitmap favicon) {
				super.onPageStarted(view, loadUrl, favicon);
				// Updated on every page start, including redirects and history moves, so the
				// open-in-browser button sends the page now showing rather than the first one.
				url = loadUrl;
				refreshButtons();
			}

			@Override
			public void onPageFinished(WebView view, String loadUrl) {
				super.onPageFinished(view, loadUrl);
				refreshButtons();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		// 用系统浏览器打开当前页
		openurl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		// Runs before the first load, when the history is empty, so both buttons start disabled.
		refreshButtons();
		webView.loadUrl(url);
	}

	/**
	 * 后退、前进按钮随浏览历史可用或不可用
	 */
	private void refreshButtons() {
		back.setEnabled(webView.canGoBack());
		forward.setEnabled(webView.canGoForward());
	}

	/**
	 * 返回键先在网页中后退，已是第一页时关闭浏览器
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
