/*
 * Full-screen variant that posts a fixed "watching" message plus share link to Sina Weibo through
 * the same statuses/update.json call. onCreate builds the message and a link whose timestamp is
 * fixed when the screen opens, then each send tap with non-empty text appends an @mention and that
 * link and calls update. There is no throttle and no progress dialog; the close button only
 * finishes this screen. Callbacks report through CommonBackProcess.BackForAfterShare with an empty
 * page type: success finishes the screen, failure toasts and keeps it open.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
 * @ClassName: SendSinaVideoContentActivity
 */
public class SendSinaVideoContentActivity extends Activity implements
		AsyncWeiboRunner.RequestListener {
	public final static int RESULT_CODE = 2;
	private TextView title = null; // 顶部标题
	private EditText content; // 大文本框
	private TextView length; // 字数
	Weibo mWeibo;
	private Button mSend;
	TAPI tAPI;
	UserAPI userAPI;
	final int MAX_LENGTH = 128;

	String response;

	private String customerId = null;
	private String programId = null;
	private String programType = null;
	private String name = null;
	private String sendcontent = null;
	private String weibocontent;
	private String shareurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings come before setContentView, because Android rejects
		// requestWindowFeature once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sendcontent);
		title = (TextView) findViewById(R.id.title);
		String player = "分享到新浪微博";
		title.setText(String.format("%s", player));
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		if (null == name) {
			name = "第一视听";
		}

		// One wording for every programType, unlike the reading and listening choices in
		// SendSinaContentActivity.
		sendcontent = "我正在#第一视听#观看《" + name + "》，推荐给您！";
		// The timestamp is taken once here, so every send from this screen carries the same link.
		if (programId != null && programType != null) {
			shareurl = "http://share.example/wapts/su.jsp?pId="
					+ programId
					+ "&pt="
					+ programType
					+ "&"
					+ new Date().getTime();
		} else {
			shareurl = "http://share.example/sdmp/wapts/jsp/index/index.jsp";
		}

		mWeibo = Weibo.getInstance();
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		TextView share = (TextView) findViewById(R.id.send);
		iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only this screen closes; the keyboard and any authorization screen are left as
				// they are.
				finish();
			}
		});

		length = (TextView) findViewById(R.id.length);
		content = (EditText) findViewById(R.id.editText1);
		content.setText(sendcontent);
		weibocontent = content.getEditableText().toString();
		content.setSelection(weibocontent.length());
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(this,
				content, length));
		// 发送分享
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty editor only shows a hint; nothing is sent.
				if (content.getEditableText().length() == 0) {
					Toast.makeText(SendSinaVideoContentActivity.this,
							getResources().getString(R.string.weibo_insert_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					// Each tap with text rebuilds the message and starts a new request, with no
					// time limit between taps.
					weibocontent = content.getEditableText().toString();
					weibocontent += " @" + getString(R.string.weiboapp_name)
							+ " " + shareurl;
					// 制表符和换行替换为空格
					weibocontent = weibocontent.replaceAll("[\\t\\n\\r]", " ");
					try {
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
		});
	}

	@SuppressWarnings("unused")
	private String update(Weibo weibo, String source, String status, String lon,
			String lat) throws MalformedURLException, IOException,
			WeiboException {

		// Same parameters as SendSinaContentActivity: app key as source, text as status, lon and
		// lat only when non-empty.
		WeiboParameters bundle = new WeiboParameters();

		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		// Always returns this empty string; the reply comes through the callbacks.
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		// Switches Utility to an OAuth 2 access-token header before the request is issued.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		// Returns at once; onComplete, onIOException or onError later receives the outcome.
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
		// Success reports "1" with the posted text and link and an empty page type, then the
		// screen finishes.
		CommonBackProcess.BackForAfterShare(this, customerId, programId, programType, "sina", weibocontent,
				shareurl, result, desc, "");
		finish();
	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						SendSinaVideoContentActivity.this,
						getResources().getString(R.string.weibo_share_fail),
						Toast.LENGTH_LONG).show();
			}
		});
		// Failures report sendcontent, the initial wording, rather than the text the user edited,
		// and leave the screen open.
		String result = "0";
		String desc = e.getMessage();
		CommonBackProcess.BackForAfterShare(customerId, programId, programType,
				"sina", sendcontent, shareurl, result, desc, "");
	}

	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						SendSinaVideoContentActivity.this,
						getResources().getString(R.string.weibo_share_fail),
						Toast.LENGTH_LONG).show();
			}
		});
		// Same report as onIOException, using the Weibo error message as the description.
		String result = "0";
		String desc = e.getMessage();
		CommonBackProcess.BackForAfterShare(customerId, programId, programType,
				"sina", sendcontent, shareurl, result, desc, "");
	}
}
