/*
 * Declares the contract between a playback control overlay and the player it drives. The overlay
 * is handed a MediaPlayerControl through setMediaPlayer and then reads position, duration,
 * buffering and loading state from it and sends start, pause, seek and quality switches back
 * through it. The overlay itself exposes show and hide, network and loading status updates, and a
 * live-play switch. The nested listener interfaces let other code react when the overlay appears,
 * disappears or its full-screen control is tapped.
 */
package com.torreren.player;

import android.view.View;

public interface IMediaController {
	
	void setMediaPlayer(MediaPlayerControl player);

	// 是否更改播放画笔
	public void setPauseButton();

	public void setFileName(String fileName);

	public void loadCompeleteShow();

	public void netNormal();

	public void netError();

	public void setEnabled(boolean enable);

	public boolean isShowing();

	public void show(int timeout);

	public void show();

	public void hide();

	public void disableProgress(boolean disable);

	public void setAnchorView(View view);

	public void setLivePlay(boolean isLivePlay);

	public void setLoadingTip(String message);

	public boolean getUserPauseFlag();

	public void OnSeekComplete();

	/**
	 * The overlay reaches the player only through this interface, so any player that implements it
	 * can sit behind the same overlay; positions, durations and seek targets are long values.
	 */
	interface MediaPlayerControl {

		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		// 获取是否准备好的标志
		boolean getmIsPrepared();

		void savePlayLong();

		// 自由切换清晰度
		void switchClarity(String stype, Boolean localPlay);

		// 显示加载中信息
		void showLoading();

		Boolean getmIsLoading();

		void setmIsLoading(Boolean is);

		void setNeedResume(Boolean needResume);

		Boolean getNeedResume();

		String getSDUrl();

		String getHDUrl();

		Boolean selectPlayUrl();

	}

	/**
	 * Each of the three listener interfaces below has a single callback method.
	 */
	interface OnShownListener {

		void onShown();
	}

	interface OnHiddenListener {

		void onHidden();
	}

	interface OnFullScreenClickListener {
		public void OnFullScreenClicked(View view);
	}

}
