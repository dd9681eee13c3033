// Stand-in for the Tencent weibo SDK's OAuth2 client (com.tencent.weibo.oauthv2.OAuthV2Client): getting the access
// token answers success at once with a fixed stand-in account; never reaches the network.
package com.tencent.weibo.oauthv2;

public class OAuthV2Client {
	public static boolean accessToken(OAuthV2 oAuth) {
		oAuth.setAccessToken("stand-in-tencent-token");
		oAuth.setOpenid("standintencentopenid0001");
		oAuth.setRefreshToken("stand-in-tencent-refresh");
		return true;
	}
}
