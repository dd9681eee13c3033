/*
 * Holds one favourites list entry: programme id, title, programme type, image and the favourites
 * record id, all read-only with no setters.
 */
package com.torreren.pojos;

/**
 * 收藏列表条目
 */
public class Collection {
	private Integer programId;
	private String title;
	private String programType;
	private String img;
	private Integer customerCollectionId;

	public Integer getProgramId() {
		return programId;
	}

	public String getTitle() {
		return title;
	}

	public String getProgramType() {
		return programType;
	}

	public String getImg() {
		return img;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}
}
