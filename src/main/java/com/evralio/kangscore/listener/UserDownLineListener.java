package com.evralio.kangscore.listener;

/**
 * 账号在其他设备登录（被踢下线）时的回调。
 */
public interface UserDownLineListener {
    /**
     * 当前账号被踢下线
     */
    void onDownLine();
}
