/*
 * Describes one live TV channel entry for a list or a player, with plain accessors and no logic.
 * It holds several stream addresses (HD, SD, m3u8, rtsp), what is on now and next, and counters
 * for display. The int fields liveVideoId and customerCollectionId default to 0, so a 0 cannot be
 * told apart from never set. showBroadcast starts as "0", and every other object field starts as
 * null.
 */
package com.torreren.pojos;

public class LiveTvVideoItem {
	/**
	 * Upper-case field names; the setters assign them without this because their parameter names
	 * differ in case, for example sDUrl.
	 */
	private String HDUrl;
	private String SDUrl;
	/**
	 * m3u8 and rtsp hold further addresses for the same channel, alongside HDUrl and SDUrl.
	 */
	private String m3u8;
	private String rtsp;

	private String description;
	private int liveVideoId;
	private String programName;
	private String flagImg;
	private String nowBroadcast;
	private String nextBroadcast;
	/**
	 * A string flag, not a boolean, so callers compare it with "0" or "1".
	 */
	private String showBroadcast = "0";// 0--不显示 1--显示

	private int customerCollectionId;// 收藏的主键id

	private String realName;//在列表中显示真实的姓名
	
	private String mark;//1-撰写评论 2-收藏 3-分享 4-摇一摇
	/**
	 * Kept as display strings, so they must be parsed before any arithmetic.
	 */
	private String popularNum;//热度总量:3000+
	private String interactiveNum;//互动值：900
	
	
	public String getSDUrl() {
		return SDUrl;
	}

	public void setSDUrl(String sDUrl) {
		SDUrl = sDUrl;
	}

	public String getHDUrl() {
		return HDUrl;
	}

	public void setHDUrl(String hDUrl) {
		HDUrl = hDUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLiveVideoId() {
		return liveVideoId;
	}

	public void setLiveVideoId(int liveVideoId) {
		this.liveVideoId = liveVideoId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public void setFlagImg(String flagImg) {
		this.flagImg = flagImg;
	}

	public String getNowBroadcast() {
		return nowBroadcast;
	}

	public void setNowBroadcast(String nowBroadcast) {
		this.nowBroadcast = nowBroadcast;
	}

	public String getNextBroadcast() {
		return nextBroadcast;
	}

	public void setNextBroadcast(String nextBroadcast) {
		this.nextBroadcast = nextBroadcast;
	}

	public String getShowBroadcast() {
		return showBroadcast;
	}

	public void setShowBroadcast(String showBroadcast) {
		this.showBroadcast = showBroadcast;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getRtsp() {
		return rtsp;
	}

	public void setRtsp(String rtsp) {
		this.rtsp = rtsp;
	}

	public int getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setCustomerCollectionId(int customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPopularNum() {
		return popularNum;
	}

	public void setPopularNum(String popularNum) {
		this.popularNum = popularNum;
	}

	public String getInteractiveNum() {
		return interactiveNum;
	}

	public void setInteractiveNum(String interactiveNum) {
		this.interactiveNum = interactiveNum;
	}
	
	

}
