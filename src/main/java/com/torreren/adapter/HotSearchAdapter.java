/*
 * Shows the content text of each CustomerSearch as one row in a list of hot searches. The list
 * starts empty and is replaced as a whole through setmHotSearchList. getmHotSearchList returns the
 * live list, so edits made through it change what the adapter shows on the next refresh.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreren.pojos.CustomerSearch;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends BaseAdapter {

	private List<CustomerSearch> mHotSearchList=new ArrayList<CustomerSearch>();
	private LayoutInflater inflater;
	
	public HotSearchAdapter(Context context) 
	{
		super();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mHotSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotSearchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		ViewGroup layout=(ViewGroup)inflater.inflate(R.layout.hotsearch_item, null);
		TextView tittle=(TextView)layout.findViewById(R.id.hotsearch_tittle);
		tittle.setText(mHotSearchList.get(position).getContent());
		
		return layout;
	}

	/**
	 * @return the mHotSearchList
	 */
	public List<CustomerSearch> getmHotSearchList() {
		return mHotSearchList;
	}

	/**
	 * @param mHotSearchList the mHotSearchList to set
	 */
	public void setmHotSearchList(List<CustomerSearch> mHotSearchList) {
		this.mHotSearchList = mHotSearchList;
	}

	
	
}
