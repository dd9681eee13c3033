/*
 * Binds each ProgramType to a row with an image and three text lines: items name, program name and
 * play time. The image view and a URL made of a fixed host prefix plus the item's flag image path
 * are passed to ApplicationHelper.fb.display. Row ids are program type ids.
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

public class AudioListAdapter extends IPullToRefreshListAdapter<ProgramType> {
	Context context;


	public AudioListAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public long getItemId(int position) {
		return viewList.get(position).getProgramTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The four child views are looked up once per inflated row and cached in the holder; a
		// recycled row reads them back from its tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.tvdemand_item_new, null);
			holder=new ViewHolder();
			holder.leftView=(ImageView)convertView.findViewById(R.id.tvDemand_left_Img);
			holder.topTextView=(TextView)convertView.findViewById(R.id.tvDemand_center_top);
			holder.midTextView=(TextView)convertView.findViewById(R.id.tvDemand_center_middle);
			holder.btTextView=(TextView)convertView.findViewById(R.id.tvDemand_center_bottom);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final ProgramType programType=getItem(position) ;
		holder.topTextView.setText(programType.getItemsName());
		holder.midTextView.setText(programType.getProgramName());
		holder.btTextView.setText(programType.getPlayTime());
		// The URL is rebuilt on every bind, so a recycled row is always given its current item's
		// image path.
		final String url=   "http://s.allook.cn/"+programType.getFlagImg();
		ApplicationHelper.fb.display(holder.leftView , url);
		return convertView;
	}

	 class ViewHolder {
		ImageView leftView;
		TextView topTextView;
		TextView midTextView;
		TextView btTextView;
	}

}
