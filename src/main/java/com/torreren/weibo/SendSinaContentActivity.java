/*
 * Lets the user edit a share message for a program and post it to Sina Weibo, then reports the
 * outcome. onCreate reads the program details from the launching Intent, picks the message wording
 * from programType, builds a share link and fills the editor. A send tap that passes the empty
 * check and a 3-second throttle appends an @mention and the link, flattens whitespace, shows the
 * progress dialog and calls update. update posts to statuses/update.json through AsyncWeiboRunner
 * with this activity as listener. Each callback reports through
 * CommonBackProcess.BackForAfterShare; success closes this screen and the authorization screen,
 * while failure toasts, hides the dialog and leaves the screen open for another try.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.weibo.util.CommonBackProcess;
import com.pelredex.dyst.R;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

/**
 * 分享到新浪微博
 * @ClassName: SendSinaContentActivity
 */
public class SendSinaContentActivity extends Activity implements
		AsyncWeiboRunner.RequestListener {
	public final static int RESULT_CODE = 2;
	private static final String Tag = "SendSinaContentActivity";
	private TextView title = null; // 顶部标题
	private EditText content; // 大文本框
	private TextView length; // 字数
	Weibo mWeibo;
	private Button mSend;
	TAPI tAPI;
	UserAPI userAPI;
	final int MAX_LENGTH = 128;

	String response;

	private ProgressDialog progressDialog;

	private String customerId = null;
	private String programId = null;
	private String pageType;
	private String programType = null;
	private String name = null;
	private String sendcontent = null;
	/**
	 * Text actually posted, rebuilt on each accepted tap; onComplete reports it, while the two
	 * failure callbacks report sendcontent instead.
	 */
	private String weibocontent;
	/**
	 * Link appended to the post; for a program share it is shareBaseUrl plus the send time in
	 * milliseconds, recomputed on each accepted tap.
	 */
	private String shareurl;
	/**
	 * Link without the timestamp, kept so each tap starts from it and timestamps never pile up on
	 * one another.
	 */
	private String shareBaseUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendcontent);
		title = (TextView) findViewById(R.id.title);
		String player = "分享到新浪微博";
		title.setText(String.format("%s", player));
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		pageType = getIntent().getStringExtra("pageType");

		// A missing name falls back to a fixed default title, so the message below never shows
		// "null".
		if (null == name) {
			name = "第一视听";
		}

		sendcontent = "我正在#第一视听#观看《" + name + "》，推荐给您！";
		// This chain always replaces the value above: book and microblog get the reading wording,
		// the three video types the watching wording, and anything else, including a null
		// programType, the listening wording.
		if ("book".equals(programType) || "microblog".equals(programType)) {
			sendcontent = "我正在#第一视听#阅读《" + name + "》，推荐给您！";
		} else if ("liveVideo".equals(programType)
				|| "video".equals(programType)
				|| "netVideo".equals(programType)) {
			sendcontent = "我正在#第一视听#观看《" + name + "》，推荐给您！";
		} else {
			sendcontent = "我正在#第一视听#收听《" + name + "》，推荐给您！";
		}
		// With both extras the link ends in "&" so the send tap can add a timestamp, e.g. pId=42
		// and pt=video give "...su.jsp?pId=42&pt=video&" then "...&<millis>"; the fixed index link
		// has no "&" and gets none.
		if (programId != null && programType != null) {
			// 分享链接
			shareurl = "http://share.example/wapts/su.jsp?pId=" + programId + "&pt="
					+ programType + "&";
		} else {
			shareurl = "http://share.example/sdmp/wapts/jsp/index/index.jsp";
		}
		shareBaseUrl = shareurl;

		// Shared Weibo instance; its app key is later sent as the "source" parameter.
		mWeibo = Weibo.getInstance();
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		TextView share = (TextView) findViewById(R.id.send);
		iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				destroyActivity();
			}
		});

		length = (TextView) findViewById(R.id.length);
		content = (EditText) findViewById(R.id.editText1);
		content.setText(sendcontent);
		weibocontent = content.getEditableText().toString();
		content.setSelection(weibocontent.length()); // 让光标移动到字符串的最后位置
		// Set by hand because the listener is attached only after setText, so the initial text
		// never reaches it; "%2d" pads to width two, so 5 shows as " 5".
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(this,
				content, length));
		// 发送分享
		share.setOnClickListener(new View.OnClickListener() {
			// Per-listener time of the last tap; starting at 0 lets the first tap through, since
			// any current time minus 0 exceeds 3000.
			long clickLimit = 0;

			@Override
			public void onClick(View arg0) {
				if (content.getEditableText().length() == 0) {
					Toast.makeText(SendSinaContentActivity.this,
							getResources().getString(R.string.weibo_insert_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					long currentTime = System.currentTimeMillis();
					// Taps less than 3000 ms after the previous one are dropped but still restart
					// the window, so tapping every two seconds never sends.
					if (currentTime - clickLimit < 3000) {
						clickLimit = System.currentTimeMillis();
					} else {
						clickLimit = System.currentTimeMillis();
						weibocontent = content.getEditableText().toString();
						// Starting again from the base link keeps each send to a single timestamp.
						shareurl = shareBaseUrl;
						if (shareurl.endsWith("&")) {
							shareurl += new Date().getTime();
						}
						// 发送中加入分享链接
						weibocontent += " @" + getString(R.string.weiboapp_name)
								+ " " + shareurl;
						// 制表符和换行替换为空格
						weibocontent = weibocontent.replaceAll("[\\t\\n\\r]", " ");
						try {
							// The dialog is shown before the asynchronous request starts; onError,
							// onIOException or destroyActivity cancels it.
							showLoadingDialog(true);
							// Empty lon and lat make update leave both parameters out.
							update(mWeibo, Weibo.getAppKey(), weibocontent, "", "");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (WeiboException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
	}

	/**
	 * toggleSoftInput flips the keyboard's current visibility rather than forcing one state.
	 */
	public void onStart() {
		((InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onStart();
	}

	/**
	 * One dialog is created lazily and reused; the back key can cancel it but a touch outside
	 * cannot. Hiding before any show still creates it, then cancels it.
	 */
	public void showLoadingDialog(boolean isShow) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.net_loading_tip));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (isShow)
			progressDialog.show();
		else
			progressDialog.cancel();
	}

	/**
	 * 切换输入法键盘</br> 关闭授权页面</br>关闭分享输入文字页面
	 */
	private void destroyActivity() {
		((InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The static authorization-screen instance is finished as well, so closing here leaves
		// neither screen behind.
		if (SinaShouQuanActivity.instance != null)
			SinaShouQuanActivity.instance.finish();
		finish();
		// Runs after finish so the dialog does not outlive the activity's window.
		showLoadingDialog(false);
	}

	@SuppressWarnings("unused")
	private String update(Weibo weibo, String source, String status, String lon,
			String lat) throws MalformedURLException, IOException,
			WeiboException {

		// Parameters are the app key as source and the text as status; lon and lat are added only
		// when non-empty.
		WeiboParameters bundle = new WeiboParameters();

		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		// Always returns this empty string; the server's reply arrives only through onComplete,
		// onIOException or onError.
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		// Switches Utility to an OAuth 2 access-token header before the request is issued.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		// Returns without waiting; the callbacks below wrap their UI work in runOnUiThread, so
		// they are not assumed to run on the UI thread.
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}

	@Override
	public void onComplete(String response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		String result = "1";
		String desc = "成功";
		// Success is reported as "1" with the posted text and link, using the overload that also
		// takes this activity; destroyActivity then closes both screens and cancels the dialog.
		CommonBackProcess.BackForAfterShare(this, customerId, programId, programType, "sina", weibocontent,
				shareurl, result, desc, pageType);
		destroyActivity();
	}

	@Override
	public void onIOException(final IOException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SendSinaContentActivity.this,
						getResources().getString(R.string.weibo_share_fail),
						Toast.LENGTH_LONG).show();
				showLoadingDialog(false);
			}
		});

		// Failure is reported as "0" with the exception message; the screen stays open so the user
		// can send again.
		CommonBackProcess.BackForAfterShare(customerId, programId, programType,
				"sina", sendcontent, shareurl, "0", e.getMessage(), pageType);
	}

	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SendSinaContentActivity.this,
						getResources().getString(R.string.weibo_share_fail),
						Toast.LENGTH_LONG).show();
				showLoadingDialog(false);
			}
		});

		// Same failure report as onIOException, with the Weibo error message as the description.
		String result = "0";
		String desc = e.getMessage();

		CommonBackProcess.BackForAfterShare(customerId, programId, programType,
				"sina", sendcontent, shareurl, result, desc, pageType);
	}
}
