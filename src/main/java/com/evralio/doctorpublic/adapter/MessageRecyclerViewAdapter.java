/*
 * Binds each sent message to a list row. clearViewData first resets the four text fields, then
 * getView fills in the content, the receivers' real names joined with dots, the receiver count and
 * the creation time. A tap on the row is passed to the OnClickResendMsg listener with the row
 * position. A long press copies the message text through the clipboard service fetched once in the
 * constructor.
 */
package com.evralio.doctorpublic.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MessageItem;
import com.evralio.doctorpublic.bean.MessageToMember;

import java.util.List;

public class MessageRecyclerViewAdapter extends BaseRecyclerListAdapter<MessageItem> {
    /**
     * Clipboard service looked up once in the constructor and shared by every long-press handler.
     */
    private ClipboardManager cmb = null;

    private OnClickResendMsg onClickResendMsg;

    public MessageRecyclerViewAdapter(Context mContext, int layoutId, List<MessageItem> mData) {
        super(mContext, layoutId, mData);
        cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void getView(RecyclerViewHoler holder, final MessageItem bean, final int position) throws Exception {
        // Resets the fields before filling them, so nothing from a message bound earlier to this
        // holder remains.
        clearViewData(holder);
        List<MessageToMember> memberList = bean.getReceiver();
        StringBuilder mebstr = new StringBuilder();
        // Dots go only between names: receivers A, B, C give "A.B.C", and an empty receiver list
        // gives an empty string and a count of 0.
        for (int i = 0; i < memberList.size(); i++) {
            MessageToMember item = memberList.get(i);
            if (i > 0) {
                mebstr.append(".");
            }
            mebstr.append(item.getRealName());
        }

        holder.setText(R.id.tv_message_content, bean.getMsgContent())
                .setText(R.id.tv_names, mebstr.toString())
                .setText(R.id.tv_receive_member, bean.getReceiver().size() + "位收件人")
                .setText(R.id.tv_receive_date, bean.getCreateTime());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing until setOnClickResendMsg has supplied a listener; the
                // position passed is the one captured when this row was bound.
                if (null != onClickResendMsg) {
                    onClickResendMsg.onResendMessage(position);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Empty or null content is copied as an empty string; returning true consumes the
                // long press so the tap listener does not also fire.
                cmb.setPrimaryClip(ClipData.newPlainText(null, TextUtils.isEmpty(bean.getMsgContent()) ? "" : bean.getMsgContent()));
                Toast.makeText(mContext, "复制成功。", Toast.LENGTH_SHORT).show();
                return true;
            }
        });


    }

    private void clearViewData(RecyclerViewHoler holder) throws Exception {
        holder.setText(R.id.tv_message_content, "")
                .setText(R.id.tv_names, "")
                .setText(R.id.tv_receive_member, "0位收件人")
                .setText(R.id.tv_receive_date, "");

    }


    public OnClickResendMsg getOnClickResendMsg() {
        return onClickResendMsg;
    }

    public void setOnClickResendMsg(OnClickResendMsg onClickResendMsg) {
        this.onClickResendMsg = onClickResendMsg;
    }

    public interface OnClickResendMsg {
        // 重新发送消息
        void onResendMessage(int position);

    }
}
