/*
 * Holds the favourites record id returned after adding a favourite.
 */
package com.torreren.pojos;

/**
 * 收藏的返回
 */
public class CustomerCollection {
	private int customerCollectionId;//收藏表id

	public int getCustomerCollectionId() {
		return customerCollectionId;
	}
}
