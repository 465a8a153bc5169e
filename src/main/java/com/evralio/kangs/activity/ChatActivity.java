/*
 * Shows one conversation from the local chat database, sends text messages and, while the page is
 * in the foreground, handles incoming IM messages. readExtras runs on create and again in
 * onNewIntent, and receiveIMId from the extras is the session key for every query, save and read
 * mark. onResume registers the activity as the IM receive listener and rebuilds mData from the
 * database. onPause unregisters it only if it is still the registered listener. Sending first
 * writes a SENDING row and then updates it from the SDK callback, and both steps tell the
 * conversation list through notifyMessageUpdate. Work that may arrive on an SDK thread reaches the
 * adapter only through runOnUiThread.
 */
package com.evralio.kangs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.database.chat.bean.MemberChatMessageBean;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.OnReceiveIMMessageListener;
import com.evralio.kangscore.util.IMReceiveMessageUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 与一位患者的聊天。会话 id 是对方的 IM 账号（receiveIMId），消息来自本地聊天库，最新的在最下面。
 * 页面在前台时接管收到的 IM 消息：本会话的消息存为已读并立即显示，其他会话的消息照常存为未读。
 * <p>
 * extras：receiveUserName（标题）、receiveUserAvatar、receiveIMId、sendUserAvatar、sendIMId、voicPath。
 */
public class ChatActivity extends BaseKangsActivity implements OnReceiveIMMessageListener {

    /** 两条消息相隔超过 5 分钟时，在后一条上方显示时间 */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

    private TextView tv_title_text = null;
    private ListView chat_list_view = null;
    private EditText chat_input_text = null;

    /**
     * Filled from the intent by readExtras and replaced in onNewIntent. receiveIMId is the session
     * id for queries and saves, and sendIMId names the database and is the sender of outgoing
     * messages.
     */
    private String receiveUserName = null;
    private String receiveUserAvatar = null;
    private String receiveIMId = null;
    private String sendUserAvatar = null;
    private String sendIMId = null;
    private String voicPath = null;

