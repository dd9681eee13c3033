/*
 * Lists Video items as single text rows showing each play time, with one row drawn in the selected
 * color. curForcused holds the highlighted position and setForcused changes it. getView reads that
 * value only when a row is bound, so rows already on screen keep their old color until they are
 * bound again.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.pojos.Video;
import com.pelredex.dyst.R;

public class TvDemandMounthAdapter extends IPullToRefreshListAdapter<Video> {
	
	private Context context;
	
	/**
	 * Position of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setForcused is called.
	 */
	private int curForcused = 0;
	
	public TvDemandMounthAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not follow an item if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MounthView mounthView;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.month_content, null);
			mounthView = new MounthView();
			mounthView.commonSelLayout = (RelativeLayout) convertView.findViewById(R.id.common_sel_layout);
			mounthView.commonSelName = (TextView) convertView.findViewById(R.id.common_sel_name);
			convertView.setTag(mounthView);
		}else {
			mounthView = (MounthView) convertView.getTag();
		}
		
		Video video = viewList.get(position);
		mounthView.commonSelName.setText(video.getPlayTime());
		mounthView.commonSelName.setVisibility(View.VISIBLE);
		
		// Both branches set a color, so a reused row never keeps the selected color of the row it
		// last showed. For example, with curForcused at 2, a view moved from position 2 to 5 gets
		// the not_selected color.
		if(curForcused == position){
			mounthView.commonSelName.setTextColor(mounthView.commonSelName.getResources().getColor(R.color.common_sort_text_sel));
		}else{
			mounthView.commonSelName.setTextColor(mounthView.commonSelName.getResources().getColor(R.color.not_selected));
		}

		return convertView;
	}
	
	static class MounthView {
		RelativeLayout commonSelLayout;
		TextView commonSelName;
	}

	public void setForcused(int forcused) {
		this.curForcused = forcused;
	}

}
