/*
 * Describes one entry in a live channel's schedule: air time, programme name, four status flags
 * and the booking id. liveVideoName and tipLimit have no accessors, so nothing outside reads them
 * through this class.
 */
package com.torreren.pojos;

/**
 * 直播频道的节目单条目
 */
public class BroadcastProgramRealation {
	private Integer broadcastProgramRealationId;//节目单id
	private String liveTime;//播出时间 HH:mm
	private String programName;//节目名称
	/**
	 * Unlike the other fields, the four status flags and customeTipId have setters, so an entry
	 * can be re-marked in place once loaded.
	 */
	private String isNowBroadcast;//"true":正在播放
	private String isNextBroadcast;//"true":即将播放
	private String isCanTip;//"true":可以预约
	private String isTip;//"true":已预约
	private Integer customeTipId;//预约id
	private String liveVideoName;
	private String tipLimit;

	public Integer getBroadcastProgramRealationId() {
		return broadcastProgramRealationId;
	}

	public String getLiveTime() {
		return liveTime;
	}

	public String getProgramName() {
		return programName;
	}

	public String getIsNowBroadcast() {
		return isNowBroadcast;
	}

	public void setIsNowBroadcast(String isNowBroadcast) {
		this.isNowBroadcast = isNowBroadcast;
	}

	public String getIsNextBroadcast() {
		return isNextBroadcast;
	}

	public void setIsNextBroadcast(String isNextBroadcast) {
		this.isNextBroadcast = isNextBroadcast;
	}

	public String getIsCanTip() {
		return isCanTip;
	}

	public void setIsCanTip(String isCanTip) {
		this.isCanTip = isCanTip;
	}

	public String getIsTip() {
		return isTip;
	}

	public void setIsTip(String isTip) {
		this.isTip = isTip;
	}

	public Integer getCustomeTipId() {
		return customeTipId;
	}

	public void setCustomeTipId(Integer customeTipId) {
		this.customeTipId = customeTipId;
	}
}
