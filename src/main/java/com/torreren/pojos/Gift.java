/*
 * Holds one gift: name, image, required points, the exchange time, an expiry date and string flags
 * for collected and posted status.
 */
package com.torreren.pojos;

/**
 * 礼品
 */
public class Gift {
	private String isGet;//0:未领取
	private String giftImage;
	private String giftName;
	private String exchangeTime;//参与时间
	/**
	 * lastNum has no getter, so the remaining count is not readable through this class.
	 */
	private Integer lastNum;
	private Integer giftId;
	private Integer score;
	private String endTime;//失效时间 yyyy-MM-dd
	private String isPost;//1:已寄出

	public String getIsGet() {
		return isGet;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getExchangeTime() {
		return exchangeTime;
	}

	public Integer getGiftId() {
		return giftId;
	}

	public Integer getScore() {
		return score;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getIsPost() {
		return isPost;
	}
}
