/*
 * Shows a full-screen popup that lists programs, either a live channel's broadcast schedule or the
 * episodes related to an on-demand video. The constructor builds the window and inflates its
 * layout, so every request method and show() work on views that already exist.
 * requestLiveProgramList fills a plain ListView in a single request. requestVideoProgramList first
 * loads the video itself, then its isMounth value picks one of two views: an ExpandableListView of
 * months whose videos load on expand, or a pull-to-refresh list served through SqliteBufferUtil.
 * The fields video, programId, type, groupList and dataMap carry state from those loads to the
 * adapters and the child-click handler. isShowing keeps show, update and dismiss in step.
 */
package com.torreren.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.utils.DoHttpRequest;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ProgramListPopupWindow {
	private String TAG = "ProgramListPopupWindow";
	private Context mContext;
	private View mRoot;
	private PopupWindow mWindow;
	/**
	 * Set by show() and cleared by dismiss(); while true, show() does nothing and update()
	 * re-shows the window.
	 */
	private boolean isShowing = false;
	/**
	 * Remembered with anchorView so update() can re-show the window in the same mode.
	 */
	private boolean isScaleToAnchor = false;
	private TextView tittle;
	private ImageButton back;
	private View anchorView;
	private PullToRefreshListView programListView;
	private ListView liveProgramListView;
	private SqliteBufferUtil<Video> sqliteUtil;
	/**
	 * Starts empty so the live adapter has a list before the request returns; the callback
	 * replaces the reference with the loaded list.
	 */
	private List<BroadcastProgramRealation> programListData = new ArrayList<BroadcastProgramRealation>();
	private String type;
	/**
	 * Holds String.valueOf(video.getIsMounth()); only "1" selects the month-grouped view.
	 */
	private String isMounth = "0";
	private List<Video> groupList;
	/**
	 * Month playTime string mapped to that month's videos. A missing key means not yet fetched, a
	 * key with a null value means a fetch is running, and a list means it has loaded.
	 */
	Map<String, List<Video>> dataMap = new HashMap<String, List<Video>>();
	private Video video;
	/**
	 * Stays -1 until requestVideoProgramList has loaded the video, so the month and list requests
	 * must run after that.
	 */
	private int programId = -1;
	private ExpandableListView elv;
	/**
	 * Passed to VideoProgramListAdapter, and cast to TvDemandDetailsFragment when a month child is
	 * clicked with type "video".
	 */
	private BaseFragment nowFragment;

	/**
	 * initWindow runs here, so mRoot, tittle and back are set before any request method is called.
	 */
	public ProgramListPopupWindow(Context ctx, BaseFragment nowFragment) {
		mContext = ctx;
		sqliteUtil = new SqliteBufferUtil<Video>(mContext);
		this.nowFragment=nowFragment;
		initWindow();
	}

	private void initWindow() {
		mWindow = new PopupWindow(mContext);

		// The window fills its parent on both axes unless show() with scaleToAnchor later
		// overrides the size.
		mWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		mWindow.setFocusable(true);

		// Must come before the findViewById calls below, because it is what assigns mRoot.
		setContentView(R.layout.porgram_list);
		tittle = (TextView) mRoot.findViewById(R.id.program_list_tittle);
		back = (ImageButton) mRoot.findViewById(R.id.program_list_button_back);
		// A click on this view of the layout closes the popup, just as the back button does.
		mRoot.findViewById(R.id.big_media_programlist).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	/**
	 * Attaches the adapter to the current, initially empty, list before the request starts. The
	 * callback then either swaps in the loaded schedule or shows the placeholder image.
	 */
	public void requestLiveProgramList(final int videoId,
			final String programType, String programName) {
		type = programType;
		tittle.setText(programName);
		liveProgramListView = (ListView) mRoot
				.findViewById(R.id.program_listview);
		liveProgramListView.setVisibility(View.VISIBLE);
		final LiveVideoProgramListAdapter adapter = new LiveVideoProgramListAdapter(
				mContext);
		adapter.setResultList(programListData);
		liveProgramListView.setAdapter(adapter);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Broadcast_list");
		map.put("liveVideoId", videoId);
		map.put("programType", programType);
		// Attribute names handed to the task together with BroadcastProgramRealation.class for
		// each schedule row.
		String[] attrString = { "broadcastProgramRealationId", "liveTime",
				"programName", "isNowBroadcast", "isNextBroadcast",
				"isCanTip", "isTip", "customeTipId", "tipLimit" };

		DataLoadAsyncTask<BroadcastProgramRealation> task = new DataLoadAsyncTask<BroadcastProgramRealation>(
				mContext,
				map,
				BroadcastProgramRealation.class,
				attrString,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<BroadcastProgramRealation>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<BroadcastProgramRealation> result) {
						// Only result code 100 is handled; any other code leaves the list and
						// placeholder as they were.
						if (result.getResult() == 100) {
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								((RelativeLayout) mRoot
										.findViewById(R.id.no_program_list_container))
										.setVisibility(View.GONE);
								liveProgramListView.setVisibility(View.VISIBLE);
								// The field is repointed and the same list is given to the
								// adapter, so both refer to the loaded rows.
								programListData = result.getResultSet();
								adapter.setResultList(programListData);
								liveProgramListView.setDivider(mContext
										.getResources().getDrawable(
												R.drawable.listfg));
								liveProgramListView.setDividerHeight(1);
								liveProgramListView.setCacheColorHint(0);
							} else {
								((ImageView) mRoot
										.findViewById(R.id.no_program_list_container_img))
										.setImageDrawable(mContext
												.getResources().getDrawable(
														R.drawable.nojmd));
								((RelativeLayout) mRoot
										.findViewById(R.id.no_program_list_container))
										.setVisibility(View.VISIBLE);
							}

						}

					}
				});
		task.execute();

	}

	/**
	 * Runs in two stages: this request loads the video's own row, and the callback starts the
	 * month request or the list request depending on that row.
	 */
	public void requestVideoProgramList(final int videoId,
			final String videoName, final String videoType) {
		tittle.setText(videoName);
		type = videoType;
		Map<String, Object> videoMap = new HashMap<String, Object>();
		videoMap.put("cls", "Video_view");
		videoMap.put("videoId", videoId);
		String[] videoAttrStrings = { "videoId", "videoName", "playTime",
				"videoImg", "videoUrl", "videoLong", "customerCollectionId",
				"program", "programName", "channel", "channelName",
				"isMounth", "businessType" };
		DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(mContext,
				videoMap, Video.class, videoAttrStrings,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<Video> result) {
						// Only checks for a non-empty result set; the result code is not examined
						// here.
						if (result.getResultSet() != null
								&& result.getResultSet().size() > 0) {
							((RelativeLayout) mRoot
									.findViewById(R.id.no_program_list_container))
									.setVisibility(View.GONE);
							// The first row is taken as the current video; its isMounth and
							// program values drive the branch below.
							video = result.getResultSet().get(0);
							isMounth = String.valueOf(video
									.getIsMounth());
							programId = video.getProgram();
							// For example, getIsMounth() of 1 gives "1" and the month view; any
							// other value gives the flat list.
							if ("1".equals(isMounth)) {
								elv = (ExpandableListView) mRoot
										.findViewById(R.id.expandableListView1);
								elv.setVisibility(View.VISIBLE);
								setMounthListValue();
							} else {
								programListView = (PullToRefreshListView) mRoot
										.findViewById(R.id.program_relative_listview);
								programListView.setVisibility(View.VISIBLE);
								// videoId is passed through so the flat list can mark the current
								// video once loaded.
								realVideoProgramListRequest(videoId,
										programId);

							}
						} else {
							((RelativeLayout) mRoot
									.findViewById(R.id.no_program_list_container))
									.setVisibility(View.VISIBLE);
						}
					}
				});
		task.execute();

	}

	/**
	 * Loads the month headers, one Video per month carrying only playTime, and wires the
	 * ExpandableListView. The month's videos themselves come later, from getChildrenCount.
	 */
	private void setMounthListValue() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Video_timeList");
			map.put("programId", programId);
			String[] attrStrings = new String[] { "playTime" };
			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(
					mContext, map, Video.class, attrStrings,
					"TvDemandDetailsActivity",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Video> result) {

							if (100 == result.getResult()) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									// Every month, the first one too, is fetched off the UI thread
									// in getChildrenCount; expandGroup(0) below starts the first
									// month's fetch and shows it when it comes.
									groupList = result.getResultSet();

									VideoAdapter videoAdapter = new VideoAdapter(
											mContext);
									elv.setAdapter(videoAdapter);
									elv.expandGroup(0);

									// mContext must be a BaseActivity for the network check. On
									// success the popup closes and, for type "video", the
									// fragment's playlist becomes the clicked month's list before
									// switching to the chosen video.
									elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

										@Override
										public boolean onChildClick(
												ExpandableListView expandablelistview,
												View view, int groupPosition,
												int childPosition, long id) {
											if (!((BaseActivity) mContext)
													.isNetOk()) {
												ToaskShow
														.showToast(
																mContext,
																mContext.getResources()
																		.getString(
																				R.string.net_no_tip),
																1);
											} else {
												dismiss();
												if ("video".equals(type)) {

													// dataMap holds a list for this month here, because
													// a child row exists only after that month's list
													// has been stored.
													Video selectVideo = dataMap
															.get(groupList
																	.get(groupPosition)
																	.getPlayTime())
															.get(childPosition);
													((TvDemandDetailsFragment)nowFragment)
															.reSetPlayList(dataMap
																	.get(groupList
																			.get(groupPosition)
																			.getPlayTime()));
													((TvDemandDetailsFragment)nowFragment)
															.changeVideo(selectVideo);

												}

											}

											// Returning false leaves the click unconsumed.
											return false;
										}
									});

									// The built-in indicator is removed because getGroupView shows
									// its own expand icon.
									elv.setGroupIndicator(null);
									elv.setDivider(mContext.getResources()
											.getDrawable(R.drawable.listfg));
									elv.setDividerHeight(1);
									elv.setCacheColorHint(0);

								} else {
									DebugLog.printError(TAG, "不是按月份分组的");
								}

							}
						}
					});
			task.execute();
		} catch (Exception e) {
			// Any exception while setting up the request is only logged; the popup stays as it
			// was.
			DebugLog.printError(TAG, e.getMessage());
		}
	}

	/**
	 * Blocking network call run on the worker thread from getChildrenCount. It asks for up to 20
	 * published videos of the program in the given month, newest playTime first. It returns the
	 * set on code 100, and null on any other code or on an exception, which makes the caller drop
	 * the month so it is fetched again.
	 */
	private List<Video> doDemandList(final String month) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video_queryDetailListByTime"));
		// The int is sent as its decimal text, for example 42 becomes "42".
		postData.add(new BasicNameValuePair("programId", new StringBuilder(
				String.valueOf(programId)).toString()));
		postData.add(new BasicNameValuePair("status", "publish"));
		postData.add(new BasicNameValuePair("totalCount", "0"));
		postData.add(new BasicNameValuePair("beginNum", "0"));
		postData.add(new BasicNameValuePair("step", "20"));
		postData.add(new BasicNameValuePair("sort", "playTime"));
		postData.add(new BasicNameValuePair("dir", "desc"));
		postData.add(new BasicNameValuePair("demandPeriod", month));

		List<Video> videoList = new ArrayList<Video>();
		ResultSetsUtils<Video> videosets;
		String[] attrStrings = new String[] { "videoId", "videoName",
				"videoImg", "channel", "programName",
				"customerCollectionId", "playTime", "program" };

		try {
			videosets = DoHttpRequest.doPost(
					"http://api.tvservice.example/ajax/MbpRequest.do",
					postData, Video.class, attrStrings);
			if (videosets.getResult() == 100)
				videoList = videosets.getResultSet();
			else
				videoList = null;
		} catch (Exception e) {
			videoList = null;
			e.printStackTrace();
		}

		return videoList;

	}

	/**
	 * The programId parameter hides the field. The request map uses video.getProgram() and the
	 * cache filter uses the parameter; the only caller passes programId, which was set from
	 * video.getProgram(), so both carry the same value.
	 */
	private void realVideoProgramListRequest(final int videoId, int programId) {
		final String[] attrStrings = new String[] { "videoId", "videoName",
				"videoImg", "channel", "programName",
				"customerCollectionId", "playTime", "program" };
		// Columns used with the local table, which leave out customerCollectionId even though the
		// request asks for it.
		final String[] columns = new String[] { "videoId", "videoName",
				"videoImg", "channel", "programName",
				"playTime", "program" };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Video_list");
		map.put("program", video.getProgram());
		map.put("totalCount", 0);
		map.put("step", 20);
		map.put("sort", "playTime");
		map.put("dir", "desc");
		map.put("beginNum", 0);
		map.put("status", "publish");

		// Attached before loading starts so rows can appear as soon as the utility delivers them.
		final VideoProgramListAdapter adapter = new VideoProgramListAdapter(
				mContext, this, type, nowFragment);
		programListView.getListView().setAdapter(adapter);
		programListView.getListView().setDivider(null);

		// The utility is given the list view, the empty-state text, the request, the bean class,
		// the attributes, the table name and columns, and the pair program = programId for the
		// cached rows.
		sqliteUtil.loadNormalAndShowListView(programListView, "暂时还没有内容", map,
				Video.class, attrStrings, "TvDemandTable", columns,
				new String[] { "program" },
				new String[] { new StringBuilder(String.valueOf(programId))
								.toString() },
				new SqliteBufferUtil.ISqliteLoadedListener<Video>() {

					@Override
					public void dataLoaded(
							ResultSetsUtils<Video> resultSetsUtils) {
						// The pull header is hidden after every load, whatever its result.
						programListView.setHideHeader();
						if (resultSetsUtils.getResult() == 100) {
							if (resultSetsUtils.getResultSet() != null
									&& resultSetsUtils.getResultSet().size() > 0) {
								// Marks the current video only after a successful, non-empty load.
								adapter.setSelect(videoId);
							}
						}
					}
				});

	}

	private void setContentView(int viewResId) {
		// Inflated with no parent; later lookups use this mRoot.
		mRoot = LayoutInflater.from(mContext).inflate(viewResId, null);
		mWindow.setContentView(mRoot);
	}

	public void setOutsideTouchable(boolean touchable) {
		mWindow.setOutsideTouchable(touchable);
	}

	/**
	 * Does nothing while hidden; otherwise closes and re-shows with the saved anchor and mode.
	 */
	public void update() {
		if (isShowing) {
			dismiss();
			show(anchorView, isScaleToAnchor);
		}
	}

	/**
	 * Without scaling, the root is measured with no limits and centred on the anchor. For example,
	 * an anchor at (100,200) sized 400x300 and a root of 200x100 give x=(400-200)/2+100=200 and
	 * y=(300-100)/2+200=300.
	 */
	public void show(View anchor, boolean scaleToAnchor) {
		if (!isShowing) {
			anchorView = anchor;
			isScaleToAnchor = scaleToAnchor;
			if (!scaleToAnchor) {
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				mRoot.measure(w, h);

				int rootW = mRoot.getMeasuredWidth();
				int rootH = mRoot.getMeasuredHeight();
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				int x = (anchor.getWidth() - rootW) / 2 + location[0];
				int y = (anchor.getHeight() - rootH) / 2 + location[1];
				mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			} else {

				// The window is made 10 pixels wider and taller than the anchor and placed 2
				// pixels left of its left edge, top-aligned. These sizes stay set on the window
				// for later shows.
				mWindow.setWidth(anchorView.getWidth() + 10);
				mWindow.setHeight(anchorView.getHeight() + 10);

				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x - 2, y);
			}

			isShowing = true;
		}
	}

	/**
	 * Clears isShowing so a later show() is not skipped.
	 */
	public void dismiss() {
		mWindow.dismiss();
		isShowing = false;
	}

	/**
	 * Groups are the month entries in groupList; children are the lists in dataMap, keyed by each
	 * month's playTime.
	 */
	private class VideoAdapter extends BaseExpandableListAdapter {
		Context context;

		public VideoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.historylistexpand, null);

			}

			TextView title = (TextView) view.findViewById(R.id.month);
			// The month label is the group entry's playTime string.
			title.setText(groupList.get(groupPosition).getPlayTime());
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.monthexpand);

			ImageView image = (ImageView) view.findViewById(R.id.expandicon);
			// The custom icon follows the expanded state, replacing the indicator removed in
			// setMounthListValue.
			if (isExpanded) {
				image.setImageResource(R.drawable.iconcollapsibletrue);
			} else {
				image.setImageResource(R.drawable.iconcollapsiblefalse);

			}

			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// When the month has no list yet, convertView is returned untouched. This is normally
			// not reached, because getChildrenCount reports 0 until the list is stored.
			if (dataMap.get(groupList.get(groupPosition).getPlayTime()) != null) {

				Video _videodata = dataMap.get(
						groupList.get(groupPosition).getPlayTime()).get(
						childPosition);
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.historylistcell, null);
					holder = new ViewHolder();
					holder.playTime = (TextView) view
							.findViewById(R.id.playtime);
					holder.title = (TextView) view.findViewById(R.id.videoname);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.contentcell);

				// the video currently playing is highlighted
				if (_videodata.getVideoId().equals(video.getVideoId())) {
					holder.title.setTextColor(Color.parseColor("#ff7200"));
					holder.playTime.setTextColor(Color.parseColor("#ff7200"));

				} else {
					holder.title.setTextColor(Color.parseColor("#666666"));
					holder.playTime.setTextColor(Color.parseColor("#666666"));
				}
				// A 10-character playTime is cut to its last five characters, so "aaaa-bb-cc"
				// shows as "bb-cc"; other lengths are shown whole.
				if (_videodata.getPlayTime().length() == 10)
					holder.playTime.setText(_videodata.getPlayTime()
							.subSequence(5, 10));
				else
					holder.playTime.setText(_videodata.getPlayTime());
				holder.title.setText(_videodata.getVideoName());
				holder.title.setGravity(Gravity.LEFT);

			}
			return view;

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which is consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataMap.get(groupList.get(groupPosition).getPlayTime()).get(
					childPosition);
		}

		/**
		 * A month's videos are fetched on a thread the first time its children are counted, and
		 * the list is refreshed when they come. The group reports 0 children meanwhile. A failed
		 * fetch drops the month's key, so the fetch is retried on the next call.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// the videos of a month are loaded on first access
			final String month = groupList.get(groupPosition).getPlayTime();
			// The null placeholder is stored before the thread starts, so calls made while the
			// fetch runs see the key and start no second thread.
			if (!dataMap.containsKey(month)) {
				dataMap.put(month, null);
				new Thread() {
					public void run() {
						final List<Video> videoMonthList = doDemandList(month);
						// The result is applied through elv.post, so dataMap is changed and
						// notifyDataSetChanged is called on the view's thread; the worker only
						// performs the request.
						elv.post(new Runnable() {
							public void run() {
								if (videoMonthList == null) {
									dataMap.remove(month);
								} else {
									dataMap.put(month, videoMonthList);
									notifyDataSetChanged();
								}
							}
						});
					}
				}.start();
			}
			// Read again after the check; during a fetch the value is null, which gives 0.
			List<Video> monthList = dataMap.get(groupList.get(groupPosition)
					.getPlayTime());
			return monthList == null ? 0 : monthList.size();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches a child row's two TextViews in the view's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView playTime;
		public TextView title;
	}

}
