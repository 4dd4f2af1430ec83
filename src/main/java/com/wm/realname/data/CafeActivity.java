/*
 * Immutable record of one activity posted by a cafe: title, content, start time and end time, all
 * kept as the strings given to the constructor.
 */
package com.wm.realname.data;

/**
 * 网吧发布的活动
 */
public class CafeActivity {
	private String title;
	private String content;
	private String beginTime;
	private String endTime;

	public CafeActivity(String title, String content, String beginTime, String endTime) {
		this.title = title;
		this.content = content;
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
