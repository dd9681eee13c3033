/*
 * Carries one book's identity, titles, cover, category, author, publisher and synopsis, all
 * exposed through getters, while mark and temp1 can only be written.
 */
package com.torreren.pojos;

/**
 * 图书
 */
public class Book {
	/**
	 * bookId and belongType are nullable Integers, so they read null when the data omits them.
	 */
	private Integer bookId;//书籍id
	private String bookName;//书籍名称
	private String subtitle;//副标题
	private String bookImg;//书籍图片
	private Integer belongType;//所属类型id
	private String belongTypeName;//所属类型名称
	private String author;//作者
	private String publisher;//出版社
	private String description;//简介
	private int customerCollectionId = -1;//收藏表id，-1为未收藏
	private String mark;//缓存分类
	private String temp1;//备用字段

	public Integer getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getBookImg() {
		return bookImg;
	}

	public Integer getBelongType() {
		return belongType;
	}

	public String getBelongTypeName() {
		return belongTypeName;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public int getCustomerCollectionId() {
		return customerCollectionId;
	}

	/**
	 * Sets the cache category; nothing in this class reads it back.
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
}
