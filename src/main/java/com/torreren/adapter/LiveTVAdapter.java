/*
 * Renders live-TV channel rows from the inherited item list. Each row shows the channel image,
 * loaded by the application's image helper from a fixed host URL plus the item's image path, and
 * the program name. The now-playing and next-program lines appear only when the item's show flag
 * is "1" and its next-broadcast text is non-empty; otherwise both are hidden. Row ids are the
 * channel's live video id.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.pojos.LiveTvVideoItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

/**
 * 直播频道列表适配器
 */
public class LiveTVAdapter extends IPullToRefreshListAdapter<LiveTvVideoItem>
{
	public LiveTVAdapter(Context context)
	{
		super(context);
	}

	@Override
	public long getItemId(int position)
	{
		return viewList.get(position).getLiveVideoId();
	}

	public static class ViewHolder
	{
		public ImageView tvImg;
		public TextView tvtitle;
		public LinearLayout nowPlayLayout;
		public TextView nowPlay;
		public TextView nextPaly;
	}

	/**
	 * 绘制item-liveTV
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LiveTvVideoItem item = (LiveTvVideoItem) getItem(position);
		if (null == convertView)
		{
			convertView = (ViewGroup) inflater.inflate(R.layout.item_livetv, null);
			ViewHolder holder = new ViewHolder();
			holder.tvImg = (ImageView) convertView.findViewById(R.id.ltv_item_img);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.ltv_item_title);
			holder.nowPlayLayout = (LinearLayout) convertView.findViewById(R.id.ltv_item_now_layout);
			holder.nowPlay = (TextView) convertView.findViewById(R.id.ltv_item_now);
			holder.nextPaly = (TextView) convertView.findViewById(R.id.ltv_item_next);
			convertView.setTag(holder);
		}
		// The holder is read back after the null branch, so new and recycled rows take the same
		// path. Each branch below sets visibility explicitly because a recycled row can still
		// carry the previous channel's state.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String url = "http://s.media.example/" + item.getFlagImg();
		ApplicationHelper.fb.display(holder.tvImg, url);
		holder.tvtitle.setText(item.getProgramName());
		if (item.getShowBroadcast().equals("1") && item.getNextBroadcast() != null
				&& !"".equals(item.getNextBroadcast()))
		{
			holder.nowPlay.setText(item.getNowBroadcast());
			holder.nextPaly.setText(item.getNextBroadcast());
			holder.nowPlayLayout.setVisibility(View.VISIBLE);
			holder.nextPaly.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.nowPlayLayout.setVisibility(View.GONE);
			holder.nextPaly.setVisibility(View.GONE);
		}
		return convertView;
	}

}
