/*
 * Shows the user's saved favourites in a paged list, opens the matching detail screen when one is
 * tapped, and lets the user remove favourites in an edit mode. On each resume the shared header
 * and the list listeners are set up again, then after 200 ms loadDataList fetches the first 20
 * rows, and reaching the list footer makes onMore append the next 20 from the adapter's current
 * count. The header's right button calls rightButtonListener, which shows or hides the delete
 * icons on the rows on screen. It flips isAllOpen, which getView also reads so rows bound later
 * match. Confirming a delete clears a local preference key, sends a server delete through
 * deleteToBack and drops the row, and doNoOrderWork swaps in the empty view when nothing is left.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Collection;
import com.torreren.pojos.CustomerCollection;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏模块fragment
 * 
 * */
public class NetCollectionFragment extends BaseFragment {

	/**
	 * Host activity cast in onAttach; every header widget, the loading dialog and fragment
	 * navigation go through it, and attaching to an activity that is not a BaseActivity throws
	 * ClassCastException.
	 */
	private BaseActivity mActivity;

	/**
	 * Kept across onCreateView calls so the inflated layout and its list are reused when the
	 * fragment's view is created again.
	 */
	private ViewGroup root;
	private PullToRefreshListView pullListView;
	/**
	 * Replaced by each first-page load and appended to by onMore; the same list is handed to the
	 * adapter.
	 */
	private List<Collection> collectionList; // 收藏数据列表
	private CollectionAdapter collectionAdapter;
	private TextView rightButton;
	/**
	 * Edit-mode flag shared by rightButtonListener and the adapter's getView; initUI resets it to
	 * false.
	 */
	private boolean isAllOpen; // 是否处于编辑状态

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and builds the UI. Later calls reuse root and first clear
		// its previous parent's children, since a view can have only one parent.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.collection_list,
					container, false);
			refreshUI();
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		
		// Rerun on every resume, so the shared header is set up again and a fresh adapter is
		// created each time the fragment becomes visible.
		refreshUI();
		initUI();
			
		// The loading dialog and first-page request start 200 ms later on the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mActivity.showLoadingDialog(true);
				
			// 加载数据列表
				loadDataList();
			}
		}, 200);

		super.onResume();
	}

	private void refreshUI() {
		mActivity.getTitleWidget().setText("我的收藏");
		mActivity.setTittleTextSize(20);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
	}

	/**
	 * Binds the header button, styles the list and installs paging and item-click listeners. The
	 * new adapter is attached to the list only by a successful, non-empty loadDataList.
	 */
	private void initUI() {
		rightButton = mActivity.getHeadRightText();
		isAllOpen = false;
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightButtonListener();
			}
		});
		
		pullListView = (PullToRefreshListView) root.findViewById(R.id.collection_pullListView);
		pullListView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
		pullListView.getListView().setDividerHeight(1);
		pullListView.getListView().setCacheColorHint(0);
		// With the header hidden, paging through the footer is the only way to load more rows, and
		// onRefresh does nothing.
		pullListView.setHideHeader(); // 隐藏下拉刷新

		pullListView.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onMore() {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Collection_list");
				map.put("step", 20);
				map.put("totalCount", 0);
				// The next page starts after the rows already shown; e.g. with 20 rows loaded the
				// request asks for rows from 20 onward, 20 at a time.
				map.put("beginNum", collectionAdapter.getCount());

				// Same five attribute names as loadDataList, listed in a different order.
				String[] attString = new String[] { "title", "programId",
						"programType", "img", "customerCollectionId" };

				DataLoadAsyncTask<Collection> videoTask = new DataLoadAsyncTask<Collection>(
						mActivity, map, Collection.class, attString,
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<Collection>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Collection> result) {
								// The fetch ends whatever the code. Only result code 100 is
								// handled; any other code leaves the list and footer unchanged.
								pullListView.notifyDidMore();
								if (result.getResult() == 100) {
									collectionList.addAll(result
											.getResultSet());

									collectionAdapter.setResultList(collectionList);
									collectionAdapter.notifyDataSetChanged();

									// The footer stays while the server total exceeds the rows
									// held; e.g. total 45: after the second page 40 < 45 so it is
									// shown, after the third 45 is not < 45 so it is hidden.
									if (result.getTotalCount() > collectionList.size()) {
										pullListView.setShowFooter();
									} else {
										pullListView.setHideFooter();
									}
								}
							}

						});
				videoTask.setPageType("collection");
				videoTask.execute();

			}

		});

		collectionAdapter = new CollectionAdapter(mActivity);
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The program type picks the detail fragment. Each one gets the program id as a
				// string under its own key, plus "from" = "Collection", and an unlisted type does
				// nothing.
				Collection item = (Collection) parent
						.getItemAtPosition(position);
				
				if ("video".equals(item.getProgramType())) {
					Log.i(TAG, "电视点播节目");
					TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putString("tvDemand_videoId", item.getProgramId()+"");
					bundle.putString("from", "Collection");
					detailsFragment.setArguments(bundle);
					mActivity.loadFragment(detailsFragment, true);
				}
				else if ("liveVideo".equals(item.getProgramType())) {// 电视
					Log.i(TAG, "电视直播节目");
					
					LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, item.getProgramId()+"");
					bundle.putString("from", "Collection");
					detailsFragment.setArguments(bundle);
					mActivity.loadFragment(detailsFragment, true);
				}
				else if("netVideo".equals(item.getProgramType())) {//点播网络视频
					Log.i(TAG, "跳转到网络视频详情页");
					Bundle bundle = new Bundle();
					bundle.putString("videoId", item.getProgramId() + "");
					bundle.putString("from", "Collection");
					NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
					netVideoDetailFragment.setArguments(bundle);
					mActivity.loadFragment(netVideoDetailFragment, true);
				}
				else if ("liveAudio".equals(item.getProgramType())) {
					Bundle bundle = new Bundle();
					bundle.putString("liveAudio", item.getProgramId() + "");
					bundle.putString("from", "Collection");
					LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
					audioDetailFragment.setArguments(bundle);
					mActivity.loadFragment(audioDetailFragment, true);
				} 
				else if ("audio".equals(item.getProgramType())) {
					Bundle bundle = new Bundle();
					bundle.putString("programId", item.getProgramId() + "");
					bundle.putString("from", "Collection");
					AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
					audioDetailFragment.setArguments(bundle);
					mActivity.loadFragment(audioDetailFragment, true);
				} 
				else if("music".equals(item.getProgramType())){
					Bundle bundle = new Bundle();
					bundle.putString("audioId", item.getProgramId() + "");
					bundle.putString("from", "Collection");
					MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
					audioDetailFragment.setArguments(bundle);
					mActivity.loadFragment(audioDetailFragment, true);
				}else if("book".equals(item.getProgramType())){
					Bundle bundle =new Bundle();
					bundle.putString("bookId",item.getProgramId()+"");
					bundle.putString("from", "Collection");
					BookContentFragment contentFragment=new BookContentFragment();
					contentFragment.setArguments(bundle);
					mActivity.loadFragment(contentFragment, true);
				}
			}

		});
	}

	/**
	 * 初始加载收藏数据列表
	 * 
	 * */
	private void loadDataList() {
		Log.i(TAG, "加载视频数据列表");

		try {
			// Reset before the request, so a failed or non-100 first load leaves an empty list for
			// onMore to append to.
			collectionList = new ArrayList<Collection>();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Collection_list");
			map.put("step", 20);
			map.put("totalCount", 0);
			// First page: rows from 0, 20 per request.
			map.put("beginNum", 0);

			String[] attString = new String[] { "programId", "title",
					"programType", "img", "customerCollectionId" };

			DataLoadAsyncTask<Collection> task = new DataLoadAsyncTask<Collection>(
					mActivity, map, Collection.class, attString,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Collection>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Collection> result) {
							if (result.getResult() == 100) {
								// A null or empty set is treated as having no favourites. A result
								// code other than 100 changes nothing here.
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									collectionList = result.getResultSet();

									collectionAdapter
											.setResultList(collectionList);
									rightButton.setText("编辑");
									rightButton.setVisibility(View.VISIBLE);
									// 是否加载更多列表判断
									if (result.getTotalCount() > 20) {

										pullListView.setShowFooter();
									} else {
										pullListView.setHideFooter();
									}
									// The adapter is attached only here, so the list has no
									// adapter until a non-empty first page arrives.
									pullListView.getListView().setAdapter(
											collectionAdapter);
									pullListView.enableAutoFetchMore(true, 1);
									collectionAdapter.notifyDataSetChanged();

								} else {
									doNoOrderWork();
								}

							}
						}
					});
			task.setPageType("collection");
			task.execute();

		} catch (Exception e) {
			doNoOrderWork();
			e.printStackTrace();
		}
		// Runs right after execute(), not in the callback, so the dialog is dismissed on every
		// path through this method.
		mActivity.showLoadingDialog(false);
	}
	
	/**
	 * 无网络，列表为空处理
	 * 
	 * */
	private void doNoOrderWork() {
		// Used for an empty first page, a task that fails to start, and after the last favourite
		// is deleted.
		pullListView.setVisibility(View.GONE);
		root.findViewById(R.id.collection_no_content).setVisibility(View.VISIBLE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
	}
	
	/**
	 * 右侧文本按钮点击事件处理
	 * 
	 * */
	private void rightButtonListener() {
		// First pass sets isAllOpen from the rows currently on screen only. Each delete icon found
		// shown sets it true, and a hidden one sets it false and stops that row's inner loop. The
		// outer loop goes on, so the last row with a delete icon decides, and with no such rows
		// the previous value stays.
		ListView lv = pullListView.getListView();  
		for (int i = 0; i < lv.getChildCount(); i++) {  
			View v = lv.getChildAt(i);  
			if (v instanceof RelativeLayout) {  
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);  
				for (int j = 0; j < rlayout.getChildCount(); j++) {  
					View vv = rlayout.getChildAt(j);  
					if (vv instanceof ImageView) {  
						ImageView myImageView = (ImageView) rlayout.getChildAt(j);
						if (myImageView.getId() == R.id.collection_del_order) {
							if (myImageView.isShown() == false) {
								isAllOpen = false;
								break;
							} else {
								isAllOpen = true;
							}
						}
					}  
				}
			}
		}  
		// When open, each shown delete icon fades out over 300 ms and is hidden; otherwise each
		// hidden one fades in and is shown. The button label and isAllOpen switch to match.
		if (isAllOpen) {//处于编辑模式
			for (int i = 0; i < lv.getChildCount(); i++) {  
				View v = lv.getChildAt(i);  
				if (v instanceof RelativeLayout) {  
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);  
					for (int j = 0; j < rlayout.getChildCount(); j++) {  
						View vv = rlayout.getChildAt(j);  
						if (vv instanceof ImageView) {  
							ImageView myImageView = (ImageView) rlayout.getChildAt(j);
							if (myImageView.getId() == R.id.collection_del_order) {								
								if (myImageView.isShown()) {
									AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
									anim.setDuration(300);
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.GONE);
								} 				
							}
						}  
					}  
				}
			}  
			// 设置标题头右侧按钮文本
			rightButton.setText("编辑");
			isAllOpen = false;
		}
		else {
			for (int i = 0; i < lv.getChildCount(); i++) {  
				View v = lv.getChildAt(i);  
				if (v instanceof RelativeLayout) {  
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);  
					for (int j = 0; j < rlayout.getChildCount(); j++) {  
						View vv = rlayout.getChildAt(j);  
						if (vv instanceof ImageView) {  
							ImageView myImageView = (ImageView) rlayout.getChildAt(j);
							if (myImageView.getId() == R.id.collection_del_order) {
								if (myImageView.isShown() == false) {
									AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
									anim.setDuration(300);
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.VISIBLE);
								} 
							}
						}  
					}  
				}
			}  
			rightButton.setText("完成");
			isAllOpen = true;
		}
	}
	
	/**
	 * 删除收藏后台数据
	 * 
	 * */
	private void deleteToBack(String collectionId) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Collection_delete");
			map.put("customerCollectionIds", collectionId);

			DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(
					mActivity, map,CustomerCollection.class, null,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCollection>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerCollection> result) {
							if (result.getResult() == 100) {
								PrintLog.printError(TAG, "取消收藏 同步到后台成功 ");
							}
							else {
								PrintLog.printError(TAG, "取消收藏 同步到后台失败 ");
							}
						}
					});

			task.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "同步到后台数据发生异常 ");
		}
	}
	
	/**
	 * Binds Collection items from the inherited viewList to collection_item rows; an item's id is
	 * its position.
	 */
	class CollectionAdapter extends IPullToRefreshListAdapter<Collection> {

		public CollectionAdapter(Context context) {
			super(context);

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CollectionHolder holder = null;
			Collection collBean = viewList.get(position);
			// The book or regular image view is chosen for each bound item, so recycled rows
			// switch to the view matching the item's type.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.collection_item, null);
				holder = new CollectionHolder();
				holder.itemName = (TextView) convertView
						.findViewById(R.id.collection_itemName);
				holder.deleImg = (ImageView) convertView.findViewById(R.id.collection_del_order);
				convertView.setTag(holder);

			} else {
				holder = (CollectionHolder) convertView.getTag();

			}
			// The image view not used is set GONE, and the chosen one is made VISIBLE below, so a
			// recycled row never shows both.
			if ("book".equals(collBean.getProgramType())) {
				holder.imgview = (ImageView) convertView
						.findViewById(R.id.collection_bookImg);
				convertView.findViewById(R.id.collection_itemImg).setVisibility(View.GONE);
			} else {
				holder.imgview = (ImageView) convertView
						.findViewById(R.id.collection_itemImg);
				convertView.findViewById(R.id.collection_bookImg).setVisibility(View.GONE);
			}
			// Follows the edit-mode flag, so rows scrolled into view match the current mode.
			if (isAllOpen) {
				holder.deleImg.setVisibility(View.VISIBLE);
			}
			else {
				holder.deleImg.setVisibility(View.GONE);
			}
			// The image address is a fixed base followed by the item's img path; both program-type
			// branches load it with the same call.
			String url = "http://s.media.example/"
					+ collBean.getImg();

			if ("book".equals(collBean.getProgramType())) {
				ApplicationHelper.fb.display(holder.imgview, url);
			} else {
				ApplicationHelper.fb.display(holder.imgview, url);
			}

			holder.imgview.setVisibility(View.VISIBLE);
			holder.itemName.setText(collBean.getTitle());

			// Logs the delete icon's visibility and the item count at error level on every bind.
			PrintLog.printError(TAG, (holder.deleImg.getVisibility() == View.VISIBLE) + " ..." + " ...count : " + getCount());
			// A new listener is set on every bind and captures this bind's position, so a recycled
			// row deletes the item it currently shows.
			holder.deleImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PrintLog.printError(TAG, "点击删除按钮。。。。。。。。。。");
					new android.app.AlertDialog.Builder(mActivity)
					.setTitle("取消收藏").setMessage("是否取消收藏")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The "collect_" + programId key in the "wltDynamic" preferences is
							// put as empty and removed in the same edit; commit writes
							// synchronously and the key ends up removed.
							final SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
							final SharedPreferences.Editor ed = sP.edit();
							// 删除收藏的key
							ed.putString("collect_" + viewList.get(position).getProgramId(), "");
							ed.remove("collect_" + viewList.get(position).getProgramId());
							ed.commit();
							
							// The server delete uses the customer collection id of the item at the
							// captured position, sent before that item is removed from the list.
							deleteToBack(viewList.get(position).getCustomerCollectionId() + "");
							
							dialog.dismiss();
							// Removing the item and notifying redraws the list; if that was the
							// last one, the empty view replaces it.
							viewList.remove(position);
							CollectionAdapter.this.notifyDataSetChanged();
							if (viewList.size() == 0) {
								doNoOrderWork();
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Cached in each row's tag so name and delete icon lookups happen once per inflated row.
	 * imgview is reassigned on every bind because it depends on the item's type.
	 */
	static class CollectionHolder {
		ImageView imgview;
		TextView itemName;
		ImageView deleImg;

	}

}
