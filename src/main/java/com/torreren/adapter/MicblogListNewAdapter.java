/*
 * Shows Microblog items from the inherited viewList in the tvdemand_item_new layout: the name on
 * top, the type name in the middle and a shortened create time at the bottom. A flag image is
 * loaded through ApplicationHelper.fb. Optional fields hide their views when absent. Each branch
 * sets visibility both ways, so a recycled row does not carry over another row's hidden or shown
 * state.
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

public class MicblogListNewAdapter extends IPullToRefreshListAdapter<Microblog> {

	class MicroblogViewHolder {
		ImageView imgView;
		TextView topTextView;
		TextView midTextView;
		TextView botTextView;
	}

	public MicblogListNewAdapter(Context context) {
		super(context);
	}

	/**
	 * The row id is the microblog id's int value widened to long.
	 */
	@Override
	public long getItemId(int position) {
		return viewList.get(position).getMicroblogId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Child views are found only when a row is first inflated; recycled rows reuse the holder
		// from their tag.
		MicroblogViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_new, null);
			viewHolder = new MicroblogViewHolder();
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
			viewHolder = (MicroblogViewHolder) convertView.getTag();

		}

		Microblog microblog = (Microblog) viewList.get(position);

		viewHolder.topTextView
				.setText(microblog.getMicroblogName());
		// A null or empty type name removes the middle line with GONE, so the layout closes the
		// gap.
		if (microblog.getMicroblogTypeName() == null
				|| "".equals(microblog.getMicroblogTypeName())) {
			viewHolder.midTextView.setVisibility(View.GONE);
		} else {
			viewHolder.midTextView.setVisibility(View.VISIBLE);
			viewHolder.midTextView.setText(microblog.getMicroblogTypeName());
		}

		// A null create time hides the bottom line entirely instead of showing an empty one.
		if (microblog.getCreateTime() != null) {
			viewHolder.botTextView.setVisibility(View.VISIBLE);
			// Keeps at most 10 characters: a 19-character time shows its first 10, while an
			// 8-character one is shown whole.
			viewHolder.botTextView.setText((microblog.getCreateTime().length() > 10 ? microblog
					.getCreateTime().subSequence(0, 10) : microblog
					.getCreateTime()));
		} else {
			viewHolder.botTextView.setVisibility(View.GONE);
		}

		String url = "http://static.example/"
				+ microblog.getFlagImgBak();
		ApplicationHelper.fb.display(viewHolder.imgView, url);

		return convertView;
	}

}
