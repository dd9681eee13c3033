/*
 * Shows ranked Microblog rows in the tvdemand_item_rec layout, with the name, an optional type
 * name, two counters and a flag image on the left. A rank badge on the right marks the first three
 * positions. The badge follows list position, not any field of the item, so the order of the
 * inherited viewList decides which entries are marked. View lookups happen once per inflated row
 * through the holder stored in the row's tag.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Microblog;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class MicblogListRecAdapter extends IPullToRefreshListAdapter<Microblog> {

	/**
	 * Holder for the six child views found in tvdemand_item_rec.
	 */
	class MicroblogViewHolder {
		ImageView leftView;
		ImageView rightView;
		TextView topTextView;
		TextView midTextView;
		TextView blTextView;
		TextView brTextView;
	}

	public MicblogListRecAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the microblog id's int value widened to long.
		return viewList.get(position).getMicroblogId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MicroblogViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_rec, null);
			viewHolder = new MicroblogViewHolder();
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
			viewHolder = (MicroblogViewHolder) convertView.getTag();
		}

		Microblog microblog = (Microblog) viewList.get(position);

		viewHolder.topTextView.setText(microblog.getMicroblogName());
		// A null popularity count shows "0"; any other value is shown as given.
		viewHolder.blTextView
				.setText(microblog.getPopularNum() == null ? "0" : microblog
						.getPopularNum());
		// A null interaction count shows "0"; otherwise the value passes through
		// CommonUtils.checkNum before display.
		viewHolder.brTextView
				.setText(microblog.getInteractiveNum() == null ? "0"
						: CommonUtils.checkNum(microblog.getInteractiveNum()));
		// A null or empty type name hides the middle line. A set one is shown and made visible
		// again, in case the recycled row had hidden it.
		if (microblog.getMicroblogTypeName() == null
				|| "".equals(microblog.getMicroblogTypeName())) {
			viewHolder.midTextView.setVisibility(View.GONE);
		} else {
			viewHolder.midTextView.setText(microblog.getMicroblogTypeName());
			viewHolder.midTextView.setVisibility(View.VISIBLE);
		}

		String url = "http://static.example/"
				+ microblog.getFlagImgBak();
		ApplicationHelper.fb.display(viewHolder.leftView, url);

		// Rank badges for the top three entries
		switch (position) {
		// Positions 0, 1 and 2 get the first, second and third badge image and make the badge
		// visible.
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
		// Every later position hides the badge, which also clears a badge left on a recycled row
		// that last showed position 0 to 2.
		default:
			viewHolder.rightView.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

}
