/*
 * Lays out one category of websites: its name, up to five fixed slots filled with the first five
 * sites, and any further sites as text views in a row that can be expanded. Every site entry
 * checks the network and then opens the web activity with the site's URL, or shows a toast when
 * offline. The imgOpen flag and the more-image toggle the visibility of the scroll view holding
 * the extra row. setValues must run after construction, because it uses the root inflated by
 * initView.
 */
package com.torreren.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.WapMenu;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.R;

import java.util.List;

public class WebSiteView extends LinearLayout {

	private LayoutInflater inflater;
	private ViewGroup root;
	private LinearLayout moreLines;
	/**
	 * False at first, so the first tap on imgMore shows the scroll view; each tap flips it.
	 */
	boolean imgOpen=false;//展开更多元素
	private ImageView imgMore;
	private Context con;

	public WebSiteView(Context context) {
		super(context);
		this.con = context;
		inflater = LayoutInflater.from(context);	
		initView();
	}
	
	private void initView(){
		removeAllViews();
		root = (ViewGroup) inflater.inflate(R.layout.web_site_item, null);
		this.addView(root);
		moreLines = (LinearLayout) root
				.findViewById(R.id.site_moreItems);
		imgMore = (ImageView) root.findViewById(R.id.web_site_moreImg);
	}

	public void setValues(List<WapMenu> list, String typeName) {
		// Five fixed slots from the layout, which receive the first five sites in order.
		int[] view_items = { R.id.item_first, R.id.item_second,
				R.id.item_third, R.id.item_forth, R.id.item_fifth };
		
		TextView tv_name = (TextView) root.findViewById(R.id.web_typeName);
		tv_name.setText(typeName);
		
		final int size = list.size();
		
		 //获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();           
		((BaseActivity) con).getWindowManager().getDefaultDisplay().getMetrics(metric);     
		int fullWidth = metric.widthPixels;
		// The extra-sites row is made at least as wide as the screen, in pixels.
		moreLines.setMinimumWidth(fullWidth);
		
		// With five or fewer sites, slots from index size onward are left as the layout has them,
		// and the expandable row gets a single notice that the category has no more sites.
		if (size <= 5) {			 
			
			for (int i = 0; i < size; i++) {
				final WapMenu item_sp = list.get(i);
				((TextView) root.findViewById(view_items[i])).setText(item_sp.getWebsitName());
				((TextView) root.findViewById(view_items[i])).setOnClickListener(new OnClickListener() {
									
					@Override
					public void onClick(View v) {
						// Offline, only a toast is shown; otherwise the site's URL is passed to
						// the web activity under the key url.
						if (CommonUtils.isNetOk(con)) {	
							Intent intent = new Intent();
							intent.putExtra("url", item_sp.getWebsitUrl());
							intent.setClass(con, WeiboActivity.class);
							con.startActivity(intent);
						} else {								
							Toast.makeText(con, R.string.net_no_net, Toast.LENGTH_SHORT).show();
						}
				    }
				});
			}
			TextView textView = new TextView(con);			
			textView.setText("该分类下暂无更多网站信息");
			textView.setTextColor(con.getResources().getColor(R.color.tab));
			textView.setTextSize(16);
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(CommonUtils.dip2px(con,15), CommonUtils.dip2px(con,10), CommonUtils.dip2px(con,10), CommonUtils.dip2px(con,10));
			
			// Clearing first leaves the notice as the row's only child.
			moreLines.removeAllViews();
			moreLines.addView(textView);		
		} else {
			for (int i = 0; i < 5; i++) {
				final WapMenu item = list.get(i);
				((TextView) root.findViewById(view_items[i])).setText(item.getWebsitName());
				((TextView) root.findViewById(view_items[i])).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (CommonUtils.isNetOk(con)) {	
							Intent intent = new Intent();
							intent.putExtra("url", item.getWebsitUrl());
							intent.setClass(con, WeiboActivity.class);
							con.startActivity(intent);
						} else {								
							Toast.makeText(con, R.string.net_no_net, Toast.LENGTH_SHORT).show();
						}
				    }
				});
				
			}
			// Sites after the first five become text views in the expandable row; 8 sites fill
			// slots 0 to 4 and add 3 views from subList(5, 8).
			List<WapMenu> templist = list.subList(5, list.size());
			int temSize = templist.size();
			for (int i = 0; i < temSize; i++) {
				TextView textView = new TextView(con);			
				final WapMenu temItem = templist.get(i);
				textView.setText(temItem.getWebsitName());
				textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(con.getResources().getColor(R.color.tab));
				textView.setPadding(CommonUtils.dip2px(con,15), CommonUtils.dip2px(con,10), CommonUtils.dip2px(con,10), CommonUtils.dip2px(con,10));
				textView.setTextSize(16);				
				textView.getWidth();				
				
				textView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (CommonUtils.isNetOk(con)) {	
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The URL goes in a Bundle under the same url key, so it reaches the
							// activity as the same extra that putExtra sets in the slot listeners.
							bundle.putString("url", temItem.getWebsitUrl());
							intent.setClass(con, WeiboActivity.class);	
							intent.putExtras(bundle);
							con.startActivity(intent);
						} else {							
							
							Toast.makeText(con, R.string.net_no_net,Toast.LENGTH_SHORT).show();
						}
				    }
				});
				moreLines.addView(textView);
			}			
		}	
		
		// Set again on each call; imgOpen is a field, so the open state carries across calls.
		imgMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
					if(imgOpen){
						imgOpen=false;
						imgMore.setImageResource(R.drawable.bt_cywz_more_opening);
						// Collapsing uses GONE, so the hidden row takes no space in the layout.
						root.findViewById(R.id.site_scrollView).setVisibility(View.GONE);
					}else{
						imgOpen=true;
						imgMore.setImageResource(R.drawable.bt_cywz_more_normal);
						root.findViewById(R.id.site_scrollView).setVisibility(View.VISIBLE);
					}	
					
			}
		});
	}
}
