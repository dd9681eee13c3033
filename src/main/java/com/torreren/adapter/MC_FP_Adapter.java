/*
 * Binds a LinkedList of ProgramType entries to grid cells. getView inflates gridview_ml_item once
 * per cell and sizes it from the parent GridView's measured width. It caches the child views in an
 * LA_FP_ITEM holder on the cell's tag, then fills the image and name from the item at that
 * position. setLaDataList swaps the list without notifying observers.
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

import com.torreren.pojos.ProgramType;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.LinkedList;

public class MC_FP_Adapter extends BaseAdapter {
private Context context;
private LayoutInflater inflater;
private LinkedList<ProgramType> laDataList;

public MC_FP_Adapter(Context mContext, LinkedList<ProgramType> laDataList) {
context = mContext;
inflater = LayoutInflater.from(context);
this.laDataList = laDataList;
}

@Override
public int getCount() {
return laDataList.size();
}

@Override
public Object getItem(int position) {
return laDataList.get(position);
}

/**
 * The row id is the position itself, not any field of the ProgramType.
 */
@Override
public long getItemId(int position) {
return position;
}

@SuppressWarnings("deprecation")
@Override
public View getView(int position, View convertView, ViewGroup parent) {
LA_FP_ITEM gc;
// Only a newly inflated cell is sized and given a holder. A recycled cell keeps the size set on
// its first pass, so a later change in parent width does not resize cells already built.
if (convertView == null) {
gc = new LA_FP_ITEM();
convertView = (ViewGroup) inflater.inflate(R.layout.gridview_ml_item,
null);
gc.mImage = (ImageView) convertView.findViewById(R.id.mImage);
gc.mText = (TextView) convertView.findViewById(R.id.mText);
gc.tText = (TextView) convertView.findViewById(R.id.tText);

// Three columns; images keep a 174:114 aspect ratio
final int width=(((GridView)parent).getMeasuredWidth()-50)/3;
// Multiplying before dividing keeps integer precision. A parent 1080 px wide gives width
// (1080-50)/3 = 343 and image height 343*114/174 = 224.
android.widget.RelativeLayout.LayoutParams parepms=new RelativeLayout.LayoutParams(
		width,(width*114/174));
gc.mImage.setLayoutParams(parepms);
// The cell height is the image height plus 42 dip converted through CommonUtils.dip2px.
AbsListView.LayoutParams params=new AbsListView.LayoutParams(width,
		(width*114/174)+
		CommonUtils.dip2px(context, 42.0F));
convertView.setLayoutParams(params);
convertView.setTag(gc);
} else {// If the value was cached, then the use of the cache.
gc = (LA_FP_ITEM) convertView.getTag();
}
// Image and name are rebound on every call, which is what lets a recycled cell show this
// position's item.
ProgramType pt=laDataList.get(position);

String url = "http://static.example/" + pt.getFlagImg();
ApplicationHelper.fb.display(gc.mImage, url);
gc.mText.setText(pt.getItemsName());
return convertView;
}

/**
 * Replaces the list reference only; notifyDataSetChanged is not called here.
 */
public void setLaDataList(LinkedList<ProgramType> laDataList) {
this.laDataList = laDataList;
}

/**
 * Per-cell holder stored as the convertView tag, so findViewById runs only when a cell is first
 * inflated.
 */
class LA_FP_ITEM {
private ImageView mImage;
private TextView mText;
private TextView tText;
}
}
