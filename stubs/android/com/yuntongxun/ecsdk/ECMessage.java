/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. One chat message, sent or received.
 */
package com.yuntongxun.ecsdk;

/**
 * A chat message. Received messages are built by {@link ECDevice} from the server's poll reply;
 * messages to send are built with {@link #createECMessage(Type)} and given to
 * {@link ECChatManager#sendMessage}.
 */
public class ECMessage {

    /** Kind of content. */
    public enum Type {
        TXT
    }

    /** SEND for the user's own messages, RECEIVE for messages from others. */
    public enum Direction {
        SEND, RECEIVE
    }

    /**
     * State of the message. The chat store keeps the ordinal, so the order must not change.
     */
    public enum MessageStatus {
        SENDING, SUCCESS, FAILED, RECEIVE, READ
    }

    private final Type type;
    private String form;
    private String to;
    private String sessionId;
    private String msgId;
    private long msgTime;
    private ECMessageBody body;
    private Direction direction;
    private MessageStatus msgStatus;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    public Type getType() {
        return type;
    }

    /** Sender's IM user id. */
    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    /** Receiver's IM user id. */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The conversation: the other party's IM user id. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The server's id of the message. */
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** Time in epoch milliseconds. */
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }
}
