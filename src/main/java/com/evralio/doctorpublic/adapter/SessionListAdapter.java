/*
 * Binds chat session rows: the last message with emoji rendering, a send-state icon, the time, an
 * unread badge, and the other party's name and avatar. Names and avatars are cached per session id
 * as "name|headIcon". On a cache miss the row asks ChatProvider for member info, and its success
 * callback fills both the row and the cache. Tapping the row or the message text opens
 * ChatActivity with receiver and sender details, taking the receiver's name and icon from the same
 * cache.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.database.chat.bean.MemberChatSessionBean;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.ChatProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.kangs.activity.ChatActivity;
import com.melink.bqmmsdk.widget.BQMMMessageText;
import com.yuntongxun.ecsdk.ECMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SessionListAdapter extends BaseListAdapter<MemberChatSessionBean> {

    /**
     * Computed once when the class is loaded, from the system time at that moment, and shared by
     * every avatar URL built in setAvatarImg; onItemClick builds its own fresh secret instead.
     */
    private static final String SECRET_KEY = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());

    private SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Maps a session id to "name|headIcon"; only setheadeImg fills it, and entries last as long as
     * this adapter.
     */
    private Map<String, String> nameAndImgs = new HashMap<>();


    public SessionListAdapter(Context context, List<MemberChatSessionBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, final MemberChatSessionBean bean, int position) throws Exception {
        BQMMMessageText messageContent = (BQMMMessageText)viewHolder.getView(R.id.messageContent);
        messageContent.showMessage(bean.getLast_message_text(), "", null);
        messageContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A failed or sending last message gets a status icon on the left; otherwise null removes
        // any icon a reused row had.
        messageContent.setCompoundDrawables(getChattingSnippentCompoundDrawables(mContext, bean), null, null, null);
        // The stored time is a numeric string parsed to a long and used as milliseconds for Date;
        // a non-numeric value throws out of getViews.
        viewHolder.setText(R.id.messageUpdateTime, sf.format(new Date(Long.valueOf(bean.getLast_message_time()))));
        int unreadNum = bean.getUnread_num();
        TextView unReadNumTV = (TextView) viewHolder.getView(R.id.unReadNum);
        // Zero or negative hides the badge but keeps its space (INVISIBLE); counts above 99 are
        // capped, so 150 shows "99+" while 7 shows "7".
        if (unreadNum <= 0) {
            unReadNumTV.setVisibility(View.INVISIBLE);
        } else {
            unReadNumTV.setVisibility(View.VISIBLE);
            if (unreadNum > 99) {
                unReadNumTV.setText("99+");
            } else {
                unReadNumTV.setText(unreadNum + "");
            }

        }

        String nameAndImg = nameAndImgs.get(bean.getSession_id());
        // An empty entry or the text "null" counts as a miss; each bind before a lookup succeeds
        // starts another request.
        if (TextUtils.isEmpty(nameAndImg) || "null".equals(nameAndImg)) {
            setPatientNameAndImg(bean.getSession_id(), viewHolder);
        } else {
            // Limit -1 keeps trailing empty fields, so "Ann|" splits into "Ann" and "", and index
            // 1 exists for every string the cache builds.
            String[] nameAndImgArray = nameAndImg.split("\\|", -1);
            viewHolder.setText(R.id.userNickName, nameAndImgArray[0]);
            setAvatarImg(nameAndImgArray[1], viewHolder);
        }


        View mItemRoot = viewHolder.getView(R.id.mItemRoot);
        mItemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(bean);
            }
        });
        messageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(bean);
            }
        });
    }

    /**
     * Builds the ChatActivity extras from the cache; without an entry the receiver gets a fixed
     * default name and an empty icon id, so the avatar URL ends with an empty objectID.
     */
    private void onItemClick(MemberChatSessionBean bean) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        String nameAndImg = getUserNickNameAndHeadIcon(bean.getSession_id());
        String receiveUserName = "康大白";
        String receiveUserAvatarIcon = "";

        if (!TextUtils.isEmpty(nameAndImg) && !"null".equals(nameAndImg)) {
            String[] nameAndImgArray = nameAndImg.split("\\|", -1);
            receiveUserName = nameAndImgArray[0];
            receiveUserAvatarIcon = nameAndImgArray[1];
        }

        //语音目录设置
        intent.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);
        //当前时间戳

        String time = HttpUtils.getSystemTime();
        //秘钥生成
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);

        //对象用户头像地址
        String receiveUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35")
                + "?A=" + HttpMethodPublicConstants.getAppId()
                + "&S=" + secretKey
                + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + receiveUserAvatarIcon;

        // The receiver is marked with identity "1" and the sender with "0"; receiveUserId is a
        // fixed literal, and the chat target is given by the other party's IM id.
        intent.putExtra("receiveUserId", "this is doctor");
        intent.putExtra("receiveUserName", receiveUserName);
        intent.putExtra("receiveUserAvatar", receiveUserAvatar);
        intent.putExtra("receiveIMId", bean.getOther_party_id());
        intent.putExtra("receiveIdentity", "1");

        // The sender's own avatar URL carries no objectID and reuses the fresh secret built above.
        String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_24")
                + "?A=" + HttpMethodPublicConstants.getAppId()
                + "&S=" + secretKey
                + "&T=" + UserInfo.getInstance().getToken();

        intent.putExtra("sendUserId", UserInfo.getInstance().getMemberId());
        intent.putExtra("sendUserName", UserInfo.getInstance().getRealName());
        intent.putExtra("sendUserAvatar", sendUserAvatar);
        intent.putExtra("sendIMId", UserInfo.getInstance().getUserId());
        intent.putExtra("sendIdentity", "0");

        mContext.startActivity(intent);
    }

    public static Drawable getChattingSnippentCompoundDrawables(Context context, MemberChatSessionBean conversation) {
        // The stored status is matched against ECMessage.MessageStatus ordinals; failed and
        // sending both map to the msg_state_sending icon.
        if(conversation.getLast_message_status() == ECMessage.MessageStatus.FAILED.ordinal()) {
            return getDrawables(context, R.drawable.msg_state_sending);
        } else if(conversation.getLast_message_status() == ECMessage.MessageStatus.SENDING.ordinal()) {
            return getDrawables(context, R.drawable.msg_state_sending);
        }else {
            return null;
        }
    }

    public static Drawable getDrawables(Context context, int id) {
        Drawable drawable = context.getResources().getDrawable(id);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size; without bounds the icon would not show.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        return drawable;
    }

    private void setPatientNameAndImg(final String memeberID, final ViewHolder mViewHolder) throws Exception {
        ChatProvider chatProvider = new ChatProvider(mContext, new HttpActionListener() {
            @Override
            public void handleActionStart(String resultCode, Object t) {

            }

            @Override
            public void handleActionFinish(String resultCode, Object t) {

            }

            @Override
            public void handleActionError(String resultCode, Object t) {

            }

            @Override
            public void handleActionSuccess(String resultCode, Object t) {
                try {
                    // The response is read as a JSON array and only its first object is used; an
                    // empty array or a missing field throws, is printed, and leaves the row and
                    // cache unchanged.
                    JSONArray jsonArray = new JSONArray(t.toString());
                    String headIcon = jsonArray.getJSONObject(0).getString("headIcon");
                    String name = jsonArray.getJSONObject(0).getString("realName");

                    mViewHolder.setText(R.id.userNickName, name);
                    // The id passed here is the session id, so the cache key matches the lookups
                    // in getViews and onItemClick.
                    setheadeImg(memeberID, name, headIcon, mViewHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        chatProvider.getMemberInfos("chatProvider_" + memeberID, memeberID);

    }

    public String getUserNickNameAndHeadIcon(String sessionId) {
        return nameAndImgs.get(sessionId);
    }
    protected void setheadeImg(String memberID, String name, String headIcon, ViewHolder mViewHolder) throws Exception {
        nameAndImgs.put(memberID, name + "|" + headIcon);
        setAvatarImg(headIcon, mViewHolder);
    }

    private void setAvatarImg(String headIcon, ViewHolder mViewHolder) {
        ImageView userAvatar = (ImageView) mViewHolder.getView(R.id.userAvatar);
        // Missing or literal "null" icon ids show the loader's placeholder image directly, without
        // any request.
        if (TextUtils.isEmpty(headIcon) || "null".equals(headIcon)) {
            userAvatar.setImageResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
        }else {
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35")
                    + "?A=" + HttpMethodPublicConstants.getAppId()
                    + "&S=" + SECRET_KEY
                    + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + headIcon;

            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, userAvatar, url);
        }
    }
}
