/*
 * Supplies cells for share buttons, each showing an icon and a label taken from a ShareButtonItem
 * in a list that callers can replace.
 */
package com.torreren.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

class ShareButtonAdapter extends BaseAdapter {

	private Context 					mContext;
	private LayoutInflater				inflater;
	private List<ShareButtonItem> 		shareButtonList = new ArrayList<ShareButtonItem>();
	public ShareButtonAdapter(Context context){
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return shareButtonList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareButtonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh cell is inflated on every call; convertView is not reused.
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.share_popupwindow_item, null);
		ImageView iconImg = (ImageView) container.findViewById(R.id.share_icon);
		// iconResID is set as the image view's background, not as its image source.
		iconImg.setBackgroundResource(shareButtonList.get(position).iconResID);
		TextView iconTx = (TextView) container.findViewById(R.id.share_icon_title);
		iconTx.setText(shareButtonList.get(position).label);
		return container;	
	}

	public List<ShareButtonItem> getShareButtonList() {
		return shareButtonList;
	}

	public void setShareButtonList(List<ShareButtonItem> shareButtonList) {
		// Stores the caller's list itself; count and cells read it on each call, so a showing view
		// reflects it only when it next asks the adapter.
		this.shareButtonList = shareButtonList;
	}

	static class ShareButtonItem{
		
		public int              iconResID;
		public String 			label;
		public String 			flag;
		public View.OnClickListener 	clickListener = null;
	}
}
