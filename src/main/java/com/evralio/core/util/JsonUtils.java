/*
 * Extracts one top-level field from a JSON object string with Gson and returns it as text, or null
 * when there is none.
 */
package com.evralio.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * JSON 取值工具。
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * 取 JSON 对象中某个字段的值。
     * 字符串、数字、布尔返回其文字；对象或数组返回其 JSON 文本；
     * 字段为 JSON null、字段不存在、json 不是 JSON 对象时返回 null。
     */
    public static String getFiledData(String json, String field) {
        JsonElement root;
        try {
            // Malformed JSON is caught and reported as null rather than thrown.
            root = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            return null;
        }
        if (root == null || !root.isJsonObject()) {
            return null;
        }
        JsonElement value = root.getAsJsonObject().get(field);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive()) {
            // getAsString gives the raw text, so the string "abc" returns abc without quotes, 12
            // returns 12 and true returns true.
            return value.getAsString();
        }
        // Objects and arrays are re-serialized, so for {"a":[1,2]} the field a returns [1,2].
        return value.toString();
    }
}
