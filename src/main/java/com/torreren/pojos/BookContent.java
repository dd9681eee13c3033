/*
 * Holds two string values for one book, read count and total size, with plain accessors and no
 * validation.
 */
package com.torreren.pojos;

public class BookContent {
	private String readWods;// ---阅读量---字
	private String totalBytes;// 总字数

	public String getReadWods() {
		return readWods;
	}

	public void setReadWods(String readWods) {
		this.readWods = readWods;
	}

	public String getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(String totalBytes) {
		this.totalBytes = totalBytes;
	}
}
