/*
 * Displays SearchSubjectItem results in the tvdemand_item_new row: subject name on top, a type
 * label in the middle, and the bottom line hidden. The middle text is built from the subject type
 * name through a fixed three-way mapping. Row views are reused via a ViewHolder in the tag, and
 * row ids are the parsed subject ids.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.SearchSubjectItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SearchSubjectItemAdapter extends IPullToRefreshListAdapter<SearchSubjectItem> {

	public SearchSubjectItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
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
		SearchSubjectItem video = (SearchSubjectItem) viewList.get(position);
		viewHolder.topTextView.setText(video.getSubjectName());
		// Begins with the type label. The names microblog, video and audio each append a subject
		// kind. Any other value, including null, leaves only the label, since the constant-first
		// equals calls do not throw on null.
		String typeName = "类型: ";
		if ("microblog".equals(video.getSubjectTypeName())) {
			typeName += "第一资讯专题";
		} else if ("video".equals(video.getSubjectTypeName())) {
			typeName += "视频专题";
		} else if ("audio".equals(video.getSubjectTypeName())) {
			typeName += "音频专题";
		}
		viewHolder.midTextView.setText(typeName);
		// The bottom line is hidden on every bind, so recycled rows stay consistent.
		viewHolder.botTextView.setVisibility(View.GONE);
		String url = "http://img.tvportal.example/" + video.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

	@Override
	public long getItemId(int i) {
		// Fails with NumberFormatException when the subject id is null or not a decimal number.
		return Long.parseLong(viewList.get(i).getSubjectId());
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView, midTextView, botTextView;
	}

}
