/*
 * Shows SearchColumnItem results in the shared tvdemand_item_new row: an image on the left and
 * three text lines for item name, program name and play time. A recycled row keeps its ViewHolder
 * in the view tag, so the child lookups happen only when the row is first inflated. Row ids come
 * from parsing each item's program type id.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.SearchColumnItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SearchColumnItemAdapter extends IPullToRefreshListAdapter<SearchColumnItem> {

	public SearchColumnItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh inflation builds a holder; a recycled view already carries one from an
		// earlier call.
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

		SearchColumnItem video = (SearchColumnItem) viewList.get(position);
		viewHolder.topTextView.setText(video.getItemsName());
		viewHolder.midTextView.setText(video.getProgramName());
		viewHolder.botTextView.setText(video.getPlayTime());
		// Joins the fixed host prefix with the item's flag image path before handing it to
		// ApplicationHelper.fb.
		String url = "http://img.tvportal.example/" + video.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

	@Override
	public long getItemId(int i) {
		// Long.parseLong throws NumberFormatException if the id string is null or not a decimal
		// number; "42" gives 42.
		return Long.parseLong(viewList.get(i).getProgramTypeId());
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView, midTextView, botTextView;
	}

}
