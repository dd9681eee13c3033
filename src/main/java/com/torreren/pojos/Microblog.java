/*
 * Holds one news item: id, title, category id and name, publish time, image link, popularity and
 * interaction values as text, an HTML body and a detail title.
 */
package com.torreren.pojos;

/**
 * 第一资讯(微博)
 */
public class Microblog {
	private Integer microblogId;//微博id
	private String microblogName;//标题
	private String microblogType;//分类id
	private String microblogTypeName;//分类名称
	private String createTime;//发布时间
	private String flagImgBak;//图片地址
	/**
	 * Popularity and interaction are strings, so any numeric use needs parsing first.
	 */
	private String popularNum;//热度
	private String interactiveNum;//互动值
	/**
	 * rank has no getter, unlike popularNum and interactiveNum.
	 */
	private String rank;//排名
	private String microblogContent;//正文(HTML)
	private String itemsName;//分类名称(详情标题)
	private String mark;//缓存分类

	public Integer getMicroblogId() {
		return microblogId;
	}

	public String getMicroblogName() {
		return microblogName;
	}

	public String getMicroblogType() {
		return microblogType;
	}

	public String getMicroblogTypeName() {
		return microblogTypeName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFlagImgBak() {
		return flagImgBak;
	}

	public String getPopularNum() {
		return popularNum;
	}

	public String getInteractiveNum() {
		return interactiveNum;
	}

	public String getMicroblogContent() {
		return microblogContent;
	}

	public String getItemsName() {
		return itemsName;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
