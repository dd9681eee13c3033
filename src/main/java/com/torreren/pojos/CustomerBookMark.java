/*
 * Holds one bookmark: the book and chapter it points at, the reading position in it, its names and
 * creation time, plus a message.
 */
package com.torreren.pojos;

/**
 * 书签
 */
public class CustomerBookMark {
	private Integer customerBookMarkId;//书签id
	private Integer bookId;
	private String bookName;
	private Integer belongType;
	private Integer chapterIndex;//章节序号
	private Integer position;//阅读位置
	/**
	 * offset and offSet are separate fields without getters; the reading position is read back
	 * through getPosition.
	 */
	private Integer offset;
	private Integer offSet;
	private String chapterName;
	private String contentName;
	private String createTime;//创建时间
	private String msg;

	public Integer getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public Integer getChapterIndex() {
		return chapterIndex;
	}

	public Integer getPosition() {
		return position;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getContentName() {
		return contentName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMsg() {
		return msg;
	}
}
