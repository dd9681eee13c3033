/*
 * Records a customer's visit or download activity, with plain accessors and no logic. Most time
 * values are strings, but endTime is a Date. getEndTime returns the stored Date itself and
 * setEndTime keeps the caller's object, so a change made through either reference is visible
 * through the other. The Integer fields start as null and can be set back to null.
 */
package com.torreren.pojos;

import java.util.Date;

/**
 * 用户的访问信息LOG日志
 */
public class CustomerVisit {
	/**
	 * Kept as text in hours, minutes and seconds form, so sums or comparisons need parsing first.
	 */
	private String viewLength;// 浏览时长：--8:50:34
	private String platformVersion; // 客户端版本
	/**
	 * appId, appName, appType and downloadTime describe a downloaded application; programName,
	 * programRecordsId and programImage describe a program.
	 */
	private Integer appId;
	private String appName;
	private String appType;	//下载 
	private String downloadTime;	//下载时间
	private String programName;
	private Integer programRecordsId;//专辑built明id
	/**
	 * The only field of type Date; createTime and downloadTime are strings.
	 */
	private Date endTime;
	private Integer channelId;
	private Integer tvColumnId;
	private String createTime;
	/**
	 * visitType gives the period that visitValue refers to, so the two should be set together.
	 */
	private String visitType;	//访问类型： 1:年 2：月 3：日 4周：
	private Integer visitValue;	//访问值
	private Integer pageView;	//页面访问次数--10
	private Integer viewTimes;	//访问次数2000次
	/**
	 * Sort position; the class does not order anything by it.
	 */
	private Integer sortId;
	private String visitName;	//访问扩展说明--查看全部
	private String programImage;//专辑图片对应的
	
	public String getVisitName() {
		return visitName;
	}
	
	public void setVisitName(String visitName) {
		this.visitName = visitName;
	}
	
	public Integer getSortId() {
		return sortId;
	}
	
	public void setSortId(Integer sortId) {
		this.sortId = sortId;
	}
	
	public Integer getAppId() {
		return appId;
	}
	
	public void setAppId(Integer appId) {
		this.appId = appId;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getDownloadTime() {
		return downloadTime;
	}
	
	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}
	
	public String getAppType() {
		return appType;
	}
	
	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	public Integer getProgramRecordsId() {
		return programRecordsId;
	}
	
	public void setProgramRecordsId(Integer programRecordsId) {
		this.programRecordsId = programRecordsId;
	}
	
	public Integer getChannelId() {
		return channelId;
	}
	
	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}
	
	public Integer getTvColumnId() {
		return tvColumnId;
	}
	
	public void setTvColumnId(Integer tvColumnId) {
		this.tvColumnId = tvColumnId;
	}
	
	public String getVisitType() {
		return visitType;
	}
	
	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}
	
	public Integer getVisitValue() {
		return visitValue;
	}
	
	public void setVisitValue(Integer visitValue) {
		this.visitValue = visitValue;
	}
	
	public Integer getPageView() {
		return pageView;
	}
	
	public void setPageView(Integer pageView) {
		this.pageView = pageView;
	}
	
	public Integer getViewTimes() {
		return viewTimes;
	}
	
	public void setViewTimes(Integer viewTimes) {
		this.viewTimes = viewTimes;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * Returns the stored Date object, not a copy.
	 */
	public Date getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public String getProgramName() {
		return programName;
	}
	
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	
	public String getPlatformVersion() {
		return platformVersion;
	}
	
	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}
	
	public String getViewLength() {
		return viewLength;
	}
	
	public void setViewLength(String viewLength) {
		this.viewLength = viewLength;
	}

	public String getProgramImage() {
		return programImage;
	}

	public void setProgramImage(String programImage) {
		this.programImage = programImage;
	}
	
	
}
