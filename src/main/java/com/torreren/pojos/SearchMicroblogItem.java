/*
 * Carries one microblog search result: its id, name, type, creation time, content and an image
 * field, plus a business type and a type name. Every value is a plain String that is stored and
 * returned unchanged, so each defaults to null and no format is checked.
 */
package com.torreren.pojos;

/**
 * 搜索条目数据模型
 */
public class SearchMicroblogItem {
	
	private String microblogId; /* 微博id */
	private String microblogName; /* 微博名称 */
	/**
	 * Free-form type value; nothing here links it to microblogTypeName, so the two are set
	 * independently.
	 */
	private String microblogType; 
	/**
	 * Kept as a String with no parsing, so any date format or ordering is left to whoever fills
	 * and reads this object.
	 */
	private String createTime;
	
	private String microblogContent; /* 微博内容 */

	/**
	 * Stored and returned unchanged, like every other field here.
	 */
	private String flagImgBak;   /*常规列表*/
	
	/*指令专用字段*/
	private String businessType;  /*指令判断*/
	private String microblogTypeName; /*类型名称*/
	
	public String getMicroblogId() {
		return microblogId;
	}
	public void setMicroblogId(String microblogId) {
		this.microblogId = microblogId;
	}
	public String getMicroblogName() {
		return microblogName;
	}
	public void setMicroblogName(String microblogName) {
		this.microblogName = microblogName;
	}
	public String getMicroblogType() {
		return microblogType;
	}
	public void setMicroblogType(String microblogType) {
		this.microblogType = microblogType;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getMicroblogContent() {
		return microblogContent;
	}
	public void setMicroblogContent(String microblogContent) {
		this.microblogContent = microblogContent;
	}
	public String getFlagImgBak() {
		return flagImgBak;
	}
	public void setFlagImgBak(String flagImgBak) {
		this.flagImgBak = flagImgBak;
	}
    public String getBusinessType() {
        return businessType;
    }
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
    public String getMicroblogTypeName() {
        return microblogTypeName;
    }
    public void setMicroblogTypeName(String microblogTypeName) {
        this.microblogTypeName = microblogTypeName;
    }
}
