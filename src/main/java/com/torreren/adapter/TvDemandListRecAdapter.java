/*
 * Binds ranked ProgramType items to rows of the tvdemand_item_rec layout, adding popularity and
 * interaction counts and a badge on the first three rows. Rows follow the ViewHolder pattern:
 * views are found once when a row is inflated and kept in its tag. The badge depends only on the
 * list position and not on the item. It therefore reflects the order in which items sit in
 * viewList.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.ProgramType;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class TvDemandListRecAdapter extends IPullToRefreshListAdapter<ProgramType>{

	Context context;
	public TvDemandListRecAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		return viewList.get(position).getProgramTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_rec, null);
			viewHolder = new ViewHolder();
			viewHolder.leftView = (ImageView) convertView.findViewById(R.id.tvDemand_left_Img);
			viewHolder.rightView = (ImageView) convertView.findViewById(R.id.tvDemand_right_Img);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.tvDemand_centerTop);
			viewHolder.midTextView = (TextView) convertView.findViewById(R.id.tvDemand_centerMiddle);
			viewHolder.blTextView = (TextView) convertView.findViewById(R.id.tvDemand_list_renqi);
			viewHolder.brTextView = (TextView) convertView.findViewById(R.id.tvDemand_list_hudong);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ProgramType programType = getItem(position);
		viewHolder.topTextView.setText(programType.getItemsName());
		viewHolder.midTextView.setText(programType.getProgramName());
		
		// A null popularity count is shown as 0, and any other value is shown as it is. The
		// interaction count is also shown as 0 when null, but otherwise it goes through
		// CommonUtils.checkNum before display.
		viewHolder.blTextView.setText(programType.getPopularNum() == null ? "0" : programType.getPopularNum());
		viewHolder.brTextView.setText(programType.getInteractiveNum() == null ? "0" : CommonUtils.checkNum(programType.getInteractiveNum()));
		
		String url = "http://s.media.example/" + programType.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.leftView, url);
		
		// Positions 0, 1 and 2 get the paiming1, paiming2 and paiming3 drawables as the badge
		// background and are made visible. Every later position hides the badge with GONE, which
		// matters because a reused top-three row would otherwise keep its badge. For example, a
		// row reused from position 1 for position 7 reaches the default case and loses its badge.
		switch(position){
		case 0:
			viewHolder.rightView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_dsdb_paiming1));
			viewHolder.rightView.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.rightView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_dsdb_paiming2));
			viewHolder.rightView.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.rightView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_dsdb_paiming3));
			viewHolder.rightView.setVisibility(View.VISIBLE);
			break;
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
