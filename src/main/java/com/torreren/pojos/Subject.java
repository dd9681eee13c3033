/*
 * Holds one topic: id, content type name, name, image and introduction, plus a cache category that
 * can only be written.
 */
package com.torreren.pojos;

/**
 * 专题
 */
public class Subject {
	private Integer subjectId;//专题id
	private String subjectTypeName;//专题内容类型
	/**
	 * recommendName has no getter.
	 */
	private String recommendName;
	private String subjectName;//专题名称
	private String flagImg;//专题图片
	private String description;//专题介绍
	private String mark;//缓存分类

	public Integer getSubjectId() {
		return subjectId;
	}

	public String getSubjectTypeName() {
		return subjectTypeName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public String getDescription() {
		return description;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
