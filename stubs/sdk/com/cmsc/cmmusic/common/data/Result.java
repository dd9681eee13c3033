// Stand-in for the China Mobile music SDK's result (com.cmsc.cmmusic.common.data.Result).
package com.cmsc.cmmusic.common.data;

public class Result {
	private String resCode;
	private String resMsg;

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [resCode=" + resCode + ", resMsg=" + resMsg + "]";
	}
}
