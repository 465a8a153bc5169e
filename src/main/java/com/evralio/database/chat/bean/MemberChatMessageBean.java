/*
 * Plain holder for one message row, built either from query columns or before an insert. After
 * construction only id and status can change: id when saveMessage stores the new row id, status
 * through setStatus.
 */
package com.evralio.database.chat.bean;

/**
 * 消息表的一行。direction 是 ECMessage.Direction 的 ordinal，status 是 ECMessage.MessageStatus 的 ordinal。
 */
public class MemberChatMessageBean {
    /** 行 id，未入库时为 -1 */
    private long id;
    /**
     * Key of the owning session; saveMessage uses it to find the session row or create one.
     */
    private String session_id;
    /** 发送方 IM 账号 */
    private String sender;
    /** 接收方 IM 账号 */
    private String receiver;
    private String text;
    /** 消息时间（毫秒） */
    private long time;
    /**
     * Held as an int ordinal, so rows written earlier depend on the enum keeping its constant
     * order.
     */
    private int direction;
    private int status;

    public MemberChatMessageBean(long id, String session_id, String sender, String receiver, String text,
                                 long time, int direction, int status) {
        this.id = id;
        this.session_id = session_id;
        this.sender = sender;
        this.receiver = receiver;
        this.text = text;
        this.time = time;
        this.direction = direction;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    /**
     * saveMessage calls this once the insert succeeds, replacing the -1 placeholder with the real
     * row id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public int getDirection() {
        return direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
