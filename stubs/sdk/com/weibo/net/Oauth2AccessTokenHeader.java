// Stand-in for the old Sina weibo SDK's OAuth2 authorization header (com.weibo.net.Oauth2AccessTokenHeader).
package com.weibo.net;

public class Oauth2AccessTokenHeader {
}
