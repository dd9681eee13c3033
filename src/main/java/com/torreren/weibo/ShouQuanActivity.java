/*
 * Handles a finished authorization the same way for its own tencent flow and for the pages that
 * call the static authorized method. The caller's intent decides the outcome. isLogin returns the
 * account as a result. A programId with a share page forwards to that page. Otherwise the account
 * is bound on the backend through DataLoadAsyncTask before the page finishes. instance points to
 * the open page.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.ShareWeibo;
import com.pelredex.dyst.R;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯微博授权页。授权后按来意处理：
 * 登录页（isLogin）带回 uid、access_token、refreshtoken；
 * 分享（带节目信息）转到分享页 SendVideoContentActivity，授权信息放在 "oauth"；
 * 其余为个人设置的绑定：把账号绑定到后台后返回 RESULT_CODE。
 */
public class ShouQuanActivity extends Activity {
	public final static int RESULT_CODE = 2;
	/** 授权页存在时指向它，分享页关闭时一并关闭 */
	public static ShouQuanActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		OAuthV2 oAuth = new OAuthV2();
		// The openid and tokens are read from oAuth after this call, and the same object goes to
		// the share page as the "oauth" extra.
		OAuthV2Client.accessToken(oAuth);
		Intent send = new Intent(this, SendVideoContentActivity.class);
		send.putExtra("oauth", oAuth);
		authorized(this, "tencent", oAuth.getOpenid(), oAuth.getAccessToken(), oAuth.getRefreshToken(), send);
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if no newer page has replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * 授权完成后的处理，三个授权页共用。send 为分享页（没有分享页时为 null）。
	 */
	static void authorized(final Activity activity, String weiboType, String uid, String token,
			String refreshtoken, Intent send) {
		Intent intent = activity.getIntent();
		if (intent.getBooleanExtra("isLogin", false)) {
			Intent data = new Intent();
			data.putExtra("uid", uid);
			data.putExtra("access_token", token);
			data.putExtra("refreshtoken", refreshtoken);
			activity.setResult(RESULT_CODE, data);
			activity.finish();
		} else if (send != null && intent.hasExtra("programId")) {
			// Copies all of the caller's extras, programId included, into the share page's intent.
			send.putExtras(intent);
			activity.startActivity(send);
			activity.finish();
		} else {
			// 绑定账号
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Weibo_bindAccount");
			map.put("weiboKey", "dystsdmp");
			map.put("weiboType", weiboType);
			map.put("uid", uid);
			map.put("accessToken", token);
			// The page finishes only when the bind reply arrives. RESULT_CODE is set only for
			// result 100; any other result shows a toast and leaves the default result.
			new DataLoadAsyncTask<ShareWeibo>(activity, map, ShareWeibo.class, null,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<ShareWeibo>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<ShareWeibo> result) {
							if (result.getResult() == 100) {
								activity.setResult(RESULT_CODE);
							} else {
								Toast.makeText(activity, R.string.weibo_outh_fail, Toast.LENGTH_SHORT).show();
							}
							activity.finish();
						}
					}).execute();
		}
	}
}
