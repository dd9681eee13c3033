/*
 * Holds a user's profile as read-only values: id, points, nickname, sign-in string, sex, avatar,
 * grade, contact details, region, and birth year and month. Every field except collectNum,
 * bookMarkNum and giftNum has a getter, and none has a setter.
 */
package com.torreren.pojos;

/**
 * 用户
 */
public class Customer {
	/**
	 * Ids are strings here, while score and the birth year and month are nullable Integers that
	 * read null when absent.
	 */
	private String customerId;//用户id
	private Integer score;//积分
	private String customerName;//昵称
	private String encrypPassword;//自动登录串
	private String activeWay;
	private String sex;//1:男
	private String image;//头像
	private String gradeName;//等级名称
	private String email;
	private String mobile;
	private String provinceName;
	private String cityName;
	private String address;
	private String name;//省名称
	private Integer birthdayYear;
	private Integer birthdayMonth;
	private String provinceId;
	private String cityId;
	/**
	 * These three counts have no getters, so they cannot be read through this class.
	 */
	private Integer collectNum;
	private Integer bookMarkNum;
	private Integer giftNum;

	public String getCustomerId() {
		return customerId;
	}

	public Integer getScore() {
		return score;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getEncrypPassword() {
		return encrypPassword;
	}

	public String getActiveWay() {
		return activeWay;
	}

	public String getSex() {
		return sex;
	}

	public String getImage() {
		return image;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public Integer getBirthdayYear() {
		return birthdayYear;
	}

	public Integer getBirthdayMonth() {
		return birthdayMonth;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}
}
