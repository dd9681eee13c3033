/*
 * Holds one web video search hit with every value as a string; only id, name, image, play time and
 * programme name can be read back.
 */
package com.torreren.pojos;

/**
 * 搜索结果：网络视频
 */
public class SearchNetVideoItem {
	private String videoId;
	private String videoName;
	private String videoImg;
	private String customerCollectionId;
	private String playTime;
	private String programName;
	private String channel;
	private String program;
	private String videoLong;
	private String contentType;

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

	public String getProgramName() {
		return programName;
	}
}
