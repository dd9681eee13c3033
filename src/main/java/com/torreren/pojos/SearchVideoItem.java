/*
 * Holds one on-demand video or audio search hit as strings, every one readable and none writable.
 */
package com.torreren.pojos;

/**
 * 搜索结果：点播视频/音频
 */
public class SearchVideoItem {
	private String videoId;
	private String videoName;
	private String videoImg;
	private String playTime;
	private String contentType;//video或audio
	private String programName;

	public String getVideoId() {
		return videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getContentType() {
		return contentType;
	}

	public String getProgramName() {
		return programName;
	}
}
