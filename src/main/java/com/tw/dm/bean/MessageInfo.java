/*
 * One message with a title, content and a preformatted time string that MessageAdapter shows as
 * is; sn is stored but has no getter here.
 */
package com.tw.dm.bean;

/**
 * 消息
 */
public class MessageInfo {

	private String title;
	private String content;
	private String time;
	private String sn;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
