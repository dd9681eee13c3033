/*
 * Toggles whether a program is in the user's collection from one image button. Both constructors
 * store the program details and show the collected or uncollected icon according to whether
 * customerCollectionId is above 0. The icon pair depends on programType "book" and on whether type
 * is empty. onClick checks the network, then login, then a 2-second throttle, and calls
 * addCollection or deleteCollection depending on whether the stored id is -1. The success
 * callbacks update the stored id, the static collectionId, the icon, the live TV fragment and a
 * "collect_"+programId entry in the "wltDynamic" preferences.
 */
package com.torreren.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerCollection;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 点击收藏 、取消收藏按钮监听器
 * 
 */
public class CollectionButtonOnClickListener implements View.OnClickListener {
	private Context context;// 上下文
	/**
	 * -1 means not collected and sends onClick down the add path. The constructors show the
	 * collected icon only for values above 0.
	 */
	private int customerCollectionId = -1;// 收藏编号
	private int programId;// 节目id
	private String programType;// 节目类型
	private String type;// 播放器实体
	private ImageView selectImgView;// 图片选择
	/**
	 * Time in ms of the last click, whether accepted or refused. A click within 2000 ms of it is
	 * refused.
	 */
	private long lastClickTime = 0;// 快速单击
	/**
	 * Static, so every instance shares it. It holds the id from the latest add or delete result
	 * and is passed to LiveTVDetailFragment.
	 */
	public static int collectionId;// 收藏id
	private String prgramName;// 节目名称
	private String channelName;// 频道名称
	private String imgUrl;// 图片url
	/**
	 * Read only when the user is logged out: true shows a confirmation dialog before the login
	 * page, false jumps straight there.
	 */
	private Boolean isFullScreen = false;// 全屏

	/**
	 * Variant without a type: icons choose only between the book and non-book pair, and
	 * isFullScreen keeps its false default.
	 */
	public CollectionButtonOnClickListener(Context context, int customerCollectionId, int programId,
			String programType, ImageView selectImgView, String programName, String channelName, String ingUrl) {
		this.context = context;
		this.customerCollectionId = customerCollectionId;
		setCustomerCollectionId(customerCollectionId);
		this.programId = programId;
		this.programType = programType;
		// A null or empty channel name becomes "noChannel", which is the value later written into
		// the local collection record.
		if (channelName == null || "".equals(channelName)) {
			this.channelName = "noChannel";
		} else {
			this.channelName = channelName;
		}
		this.prgramName = programName;
		this.imgUrl = ingUrl;
		this.selectImgView = selectImgView;
		// Example: id 57 with programType "book" shows bt_ydxq_yishoucang, and id -1 with "video"
		// shows bt_gbxq_shoucang.
		if (customerCollectionId > 0) {
			if ("book".equals(programType)) {
				this.selectImgView.setImageResource(R.drawable.bt_ydxq_yishoucang);
			} else {
				this.selectImgView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			}
		} else {
			if ("book".equals(programType)) {
				this.selectImgView.setImageResource(R.drawable.bt_ydxq_shoucang);
			} else {
				this.selectImgView.setImageResource(R.drawable.bt_gbxq_shoucang);
			}
		}
	}

