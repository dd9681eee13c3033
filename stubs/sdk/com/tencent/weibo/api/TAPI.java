// Stand-in for the Tencent weibo SDK's post API (com.tencent.weibo.api.TAPI): a post with an access token answers
// success with the reply shape the callers parse, one without a token throws; never reaches the network.
package com.tencent.weibo.api;

import android.util.Log;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		if (oAuth == null || oAuth.getAccessToken() == null) {
			throw new Exception("no access token");
		}
		Log.i("TAPI", "add " + content);
		return "{\"data\":{\"id\":\"1\"},\"errcode\":0,\"msg\":\"ok\",\"ret\":0}";
	}

	public void shutdownConnection() {
	}
}
