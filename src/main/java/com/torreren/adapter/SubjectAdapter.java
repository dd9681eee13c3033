/*
 * Lists Subject records in the tvdemand_item_new row, showing name, image and a kind label, with
 * the bottom line hidden. The kind label is built by folding the subject type name into one of
 * four words and appending a fixed suffix. Views are reused through a tag-held ViewHolder. Row ids
 * come from each subject's id.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Subject;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SubjectAdapter extends IPullToRefreshListAdapter<Subject> {

	public SubjectAdapter(Context context) {
		super(context);
	}

	static class ViewHolder {
		ImageView imgView;
		TextView topTextView, midTextView, botTextView;
	}

	@Override
	public long getItemId(int position) {
		// The subject id's intValue() result is widened to long for the row id.
		return viewList.get(position).getSubjectId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tvdemand_item_new, null);
			viewHolder = new ViewHolder();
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
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bottom line is hidden before binding on every call, so a reused row never shows it.
		viewHolder.botTextView.setVisibility(View.GONE);
		// The item is read through the inherited getItem instead of viewList, then cast to
		// Subject.
		Subject subject = (Subject) getItem(position);
		viewHolder.topTextView.setText(subject.getSubjectName());
		String type = subject.getSubjectTypeName();
		String typeName = "";
		// Two source types map to each of the video and audio words. An unknown or null type
		// leaves typeName empty, so the line shows only the suffix; for example, "music" yields
		// the audio word plus the suffix.
		if ("video".equals(type) || "netVideo".equals(type)) {
			typeName = "视频";
		} else if ("audio".equals(type) || "music".equals(type)) {
			typeName = "音频";
		} else if ("book".equals(type)) {
			typeName = "图书";
		} else if ("microblog".equals(type)){ 
			typeName = "第一资讯";
		}
		viewHolder.midTextView.setText(typeName + "专题");
		// Joins the fixed host prefix with the subject's flag image path before calling
		// ApplicationHelper.fb.
		String url = "http://img.tvportal.example/" + subject.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

}
