/*
 * Shows common websites grouped by typeName, with one WebSiteView per group. The first inflation
 * schedules a load after 200 ms through SqliteBufferUtil, using page type webSiteFragment and
 * table webSiteTable. A result with code 100 and a non-empty set goes to drawPage, which groups
 * the records in first-seen order and adds the group views to root. The static instance field is
 * set by initUI and is cleared in onDestroy only while it still refers to this fragment.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.WapMenu;
import com.torreren.utils.PrintLog;
import com.torreren.views.WebSiteView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 常用网站页
 * */
public class WebSiteFragment extends BaseFragment {

	private ViewGroup root;
	private BaseActivity mActivity;
	/**
	 * Static reference to the fragment whose header was set up most recently, reachable from other
	 * classes.
	 */
	public static WebSiteFragment instance;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.web_site, container, false);
			mActivity.showLoadingDialog(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.showLoadingDialog(true);
					loadDatas();
				}
			}, 200);
		}
		// Group views are removed on every call, but a reload is scheduled only when root is first
		// inflated.
		root.removeAllViews();
		initUI();
		return root;
	}

	@Override
	public void onDestroy() {
		// Clears the reference only if a newer fragment has not already replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	protected void loadDatas() {
			Log.i(TAG, "加载数据信息");
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "WapMenu_list");

				String[] attrStrings = new String[] { "wapMenuId", "type", "typeName", "websitName", "websitUrl",
						"phoneSystem", "websitType" };
				// The same array serves as both the entity fields and the table columns, so each
				// field name doubles as its column name.
				String[] columns = attrStrings;
				SqliteBufferUtil<WapMenu> sqlite = new SqliteBufferUtil<WapMenu>(mActivity);
				sqlite.setPageType("webSiteFragment");
				sqlite.loadData(map, WapMenu.class, attrStrings, "webSiteTable", columns, null, null,
								new DataLoadAsyncTask.OnDataLoadedSuccessListener<WapMenu>() {
									@Override
									public void onDataLoadedSuccess(ResultSetsUtils<WapMenu> result) {

										mActivity.showLoadingDialog(false);
										if (result.getResult() == 100 && result.getResultSet() != null
												&& result.getResultSet().size() > 0) {
											drawPage(result.getResultSet());
										}
									}
								}, false);
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.showLoadingDialog(false);
			}
	}

	protected void drawPage(List<WapMenu> list) {
		root.removeAllViews();
		int size = list.size();
		// Holds one single-entry map per typeName in the order first seen; for types A, B, A this
		// gives [{A:[1st,3rd]}, {B:[2nd]}].
		List<HashMap<String, List<WapMenu>>> tempList = new ArrayList<HashMap<String, List<WapMenu>>>();
		for (int i = 0; i < size; i++) {
			WapMenu item = list.get(i);
			int j = tempList.size();
			if (j != 0) {
				String key = "";
				boolean found = false;
				for (int k = 0; k < j && !found; k++) {
					HashMap<String, List<WapMenu>> map = tempList.get(k);
					Iterator<String> iter2 = map.keySet().iterator();
					while (iter2.hasNext()) {
						// Appending "," to both sides matches the same keys as comparing the names
						// directly.
						key = iter2.next() + ",";
						if (key.equals(item.getTypeName() + ",")) {
							List<WapMenu> temList = map.get(item.getTypeName());
							temList.add(item);
							// Putting the same list back leaves the map unchanged, since the item
							// was already added to that list.
							map.put(item.getTypeName(), temList);
							found = true;
							break;
						}
					}
				}

				if (!found) {// 尚无此类型的分组
					HashMap<String, List<WapMenu>> map = new HashMap<String, List<WapMenu>>();
					List<WapMenu> newList = new ArrayList<WapMenu>();
					newList.add(item);
					map.put(item.getTypeName(), newList);
					tempList.add(map);
				}

			} else {
				// The first item always starts the first group.
				HashMap<String, List<WapMenu>> map = new HashMap<String, List<WapMenu>>();
				List<WapMenu> newList = new ArrayList<WapMenu>();
				newList.add(item);
				map.put(item.getTypeName(), newList);
				tempList.add(map);
			}
		}

		for (int i = 0; i < tempList.size(); i++) {
			HashMap<String, List<WapMenu>> map = tempList.get(i);
			String key = null;
			Iterator<String> iter2 = map.keySet().iterator();
			// Each map holds one key, so the loop ends with that group's typeName.
			while (iter2.hasNext()) {
				key = iter2.next();
			}
			WebSiteView view = new WebSiteView(this.mActivity);
			view.setValues(map.get(key), key);
			// Inserting at index i keeps the groups in first-seen order.
			root.addView(view, i);
			PrintLog.printError("-------", "添加" + i + "个新的view");
		}
		mActivity.showLoadingDialog(false);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		Log.i(TAG, "初始化页头信息...");
		mActivity.getTitleWidget().setText("常用网站");
		mActivity.setHideBackButton(false);
		mActivity.setHideLogo(true);
		mActivity.setShowHeader(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		// Reassigned on every onCreateView, because initUI runs on each call.
		instance = this;
	}
}
