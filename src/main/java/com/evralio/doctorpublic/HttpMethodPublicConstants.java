/*
 * Process-wide static store: a HashMap from key string to request URL, filled by
 * setRequestUrlToMap and read by getRequestUrlFromMap, plus an app id and a secret key that stay
 * null until their setters run.
 */
package com.evralio.doctorpublic;

import java.util.HashMap;

/**
 * 请求的地址存储到该类中
 */
public class HttpMethodPublicConstants {
    private static HashMap<String,String> requestUrlMap = new HashMap<>();
    private static String appId=null;
    private static String secretKey=null;

    public static void setRequestUrlToMap(String key, String value){
        requestUrlMap.put(key,value);
    }

    /**
     * Returns null for a key never stored. Storing the same key again replaces the earlier URL.
     */
    public static String getRequestUrlFromMap(String key){
        return requestUrlMap.get(key);
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        HttpMethodPublicConstants.appId = appId;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        HttpMethodPublicConstants.secretKey = secretKey;
    }
    
    
}
