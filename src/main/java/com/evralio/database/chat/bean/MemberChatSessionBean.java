/*
 * Read-only holder for one chat_session row as returned by queryAllSession. It has only getters,
 * so changes to a session go through the database manager, not through this object.
 */
package com.evralio.database.chat.bean;

/**
 * 会话表的一行。字段名与列名一致。
 */
public class MemberChatSessionBean {
    /** 会话 id（对方的 IM 账号） */
    private String session_id;
    /** 对方的 IM 账号 */
    private String other_party_id;
    /** 最后一条消息的文字 */
    private String last_message_text;
    /** 最后一条消息的时间（毫秒） */
    private long last_message_time;
    /** 最后一条消息的状态，ECMessage.MessageStatus 的 ordinal */
    private int last_message_status;
    /** 未读条数 */
    private int unread_num;

    /**
     * Argument order matches the SELECT column order in queryAllSession, which passes cursor
     * columns 0 to 5 by position. Swapping two arguments of the same type would compile but mix up
     * the fields.
     */
    public MemberChatSessionBean(String session_id, String other_party_id, String last_message_text,
                                 long last_message_time, int last_message_status, int unread_num) {
        this.session_id = session_id;
        this.other_party_id = other_party_id;
        this.last_message_text = last_message_text;
        this.last_message_time = last_message_time;
        this.last_message_status = last_message_status;
        this.unread_num = unread_num;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getOther_party_id() {
        return other_party_id;
    }

    public String getLast_message_text() {
        return last_message_text;
    }

    public long getLast_message_time() {
        return last_message_time;
    }

    public int getLast_message_status() {
        return last_message_status;
    }

    public int getUnread_num() {
        return unread_num;
    }
}
