package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Announcement;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;

public class AnnoucementDetailsFragment extends BaseFragment{
	
	private ViewGroup root;
	
	private BaseActivity mActivity;
	
	private WebView webView;
	
	private TextView micTitleName, micTime;
	
	/**
	 * Base URL for reloads of the stored HTML; onPageFinished skips URLs that contain this marker.
	 */
	private final String RE_HEIGHT = "reHeight";
	
	/**
	 * Empty until the first successful load, so an intercepted navigation before then reloads an
	 * empty page.
	 */
	private String temContentString = "";
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(root == null){
			root = (ViewGroup) inflater.inflate(R.layout.announcenment_details, container,false);
			
			// The Handler is created on the UI thread, so the runnable runs there. Because this is
			// inside the null check, a reused root does not fetch again.
			new Handler().postDelayed(new Runnable()
			{
				public void run() {
					mActivity.showLoadingDialog(true);
					loadDatas();
				}
			}, 200);
		} else{
			((ViewGroup)root.getParent()).removeAllViews();
		}
		// Runs on every creation, so each call installs a new WebViewClient with a fresh
		// pageStartLimit.
		initUI();
		return root;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(){
		mActivity.getTitleWidget().setText("系统公告");
		mActivity.setHideBackButton(false);
		mActivity.setHideLogo(true);
		mActivity.setShowHeader(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		
		micTitleName = (TextView) root.findViewById(R.id.ann_titleName);
		micTime = (TextView) root.findViewById(R.id.ann_titleTime);
		
		webView = (WebView) root.findViewById(R.id.ann_content);
		webView.setLongClickable(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(mActivity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The app cache limit is 8 MiB, i.e. 8388608 bytes.
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished accepts a content page.
		webView.getSettings().setBlockNetworkImage(true);
		
		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    
		webView.setFocusable( true );
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient()
		{
			// Time of the last handled page start; 0 means the first start is always handled.
			long pageStartLimit = 0;	
			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon)
			{
				Log.i(TAG, "onPageStarted:" + url);
				
				// A start less than 1000 ms after the previous one only refreshes the timestamp.
				// For example, starts at t=0 and t=400 leave the second one unhandled, which keeps
				// the reload below from being processed again within that window.
				if( (System.currentTimeMillis() - pageStartLimit) < 1000 ){
					pageStartLimit = System.currentTimeMillis();
					return;
				}
				pageStartLimit = System.currentTimeMillis();
				
				// indexOf matches the scheme anywhere in the URL, not only as a prefix.
				if(url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0 || url.indexOf("tel:") >= 0 || url.indexOf("mailto:") >= 0){
					webView.stopLoading();
					
					webView.loadDataWithBaseURL(RE_HEIGHT, temContentString, "text/html", "utf-8", null);
				}
				
				if(url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0 ){
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(mActivity, WeiboActivity.class);
					mActivity.startActivity(intent);
				}
				
				if(url.indexOf("tel:") >= 0){
					View alertView = LayoutInflater.from(mActivity).inflate(R.layout.alert_view, null);
					((TextView)alertView.findViewById(R.id.phone_num)).setText(url.substring(4));
					// The dialog is not cancelable, so one of its two buttons must be chosen.
					new AlertDialog.Builder(mActivity).setCancelable(false).setView(alertView).setPositiveButton("取消", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setNegativeButton("确认", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The full URL, including its tel: scheme, is passed as the call
							// target.
							Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse( url )); 
							mActivity.startActivity(intent);
						}
					}).show();
				}
			}
			
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Returning null lets the WebView load every request normally.
				return null;
			};

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.i(TAG, "onPageFinished:" + url);
				
				if(url.indexOf(RE_HEIGHT) < 0 && url.indexOf("http://") < 0 && url.indexOf("tel:") < 0
					&& url.indexOf("mailto:") < 0
				){
					webView.getSettings().setBlockNetworkImage(false);   
					
					micTitleName.setVisibility(View.VISIBLE);
					micTime.setVisibility(View.VISIBLE);
					// Both views were made visible just before this call, so they can appear once
					// the page has loaded.
					webView.computeScroll();
					super.onPageFinished(view, url);
				}
			}
		});
	}
	
	private void loadDatas(){
		Log.i(TAG, "加载数据。。。");
		
		try
		{
			Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("cls", "Announcement_view");
			
			// A null arguments bundle throws here; the catch below then hides the loading dialog.
			String annId = getArguments().getString("annId");
			// annId is sent only when it is non-empty; otherwise the request has no
			// announcementId.
			if(annId != null && !"".equals(annId)){
				requestParams.put("announcementId", annId);
			}
			
			// Only these three fields are requested for Announcement.
			String[] projectAttr = new String[]{"title", "createTime", "content"};
			
			DataLoadAsyncTask<Announcement> dataLoader = new DataLoadAsyncTask<Announcement>(
				mActivity, requestParams, Announcement.class, projectAttr,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Announcement> resultSetsUtils) {
						// A result code of 100 counts as success. Any other code, or an empty
						// result set, only hides the loading dialog.
						if(resultSetsUtils.getResult() == 100){
							if(resultSetsUtils.getResultSet() != null && resultSetsUtils.getResultSet().size() > 0){
								// Only the first announcement in the result set is used.
								Announcement announcement = resultSetsUtils.getResultSet().get(0);
								temContentString = announcement.getContent();
								temContentString = "<div style='color:#292929;'>" +temContentString  + "</div>";
								// Rewrites every "/uploadFile" path to an absolute address, since
								// the page is loaded with an empty base URL.
								temContentString = temContentString.replace("/uploadFile", "http://static.example/uploadFile");
								
								// Turn every phone-number span into a clickable tel: link
								int spanFlag = -1;
								// Each pass replaces every identical span, so the loop ends once
								// no span is left. For example, <span
								// class="allook_tel">12345</span> becomes <a
								// href="tel:12345">12345</a>. The number is read up to the first
								// closing tag after the span.
								do{
									spanFlag = temContentString.indexOf("<span class=\"allook_tel\">");
									
									if(spanFlag >= 0){
										String telAllString = temContentString.substring(spanFlag);
										int endFlag = telAllString.indexOf("</span>");
										// endFlag is relative to telAllString, which starts at the
										// span, so the number runs from the end of the opening tag
										// up to the first "</span>".
										String telString = telAllString.substring("<span class=\"allook_tel\">".length(), endFlag);
										Log.i(TAG, "tel:" + telString);
										temContentString = temContentString.replace("<span class=\"allook_tel\">" + telString + "</span>", "<a href=\"tel:" + telString + "\">" + telString + "</a>");
									}
								}while(spanFlag >= 0);
								
								// Loading here triggers onPageStarted; the empty base URL contains
								// none of the intercepted schemes.
								webView.loadDataWithBaseURL("", temContentString, "text/html", "utf-8", null);
								
								micTitleName.setText(announcement.getTitle());
								micTime.setText("发布时间：" + announcement.getCreateTime());
								mActivity.showLoadingDialog(false);
							} else{
								mActivity.showLoadingDialog(false);
							}
						} else{
							mActivity.showLoadingDialog(false);
						}
					}
				});
			dataLoader.setPageType("announcementDetails");
			// The request runs asynchronously, and the success listener fills in the views later.
			dataLoader.execute();
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while building or starting the request hides the loading dialog so the
			// screen is not left blocked.
			mActivity.showLoadingDialog(false);
			
			PrintLog.printError(TAG, "加载公告详情失败。。。");
		}
	}
}
