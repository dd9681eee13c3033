/*
 * Holds either one social account binding, with its type, bound flag, share id and access token,
 * or a share still to be reported, with customer, programme, link and text.
 */
package com.torreren.pojos;

/**
 * 微博绑定信息/待上报的分享
 */
public class ShareWeibo {
	/**
	 * weiboType, weiboShareId and accessToken can only be read, while the bound flag and the
	 * customer and share fields have setters.
	 */
	private String weiboType;//sina、tencent、renren
	private String isBind;//"true"或"false"
	private Integer weiboShareId;
	private String accessToken;
	private String customerId;
	private String programId;
	private String programType;
	private String temp2;//分享链接
	private String temp3;//分享内容

	public String getWeiboType() {
		return weiboType;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public Integer getWeiboShareId() {
		return weiboShareId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}
}
