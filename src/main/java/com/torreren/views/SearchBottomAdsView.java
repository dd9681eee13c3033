/*
 * Shows a swiping banner of ad images with a row of indicator dots, and moves it forward one page
 * every five seconds while the user is not touching it. setAdsList builds the image views and
 * gives them to an adapter with an effectively endless page count, which maps each position back
 * to a view by modulo, and then starts the timer. The page listener maps the selected position
 * onto an ad index to move the highlighted dot. The shared run task and the isUserScroll flag link
 * the timer to touch input and to the view being attached to or detached from the window.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torreren.listeners.AdOnClickListener;
import com.torreren.pojos.TopAdItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBottomAdsView extends RelativeLayout{

	private String TAG = getClass().getSimpleName();
	private Context ctx;
	private LayoutInflater inflater;
	private ViewGroup contentView;
	private LinearLayout footer;
	private ViewPager viewPager = null;
	private LinearLayout dotContainer; // 页签容器
	private List<View> dotList;		//dot List
	float mDownPosX = 0; // 触碰的x坐标
	/**
	 * Set while a finger is down or moving on the pager, and cleared on up or cancel; run skips
	 * its page step while this is true.
	 */
	private boolean isUserScroll = false; // 控制自动滑动
	private List<TopAdItem> adsList = new ArrayList<TopAdItem>();
	/**
	 * Built with no looper argument, so it posts run on the looper of the thread that creates the
	 * view.
	 */
	private Handler mHandler = new Handler() {};
	


	public SearchBottomAdsView(Context context) {
		super(context);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	public SearchBottomAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	public SearchBottomAdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}
	
	/**
	 * 初始化广告界面
	 */
	private final void initAdsView(){
		removeAllViews();
		contentView = (ViewGroup) inflater.inflate(R.layout.bottom_ads_view_layout, null);
		this.addView(contentView);
		footer = (LinearLayout) contentView.findViewById(R.id.ads_view_footer);//viewpager的指示lay
		
		viewPager = (ViewPager) contentView.findViewById(R.id.adsViewPager);
		viewPager.setOnPageChangeListener(new OnAdsPageChangeListener());
		viewPager.setOnTouchListener(new OnTouchListener() {  //触屏状态
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isUserScroll = false;
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ViewPager, so swiping still works; the
				// listener only records touch state.
				return  false;
			}
		});		
		dotContainer = (LinearLayout) contentView.findViewById(R.id.ads_view_dot_container);
		this.setFooterHide(true);
	}
	
	/**
	 * 设置广告条list
	 * @param list
	 */
	public void setAdsList(List<TopAdItem> list){
		// The list itself is kept even when it is null or empty; getAdsList, onAttachedToWindow
		// and the page listener all read this field.
		this.adsList = list;
		if(null != list && list.size()!=0){
			if(list.size() != 0){
				setFooterHide(false);
				viewPager.setVisibility(View.VISIBLE);
				showIndicator(list.size(), 0);
				
			}			
			List<ImageView> viewList = new ArrayList<ImageView>();
			// With two ads, four views are built (ads 0, 1, 0, 1), so the current page and the
			// neighbour on each side that ViewPager keeps by default are separate views; with only
			// two views, both neighbours would map to one view.
			int viewCount = list.size() == 2 ? 4 : list.size();
			for (int i = 0; i < viewCount; i++) {
				ImageView imageView = new ImageView(ctx);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.indexad_bg);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				viewList.add(imageView);
			}
			AdsAdapter adp = new AdsAdapter(viewList);
			viewPager.setAdapter(adp);
			for (int i = 0; i < viewCount; i++) {
				TopAdItem topAdItem = list.get(i % list.size());
				// Each image opens its own ad, because index i of viewList maps to index
				// i % size of list.
				viewList.get(i).setOnClickListener(new AdOnClickListener<TopAdItem>(ctx,topAdItem));
				// The image address is this prefix followed by the item's target URL value; the
				// helper loads that image into the view.
				String url = "http://s.example/"+topAdItem.getTargetUrl();
				ApplicationHelper.fb.display(viewList.get(i), url);
			}	
			
			// With one ad the pager starts at position 0 and no timer is posted, although the
			// endless adapter still allows swiping.
			if(adsList.size() == 1){//只有一条广告信息的时候,不要自动播放
				viewPager.setCurrentItem(0);
			}else{
				// Starting at size*100 leaves room to swipe backwards in the endless range, and as
				// a multiple of size it still shows the first ad: with 3 ads it starts at 300, and
				// 300 % 3 = 0.
				viewPager.setCurrentItem(adsList.size()*100);
				beginAutoChange();
			}			
			
		}else{
			mHandler.removeCallbacks(run);
			viewPager.setVisibility(View.INVISIBLE);
			setFooterHide(true);
		}
	}
	

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Steps one page forward without animation; with 3 ads, moving from 300 to 301 shows
			// ad 1, and the selection listener moves the dot to index 1.
			if (!isUserScroll) {
				int cur = viewPager.getCurrentItem();
				cur++;
				viewPager.setCurrentItem(cur, false);
			}
			// Removing before posting again keeps one pending run per cycle, so the loop repeats
			// every 5000 ms until it is removed.
			mHandler.removeCallbacks(this);
			beginAutoChange();
		}
	};
	
	public void beginAutoChange() {
		mHandler.postDelayed(run, 5000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop after reattachment, only when there is more than one ad; removing
		// first avoids a second pending copy beside one already posted by setAdsList.
		if (adsList != null && adsList.size() > 1) {
			mHandler.removeCallbacks(run);
			beginAutoChange();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so run no longer moves the pager after the view leaves the window.
		mHandler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}
	
	/**
	 * 显示indicator
	 * @param count indicator的数量
	 * @param whichSelected 选中那个indicator
	 */
	public void showIndicator(int count, int whichSelected) {
		// Rebuilds the dots from scratch; only the dot at whichSelected gets the current-page
		// background, and the rest keep the one from the dot layout.
		dotContainer.removeAllViews();
		dotList = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View dotWraper = inflater.inflate(R.layout.ads_dot,null);
			View dot = dotWraper.findViewById(R.id.ads_view_dot);
			dotList.add(dot);
			if (whichSelected == i)
				dot.findViewById(R.id.ads_view_dot).setBackgroundResource(R.drawable.scrollpagecurhelp);
			dotContainer.addView(dotWraper);
		}
	}

	/**
	 * 选中那个indicator
	 * @param index
	 */
	public void changeIndicator(int index) {
		// Resets every dot and then highlights index, which must be below the count last given to
		// showIndicator.
		for (int i = 0; i < dotList.size(); i++) {
			dotList.get(i).setBackgroundResource(R.drawable.scrollpagenormalhelp);
		}
		dotList.get(index).setBackgroundResource(R.drawable.scrollpagecurhelp);
	}
	
	
	public void setFooterHide(boolean isHide){
		if (isHide) {
			footer.setVisibility(View.INVISIBLE);
		}else{
			footer.setVisibility(View.VISIBLE);
		}
	}
	
	public List<TopAdItem> getAdsList() {
		return adsList;
	}
	

	class AdsAdapter extends PagerAdapter {
		private List<ImageView> viewLsit;
		
		public AdsAdapter(List<ImageView> views ) {
			this.viewLsit = views;
			
		}
		
		@Override
		public int getCount() {
			// An effectively unbounded count lets the pager scroll in either direction;
			// instantiateItem folds each position back onto the short view list.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same few views serve every position; with 3 views, positions 3, 6 and 300 all
			// use view 0. A view still attached elsewhere is therefore removed before it is added
			// at index 0.
			if (viewLsit.get(position%viewLsit.size()).getParent()==null) {
				((ViewPager) container).addView(viewLsit.get(position%viewLsit.size()), 0);
			}else {
				((ViewGroup) viewLsit.get(position%viewLsit.size()).getParent()).removeView(viewLsit.get(position%viewLsit.size()));
				((ViewPager) container).addView(viewLsit.get(position%viewLsit.size()), 0);
			}
			// The view itself is the page key, which isViewFromObject compares by identity.
			return viewLsit.get(position%viewLsit.size());
		}
	}
	
	private class OnAdsPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			// Maps the endless position onto an ad index using the ad count, not the view count,
			// so the two-ad case with four views still gives dots 0 and 1.
			position = position % adsList.size();
			changeIndicator(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		
	}
}
