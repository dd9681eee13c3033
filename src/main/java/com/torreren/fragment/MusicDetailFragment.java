/*
 * Shows one audio item with a player above a list of items from the same category, and loads in
 * two steps: a detail request picks the current item, then its success callback fires a buffered
 * list request filtered by that item's category. List clicks and the player's completion callback
 * both switch currentMusic and musicId, move the highlighted row, hand the item to the player and
 * rebind the share button. initUI must run before either load, because both callbacks use
 * listView, mPlayerView and shareImageView. playList collects loaded items, and afterPlayComplet
 * walks it in a loop.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.MusicDetailAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.MusicMediaPlayerView;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDetailFragment extends BaseFragment {
	public static final String KEY_MUSIC_ID = "audioId";
	public static final int FIRST_LOAD_COUNT = 20;
	private long musicTypeId = -1;
	private String musicId = "";
	private String fromPage;
	private ViewGroup root;
	private PullToRefreshListView listView;
	private Audio currentMusic;
	private long lastClickTime = 0;
	private MusicMediaPlayerView mPlayerView;
	private MusicDetailAdapter adapter;
	private List<Audio> playList;

	private BaseActivity mActivity;
	// 分享
	private ImageView shareImageView;
	private CustomerCommentView shareView;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * The inflated root is kept across calls; when it already exists, it is detached from its old
	 * parent so it can be returned again without a second inflate or reload.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			sqliteUtil = new SqliteBufferUtil<Audio>(mActivity);
			root = (ViewGroup) inflater.inflate(R.layout.music_detail,
					container, false);
			mActivity.setTittle("");
			initUI();
			// Loading waits 100 ms after inflation, then shows the loading dialog over listView
			// and starts the detail request whose callback drives the rest.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 显示 loading动画
					mActivity.showLoadingDialog(true, listView);
					// 加载后台数据，成功执行回调
					loadMusicView(musicDataLoadedSuccessListener);
				}
			}, 100);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		refreshUI();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPlayerView != null) {
			try {
				MediaPlayer mMediaPlayer = MusicMediaPlayerView.mMediaPlayer;
			} catch (Exception e) {
			}
		}
		// The share button belongs to the activity layout rather than this fragment, so it is
		// shown on resume and hidden on pause and destroy.
		shareImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		shareImageView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayerView != null) {
			try {
				Log.i(TAG, "销毁播放器");
				// Releases the player when the fragment is destroyed; exceptions from release are
				// swallowed.
				mPlayerView.release();
			} catch (Exception e) {

			}

		}
		shareImageView.setVisibility(View.GONE);
	};

	/*
	 * 初始化UI
	 */
	private void initUI() {
		shareImageView = (ImageView) mActivity
				.findViewById(R.id.detail_share_button);
		shareView = (CustomerCommentView) root.findViewById(R.id.music_shareView);
		// This placeholder listener is replaced by refreshCollectionButton once an item is known.
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentMusic != null) {
					refreshCollectionButton(currentMusic);
				}
			}
		});

		String mtp = getArguments().getString(MusicListFragment.KEY_MUSIC_TYPE_ID);
		if (mtp == null)
			mtp = "0";
		// A missing type id becomes "0", which keeps musicTypeId at 0 so loadMusicView requests by
		// audio id.
		musicTypeId = Integer.parseInt(mtp);
		// Callers that open this screen with only a category id and no audio id leave musicId
		// null, which selects the category request in loadMusicView.
		musicId = getArguments().getString(MusicDetailFragment.KEY_MUSIC_ID);
		fromPage = getArguments().getString("from");
		mPlayerView = (MusicMediaPlayerView) root
				.findViewById(R.id.music_detail_player_view);
		listView = (PullToRefreshListView) root
				.findViewById(R.id.music_detail_musicList123);
		listView.getListView().setSelector(new ColorDrawable(0));
		adapter = new MusicDetailAdapter(mActivity);
		listView.getListView().setAdapter(adapter);
		listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtils.isNetOk(mActivity)) {
					Toast.makeText(mActivity, R.string.netErrorMessage,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Taps within 2000 ms of the last accepted tap are ignored; for example, a tap at
				// 1500 ms after one at 0 ms is dropped.
				if ((System.currentTimeMillis() - lastClickTime) < 2000) {// 防止快速点击
					return;
				}
				lastClickTime = System.currentTimeMillis();
				Audio m = (Audio) parent.getAdapter().getItem(position);
				// Tapping the row that is already current does nothing, so playback is not
				// restarted.
				if (currentMusic.getAudioId().intValue() != m.getAudioId()
						.intValue()) {
					currentMusic = m;
					musicId = currentMusic.getAudioId() + "";
					currentMusic.setContentType("music");
					setListItemSelected(listView, currentMusic.getAudioId()
							.intValue());
					mPlayerView.setData(currentMusic, afterAudioCompletListener);
					mPlayerView.play();
					refreshCollectionButton(currentMusic);
				}
			}
		});
		shareImageView.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the activity's menu, logo, recent view, search and sort bar; it runs on every
	 * onCreateView, including when the cached root is reused.
	 */
	public void refreshUI() {
		mActivity.showMenu(false); // 隐藏标签菜单按钮
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}

	/*
	 * 获取音乐详情数据
	 */
	private void loadMusicView(
			DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> audioViewLoaded) {
		Map<String, Object> param = new HashMap<String, Object>();
		// With a positive category id and no audio id, the server is asked for the category's
		// music; otherwise it is asked for the single audio by id.
		if (musicTypeId > 0 && musicId == null) {
			param.put("cls", "Audio_musicView12");
			param.put("programTypeId", musicTypeId);
		} else {
			param.put("cls", "Audio_view");
			param.put("audioId", musicId);
		}
		if (fromPage != null)
			param.put("from", fromPage);

		// These attribute names are the fields read from each returned record into Audio.
		String[] attrStrings = { "audioId", "audioName", "audioUrl", "singer",
				"playTime", "sonType", "sonTypeString", "mounth",
				"customerCollectionId", "audioImg" };

		DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(mActivity,
				param, Audio.class, attrStrings, audioViewLoaded);
		task.setPageType("music");
		task.execute();

	}

	/*
	 * 加载列表数据
	 */
	private void loadListData() {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls", "Audio_programList");
			// Requests the first 20 items of the current item's category, newest playTime first;
			// the local table is filtered by sonType equal to musicTypeId, which the detail
			// callback has just set from the item.
			param.put("sonType", currentMusic.getSonType());
			param.put("programType", "music");
			param.put("totalCount", 0);
			param.put("step", 20);
			param.put("beginNum", 0);
			param.put("sort", "playTime");
			param.put("dir", "desc");
			String[] xmlAttrs = { "audioId", "audioName", "audioUrl",
					"audioImg", "singer", "playTime", "sonType",
					"sonTypeString", "mounth", "customerCollectionId" };
			String[] columns = xmlAttrs;
			sqliteUtil.loadNormalAndShowListView(listView, "", param,
					Audio.class, xmlAttrs, "MusicDetailTable", columns,
					new String[] { "sonType" },
					new String[] { musicTypeId + "" },
					new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
						@Override
						public void dataLoaded(ResultSetsUtils<Audio> result) {
							// Only result code 100 counts as success; on success the header is
							// hidden, row highlighting is enabled and the current item's row is
							// marked before the items are merged into playList.
							if (result.getResult() == 100) {
								listView.getListView().setDivider(null);
								listView.setHideHeader();
								listView.getListView().setSelector(
										R.drawable.bg_listdown);
								listView.getListView().setDrawSelectorOnTop(true);
								setListItemSelected(listView, currentMusic
										.getAudioId().intValue()); // 设置选中条目
								List<Audio> audioList = result.getResultSet();
								if (audioList != null && audioList.size() > 0) {
									setPlayList(audioList);
								} else {
									Toast.makeText(
											mActivity,
											getResources().getString(
													R.string.data_load_fail),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mActivity,
										getResources().getString(R.string.data_load_fail),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			DebugLog.printError(TAG, "加载音乐列表异常。" + e.toString() + ","
					+ e.getMessage());
		}

	}

	private SqliteBufferUtil<Audio> sqliteUtil;
	/**
	 * Detail callback: an empty result clears currentMusic and loads no list; otherwise the first
	 * record becomes current, its category id and name replace musicTypeId and the title, and the
	 * player is prepared.
	 */
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> musicDataLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
			mActivity.showLoadingDialog(false, listView);
			listView.getListView().setSelector(R.drawable.bg_listdown);
			listView.getListView().setDrawSelectorOnTop(true);
			if(null == result.getResultSet() || result.getResultSet().size() == 0){
				currentMusic = null;
			}else{
				// Skips all view updates when isAlive is false.
				if (isAlive) {
					currentMusic = result.getResultSet().get(0);
					currentMusic.setContentType("music");
					if (playList == null) {
						playList = new ArrayList<Audio>();
					}
					musicId = currentMusic.getAudioId() + "";
					musicTypeId = currentMusic.getSonType().intValue();
					mActivity.setTittle(currentMusic.getSonTypeString());
	
					mPlayerView.setData(currentMusic, afterAudioCompletListener);
					refreshCollectionButton(currentMusic);
					// Playback starts on its own only when the screen was opened with
					// "Notification" and the network type equals 1; otherwise the player is only
					// prepared.
					if ("Notification".equals(fromPage)
							&& 1 == CommonUtils.getNetworkType(mActivity)) {
						mPlayerView.play();
					}
					loadListData();
				}
			}
	
		}
	};

	/*
	 * 音频播放完成后自动播放下一首，参数为播放完成的音频对象
	 */
	MusicMediaPlayerView.AfterAudioCompletListener afterAudioCompletListener = new MusicMediaPlayerView.AfterAudioCompletListener() {

		@Override
		public void onAfterAudioCompletListener(Audio audio) {
			afterPlayComplet(audio);
		}
	};

	/*
	 * 设置播放列表
	 */
	public void setPlayList(List<Audio> playList) {
		if (this.playList == null) {
			this.playList = playList;
		} else {
			boolean notExsit;
			for (int i = playList.size() - 1; i >= 0; i--) {
				notExsit = true;
				Audio m = playList.get(i);
				for (Audio temp : this.playList) {
					if (temp.getAudioId().intValue() == m.getAudioId()
							.intValue()) {
						notExsit = false;
						break;
					}
				}
				if (notExsit) {
					this.playList.add(0, m);
				}
			}
		}
	}

	/*
	 * 听音乐点击完一首，自动播放下一首 参数 播放完成的音频对象
	 */
	private void afterPlayComplet(Audio audioComplete) {
		// With no list, the finished item becomes a one-element list, so it is played again.
		if (playList == null || playList.isEmpty()) {
			playList = new ArrayList<Audio>();
			playList.add(audioComplete);
		}
		// If the finished item's id is not found, the index stays 0 and playback moves to index 1,
		// or to index 0 when the list has one item.
		int currentLoaction = 0;
		for (int j = 0; j < playList.size(); j++) {
			Audio m = playList.get(j);
			if (m.getAudioId().intValue() == audioComplete.getAudioId()
					.intValue()) {
				currentLoaction = j;
				break;
			}
		}
		Audio m;
		// Wraps to the start after the last item; with three items, finishing index 2 plays index
		// 0.
		if (currentLoaction + 1 < playList.size()) {
			m = playList.get(currentLoaction + 1);
		} else {
			m = playList.get(0);
		}

		currentMusic = m;
		musicId = currentMusic.getAudioId() + "";
		setListItemSelected(listView, Long.parseLong(musicId));
		m.setContentType("music");
		mPlayerView.setData(m, afterAudioCompletListener);
		mPlayerView.play();
		refreshCollectionButton(m);
		ToaskShow.showToast(mActivity, "播放下一曲：" + m.getAudioName()
				, Toast.LENGTH_LONG);
	}

	/**
	 * 设置选中条目，必须更新音频播放选中条目
	 * 
	 * @param listView
	 * @param musicId
	 */
	private void setListItemSelected(PullToRefreshListView listView,
			long musicId) {
		// The list view wraps the adapter for its header, so the MusicDetailAdapter is unwrapped
		// here; the row to highlight is read from the field listView.
		WrapperListAdapter wraperAdp = (WrapperListAdapter) this.listView.getListView()
				.getAdapter();
		MusicDetailAdapter adapter = (MusicDetailAdapter) wraperAdp
				.getWrappedAdapter();
		adapter.setSelection(musicId);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back closes an open share panel, clears its text and shows the list again; returning
		// true consumes the key, and any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& shareView != null && shareView.getVisibility() == View.VISIBLE) {
			shareView.content.setText("");
			shareView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			consume = true;
		}
		return consume;
	}

	/**
	 * Binds the share button to a listener that gets the item's content type and the share panel
	 * and list to switch between; without network it shows a share failure toast and keeps the
	 * previous listener.
	 */
	private void refreshCollectionButton(Audio m) {
		if (mActivity.isNetOk()) {
			List<View> list = new ArrayList<View>();
			list.add(shareView);
			list.add(listView);
			shareImageView.setOnClickListener(new ShareButtonOnClickListener(mActivity,
					m.getContentType(), m, false, list));
		} else {
			ToaskShow.showToast(mActivity, getResources().getString(R.string.share_fail),
					Toast.LENGTH_LONG);
		}
	}

	
}