    /**
     * Messages of the current session in the order queryMessages returns them. ChatAdapter holds
     * this same list, so each change must be followed by notifyDataSetChanged on the UI thread.
     */
    private final List<MemberChatMessageBean> mData = new ArrayList<MemberChatMessageBean>();
    private ChatAdapter mAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.kangs_chat_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        tv_title_text = F(R.id.tv_title_text);
        chat_list_view = F(R.id.chat_list_view);
        chat_input_text = F(R.id.chat_input_text);
        // readExtras is shared with onNewIntent, so a reused activity picks up a new conversation
        // the same way.
        readExtras(getIntent());
    }

    /**
     * 数据库还没打开时（还没收到过消息），按 IMUtil 的规则用自己的 IM 账号打开。
     */
    @Override
    public void initData() throws Exception {
        // Opening is skipped when the database is already open or sendIMId is empty. For a
        // sendIMId of "42" the database name is "doctor_42".
        if (!MemberChatDBManager.getInstance().isInit() && !TextUtils.isEmpty(sendIMId)) {
            MemberChatDBManager.getInstance().initDB(getApplicationContext(), "doctor_" + sendIMId);
        }
    }

    @Override
    public void fillView() throws Exception {
        tv_title_text.setText(receiveUserName);
        // The adapter wraps mData itself, so later changes only need notifyDataSetChanged, not a
        // new adapter.
        mAdapter = new ChatAdapter(this, mData);
        chat_list_view.setAdapter(mAdapter);
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.chat_send_btn);
    }

    /**
     * 已打开的聊天页被带到前台（FLAG_ACTIVITY_REORDER_TO_FRONT）时，可能换了聊天对象。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent calls consistent with the new extras.
        setIntent(intent);
        try {
            // Only the title and the input are reset here. The message list is rebuilt by
            // onResume, which follows onNewIntent when the activity comes back to the foreground.
            readExtras(intent);
            tv_title_text.setText(receiveUserName);
            chat_input_text.setText("");
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity receives IM messages only between this call and onPause.
        KangsListenerManager.getInstence().setOnReceiveIMMessageListener(this);
        try {
            // Rebuilding on every resume also picks up messages that were saved while the page was
            // paused.
            markReadAndReload();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The identity check keeps a listener that another screen registered after this one from
        // being cleared.
        if (KangsListenerManager.getInstence().getOnReceiveIMMessageListener() == this) {
            KangsListenerManager.getInstence().setOnReceiveIMMessageListener(null);
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.chat_send_btn) {
                sendTextMessage();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 收到 IM 消息（可能在 SDK 线程）。本会话的存为已读并刷新列表，其他会话的存为未读。
     */
    @Override
    public void onReceiveMessage(ECMessage message) {
        // The sender id from getForm must equal receiveIMId for the message to count as this
        // conversation's. A null receiveIMId treats every message as belonging to another session.
        final boolean current = receiveIMId != null && receiveIMId.equals(message.getForm());
        // The save happens on the calling thread. The flag decides read or unread, and voicPath is
        // passed through unchanged.
        boolean saved = IMReceiveMessageUtil.saveMessageToLocal(message, voicPath,
                current ? IMReceiveMessageUtil.FLAG_READ : IMReceiveMessageUtil.FLAG_UNREAD);
        // The list is reloaded only for this session and only when the save reported success. The
        // reload is posted because the adapter must be touched on the UI thread.
        if (current && saved) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        reloadMessages();
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            });
        }
    }

    private void readExtras(Intent intent) {
        receiveUserName = intent.getStringExtra("receiveUserName");
        receiveUserAvatar = intent.getStringExtra("receiveUserAvatar");
        receiveIMId = intent.getStringExtra("receiveIMId");
        sendUserAvatar = intent.getStringExtra("sendUserAvatar");
        sendIMId = intent.getStringExtra("sendIMId");
        voicPath = intent.getStringExtra("voicPath");
    }

    /**
     * 清零本会话的未读数，通知会话列表，再从库里读出本会话的消息。
     */
    private void markReadAndReload() throws Exception {
        // The read mark is written before notifyMessageUpdate so the listening list sees the
        // cleared count, and only then are the messages read back.
        MemberChatDBManager.getInstance().markSessionRead(receiveIMId);
        notifyMessageUpdate();
        reloadMessages();
    }

    private void reloadMessages() throws Exception {
        mData.clear();
        // The whole session is queried again instead of appending, so the list always matches what
        // the database holds.
        mData.addAll(MemberChatDBManager.getInstance().queryMessages(receiveIMId));
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void scrollToBottom() {
        // With an empty list the index would be -1, so nothing is selected.
        if (!mData.isEmpty()) {
            chat_list_view.setSelection(mData.size() - 1);
        }
    }

    private void notifyMessageUpdate() {
        if (DoctorPublicListenerManager.getIntence().getOnMessageUpdateListener() != null) {
            DoctorPublicListenerManager.getIntence().getOnMessageUpdateListener().onMessageUpdate();
        }
    }

    /**
     * 发送输入框里的文字：先存为"发送中"并显示，发送结果回来后改为成功或失败。
     */
    private void sendTextMessage() throws Exception {
        // The text is trimmed, so input made only of spaces counts as empty.
        final String text = chat_input_text.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("请输入消息内容");
            return;
        }
        // The same timestamp goes into both the SDK message and the local bean, so the stored time
        // matches the sent time.
        long time = System.currentTimeMillis();
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
        message.setForm(sendIMId);
        message.setTo(receiveIMId);
        message.setSessionId(receiveIMId);
        message.setMsgTime(time);
        message.setBody(new ECTextMessageBody(text));

        // The bean starts with id -1 and status SENDING. Direction and status are stored as enum
        // ordinals, which ChatAdapter compares against.
        final MemberChatMessageBean bean = new MemberChatMessageBean(-1, receiveIMId, sendIMId, receiveIMId, text, time,
                ECMessage.Direction.SEND.ordinal(), ECMessage.MessageStatus.SENDING.ordinal());
        // Saving before the SDK call means a row exists when onSendResult updates it by
        // bean.getId().
        MemberChatDBManager.getInstance().saveMessage(bean, receiveIMId, 0);
        mData.add(bean);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
        chat_input_text.setText("");
        // The conversation list is told as soon as the row is saved, before the send result is
        // known.
        notifyMessageUpdate();

        ECChatManager chatManager = ECDevice.getECChatManager();
        // With no manager the message is marked FAILED at once and the SDK is never called.
        if (chatManager == null) {
            // IM 未登录，发不出去
            onSendResult(bean, false);
            return;
        }
        chatManager.sendMessage(message, new ECChatManager.OnSendMessageListener() {
            @Override
            public void onSendMessageComplete(ECError error, ECMessage msg) {
                // Success is taken only when the callback gives a non-null error whose errorCode
                // is 200. A null error counts as failure.
                onSendResult(bean, error != null && error.errorCode == 200);
            }
        });
    }

    /**
     * 记录发送结果并刷新显示（可能在 SDK 线程调用）。
     */
    private void onSendResult(final MemberChatMessageBean bean, final boolean success) {
        // The database and the listeners are updated on the calling thread. The bean that the
        // adapter shows is changed only inside runOnUiThread.
        final int status = success ? ECMessage.MessageStatus.SUCCESS.ordinal() : ECMessage.MessageStatus.FAILED.ordinal();
        MemberChatDBManager.getInstance().updateMessageStatus(bean.getId(), status);
        notifyMessageUpdate();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status is set on the same object that sits in mData, so the row updates
                // without a new query.
                bean.setStatus(status);
                mAdapter.notifyDataSetChanged();
                if (!success) {
                    showToast("消息发送失败");
                }
            }
        });
    }

    /**
     * 消息列表：收到的在左边，发出的在右边。
     */
    private class ChatAdapter extends BaseListAdapter<MemberChatMessageBean> {
        /**
         * Formats as month-day hour:minute, for example 03-15 09:07. The adapter owns one instance
         * and uses it only from getViews.
         */
        private final SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");

        ChatAdapter(Context context, List<MemberChatMessageBean> data) {
            super(context, data, R.layout.kangs_chat_item);
        }

        @Override
        public void getViews(ViewHolder holder, MemberChatMessageBean bean, int position) {
            // For messages at 10:00 and 10:06 the gap is 360000 ms, above 300000, so the second
            // message shows a time. At 10:04 it would not. The first row always shows one.
            boolean showTime = position == 0 || bean.getTime() - mData.get(position - 1).getTime() > SHOW_TIME_INTERVAL;
            holder.getView(R.id.chat_item_time).setVisibility(showTime ? View.VISIBLE : View.GONE);
            holder.setText(R.id.chat_item_time, sf.format(new Date(bean.getTime())));

            // Each bind sets both sides, so whichever side a reused row showed before is hidden.
            boolean sent = bean.getDirection() == ECMessage.Direction.SEND.ordinal();
            holder.getView(R.id.chat_item_left_layout).setVisibility(sent ? View.GONE : View.VISIBLE);
            holder.getView(R.id.chat_item_right_layout).setVisibility(sent ? View.VISIBLE : View.GONE);
            if (sent) {
                holder.setText(R.id.chat_item_right_text, bean.getText());
                loadAvatar((ImageView) holder.getView(R.id.chat_item_right_avatar), sendUserAvatar);
                TextView status = (TextView) holder.getView(R.id.chat_item_right_status);
                // Only SENDING and FAILED show a label. SUCCESS or any other status hides it.
                if (bean.getStatus() == ECMessage.MessageStatus.SENDING.ordinal()) {
                    status.setVisibility(View.VISIBLE);
                    status.setText("发送中");
                } else if (bean.getStatus() == ECMessage.MessageStatus.FAILED.ordinal()) {
                    status.setVisibility(View.VISIBLE);
                    status.setText("发送失败");
                } else {
                    status.setVisibility(View.GONE);
                }
            } else {
                holder.setText(R.id.chat_item_left_text, bean.getText());
                loadAvatar((ImageView) holder.getView(R.id.chat_item_left_avatar), receiveUserAvatar);
            }
        }

        private void loadAvatar(ImageView view, String url) {
            // A null or empty url shows the placeholder directly and never calls the loader.
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
            } else {
                GlideImageLoaderUtils.getInstance().loadUrlImage(ChatActivity.this, view, url);
            }
        }
    }
}
