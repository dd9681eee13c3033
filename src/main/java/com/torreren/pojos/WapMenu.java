/*
 * Holds one navigation or recommended-app entry. Only six of its ten fields have getters, and
 * nothing in the class sets any field, so values must come from outside the normal API, such as
 * the reflection SqliteAbstractService.searchList uses.
 */
package com.torreren.pojos;

/**
 * 网址导航/推荐应用
 */
public class WapMenu {
	private Integer wapMenuId;
	private String type;
	private String typeName;//分组名称
	private String websitName;//名称
	private String websitUrl;//网址
	private String phoneSystem;
	private String websitType;
	private String img;//应用图标
	private String content;//应用介绍
	private String androidUrl;//应用下载地址

	public String getTypeName() {
		return typeName;
	}

	public String getWebsitName() {
		return websitName;
	}

	public String getWebsitUrl() {
		return websitUrl;
	}

	public String getImg() {
		return img;
	}

	public String getContent() {
		return content;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}
}