	/**
	 * Variant with a player type: a non-empty type switches non-book programs to the
	 * ic_players_yishoucang / big_controller_notcollection icon pair. isFullScreen decides how a
	 * logged-out user is sent to login.
	 */
	public CollectionButtonOnClickListener(Context context, int customerCollectionId, int programId,
			String programType, ImageView selectImgView, String type, String programName, String channelName,
			String ingUrl, boolean isFullScreen) {
		this.context = context;
		setCustomerCollectionId(customerCollectionId);
		this.programId = programId;
		this.programType = programType;
		this.selectImgView = selectImgView;
		this.type = type;
		this.isFullScreen = isFullScreen;
		if (channelName == null || "".equals(channelName)) {
			this.channelName = "noChannel";
		} else {
			this.channelName = channelName;
		}
		this.prgramName = programName;
		this.imgUrl = ingUrl;
		if (customerCollectionId > 0) {
			if ("book".equals(programType)) {
				this.selectImgView.setImageResource(R.drawable.bt_ydxq_yishoucang);
			} else if (type == null || "".equals(type)) {
				this.selectImgView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			} else {
				this.selectImgView.setImageResource(R.drawable.ic_players_yishoucang);
			}
		} else {
			if ("book".equals(programType)) {
				this.selectImgView.setImageResource(R.drawable.bt_ydxq_shoucang);
			} else if (type == null || "".equals(type)) {
				this.selectImgView.setImageResource(R.drawable.bt_gbxq_shoucang);
			} else {
				this.selectImgView.setImageResource(R.drawable.big_controller_notcollection);
			}
		}
	}

