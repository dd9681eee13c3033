/*
 * Lists Audio items by name and play time. The item whose id equals the inherited
 * currentSelectedId gets a visible marker, a different background and the select text color. Row
 * ids are the audio ids, not positions.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.pojos.Audio;
import com.pelredex.dyst.R;

public class AudioDetailRelAdapter extends IPullToRefreshListAdapter<Audio> {
	public AudioDetailRelAdapter(Context context) {
		super(context);
	}
	
	@Override
	public long getItemId(int position) {
		return viewList.get(position).getAudioId();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		ViewHolder  vh;
		if(convertView==null){
			// A new row is inflated only when there is no view to recycle, and its two text views
			// are cached in the holder tag so reuse skips the lookups.
			convertView=inflater.inflate(R.layout.item_music_detail, null);
			vh=new ViewHolder();
			vh.topTextView = (TextView) convertView.findViewById(R.id.music_detail_item_name);
			vh.midTextView = (TextView) convertView.findViewById(R.id.music_detail_item_singer);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		
		final Audio audio=viewList.get(position);
		vh.topTextView.setText(audio.getAudioName());
		vh.midTextView.setText(audio.getPlayTime());
		// The match is made by id through intValue, so the highlight follows the audio rather than
		// a position. Both branches set the marker, the background and both text colors, so a
		// recycled row carries no state from an earlier item.
		if (audio.getAudioId().intValue()==currentSelectedId) {
			convertView.findViewById(R.id.music_now_selected).setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.common_detail_list_notsel));
			vh.midTextView.setTextColor(context.getResources().getColor(R.color.audio_details_selectColor));
			vh.topTextView.setTextColor(context.getResources().getColor(R.color.audio_details_selectColor));
		}else{
			
			convertView.findViewById(R.id.music_now_selected).setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.common_detail_list_sel));
			vh.midTextView.setTextColor(context.getResources().getColor(R.color.book_name));
			vh.topTextView.setTextColor(context.getResources().getColor(R.color.book_name));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView topTextView;
		TextView midTextView;
	}


}
