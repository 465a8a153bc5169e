package com.evralio.doctorpublic.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 解析听写结果 {"ws":[{"cw":[{"w":"文字"}, ...]}, ...]}：
	 * 依次取每个 ws 的第一个候选词拼接起来。
	 * @param json 识别结果
	 * @return 识别出的文字
	 * @throws JSONException 结果不是这种格式时
	 */
	public static String parseIatResult(String json) throws JSONException {
		StringBuilder ret = new StringBuilder();
		JSONArray words = new JSONObject(json).getJSONArray("ws");
		for (int i = 0; i < words.length(); i++) {
			JSONArray items = words.getJSONObject(i).getJSONArray("cw");
			if (items.length() > 0) {
				ret.append(items.getJSONObject(0).getString("w"));
			}
		}
		return ret.toString();
	}
}
