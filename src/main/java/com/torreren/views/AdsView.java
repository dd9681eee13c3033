/*
 * Shows a rotating ad banner: a ViewPager of images with a title, a row of dots and a footer bar.
 * setAdsList builds one image view per ad, attaches click handlers, hands the views to an adapter
 * whose count is Integer.MAX_VALUE, and jumps to a large starting page. A Handler runnable moves
 * one page forward every 5000 ms and reposts itself; attaching to a window restarts it and
 * detaching stops it. The page listener reduces each page to an ad index so the dots and title
 * follow the pager, and a touch flag holds the timer back while a finger is down.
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
import android.widget.TextView;

import com.torreren.listeners.AdOnClickListener;
import com.torreren.pojos.TopAdItem;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

public class AdsView extends RelativeLayout{
	private  String TAG = getClass().getSimpleName();
	
	private Context ctx ;//上下文
	private LayoutInflater inflater;
	
	private ViewGroup contentView ;//顶层控件
	private TextView adTitle;//滚动条文字
	private RelativeLayout footer ; //滚动条布局
	private ViewPager viewPager = null;//广告
	private LinearLayout dotContainer;// 点的容器
	private List<View> dotList;// 存放点(默认的灰色点和选中的高亮点)
	/**
	 * Written only by the ViewPager touch listener and read by run; while true, a timer tick skips
	 * the page change but still reschedules itself.
	 */
	private boolean isUserScroll = false;//判断用户操作轮训了标记

	/**
	 * Replaced as a whole by setAdsList, so it may become null; the page listener divides by its
	 * size to map pages to ads.
	 */
	private List<TopAdItem> adsList = new ArrayList<TopAdItem>();
	/**
	 * 模拟自动滚动
	 */
	private Handler mHandler = new Handler(){};

	/**
	 * Each tick moves one page forward without animation, e.g. from 300 to 301, unless a touch is
	 * in progress. Removing every pending copy of this runnable before reposting leaves exactly
	 * one queued.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if(!isUserScroll){
				int cur = viewPager.getCurrentItem();
				cur++;
				viewPager.setCurrentItem(cur, false);
			}
			mHandler.removeCallbacks(this);
			beginAutoChange();
		}
	};

	/**
	 * Every constructor creates the inflater before initAdsView, which needs it to inflate the
	 * layout.
	 */
	public AdsView(Context context) {
		super(context);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}
	public AdsView(Context context,AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}
	public AdsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}
	/**
	 * 初始化视图
	 */
	private final void initAdsView(){
		// Clears any children first, so the view holds only the inflated layout.
		this.removeAllViews();
		//加载视图资源
		contentView = (ViewGroup) inflater.inflate(R.layout.ads_view_layout, null);
		this.addView(contentView);
		adTitle = (TextView) contentView.findViewById(R.id.ads_view_title);
		footer = (RelativeLayout) contentView.findViewById(R.id.ads_view_footer);
		viewPager = (ViewPager) contentView.findViewById(R.id.adsViewPager);
		// The page-change listener keeps the dots and title in step with the visible page.
		viewPager.setOnPageChangeListener(new OnAdsPageChangeListener());
		// The flag is set on DOWN/MOVE and cleared on UP or CANCEL. Returning false lets the ViewPager still
		// handle the swipe itself.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isUserScroll = false;
					break;
				default:
					break;
				}
				//其他任何事件都返回事件不执行标记
				return false;
			}
		});
		dotContainer = (LinearLayout) contentView.findViewById(R.id.ads_view_dot_container);
		//初始化状态
		setTitleHide(true);
		// Title and footer stay hidden until setAdsList receives at least one ad.
		setFooterHide(true);
	}
	/**
	 * 设置广告
	 * @param list
	 */
	public void setAdsList(List<TopAdItem> list){
		// The list is kept by reference, not copied. A null or empty list cancels the pending tick
		// and hides the pager, title and footer, so an empty banner never rotates.
		adsList = list;
		if(list==null||list.size()==0){
			//停止自动轮训
			mHandler.removeCallbacks(run);
			viewPager.setVisibility(View.INVISIBLE);
			setTitleHide(true);
			setFooterHide(true);
			return;
		}
		//如果广告不空则显示滚动条
		if(list.size()!=0){
			// Builds one dot per ad with the first selected and shows the first ad's title, which
			// matches the starting page chosen below.
			setTitleHide(false);
			setFooterHide(false);
			showIndicator(list.size(), 0);
			adTitle.setText(list.get(0).getAdvName());
		}
		//放图片
		List<ImageView> viewList = new ArrayList<ImageView>();
		//设置图片
		// Two ads get two views each, since the neighbours on both sides would map to one view.
		for (int i = 0; i < (list.size()==2 ? 4 : list.size()); i++) {
			// Each view starts with a local placeholder drawable and fills the page, cropped to
			// its center.
			ImageView imageView = new ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.indexad_bg);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			viewList.add(imageView);
		}
		AdsAdapter adp = new AdsAdapter(viewList);
		viewPager.setAdapter(adp);
		//设置监听和地址
		for (int i = 0; i < viewList.size(); i++) {
			// Views map to ads by modulo: with two ads, the four views get ads 0, 1, 0, 1. Each
			// view gets a click listener for its ad and is passed to ApplicationHelper.fb.display
			// with a URL made of a fixed prefix plus the ad's target URL.
			TopAdItem topAdItem = list.get(i % list.size());
			viewList.get(i).setOnClickListener(new AdOnClickListener<TopAdItem>(ctx, topAdItem));
			String url = "http://s.adhost.example/"+topAdItem.getTargetUrl();
			ApplicationHelper.fb.display(viewList.get(i), url, null, null);
		}
		// A single ad stays on page 0 with no timer. Otherwise the pager starts at size*100, a
		// multiple of both the ad count and the view count: 3 ads give page 300, and 300 % 3 = 0,
		// so the first ad shows and hundreds of pages remain for swiping backwards.
		if(adsList.size()==1){
			viewPager.setCurrentItem(0);
		}else{
			viewPager.setCurrentItem(adsList.size()*100);
			beginAutoChange();
		}
	}
	/**
	 * 开启自动轮训广告
	 */
	public void beginAutoChange(){
		// Posts run once. A second call before it fires queues another copy, and the first copy to
		// run removes the rest before reposting.
		mHandler.postDelayed(run, 5000);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rotation resumes only for two or more ads. Null is checked first because setAdsList
		// stores whatever it receives.
		if(adsList!=null&&adsList.size()>1){
			mHandler.removeCallbacks(run);
			beginAutoChange();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// Cancelling before super stops ticks from touching the pager after the view leaves the
		// window.
		mHandler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}
	/**
	 * 显示小点
	 * @param count
	 * @param whichSelected
	 */
	public void showIndicator(int count,int whichSelected){
		// Rebuilds the dots from scratch. dotList keeps the inner dot views, not the inflated
		// wrappers, so changeIndicator can restyle them. A whichSelected outside 0..count-1
		// selects none.
		dotContainer.removeAllViews();
		//构建小圆点布局容器
		dotList = new ArrayList<View>();
		//生成viewpage每个页面下面的圆点.
		for (int i = 0; i < count; i++) {
			View dotWraper = inflater.inflate(R.layout.ads_dot, null);
			View dot = dotWraper.findViewById(R.id.ads_view_dot);
			dotList.add(dot);
			//设置选中的点
			if (whichSelected==i) {
				dot.findViewById(R.id.ads_view_dot).setBackgroundResource(R.drawable.scrollpagecurhelp);
			}

			dotContainer.addView(dotWraper);
		}
	}
	/**
	 * Needs showIndicator to have run so that dotList exists, and index must be below the dot
	 * count. Every dot is reset to the normal drawable before the chosen one is highlighted.
	 */
	public void changeIndicator(int index){
		//设置普通按钮
		for (int i = 0; i < dotList.size(); i++) {
			dotList.get(i).setBackgroundResource(R.drawable.scrollpagenormalhelp);;
		}
		dotList.get(index).setBackgroundResource(R.drawable.scrollpagecurhelp);
	}
	//--------------------------------------------------  各元件设置显隐------------------------------
	//--------------------------------------------------  各元件设置显隐------------------------------
	//--------------------------------------------------  各元件设置显隐------------------------------
	/**
	 * 显隐title
	 * @param isHide
	 */
	public void setTitleHide(boolean isHide){
		if(isHide){
			// INVISIBLE keeps the title's layout space while hiding it.
			adTitle.setVisibility(View.INVISIBLE);
		}else{
			adTitle.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 显隐页脚
	 * @param isHide
	 */
	public void setFooterHide(boolean isHide){
		if(isHide){
			footer.setVisibility(View.INVISIBLE);
		}else{
			footer.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取广告列表
	 * @return
	 */
	public List<TopAdItem> getAdsList() {
		return adsList;
	}
	//--------------------------------------------------  各监听器---------------------------
	//--------------------------------------------------  各监听器---------------------------
	//--------------------------------------------------  各监听器---------------------------

	private class OnAdsPageChangeListener  implements ViewPager.OnPageChangeListener{
		// 页面滚动中回调
		public void onPageScrolled(int position, float arg1, int arg2) {
		}
		// 页面选中回调
		public void onPageSelected(int position) {
			//1对超出的范围动态进行设置
			position=position%adsList.size();
			// Pages are reduced modulo the ad count, not the view count: with two ads and four
			// views, page 203 becomes ad 1, matching the two dots.
			changeIndicator(position);
			adTitle.setText(adsList.get(position).getAdvName());
		}
		// 滚动状态改变回调
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	//--------------------------------------------------  各内容适配器---------------------------
	//--------------------------------------------------  各内容适配器---------------------------
	//--------------------------------------------------  各内容适配器---------------------------
	/**
	 * 各内容适配器
	 */
	class AdsAdapter extends PagerAdapter {
		private List<ImageView> viewLsit;
		public AdsAdapter(List<ImageView> views) {
			viewLsit = views;
		}
		@Override
		public int getCount() {
			// A huge count makes the pager effectively endless; instantiateItem maps positions
			// back to views by modulo.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match test.
			return view == object;
		}
		/**
		 * No page is removed here; instantiateItem detaches a reused view from its parent before
		 * adding it again.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Several positions share one view; with 3 views, pages 300 and 303 both use view 0. A
			// View can have only one parent, so an attached view is removed from its parent before
			// being added at index 0.
			if(viewLsit.get(position%viewLsit.size()).getParent()==null){
				((ViewPager) container).addView(viewLsit.get(position%viewLsit.size()), 0);
			}else{ 
				((ViewGroup)viewLsit.get(position%viewLsit.size()).getParent()).removeView(viewLsit.get(position%viewLsit.size())); 
				((ViewPager) container).addView(viewLsit.get(position%viewLsit.size()), 0);
			}  
			return viewLsit.get(position%viewLsit.size());
		}
	}
}
