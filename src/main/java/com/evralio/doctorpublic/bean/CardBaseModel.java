package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 已绑定的银行卡（接口58的 data）；只用来校验回复的格式
 */
public class CardBaseModel {

	/**
	 * 银行卡
	 */
	private List<CardModel> data = null;

}
