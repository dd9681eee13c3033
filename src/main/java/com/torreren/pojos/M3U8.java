/*
 * Describes one media segment: its remote path, its local path, its play time and its file name.
 * It implements Serializable so instances can be written out and read back. The fixed
 * serialVersionUID keeps streams written by this class readable as long as its fields stay
 * compatible.
 */
package com.torreren.pojos;

import java.io.Serializable;

/**
 * ts地址、本地地址、播放时间、文件名称
 */
public class M3U8 implements Serializable{
	private static final long serialVersionUID = 1L;
	private String tsPath;
	private String tsLocalPath;
	/**
	 * The play time is stored as a string, so the class does not check its units or format.
	 */
	private String tsTime;
	private String fileName;
	
	public String getTsTime() {
		return tsTime;
	}
	public void setTsTime(String tsTime) {
		this.tsTime = tsTime;
	}
	public String getTsPath() {
		return tsPath;
	}
	public void setTsPath(String tsPath) {
		this.tsPath = tsPath;
	}
	public String getTsLocalPath() {
		return tsLocalPath;
	}
	public void setTsLocalPath(String tsLocalPath) {
		this.tsLocalPath = tsLocalPath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
