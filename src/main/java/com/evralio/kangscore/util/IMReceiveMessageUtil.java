/*
 * Stores an incoming IM text message in the local chat database, then tells the registered
 * OnMessageUpdateListener, if there is one, to refresh. A non-text message, an unopened database
 * or any exception ends the call with false, and nothing is notified.
 */
package com.evralio.kangscore.util;

import android.util.Log;

import com.evralio.database.chat.bean.MemberChatMessageBean;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.kangscore.logger.LogInfo;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * 把收到的 IM 消息存进本地聊天库，并通知会话列表刷新。
 */
public class IMReceiveMessageUtil {
    private static final String TAG = "IMReceiveMessageUtil";

    /** readFlag：消息未读，会话未读数加 1 */
    public static final int FLAG_UNREAD = 0;
    /** readFlag：消息已在聊天页面显示，会话未读数不变 */
    public static final int FLAG_READ = 1;

    /**
     * 保存一条收到的文本消息：写入消息表，更新（或新建）以发送方 IM 账号为 id 的会话，
     * 然后通知 OnMessageUpdateListener。只保存文本消息，其他类型只记日志；
     * 数据库未打开或写入失败时记日志后返回。
     *
     * @param msg       收到的消息
     * @param voicePath 语音文件目录（文本消息用不到）
     * @param readFlag  {@link #FLAG_UNREAD} 或 {@link #FLAG_READ}
     * @return 是否已保存
     */
    public static boolean saveMessageToLocal(ECMessage msg, String voicePath, int readFlag) {
        // Any exception, including one from a null msg, is caught below, written to logcat and to
        // the day log file, and turns into false.
        try {
            // Both the type and the body class are checked, so the cast to ECTextMessageBody below
            // can't fail.
            if (msg.getType() != ECMessage.Type.TXT || !(msg.getBody() instanceof ECTextMessageBody)) {
                Log.w(TAG, "不支持的消息类型，未保存：" + msg.getType() + " msgId=" + msg.getMsgId());
                return false;
            }
            if (!MemberChatDBManager.getInstance().isInit()) {
                Log.w(TAG, "聊天库未初始化，消息未保存：msgId=" + msg.getMsgId());
                return false;
            }
            String text = ((ECTextMessageBody) msg.getBody()).getMessage();
            // The sender's account is used as the session id, so all messages from one sender
            // share one conversation.
            String sessionId = msg.getForm();
            MemberChatMessageBean bean = new MemberChatMessageBean(-1, sessionId, msg.getForm(), msg.getTo(), text,
                    msg.getMsgTime(), ECMessage.Direction.RECEIVE.ordinal(), ECMessage.MessageStatus.RECEIVE.ordinal());
            // FLAG_READ maps to 0 and any other flag maps to 1 as the unread increment passed to
            // saveMessage.
            MemberChatDBManager.getInstance().saveMessage(bean, sessionId, readFlag == FLAG_READ ? 0 : 1);
        } catch (Exception e) {
            Log.e(TAG, "保存消息失败", e);
            LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
            return false;
        }
        // The listener is notified only after a successful save, and outside the try, so an
        // exception thrown by the listener reaches the caller.
        if (DoctorPublicListenerManager.getIntence().getOnMessageUpdateListener() != null) {
            DoctorPublicListenerManager.getIntence().getOnMessageUpdateListener().onMessageUpdate();
        }
        return true;
    }
}
