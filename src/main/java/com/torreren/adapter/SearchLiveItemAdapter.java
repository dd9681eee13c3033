/*
 * Lists SearchLiveItem results in the tvdemand_item_new row, filling only the program name and the
 * left image. The middle and bottom text lines are hidden. Views are reused through a ViewHolder
 * stored in the row's tag. Each row id is the item's live video id parsed as a long.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.SearchLiveItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SearchLiveItemAdapter extends IPullToRefreshListAdapter<SearchLiveItem> {

	public SearchLiveItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_new, null);

			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.tvDemand_left_Img);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.tvDemand_center_top);
			viewHolder.midTextView = (TextView) convertView.findViewById(R.id.tvDemand_center_middle);
			viewHolder.botTextView = (TextView) convertView.findViewById(R.id.tvDemand_center_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SearchLiveItem video = (SearchLiveItem) viewList.get(position);
		viewHolder.topTextView.setText(video.getProgramName());
		// Both lower lines are set GONE on every bind. Nothing in this adapter makes them visible
		// again, so each row collapses to title and image.
		viewHolder.midTextView.setVisibility(View.GONE);
		viewHolder.botTextView.setVisibility(View.GONE);
		String url = "http://img.tvportal.example/" + video.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

	@Override
	public long getItemId(int i) {
		// Parsing fails with NumberFormatException when the live video id is null or not numeric.
		return Long.parseLong(viewList.get(i).getLiveVideoId());
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView, midTextView, botTextView;
	}

}
