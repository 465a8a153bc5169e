/*
 * Shows booked visits as a sectioned list, with one section for each inner list of the linked
 * list: a header carrying a date and a count, then one row per patient. The overrides supply
 * section and item counts and create and bind headers and rows, and every section is set to have
 * no footer. Binding a row sets the member mark, name, time range and a status label, and adds a
 * tap that opens the patient data screen with the visit's ids. It then loads the avatar from a
 * signed thumbnail URL, or a placeholder when there is no picture id.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.DateUtil;
import com.evralio.doctorpublic.util.HttpUtils;

import java.util.LinkedList;
import java.util.List;

public class SingleVisitRecyclerViewAdapter extends SectionedRecyclerViewAdapter<DateHeaderViewHolder,
        MemberViewHolder,
        FoodViewHolder> {

    /**
     * Used to inflate both layouts, to build the tap intent and to load avatars.
     */
    protected Context context = null;

    /**
     * One inner list per section; the header shows the plan date of the first entry only, so it
     * does not reflect later entries that differ.
     */
    private LinkedList<List<MyPatientModel>> patientsLists;

    public SingleVisitRecyclerViewAdapter(Context context, LinkedList<List<MyPatientModel>> patientsModels) {
        this.context = context;
        this.patientsLists = patientsModels;
    }

    @Override
    protected int getSectionCount() {
        // A null outer list gives zero sections, but the other methods index it directly, so they
        // must not run while it is null.
        return (patientsLists == null) ? 0 : patientsLists.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Inner lists must not be null; an empty one gives a section with no rows.
        return patientsLists.get(section).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, and the two footer hooks below create and bind nothing.
        return false;
    }

    @Override
    protected DateHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_member_headitem, parent, false);
        return new DateHeaderViewHolder(view);
    }

    @Override
    protected FoodViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected MemberViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_member_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(DateHeaderViewHolder holder, int section) {
        // Only a non-empty section renders its header; the count is the section size as text, so
        // three visits give "3".
        if (patientsLists.get(section).size() > 0) {
            String date = DateUtil.getPOMDDate(patientsLists.get(section).get(0).getPlanDate());
            String number = patientsLists.get(section).size() + "";
            holder.render(date, number);
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(FoodViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(MemberViewHolder holder, int section, int position) {
        // Section indexes the outer list and position indexes the inner list within it.
        MyPatientModel model = patientsLists.get(section).get(position);
        Log.e("InquiryRecordFragment", "------[结果]------->" + model.toString());
        render(holder, model, context);
    }

    public void render(MemberViewHolder holder, final MyPatientModel model, final Context mContext) {
        String costType = model.getCostType();
        // The member mark shows only for a non-empty cost type other than "O"; null, empty and "O"
        // all hide it.
        if(!TextUtils.isEmpty(costType)){
            if("O".equals(costType)){
                holder.getHuiyuanMark().setVisibility(View.GONE);
            }else{
                holder.getHuiyuanMark().setVisibility(View.VISIBLE);
            }
        }else{
            holder.getHuiyuanMark().setVisibility(View.GONE);
        }
        holder.getTv_name().setText(model.getRealName());
        holder.getTv_times().setText("时间:  " + model.getBeginTime() + "-" + model.getEndTime());
        // Each listed status code sets the label text, and only "E", "T" and "TB" show the
        // no-prescription view; "W" and "P" both show the begin time below the same heading.
        String status = model.getStatus();
        if ("O".equals(status)) {
            holder.getTv_clinic_flag().setText("已预约未付款");
            holder.getNone_prescription().setVisibility(View.GONE);
        } else if ("W".equals(status)) {
            holder.getTv_clinic_flag().setText("咨询时间\n" + model.getBeginTime());
            holder.getNone_prescription().setVisibility(View.GONE);
        } else if ("TO".equals(status)) {
            holder.getTv_clinic_flag().setText("未支付");
            holder.getNone_prescription().setVisibility(View.GONE);
        } else if ("B".equals(status)) {
            holder.getTv_clinic_flag().setText("视频中");
            holder.getNone_prescription().setVisibility(View.GONE);
        }else if("P".equals(status)){
            holder.getTv_clinic_flag().setText("咨询时间\n" + model.getBeginTime());
            holder.getNone_prescription().setVisibility(View.GONE);
        }else if ("E".equals(status)) {
            holder.getTv_clinic_flag().setText("已咨询");
            holder.getNone_prescription().setVisibility(View.VISIBLE);
        } else if ("PE".equals(status)) {
            holder.getTv_clinic_flag().setText("已咨询");
            holder.getNone_prescription().setVisibility(View.GONE);
        } else if ("T".equals(status)) {
            holder.getTv_clinic_flag().setText("已过期");
            holder.getNone_prescription().setVisibility(View.VISIBLE);
        } else if ("TB".equals(status)) {
            holder.getTv_clinic_flag().setText("过期已咨询");
            holder.getNone_prescription().setVisibility(View.VISIBLE);
        }else if ("TP".equals(status)) {
            holder.getTv_clinic_flag().setText("已过期");
            holder.getNone_prescription().setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row opens the visit it now shows; the
        // model's objectID is sent as memberID.
        holder.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PatientDataAcitvity.class);
                // REORDER_TO_FRONT brings an existing patient screen forward instead of starting a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("orderID", model.getOrderID());
                intent.putExtra("tel", model.getTel());
                intent.putExtra("memberID", model.getObjectID());
                intent.putExtra("userID", model.getUserID());
                mContext.startActivity(intent);

            }
        });

        //fill image
        getAvrImg(model.getHeadIcon() > 0 ? model.getHeadIcon() + "" : "", holder.getCircleview());

    }

    //fill image
    private void getAvrImg(String headIcon, ImageView circleview) {
        // The caller passes "" for a patient without a picture (headIcon 0); empty text and the
        // literal "null" take the placeholder.
        if (headIcon != null && !TextUtils.isEmpty(headIcon) && !"null".equals(headIcon)) {
            // HttpUtils.encryption combines the secret key with the current system time, and the
            // result is sent as S beside the app id A and the session token T.
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + headIcon;
            // The thumbnail is requested at 65dp square, converted to pixels for this device's
            // density.
            GlideImageLoaderUtils.getInstance().loadUrlImage(context, circleview, url, DensityUtils.dp2px(context, 65), DensityUtils.dp2px(context, 65));
        } else {
            GlideImageLoaderUtils.getInstance().loadResIdImage(context, circleview, GlideImageLoaderUtils.getInstance().getPlaceholderResId());
        }
    }

}
