/*
 * Renders Microblog rows from the inherited viewList in the common_list_item layout, showing the
 * name, a shortened create time and a flag image. The row background depends on whether the
 * microblog's id matches the inherited currentSelectedId. getItemId and that check both use the
 * id's int value. Child views are looked up once per inflated row and kept in a holder on its tag.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Microblog;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class MicblogDetailsAdapter extends IPullToRefreshListAdapter<Microblog> {

	/**
	 * Holder kept as the row's tag, so the three child lookups happen only once per inflated row.
	 */
	class MicroblogViewHolder {
		ImageView imgView;
		TextView topTextView;
		TextView midTextView;
	}

	public MicblogDetailsAdapter(Context context) {
		super(context);
	}

	/**
	 * Uses the microblog id narrowed to int and widened back to long, the same int value the
	 * selection check compares.
	 */
	@Override
	public long getItemId(int position) {
		return viewList.get(position).getMicroblogId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MicroblogViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MicroblogViewHolder();
			convertView = inflater.inflate(R.layout.common_list_item, null);
			viewHolder = new MicroblogViewHolder();

			viewHolder.imgView = (ImageView) convertView
					.findViewById(R.id.tvDemand_rightImg);
			viewHolder.topTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_centerTop);
			viewHolder.midTextView = (TextView) convertView
					.findViewById(R.id.tvDemand_centerMiddle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MicroblogViewHolder) convertView.getTag();

		}

		// Every field is rebound on each call, so a recycled row shows this position's data and
		// not the row it last held.
		Microblog microblog = (Microblog) viewList.get(position);

		viewHolder.topTextView.setText(microblog.getMicroblogName());

		// Shows the first 10 characters of createTime. A null value shows nothing and a shorter
		// value is shown whole.
		String createTime = microblog.getCreateTime();
		viewHolder.midTextView.setText(createTime == null ? "" : createTime.substring(0,
				Math.min(10, createTime.length())));

		// The image URL is a fixed base followed by getFlagImgBak; loading is handed to
		// ApplicationHelper.fb.display.
		String url = "http://static.example/"
				+ microblog.getFlagImgBak();
		ApplicationHelper.fb.display(viewHolder.imgView, url);

		// Rows whose id differs from currentSelectedId get the not-selected background and the
		// matching row the selected one, so a recycled row never keeps another row's background.
		if (microblog.getMicroblogId().intValue() != currentSelectedId) {
			// tvdemand_content_layout is found on each call because the holder does not cache it.
			convertView.findViewById(R.id.tvdemand_content_layout)
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.details_list_item_not_select));
		} else {
			convertView.findViewById(R.id.tvdemand_content_layout)
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.details_list_item_select));
		}

		return convertView;
	}

}
