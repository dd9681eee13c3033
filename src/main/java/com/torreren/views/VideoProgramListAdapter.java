/*
 * Renders the episode rows of a program-list popup, showing each video's name and play time and
 * colouring the row that matches the selected video id. Tapping a row checks the network through
 * the hosting activity, closes the popup and passes the video to the owning fragment. programType
 * decides which fragment type that fragment is cast to. The context must be a BaseActivity, and
 * the fragment must match the given type.
 */
package com.torreren.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.pojos.Video;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

class VideoProgramListAdapter extends IPullToRefreshListAdapter<Video> {

	/**
	 * -1 means no selection; getView compares each row's video id with this value.
	 */
	private int selectedVideoId = -1;
	private Context mContext;
	private ProgramListPopupWindow popWindow;
	private String programType;
	private BaseFragment nowFragment;

	public VideoProgramListAdapter(Context context,
			ProgramListPopupWindow programWindow, String type,
			BaseFragment fragment) {
		super(context);
		this.mContext = context;
		this.popWindow = programWindow;
		this.programType = type;
		this.nowFragment = fragment;
	}

	@Override
	public long getItemId(int position) {
		// Returns the video's own id, so ids follow the videos rather than row positions.
		return getItem(position).getVideoId();
	}

	public void setSelect(int videoId) {
		// Only records the id; rows change colour the next time getView runs for them.
		selectedVideoId = videoId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoViewHolder viewHolder;
		// Rows are recycled: a new row is inflated, and its views are cached in a holder tag, only
		// when no convertView is given.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.program_relative_list_item_in_player,
							null);
			viewHolder = new VideoViewHolder();
			viewHolder.videoContainer = (RelativeLayout) convertView
					.findViewById(R.id.program_relative_item_in_player_container);
			viewHolder.videoTime = (TextView) convertView
					.findViewById(R.id.videoUpdateDate);
			viewHolder.videoName = (TextView) convertView
					.findViewById(R.id.videoName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VideoViewHolder) convertView.getTag();
		}

		final Video video = getItem(position);
		viewHolder.videoName.setText(video.getVideoName());
		viewHolder.videoTime.setText(video.getPlayTime());

		// Both texts are coloured in both branches, so a recycled row does not keep the highlight
		// from a previous row.
		if (selectedVideoId == video.getVideoId()) {
			viewHolder.videoName.setTextColor(Color.parseColor("#ff7200"));
			viewHolder.videoTime.setTextColor(Color.parseColor("#ff7200"));
		} else {
			viewHolder.videoName.setTextColor(Color.parseColor("#666666"));
			viewHolder.videoTime.setTextColor(Color.parseColor("#666666"));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without network only a toast is shown and the popup stays open.
				if (!((BaseActivity) mContext).isNetOk()) {
					ToaskShow.showToast(mContext, mContext.getResources()
							.getString(R.string.net_no_tip),Toast.LENGTH_LONG);
				} else {
					popWindow.dismiss();
					// programType picks the fragment cast; any other type only dismisses the
					// popup.
					if ("netVideo".equals(programType)) {
						((NetVideoDetailFragment) nowFragment)
								.changeVideo(video);
					} else if ("video".equals(programType)) {
						((TvDemandDetailsFragment) nowFragment)
								.changeVideo(video);
					}
				}
			}
		});

		
		return convertView;
	}

	public final class VideoViewHolder {
		public RelativeLayout videoContainer;
		public TextView videoName, videoTime;
	}
}
