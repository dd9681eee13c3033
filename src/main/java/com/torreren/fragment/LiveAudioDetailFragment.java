/*
 * Shows the detail page for one live audio channel: the channel id and an optional origin tag are
 * read from the fragment arguments, the layout is inflated once and reused, and 100 ms after the
 * view is first created a loading dialog is shown and the channel record is requested from the
 * server. When the reply has result code 100 and at least one row, the first row goes to the
 * player view, is bound to the activity's share button, and its description is displayed. The
 * share button belongs to the activity, so it is shown in onResume and hidden in onPause and
 * onDestroy. The back key closes the share panel while it is visible.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Audio;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.MusicMediaPlayerView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveAudioDetailFragment extends BaseFragment {
	private ViewGroup root;			// 广播直播fragment根视图
	private BaseActivity mActivity;	// fragment所属的活动
	private CustomerCommentView shareView;
	/**
	 * Stays -1 until initUI reads the arguments; becomes 0 when no id argument was given.
	 */
	private int liveAudioId = -1;
	/**
	 * Used both as the argument key for the id and as the page-type tag passed to the player view,
	 * the data task and the share listener.
	 */
	public static final String KEY_LIVEAUDIO_ID = "liveAudio";
	/**
	 * Null until a load succeeds, so a share tap before then does nothing.
	 */
	private LiveVideo currentLiveAudio;
	private MusicMediaPlayerView mPlayerView;
	private RelativeLayout promosLayout;
	private TextView tagName;
	private List<BroadcastReceiver> receiverList;
	private ImageView shareImageView;
	/**
	 * Optional "from" argument, added to the request only when present.
	 */
	private String fromPage;
	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept across view recreation; on reuse, the old parent's children are cleared
		// so root can be attached again without inflating or fetching a second time.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.liveaudio_detail_page,
					container, false);
			initUI();
			refreshUI();
			mActivity.setTittle("广播直播");
			// The dialog and the request start 100 ms after this call, not inside it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.showLoadingDialog(true,promosLayout);
					getLiveAudioView();
				}
			}, 100);

		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}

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
		// The share button is a view of the hosting activity, so its visibility follows this
		// fragment's resume and pause.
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
				// Any exception from releasing the player is swallowed so teardown continues.
				mPlayerView.release();
			} catch (Exception e) {
			}
		}
		shareImageView.setVisibility(View.GONE);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// Looked up in the activity, not in root, because the button sits in the shared header.
		shareImageView = (ImageView) mActivity.findViewById(R.id.detail_share_button);
		shareView = (CustomerCommentView) root.findViewById(R.id.liveAudio_shareView);
		// This first listener only calls refreshCollectionButton, which replaces it with a
		// ShareButtonOnClickListener; if the load-time swap found no network, this listener stays
		// and each tap retries the swap.
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentLiveAudio != null) {
					refreshCollectionButton(currentLiveAudio);
				}
			}
		});
		mActivity.showMenu(false);
		// getArguments() must be non-null here; an id string such as "12" parses to 12, and a
		// missing one gives 0.
		if(this.getArguments().getString(KEY_LIVEAUDIO_ID)==null){
			liveAudioId = 0;
		}else{
			liveAudioId =Integer.parseInt(this.getArguments().getString(KEY_LIVEAUDIO_ID));
		}
		
		fromPage = this.getArguments().getString("from");
		mPlayerView = (MusicMediaPlayerView) root.findViewById(R.id.liveaudio_detail_player_view);
		mPlayerView.setVisibility(View.VISIBLE);
		promosLayout = (RelativeLayout) root.findViewById(R.id.liveAudio_broadcast);
		tagName = (TextView) root.findViewById(R.id.liveaudio_relativeTag);
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setTittle("广播直播");
		mActivity.setShowHeader(true);
	}

	/**
	 * 获取广播直播详情内容
	 */
	private void getLiveAudioView() {
		try {
			Map<String, Object> liveAudioRequestParams = new HashMap<String, Object>();
			// "cls" selects the server operation; the id goes in under "liveVideoId" with
			// "liveAudio" as the program type.
			liveAudioRequestParams.put("cls", "LiveVideo_view");
			liveAudioRequestParams.put("liveVideoId", liveAudioId);
			liveAudioRequestParams.put("programType", "liveAudio");
			if(fromPage!=null){
				liveAudioRequestParams.put("from", fromPage);
			}

			// Field names the task reads from the reply into each LiveVideo.
			String yytj_Attrs[] = new String[] { "liveVideoId", "programName", "flagImg", "rtsp",
					"customerCollectionId", "showBroadcast", "description"};
			DataLoadAsyncTask<LiveVideo> audioViewLoaded = new DataLoadAsyncTask<LiveVideo>(mActivity, liveAudioRequestParams, LiveVideo.class, yytj_Attrs,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {

						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
							mActivity.showLoadingDialog(false,promosLayout);
							// 100 is treated as success; an empty result set leaves the page
							// unchanged apart from the dismissed loading dialog.
							if (100 == result.getResult() && result.getResultSet().size()>0) {
								LiveVideo liveVideo = (LiveVideo) result.getResultSet().get(0);
								currentLiveAudio = liveVideo;
								if(mPlayerView!=null){
										mPlayerView.setData(currentLiveAudio,new MusicMediaPlayerView.AfterAudioCompletListener() {
											@Override
											public void onAfterAudioCompletListener(Audio audio) {
											}
										}, LiveAudioDetailFragment.KEY_LIVEAUDIO_ID);
									}
								refreshCollectionButton(currentLiveAudio);
								liveVideo.getShowBroadcast();
								TextView description = (TextView) root.findViewById(R.id.liveAudio_description);
								// The liveAudio_relative view is hidden once the data arrives;
								// onKeyDown makes it visible again when the share panel closes.
								root.findViewById(R.id.liveAudio_relative).setVisibility(View.GONE);
								String decriptionString = liveVideo.getDescription();
								// A null or empty description is replaced by a fixed placeholder
								// text.
								if(decriptionString==null||"".equals(decriptionString)){
									decriptionString = "暂无频道介绍";
								}
								// The full-width space indents the first line of the text.
								description.setText("　　"+decriptionString);
							}
						}
					});
			audioViewLoaded.setPageType(LiveAudioDetailFragment.KEY_LIVEAUDIO_ID);
			audioViewLoaded.execute();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces the description with a fixed placeholder and makes the description view visible.
	 */
	private void showNoBroadcast(){
		TextView descriptionTextView = (TextView) root.findViewById(R.id.liveAudio_description);
		descriptionTextView.setText("　　暂无节目预告");
		descriptionTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 刷新分享按钮
	 * @param currLiveAudio
	 */
	private void refreshCollectionButton(LiveVideo currLiveAudio) {
		// Without network, a toast is shown and whatever listener the button already had is kept.
		if(mActivity.isNetOk()){
			// The share panel, promos layout and relative view are the same three views onKeyDown
			// restores when the share panel is dismissed.
			List<View> list = new ArrayList<View>();
			list.add(shareView);			
			list.add(promosLayout);
			list.add(root.findViewById(R.id.liveAudio_relative));
			shareImageView.setOnClickListener(new ShareButtonOnClickListener(mActivity, KEY_LIVEAUDIO_ID, currLiveAudio,false,list));
		}else{
			ToaskShow.showToast(mActivity, getResources().getString(R.string.share_fail), Toast.LENGTH_LONG);
		}
	}
	/**
	 * 键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Back is consumed (returns true) only when the share panel is visible: its text is
		// cleared, it is hidden, and the other two views are shown again; otherwise false lets the
		// caller handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 分享页面显示时，点击返回直接关闭分享页面
			if (shareView != null) {
				if (shareView.getVisibility() == View.VISIBLE) {
					shareView.content.setText("");
					shareView.setVisibility(View.GONE);
					promosLayout.setVisibility(View.VISIBLE);
					root.findViewById(R.id.liveAudio_relative).setVisibility(View.VISIBLE);
					isHandle = true;
				} 
			} 
		}
		return isHandle;
	}
}
