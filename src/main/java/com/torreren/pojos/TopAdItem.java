/*
 * Holds one home page top banner: id, name, image, target address, how it opens and where it is
 * placed.
 */
package com.torreren.pojos;

/**
 * 首页顶部广告
 */
public class TopAdItem {
	private Integer advertisementId;//广告id
	private String advName;//广告名称
	private String adveUrl;//目标地址(targetType为1时是应用内链接)
	private String targetUrl;//广告图片
	/**
	 * A primitive int, so an absent value reads 0 rather than null.
	 */
	private int targetType;//打开方式
	private Integer showTypeLimit;//投放终端
	private String positions;//投放位置

	public Integer getAdvertisementId() {
		return advertisementId;
	}

	public String getAdvName() {
		return advName;
	}

	public String getAdveUrl() {
		return adveUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public int getTargetType() {
		return targetType;
	}

	public String getPositions() {
		return positions;
	}
}
