/*
 * Binds member rows showing name, expiry date, membership period and avatar, and opens that
 * member's doctor list on tap. The period label comes from a one-letter cost type code. The avatar
 * URL is rebuilt on every bind from a secret derived from the current system time, the app id, the
 * user's token and the member's head icon id, and is then handed to the Glide loader.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.SinglePatientDoctorListActivity;
import com.evralio.doctorpublic.bean.MyMemberModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;

import java.util.List;

/**
 * 描述：（续多长时间的会员）
 */
public class MyMemberRecyclerViewAdapter extends BaseRecyclerListAdapter<MyMemberModel> {

    public MyMemberRecyclerViewAdapter(Context mContext, int layoutId, List<MyMemberModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holder, final MyMemberModel bean, int position) throws Exception {
        holder.setText(R.id.tv_member_name, bean.getRealName())
                .setText(R.id.tv_member_expire_date, bean.getEndDate())
                .setText(R.id.tv_member_expire_date, bean.getEndDate());
        String duration = bean.getCostType();
        // Cost types W, M and Y map to week, month and year labels; any other value, including
        // null, leaves the label as the layout or a row bound earlier left it.
        if ("W".equals(duration)) {
            holder.setText(R.id.tv_my_member_duration, "会员(周)");
        } else if ("M".equals(duration)) {
            holder.setText(R.id.tv_my_member_duration, "会员(月)");
        } else if ("Y".equals(duration)) {
            holder.setText(R.id.tv_my_member_duration, "会员(年)");
        }

        // The secret is computed afresh on each bind, so each image request carries the time of
        // that bind.
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String imageReqUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35")
                + "?A=" + HttpMethodPublicConstants.getAppId()
                + "&S=" + secretKey
                + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + bean.getHeadIcon();
        MLog.e("userAvatarDebug", "objectID=" + bean.getHeadIcon());
        ImageView memberHead = (ImageView) holder.getView(R.id.civ_member_head);
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, memberHead, imageReqUrl);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SinglePatientDoctorListActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("userID", bean.getUserID());
                mContext.startActivity(intent);
            }
        });
    }
}
