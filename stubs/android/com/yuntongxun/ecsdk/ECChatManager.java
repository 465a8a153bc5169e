/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written for the chat screen. Sends chat messages through the server stand-in
 * (POST {server}/im/send).
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends chat messages. Obtained from {@link ECDevice#getECChatManager()}.
 */
public class ECChatManager {

    /** Result of {@link #sendMessage}. */
    public interface OnSendMessageListener {
        /**
         * Called on the main thread; {@code error.errorCode} is 200 when the server took the
         * message, 171139 when the request failed.
         */
        void onSendMessageComplete(ECError error, ECMessage message);
    }

    /** One thread, so messages reach the server in the order they were sent. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ecsdk-im-send");
            thread.setDaemon(true);
            return thread;
        }
    });

    ECChatManager() {
    }

    /**
     * Sends a text message: POSTs the fields from, to and text to {server}/im/send, whose reply is
     * {@code {"id":<long>}}. The message is SENDING meanwhile (direction SEND, sender the logged-in
     * user when unset); then SUCCESS with msgId set to the server's id, or FAILED.
     */
    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        if (message.getForm() == null || message.getForm().isEmpty()) {
            message.setForm(ECDevice.getLoginUserId());
        }
        message.setDirection(ECMessage.Direction.SEND);
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("from", message.getForm());
        fields.put("to", message.getTo());
        ECMessageBody body = message.getBody();
        fields.put("text", body instanceof ECTextMessageBody ? ((ECTextMessageBody) body).getMessage() : "");
        sender.execute(new Runnable() {
            @Override
            public void run() {
                String msgId = null;
                ECError error;
                try {
                    String reply = ECDevice.httpPostForm(ECDevice.serverUrl() + "/im/send", fields);
                    msgId = String.valueOf(new JSONObject(reply).getLong("id"));
                    error = new ECError(ECDevice.CODE_OK, "success");
                } catch (Exception e) {
                    error = new ECError(ECDevice.CODE_NETWORK_FAILED, String.valueOf(e.getMessage()));
                }
                final String sentId = msgId;
                final ECError result = error;
                ECDevice.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.errorCode == ECDevice.CODE_OK) {
                            message.setMsgId(sentId);
                            message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
                        } else {
                            message.setMsgStatus(ECMessage.MessageStatus.FAILED);
                        }
                        if (listener != null) {
                            listener.onSendMessageComplete(result, message);
                        }
                    }
                });
            }
        });
    }
}
