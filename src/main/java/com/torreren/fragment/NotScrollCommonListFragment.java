/*
 * Shows one of nine content categories (indices 0 to 8) inside a single container. It swaps child
 * fragments through the activity's fragment manager and sets up the activity's shared title bar
 * for each category. onCreateView inflates the layout once and shows the category passed as the
 * "index" argument. The drop-down channel grid and changeViewIndex both lead to changeSelectLayout
 * and then changeSelFragment, and curSelectIndex is the shared state that records which category
 * is on screen. A tap on the sort button goes to the sort chooser of the current child.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.views.GrapeGridView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.util.ArrayList;

/**
 * Holds one instance of each child fragment and borrows its title-bar views from the hosting
 * BaseActivity rather than owning them.
 */
@SuppressLint("NewApi")
public class NotScrollCommonListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onAttach; every method that touches the title bar or the fragment manager reads it,
	 * so none of them may run before attachment.
	 */
	private BaseActivity mActivity;

	/**
	 * 重写onAttach方法，获得父级activity的引用
	 */
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Cached across onCreateView calls so the inflated hierarchy and its children's state survive
	 * when the fragment's view is recreated.
	 */
	private ViewGroup root;

	/**
	 * Child fragments, one per category; initData replaces every one of them with a fresh
	 * instance.
	 */
	private TvDemandListFragment tvFrag;

	private NetVideoFragment nvFrag;

	private MicroblogFragment mbFrag;
	
	private MusicListFragment mlFrag;
	
	private GuLuListFragment glFrag;

	private LiveTVFragment ltFrag;

	private AudioListFragment alFrag;

	private BookListFragment blFrag;

	private LiveAudioFragment laFrag;

	private SubjectFragment slFrag;

	public RelativeLayout title;

	/**
	 * 最热全部
	 */
	public RelativeLayout titleSelectButton;
	public TextView titleSelectText;
	public ImageView titleSelectImage;

	/**
	 * 当前所选分类
	 */
	private int curSelectIndex;

	/***
	 * Fragment管理
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * When true, each onCreateView opens the channel popup at once; nothing in this class resets
	 * it.
	 */
	public static boolean showPop = false;

	/**
	 * 首次创建时初始化所有子Fragment并显示传入的分类
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates and shows the category. Later calls detach root from its old
		// parent with removeAllViews, because a View can have only one parent and returning it
		// again would otherwise throw.
		if (root == null) {
			// -1 means no category is shown until changeSelectLayout stores the argument.
			curSelectIndex = -1;
			root = (ViewGroup) inflater.inflate(R.layout.not_scroll_common_list, container, false);
			// Needs non-null arguments; a missing "index" key reads as 0, which is TV live.
			int index = getArguments().getInt("index");
			initData();
			// changeSelFragment calls initData and changeSelectLayout again, so the children built
			// one line up are replaced before use.
			changeSelectLayout(index);
			changeSelFragment(index,"Recommend");
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		if (showPop) {
			showSelectChannel();
		}
		// Keeps the most recently created view owner for getInStance.
		inStance = this;
		return root;
	}
	
	private static NotScrollCommonListFragment inStance;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onPause() {
		super.onPause();
		// Called on both pause and destroy, paired with ToCommonListFragPage in onResume and
		// initData.
		mActivity.OutCommonListFragPage();
	}

	public void onDestroy() {
		super.onDestroy();
		mActivity.OutCommonListFragPage();
	}

	/**
	 * 页面切换回来
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Any exception in these refresh steps is swallowed, so the steps after the failing one
		// are skipped with no trace.
		try {
			mActivity.ToCommonListFragPage();
			// Reapplies the title bar for the current category, since that bar belongs to the
			// activity and other pages may have changed it.
			int cur = curSelectIndex;
			changeSelectLayout(cur);

			if (channelAdapter != null) {
				//记录点击
				channelAdapter.setSelection(curSelectIndex);
			}

			// 跳转回来，电子书刷新
			if (curSelectIndex == 7) {
				// Index 7 is reading; this calls the book child's onResume directly.
				blFrag.onResume();
			}
			// 跳转回来，广播直播刷新
			if (curSelectIndex == 5) {
				laFrag.refreshGridView();
			}
			// 跳转回来，音乐刷新
			if (curSelectIndex == 4) {
				mlFrag.refreshGridView();
			}
			// With no network, the current category is rebuilt with fromType "search".
			if (!mActivity.isNetOk()) {
				changeSelFragment(cur,"search");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 创建所有子Fragment
	 */
	public void initData() {
		// Each call builds brand-new children. Because changeSelFragment calls this on every
		// switch, no child keeps its state across switches.
		mActivity.ToCommonListFragPage();
		ltFrag = new LiveTVFragment(this);
		tvFrag = new TvDemandListFragment(this);
		nvFrag = new NetVideoFragment(this);
		mbFrag = new MicroblogFragment(this);
		mlFrag = new MusicListFragment();
		laFrag = new LiveAudioFragment();
		alFrag = new AudioListFragment(this);
		blFrag = new BookListFragment(this);
		slFrag = new SubjectFragment(this);
		glFrag = new GuLuListFragment();
	}

	/**
	 * Sets up the shared title bar, registers this fragment as the click listener for the title
	 * and the sort button, and stores index. An index outside 0 to 8 still sets curSelectIndex but
	 * leaves the title text and sort-button visibility unchanged.
	 */
	private void changeSelectLayout(int index) {
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideBackButton(true);
		mActivity.showMenu(true);
		mActivity.setTittleTextSize(20);

		title = mActivity.getCommonListTitle();
		title.setOnClickListener(this);
		curSelectIndex = index;

		titleSelectButton = mActivity.getSortTypeLayout();
		titleSelectText = mActivity.getSortTypeName();
		titleSelectImage = mActivity.getSortTypeImage();
		titleSelectButton.setOnClickListener(this);

		switch (index) {
		case 0: // 电视直播
			mActivity.setCommonListTitle("电视直播");
			titleSelectButton.setVisibility(View.GONE);
			break;
		case 1: // 电视点播
			mActivity.setCommonListTitle("电视点播");
			// The sort button shows only for indices 1, 2, 3 and 7, the same cases onClick
			// dispatches to.
			titleSelectButton.setLayoutParams(getLP(titleSelectButton));
			titleSelectButton.setVisibility(View.VISIBLE);
			break;
		case 2: // 网络视频
			mActivity.setCommonListTitle("网络视频");
			titleSelectButton.setLayoutParams(getLP(titleSelectButton));
			titleSelectButton.setVisibility(View.VISIBLE);
			break;
		case 3: // 第一资讯
			mActivity.setCommonListTitle("第一资讯");
			titleSelectButton.setLayoutParams(getLP(titleSelectButton));
			titleSelectButton.setVisibility(View.VISIBLE);
			break;
		case 4: // 音乐
			mActivity.setCommonListTitle("音乐");
			titleSelectButton.setVisibility(View.GONE);
			break;
		case 5: // 广播直播
			mActivity.setCommonListTitle("广播直播");
			titleSelectButton.setVisibility(View.GONE);
			break;
		case 6: // 广播点播
			mActivity.setCommonListTitle("广播点播");
			titleSelectButton.setVisibility(View.GONE);
			break;
		case 7: // 电子书 阅读
			// Only the reading category turns the header on.
			mActivity.setShowHeader(true);
			mActivity.setCommonListTitle("阅读");
			titleSelectButton.setLayoutParams(getLP(titleSelectButton));
			titleSelectButton.setVisibility(View.VISIBLE);
			break;
		case 8: // 咪咕音乐
			mActivity.setCommonListTitle("咪咕音乐");
			titleSelectButton.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * Steps: dismiss any request-error popup, rebuild the children, reset the title, then replace
	 * the container's content with the child for selIndex. Each switch pushes an entry on the back
	 * stack.
	 */
	private void changeSelFragment(int selIndex,String fromType) {
		if (RequestErrorPopWindow.getInstancErrorPopWindow() != null)
			RequestErrorPopWindow.getInstancErrorPopWindow().dismiss();
		initData();
		changeSelectLayout(selIndex);
		switch (selIndex) {
		case 0:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			ltFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, ltFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			// commitAllowingStateLoss lets the switch commit even after the activity has saved its
			// state, for example from onResume; the transaction may then be lost if state is
			// restored.
			ft.commitAllowingStateLoss();
			// reInit runs only when the child reports a type other than "全部" (all). A null type
			// skips it here, whereas for indices 1 to 3 a null type sets the sort label to "最新"
			// through isNewSel(true).
			if (ltFrag != null && ltFrag.getType() != null 
					&& !ltFrag.getType().equals("全部"))
				ltFrag.reInit();
			break;
		case 1:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			tvFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, tvFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			if (tvFrag != null && tvFrag.getType() != null) {
				if (!tvFrag.getType().equals("全部")) {
					tvFrag.reInit();
				}
			} else {
				isNewSel(true);
			}
			break;
		case 2:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			nvFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, nvFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			if (nvFrag != null && nvFrag.getType() != null) {
				if (!nvFrag.getType().equals("全部")) {
					nvFrag.reInit();
				}
			} else {
				isNewSel(true);
			}
			break;
		case 3:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			mbFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, mbFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			if (mbFrag != null && mbFrag.getType() != null) {
				if (!mbFrag.getType().equals("全部")) {
					mbFrag.reInit();
				}
			} else {
				isNewSel(true);
			}
			break;
		case 4:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			mlFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, mlFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			// Music and live audio always reInit, since they have no type check.
			if (mlFrag != null) {
				mlFrag.reInit();
			}
			break;
		case 5:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			laFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, laFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			if (laFrag != null) {
				laFrag.reInit();
			}
			break;
		case 6:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			alFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, alFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			// The audio child's "all" type carries AudioListFragment.preType as a prefix, so the
			// comparison adds it.
			if (alFrag != null && alFrag.getType() != null
					&& !alFrag.getType().equals(AudioListFragment.preType + "全部"))
				alFrag.reInit();
			break;
		case 7:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			blFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, blFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			// A non-empty current book id triggers resumeInit; a null id resets the sort label to
			// "最新". reInit runs in every case afterwards.
			if (blFrag != null && blFrag.getCurProID() != null) {
				if (blFrag.getCurProID().length() != 0)
					blFrag.resumeInit();
			} else {
				isNewSel(true);
			}
			if (blFrag != null) {
				blFrag.reInit();
			}
			break;
		case 8:
			fm = mActivity.getSupportFragmentManager();
			ft = fm.beginTransaction();
			// For index 8, fromType goes to slFrag while glFrag is placed in the container, and no
			// reInit follows.
			slFrag.setFromType(fromType);
			ft.replace(R.id.not_scroll_common_layout, glFrag);
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		}
	}

	/**
	 * Converts 36 by 70 dp to pixels using the display density; for example, density 2.0 gives 72
	 * by 140 px. It changes and returns the view's own params object.
	 */
	private ViewGroup.LayoutParams getLP(RelativeLayout temp) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams lp = temp.getLayoutParams();
		lp.height = (int)(36 * density);
		lp.width = (int)(70 * density);
		return lp;
	}

	@Override
	public void onClick(View v) {
		// A title tap opens the channel popup. A sort-button tap reaches a child only for
		// categories 1, 2, 3 and 7, and other categories ignore it.
		switch (v.getId()) {
		case R.id.select_channel_layout: // 归类选择
			showSelectChannel();
			break;
		case R.id.sort_type_layout: // 最热分为全部
			switch (curSelectIndex) {
			case 1:
				tvFrag.videoSortSelect();
				break;

			case 2:
				nvFrag.netVideoSortSelect();
				break;

			case 3:
				mbFrag.microSortSelect();
				break;

			case 7:
				blFrag.bookSortSelect();
				break;
			}
			break;
		}
	}

	private PopupWindow selectChannelWindow;
	/**
	 * One grid cell: drawable ids for the normal and selected states plus a label. Blank instances
	 * pad the grid and keep id 0.
	 */
	public static class CommonListTitleVT{
		/** 常态 */ private int normalID;
		/** 选中 */	private int selectID;
		/** 文本 */	private String label;
		public int getNormalID() {
			return normalID;
		}
		public void setNormalID(int normalID) {
			this.normalID = normalID;
		}
		public int getSelectID() {
			return selectID;
		}
		public void setSelectID(int selectID) {
			this.selectID = selectID;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
	}
	
	/**
	 * 显示选择的频道
	 */
	private void showSelectChannel() {
		// The popup is built on first use and reused after that.
		if (selectChannelWindow == null) {
			initSelectChannelWindow();
		}
			if (!selectChannelWindow.isShowing()) {
				selectChannelWindow.showAsDropDown(title);
				// Marks the title as selected; the dismiss listener clears this mark.
				mActivity.isSelectCommonListTitle(true);
			}
	}
	/**
	 * 生成频道选择菜单集合
	 * @return
	 */
	private ArrayList<CommonListTitleVT> getListTitleVTList(){
		// Order must match the category indices 0 to 8, because the grid position is passed
		// straight through as the category index.
		ArrayList<CommonListTitleVT> list = new ArrayList<CommonListTitleVT>();
		CommonListTitleVT tvLive = new CommonListTitleVT();
		tvLive.setNormalID(R.drawable.bt_top_fenlei_dszb_normal);
		tvLive.setSelectID(R.drawable.bt_top_fenlei_dszb_now);
		tvLive.setLabel("电视直播");
		list.add(tvLive);
		
		CommonListTitleVT tvDemand = new CommonListTitleVT();
		tvDemand.setNormalID(R.drawable.bt_top_fenlei_dsdb_normal);
		tvDemand.setSelectID(R.drawable.bt_top_fenlei_dsdb_now);
		tvDemand.setLabel("电视点播");
		list.add(tvDemand);
		
		CommonListTitleVT netVideo = new CommonListTitleVT();
		netVideo.setNormalID(R.drawable.bt_top_fenlei_wlsp_normal);
		netVideo.setSelectID(R.drawable.bt_top_fenlei_wlsp_now);
		netVideo.setLabel("网络视频");
		list.add(netVideo);
		
		CommonListTitleVT mircBolg = new CommonListTitleVT();
		mircBolg.setNormalID(R.drawable.ic_fenlei_wbsd_normal);
		mircBolg.setSelectID(R.drawable.ic_fenlei_wbsd_present);
		mircBolg.setLabel("第一资讯");
		list.add(mircBolg);
		
		CommonListTitleVT music = new CommonListTitleVT();
		music.setNormalID(R.drawable.ic_fenlei_yy_normal);
		music.setSelectID(R.drawable.ic_fenlei_yy_present);
		music.setLabel("音乐");
		list.add(music);
		
		CommonListTitleVT audioLive = new CommonListTitleVT();
		audioLive.setNormalID(R.drawable.ic_fenlei_gbzb_normal);
		audioLive.setSelectID(R.drawable.ic_fenlei_gbzb_present);
		audioLive.setLabel("广播直播");
		list.add(audioLive);
		
		CommonListTitleVT audioDemand = new CommonListTitleVT();
		audioDemand.setNormalID(R.drawable.ic_fenlei_gbdb_normal);
		audioDemand.setSelectID(R.drawable.ic_fenlei_gbdb_present);
		audioDemand.setLabel("广播点播");
		list.add(audioDemand);
		
		CommonListTitleVT read = new CommonListTitleVT();
		read.setNormalID(R.drawable.bt_top_fenlei_yuedu_normal);
		read.setSelectID(R.drawable.bt_top_fenlei_yuedu_now);
		read.setLabel("阅读");
		list.add(read);
		
		CommonListTitleVT topic = new CommonListTitleVT();
		topic.setNormalID(R.drawable.ic_fenlei_mgyy_normal);
		topic.setSelectID(R.drawable.ic_fenlei_mgyy_present);
		topic.setLabel("咪咕音乐");
		list.add(topic);
		
		// Pads the list to a multiple of three cells per row. Nine entries need no padding; a
		// tenth entry would add two blanks.
		while (list.size() % 3 != 0) {
			list.add(new CommonListTitleVT()); //补满为3的倍数
		}
		
		return list;
	}
	
	private void initSelectChannelWindow() {
		LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.sort_select_layout, null);
		GrapeGridView gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
		channelAdapter = new SelectChannelAdapter(mActivity);
		channelAdapter.setResultList(getListTitleVTList());
		gridView.setAdapter(channelAdapter);
		// A transparent selector hides the default highlight; the selection is shown by swapping
		// icons instead.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int i, long l) {
					// Tapping the current category does nothing except for index 8, which is
					// rebuilt every time.
					if (curSelectIndex != i 
						|| (curSelectIndex == i 
						&& curSelectIndex == 8)) {
						if (channelAdapter != null){
							channelAdapter.setSelection(i);
						}
						changeSelectLayout(i);
						changeSelFragment(i,"Navigation");
					}
					// The popup closes after every tap, whether or not the category changed.
					if (selectChannelWindow.isShowing()) {
						selectChannelWindow.dismiss();
					}

			}
		});
		channelAdapter.notifyDataSetChanged();
		// Marks the current category when the popup is first built.
		channelAdapter.setSelection(curSelectIndex);
		selectChannelWindow = new PopupWindow(lineView);
		selectChannelWindow.setFocusable(true);
		selectChannelWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		selectChannelWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// On older PopupWindow behaviour, outside touches dismiss the window only when a
		// background drawable is set.
		selectChannelWindow
				.setBackgroundDrawable(new BitmapDrawable());

		selectChannelWindow.setOutsideTouchable(true);
		selectChannelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mActivity.isSelectCommonListTitle(false);
			}
		});
	}

	private SelectChannelAdapter channelAdapter;

	/**
	 * Cells are squares one third of the screen width; a 1080 px screen gives 360 by 360 cells,
	 * three per row to match the padded list.
	 */
	class SelectChannelAdapter extends IPullToRefreshListAdapter<CommonListTitleVT> {
		private int windowWidth;
		public SelectChannelAdapter(Context context) {
			super(context);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowWidth = wm.getDefaultDisplay().getWidth();
		}

		@Override
		public CommonListTitleVT getItem(int position) {
			return (CommonListTitleVT) super.getItem(position);
		}

		@Override
		public long getItemId(int i) {
			// Every id is 0; the click listener uses the position instead.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// Inflates a fresh cell on each call and ignores the recycled view.
			ViewGroup grid = (ViewGroup) inflater.inflate(R.layout.index_menu_item, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(windowWidth / 3, windowWidth / 3);
			grid.setLayoutParams(lp);
			ImageView icon = (ImageView) grid.findViewById(R.id.index_menu_item);
			CommonListTitleVT item = getItem(i);
			// Compares the position with currentSelectedId from the base adapter, which
			// setSelection sets, to choose the selected or normal drawable.
			if (i != currentSelectedId) {// 不等于选择ID
				icon.setTag(item.getNormalID());
				icon.setImageResource(item.getNormalID());
			} else {// 等于则替换图片
				icon.setTag(item.getSelectID());
				icon.setImageResource(item.getSelectID());
			}
			return grid;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: the activity resets to its recommend view and the key goes
		// no further.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mActivity.resetRecommend();
			ret = true;
		}
		return ret;
	}

	/**
	 * Defers the switch by 100 ms on a Handler bound to the calling thread's looper. It does
	 * nothing if i is already current, and it swallows any exception.
	 */
	public void changeViewIndex(final int i) {
		Handler h = new android.os.Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (i != curSelectIndex) {
						changeSelectLayout(i);
						changeSelFragment(i,"Navigation");
						if (channelAdapter != null) {
							channelAdapter.setSelection(i);
						}
					}
				} catch (Exception ex) {

				}
			}
		}, 100);
	}
	
	/**
	 * true shows "最新" (newest), false shows "最热" (hottest). It needs titleSelectText, which
	 * changeSelectLayout assigns.
	 */
	public void isNewSel(boolean is) {
		if (is)
			titleSelectText.setText("最新");
		else
			titleSelectText.setText("最热");
	}
	
	/**
	 * Returns the last instance that created its view, or null before any has done so.
	 */
	public static NotScrollCommonListFragment getInStance() {
		return inStance;
	}
}
