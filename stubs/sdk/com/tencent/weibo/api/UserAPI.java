// Stand-in for the Tencent weibo SDK's user API (com.tencent.weibo.api.UserAPI); the callers only declare fields of it.
package com.tencent.weibo.api;

public class UserAPI {
}
