/*
 * Describes one search result row, with plain accessors and no logic. It carries the same kinds of
 * fields as ProgramType, but every id here is a String, so values read from one class need
 * converting before they are compared with the other. All fields start as null, and nothing
 * validates them.
 */
package com.torreren.pojos;

public class SearchColumnItem {
	private String programTypeId;
	private String itemsName;
	private String flagImg;
	private String programName;
	private String programId;
	private String programUrl;
	private String playTime;
	/**
	 * Free-form type marker with no values fixed in this class.
	 */
	private String proType;
	
	public String getProgramTypeId() {
		return programTypeId;
	}
	public void setProgramTypeId(String programTypeId) {
		this.programTypeId = programTypeId;
	}
	public String getItemsName() {
		return itemsName;
	}
	public void setItemsName(String itemsName) {
		this.itemsName = itemsName;
	}
	public String getFlagImg() {
		return flagImg;
	}
	public void setFlagImg(String flagImg) {
		this.flagImg = flagImg;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getProgramId() {
		return programId;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	public String getProgramUrl() {
		return programUrl;
	}
	public void setProgramUrl(String programUrl) {
		this.programUrl = programUrl;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getProType() {
		return proType;
	}
	public void setProType(String proType) {
		this.proType = proType;
	}
	
	
}
