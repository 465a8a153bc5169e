/*
 * Single callback taking an integer code; the listener manager keeps one.
 */
package com.evralio.doctorpublic.listener;

/**
 * IM连接状态改变时调用
 */
public interface OnIMConnectStateListener {
    public void onIMConnectState(int what);
}
