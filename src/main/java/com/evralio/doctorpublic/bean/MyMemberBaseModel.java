/*
 * A read-only page of private members. It has no count field, so callers cannot learn the total
 * from it.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 私人会员的一页（接口64的 data）
 */
public class MyMemberBaseModel {

	/**
	 * 本页会员
	 */
	private List<MyMemberModel> data = null;

	public List<MyMemberModel> getData() {
		return data;
	}
}
