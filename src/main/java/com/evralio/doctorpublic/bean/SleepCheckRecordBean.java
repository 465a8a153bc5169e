/*
 * Records one sleep-check entry as an ID, a date string and a link string, all stored without
 * checking.
 */
package com.evralio.doctorpublic.bean;

import java.io.Serializable;

public class SleepCheckRecordBean  implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible edits, such as
	 * adding a field.
	 */
	private static final long serialVersionUID = 5316048099767612033L;
	/**
	 * 自增ID
	 */
	private long objectID =0;
	
	/**
	 * 提问日期
	 */
	private String askDate = null;
	
	/**
	 * 链接
	 */
	private String url = null;
	
	
	public long getObjectID() {
		return objectID;
	}
	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	public String getAskDate() {
		return askDate;
	}
	public void setAskDate(String askDate) {
		this.askDate = askDate;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		return "SleepCheckRecordBean [objectID=" + objectID + ", askDate="
				+ askDate + ", url=" + url + "]";
	}
	
	
}
