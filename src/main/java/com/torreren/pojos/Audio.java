/*
 * Carries one on-demand audio or music item with its id, names, artwork, play and
 * standard-definition addresses, month grouping flag, sub type, singer and favourite state.
 */
package com.torreren.pojos;

/**
 * 点播音频/音乐
 */
public class Audio {
	private Integer audioId;//音频id
	private String audioName;//音频名称
	private String audioImg;//音频图片
	private String audioUrl;//播放地址
	private String isMounth;//1:按月份分组
	/**
	 * A primitive int set to -1 here, so the not-favourited value holds even when the data leaves
	 * this field out and can never read as null.
	 */
	private int customerCollectionId = -1;//收藏表id，-1为未收藏
	private Integer sonType;//子类型id
	private String sonTypeString;//子类型名称
	private String playTime;//播放时间
	private String mounth;//所属月份
	private String singer;//演唱者
	private Integer belongType;
	private String contentType;//audio或music
	private String mark;//缓存分类
	private String SDUrl;//标清地址
	private String HDUrl;//高清地址

	public Integer getAudioId() {
		return audioId;
	}

	public String getAudioName() {
		return audioName;
	}

	public String getAudioImg() {
		return audioImg;
	}

	/**
	 * The artwork, contentType and mark are the only values with setters; everything else can only
	 * be read after the object is filled.
	 */
	public void setAudioImg(String audioImg) {
		this.audioImg = audioImg;
	}

	public String getIsMounth() {
		return isMounth;
	}

	public int getCustomerCollectionId() {
		return customerCollectionId;
	}

	public Integer getSonType() {
		return sonType;
	}

	public String getSonTypeString() {
		return sonTypeString;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getSinger() {
		return singer;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getSDUrl() {
		return SDUrl;
	}
}
