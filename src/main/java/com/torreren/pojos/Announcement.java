/*
 * Holds one announcement as read-only values, each exposed through a getter, with no setters to
 * change them after it is filled.
 */
package com.torreren.pojos;

/**
 * 公告
 */
public class Announcement {
	private Integer announcementId;//公告id
	private String title;//标题
	private String createTime;//发布时间
	private String content;//正文(HTML)

	public Integer getAnnouncementId() {
		return announcementId;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}
}
