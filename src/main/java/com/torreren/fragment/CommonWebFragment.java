/*
 * Shows a bundled HTML page from the app's assets in a WebView with JavaScript on, and sets the
 * activity's title bar to the page title. The root view is inflated once and reused when the
 * fragment is shown again, so the WebView keeps its history. onKeyDown uses that history to step
 * back before the back key goes to the page stack.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torreren.base.activity.BaseActivity;
import com.pelredex.dyst.R;

/**
 * 在应用框架内显示一个本地网页：参数"urlString"为sdmp/local/jsp/下的页面，
 * 有"Look_Notice_Id"（推送的公告id）时作为参数带给页面。页面标题作为标题栏文字。
 */
public class CommonWebFragment extends BaseFragment {

	private static final String BASE_URL = "file:///android_asset/sdmp/local/jsp/";

	private BaseActivity mActivity;
	private ViewGroup root;
	private WebView webView;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires a BaseActivity host, because the fragment calls its title and header
		// methods.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root survives onDestroyView. On a later call it still sits in its old parent, so that
		// parent is emptied and the same view, with its loaded page, is returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.webpage, container, false);
			webView = (WebView) root.findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					mActivity.setTittle(title);
				}
			});

			// getArguments must not be null here. Example: urlString "notice.html" with
			// Look_Notice_Id "12" loads notice.html?Look_Notice_Id=12 under BASE_URL.
			String url = BASE_URL + getArguments().getString("urlString");
			String noticeId = getArguments().getString("Look_Notice_Id");
			if (noticeId != null) {
				url = url + "?Look_Notice_Id=" + noticeId;
			}
			webView.loadUrl(url);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		initUI();
		return root;
	}

	private void initUI() {
		// On first creation the page has only just started loading, so the title set here can be
		// empty; onReceivedTitle replaces it once the page reports one.
		mActivity.setTittle(webView.getTitle());
		mActivity.setHideBackButton(false);
		mActivity.setHideLogo(true);
		mActivity.setShowHeader(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}

	/**
	 * 返回键先在网页中后退，已是第一页时交给页面栈返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
