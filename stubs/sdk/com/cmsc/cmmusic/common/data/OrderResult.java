// Stand-in for the China Mobile music SDK's order / download-URL result (com.cmsc.cmmusic.common.data.OrderResult).
package com.cmsc.cmmusic.common.data;

public class OrderResult extends Result {
	private String downUrl;

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	@Override
	public String toString() {
		return "OrderResult [resCode=" + getResCode() + ", resMsg=" + getResMsg() + ", downUrl=" + downUrl + "]";
	}
}
