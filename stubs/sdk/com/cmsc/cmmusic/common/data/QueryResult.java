// Stand-in for the China Mobile music SDK's monthly-package query result (com.cmsc.cmmusic.common.data.QueryResult).
package com.cmsc.cmmusic.common.data;

public class QueryResult extends Result {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
