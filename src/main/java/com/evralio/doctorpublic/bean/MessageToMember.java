/*
 * A read-only recipient of a broadcast message: a string user ID and a name, both null by default.
 */
package com.evralio.doctorpublic.bean;

/**
 * 群发消息的收件人
 */
public class MessageToMember {

	/**
	 * 用户ID
	 */
	private String userID = null;

	/**
	 * 姓名
	 */
	private String realName = null;

	public String getUserID() {
		return userID;
	}
	public String getRealName() {
		return realName;
	}
}
