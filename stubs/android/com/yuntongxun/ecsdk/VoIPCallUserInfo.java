/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The caller details shown to the called party.
 */
package com.yuntongxun.ecsdk;

/**
 * Caller name and number passed along with outgoing calls.
 */
public class VoIPCallUserInfo {

    private String nickName;
    private String phoneNumber;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
