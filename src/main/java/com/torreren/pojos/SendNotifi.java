/*
 * Holds one push message with its id, time and JSON content, and sorts by id.
 */
package com.torreren.pojos;

/**
 * 推送消息
 */
public class SendNotifi implements Comparable<SendNotifi> {
	private int pushinforID;//推送id
	private String pushTime;//推送时间 yyyy-MM-dd HH:mm
	private String pushinforContent;//推送内容(JSON)

	public int getPushinforID() {
		return pushinforID;
	}

	public String getPushTime() {
		return pushTime;
	}

	public String getPushinforContent() {
		return pushinforContent;
	}

	/**
	 * 按推送id从小到大排序
	 */
	@Override
	public int compareTo(SendNotifi another) {
		// Compares rather than subtracting the ids, so large positive and negative ids cannot
		// overflow the result.
		return pushinforID < another.pushinforID ? -1 : (pushinforID == another.pushinforID ? 0 : 1);
	}
}
