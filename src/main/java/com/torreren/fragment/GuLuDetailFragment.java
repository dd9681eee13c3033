/*
 * Shows the songs of one chart, or of a keyword search, in a pull-to-refresh grid that pages in 12
 * items at a time. onCreateView inflates the view once and reads the name and chart code from the
 * arguments. Shortly after start-up it runs the first query on a worker thread. Every query,
 * whether first load, pull-down or pull-up, posts its MusicListRsp to UIHandler with what 0, and
 * the handler adds the songs through getBDList and then hides the loading dialog. beginNum is the
 * page number the pull-up path advances, and muscicInfoList collects rows until a pull-down
 * replaces it.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.GuLu_Detail_Adapter;
import com.torreren.adapter.GuLu_isMonthlyDetail_Adapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.pelredex.dyst.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GuLuDetailFragment extends BaseFragment {

	private ViewGroup root;
	private GuLu_Detail_Adapter mcfpAdapter;
	private GuLu_isMonthlyDetail_Adapter isMonthlyAdapter;
	private GridView mcGridV;
	private PullToRefreshGridView myListView;
	private BaseActivity mActivity;
	/**
	 * Built with the fragment, so it delivers to the Looper of the thread that constructs it;
	 * workers send their results here so that list and view changes run on that thread.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private String parameter, chartCode, isMonth;
	/**
	 * 1-based page number for pull-up paging; pull-down sets it back to 1.
	 */
	private int beginNum = 1;
	private List<MusicInfo> muscicInfoList;
	private ProgressDialog dialog;
	private SqliteBufferUtil<Audio> sqliteUtil;
	private Boolean isMonthly = false;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in root and reused on later calls; the else branch detaches it
		// from its previous parent so the same view can be returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.guludetaillist,
					container, false);
			parameter = getArguments().getString("name");
			isMonth = getArguments().getString("baoyue");
			mActivity.setTittle(getArguments().getString("name"));
			initUI();
			mActivity.showLoadingDialog(true);
			Handler h = new Handler();
			// The first query runs 100 ms after posting, on its own thread, because
			// MusicQueryInterface returns its response directly from the call; page 1 with 12
			// items is requested.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.showLoadingDialog(true, myListView);
					new Thread(new Runnable() {
					@Override
					public void run() {
					// a non-empty chart code loads that chart, otherwise search by keyword
					if (chartCode != null && !"".endsWith(chartCode)) {
						MusicListRsp m = MusicQueryInterface.getMusicsByChartId(
								mActivity, chartCode, 1, 12);
						mUIHandler.obtainMessage(0, m).sendToTarget();
					} else {
						MusicListRsp m = MusicQueryInterface.getMusicsByKey(
								mActivity, URLEncoder.encode(parameter), "2", 1,
								12);
						mUIHandler.obtainMessage(0, m).sendToTarget();
					}
					}
					}).start();
				}
			}, 100);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initUI() {
		muscicInfoList = new ArrayList<MusicInfo>();
		myListView = (PullToRefreshGridView) root
				.findViewById(R.id.guludetail_list);
		// chartCode is read here, so initUI must run before any query decides between a chart
		// query and a keyword search.
		chartCode = getArguments().getString("chartID");
		mcGridV = myListView.getRefreshableView();
		// A selector of colour 0 (fully transparent) removes the grid's highlight on touch.
		mcGridV.setSelector(new ColorDrawable(0));
		myListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Pull-down starts a fresh list at page 1; the old adapter still
								// holds the previous list until getBDList builds a new adapter
								// over this one, so the grid then shows only the new results.
								muscicInfoList = new ArrayList<MusicInfo>();
								beginNum = 1;
								new Thread(new Runnable() {
								@Override
								public void run() {
								if (chartCode != null
										&& !"".endsWith(chartCode)) {
									MusicListRsp m = MusicQueryInterface
											.getMusicsByChartId(mActivity,
													chartCode, 1, 12);
									mUIHandler.obtainMessage(0, m)
											.sendToTarget();
								} else {
									MusicListRsp m = MusicQueryInterface
											.getMusicsByKey(mActivity,
													URLEncoder.encode(parameter),
													"2", 1, 12);
									mUIHandler.obtainMessage(0, m)
											.sendToTarget();
								}
								}
								}).start();
								myListView.onRefreshComplete();
							}
						}, 100);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The page is copied into a final local before the worker starts,
								// so the thread asks for the page current at this moment; e.g.
								// after the first load beginNum goes from 1 to 2 and page 2 of 12
								// items is fetched.
								beginNum++;
								final int page = beginNum;
								new Thread(new Runnable() {
								@Override
								public void run() {
								MusicListRsp m = null;
								if (chartCode != null
										&& !"".endsWith(chartCode)) {
									m = MusicQueryInterface.getMusicsByChartId(
											mActivity, chartCode, page, 12);
									mUIHandler.obtainMessage(0, m)
											.sendToTarget();
								} else {
									m = MusicQueryInterface.getMusicsByKey(
											mActivity, URLEncoder.encode(parameter),
											"2", page, 12);
									mUIHandler.obtainMessage(0, m)
											.sendToTarget();
								}
								}
								}).start();
							}
						}, 100);
					}
				});
		mcfpAdapter = new GuLu_Detail_Adapter(mActivity, muscicInfoList);
		mcGridV.setAdapter(mcfpAdapter);

	}

	/**
	 * Appends one response to muscicInfoList and rebinds the grid; a null response or a null song
	 * list leaves the grid unchanged. A new GuLu_Detail_Adapter is built each time over the
	 * current list, which keeps the grid in step even after a pull-down has replaced the list
	 * object.
	 */
	private void getBDList(MusicListRsp cl) {
		myListView.onRefreshComplete();
		if (null != cl && null != cl.getMusics()) {

			List<MusicInfo> musics = cl.getMusics();
			// Every request asks for 12 items, so a shorter page is treated as the last one and
			// the footer is changed via setBanFooter(false).
			if (musics.size() < 12) {
				myListView.setBanFooter(false);
			}
			for (MusicInfo mi : musics) {
				muscicInfoList.add(mi);
			}
			Log.e(TAG, muscicInfoList.size() + "");
			if(muscicInfoList.size() > 0){
				Log.e(TAG, muscicInfoList.get(0).getSongName());
			}
			mcfpAdapter = new GuLu_Detail_Adapter(mActivity,
					muscicInfoList);
			mcGridV.setAdapter(mcfpAdapter);
			mcfpAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Hides the activity's menu, logo, recent view, search and sort layout for this screen; only
	 * activity chrome changes, not the song list.
	 */
	public void refreshUI() {
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A null response hides the loading indicator, ends the refresh and shows a toast.
				// Otherwise the songs are added and control falls through into default, which
				// hides the loading dialog and any ProgressDialog.
				if (null == msg.obj) {
					mActivity.showLoadingDialog(false);
					myListView.onRefreshComplete();
					Toast.makeText(mActivity, "结果 = null", Toast.LENGTH_SHORT)
							.show();
					break;
				} else {
					getBDList((MusicListRsp) msg.obj);
				}
			default:
				mActivity.showLoadingDialog(false);
				if (null != dialog) {
					dialog.dismiss();
				}
				break;
			}
		}
	}

}
