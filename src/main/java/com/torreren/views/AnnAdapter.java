/*
 * Supplies announcement rows to a list: each row shows the announcement title after a fixed
 * prefix, and tapping a row opens an AnnoucementDetailsFragment through the hosting BaseActivity.
 * The list is set from outside through setmList, and notifyDataSetChanged must follow for the rows
 * to refresh.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AnnoucementDetailsFragment;
import com.torreren.pojos.Announcement;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告适配器
 */
class AnnAdapter extends BaseAdapter{
	private Context mContext;
	private List<Announcement> mList = new ArrayList<Announcement>();
	private LayoutInflater inflater;

	public AnnAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.annunce_item, null);
		TextView view = (TextView) container.findViewById(R.id.annunce_item_tittle);
		final Announcement tempNotice = mList.get(position);
		view.setText("公告："+tempNotice.getTitle());
		view.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Context given to the constructor must be a BaseActivity, otherwise this cast
				// fails when a row is tapped.
				BaseActivity baseActivity = (BaseActivity) mContext;
				Bundle moreArg = new Bundle();
				// The id travels as a string under the "annId" key in the fragment's arguments.
				moreArg.putString("annId", ""+tempNotice.getAnnouncementId());
				AnnoucementDetailsFragment moreFragment = new AnnoucementDetailsFragment();
				moreFragment.setArguments(moreArg);
				baseActivity.loadFragment(moreFragment, true);
			}
		});
		return container;
	}

	public List<Announcement> getmList() {
		return mList;
	}

	public void setmList(List<Announcement> mList) {
		// Stores the caller's list by reference, so later changes to that list show up after the
		// next notifyDataSetChanged.
		this.mList = mList;
	}
}
