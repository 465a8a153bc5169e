/*
 * Helpers that build a padded timestamp string and an encrypted, Base64-encoded payload.
 */
package com.evralio.doctorpublic.util;

import android.util.Base64;

public class HttpUtils {
	
	/**
	 * 系统自带时间：System.currentTimeMillis()  毫秒，前面补"000"
	 */
	public static String getSystemTime(){
		String time = System.currentTimeMillis()+"" ;
		// A 13-digit millisecond value becomes 16 characters with three leading zeros.
		time = "000"+time;
		return time;
	}
	
	
	/**
	 * 对传送的内容进行AES加密并做Base64编码
	 * @param userKey 密匙
	 * @param content 传送的内容加密
	 * @return 加密结果，失败时为null
	 */
	public static String encryption(String userKey,String content){
		String encryptionStr = null;
		try {
			// URL_SAFE uses - and _ in place of + and /, and NO_WRAP omits line breaks; any
			// exception leaves the result null.
			encryptionStr = Base64.encodeToString(AesUtil.aesEncrypt(userKey,content),Base64.URL_SAFE|Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptionStr;
	}

}
