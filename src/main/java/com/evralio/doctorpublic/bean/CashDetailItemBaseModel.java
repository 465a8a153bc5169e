/*
 * Holds the list of income detail rows; getData returns null when none were set.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 收入明细（接口65的 data）
 */
public class CashDetailItemBaseModel {

	/**
	 * 明细条目
	 */
	private List<CashDetailItemModel> data = null;

	public List<CashDetailItemModel> getData() {
		return data;
	}
}
