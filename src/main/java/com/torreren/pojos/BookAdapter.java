/*
 * Holds one table-of-contents entry; the chapter id has no getter, so only names and order are
 * readable.
 */
package com.torreren.pojos;

/**
 * 图书章节(目录中的一条)，不是列表适配器
 */
public class BookAdapter {
	private Integer chapterId;//章节id
	private String chapterName;//章节名
	private String contentName;//内容标题
	private String orders;//章节序号，0为序言

	public String getChapterName() {
		return chapterName;
	}

	public String getContentName() {
		return contentName;
	}

	public String getOrders() {
		return orders;
	}
}
