package com.evralio.doctorpublic.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 杂项工具
 */
public class FucUtils {

	/**
	 * 读取 assets 下的文件，按给定字符集转成文本
	 * @param context 上下文
	 * @param fileName assets 中的文件名
	 * @param charset 字符集，如 "utf-8"
	 * @return 文件内容，读取失败时为 null
	 */
	public static String readAssetsFile(Context context, String fileName, String charset) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
