/*
 * Callback receiving a request's string result, which may throw on bad input.
 */
package com.evralio.doctorpublic.listener;

public interface DataParse {
	/**
	 * 将返回结果转换为所需数据类型
	 * @throws Exception
	 */
	void onParse(String result) throws Exception ;
}
