/*
 * Carries the server's reply about the app version and launch image: a version code, two sets of
 * download and description fields, the launch advertisement id and image link, and a request code
 * with message.
 */
package com.torreren.pojos;

/**
 * 安装记录及版本信息
 */
public class InstallRecords {
	private String appname;
	private String apkname;
	private String apkdescribe;
	private String apkUrl;//新版本下载地址
	private String verCode;//服务端版本
	private String verName;
	private int advertisementId;//启动广告id，大于0时下载启动图
	private String advertisementUrl;//启动图地址
	private String appName;
	private String appDescription;//更新说明
	private String appUrl;//下载地址
	private int code;//请求返回码
	private String message;//请求返回信息

	public String getApkdescribe() {
		return apkdescribe;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getVerCode() {
		return verCode;
	}

	public int getAdvertisementId() {
		return advertisementId;
	}

	public String getAdvertisementUrl() {
		return advertisementUrl;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public int getCode() {
		return code;
	}

	/**
	 * code and message are the only values with setters; as a primitive int, code reads 0 until
	 * set.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
