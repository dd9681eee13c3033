/*
 * Lists Dynamic activity entries, each showing a sentence built from its action type, a program
 * name, a time and an optional image. Entries whose program type is "book" use a separate layout.
 * A holder flag records which layout a view came from, so a view of one kind is not reused for the
 * other. getSpecifiedDayBefore is a standalone static helper for yyyy-MM-dd strings.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Dynamic;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DynamicAdapter extends IPullToRefreshListAdapter<Dynamic> {


	public DynamicAdapter(Context context) {
		super(context);
	}

	/**
	 * 获得前一天的日期
	 */
	public static String getSpecifiedDayBefore(String specifiedDay) {
		// Parses the string as yyyy-MM-dd, subtracts one from the day of month and formats the
		// result the same way. Calendar is lenient by default, so day 1 becomes day 0 and rolls
		// back to the last day of the previous month.
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(java.util.Calendar.DATE, day - 1);

		String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		return dayAfter;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		final Dynamic dynamic=getItem(position);

		ViewHolder vh;
		// Book items always inflate a fresh view because they use their own layout; other items
		// reuse any convertView they are given unless it was inflated for a book.
		if(convertView==null||(dynamic.getProgramType()!=null&&dynamic.getProgramType().equals("book"))||((ViewHolder)convertView.getTag()).book){
			// "book".equals is used here, so a null program type picks the general layout.
			if ("book".equals(dynamic.getProgramType())) {
				convertView=inflater.inflate(R.layout.dynamic_item_book_content, null);
			}else{
				convertView=inflater.inflate(R.layout.dynamic_item_content, null);
			}
			vh=new ViewHolder();
			// Stored so a later call can tell that this view holds the book layout and must not be
			// recycled for another entry.
			vh.book = "book".equals(dynamic.getProgramType());
			vh.programOperate = (TextView)convertView.findViewById(R.id.dynamic_center_operate);
			vh.programlName = (TextView)convertView.findViewById(R.id.dynamic_center_channelName);
			vh.dateTimeView = (TextView)convertView.findViewById(R.id.dymanic_program_time);


			vh.imgUrlView=(ImageView)convertView.findViewById(R.id.dymanic_program_imgUrl);
			vh.dayImgView=(ImageView)convertView.findViewById(R.id.dynamic_top_img);

			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}



		// 设置动作
		String action = dynamic.getActionType();
		// The action type is wrapped in fixed text: 我 before it, and 了 plus a space after it.
		vh.programOperate.setText("我"+action+"了 ");
		vh.programlName.setText(dynamic.getProgramName());
		vh.dateTimeView.setText(dynamic.getTime());

		// Built before the check below, but used only when an image path is present.
		String imgUrl=   "http://s.allook.cn/" + dynamic.getImgUrl();

		// "noImg", null and empty all count as no image, and then the image view is cleared.
		if("noImg".equals(dynamic.getImgUrl())||dynamic.getImgUrl()==null||"".equals(dynamic.getImgUrl())){
			convertView.findViewById(R.id.dymanic_bottom_part).setVisibility(View.VISIBLE);
			vh.imgUrlView.setImageDrawable(null);
		}else{
			convertView.findViewById(R.id.dymanic_bottom_part).setVisibility(View.VISIBLE);
			ApplicationHelper.fb.display(vh.imgUrlView , imgUrl );
		}
		return convertView;
	}

	class ViewHolder {
		TextView programOperate;
		TextView programlName;
		TextView dateTimeView;
		ImageView imgUrlView;
		ImageView dayImgView;
		boolean book;
	}


}
