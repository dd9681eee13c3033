/*
 * Holds one programme related to a live channel: its name, logo, latest episode id and name, and
 * update time.
 */
package com.torreren.pojos;

/**
 * 直播频道的相关节目
 */
public class LiveVideoRelVideo {
	private Integer programTypeId;
	private String itemsName;//节目名称
	private String flagImg;
	private String programName;
	/**
	 * Kept as a string, so callers that need a number must parse it.
	 */
	private String programId;//最新一期的视频id
	private String programUrl;
	private String playTime;//更新时间
	private String popularNum;
	private String interactiveNum;
	private String rank;

	public String getItemsName() {
		return itemsName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public String getProgramName() {
		return programName;
	}

	public String getProgramId() {
		return programId;
	}

	public String getPlayTime() {
		return playTime;
	}
}
