package com.evralio.doctorpublic.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节（须为16、24或32字节）。
 * 服务端用同一种形式。
 */
public class AesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 加密
	 * @param key 密钥
	 * @param content 明文
	 * @return 密文
	 */
	public static byte[] aesEncrypt(String key, String content) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
		return cipher.doFinal(content.getBytes(UTF_8));
	}

	/**
	 * 解密
	 * @param content 密文
	 * @param key 密钥
	 * @return 明文字节
	 */
	public static byte[] aesDecrypt(byte[] content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
		return cipher.doFinal(content);
	}
}
