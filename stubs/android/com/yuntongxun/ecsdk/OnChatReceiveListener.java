/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The listener for incoming chat traffic.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * Receives chat traffic; set with {@link ECDevice#setOnChatReceiveListener}. This stand-in
 * delivers every incoming message through {@link #OnReceivedMessage}, on the main thread.
 */
public interface OnChatReceiveListener {

    /** A new message. */
    void OnReceivedMessage(ECMessage message);

    /** A command notice on a message. */
    void onReceiveMessageNotify(ECMessageNotify notify);

    /** A group notice. */
    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    /** Number of messages waiting while the user was offline. */
    void onOfflineMessageCount(int count);

    /** How many of the waiting offline messages to fetch. */
    int onGetOfflineMessage();

    /** A batch of offline messages. */
    void onReceiveOfflineMessage(List<ECMessage> messages);

    /** All offline messages were fetched. */
    void onReceiveOfflineMessageCompletion();

    /** Version of the user's profile data. */
    void onServicePersonVersion(int version);

    /** A customer-desk message. */
    void onReceiveDeskMessage(ECMessage message);

    /** Version of the client software. */
    void onSoftVersion(String version, int mode);
}
