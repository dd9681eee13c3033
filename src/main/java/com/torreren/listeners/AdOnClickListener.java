/*
 * Reports a tap on an ad item to the server through addCount, then navigates by the item's target
 * type. Type 1 wraps the ad URL in a PushBean marked with source "AD" and hands it to
 * PushHandleActivity. Any other type opens WeiboActivity with the URL as the "url" extra. Both
 * branches cast the context to BaseActivity, so it must be one.
 */
package com.torreren.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torreren.activity.PushHandleActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.TopAdItem;
import com.torreren.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告点击事件
 */
public class AdOnClickListener<T> implements View.OnClickListener {
	private String TAG = getClass().getSimpleName();
	private Context context;
	private TopAdItem topAdItem;// 广告实体

	public AdOnClickListener(Context context, TopAdItem tempItem) {
		this.context = context;
		this.topAdItem = tempItem;
	}

	@Override
	public void onClick(View v) {
		// The count request is started before navigation, and its result is only logged, so a
		// failed report does not stop the jump.
		addCount();// 广告点击次数
		if (1 == topAdItem.getTargetType()) {
			testAdrUrl();
			PushBean pushBean = new PushBean(topAdItem.getAdveUrl());
			pushBean.setFromType("AD");// 设置跳转来源
			PushHandleActivity.gotoFragmentByPushBean((BaseActivity) context, pushBean);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", topAdItem.getAdveUrl());
			intent.putExtras(bundle);
			intent.setClass((BaseActivity) context, WeiboActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 点击量自增加1 并显示广告统计信息
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void addCount() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Advertisement_addsClick");
		map.put("position", topAdItem.getPositions());
		// The id is joined with "" so that it is sent as a string, like the count value "1".
		map.put("advertisementId", topAdItem.getAdvertisementId() + "");
		map.put("count", "1");

		DataLoadAsyncTask<T> task = new DataLoadAsyncTask<T>(context, map, (Class<T>) TopAdItem.class, new String[] {}, "addVisit",
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
						DebugLog.printInfor(TAG, "广告统计" + result.getResult());

					}
				});
		task.execute();
	}

	private void testAdrUrl() {
	}

}
