/*
 * Process-wide holder with one slot for each of three listener types, reached through a lazily
 * created singleton. Setting a slot replaces its previous listener and null clears it; each getter
 * returns the current listener or null.
 */
package com.evralio.kangscore.listener;

/**
 * 全局监听管理：每种监听只保存一个，未设置时 get 返回 null，设置 null 即清除。
 */
public class KangsListenerManager {
    private static KangsListenerManager instence = null;

    /**
     * Each slot stays null until its setter is called.
     */
    private UserDownLineListener userDownLineListener = null;
    private OnIMReceiveVoipListener onIMReceiveVoipListener = null;
    private OnReceiveIMMessageListener onReceiveIMMessageListener = null;

    private KangsListenerManager() {
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized KangsListenerManager getInstence() {
        if (instence == null) {
            instence = new KangsListenerManager();
        }
        return instence;
    }

    public UserDownLineListener getUserDownLineListener() {
        return userDownLineListener;
    }

    public void setUserDownLineListener(UserDownLineListener userDownLineListener) {
        this.userDownLineListener = userDownLineListener;
    }

    public OnIMReceiveVoipListener getOnIMReceiveVoipListener() {
        return onIMReceiveVoipListener;
    }

    public void setOnIMReceiveVoipListener(OnIMReceiveVoipListener onIMReceiveVoipListener) {
        this.onIMReceiveVoipListener = onIMReceiveVoipListener;
    }

    public OnReceiveIMMessageListener getOnReceiveIMMessageListener() {
        return onReceiveIMMessageListener;
    }

    public void setOnReceiveIMMessageListener(OnReceiveIMMessageListener onReceiveIMMessageListener) {
        this.onReceiveIMMessageListener = onReceiveIMMessageListener;
    }
}
