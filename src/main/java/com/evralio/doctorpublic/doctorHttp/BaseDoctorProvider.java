/*
 * Builds request URLs that carry the user token, the app id, a millisecond timestamp and a
 * signature. The signature takes those three values plus the secret key, sorts them, joins them
 * and hashes the result with MD5 into uppercase hex. getUrl and getNewUrl send the same values and
 * differ only in their query parameter names. The token comes from the UserInfo singleton, which
 * is reloaded first when its token is empty.
 */
package com.evralio.doctorpublic.doctorHttp;

import android.text.TextUtils;

import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Describe:加密的基类
 *
 */


public class BaseDoctorProvider {

    /**
     * 拼接传递参数
     */
    protected String getUrl(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);

        sb.append("?");

        sb.append("T=");
        sb.append(getToken());
        sb.append("&");

        sb.append("A=");
        sb.append(HttpMethodPublicConstants.getAppId());

        sb.append("&");
        // The timestamp is read once, so the time parameter and the value fed into the signature
        // are the same number.
        String time = "" + System.currentTimeMillis();
        sb.append("time=");
        sb.append(time);

        sb.append("&");
        sb.append("S=");
        sb.append(getMD5Signature(new String[]{getToken(), HttpMethodPublicConstants.getAppId(), time, HttpMethodPublicConstants.getSecretKey()}));

        return sb.toString();
    }
    /**
     * Same values and signature as getUrl, sent under the names token, appid, time and sign.
     */
    protected String getNewUrl(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);

        sb.append("?");

        sb.append("token=");
        sb.append(getToken());
        sb.append("&");

        sb.append("appid=");
        sb.append(HttpMethodPublicConstants.getAppId());

        sb.append("&");
        String time = "" + System.currentTimeMillis();
        sb.append("time=");
        sb.append(time);

        sb.append("&");
        sb.append("sign=");
        sb.append(getMD5Signature(new String[]{getToken(), HttpMethodPublicConstants.getAppId(), time, HttpMethodPublicConstants.getSecretKey()}));

        return sb.toString();
    }
    /**
     * 生成加密的签名MD5
     */
    private String getMD5Signature(String[] array){
        // Sorting in String order makes the signature independent of argument order: for example,
        // {"b","c","a"} is joined as abc. The sort reorders the array passed in.
        Arrays.sort(array);

        StringBuffer sb = new StringBuffer();
        for (String tmp : array) {
            sb.append(tmp);
        }

        return MD5(sb.toString());
    }

    /**
     * 加密
     */
    private String MD5(String s){
        byte[] btInput = null;
        try {
            btInput = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null when UTF-8 encoding is unavailable, and StringBuffer.append then writes
            // the text null into the caller's URL.
            return null;
        }

        return MD5(btInput);
    }

    /**
     * 加密
     */
    private String MD5(byte[] btInput){
        String s = null;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();

            s = parseByte2HexStr(md);
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return s;
    }

    /**
     * byte to hex
     */
    private String parseByte2HexStr(byte buf[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes 255 and gives
            // ff. A single digit, such as a for 10, is padded to 0a, so each 16-byte digest
            // becomes 32 uppercase characters.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    private String getToken() {
        String token = "";
        try {
            // An empty token makes UserInfo reload its data from the application instance before
            // the token is read.
            if (UserInfo.getInstance() == null || TextUtils.isEmpty(UserInfo.getInstance().getToken())) {
                UserInfo.getInstance().restData(BaseDoctorApplication.getInstance());
            }
            token = UserInfo.getInstance().getToken();
        } catch (Exception e) {

        } catch (Throwable e) {

        }
        // If anything throws, the exception is dropped and the initial empty string is returned.
        return token;
    }

}
