/*
 * Records one user action kept on the device, with the programme and channel it concerns, an image
 * link, a display date and a millisecond timestamp. Every field has a setter, and only channelName
 * lacks a getter.
 */
package com.torreren.pojos;

/**
 * 本地保存的用户动态(收藏、预约、分享、阅读、观看)
 */
public class Dynamic {
	private String actionType;//动作
	private String programId;
	private String programType;
	private String programName;
	private String channelName;
	private String imgUrl;//"noImg"为无图片
	private String time;//日期 yyyy-M-d
	private String channelId;
	/**
	 * A primitive long in milliseconds, so entries can be ordered by exact time even when several
	 * share the same display date.
	 */
	private long orderTime;//毫秒，用于排序

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * Written but never read back, since there is no getter for it.
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}
}
