/*
 * Carries one live search result as four String fields with plain getters and setters; nothing is
 * validated, and unset fields read as null.
 */
package com.torreren.pojos;

/**
 * 搜索条目数据模型
 */
public class SearchLiveItem {
	
	 private String liveVideoId;	//视频id	
	 private String programName;	// 节目名称	
	 private String flagImg;    //节目海报
	 private String programType;    //节目类型
	 
	 
	public String getLiveVideoId() {
		return liveVideoId;
	}
	public void setLiveVideoId(String liveVideoId) {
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
	/**
	 * The argument, though named sourceUrl, is stored in flagImg and is what getFlagImg returns.
	 */
	public void setFlagImg(String sourceUrl) {
		this.flagImg = sourceUrl;
	}
	public String getProgramType() {
		return programType;
	}
	public void setProgramType(String programType) {
		this.programType = programType;
	}
}
