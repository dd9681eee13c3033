/*
 * Binds ProgramType items to rows of the tvdemand_item_new layout: an image on the left and three
 * text lines for the item name, the program name and the play time. getView reuses a recycled
 * row's cached ViewHolder when one is passed, and otherwise inflates a new row and caches its
 * views. Each call rewrites all four views from getItem(position).
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.ProgramType;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class TvDemandListNewAdapter extends IPullToRefreshListAdapter<ProgramType>{

	Context context;
	public TvDemandListNewAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the program type id of the item at this position.
		return viewList.get(position).getProgramTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_new, null);
			viewHolder = new ViewHolder();
			viewHolder.leftView = (ImageView) convertView.findViewById(R.id.tvDemand_left_Img);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.tvDemand_center_top);
			viewHolder.midTextView = (TextView) convertView.findViewById(R.id.tvDemand_center_middle);
			viewHolder.btTextView = (TextView) convertView.findViewById(R.id.tvDemand_center_bottom);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Unlike the Video adapters, this code never changes visibility, so all three text lines
		// stay shown even when a value is missing.
		ProgramType programType = getItem(position);
		viewHolder.topTextView.setText(programType.getItemsName());
		viewHolder.midTextView.setText(programType.getProgramName());
		viewHolder.btTextView.setText(programType.getPlayTime());
		String url = "http://s.media.example/" + programType.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.leftView, url);
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView leftView;
		TextView topTextView;
		TextView midTextView;
		TextView btTextView;
	}
}
