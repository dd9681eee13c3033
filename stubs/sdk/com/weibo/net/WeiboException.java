// Stand-in for the old Sina weibo SDK's error (com.weibo.net.WeiboException); extends Exception, not IOException.
package com.weibo.net;

public class WeiboException extends Exception {
}
