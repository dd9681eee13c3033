// Stand-in for the old Sina weibo SDK's helpers (com.weibo.net.Utility): keeps the authorization header object.
package com.weibo.net;

public class Utility {
	private static Oauth2AccessTokenHeader auth;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		auth = header;
	}
}
