/*
 * Keeps one SQLite database open at a time behind a lazily created singleton. initDB opens a named
 * database or switches to it, the query and write methods work on it, and releaseDb closes it.
 * Every public method is synchronized on the single instance, so calls from different threads run
 * one after another on the shared handle. Each message insert also creates or updates its session
 * row in the same transaction, which keeps the last-message columns and unread count in step with
 * the message table. A status change reaches the session only when the changed message is that
 * session's newest.
 */
package com.evralio.database.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evralio.database.chat.bean.MemberChatMessageBean;
import com.evralio.database.chat.bean.MemberChatSessionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个用户一个本地聊天库：会话表 chat_session 与消息表 chat_message。
 * 所有方法同步执行，可在任意线程调用；initDB 之前查询返回空列表，写入返回 -1 或什么都不做。
 */
public class MemberChatDBManager {
    /**
     * Passed to SQLiteOpenHelper; raising it makes existing database files go through onUpgrade
     * when opened.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_SESSION = "chat_session";
    private static final String TABLE_MESSAGE = "chat_message";

    private static MemberChatDBManager instance = null;

    /**
     * helper, db and dbName are set together by initDB and cleared together by releaseDb; isInit
     * looks only at db.
     */
    private ChatDBHelper helper = null;
    private SQLiteDatabase db = null;
    private String dbName = null;

    private MemberChatDBManager() {
    }

    public static synchronized MemberChatDBManager getInstance() {
        if (instance == null) {
            instance = new MemberChatDBManager();
        }
        return instance;
    }

    /**
     * 是否已打开数据库
     */
    public synchronized boolean isInit() {
        // Needs both a handle and an open connection, so a closed handle counts as not
        // initialised.
        return db != null && db.isOpen();
    }

    /**
     * 打开名为 name 的数据库。已打开同名库时不做处理，打开的是别的库时先关闭它。
     */
    public synchronized void initDB(Context context, String name) {
        // The reopen is skipped only when the current database is still open under the same name;
        // name must not be null because equals is called on it.
        if (isInit() && name.equals(dbName)) {
            return;
        }
        // Closes the previously opened database before switching, so only one helper is held at a
        // time.
        releaseDb();
        // Uses the application context so the helper holds no reference to the calling Activity.
        // If getWritableDatabase throws, helper is already replaced but db and dbName stay null,
        // so isInit reports false.
        helper = new ChatDBHelper(context.getApplicationContext(), name);
        db = helper.getWritableDatabase();
        dbName = name;
    }

    /**
     * 关闭数据库；未打开时不做处理。
     */
    public synchronized void releaseDb() {
        if (helper != null) {
            helper.close();
        }
        // The fields are cleared even when helper was already null, so a second call changes
        // nothing.
        helper = null;
        db = null;
        dbName = null;
    }

