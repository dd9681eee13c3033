/*
 * Holds a hot search term or a history entry, ordered by its hotGrade string read as a long.
 */
package com.torreren.pojos;

/**
 * 热门搜索词/搜索历史
 */
public class CustomerSearch implements Comparable<CustomerSearch> {
	private Integer customerSearchId;
	private String content;//搜索词
	private String createTime;
	private String type;
	private String hotGrade;//热度(搜索历史中为负的搜索时间)

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHotGrade() {
		return hotGrade;
	}

	public void setHotGrade(String hotGrade) {
		this.hotGrade = hotGrade;
	}

	/**
	 * 按hotGrade的数值从小到大排序
	 */
	@Override
	public int compareTo(CustomerSearch another) {
		// Compares numerically, so "9" sorts before "10"; both values must hold integer text, as
		// null or other text makes Long.valueOf throw.
		return Long.valueOf(hotGrade).compareTo(Long.valueOf(another.hotGrade));
	}
}
