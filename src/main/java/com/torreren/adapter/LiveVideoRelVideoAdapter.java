/*
 * Lists videos related to a live program. Each row shows the item name, the program name, an
 * update-time line and an image loaded from a fixed host URL plus the item's image path. Row ids
 * and the highlight both come from the item's programId string. The highlighted row is the one
 * whose numeric programId equals the inherited currentSelectedId, so redrawing after that value
 * changes moves the highlight.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.LiveVideoRelVideo;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

/**
 * 直播详情的关联视频
 */
public class LiveVideoRelVideoAdapter extends IPullToRefreshListAdapter<LiveVideoRelVideo>
{
	public LiveVideoRelVideoAdapter(Context context)
	{
		super(context);
	}

	@Override
	public long getItemId(int i)
	{
		// The id is programId parsed as a long. A null value, an empty string or the literal string "null" gives 0;
		// any other non-numeric value throws NumberFormatException.
		return viewList.get(i).getProgramId() != null && !"null".equals(viewList.get(i).getProgramId())
				&& !"".equals(viewList.get(i).getProgramId()) ? Long
				.parseLong(viewList.get(i).getProgramId()) : 0;
	}

	static class ViewHolder
	{
		ImageView imgView;
		TextView topTextView;
		TextView midTextView;
		TextView botTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.common_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.tvDemand_rightImg);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.tvDemand_centerTop);
			viewHolder.midTextView = ((TextView) convertView.findViewById(R.id.tvDemand_centerMiddle));
			viewHolder.botTextView = (TextView) convertView.findViewById(R.id.tvDemand_centerBottom);
			convertView.setTag(viewHolder); // 设置此convertView的viewHolder
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();// 获取convertView的viewHolder
		}
		LiveVideoRelVideo lvrv = viewList.get(position);
		viewHolder.topTextView.setText(lvrv.getItemsName());
		viewHolder.midTextView.setText(lvrv.getProgramName());

		// A null play time, or the literal string "null", leaves only the label, so no "null" text
		// is shown.
		if (lvrv.getPlayTime() != null && !"null".equals(lvrv.getPlayTime()))
			viewHolder.botTextView.setText("更新时间：" + lvrv.getPlayTime());
		else
			viewHolder.botTextView.setText("更新时间：");

		viewHolder.botTextView.setVisibility(View.VISIBLE);

		String url = "http://s.media.example/" + lvrv.getFlagImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);

		// Rows whose programId is null, empty or the literal string "null" are shown as not
		// selected.
		if (lvrv.getProgramId() != null && !"".equals(lvrv.getProgramId()) && !"null".equals(lvrv.getProgramId()))
		{
			// Integer.valueOf throws NumberFormatException for a non-numeric id, as getItemId
			// does. For example, programId "42" with currentSelectedId 42 gets the selected
			// drawable, and every other numeric id gets the unselected one. The testtest view is
			// made transparent in every branch; only the content layout background differs.
			if (Integer.valueOf(lvrv.getProgramId()) == currentSelectedId)
			{
				convertView.findViewById(R.id.testtest).setBackgroundColor(
						context.getResources().getColor(R.color.transparent));
				convertView.findViewById(R.id.tvdemand_content_layout).setBackgroundDrawable(
						context.getResources().getDrawable(R.drawable.details_list_item_select));
			}
			else
			{
				convertView.findViewById(R.id.testtest).setBackgroundColor(
						context.getResources().getColor(R.color.transparent));
				convertView.findViewById(R.id.tvdemand_content_layout).setBackgroundDrawable(
						context.getResources().getDrawable(R.drawable.details_list_item_not_select));
			}
		}
		else
		{
			convertView.findViewById(R.id.testtest).setBackgroundColor(
					context.getResources().getColor(R.color.transparent));
			convertView.findViewById(R.id.tvdemand_content_layout).setBackgroundDrawable(
					context.getResources().getDrawable(R.drawable.details_list_item_not_select));
		}

		return convertView;
	}
}
