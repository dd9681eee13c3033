/*
 * Presents SearchMicroblogItem results in the tvdemand_item_new row. The top line is the name, the
 * middle line is a category label plus the type name, and the bottom line is the creation time. A
 * ViewHolder cached in the row tag avoids repeated lookups on recycled rows. The row id is the
 * parsed microblog id.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.SearchMicroblogItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SearchMicroblogItemAdapter extends
		IPullToRefreshListAdapter<SearchMicroblogItem> {

	public SearchMicroblogItemAdapter(Context context) {
		super(context);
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
			viewHolder.midTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_center_middle);
			viewHolder.botTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_center_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SearchMicroblogItem video = (SearchMicroblogItem) viewList.get(position);
		viewHolder.topTextView.setText(video.getMicroblogName());
		// The middle line always starts with the fixed category label, even when the type name is
		// empty.
		viewHolder.midTextView.setText("分类: " + video.getMicroblogTypeName());
		viewHolder.botTextView.setText(video.getCreateTime());
		// This row's image comes from the flagImgBak path, not flagImg, under the same host
		// prefix.
		String url = "http://img.tvportal.example/" + video.getFlagImgBak();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

	@Override
	public long getItemId(int i) {
		// Throws NumberFormatException if the microblog id is null or not a decimal number.
		return Long.parseLong(viewList.get(i).getMicroblogId());
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView, midTextView, botTextView;
	}

}
