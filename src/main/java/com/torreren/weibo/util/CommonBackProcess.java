/*
 * Sends one share result to the backend as a Weibo_shareBack request through DataLoadAsyncTask,
 * with no result listener. The overload without a Context passes null for it to the first method.
 */
package com.torreren.weibo.util;

import android.content.Context;

import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.ShareWeibo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享后回报：把一次分享（新浪、腾讯、微信）的结果报给后台，result 为 "1" 成功、"0" 失败。
 * 成功的分享在节目的评论列表中显示为"分享"。customerId 由请求自动带上当前登录用户。
 */
public class CommonBackProcess {

	public static void BackForAfterShare(Context context, String customerId, String programId,
			String programType, String shareType, String content, String shareUrl, String result,
			String desc, String pageType) {
		// Each value goes in under its own name next to the "cls" action key. Null values are
		// allowed until the removal step below.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Weibo_shareBack");
		map.put("programId", programId);
		map.put("programType", programType);
		map.put("shareType", shareType);
		map.put("content", content);
		map.put("shareUrl", shareUrl);
		map.put("result", result);
		map.put("desc", desc);
		// 空值不发送（请求参数不能为 null）
		map.values().removeAll(Collections.singleton(null));
		// No success listener is given, so the caller gets nothing back about the outcome.
		new DataLoadAsyncTask<ShareWeibo>(context, map, ShareWeibo.class, null, null).execute();
	}

	public static void BackForAfterShare(String customerId, String programId, String programType,
			String shareType, String content, String shareUrl, String result, String desc,
			String pageType) {
		BackForAfterShare(null, customerId, programId, programType, shareType, content, shareUrl,
				result, desc, pageType);
	}
}
