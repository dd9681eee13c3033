/*
 * Shows ranked Video rows in the tvdemand_item_rec layout shared with ranked microblogs, with the
 * name, program name, two counters and the video image. A rank badge marks list positions 0 to 2.
 * Rows are inflated once and reuse a ViewHolder stored on the tag. Every call rebinds all fields
 * and sets the badge visibility, so recycled rows start clean.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class NetVideoListRecAdapter extends IPullToRefreshListAdapter<Video> {
	/**
	 * Set to the same Context passed to super; getView uses it to load the badge drawables.
	 */
	Context context;

	public NetVideoListRecAdapter(Context context) {
		super(context);
		this.context = context;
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
			convertView = inflater.inflate(R.layout.tvdemand_item_rec, null);
			viewHolder = new ViewHolder();
			viewHolder.leftView = (ImageView) convertView
					.findViewById(R.id.tvDemand_left_Img);
			viewHolder.rightView = (ImageView) convertView
					.findViewById(R.id.tvDemand_right_Img);
			viewHolder.topTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_centerTop);
			viewHolder.midTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_centerMiddle);
			viewHolder.blTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_list_renqi);
			viewHolder.brTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_list_hudong);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fields are rebound here on every call, whether the row was just inflated or recycled.
		Video video = (Video) getItem(position);

		viewHolder.topTextView.setText(video.getVideoName());

		viewHolder.midTextView.setText(video.getProgramName());
		// A null count shows "0". A non-null interaction count goes through CommonUtils.checkNum,
		// while popularity is shown as given.
		viewHolder.blTextView
				.setText((video.getPopularNum() == null ? "0" : video
						.getPopularNum()));
		viewHolder.brTextView
				.setText((video.getInteractiveNum() == null ? "0"
						: CommonUtils.checkNum(video.getInteractiveNum())));
		String url = "http://static.example/" + video.getVideoImg();
		ApplicationHelper.fb.display(viewHolder.leftView, url);
		// Rank badges for the top three entries
		switch (position) {
		// The badge depends only on position: whichever video is first in the list gets the first
		// badge, and so on down to the third.
		case 0:
			viewHolder.rightView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ic_dsdb_paiming1));
			viewHolder.rightView.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.rightView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ic_dsdb_paiming2));
			viewHolder.rightView.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.rightView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ic_dsdb_paiming3));
			viewHolder.rightView.setVisibility(View.VISIBLE);
			break;
		// Positions from 3 onward hide the badge, clearing any badge left on a recycled row.
		default:
			viewHolder.rightView.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	class ViewHolder {
		ImageView leftView;
		ImageView rightView;
		TextView topTextView;
		TextView midTextView;
		TextView blTextView;
		TextView brTextView;
	}
}
