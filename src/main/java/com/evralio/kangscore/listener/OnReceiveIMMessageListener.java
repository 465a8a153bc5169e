package com.evralio.kangscore.listener;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * 收到 IM 消息的回调。注册后，IMUtil 不再自行保存消息，由监听者负责。
 */
public interface OnReceiveIMMessageListener {
    /**
     * 收到一条新消息
     */
    void onReceiveMessage(ECMessage message);
}
