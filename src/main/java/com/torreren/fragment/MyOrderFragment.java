/*
 * Shows the user's saved bookings of live video and audio programs in three lists (today, tomorrow
 * and later), built from the "wltOrderInfos" preferences, where each key is a program id and each
 * value holds nine underscore-separated fields. onResume calls loadDataList, which parses, prunes
 * and sorts the entries, splits them by date and binds one OrderListAdapter per list. On the first
 * load after the view is created, a logged-in user with network also triggers orderDatasFromNet,
 * which replaces every local booking, its "wltDynamic" mirror and its alarm with the server list
 * and then reloads. The head-bar edit button toggles a delete icon in each row, and a confirmed
 * delete removes the booking from both preference files, the server and the alarm schedule.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.CustomeTip;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The view tree in root is inflated once and kept across view recreations, so the list views and
 * the empty-state image found in initUI stay the same objects for the fragment's life.
 */
public class MyOrderFragment extends BaseFragment {

	/**
	 * Each of the three lists holds one date group; their adapters are rebuilt on every
	 * loadDataList.
	 */
	private ListView todListView;
	private ListView tomListView;
	private ListView nextListView;
	/**
	 * Every booking still more than ten minutes from its start, rebuilt from scratch on each load
	 * and sorted by start time.
	 */
	private List<CustomeTip> orderList;
	private OrderListAdapter adapter_today;
	private OrderListAdapter adapter_tom;
	private OrderListAdapter adapter_next;
	private BaseActivity mActivity;
	private ViewGroup root;
	/**
	 * Set true in onCreateView and cleared just before the server sync, so the sync runs at most
	 * once per created view even though loadDataList runs on every resume and again after each
	 * sync.
	 */
	private boolean firstLoad = true;
	/**
	 * Edit-mode flag, true while delete icons are shown; getView reads it so rows bound later
	 * match the visible mode, and rightButtonListener both reads and flips it.
	 */
	private boolean isAllOpen = false;
	private ImageView myorderNoList;
	private TextView rightButton;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException; every
		// header and loading helper used below goes through mActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating once keeps the list views and their listeners; when the kept root is reused,
		// its previous parent is emptied first so root has no parent when it is returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.myorder_list, container, false);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Re-arms the one-time server sync for this view; onResume follows and calls loadDataList.
		firstLoad = true;
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so bookings that were added, removed or expired meanwhile are
		// reflected; loadDataList also hides the loading dialog.
		loadDataList();
	}

	/**
	 * 加载相关的视图控件信息
	 */
	private void initUI() {
		// Runs only on first inflation and reconfigures the shared activity header for this
		// screen: title and size, with logo, recent view, search, menu and sort bar hidden.
		mActivity.getTitleWidget().setText("我的预约");
		mActivity.setTittleTextSize(20);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);

		// The head-bar right text becomes the edit/done toggle; loadDataList and doNoOrderWork
		// later show or hide it depending on whether any booking exists.
		rightButton = mActivity.getHeadRightText();

		rightButton.setText("编辑");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightButtonListener();
			}
		});

		todListView = (ListView) root.findViewById(R.id.myOrder_pullListView_today);
		tomListView = (ListView) root.findViewById(R.id.myOrder_pullListView_tomorrow);
		nextListView = (ListView) root.findViewById(R.id.myOrder_pullListView_next);
		// All three lists route taps the same way: getItemAtPosition returns the adapter's
		// CustomeTip for the tapped row.
		todListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CustomeTip orderBean = (CustomeTip) arg0.getItemAtPosition(arg2);
				changePage(orderBean);
			}
		});

		tomListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				CustomeTip orderBean = (CustomeTip) arg0.getItemAtPosition(arg2);
				changePage(orderBean);

			}
		});

		nextListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CustomeTip orderBean = (CustomeTip) arg0.getItemAtPosition(arg2);
				changePage(orderBean);
			}
		});

		myorderNoList = (ImageView) root.findViewById(R.id.myorder_no_list);

	}

	/**
	 * 添加到预约列表的页面跳转:1、视频直播，2、音频直播
	 * @param orderBean
	 */
	private void changePage(CustomeTip orderBean) {
		// Any type other than "liveVideo" is treated as audio. Both branches pass the live video
		// id as a string (under KEY_LIVE_VIDEO_ID or "liveAudio") plus "from"="MyAppointment", and
		// show the detail fragment through loadFragment.
		if ("liveVideo".equals(orderBean.getProgramType())) {

			LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, ""+orderBean.getLiveVideoId());
			bundle.putString("from", "MyAppointment");
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment,true);

		}
		else {
			Bundle bundle = new Bundle();
			bundle.putString("liveAudio", ""+orderBean.getLiveVideoId());
			bundle.putString("from", "MyAppointment");
			LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment, true);
		}
	}

	/**
	 * 右上角编辑按钮监听器
	 */
	private void rightButtonListener() {

		// Walks the lists in order (k=0 today, 1 tomorrow, 2 later); today is never skipped, and
		// the other two are skipped when GONE. Only rows that are current children of a list are
		// touched, and rows bound later take their state from isAllOpen in getView.
		for (int k = 0; k < 3; k++) {
			ListView lv = null;
			if (k == 0)
				lv = todListView;
			else if (k == 1) {
				lv = tomListView;
				if (tomListView.getVisibility() == View.GONE) {
					continue;
				}
			} else {
				lv = nextListView;
				if (nextListView.getVisibility() == View.GONE) {
					continue;
				}
			}
			// First pass: each row's delete icon sets isAllOpen to true if shown or false if
			// hidden, and the break leaves only that row's inner loop, so the flag ends up
			// reflecting the last row checked. With no rows it keeps its value from the previous
			// list or click.
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout.getChildAt(j);
							if (myImageView.getId() == R.id.order_del_order) {
								if (myImageView.isShown()) {
									isAllOpen = true;
								} else {
									isAllOpen = false;
									break;
								}
							}
						}
					}
				}
			}
			// Second pass: if the icons count as open, each shown icon fades out over 300 ms and
			// is set GONE and the button returns to "编辑"; otherwise each hidden icon fades in and
			// the button reads "完成". The flag set here carries into the next list's scan.
			if (isAllOpen) {
				for (int i = 0; i < lv.getChildCount(); i++) {
					View v = lv.getChildAt(i);
					if (v instanceof RelativeLayout) {
						RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
						for (int j = 0; j < rlayout.getChildCount(); j++) {
							View vv = rlayout.getChildAt(j);
							if (vv instanceof ImageView) {
								ImageView myImageView = (ImageView) rlayout.getChildAt(j);
								if (myImageView.getId() == R.id.order_del_order) {
									if (myImageView.isShown()) {
										Animation anim = new AlphaAnimation(1.0f, 0.0f);
										anim.setDuration(300);
										myImageView.startAnimation(anim);
										myImageView.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
				rightButton.setText("编辑");
				isAllOpen = false;
			} else {

				for (int i = 0; i < lv.getChildCount(); i++) {
					View v = lv.getChildAt(i);
					if (v instanceof RelativeLayout) {
						RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
						for (int j = 0; j < rlayout.getChildCount(); j++) {
							View vv = rlayout.getChildAt(j);
							if (vv instanceof ImageView) {
								ImageView myImageView = (ImageView) rlayout.getChildAt(j);
								if (myImageView.getId() == R.id.order_del_order) {
									if (!myImageView.isShown()) {
										Animation anim = new AlphaAnimation(0.0f, 1.0f);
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
	}

	/**
	 * 登录成功以后 、同步预约列表
	 */
	private void orderDatasFromNet() {
		try {
			// Reached from loadDataList only when logged in, network is available and firstLoad is
			// still true.
			PrintLog.printError(TAG, "登录成功后 、同步预约数据");
			Map<String, Object> map = new HashMap<String, Object>();
			// The request names class "Tip_list"; the callback then reads liveTime, tipTime,
			// imgUrl, programId and the other listed fields from each returned CustomeTip.
			map.put("cls", "Tip_list");
			String[] attrStrings = new String[] { "customeTipId", "liveVideoId", "liveVideoName", "programName", "tipTime", "liveTime","programType","imgUrl","programId"};

			DataLoadAsyncTask<CustomeTip> task = new DataLoadAsyncTask<CustomeTip>(mActivity, map, CustomeTip.class, attrStrings, new OnDataLoadedSuccessListener<CustomeTip>() {

				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<CustomeTip> result) {

					// Any result code other than 100 leaves local bookings and alarms untouched.
					if (result.getResult() != 100) {
						return;
					}
					// Every local booking and its alarm is cleared before the server list is
					// written back. This clearing runs only after a success result code.
					SharedPreferences sharedPreferences = mActivity.getSharedPreferences("wltOrderInfos", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					HashMap<String, String> orderMap = (HashMap<String, String>) sharedPreferences.getAll();
					Set<Entry<String, String>> entrySet = orderMap.entrySet();
					Iterator<Entry<String, String>> it = entrySet.iterator();

					SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
					Editor ed = sP.edit();

					// Each existing key is a program id whose alarm was registered under the
					// negated id, so deleteAlarms with -id cancels it; the matching "order_"+id
					// entry in wltDynamic is dropped as well.
					while (it.hasNext()) {
						CustomeTip orderBean = new CustomeTip();
						Entry<String, String> entry = it.next();
						String key = entry.getKey().toString();
						BootReceiver.deleteAlarms(mActivity, -Integer.parseInt(key));
						editor.remove(key);
						editor.commit();

						ed.putString("order_" + key, "");
						ed.remove("order_" + key);
						ed.commit();

					}
					// Leaves wltOrderInfos empty before the server items are written.
					editor.clear();
					editor.commit();
					
					if (result.getResult() == 100) {
						if (result.getResultSet() != null && result.getResultSet().size() > 0) {

							int size = result.getResultSet().size();
							CustomeTip item;

							// cal is captured once, so every mirrored wltDynamic entry gets the
							// same sync date and millisecond stamp rather than the program's air
							// time.
							Calendar cal = Calendar.getInstance();
							for (int i = 0; i < size; i++) {
								item = result.getResultSet().get(i);
								
								String time = item.getLiveTime();
								String tipT = item.getTipTime();
	
								// liveTime and tipTime are parsed as "yyyy-MM-dd HH:mm:ss"; on a
								// parse error the stack trace is printed and date, tipDate and
								// liveTime stay null.
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date = null;
								Date tipDate = null;
								String liveTime = null;
								try {
									date = format.parse(time);
									tipDate = format.parse(tipT);
									liveTime = new SimpleDateFormat("HH:mm").format(date);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								String imgUrl = item.getImgUrl();
								// A missing image url becomes "noImg" only in the wltDynamic
								// entry; the wltOrderInfos value below stores getImgUrl unchanged.
								if (imgUrl == null || "".equals(imgUrl)) {
									imgUrl = "noImg";
								}
								
								String notification = "《" + item.getProgramName() + "》 " + "将于" + item.getLiveTime() + "播出，请请及时观看!";
								String urlString = "liveVideoView&liveVideoId=" + item.getLiveVideoId();
								// The alarm fires at tipTime, carries a push that opens the live
								// video by id, and is keyed by the negated program id so both
								// delete paths in this class can cancel it.
								PushBean pushBean = new PushBean(urlString);
								pushBean.setYuyue(true);
								pushBean.setKeyId(item.getLiveVideoId());
								pushBean.setFromType("Appointment");
								BootReceiver.addFutureAlarm(mActivity, notification, pushBean, tipDate.getTime(), -item.getProgramId());

								// This writes the nine-field format that loadDataList splits. The
								// date part is unpadded "yyyy-M-d", and liveTime is "HH:mm" as
								// the other booking writers store it.
								editor.putString("" + item.getProgramId(), item.getProgramName() + "_" + liveTime + "_" + (date.getYear() + 1900) + "-" + (date.getMonth()+1) + "-" + date.getDate() + "_" + item.getLiveVideoName() + "_" + item.getProgramType() + "_" + item.getLiveVideoId()+ "_" +item.getImgUrl()+ "_" + ApplicationHelper.getApplicationHelper().getCustomerId()+ "_" + item.getCustomeTipId());
								editor.commit();

								// wltDynamic mirror under "order_"+programId: type, program name,
								// channel, sync date, image or "noImg", customer id, live video id
								// and sync time in milliseconds.
								ed.putString("order_" + item.getProgramId(), item.getProgramType() + "_" + item.getProgramName() + "_" + item.getLiveVideoName() + "_" +(cal.get(Calendar.YEAR))+"-"+(1+cal.get(Calendar.MONTH))+"-"+ cal.get(Calendar.DAY_OF_MONTH) + "_" +  imgUrl + "_" + ApplicationHelper.getApplicationHelper().getCustomerId() + "_" + item.getLiveVideoId()+ "_" + (cal.getTime().getTime()));
								ed.commit();
							}
						}
						// Reloads from the rewritten preferences; firstLoad is already false, so
						// this does not start another sync.
						loadDataList();
					}

				}
			});
			task.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载预约数据列表
	 */
	private void loadDataList() {
		Log.i(TAG, "加载数据列表");
		try {
			
			// A fresh list on each call keeps repeated resumes from piling up duplicates.
			orderList = new ArrayList<CustomeTip>();
			SharedPreferences orderPreferences = mActivity.getSharedPreferences("wltOrderInfos", Context.MODE_PRIVATE);
			Editor editor = orderPreferences.edit();
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences.getAll();
			PrintLog.printError(TAG, "size :" + orderMap.size());
			Set<Entry<String, String>> entrySet = orderMap.entrySet();
			Iterator<Entry<String, String>> it = entrySet.iterator();

			while (it.hasNext()) {
				CustomeTip orderBean = new CustomeTip();
				Entry<String, String> entry = it.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				PrintLog.printError(TAG, "key :" + key + "   ---------value :" + value);

				// Entries with an empty key or value are skipped rather than split.
				if (key == null || key.length() <= 0 || value == null || value.length() <= 0) {
					continue;
				}
				// Split indexes: 0 program name, 1 "HH:mm" time, 2 unpadded "yyyy-M-d" date, 3
				// channel, 4 program type, 5 live video id, 6 image url, 7 customer id, 8 the
				// value written from getCustomeTipId. A value with fewer than nine fields throws,
				// and the outer catch then shows the empty state.
				String name = entry.getValue().toString().split("_")[0].toString();
				String time = entry.getValue().toString().split("_")[1].toString();
				String date = entry.getValue().toString().split("_")[2].toString();
				String channel = entry.getValue().toString().split("_")[3].toString();
				String programType =  entry.getValue().toString().split("_")[4].toString();
				String liveVideoId =  entry.getValue().toString().split("_")[5].toString();
				String imgUrl =  entry.getValue().toString().split("_")[6].toString();
				String customId =  entry.getValue().toString().split("_")[7].toString();
				String programId =  entry.getValue().toString().split("_")[8].toString();
				
				Calendar cal = Calendar.getInstance();
				String custime = cal.get(Calendar.YEAR) + "-" +( 1+cal.get(Calendar.MONTH)) + "-" +cal.get(Calendar.DAY_OF_MONTH);
				// 日期未补零，按日期比较而不是按字符串比较
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-M-d");
				// A booking dated before today is deleted from preferences; a stored date one day
				// earlier than custime compares greater than zero and is removed.
				if (dayFormat.parse(custime).compareTo(dayFormat.parse(date)) > 0) {
					editor.remove(key).commit();
				}
				// calcuTime returns milliseconds until ten minutes before the start, so a booking
				// is listed only while more than ten minutes remain; expired ones are dropped here
				// even if not removed above.
				if (calcuTime(formatTime(date,time)) > 0) {

					// The key is the program id; field 8 becomes customeTipId, which the delete
					// dialog sends to the server.
					orderBean.setProgramId(Integer.parseInt(key.toString()));
					orderBean.setLiveVideoName(channel);
					orderBean.setProgramName(name);
					orderBean.setProgramType(programType);
					orderBean.setCreateTime(date);
					orderBean.setImgUrl(imgUrl);
					orderBean.setCustomeTipId(Integer.parseInt(programId));
					String livTime = entry.getValue().toString().split("_")[2].toString();
					// liveTime becomes "yyyy-M-d HH:mm", which TimeComparator sorts on and getView
					// trims to its last five characters.
					orderBean.setLiveTime(livTime+" "+value.toString().split("_")[1].toString());//放进入的是节目直播时间
					orderBean.setLiveVideoId(Integer.parseInt(liveVideoId));

					orderList.add(orderBean);
				}

			}

			TimeComparator timeComparator = new TimeComparator();
			// Sorting before the split keeps each of the three lists in ascending start order.
			Collections.sort(orderList, timeComparator);

			if (orderList.size() != 0) {
				root.findViewById(R.id.myOrder_listItems).setVisibility(View.VISIBLE);
				myorderNoList.setVisibility(View.GONE);
				mActivity.getHeadRightText().setVisibility(View.VISIBLE);
				CustomeTip order;

				// 获取今天、明天、今日之后的
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int mounth = 1 + cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				// toDay and tomDay use the same unpadded y-M-d form as stored dates, so plain
				// equals matches; everything else that passed the time filter is dated after
				// tomorrow and goes to nextList.
				String toDay = year + "-" + mounth + "-" + day;
				Calendar tomCal = Calendar.getInstance();
				// Adding one day through Calendar rolls over month and year ends correctly.
				tomCal.add(Calendar.DAY_OF_MONTH, 1);
				String tomDay = tomCal.get(Calendar.YEAR) + "-" + (1 + tomCal.get(Calendar.MONTH)) + "-" + tomCal.get(Calendar.DAY_OF_MONTH);

				List<CustomeTip> todayList = new ArrayList<CustomeTip>();
				List<CustomeTip> tomList = new ArrayList<CustomeTip>();
				List<CustomeTip> nextList = new ArrayList<CustomeTip>();

				for (int i = 0; i < orderList.size(); i++) {
					order = orderList.get(i);
					if (toDay.equals(order.getCreateTime())) {// 是否今天
						todayList.add(order);
					} else if (tomDay.equals(order.getCreateTime())) {// 是否明天
						tomList.add(order);
					} else {
						nextList.add(order);
					}

				}

				// 动态设置每个分组的高度
				float scale = mActivity.getResources().getDisplayMetrics().density;

				// 今日预约
				if (todayList.size() > 0) {
					root.findViewById(R.id.myOrder_top_today).setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = todListView.getLayoutParams();
					// Height is row count × 70 dp in pixels: 3 rows at density 2.0 give 3 × 70 × 2
					// = 420 px, so the list is tall enough for 70 dp per row.
					lp.height = (int) (todayList.size() * 70 * scale);
					todListView.setLayoutParams(lp);
					todListView.setVisibility(View.VISIBLE);

					// Adapter type 0, 1 or 2 picks the time format in getView and which section is
					// hidden when its last row is deleted.
					adapter_today = new OrderListAdapter(mActivity, 0);
					adapter_today.setResultList(todayList);
					todListView.setAdapter(adapter_today);
					adapter_today.notifyDataSetChanged();
				} else {
					root.findViewById(R.id.myOrder_top_today).setVisibility(View.GONE);
					todListView.setVisibility(View.GONE);
				}

				// 明日预约
				if (tomList.size() > 0) {
					root.findViewById(R.id.myOrder_top_tomorrow).setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = tomListView.getLayoutParams();
					lp.height = (int) (tomList.size() * 70 * scale);
					tomListView.setLayoutParams(lp);
					tomListView.setVisibility(View.VISIBLE);

					adapter_tom = new OrderListAdapter(mActivity, 1);
					adapter_tom.setResultList(tomList);
					tomListView.setAdapter(adapter_tom);
					adapter_tom.notifyDataSetChanged();
				} else {
					root.findViewById(R.id.myOrder_top_tomorrow).setVisibility(View.GONE);
					tomListView.setVisibility(View.GONE);
				}

				// 以后预约
				if (nextList.size() > 0) {
					root.findViewById(R.id.myOrder_top_next).setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = nextListView.getLayoutParams();
					lp.height = (int) (nextList.size() * 70 * scale);
					nextListView.setLayoutParams(lp);
					nextListView.setVisibility(View.VISIBLE);
					adapter_next = new OrderListAdapter(mActivity, 2);
					adapter_next.setResultList(nextList);
					nextListView.setAdapter(adapter_next);
					adapter_next.notifyDataSetChanged();
				} else {
					root.findViewById(R.id.myOrder_top_next).setVisibility(View.GONE);
					nextListView.setVisibility(View.GONE);
				}

			} else {
				doNoOrderWork();
			}

			// 如果登录的话，同步一下服务端预约列表
			if (mActivity.isLogined() && mActivity.isNetOk()) {
				if (firstLoad) {
					firstLoad = false;
					orderDatasFromNet();
				}
			}
		} catch (Exception e) {
			doNoOrderWork();
			e.printStackTrace();
		}
		// Runs after both the normal path and the catch path.
		mActivity.showLoadingDialog(false);

	}

	// 没有预约处理工作
	private void doNoOrderWork() {
		// Empty state: the no-booking image is shown, and the list container and edit button are
		// hidden.
		myorderNoList.setVisibility(View.VISIBLE);
		root.findViewById(R.id.myOrder_listItems).setVisibility(View.GONE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
	}

	/**
	 * Milliseconds from now until ten minutes before the given time. A show starting in 15 minutes
	 * gives 900000 − 600000 = 300000 (listed); one starting in 5 minutes gives −300000 (hidden). A
	 * ParseException reaches loadDataList's catch.
	 */
	private long calcuTime(String time) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		Date date = df.parse(time);
		long l = date.getTime() - now.getTime();
		String min = "10";
		l = l - Integer.parseInt(min) * 60 * 1000;
		return l;
	}

	/**
	 * Joins a "yyyy-M-d" date and an "HH:mm" time into the shape calcuTime parses; unpadded
	 * numbers still parse because each field is set off by a separator.
	 */
	private String formatTime(String date, String time) {
		String getTime = date + " " + time + ":00";
		return getTime;
	}
	
	/**
	 * 删除预约到后台
	 * @param CustomeTipId
	 */
	private void deleteOrdersToBack(int CustomeTipId){
		
			// Server request with class "Tip_delete" and the given id; the result is only logged,
			// so the caller's local removal stands whatever the server returns.
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				PrintLog.printError(TAG, "CustomeTipId :"+CustomeTipId);
				map.put("cls", "Tip_delete");
				map.put("customeTipIds", CustomeTipId);
				DataLoadAsyncTask<CustomeTip> task = new DataLoadAsyncTask<CustomeTip>(mActivity, map, CustomeTip.class, null,"LivePromos", new OnDataLoadedSuccessListener<CustomeTip>() {
					
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomeTip> result) {
						if(result.getResult()==100){
							PrintLog.printError(TAG, "删除预约成功");
						}
						
					}
				});
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
				PrintLog.printError(TAG, "删除预约异常....");
			}
		
	}

	/**
	 * Binds one date group: type 0 today, 1 tomorrow, 2 later. itemList is the list object handed
	 * over by loadDataList, and the delete dialog removes rows from it directly.
	 */
	class OrderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CustomeTip> itemList;
		private int type;

		private OrderListAdapter(Context context, int type) {
			mInflater = LayoutInflater.from(context);
			this.type = type;

		}

		@Override
		public int getCount() {
			// setResultList must be called before the adapter is attached, since itemList starts
			// out null.
			return itemList.size();
		}

		@Override
		public Object getItem(int i) {
			return itemList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setResultList(List<CustomeTip> list) {
			itemList = list;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			final CustomeTip orderBean = itemList.get(i);
			OrderHolder holder = null;
			// A recycled row keeps its OrderHolder in the view tag, so subviews are looked up only
			// once per inflation.
			if (view == null) {
				view = mInflater.inflate(R.layout.myorder_items, null);
				holder = new OrderHolder();
				holder.channelTitle = (TextView) view.findViewById(R.id.order_itemName);
				holder.orderDel = (ImageView) view.findViewById(R.id.order_del_order);
				holder.itemImg = (ImageView)view.findViewById(R.id.order_itemImg);
				holder.orderContent = (TextView) view.findViewById(R.id.order_itemTime);
				view.setTag(holder);

			} else {
				holder = (OrderHolder) view.getTag();
			}

			// Delete icon visibility follows the fragment-wide edit flag, so recycled or newly
			// bound rows match the current mode.
			if (MyOrderFragment.this.isAllOpen) {
				holder.orderDel.setVisibility(View.VISIBLE);
			} else {
				holder.orderDel.setVisibility(View.GONE);
			}

			holder.channelTitle.setText(orderBean.getLiveVideoName());
			// The later group shows the full "yyyy-M-d HH:mm" because its rows span several days;
			// today and tomorrow show only the last five characters, the "HH:mm" part.
			if(2 == type)
				holder.orderContent.setText(orderBean.getLiveTime()+"   "+orderBean.getProgramName());
			else{
				String time = orderBean.getLiveTime();
				if(time.length()>=5){
					time = time.substring(time.length()-5,time.length());
				}
				holder.orderContent.setText(time+"   "+orderBean.getProgramName());
			}
			
			// The stored image value is appended to a fixed base url and loaded through the shared
			// ApplicationHelper.fb loader.
			String url = "http://static.media.example/" + orderBean.getImgUrl();
			ApplicationHelper.fb.display(holder.itemImg, url);
			
			// The listener closes over position i from this bind. On confirm the booking is
			// removed from wltOrderInfos, from its "order_" mirror in wltDynamic, from the server
			// by customeTipId and from the alarm schedule by negated program id, then from
			// itemList.
			holder.orderDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mActivity).setTitle("取消预约").setMessage("是否取消预约").setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							SharedPreferences sharedPreferences = mActivity.getSharedPreferences("wltOrderInfos", Context.MODE_PRIVATE);
							Editor editor = sharedPreferences.edit();

							editor.putString("" + itemList.get(i).getProgramId(), "");
							editor.remove("" + itemList.get(i).getProgramId());
							editor.commit();

							SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
							Editor ed = sP.edit();

							ed.putString("order_" + itemList.get(i).getProgramId(), "");
							ed.remove("order_" + itemList.get(i).getProgramId());
							ed.commit();
							
							
							deleteOrdersToBack(itemList.get(i).getCustomeTipId());
							
							BootReceiver.deleteAlarms(mActivity, -itemList.get(i).getProgramId());
							
							dialog.dismiss();

							// After the row is removed, an emptied group hides its header and
							// list; once all three lists are hidden the screen falls back to the
							// empty state.
							itemList.remove(i);
							OrderListAdapter.this.notifyDataSetChanged();
							if (itemList.size() == 0 && type == 0) {
								root.findViewById(R.id.myOrder_top_today).setVisibility(View.GONE);
								todListView.setVisibility(View.GONE);
							} else if (itemList.size() == 0 && 1 == type) {
								root.findViewById(R.id.myOrder_top_tomorrow).setVisibility(View.GONE);
								tomListView.setVisibility(View.GONE);
							} else if (itemList.size() == 0 && 2 == type) {
								root.findViewById(R.id.myOrder_top_next).setVisibility(View.GONE);
								nextListView.setVisibility(View.GONE);
							}
							
							if(todListView.getVisibility() == View.GONE && tomListView.getVisibility() == View.GONE && nextListView.getVisibility() == View.GONE){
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

			return view;
		}

		
	}

	/**
	 * Orders by the "yyyy-M-d HH:mm" liveTime set in loadDataList; a value that fails to parse
	 * compares as equal.
	 */
	private class TimeComparator implements Comparator<CustomeTip> {
		@Override
		public int compare(CustomeTip arg0, CustomeTip arg1) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			int i = 0;
			try {
				Date date1 = sdf.parse(arg0.getLiveTime());
				Date date2 = sdf.parse(arg1.getLiveTime());
				i = date1.after(date2) ? 1 : (date1.before(date2) ? -1 : 0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return i;
		}
	}

	/**
	 * Row subviews found once at inflation, so rebinding skips findViewById.
	 */
	class OrderHolder {
		TextView channelTitle;
		ImageView orderDel;
		ImageView itemImg;
		TextView orderContent;
	}

}
