/*
 * Binds recommended-app items (WapMenu) to rows, each with an image, a name and a description. The
 * image is loaded by the application's shared ApplicationHelper.fb. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.WapMenu;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.List;

/**
 * 推荐应用列表：图标、应用名和简介。点击下载由RecomAppsFragment处理。
 */
public class RecomAppsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<WapMenu> appList;

	public RecomAppsAdapter(Context context, List<WapMenu> appList) {
		this.inflater = LayoutInflater.from(context);
		this.appList = appList;
	}

	@Override
	public int getCount() {
		// The count and the rows come straight from the list given to the constructor, which is
		// kept by reference, so later changes to it show after notifyDataSetChanged.
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recom_apps_items, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.programimage);
			holder.name = (TextView) convertView.findViewById(R.id.programname);
			holder.content = (TextView) convertView.findViewById(R.id.programcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WapMenu app = appList.get(position);
		holder.name.setText(app.getWebsitName());
		holder.content.setText(app.getContent());
		// The item's image path is appended to a fixed base address and handed to
		// ApplicationHelper.fb together with the row's ImageView. This call runs on every bind,
		// recycled rows included.
		ApplicationHelper.fb.display(holder.image, "http://s.media.example/" + app.getImg());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
	}
}
