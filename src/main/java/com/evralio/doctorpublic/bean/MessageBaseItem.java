/*
 * A read-only page of sent broadcast messages: a total count and this page's items. data stays
 * null unless filled.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 已发送群发消息的一页（接口63的 data）
 */
public class MessageBaseItem {

	/**
	 * 总数
	 */
	private long count = 0;

	/**
	 * 本页消息
	 */
	private List<MessageItem> data = null;

	public long getCount() {
		return count;
	}
	public List<MessageItem> getData() {
		return data;
	}
}
