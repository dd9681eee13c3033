/*
 * Lists Audio entries of a subject as rows with an image, the audio name and its son type string,
 * inflated from the subjectvideo_item layout. The viewList and inflater are inherited from
 * IPullToRefreshListAdapter. A ViewHolder in the view tag lets recycled rows skip findViewById.
 * Row ids are the audio ids.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Audio;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SubjectDetailsAudioAdapter extends
		IPullToRefreshListAdapter<Audio> {
	public SubjectDetailsAudioAdapter(Context context) {
		super(context);
	}
	@Override
	public long getItemId(int position) {
		// The audio id's intValue() result is widened to long and used as the row id.
		return viewList.get(position).getAudioId().intValue();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Only the image and two text views of this layout are looked up and bound.
			convertView = inflater.inflate(R.layout.subjectvideo_item, null);
			holder = new ViewHolder();
			holder.imgview = (ImageView) convertView.findViewById(R.id.subject_videoItemImg);
			holder.centerTopContent = (TextView) convertView.findViewById(R.id.subject_videoTopText);
			holder.centerMiddleContent = (TextView) convertView.findViewById(R.id.subject_videoMiddleText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 根据Audio对象设置相应的值
		Audio audio = (Audio) viewList.get(position);
		String url = "http://img.tvportal.example/" + audio.getAudioImg();
		// The image is forced VISIBLE on every bind, so it shows whatever state the reused row had
		// before.
		holder.imgview.setVisibility(View.VISIBLE);
		ApplicationHelper.fb.display(holder.imgview, url);
		holder.centerTopContent.setText(audio.getAudioName());
		// The middle line shows getSonTypeString() as returned, with no label or null fallback.
		holder.centerMiddleContent.setText(audio.getSonTypeString());
		return convertView;
	}
	static class ViewHolder {
		ImageView imgview;
		TextView centerTopContent,centerMiddleContent;
	}
	
}
