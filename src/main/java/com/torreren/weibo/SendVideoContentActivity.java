/*
 * Lets the user edit a share message and post it to Tencent Weibo with an OAuthV2 credential
 * passed in by the caller. onCreate builds the watching message and a timestamped share link, and
 * reads the credential from the Intent extras. A send tap with text appends the link, flattens
 * whitespace and posts through TAPI.add on a new thread; the reply is then judged on the UI
 * thread. Each outcome is reported through CommonBackProcess.BackForAfterShare as "tencent".
 * Success closes this screen and the authorization screen, while failure toasts and stays open.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.weibo.util.CommonBackProcess;
import com.torreren.weibo.util.JsonParseToMap;
import com.pelredex.dyst.R;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.Date;
import java.util.Map;

/**
 * 发布微博内容
 * @ClassName: SendVideoContentActivity
 */
public class SendVideoContentActivity extends Activity {

	private static final String TAG = "SendContent";
	public final static int RESULT_CODE = 2;
	private TextView title = null; // 顶部标题
	private EditText content; // 大文本框
	private TextView length; // 字数

	/**
	 * Credential read from the "oauth" extra; getExtras() returns null for an Intent with no
	 * extras, so the launcher must supply it.
	 */
	private OAuthV2 oAuth;
	TAPI tAPI;
	UserAPI userAPI;
	/**
	 * Written by the posting thread and read in the UI-thread runnable that the thread posts
	 * afterwards.
	 */
	String response;
	private ImageButton back;

	private String programId = null;
	private String programType = null;
	private String name = null;
	private String customerId = null;
	private String weibocontent;
	private String sendcontent;
	private String shareurl;

	final int MAX_LENGTH = 128;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sendvideocontent);
		title = (TextView) findViewById(R.id.title);
		String player = "分享到腾讯微博";
		title.setText(String.format("%s", player));
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		if (null == name) {
			name = "第一视听";
		}

		sendcontent = "我正在#第一视听#观看《" + name + "》，推荐给您！";
		if (programId != null && programType != null) {
			shareurl = "http://share.example/wapts/su.jsp?pId="
					+ programId
					+ "&pt="
					+ programType
					+ "&"
					+ new Date().getTime();
		} else {
			// Fallback link has no timestamp, and this host path differs from the Sina screens'
			// index link.
			shareurl = "http://share.example/wapts/jsp/index/index.jsp";
		}
		// The cast needs the extra to be an OAuthV2; anything else throws ClassCastException here.
		oAuth = (OAuthV2) getIntent().getExtras().getSerializable("oauth");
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
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(this,
				content, length));
		// 发送分享
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (content.getEditableText().length() == 0) {
					Toast.makeText(SendVideoContentActivity.this,
							getResources().getString(R.string.weibo_insert_tip),
							Toast.LENGTH_LONG).show();
				} else {
					weibocontent = content.getEditableText().toString();

					// Only a space and the link are added, with no @mention as in the Sina
					// screens.
					weibocontent = weibocontent + " " + shareurl;
					weibocontent = weibocontent.replaceAll("[\\t\\n\\r]", " ");
					// A new TAPI is made for each tap. The post runs on its own thread, and its
					// connection is shut down after the call whether or not add threw; the reply
					// is then handled on the UI thread.
					tAPI = new TAPI("2.a");
					new Thread() {
						public void run() {
							try {
								// Asks for a JSON reply and passes the loopback address as the
								// client IP argument.
								response = tAPI.add(oAuth, "json", weibocontent,
										"127.0.0.1");
							} catch (Exception e) {
								// A failed post leaves no reply, not the previous one.
								response = null;
								e.printStackTrace();
							}
							tAPI.shutdownConnection();
							runOnUiThread(new Runnable() {
								public void run() {
									Map jts;

									String result;
									String desc;

									jts = JsonParseToMap.parseJSON(response);

									// Success is judged from the raw reply containing "msg":"ok"
									// with no spaces, not from the parsed map. No reply is a
									// failure.
									if (response != null && response.contains("\"msg\":\"ok\"")) {
										result = "1";
										// destroyActivity only schedules the finish, so the toast
										// check and the report below still run.
										destroyActivity();
									} else {
										result = "0";
										Toast.makeText(
												SendVideoContentActivity.this,
												getResources().getString(
														R.string.weibo_share_fail),
												Toast.LENGTH_LONG).show();
									}

									// errcode and msg are joined with no separator, so errcode 0
									// and msg "ok" give "0ok"; a missing one reads "null".
									desc = String.valueOf(jts.get("errcode"))
											+ jts.get("msg");

									// Both outcomes are reported with this activity as context,
									// the posted text and the link.
									CommonBackProcess.BackForAfterShare(
											SendVideoContentActivity.this, customerId, programId,
											programType, "tencent", weibocontent, shareurl,
											result, desc, "");
								}
							});
						}
					}.start();

				}
			}
		});

	}

	/**
	 * 切换输入法键盘</br> 关闭授权页面</br>关闭分享输入文字页面
	 */
	private void destroyActivity() {
		((InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The static authorization-screen instance is finished too, so the user does not land back
		// on it.
		if (ShouQuanActivity.instance != null)
			ShouQuanActivity.instance.finish();
		finish();
	}
}
