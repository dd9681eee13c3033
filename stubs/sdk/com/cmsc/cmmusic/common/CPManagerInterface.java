// Stand-in for the China Mobile music SDK's billing (com.cmsc.cmmusic.common.CPManagerInterface): orders, the
// monthly package and download URLs answer "unpaid / not ordered" (never null) unless a test calls setPaidForTest.
// Callbacks come on the main thread.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.cmsc.cmmusic.common.data.Result;

public class CPManagerInterface {
	private static boolean paid = false;

	/** Only a test's own call may switch billing to "paid". */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static QueryResult queryCPMonth(Context context, String serviceId) {
		QueryResult r = new QueryResult();
		set(r, paid ? "已订购" : "未订购");
		r.setName("专属包月");
		return r;
	}

	public static void openCPMonth(Context context, String serviceId, String definedSeq, CMMusicCallback<OrderResult> callback) {
		answer(callback, order("订购成功", null));
	}

	public static Result cancelCPMonth(Context context, String serviceId) {
		Result r = new Result();
		set(r, paid ? "退订成功" : "未订购，无需退订");
		return r;
	}

	public static void getCPFullSongTimeDownloadUrl(Context context, String musicId, CMMusicCallback<OrderResult> callback) {
		answer(callback, order("下载地址", "http://media.example/audio/" + musicId + ".mp3"));
	}

	public static void queryCPFullSongDownloadUrl(Context context, String serviceId, String songValidity, String codeRate, CMMusicCallback<OrderResult> callback) {
		answer(callback, order("全曲下载地址", "http://media.example/audio/m1.mp3"));
	}

	public static void queryCPVibrateRingDownloadUrl(Context context, String serviceId, String ringValidity, String codeRate, CMMusicCallback<OrderResult> callback) {
		answer(callback, order("振铃下载地址", "http://media.example/audio/m1.mp3"));
	}

	private static void set(Result r, String msg) {
		r.setResCode(paid ? "000000" : "300002");
		r.setResMsg(msg);
	}

	/** Paid: the message and the URL; unpaid: "未订购" and no URL. */
	private static OrderResult order(String paidMsg, String url) {
		OrderResult r = new OrderResult();
		set(r, paid ? paidMsg : "未订购");
		r.setDownUrl(paid ? url : null);
		return r;
	}

	private static void answer(final CMMusicCallback<OrderResult> callback, final OrderResult result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.operationResult(result);
			}
		});
	}
}
