/*
 * Builds a bottom popup from share_popupwindow. addButton adds three items to a
 * ShareButtonAdapter, each with a click listener that dismisses the popup and calls share with the
 * item's flag, and the grid's item click forwards to that listener. share sends weixin directly to
 * the WeChat SDK as a webpage message and records it in the static weiXinItem; sina opens
 * SinaShouQuanActivity and any other flag ShouQuanActivity, with the customer and program in
 * extras.
 */
package com.torreren.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.torreren.pojos.ShareWeibo;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Date;
import java.util.List;

/**
 * 分享面板：列出分享目标（新浪微博、腾讯微博、微信）和取消按钮。
 * 新浪、腾讯先到授权页，再到分享页；微信把待回报的分享记在 weiXinItem，由 WXEntryActivity 回报。
 */
public class SharePopupWindow extends PopupWindow {
	/** 发往微信、等待微信回应的分享 */
	public static ShareWeibo weiXinItem;

	private Activity activity;
	private String programType;
	private int programId;
	private String programName;
	/** 为 null 时来自全屏播放器 */
	private List<View> list;

	public SharePopupWindow(Activity activity, String programType, int programId, String programName,
			String channelName, String channelId, String imgUrl, List<View> list) {
		super(activity);
		this.activity = activity;
		this.programType = programType;
		this.programId = programId;
		this.programName = programName;
		// list is read only for whether it is null, which becomes the fullScreen extra.
		this.list = list;

		View root = LayoutInflater.from(activity).inflate(R.layout.share_popupwindow, null);
		// Final because the anonymous grid listener reads it; items are found by position, so the
		// grid order is the order of the addButton calls: sina, tencent, weixin.
		final ShareButtonAdapter adapter = new ShareButtonAdapter(activity);
		addButton(adapter, R.drawable.ic_xq_share_sina, "新浪微博", "sina");
		addButton(adapter, R.drawable.ic_xq_share_tencent, "腾讯微博", "tencent");
		addButton(adapter, R.drawable.ic_xq_share_weixin, "微信", "weixin");
		GridView grid = (GridView) root.findViewById(R.id.share_container);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ShareButtonAdapter.ShareButtonItem) adapter.getItem(position)).clickListener.onClick(view);
			}
		});
		root.findViewById(R.id.share_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.share_view)));
		setAnimationStyle(R.style.AnimBottom);
	}

	private void addButton(ShareButtonAdapter adapter, int iconResID, String label, final String flag) {
		ShareButtonAdapter.ShareButtonItem item = new ShareButtonAdapter.ShareButtonItem();
		item.iconResID = iconResID;
		item.label = label;
		item.flag = flag;
		item.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before sharing, so the popup is gone whether share opens an activity
				// or returns after the WeChat request.
				dismiss();
				share(flag);
			}
		};
		adapter.getShareButtonList().add(item);
	}

	private void share(String flag) {
		// Read once for both paths, so the WeChat record and the authorisation extras carry the
		// same customer id.
		String customerId = ApplicationHelper.getApplicationHelper().getCustomerId();
		if ("weixin".equals(flag)) {
			// The time in milliseconds is appended as a bare parameter with no name, e.g.
			// pId=42&pt=video&<millis>, so shares made in different milliseconds get different
			// URLs.
			String url = "http://share.example/wapts/su.jsp?pId=" + programId + "&pt=" + programType + "&"
					+ new Date().getTime();
			// Verb, program name and closing string; for programType video the verb is the
			// weibo_fx_guankan string.
			String text = activity.getString(verb()) + programName + activity.getString(R.string.weibo_fx_end);
			// Replaced on each WeChat share, so only the latest one is held; temp2 holds the
			// shared URL and temp3 the shared text.
			weiXinItem = new ShareWeibo();
			weiXinItem.setCustomerId(customerId);
			weiXinItem.setProgramId(programId + "");
			weiXinItem.setProgramType(programType);
			weiXinItem.setTemp2(url);
			weiXinItem.setTemp3(text);

			WXWebpageObject page = new WXWebpageObject();
			page.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(page);
			msg.title = programName;
			msg.description = text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The send time in milliseconds tags this request so WeChat's response can be matched
			// to it.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// WXSceneSession sends to a chat rather than to Moments.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
			api.sendReq(req);
			// Stops the WeChat path from also starting an authorisation activity.
			return;
		}
		// Any flag other than sina and weixin, here only tencent, opens ShouQuanActivity.
		Intent intent = new Intent(activity, "sina".equals(flag) ? SinaShouQuanActivity.class
				: ShouQuanActivity.class);
		intent.putExtra("customerId", customerId);
		intent.putExtra("programId", programId + "");
		intent.putExtra("programType", programType);
		intent.putExtra("name", programName);
		intent.putExtra("pageType", "viewPage");
		intent.putExtra("fullScreen", list == null);
		activity.startActivity(intent);
	}

	/** 分享语的动词：图书、资讯"阅读"，视频"观看"，其余"收听"（与新浪分享页相同） */
	private int verb() {
		// Constant-first equals lets a null programType fall through to weibo_fx_shouting instead
		// of throwing.
		if ("book".equals(programType) || "microblog".equals(programType))
			return R.string.weibo_fx_yuedu;
		if ("liveVideo".equals(programType) || "video".equals(programType) || "netVideo".equals(programType))
			return R.string.weibo_fx_guankan;
		return R.string.weibo_fx_shouting;
	}
}
