/*
 * Holds one reminder a customer has set for a program or a live channel, with plain accessors and
 * no validation or logic. All fields start as null. The Integer ids and counts can therefore be
 * null, and unboxing them into an int throws NullPointerException. Every time value is kept as a
 * string, so no date format is enforced here.
 */
package com.torreren.pojos;

/**
 * 要提醒的内容bean
 */
public class CustomeTip {
	/**
	 * Identifies the reminder record itself, while customerId identifies its owner.
	 */
	private Integer customeTipId;
	private Integer customerId;
	//3：专辑，4：直播频道
	private String programType;
	//专辑ID
	private Integer programId;
	/**
	 * Live-channel counterpart of programId, paired with liveVideoName the way programId pairs
	 * with programName.
	 */
	private Integer liveVideoId;
	//提前多少量
	private Integer beforeLimit;
	//预约时间
	private String createTime;
	//提醒时间
	private String tipTime;
	private String playTime;//放映时间
	private String liveTime;//放映时间
	/**
	 * Three spare string slots whose meaning the code here does not fix.
	 */
	private String temp1;
	private String temp2;
	private String temp3;
	private String programName;//专辑built名称
	private String liveVideoName;//直播频道名称
	//专辑built的图片地址
	private String imgUrl;
	/**
	 * Image address for the program; the setter stores it as given without checking it.
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public Integer getCustomeTipId() {
		return customeTipId;
	}

	public void setCustomeTipId(Integer customeTipId) {
		this.customeTipId = customeTipId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public Integer getProgramId() {
		return programId;
	}

	public void setProgramId(Integer programId) {
		this.programId = programId;
	}

	public Integer getBeforeLimit() {
		return beforeLimit;
	}

	public void setBeforeLimit(Integer beforeLimit) {
		this.beforeLimit = beforeLimit;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTipTime() {
		return tipTime;
	}

	public void setTipTime(String tipTime) {
		this.tipTime = tipTime;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public Integer getLiveVideoId() {
		return liveVideoId;
	}

	public void setLiveVideoId(Integer liveVideoId) {
		this.liveVideoId = liveVideoId;
	}

	public String getLiveVideoName() {
		return liveVideoName;
	}

	public void setLiveVideoName(String liveVideoName) {
		this.liveVideoName = liveVideoName;
	}

	public String getLiveTime() {
		return liveTime;
	}

	public void setLiveTime(String liveTime) {
		this.liveTime = liveTime;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	
	

}
