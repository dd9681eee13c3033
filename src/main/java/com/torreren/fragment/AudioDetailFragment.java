/*
 * Shows one audio item in a player, with a list below it of related broadcasts or a horizontal
 * strip of play-time periods. On the first onCreateView the layout is inflated and, 100 ms later,
 * the audio record is requested; audioViewLoadedInit fills the player and then loads either the
 * period strip (isMounth "1") or a paged list. Every list load ends in afterLoadedRel, which
 * highlights audioId, wires item clicks and merges the items into playList. When a track ends,
 * afterPlayComplet plays the next playList entry, wrapping to the first. audioId, programTypeId,
 * isMounth, imgUrl and playList are shared by these callbacks, and the share button listener is
 * rebuilt for each audio that becomes current.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.AudioDetailMounthAdapter;
import com.torreren.adapter.AudioDetailRelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.GrapeGridView;
import com.torreren.views.MusicMediaPlayerView;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDetailFragment extends BaseFragment{
	/**
	 * Sent as the step value, with beginNum 0, by both list requests.
	 */
	public static final int FIRST_LOAD_COUNT = 20;//默认第一次界面初始化都加载为1到20个
	private MusicMediaPlayerView mPlayerView;

	private BaseActivity mActivity;
	private PullToRefreshListView relPullListView;
	private AudioDetailMounthAdapter mounthAdapter;
	private HorizontalScrollView mScrollView;
	private GrapeGridView mounthGridView;
	/**
	 * Set from the loaded audio; "1" switches the lower area to the period strip and is checked
	 * again when the back key closes the share view.
	 */
	private String isMounth="0";
	/**
	 * Image of the first loaded audio, copied onto items picked from the list because the list
	 * requests do not ask for audioImg.
	 */
	private String imgUrl = "";

	/**
	 * Starts at -1, is set from the arguments in initUI, and afterwards tracks the audio in the
	 * player; it is sent in requests and used to highlight the list row.
	 */
	private int audioId = -1;

	private int programTypeId;

	/**
	 * Value of the "from" argument; "Notification" lets the first load start playback.
	 */
	private String fromPage;

	private SqliteBufferUtil<Audio> sqliteUtil;

	private ImageView shareImageView;
	private CustomerCommentView shareView;
	private ViewGroup root;
	/**
	 * Playback order for afterPlayComplet; stays null until the first list load or the first track
	 * completion.
	 */
	private List<Audio> playList;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity, since the fragment calls its title, menu and
		// loading-dialog methods throughout.
		mActivity= (BaseActivity) activity;
		super.onAttach(activity);
	}

	public AudioDetailFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root is cached, so later calls reuse the existing view tree and only detach it from its
		// old parent; initUI and the first request therefore run once per fragment instance.
		if(root==null){
			root = (ViewGroup) inflater.inflate(R.layout.audio_detail, container, false);//设置布局
			sqliteUtil = new SqliteBufferUtil<Audio>(mActivity);
			//设置标题
			mActivity.setTittle("");
			initUI();
			// The request is posted to a new Handler and fires 100 ms later; the loading dialog
			// shown here is hidden by audioViewLoadedInit.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.showLoadingDialog(true, relPullListView);
					loadAudioView(audioViewLoadedInit);
				}
			}, 100);
		}else{
			((ViewGroup)root.getParent()).removeAllViews();
		}
		// Runs for both new and cached views, so the activity's header state is reset every time
		// this view is shown again.
		refreshUI();
		return root;
	}

	/**
	 * A result code of 100 counts as success, and only a result with exactly one record fills the
	 * player; any other code makes the share button show only a failure toast.
	 */
	private DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> audioViewLoadedInit = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>(){
		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
			mActivity.showLoadingDialog(false, relPullListView);
			if(result.getResult()==100){
				if(isAlive){
					List<Audio> resultList = result.getResultSet();
					if(resultList.size()==1){
						//设置播放器数据
						final Audio audio = result.getResultSet().get(0);
						audio.setContentType("audio");
						isMounth = audio.getIsMounth();
						//设置标题
						mActivity.setTittle(haveTitle(audio.getSonTypeString()));
						programTypeId = audio.getSonType();
						// Relies on isMounth and programTypeId, which are assigned just above from
						// the same record.
						setProgramListValue();//设置下边的已播过的音频列表

						// The completion callback chains into afterPlayComplet, so playback
						// continues through playList.
						mPlayerView.setData(audio,new MusicMediaPlayerView.AfterAudioCompletListener() {

							@Override
							public void onAfterAudioCompletListener(Audio playingAudio) {
								afterPlayComplet(playingAudio);
							}
						});

						imgUrl = audio.getAudioImg();
						refreshCollectionButton(audio);
						//从通知栏进入时，2g,3g,4g情况下不直接播放
						if("Notification".equals(fromPage)){
							// Only when getNetworkType returns 1 does a launch from the
							// notification start playing on its own.
							if(1 == CommonUtils.getNetworkType(mActivity)){
								mPlayerView.play();
							}
						}
					}
				}
			}else{
				shareImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.share_fail), Toast.LENGTH_LONG);
					}
				});
			}
		}
	};

	/**
	 * The share button lives in the activity's layout, not in root. A missing "programId" argument
	 * gives audioId 0; getArguments must not be null here.
	 */
	private void initUI() {
		shareImageView = (ImageView) mActivity.findViewById(R.id.detail_share_button);
		shareView = (CustomerCommentView) root.findViewById(R.id.audio_shareView);
		//隐藏底部栏
		mActivity.showMenu(false);
		if(getArguments().getString("programId")==null){
			audioId = 0;
		}else{
			audioId = Integer.parseInt(getArguments().getString("programId"));
		}
		fromPage = getArguments().getString("from");
		mPlayerView = (MusicMediaPlayerView) root.findViewById(R.id.audio_detail_player_view);
		relPullListView = (PullToRefreshListView) root.findViewById(R.id.audio_relative_pullList);
		mScrollView = (HorizontalScrollView) root.findViewById(R.id.audio_mScrollView);
		mounthGridView = (GrapeGridView) root.findViewById(R.id.audio_mGridView);
		//取消GridView被选中时的颜色
		mounthGridView.setSelector(new ColorDrawable(0));
		//隐藏滚动条
		mScrollView.setHorizontalScrollBarEnabled(false);
		shareImageView.setVisibility(View.VISIBLE);
	}


	/**
	 * Together with onPause, keeps the activity's share button visible only while this fragment is
	 * resumed.
	 */
	public void onResume() {
		super.onResume();
		if(mPlayerView!=null){
			try {
				MediaPlayer mMediaPlayer = MusicMediaPlayerView.mMediaPlayer;
			} catch (Exception e) {}
		}
		shareImageView.setVisibility(View.VISIBLE);
	}

	public void onPause(){
		super.onPause();
		shareImageView.setVisibility(View.GONE);
	}

	/**
	 * Releases the player when the fragment is destroyed; any exception thrown by release is
	 * swallowed.
	 */
	public void onDestroy(){
		super.onDestroy();
		if(mPlayerView!=null){
			try {
				Log.i(TAG, "销毁播放器");
				mPlayerView.release();
			} catch (Exception e) {}
		}
		shareImageView.setVisibility(View.GONE);
	}

	/**
	 * 刷新日志页面界面属性， 主要用于关闭某些功能和界面以达到不同页面的特殊功能
	 */
	public void refreshUI() {
		mActivity.showMenu(false);
		//隐藏第一行logo
		mActivity.setHideLogo(true);
		//在不同的页面下隐藏搜索框和历史记录框
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		//隐藏排序栏
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}

	/**
	 * 加载音频播放器界面
	 */
	@SuppressWarnings("serial")
	private void loadAudioView(DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> audioViewLoaded) {
		new HashMap<String,Object>();
		// cls names the request; audioId and, when present, from are sent with it.
		Map<String,Object>param = new HashMap<String,Object>();
		param.put("cls", "Audio_view");
		param.put("audioId", audioId);
		if(fromPage!=null){
			param.put("from", fromPage);
		}
		// Names of the fields read into each Audio of the result.
		String[] attrStrings = new String[]{"audioId","audioName","audioImg","audioUrl","isMounth","customerCollectionId","sonType","sonTypeString"};
		DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(mActivity, param, Audio.class, attrStrings, audioViewLoaded);
		task.setPageType("audio");
		task.execute();
	}
	/*设置列表事件监听*/
	private void setListener() {
		//设置独立滚动栏子项点击事件
		mounthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Audio audio = (Audio) parent.getItemAtPosition(position);
				//设置选中
				mounthAdapter.setForcused(position);
				mounthAdapter.notifyDataSetChanged();
				relPullListView.setHideFooter();//再次选中隐藏“更多”按钮，因为在刷新的时候应该只显示“刷新”标志
				//根据元素数据加载内容
				loadMonthAudios(audio.getPlayTime());
			}
		});

	}
	/**
	 * 根据音频分类的ID加载音频已经播出的的列表
	 * 如果是月份分类，则把下面加载月份的方法包含在当前方法中
	 */
	private void setProgramListValue() {
		try{
			if("1".equals(isMounth)){
				setMounthListValue();
			}else{
				String[] attrStrings = new String[]{"audioId","audioName","customerCollectionId","playTime","mounth","sonType","sonTypeString"};
				//加载音频列表（带分页）
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("cls", "Audio_programList");
				map.put("sonType", programTypeId);
				map.put("programType", "audio");
				map.put("audioId",audioId);
				map.put("status","publish");
				map.put("totalCount", 0);//默认为第一次加载
				map.put("beginNum", 0);//默认从0开始
				map.put("step", FIRST_LOAD_COUNT);
				map.put("sort", "playTime");
				map.put("dir", "desc");

				//设置Adapter
				relPullListView.getListView().setAdapter(new AudioDetailRelAdapter(mActivity));
				mActivity.showLoadingDialog(true, relPullListView);

				sqliteUtil.loadNormalAndShowListView(relPullListView, "暂时还没有内容", map, Audio.class, attrStrings, "MusicDetailTable", attrStrings, new String[]{"sonType"}, new String[]{programTypeId+""},  new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {

					@Override
					public void dataLoaded(ResultSetsUtils<Audio> resultSetsUtils) {
						relPullListView.getListView().setDivider(null);
						relPullListView.getListView().setSelector(R.drawable.bg_listdown);
						relPullListView.getListView().setDrawSelectorOnTop(true);
						afterLoadedRel(resultSetsUtils);
					}
				});

			}
		}catch(Exception e){}
	}

	/**
	 * 从服务器端加载音频的所有时间点
	 */
	private void setMounthListValue() {
		try{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls", "Audio_timeList");
			param.put("programId", programTypeId);
			String[] attrStrings = new String[]{"playTime"};
			DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(mActivity, param, Audio.class, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
					if(result.getResult()==100){
						List<Audio> resultList = result.getResultSet();
						if(resultList.size()>0){
							//设置adapter
							mounthAdapter = new AudioDetailMounthAdapter(mActivity);
							mounthAdapter.setResultList(resultList);
							mounthGridView.setAdapter(mounthAdapter);
							//设置数据显示数量，一个月份几个数量
							mounthGridView.setNumColumns(resultList.size());

							//设置GridView的子项宽度，统一为140并间隔设置为25像素
							int dimensionStr = 140;
							int horizontalSpace = 25;
							// The grid has one column per period and a width of count × 165 px,
							// e.g. 4 periods give 660 px in a single row, which the
							// HorizontalScrollView scrolls.
							LinearLayout.LayoutParams audioMonthParams = new LinearLayout.LayoutParams(resultList.size()*(dimensionStr+horizontalSpace), ViewGroup.LayoutParams.WRAP_CONTENT);
							mounthGridView.setLayoutParams(audioMonthParams); //设置GridView布局参数
							mounthGridView.setColumnWidth(dimensionStr);
							mounthGridView.setHorizontalSpacing(horizontalSpace);
							mScrollView.setVisibility(View.VISIBLE);
							setListener();//设置滚动栏监听事件

							// The first period returned is loaded without a tap.
							loadMonthAudios(resultList.get(0).getPlayTime());
						}
					}
				}
			});
			task.execute();
		}catch(Exception e){}

	}

	/*加载某个时间点的在播节目播放列表*/
	private void loadMonthAudios(String playTime) {
		String[] attrStrings = new String[]{"audioId","audioName","customerCollectionId","playTime","mounth","sonType","sonTypeString"};
		//加载音频列表（带分页）
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_queryDetailListByTime");
		map.put("sonType", programTypeId);
		map.put("totalCount", 0);//默认为第一次加载
		map.put("beginNum", 0);//默认从0开始
		map.put("step", FIRST_LOAD_COUNT);
		map.put("demandPeriod", playTime);
		map.put("programType", "audio");
		map.put("sort", "playTime");
		map.put("dir", "desc");

		//设置Adapter
		relPullListView.getListView().setAdapter(new AudioDetailRelAdapter(mActivity));
		mActivity.showLoadingDialog(true, relPullListView);

		// The page type stays set on the shared sqliteUtil for later loads too.
		sqliteUtil.setPageType("audio");
		sqliteUtil.loadNormalAndShowListView(relPullListView, "暂时还没有内容", map, Audio.class, attrStrings, "MusicDetailTable", attrStrings, new String[]{"sonType","mounth"}, new String[]{programTypeId+"",playTime},  new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {

			@Override
			public void dataLoaded(ResultSetsUtils<Audio> resultSetsUtils) {
				relPullListView.getListView().setDivider(null);
				relPullListView.getListView().setSelector(R.drawable.bg_listdown);
				relPullListView.getListView().setDrawSelectorOnTop(true);
				afterLoadedRel(resultSetsUtils);
			}
		});

	}

	/**
	 * Common end of both list loads: hides the dialog, highlights audioId, wires clicks, marks
	 * every item as audio and merges them into playList.
	 */
	private void afterLoadedRel(ResultSetsUtils<Audio> resultSetsUtils) {
		mActivity.showLoadingDialog(false, relPullListView);
		onFocuse();
		setClickListenerOnRelProgram();
		for (Audio audio : resultSetsUtils.getResultSet()) {
			audio.setContentType("audio");
		}
		setPlayList(resultSetsUtils.getResultSet());
		relPullListView.setHideHeader();
	}

	private long lastClickTime=0;
	/**
	 * 为下部的音频列表设置监听事件
	 */
	private void setClickListenerOnRelProgram() {
		relPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks within 2000 ms of the last accepted one are ignored: accepted at 0 ms, a
				// click at 1500 ms is dropped, one at 2100 ms is taken.
				if((System.currentTimeMillis()-lastClickTime)<2000){//两秒内只能点击一次
					return;
				}else{
					lastClickTime = System.currentTimeMillis();
				}
				// The item is read through the adapter the ListView reports, which is the wrapper
				// around AudioDetailRelAdapter.
				Audio audio = (Audio) ((Adapter) parent.getAdapter()).getItem(position);
				if(audio.getAudioId().intValue()==audioId){//点击在播的音频，不做处理
				}else{
					audioId = audio.getAudioId();//设置播放的新ID
					onFocuse();//强制选中播放栏中的内容
					// List items carry no image, so the image of the first loaded audio is reused.
					audio.setAudioImg(imgUrl);
					audio.setContentType("audio");
					mPlayerView.release();//释放之前的播放器资源，否则无法播放
					mPlayerView.setData(audio,new MusicMediaPlayerView.AfterAudioCompletListener() {

						@Override
						public void onAfterAudioCompletListener(Audio playingAudio) {
							afterPlayComplet(playingAudio);
						}
					});
					mPlayerView.play();
					refreshCollectionButton(audio);
				}
			}
		});

	}

	/**
	 * 根据每个子项设置是否选中
	 */
	private void onFocuse() {
		// Requires the ListView's adapter to be a WrapperListAdapter whose wrapped adapter is an
		// AudioDetailRelAdapter, or the casts throw.
		WrapperListAdapter wraperAdp = (WrapperListAdapter) relPullListView.getListView().getAdapter();//获得外层的WraperListAdapter
		((AudioDetailRelAdapter)wraperAdp.getWrappedAdapter()).setSelection(audioId);
	}

	/**
	 * The first call adopts the given list itself; later calls walk the new list backwards and
	 * insert each audioId not yet present at index 0. Example: old [C,D], new [A,B,C] gives
	 * [B,C,D], then [A,B,C,D].
	 */
	public void setPlayList(List<Audio> playList) {
		if(this.playList==null){
			this.playList = playList;
		}else{
			for(int i=playList.size()-1;i>=0;i--){
				Audio audio = playList.get(i);
				boolean notExsit = true;
				for (Audio temp : this.playList) {
					if(temp.getAudioId().intValue()==audio.getAudioId().intValue()){
						notExsit = false;
						break;
					}
				}
				if(notExsit){
					this.playList.add(0, audio);
				}
			}
		}
	}

	/**
	 * If the finished audio is not in playList, currentLoaction stays 0, so the entry at index 1
	 * plays, or index 0 when the list has one entry.
	 */
	private void afterPlayComplet(Audio audioComplete) {
		if(playList==null){//防止播放列表为空
			playList = new ArrayList<Audio>();
			playList.add(audioComplete);
		}
		int currentLoaction = 0;
		for(int j=0;j<playList.size();j++){
			Audio audio = playList.get(j);
			if(audio.getAudioId().intValue()==audioComplete.getAudioId().intValue()){
				//找到当前项索引
				currentLoaction = j;
				break;
			}
		}
		Audio audio = null;
		//判断播放器位置是不是到了末尾
		if(currentLoaction+1 < playList.size()){
			audio = playList.get(currentLoaction+1);
		}else{
			audio = playList.get(0);
		}
		audioId = audio.getAudioId();
		//重设播放列表数据
		{
			onFocuse();//强制选中播放栏中的内容
			mPlayerView.setData(audio,new MusicMediaPlayerView.AfterAudioCompletListener() {

				@Override
				public void onAfterAudioCompletListener(Audio playingAudio) {
					afterPlayComplet(playingAudio);
				}
			});
			mPlayerView.play();
			refreshCollectionButton(audio);
			// Shows the audio_load_next text followed by the next audio's name.
			ToaskShow.showToast(mActivity, getResources().getString(R.string.audio_load_next)+audio.getAudioName(), Toast.LENGTH_LONG);
		}
	}

	//按了返回键会走这个方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isStopBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareView != null) {
				if(shareView.getVisibility() == View.VISIBLE) {
					shareView.content.setText("");
					shareView.setVisibility(View.GONE);
					relPullListView.setVisibility(View.VISIBLE);
					if("1".equals(isMounth)){
						mScrollView.setVisibility(View.VISIBLE);
						root.findViewById(R.id.audio_divier_line).setVisibility(View.VISIBLE);
					}
					isStopBack = true;
				}
			}
		}
		return isStopBack;
	}

	/**
	 * Titles longer than 7 characters are cut to their first 7 plus "...", e.g. a 10-character
	 * title becomes 7 characters and "...".
	 */
	private String haveTitle(String title) {
		if(title.length()>7){
			String substring = title.substring(0,7);
			title = substring+"...";
		}
		return title;
	}

	/**
	 * Rebuilds the share button listener for this audio, handing it the share view, the period
	 * strip, the list and the divider line.
	 */
	private void refreshCollectionButton(Audio audio) {
		List<View> list = new ArrayList<View>();
		list.add(shareView);
		list.add(mScrollView);
		list.add(relPullListView);
		list.add(root.findViewById(R.id.audio_divier_line));
		shareImageView.setOnClickListener(new ShareButtonOnClickListener(mActivity, audio.getContentType(), audio, false, list));
	}

}
