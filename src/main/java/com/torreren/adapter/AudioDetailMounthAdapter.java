/*
 * Fills one row per Audio with its play time and paints the row at the stored focus index in the
 * selected color and every other row in the unselected color. setForcused moves the highlight, and
 * a row shows the new color only when getView runs for it again.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.pojos.Audio;
import com.pelredex.dyst.R;

public class AudioDetailMounthAdapter extends IPullToRefreshListAdapter<Audio> {
	/**
	 * Starts at 0, so the first row is highlighted until setForcused is called.
	 */
	private int curForcused=0;

	public AudioDetailMounthAdapter(Context context) {
		super(context);
		this.context=context;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MounthView  holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.month_content, null);
			holder=new MounthView();
			holder.commonSelLayout =(RelativeLayout)convertView.findViewById(R.id.common_sel_layout);
			holder.commonSelName =(TextView)convertView.findViewById(R.id.common_sel_name);
			convertView.setTag(holder);
		}else{
			holder=(MounthView)convertView.getTag();
		}
		
		final Audio month=viewList.get(position);
		holder.commonSelName.setText(month.getPlayTime());
		holder.commonSelName.setVisibility(View.VISIBLE);
		
		// Both branches set a color, so a recycled view never keeps another row's highlight.
		if (curForcused==position) {
			holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.common_sort_text_sel));
		}else{
			holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.not_selected));
		}
		return convertView;
	}
	
	public void setForcused(int position){
		curForcused=position;
	}

	static class MounthView {
		RelativeLayout  commonSelLayout;
		TextView  commonSelName;
	}
}
