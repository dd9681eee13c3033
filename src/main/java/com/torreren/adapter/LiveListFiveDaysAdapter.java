/*
 * Supplies a list widget with one text row per string in the given day-label list and highlights
 * one position. getView reuses rows through a holder stored as the row tag and fills the label
 * from the list. It colors the label with the selected color only when the position equals the
 * focused index. setCurForcused changes that index, and the highlight moves only when rows are
 * redrawn.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.dyst.R;

import java.util.List;

/**
 * 显示未来5(4)天的adapter
 */
public class LiveListFiveDaysAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private List<String> fiveDaysLists;

	/**
	 * Position drawn with the selected text color. It starts at 0, so the first row is highlighted
	 * until setCurForcused is called. A value outside 0..count-1 highlights no row.
	 */
	private int curForcused = 0;

	public LiveListFiveDaysAdapter(Context context, List<String> fiveDaysList)
	{
		this.fiveDaysLists = fiveDaysList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// The constructor's list is kept by reference, not copied, so the row count is its size at
		// the time of the call.
		return fiveDaysLists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LiveDaysView holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.month_content, null);
			holder = new LiveDaysView();
			holder.commonSelLayout = (RelativeLayout) convertView.findViewById(R.id.common_sel_layout);
			holder.commonSelName = (TextView) convertView.findViewById(R.id.common_sel_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (LiveDaysView) convertView.getTag();
		}
		if (position == curForcused)
		{
			holder.commonSelName.setTextColor(context.getResources().getColor(R.color.common_sort_text_sel));
		}
		else
		{
			holder.commonSelName.setTextColor(context.getResources().getColor(R.color.not_selected));
		}
		holder.commonSelName.setText(fiveDaysLists.get(position));
		holder.commonSelName.setVisibility(View.VISIBLE);
		return convertView;
	}

	public void setCurForcused(int curForcused)
	{
		this.curForcused = curForcused;
	}

	static class LiveDaysView
	{
		RelativeLayout commonSelLayout;
		TextView commonSelName;
	}
}
