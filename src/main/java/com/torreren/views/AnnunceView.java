/*
 * Runs a scrolling announcement ticker. It inflates its layout into itself and fills a ListView
 * through AnnAdapter, and a Handler runnable selects the next row every defaultTimeMills, wrapping
 * back to the first. setAnnList and window attachment start the cycle, detachment cancels it, and
 * the close button hides the whole view.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torreren.pojos.Announcement;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮训式的跑马灯标签的实现
 */
public class AnnunceView extends RelativeLayout{
	private Context mContext;
	private LayoutInflater inflater;
	private List<Announcement> annList = new ArrayList<Announcement>();
	private ListView contentListView;

	private AnnAdapter adapter;
	private int defaultTimeMills = 4000;
	/**
	 * Never reset, so the cycle carries on from where it was even after setAnnList; with 3 items
	 * the rows go 0, 1, 2, 0.
	 */
	private int i = 0 ;
	private Handler handler = new Handler();
	private LinearLayout close;
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			//列表已清空时停止滚动
			if(annList.size()==0){
				// Nothing is reposted here, so the ticker stays stopped until setAnnList or
				// onAttachedToWindow starts it again.
				return;
			}
			contentListView.setSelection(i%annList.size());
			i++;
			beginScroll();
		}
	};
	
	public AnnunceView(Context context) {
		super(context);
		this.mContext = context;
		
		initAnnunceView();
	}
	public AnnunceView(Context context,AttributeSet attrs){
		super(context,attrs);
		
		mContext = context;
		
		initAnnunceView();
	}
	public AnnunceView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		
		mContext = context;
		
		initAnnunceView();
	}
	
	private void initAnnunceView(){
		inflater = LayoutInflater.from(mContext);
		// Inflating with this as root attaches the layout directly, so the findViewById calls
		// below search this view.
		inflater.inflate(R.layout.index_announcement, this);
		contentListView = (ListView) this.findViewById(R.id.annContainer);
		close = (LinearLayout) this.findViewById(R.id.index_annClose);
		adapter = new AnnAdapter(mContext);
		// The adapter starts with the same list object as annList.
		adapter.setmList(annList);
		contentListView.setAdapter(adapter);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnnunceView.this.setVisibility(View.GONE);
			}
		});
		
	}
	/**
	 * 模拟自动滚动
	 */
	private void beginScroll(){
		handler.postDelayed(run, defaultTimeMills);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(annList.size()!=0){
			handler.removeCallbacks(run);
			beginScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}
	/**
	 * 设置数据
	 * @param list
	 */
	public void setAnnList(List<Announcement> list) {
		annList = list;
		adapter.setmList(list);
		adapter.notifyDataSetChanged();
		handler.removeCallbacks(run);
		// list must not be null. Cancelling first leaves at most the one tick posted here.
		if(list.size()!=0){
			beginScroll();
		}
	}
	/**
	 * 设置显现速度时间
	 * @param defaultTimeMills
	 */
	public void setDefaultTimeMills(int defaultTimeMills) {
		// Takes effect from the next posted tick.
		this.defaultTimeMills = defaultTimeMills;
	}
	
}
