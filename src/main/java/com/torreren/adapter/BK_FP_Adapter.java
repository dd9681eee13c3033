/*
 * Grid adapter over a LinkedList of Book that shows cover, name and author in cells sized from the
 * grid's measured width. It keeps its own list, which setLaDataList replaces wholesale. Row ids
 * are positions.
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

import com.torreren.pojos.Book;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.LinkedList;

public class BK_FP_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private LinkedList<Book> laDataList;

	public BK_FP_Adapter(Context cxt, LinkedList<Book> laDataList) {
		this.context = cxt;
		inflater = LayoutInflater.from(context);
		this.laDataList = laDataList;
	}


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
	
	
	/**
	 * Only the reference is replaced; getCount and getView read the new list from their next call,
	 * so the grid has to be refreshed to show it.
	 */
	public void setLaDataList(LinkedList<Book> laDataList) {
		this.laDataList = laDataList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LA_FP_ITEM holder = null;
		if (convertView == null) {
			holder = new LA_FP_ITEM();

			convertView = (ViewGroup) inflater.inflate(
					R.layout.gridview_bk_item, null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.recommend_bookImage);
			holder.mText = (TextView) convertView
					.findViewById(R.id.recommend_bookName);
			holder.mAuthor = (TextView)convertView.findViewById(R.id.recommend_bookAuthor);
			
			
			// Three columns share the measured grid width minus 40 px and 8 dp, with integer
			// division: a width of 1080 with 8 dp as 24 px gives (1080-40-24)/3 = 338. parent must
			// be a GridView, or the cast throws.
			int width = (((GridView)parent).getMeasuredWidth()-40-CommonUtils.dip2px(context,8)) / 3;
			// Cover height keeps a 124:164 ratio and multiplies before dividing: 338*164/124 =
			// 447. The cell adds 52 dp below it for the texts. Sizes are set only when a cell is
			// inflated.
			holder.mImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width*164/124));
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width*164/124+CommonUtils.dip2px(context,52)));
			convertView.setTag(holder);
		} else {
			holder = (LA_FP_ITEM) convertView.getTag();
		}

		Book recodingData = laDataList.get(position);
		
		// 设置图片
		final String url= "http://s.allook.cn/" + recodingData.getBookImg();
		
		ApplicationHelper.fb.display(holder.mImage, url,ApplicationHelper.bookBitmap,ApplicationHelper.bookBitmap);
		
		holder.mText.setText(recodingData.getBookName());
		holder.mAuthor.setText(recodingData.getAuthor());
		return convertView;
	}

	class LA_FP_ITEM {
		private ImageView mImage;
		private TextView mText,mAuthor;
	}

}
