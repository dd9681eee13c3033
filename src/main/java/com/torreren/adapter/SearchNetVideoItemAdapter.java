/*
 * Shows SearchNetVideoItem results in the tvdemand_item_new row. The lines hold the video name, a
 * category label with the program name, and the play time, next to the video image. Recycled rows
 * are rebound through the ViewHolder in their tag. Each row id is the video id parsed as a long.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.SearchNetVideoItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SearchNetVideoItemAdapter extends IPullToRefreshListAdapter<SearchNetVideoItem> {

	public SearchNetVideoItemAdapter(Context context) {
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

		SearchNetVideoItem video = (SearchNetVideoItem) viewList.get(position);
		viewHolder.topTextView.setText(video.getVideoName());
		// Starts empty, so a program name that is null or the literal text "null" shows only the
		// label; a name of "News" shows the label followed by News.
		String typeName = "";
		if (video.getProgramName() != null && !video.getProgramName().equals("null")) {
			typeName = video.getProgramName();
		}
		// The label is written on every bind, so a recycled row never keeps the previous item's
		// category.
		viewHolder.midTextView.setText("分类： " + typeName);
		viewHolder.botTextView.setText(video.getPlayTime());
		String url = "http://img.tvportal.example/" + video.getVideoImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

	@Override
	public long getItemId(int i) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric video id.
		return Long.parseLong(viewList.get(i).getVideoId());
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView, midTextView, botTextView;
	}

}
