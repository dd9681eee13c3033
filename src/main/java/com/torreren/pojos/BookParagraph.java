/*
 * Wraps one paragraph as a single readable and writable string.
 */
package com.torreren.pojos;

/**
 * 章节正文中的一段
 */
public class BookParagraph {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
