/*
 * Shows Video items in the same tvdemand_item_new layout used for new microblogs: the video name
 * on top, the program name in the middle and the play time at the bottom. The video image is
 * loaded through ApplicationHelper.fb. Child views are found once per inflated row and cached in a
 * ViewHolder on its tag.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Video;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class NetVideoListNewAdapter extends IPullToRefreshListAdapter<Video> {

	public NetVideoListNewAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the video id's int value widened to long.
		return viewList.get(position).getVideoId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_new, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView
					.findViewById(R.id.tvDemand_left_Img);
			viewHolder.topTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_center_top);
			// Field names do not follow position: sortTextView holds the middle line and
			// midTextView the bottom line.
			viewHolder.sortTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_center_middle);
			viewHolder.midTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_center_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// All three texts and the image are rebound on each call, so recycled rows never keep old
		// values.
		Video video = (Video) getItem(position);

		viewHolder.topTextView.setText(video.getVideoName());
		viewHolder.sortTextView.setText(video.getProgramName());
		viewHolder.midTextView.setText(video.getPlayTime());

		// The image URL is a fixed base followed by getVideoImg.
		String url = "http://static.example/" + video.getVideoImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);

		return convertView;
	}

	static class ViewHolder {
		ImageView imgView;
		TextView midTextView;
		TextView topTextView;
		TextView sortTextView;
	}

}
