/*
 * One sent broadcast message, with its text, send time and recipient list. All three are strings
 * or a list that may be null.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 一条已发送的群发消息
 */
public class MessageItem {

	/**
	 * 消息内容
	 */
	private String msgContent = null;

	/**
	 * 发送时间
	 */
	private String createTime = null;

	/**
	 * 收件人
	 */
	private List<MessageToMember> receiver = null;

	public String getMsgContent() {
		return msgContent;
	}
	public String getCreateTime() {
		return createTime;
	}
	public List<MessageToMember> getReceiver() {
		return receiver;
	}
}
