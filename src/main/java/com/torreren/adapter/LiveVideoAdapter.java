/*
 * Shows one channel's program schedule for a day and lets the user book or cancel a reminder for
 * each program. A booking does four things: it writes "wltDynamic" under "order_" plus the program
 * relation id, schedules a local alarm through BootReceiver, sends a Tip_add request, and on
 * success writes "wltOrderInfos" under the relation id. Cancelling undoes these steps and sends
 * Tip_delete. getView re-reads "wltOrderInfos" on every draw to choose the booked icon, so that
 * file is the state the rows follow. createTime turns an HH:mm start into the alarm time, and
 * checkNowPlay marks the playing and next programs and drops past ones from the constructor's
 * list.
 */
package com.torreren.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.CustomeTip;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveVideoAdapter extends IPullToRefreshListAdapter<BroadcastProgramRealation>
{
	/**
	 * The constructor casts the context to this type, so the adapter must be built from a
	 * BaseActivity or construction throws ClassCastException.
	 */
	private BaseActivity mActivity;

	/**
	 * The list handed to the constructor, kept by reference. getLiveVideoList and checkNowPlay
	 * work on it, while getView and getItemId read the inherited viewList.
	 */
	private List<BroadcastProgramRealation> liveVideoList;
	/**
	 * Day offset of the shown schedule from today, where 0 is today. It shifts the alarm date in
	 * createTime and the stored booking date, and checkNowPlay marks a now-playing program only
	 * when it is 0.
	 */
	private int index;
	/**
	 * Channel id, used in the alarm's push route and key and in both stored booking strings.
	 */
	private int liveVideoId;
	/**
	 * If either of these is null or empty when a booking succeeds, it is overwritten with
	 * placeholder text, and that text stays for later bookings.
	 */
	private String channelName, imgUrl;
	private LiveTVDetailFragment liveTVDetailFragment;

	public LiveVideoAdapter(Context context, LiveTVDetailFragment liveTVDetailFragment, int id, String channelName,
			List<BroadcastProgramRealation> list, int isTo, String imgUrl)
	{
		super(context);
		mActivity = (BaseActivity) context;
		liveVideoId = id;
		this.channelName = channelName;
		liveVideoList = new ArrayList<BroadcastProgramRealation>();
		liveVideoList = list;
		this.index = isTo;
		this.imgUrl = imgUrl;
		this.liveTVDetailFragment = liveTVDetailFragment;
	}

	@Override
	public long getItemId(int position)
	{
		return viewList.get(position).getBroadcastProgramRealationId();
	}

	static class LiveVideoProListView
	{
		TextView proName, proTime, proStatus;
		ImageView isOrder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LiveVideoProListView view;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.livepromos_iten,
					null);
			view = new LiveVideoProListView();
			view.proName = (TextView) convertView.findViewById(R.id.liveName);
			view.proStatus = (TextView) convertView
					.findViewById(R.id.livePlayStatus);
			view.proTime = (TextView) convertView.findViewById(R.id.liveTime);
			view.isOrder = (ImageView) convertView
					.findViewById(R.id.live_pro_isOrder);
			convertView.setTag(view);
		}
		else
			view = (LiveVideoProListView) convertView.getTag();

		// Rows are drawn from the inherited viewList, not from liveVideoList.
		final BroadcastProgramRealation nowItem = viewList.get(position);
		String str = nowItem.getProgramName();
		view.proName.setText(str);
		view.proTime.setText(nowItem.getLiveTime());
		// =================================订阅事件===========================================
		SharedPreferences sharedPreferences = mActivity
				.getSharedPreferences("wltOrderInfos",
						Context.MODE_PRIVATE);
		// A non-empty entry under the relation id means booked, and it sets both the isTip flag
		// and the icon. The entry is written only after the server confirms a booking, so until
		// then a freshly booked row redraws as unbooked.
		String str1 = sharedPreferences.getString("" + nowItem.getBroadcastProgramRealationId(), "");
		if (str1 == null || "".equals(str1))
		{
			nowItem.setIsCanTip("true");
			nowItem.setIsTip("false");
			view.isOrder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.yyy1));
		}
		else
		{
			nowItem.setIsTip("true");
			view.isOrder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.yyy));
		}
		// Status takes priority over booking: a playing or upcoming program hides the booking
		// button, and only the other rows show it.
		if ("true".equals(nowItem.getIsNowBroadcast()))
		{
			view.proStatus.setText("正在播放");
			view.proStatus.setVisibility(View.VISIBLE);
			view.isOrder.setVisibility(View.GONE);
			// Listeners are set again on each draw because rows are recycled. The upcoming branch
			// clears this one so a reused row cannot start playback.
			view.proStatus.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//播放
					liveTVDetailFragment.startPlay();
				}
			});
		}
		else if ("true".equals(nowItem.getIsNextBroadcast()))
		{
			view.proStatus.setText("即将播放");
			view.proStatus.setOnClickListener(null);
			view.proStatus.setVisibility(View.VISIBLE);
			view.isOrder.setVisibility(View.GONE);
		}
		else
		{
			view.proStatus.setVisibility(View.GONE);
			view.isOrder.setVisibility(View.VISIBLE);
		}

		// Chooses between cancel and book from the item's isTip flag, which the lines above have
		// just set from the preference file.
		view.isOrder.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if ("true".equals(nowItem.getIsTip()))
				{
					((ImageView) v).setImageDrawable(mActivity.getResources().getDrawable(R.drawable.yyy1));
					ToaskShow.showToast(context, mActivity.getResources().getString(R.string.order_cancel), 0);

					nowItem.setIsCanTip("true");
					nowItem.setIsTip("false");

					//==============删除闹钟===========================
					BootReceiver.deleteAlarms(context, -nowItem.getBroadcastProgramRealationId());

					SharedPreferences sharedPreferences = context
							.getSharedPreferences("wltOrderInfos", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove("" + nowItem.getBroadcastProgramRealationId());
					editor.commit();

					SharedPreferences dynamic = context
							.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
					SharedPreferences.Editor dEditor = dynamic.edit();
					dEditor.putString("order_"
							+ nowItem.getBroadcastProgramRealationId(), "");
					dEditor.remove("order_"
							+ nowItem.getBroadcastProgramRealationId());
					dEditor.commit();
					//	=======================同步客户提醒==========================
					try
					{
						// Sends the customeTipId that the Tip_add callback below sets on the item.
						// The request runs asynchronously and its result is only logged.
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("cls", "Tip_delete");
						m.put("customeTipIds", nowItem.getCustomeTipId());
						DataLoadAsyncTask<CustomeTip> loadAsyncTask = new DataLoadAsyncTask<CustomeTip>(
								mActivity, m, CustomeTip.class, null, "LivePromos",
								new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>()
								{
									@Override
									public void onDataLoadedSuccess(ResultSetsUtils<CustomeTip> result)
									{
										if (result.getResult() == 100)
										{//删除提醒成功
											PrintLog.printError("LiveVideoAdapter", "删除预约成功");
										}
									}
								});
						loadAsyncTask.execute();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Redraw so that getView re-reads the preference file, which no longer holds
					// the entry.
					notifyDataSetChanged();// 刷新状态
				}
				else
				{
					((ImageView) v).setImageDrawable(mActivity.getResources().getDrawable(R.drawable.yyy));
					ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.order_ready_tip), 0);
					// 订阅

					nowItem.setIsCanTip("false");
					nowItem.setIsTip("true");
					final String noTiceName = "《" + nowItem.getProgramName() + "》 将于" + nowItem.getLiveTime()
							+ "播出，请请及时观看!";
					// The push carries a route to this channel's live view. BootReceiver receives
					// it with the message and createTime's result: the start minus ten minutes, or
					// 0 if the time cannot be parsed.
					String urlString = "liveVideoView&liveVideoId=" + liveVideoId;
					PushBean push = new PushBean(urlString);
					push.setYuyue(true);
					push.setKeyId(liveVideoId);
					push.setFromType("Appointment");
					BootReceiver.addFutureAlarm(context, noTiceName, push,
							createTime(nowItem.getLiveTime()), -nowItem.getBroadcastProgramRealationId());
					SharedPreferences dynamic = context
							.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
					SharedPreferences.Editor dEditor = dynamic.edit();

					// Taken at click time. The wltDynamic entry uses this date as it is, while the
					// success callback later adds index days to the same object for the
					// wltOrderInfos entry. With index 1, for example, the click day is stored here
					// and the next day is stored there.
					Calendar calendar = Calendar.getInstance();
					// The value has the layout
					// liveVideo_name_channel_Y-M-D_imgUrl_customerId_liveVideoId_millis. The month
					// is 1-based and no field is zero-padded.
					dEditor.putString(("order_" + nowItem.getBroadcastProgramRealationId()),
							"liveVideo_" + nowItem.getProgramName() + "_" + channelName
									+ "_" + calendar.get(Calendar.YEAR) + "-"
									+ (calendar.get(Calendar.MONTH) + 1) + "-"
									+ calendar.get(Calendar.DAY_OF_MONTH) + "_" + imgUrl + "_"
									+ ApplicationHelper.getApplicationHelper().getCustomerId()
									+ "_" + liveVideoId + "_" + calendar.getTime().getTime());
					// =======================记录到本地库===========================
					dEditor.commit();

					//==========================与服务器进行同步==========================================
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("cls", "Tip_add");
					m.put("programType", "liveVideo");
					// The program is identified by its relation id, and the callback reads
					// customeTipId from the first result row.
					m.put("programId", nowItem.getBroadcastProgramRealationId());
					DataLoadAsyncTask<CustomeTip> loadAsyncTask = new DataLoadAsyncTask<CustomeTip>(
							context, m, CustomeTip.class, new String[] { "customeTipId" },
							"LivePromos",
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>()
							{
								@Override
								public void onDataLoadedSuccess(ResultSetsUtils<CustomeTip> result)
								{
									// Success means result code 100 with a non-empty result set.
									// Any other response writes no wltOrderInfos entry, so the row
									// redraws as unbooked even though the alarm and the wltDynamic
									// entry remain.
									if (result.getResult() == 100)
									{//预约成功
										if (null != result.getResultSet() && result.getResultSet().size() > 0)
										{
											nowItem.setCustomeTipId(result
													.getResultSet()
													.get(0)
													.getCustomeTipId());
											SharedPreferences sharedPreferences = context
													.getSharedPreferences("wltOrderInfos",
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences
													.edit();
											String customerId = ApplicationHelper
													.getApplicationHelper().getCustomerId();
											// An empty customer id is replaced with "-1" in the
											// application helper itself before it is written into
											// the entry.
											if (customerId == null || "".equals(customerId))
											{
												ApplicationHelper.getApplicationHelper()
														.setCustomerId("-1");
											}
											//记录到本地库
											calendar.add(Calendar.DAY_OF_MONTH, index);
											//===============各种判空====================
											if (channelName == null || "".equals(channelName))
											{
												channelName = "errorChannelName";
											}
											if (imgUrl == null || "".equals(imgUrl))
											{
												imgUrl = "errorImgUrl";
											}
											// The layout is
											// name_liveTime_Y-M-D_channel_liveVideo_liveVideoId_imgUrl_customerId_customeTipId,
											// and the key is the relation id that getView and
											// checkNowPlay look up.
											editor.putString(
													"" + nowItem.getBroadcastProgramRealationId(),
													nowItem.getProgramName() + "_"
															+ nowItem.getLiveTime() + "_"
															+ calendar.get(Calendar.YEAR) + "-"
															+ (calendar.get(Calendar.MONTH) + 1)
															+ "-"
															+ calendar.get(Calendar.DAY_OF_MONTH)
															+ "_" + channelName + "_"
															+ "liveVideo" + "_" + liveVideoId
															+ "_" + imgUrl + "_"
															+ ApplicationHelper
																	.getApplicationHelper()
																	.getCustomerId()
															+ "_"
															+ result.getResultSet().get(0)
																	.getCustomeTipId());
											editor.commit();
											notifyDataSetChanged();// 刷新状态
										}
									}
								}
							});
					loadAsyncTask.execute();
					// Immediate redraw; the callback redraws again once the entry exists.
					notifyDataSetChanged();// 刷新状态
				}

			}
		});
		return convertView;
	}

	public List<BroadcastProgramRealation> getLiveVideoList()
	{
		return liveVideoList;
	}

	// 提醒时间：节目开始前10分钟，解析失败返回0
	private long createTime(String time)
	{
		// Example: index 1 and time "20:30" give tomorrow's date plus " 20:30:00", parsed in the
		// default time zone, minus 600000 ms, which is 20:20 tomorrow. The time must be HH:mm so
		// that the appended ":00" matches the second pattern.
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.add(Calendar.DAY_OF_MONTH, index);
		Date date = mCalendar.getTime();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String format = sdf.format(date);
		format += (time + ":00");
		DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			long setTime = sdf2.parse(format).getTime() - (10 * 60 * 1000);
			return setTime;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	// 检查节目是否正在播放
	private void checkNowPlay()
	{
		// Both times are formatted as HH:mm. Zero-padded fields make string order match clock
		// order within one day. orderStr is now plus ten minutes and serves as the booking cutoff.
		Calendar calJava = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		calJava.setTime(curDate);
		calJava.add(Calendar.MINUTE, 10);
		String str = formatter.format(curDate);
		String orderStr = formatter.format(calJava.getTime());
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("wltOrderInfos",
				Context.MODE_PRIVATE);
		// ---------------------------------
		for (int i = 0; i < liveVideoList.size(); i++)
		{
			String order = sharedPreferences.getString(""
					+ liveVideoList.get(i).getBroadcastProgramRealationId(), "");
			// A program counts as playing only in today's schedule, and only when now is strictly
			// after its start and before the next start. The last item has no successor, so it is
			// never marked playing here.
			if (i < liveVideoList.size() - 1)
			{
				if (str.compareTo(liveVideoList.get(i).getLiveTime()) > 0
						&& str.compareTo(liveVideoList.get(i + 1).getLiveTime()) < 0 && index == 0)
				{
					liveVideoList.get(i).setIsNowBroadcast("true");
					liveVideoList.get(i).setIsCanTip("false");
					liveVideoList.get(i).setIsTip("false");
				}
				else
				{
					liveVideoList.get(i).setIsNowBroadcast("false");

					// Outside the playing slot, a program starting more than ten minutes ahead, or
					// any program on another day, becomes booked if a stored entry exists and
					// bookable otherwise. The last item gets this check without the other-day
					// clause.
					if (orderStr.compareTo(liveVideoList.get(i).getLiveTime()) < 0 || index != 0)
					{
						if (order.length() > 0)
							liveVideoList.get(i).setIsTip("true");
						else
							liveVideoList.get(i).setIsCanTip("true");
					}
				}

			}
			else
			{
				liveVideoList.get(i).setIsNowBroadcast("false");

				if (orderStr.compareTo(liveVideoList.get(i).getLiveTime()) < 0)
				{
					if (order.length() > 0)
						liveVideoList.get(i).setIsTip("true");
					else
						liveVideoList.get(i).setIsCanTip("true");
				}
			}

		}

		// ---------------------------------
		// 删除过期节目单
		while (liveVideoList.size() != 0)
		{
			// Drops leading programs that started before now and are not playing, today only; the
			// first kept item ends the loop. Example: now 19:55, starts 19:00, 19:30 and 20:00.
			// The first pass marks 19:30 playing, and this loop removes 19:00. Because 20:05 is
			// not before 20:00, the head is marked playing and 20:00 next.
			if (str.compareTo(liveVideoList.get(0).getLiveTime()) > 0
					&& !liveVideoList.get(0).getIsNowBroadcast().equals("true") && index == 0)
			{
				liveVideoList.remove(0);
			}
			else
			{
				if (index == 0 && liveVideoList.size() > 1)
				{
					// If the second item starts more than ten minutes from now, it stays bookable
					// unless already booked; otherwise the head is playing and the second is
					// upcoming.
					if (orderStr.compareTo(liveVideoList.get(1).getLiveTime()) < 0)
					{
						liveVideoList.get(1).setIsNowBroadcast("false");
						if (!liveVideoList.get(1).getIsTip().equals("true"))
						{
							liveVideoList.get(1).setIsCanTip("true");
						}
					}
					else
					{
						liveVideoList.get(0).setIsNowBroadcast("true");
						liveVideoList.get(1).setIsNextBroadcast("true");
					}
				}
				break;
			}
		}
	}
}
