/*
 * Holds one topic search hit as strings; description has no getter.
 */
package com.torreren.pojos;

/**
 * 搜索结果：专题
 */
public class SearchSubjectItem {
	private String subjectId;
	private String subjectTypeName;
	private String subjectName;
	private String flagImg;
	private String description;

	public String getSubjectId() {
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
}
