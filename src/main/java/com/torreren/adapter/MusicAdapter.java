/*
 * Lists ProgramType entries as music rows with an image, a name and an optional update-time line,
 * reading items through the inherited getItem. A row is inflated and given its ViewHolder only
 * when no recycled view is supplied. Both paths then read the holder back from the tag and rebind
 * all three views.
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

public class MusicAdapter extends IPullToRefreshListAdapter<ProgramType> {

	public MusicAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the program type id.
		return viewList.get(position).getProgramTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the recycle check, since both paths bind the same item.
		ProgramType music = getItem(position);
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(R.layout.item_music,
					null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.musicImg = (ImageView) convertView
					.findViewById(R.id.music_item_img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.music_item_title);
			viewHolder.updateTime = (TextView) convertView
					.findViewById(R.id.music_item_update_time);
			convertView.setTag(viewHolder);
		}
		// Read from the tag on both paths; a fresh row has just had its holder stored there.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		String url = "http://static.example/" + music.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.musicImg, url);
		viewHolder.title.setText(music.getItemsName());
		// A null play time clears the text, so a recycled row does not keep the previous label;
		// otherwise the play time is shown after a fixed prefix.
		if (music.getPlayTime() == null) {
			viewHolder.updateTime.setText("");
		} else {
			viewHolder.updateTime.setText("更新时间:" + music.getPlayTime());
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView musicImg;
		public TextView title;
		public TextView updateTime;
	}
}
