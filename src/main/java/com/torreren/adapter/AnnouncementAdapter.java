/*
 * Binds announcements to list rows, showing each item's title and creation time from the viewList
 * held by IPullToRefreshListAdapter.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.pojos.Announcement;
import com.pelredex.dyst.R;

/**
 * 公告列表：每行显示公告标题和发布时间。
 */
public class AnnouncementAdapter extends IPullToRefreshListAdapter<Announcement> {

	public AnnouncementAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when rows are added or
		// removed above it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the holder keeps both TextViews in the view tag so that
			// recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.announcement_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.ann_title);
			holder.time = (TextView) convertView.findViewById(R.id.ann_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Announcement announcement = viewList.get(position);
		holder.title.setText(announcement.getTitle());
		holder.time.setText(announcement.getCreateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
	}
}
