/*
 * No-argument callback; the listener manager holds at most one, replaced on set.
 */
package com.evralio.doctorpublic.listener;

public interface OnMessageUpdateListener {
    /**
     * 消息列表数据改变时调用
     */
    public void onMessageUpdate();
}
