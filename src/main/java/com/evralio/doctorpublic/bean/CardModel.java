/*
 * One bank card, with its number and bank name as strings; both are null until set.
 */
package com.evralio.doctorpublic.bean;

/**
 * 银行卡
 */
public class CardModel {

	/**
	 * 卡号
	 */
	private String cardNumber = null;

	/**
	 * 开户银行
	 */
	private String bankName = null;

	public String getCardNumber() {
		return cardNumber;
	}
	public String getBankName() {
		return bankName;
	}
}
