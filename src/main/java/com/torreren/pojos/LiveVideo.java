/*
 * Describes one live TV or radio channel: id, name, logo, description, current programme, operator
 * name, standard and high definition links, and favourites record id.
 */
package com.torreren.pojos;

/**
 * 直播频道(电视/广播)
 */
public class LiveVideo {
	private Integer liveVideoId;//直播id
	private String programName;//频道名称
	private String flagImg;//频道LOGO
	/**
	 * rtsp and m3u8 have no getters; playback addresses are read through getSDUrl and getHDUrl.
	 */
	private String rtsp;
	private String m3u8;
	private Integer customerCollectionId;//收藏表id
	private String showBroadcast;//1:显示节目单
	private String description;//频道介绍
	private String nowBroadcast;//当前播放
	private String realName;//运营商名称
	private String mark;//缓存分类
	private String SDUrl;//标清地址
	private String HDUrl;//高清地址

	public Integer getLiveVideoId() {
		return liveVideoId;
	}

	public String getProgramName() {
		return programName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}

	/**
	 * A nullable Integer with a setter, so an unset id reads null rather than the -1 that Audio
	 * and Book use.
	 */
	public void setCustomerCollectionId(Integer customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

	public String getShowBroadcast() {
		return showBroadcast;
	}

	public String getDescription() {
		return description;
	}

	public String getNowBroadcast() {
		return nowBroadcast;
	}

	public String getRealName() {
		return realName;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getSDUrl() {
		return SDUrl;
	}

	public String getHDUrl() {
		return HDUrl;
	}
}
