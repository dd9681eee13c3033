/*
 * Describes one catalog or list entry: program and type ids, names, image, play link and ranking
 * counters. It has plain accessors and no logic. The int ids default to 0, lastOne defaults to
 * false, and the string fields default to null.
 */
package com.torreren.pojos;

public class ProgramType {
	private int programId;
	private int programTypeId;
	private String itemsName;
	private String flagImg;
	private String programName;
	
	private String playTime;
	
	private String programUrl;//播放超链接
	
	/**
	 * Marks the final entry of a list; callers must set it themselves because nothing here
	 * computes it.
	 */
	private boolean lastOne = false;//是否是最后一个
	
	private String mark;//1-撰写评论 2-收藏 3-分享 4-摇一摇
	private String popularNum;//热度总量:3000+
	private String interactiveNum;//互动值：900
	/**
	 * Kept as a string, so ranks compare as text; for example "10" sorts before "2".
	 */
	private String rank;//排名：1
	
	private String itemsType;//1-贴都有 2-精品app 3-应用 4-排行榜
	
	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getProgramTypeId() {
		return programTypeId;
	}

	public void setProgramTypeId(int programTypeId) {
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

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getProgramUrl() {
		return programUrl;
	}

	public void setProgramUrl(String programUrl) {
		this.programUrl = programUrl;
	}

	/**
	 * Named getLastOne rather than isLastOne, so tools that expect the is prefix for booleans will
	 * not pair it with setLastOne.
	 */
	public boolean getLastOne() {
		return lastOne;
	}

	public void setLastOne(boolean lastOne) {
		this.lastOne = lastOne;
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

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getItemsType() {
		return itemsType;
	}

	public void setItemsType(String itemsType) {
		this.itemsType = itemsType;
	}
	
	
}
