/*
 * Binds Video items to rows of the subjectvideo_item layout, showing an image, the video name and,
 * when present, the program name. Child views are looked up once for each inflated row and kept in
 * a static ViewHolder set as the row's tag. A reused row takes that cached holder, and each call
 * rewrites its fields from the video at the given position.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Video;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SubjectDetailsVideoAdapter extends IPullToRefreshListAdapter<Video> {

	public SubjectDetailsVideoAdapter(Context context) {
		super(context);
	}
	@Override
	public long getItemId(int position) {
		// The row id comes from the Video itself. Because getVideoId is later read with intValue,
		// it is an Integer, so a null id fails here on unboxing.
		return ((Video) viewList.get(position)).getVideoId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subjectvideo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgview = (ImageView) convertView.findViewById(R.id.subject_videoItemImg);
			viewHolder.centerTopContent = (TextView) convertView.findViewById(R.id.subject_videoTopText);
			viewHolder.centerMiddleContent = (TextView) convertView.findViewById(R.id.subject_videoMiddleText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		Video video = (Video) viewList.get(position);
		String url = "http://s.media.example/" + video.getVideoImg();
		
		// Visibility is set back to VISIBLE on every bind, so a reused row shows its image
		// whatever state an earlier bind left it in.
		viewHolder.imgview.setVisibility(View.VISIBLE);
		ApplicationHelper.fb.display(viewHolder.imgview, url);
		
		viewHolder.centerTopContent.setText(video.getVideoName());
		
		// A null or empty program name collapses the middle line with GONE. Otherwise the line is
		// filled and made visible again, which matters for reused rows.
		if(video.getProgramName() != null && !"".equals(video.getProgramName())){
			viewHolder.centerMiddleContent.setText(video.getProgramName());
			viewHolder.centerMiddleContent.setVisibility(View.VISIBLE);
		}else{
			viewHolder.centerMiddleContent.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgview;
		TextView centerTopContent;
		TextView centerMiddleContent;
	}
}
