/*
 * Holds one on-demand or web video: id, name, play time, image, programme and channel ids with
 * names, month grouping flag, content and sub type, popularity and interaction values, favourites
 * record id, and standard and high definition links.
 */
package com.torreren.pojos;

/**
 * 点播视频/网络视频
 */
public class Video {
	private Integer videoId;//视频id
	private String videoName;//视频名称
	private String playTime;//播放时间
	private String videoImg;//视频图片
	/**
	 * videoUrl, videoLong, businessType and rank have no getters; playback addresses are read
	 * through getSDUrl and getHDUrl.
	 */
	private String videoUrl;//播放地址
	private String videoLong;//视频时长
	/**
	 * A nullable Integer with a setter, so an unset id reads null, unlike the -1 default in Audio
	 * and Book.
	 */
	private Integer customerCollectionId;//收藏表id
	/**
	 * program and channel are primitive ints and read 0 when the data omits them.
	 */
	private int program;//节目表id
	private String programName;//节目名称
	private int channel;//频道id
	private String channelName;//频道名称
	private String isMounth;//1:按月份分组
	private String businessType;
	private String contentType;//video或netVideo
	private Integer sonType;
	private String popularNum;//热度
	private String interactiveNum;//互动值
	private String rank;//排名
	private String mark;//缓存分类
	private String SDUrl;//标清地址
	private String HDUrl;//高清地址

	public Integer getVideoId() {
		return videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setCustomerCollectionId(Integer customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

	public int getProgram() {
		return program;
	}

	public String getProgramName() {
		return programName;
	}

	public int getChannel() {
		return channel;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getIsMounth() {
		return isMounth;
	}

	public String getContentType() {
		return contentType;
	}

	public Integer getSonType() {
		return sonType;
	}

	public String getPopularNum() {
		return popularNum;
	}

	public String getInteractiveNum() {
		return interactiveNum;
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
