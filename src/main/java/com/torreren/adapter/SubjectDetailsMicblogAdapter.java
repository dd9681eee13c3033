/*
 * Binds Microblog items to rows of the subjectvideo_item layout for a pull-to-refresh list.
 * getView inflates a row only when no recycled view is passed, keeps its three child views in a
 * MicroblogViewHolder stored as the row's tag, and then refills every shown field from the item at
 * that position. This keeps a reused row from showing text or visibility left over from an earlier
 * item.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Microblog;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SubjectDetailsMicblogAdapter extends IPullToRefreshListAdapter<Microblog>
{
    public SubjectDetailsMicblogAdapter(Context context)
    {
        super(context);
    }
    
    @Override
	public long getItemId(int position)
	{
		// The row id is the microblog's own id, not its position in viewList.
		return viewList.get(position).getMicroblogId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MicroblogViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.subjectvideo_item, null);
			viewHolder = new MicroblogViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.subject_videoItemImg);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.subject_videoTopText);
			viewHolder.midTextView = (TextView) convertView.findViewById(R.id.subject_videoMiddleText);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (MicroblogViewHolder) convertView.getTag();
		}

		Microblog microblog = (Microblog) viewList.get(position);

		viewHolder.topTextView.setText(microblog.getMicroblogName());
		
		// A null or empty type name hides the middle line with GONE, which also frees its space.
		// The else branch is needed because a reused row may have been made visible for an earlier
		// item.
		if(microblog.getMicroblogTypeName() != null && !"".equals(microblog.getMicroblogTypeName())){
			viewHolder.midTextView.setText(microblog.getMicroblogTypeName());
			viewHolder.midTextView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.midTextView.setVisibility(View.GONE);
		}

		// The image path is appended to a fixed host prefix, and the result is handed with the
		// image view to ApplicationHelper.fb.display. A null path becomes the literal text null at
		// the end of the string.
		String url = "http://s.media.example/" + microblog.getFlagImgBak();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}
	
	class MicroblogViewHolder
	{
		ImageView imgView;
		TextView topTextView;
		TextView midTextView;
	}
}
