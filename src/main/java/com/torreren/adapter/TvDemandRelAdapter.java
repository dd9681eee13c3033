/*
 * Binds Video items to rows of the common_list_item layout with an image, the video name and its
 * play time. The row whose video id equals currentSelectedId is marked as selected. Views are
 * cached for each row in a ViewHolder tag, and the selection background is chosen again on every
 * bind, so whichever video currentSelectedId names is drawn as selected once its row is rebound.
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

public class TvDemandRelAdapter extends IPullToRefreshListAdapter<Video> {

	private View view;

	public TvDemandRelAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return viewList.get(position).getVideoId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.tvDemand_rightImg);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.tvDemand_centerTop);
			viewHolder.midTextView = (TextView) convertView.findViewById(R.id.tvDemand_centerMiddle);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Video video = viewList.get(position);
		
		viewHolder.topTextView.setText(video.getVideoName());
		viewHolder.midTextView.setText(video.getPlayTime());
		
		String url = "http://s.media.example/" + video.getVideoImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		// Compares the video id as an int with currentSelectedId, so a null video id throws here.
		// The matching row gets the details_list_item_select drawable on tvdemand_content_layout,
		// and every other row gets the not-select drawable, which resets reused rows. The testtest
		// view is set transparent in both cases.
		if (video.getVideoId().intValue() == currentSelectedId) {
			convertView.findViewById(R.id.testtest).setBackgroundColor(
					context.getResources().getColor(R.color.transparent));
			convertView.findViewById(R.id.tvdemand_content_layout)
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.details_list_item_select));
		} else {
			convertView.findViewById(R.id.testtest).setBackgroundColor(
					context.getResources().getColor(R.color.transparent));
			convertView
					.findViewById(R.id.tvdemand_content_layout)
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.details_list_item_not_select));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView;
		TextView midTextView;
	}

}
