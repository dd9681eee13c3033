/*
 * Fills a three-column grid of live TV programmes. Each cell shows a thumbnail, whose address is
 * an image host followed by the item's flag image name, with the programme name below it. Cells
 * are sized from the grid's measured width and reuse a holder kept in the view tag.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.LinkedList;

public class LA_FP_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private LinkedList<LiveTvVideoItem> laDataList;

	public LA_FP_Adapter(Context cxt, LinkedList<LiveTvVideoItem> data) {
		this.context = cxt;
		this.inflater = LayoutInflater.from(this.context);
		this.laDataList = data;
	}

	@Override
	public int getCount() {
		return laDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return laDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LA_FP_ITEM holder;
		if (convertView == null) {
			holder = new LA_FP_ITEM();
			convertView = (ViewGroup) inflater.inflate(R.layout.gridview_item, null);

			holder.mImage = (ImageView) convertView.findViewById(R.id.mImage);
			holder.shadowContent = (TextView) convertView.findViewById(R.id.shadowContent);
			holder.mText = (TextView) convertView.findViewById(R.id.mText);
			// Each cell is a third of the grid width less 50 px; e.g. a 770 px grid gives (770 -
			// 50) / 3 = 240.
			int width = (((GridView) parent).getMeasuredWidth() - 50) / 3;

			// The image keeps a 174:114 width-to-height ratio; at width 240 the height is 240 *
			// 114 / 174 = 157 after integer division.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 114 / 174);
			holder.mImage.setLayoutParams(params);

			// The cell adds 42 dp below the image for the text.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width * 114 / 174
					+ CommonUtils.dip2px(context, 42)));

			convertView.setTag(holder);
		} else {
			holder = (LA_FP_ITEM) convertView.getTag();
		}
		LiveTvVideoItem item = laDataList.get(position);
		// image host followed by the image file name
		String url = "http://img.tvapp.example/"+item.getFlagImg();
		ApplicationHelper.fb.display(holder.mImage, url);
		
		holder.mText.setText(item.getProgramName());

		return convertView;
	}

	public void setLaDataList(LinkedList<LiveTvVideoItem> laDataList) {
		this.laDataList = laDataList;
	}

	class LA_FP_ITEM{
		private ImageView mImage;
		private TextView mText, shadowContent;
	}
}
