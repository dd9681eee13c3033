/*
 * Holds one home page recommendation; recommendType says which kind of content programId belongs
 * to, so the same id field serves every kind.
 */
package com.torreren.pojos;

/**
 * 首页推荐条目
 */
public class MainRecomendPojo {
	private Integer programId;//节目id(videoId、liveVideoId、audioId...)
	private String programName;//节目名称
	private String recommendType;//节目内容种类
	/**
	 * playTime, totalSets, updateSets and nowBroadcast have no getters.
	 */
	private String playTime;//播放时间
	private String programImg;//节目封面
	private String totalSets;//集数
	private String updateSets;//更新至
	private String nowBroadcast;//当前播放
	private String author;//作者
	private String mark;//缓存分类

	public Integer getProgramId() {
		return programId;
	}

	public String getProgramName() {
		return programName;
	}

	public String getRecommendType() {
		return recommendType;
	}

	public String getProgramImg() {
		return programImg;
	}

	public String getAuthor() {
		return author;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