    /**
     * 所有会话，最新的在前。
     */
    public synchronized List<MemberChatSessionBean> queryAllSession() {
        List<MemberChatSessionBean> result = new ArrayList<MemberChatSessionBean>();
        // Returns an empty list rather than null when no database is open.
        if (!isInit()) {
            return result;
        }
        Cursor cursor = db.rawQuery("SELECT session_id, other_party_id, last_message_text, last_message_time,"
                + " last_message_status, unread_num FROM " + TABLE_SESSION
                + " ORDER BY last_message_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                result.add(new MemberChatSessionBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4), cursor.getInt(5)));
            }
        } finally {
            // The cursor is closed in finally so an exception while reading rows does not leave it
            // open.
            cursor.close();
        }
        return result;
    }

    /**
     * 保存一条消息，并把它写成所属会话的最后一条消息（会话不存在时新建）。
     *
     * @param message      要保存的消息，入库后其 id 被设为新行的 id
     * @param otherPartyId 会话对方的 IM 账号
     * @param unreadAdd    会话未读数增加多少（收到未读消息为 1，其余为 0）
     * @return 新消息行的 id；数据库未打开时返回 -1
     */
    public synchronized long saveMessage(MemberChatMessageBean message, String otherPartyId, int unreadAdd) {
        if (!isInit()) {
            return -1;
        }
        // The insert and both session statements share one transaction. If any of them throws,
        // endTransaction runs without setTransactionSuccessful, everything is rolled back, and the
        // exception propagates to the caller.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("session_id", message.getSession_id());
            values.put("sender", message.getSender());
            values.put("receiver", message.getReceiver());
            values.put("text", message.getText());
            values.put("time", message.getTime());
            values.put("direction", message.getDirection());
            values.put("status", message.getStatus());
            // insertOrThrow throws on failure instead of returning -1, which aborts the whole
            // transaction.
            long id = db.insertOrThrow(TABLE_MESSAGE, null, values);

            // Creates the session row with unread 0 only when session_id is absent; the UPDATE
            // that follows then runs for both new and existing rows, so unreadAdd is added exactly
            // once. Example: a new session with unreadAdd 1 is inserted at 0 and then updated to
            // 1; an existing session at 3 becomes 4.
            db.execSQL("INSERT OR IGNORE INTO " + TABLE_SESSION
                    + " (session_id, other_party_id, last_message_text, last_message_time, last_message_status, unread_num)"
                    + " VALUES (?, ?, ?, ?, ?, 0)",
                    new Object[]{message.getSession_id(), otherPartyId, message.getText(), message.getTime(), message.getStatus()});
            // The last-message columns take this message's values whatever its time is compared
            // with the stored last_message_time.
            db.execSQL("UPDATE " + TABLE_SESSION + " SET other_party_id = ?, last_message_text = ?, last_message_time = ?,"
                    + " last_message_status = ?, unread_num = unread_num + ? WHERE session_id = ?",
                    new Object[]{otherPartyId, message.getText(), message.getTime(), message.getStatus(), unreadAdd,
                            message.getSession_id()});
            db.setTransactionSuccessful();
            // The bean's id is set only after the transaction is marked successful; if an earlier
            // step throws, the bean keeps its old id.
            message.setId(id);
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 一个会话的全部消息，按时间从早到晚。
     */
    public synchronized List<MemberChatMessageBean> queryMessages(String sessionId) {
        List<MemberChatMessageBean> result = new ArrayList<MemberChatMessageBean>();
        if (!isInit()) {
            return result;
        }
        Cursor cursor = db.rawQuery("SELECT id, session_id, sender, receiver, text, time, direction, status FROM "
                + TABLE_MESSAGE + " WHERE session_id = ? ORDER BY time ASC, id ASC", new String[]{sessionId});
        try {
            while (cursor.moveToNext()) {
                result.add(new MemberChatMessageBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 把会话的未读数清零。
     */
    public synchronized void markSessionRead(String sessionId) {
        if (!isInit()) {
            return;
        }
        // An unknown sessionId matches no row, and the call then has no effect.
        db.execSQL("UPDATE " + TABLE_SESSION + " SET unread_num = 0 WHERE session_id = ?", new Object[]{sessionId});
    }

    /**
     * 更新一条消息的状态；它若是会话的最后一条消息，会话的 last_message_status 一并更新。
     */
    public synchronized void updateMessageStatus(long messageId, int status) {
        if (!isInit()) {
            return;
        }
        db.beginTransaction();
        // Both updates share one transaction, so the message status and the session status are
        // committed together or not at all.
        try {
            db.execSQL("UPDATE " + TABLE_MESSAGE + " SET status = ? WHERE id = ?", new Object[]{status, messageId});
            // The session changes only when messageId is the newest message in its session,
            // ordered by time and then id as queryMessages orders them. messageId is bound twice:
            // once to find the session, once to compare with that newest id. For an unknown id the
            // subquery gives NULL and no session row matches.
            db.execSQL("UPDATE " + TABLE_SESSION + " SET last_message_status = ? WHERE session_id ="
                    + " (SELECT session_id FROM " + TABLE_MESSAGE + " WHERE id = ?)"
                    + " AND ? = (SELECT m.id FROM " + TABLE_MESSAGE + " m WHERE m.session_id = " + TABLE_SESSION + ".session_id"
                    + " ORDER BY m.time DESC, m.id DESC LIMIT 1)",
                    new Object[]{status, messageId, messageId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 建表
     */
    private static class ChatDBHelper extends SQLiteOpenHelper {

        ChatDBHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // session_id as primary key is what makes the INSERT OR IGNORE in saveMessage do
            // nothing for an existing session.
            db.execSQL("CREATE TABLE " + TABLE_SESSION + " ("
                    + "session_id TEXT PRIMARY KEY, "
                    + "other_party_id TEXT, "
                    + "last_message_text TEXT, "
                    + "last_message_time INTEGER, "
                    + "last_message_status INTEGER, "
                    + "unread_num INTEGER NOT NULL DEFAULT 0)");
            // AUTOINCREMENT ids only grow, so the id tie-break in the ordering follows insertion
            // order.
            db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "session_id TEXT NOT NULL, "
                    + "sender TEXT, "
                    + "receiver TEXT, "
                    + "text TEXT, "
                    + "time INTEGER, "
                    + "direction INTEGER, "
                    + "status INTEGER)");
            // The index on (session_id, time) serves the filter and sort in queryMessages and the
            // newest-message subquery in updateMessageStatus.
            db.execSQL("CREATE INDEX idx_" + TABLE_MESSAGE + "_session ON " + TABLE_MESSAGE + " (session_id, time)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 目前只有第 1 版
        }
    }
}