	@Override
	public void onClick(View v) {

		PrintLog.printError("---------------", "test------点击收藏按钮。。");
		// When offline, only a failure toast is shown: no request is made and lastClickTime stays
		// unchanged.
		if (!((BaseActivity) context).isNetOk()) {
			ToaskShow.showToast((BaseActivity) context, ((BaseActivity) context).getResources().getString(
					R.string.collect_fail), Toast.LENGTH_LONG);
		}

		else if (((BaseActivity) context).isLogined()) {
			// Example: clicks at 10000 and 11500 ms are 1500 ms apart, which is below 2000, so the
			// second click only shows a toast. It also resets lastClickTime, so steady fast
			// tapping keeps extending the wait.
			if (System.currentTimeMillis() - lastClickTime < 2000) {
				ToaskShow.showToast(context, context.getResources().getString(R.string.click_quickly),
						Toast.LENGTH_SHORT);
				lastClickTime = System.currentTimeMillis();
			} else {
				if (((BaseActivity) context).isLogined(true)) {
					lastClickTime = System.currentTimeMillis();
					// 改为已收藏或者收藏
					if (-1 == getCustomerCollectionId()) {
						addCollection(context, programType, programId, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCollection>() {
									@Override
									public void onDataLoadedSuccess(ResultSetsUtils<CustomerCollection> result) {
										// Code 100 counts as success. The new id is read from the
										// first result element, which carries the
										// "customerCollectionId" attribute requested in
										// addCollection.
										if (result.getResult() == 100) {
											Toast.makeText(context,
													context.getResources().getString(R.string.collection_suc),
													Toast.LENGTH_SHORT).show();
											setCustomerCollectionId(result.getResultSet().get(0)
													.getCustomerCollectionId());
											collectionId = result.getResultSet().get(0).getCustomerCollectionId();
											if ("book".equals(programType)) {
												selectImgView.setImageResource(R.drawable.bt_ydxq_yishoucang);
											} else if (type == null || "".equals(type)) {
												selectImgView.setImageResource(R.drawable.bt_gbxq_yishoucang);
											} else {
												selectImgView.setImageResource(R.drawable.ic_players_yishoucang);
											}

											// Only live video programs push the id to the live TV
											// detail fragment, and only when its static instance
											// exists.
											if ("liveVideo".equals(programType)) {
												if (LiveTVDetailFragment.instance != null) {
													LiveTVDetailFragment.instance
															.refreshCollectionID(collectionId);
												}
											}

											// 在本地记录收藏项
											Calendar cal=Calendar.getInstance();
											int year=cal.get(Calendar.YEAR);
											// Calendar.MONTH is 0-based, so January is read as 0
											// and stored as 1.
											int mounth=cal.get(Calendar.MONTH)+1;
											int day=cal.get(Calendar.DAY_OF_MONTH);
											SharedPreferences sP=context.getSharedPreferences("wltDynamic", 0);
											SharedPreferences.Editor ed=sP.edit();
											// Writes one underscore-joined record: type, name,
											// channel, year-month-day, image URL, customer id,
											// program id and epoch milliseconds. It is keyed by
											// program id, so a later add for the same program
											// overwrites it.
											ed.putString("collect_"+programId, programType+"_"+prgramName+"_"+channelName+"_"+year+"-"+mounth+"-"+day+"_"+imgUrl+"_"+ApplicationHelper.getApplicationHelper().getCustomerId()+"_"+programId+"_"+cal.getTime().getTime());
											ed.commit();
										} else {
											ToaskShow.showToast(
													context,
													context.getResources().getString(R.string.collection_fail),
													Toast.LENGTH_SHORT);
										}
									}
								});
					} else {
						// Uses the stored id, so a tap after a successful add removes that same
						// entry.
						deleteCollection(context, getCustomerCollectionId(), new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCollection>() {
									@Override
									public void onDataLoadedSuccess(ResultSetsUtils<CustomerCollection> result) {
										if (result.getResult() == 100) {
											ToaskShow.showToast(context,
													context.getResources().getString(R.string.collection_cancel_suc),
													Toast.LENGTH_SHORT);
											if ("book".equals(programType)) {
												selectImgView.setImageResource(R.drawable.bt_ydxq_shoucang);
											} else if (type == null || "".equals(type)) {
												selectImgView.setImageResource(R.drawable.bt_gbxq_shoucang);
											} else {
												selectImgView.setImageResource(R.drawable.big_controller_notcollection);
											}

											if ("liveVideo".equals(programType)) {
												if (LiveTVDetailFragment.instance != null) {
													LiveTVDetailFragment.instance
															.refreshCollectionID(-1);
												}
											}

											// Resetting to -1 makes the next tap take the add path
											// again.
											setCustomerCollectionId(-1);
											collectionId = -1;
											
											// 删除本地记录的收藏项
											SharedPreferences sP=context.getSharedPreferences("wltDynamic", 0);
											SharedPreferences.Editor ed=sP.edit();
											
											// The key is blanked and then removed in the same
											// edit, so after the commit the entry is gone.
											ed.putString("collect_"+programId, "");
											ed.remove("collect_"+programId);
											ed.commit();
										} else {
											ToaskShow.showToast(context,
													context.getResources().getString(R.string.collection_cancel_fail),
													Toast.LENGTH_SHORT);
										}
									}

								});
					}
				}
			}
		} else {
			// Logged-out users go to login with the flag true. In fullscreen they must first
			// confirm a dialog, and "取消" only closes it.
			if (isFullScreen) {
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage((String) context.getResources().getText(R.string.video_login_tip))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
								((BaseActivity) context).videoJumpToLoginPage(true);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						}).show();
			} else {
				((BaseActivity) context).videoJumpToLoginPage(true);
			}
		}
	}

	/**
	 * 添加收藏
	 * 
	 * @param context
	 * @param programType
	 * @param programId
	 * @param LoadedListener
	 */
	public void addCollection(Context context, String programType, int programId,
			DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCollection> LoadedListener) {
		// Builds the "Collection_add" request. The attribute list asks for customerCollectionId,
		// which the click callback reads back.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Collection_add");
		map.put("programType", programType);
		map.put("programId", programId);

		DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(context, map,
				CustomerCollection.class, new String[] { "customerCollectionId" }, LoadedListener);
		task.execute();
	}

	/**
	 * 删除收藏
	 * 
	 * @param context
	 * @param customerCollectionIds
	 * @param LoadedListener
	 */
	public void deleteCollection(Context context, int customerCollectionIds,
			DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCollection> LoadedListener) {
		// Sends a single id under the key "customerCollectionIds" and passes null instead of an
		// attribute list.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Collection_delete");
		map.put("customerCollectionIds", customerCollectionIds);

		DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(context, map,
				CustomerCollection.class, null, LoadedListener);
		task.execute();
	}

	/**
	 * 获取收藏id
	 * 
	 * @return
	 */
	public int getCustomerCollectionId() {
		return customerCollectionId;
	}

	/**
	 * 设置收藏id
	 * 
	 * @param customerCollectionId
	 */
	public void setCustomerCollectionId(int customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

}
