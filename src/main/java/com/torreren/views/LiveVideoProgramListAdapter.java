/*
 * Binds one schedule row in the player's program list, showing the program name, start time and a
 * status label. The label is hidden for users who are not logged in. For logged-in users it is
 * hidden on rows that can be reserved or are already reserved. On rows marked as on now or up
 * next, the label text, its visibility and the row colours are then set from those flags.
 */
package com.torreren.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.BroadcastProgramRealation;
import com.pelredex.dyst.R;

/**
 * The context passed in must be a BaseActivity, because getView casts it to check whether the user
 * is logged in.
 */
class LiveVideoProgramListAdapter extends IPullToRefreshListAdapter<BroadcastProgramRealation> {
			private  Context mContext;
			public LiveVideoProgramListAdapter(Context context) {
		        super(context);
		        mContext=context;
		}
			
			@Override
			public long getItemId(int position) {
				return getItem(position).getBroadcastProgramRealationId().intValue();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// A new row is inflated on every call and convertView is never reused.
				View listRow = inflater.inflate(R.layout.program_list_item_in_player, null);
				TextView liveTime = (TextView)listRow.findViewById(R.id.liveTime);//节目时间
				TextView liveName = (TextView)listRow.findViewById(R.id.liveName);//节目名
				TextView livePlayStatus = (TextView)listRow.findViewById(R.id.livePlayStatus);//节目播放状态
				BroadcastProgramRealation liveVideo = getItem(position);
				liveName.setText(liveVideo.getProgramName());
				liveTime.setText(liveVideo.getLiveTime());
				// If a logged-in user's row has neither flag set, the label keeps the visibility
				// it has in the layout.
				if(((BaseActivity)mContext).isLogined()){
					if("true".equals(liveVideo.getIsCanTip())){
						//可以预约
						livePlayStatus.setVisibility(View.GONE);
					}else if("true".equals(liveVideo.getIsTip())){
						//已经预约过
						livePlayStatus.setVisibility(View.GONE);
					}
				}else{
					livePlayStatus.setVisibility(View.GONE);
				}
				// These flags override the hiding above, so a row on now or up next always shows
				// its label, in orange or grey.
				if("true".equals(liveVideo.getIsNowBroadcast())){
					livePlayStatus.setText("正在播放");
					livePlayStatus.setVisibility(View.VISIBLE);
					livePlayStatus.setTextColor(Color.parseColor("#ff7200"));
					liveTime.setTextColor(Color.parseColor("#ff7200"));
					liveName.setTextColor(Color.parseColor("#ff7200"));
				}else if("true".equals(liveVideo.getIsNextBroadcast())){
					livePlayStatus.setText("即将播放");
					livePlayStatus.setVisibility(View.VISIBLE);
					livePlayStatus.setTextColor(Color.parseColor("#666666"));
					liveTime.setTextColor(Color.parseColor("#666666"));
					liveName.setTextColor(Color.parseColor("#666666"));
				}
				return listRow;
			}

		
		}
