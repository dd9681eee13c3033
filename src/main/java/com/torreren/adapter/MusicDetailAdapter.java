/*
 * Lists Audio entries with name and singer and marks one selected audio. setSelection stores the
 * id and triggers a redraw. getView compares each row's audio id with the stored id to pick the
 * marker visibility, background and text colours.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.pojos.Audio;
import com.pelredex.dyst.R;

public class MusicDetailAdapter extends IPullToRefreshListAdapter<Audio> {
	/**
	 * -1 means nothing is selected. Since setSelection ignores negative ids, the selection can be
	 * moved through that method but never set back to none.
	 */
	private long currentSelectedAudioID=-1;
	public MusicDetailAdapter(Context context) {
		super(context);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the audio id's int value widened to long.
		return viewList.get(position).getAudioId().intValue();
	}
	/**
	 * For a non-negative id, stores it and calls notifyDataSetChanged, so visible rows run getView
	 * again with the new selection; a negative id changes nothing.
	 */
	public void setSelection(long audioID){
		if(audioID>=0){
			this.currentSelectedAudioID=audioID;
			notifyDataSetChanged();
		}
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Audio music = getItem(position);
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(
					R.layout.item_music_detail, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.music_detail_item_name);
			viewHolder.singer = (TextView) convertView
					.findViewById(R.id.music_detail_item_singer);
			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.title.setText(music.getAudioName());
		// A null or empty singer shows "--" in place of a name.
		if (music.getSinger() != null && !music.getSinger().equals("")) {
			viewHolder.singer.setText(music.getSinger());
		} else {
			viewHolder.singer.setText("--");
		}
		// Both branches set the marker visibility, the background and both text colours, so a
		// recycled row never keeps the selected look. The comparison uses the audio id's int
		// value, like getItemId.
		if (currentSelectedAudioID == music.getAudioId().intValue()) {
			convertView.findViewById(R.id.music_now_selected).setVisibility(
					View.VISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.common_detail_list_notsel));
			viewHolder.title.setTextColor(context.getResources().getColor(
					R.color.audio_details_selectColor));
			viewHolder.singer.setTextColor(context.getResources().getColor(
					R.color.audio_details_selectColor));
		} else {
			convertView.findViewById(R.id.music_now_selected).setVisibility(
					View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.common_detail_list_sel));
			viewHolder.title.setTextColor(context.getResources().getColor(
					R.color.book_name));
			viewHolder.singer.setTextColor(context.getResources().getColor(
					R.color.book_name));
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView singer;
	}
}
