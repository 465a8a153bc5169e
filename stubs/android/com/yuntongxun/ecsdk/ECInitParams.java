/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The login parameters given to ECDevice.login.
 */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

/**
 * Login parameters: app key, IM user id, token, login mode and auth type.
 */
public class ECInitParams {

    /** FORCE_LOGIN for the first login on a device, AUTO for later (re)logins. */
    public enum LoginMode {
        AUTO, FORCE_LOGIN
    }

    /** How the account authenticates; the app uses the normal account/token form. */
    public enum LoginAuthType {
        NORMAL_AUTH
    }

    private String appKey;
    private String userid;
    private String token;
    private LoginMode mode;
    private LoginAuthType authType;

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    /** Clears every parameter. */
    public void reset() {
        appKey = null;
        userid = null;
        token = null;
        mode = null;
        authType = null;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    /** True when app key, user id, token, mode and auth type are all set. */
    public boolean validate() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(token)
                && mode != null && authType != null;
    }

    String getUserid() {
        return userid;
    }
}
