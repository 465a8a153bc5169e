/*
 * Shows a doctor's schedule slots in a RecyclerView with two row kinds, chosen by each slot's
 * status. A slot with status "O" gets a patient row: name, avatar, member mark and a pay-status
 * label, and tapping it opens PatientDataAcitvity. Every other slot gets a time row whose button
 * stops or resumes consultations. MyListener sends that request through DoctorProvider and, on
 * success, toggles the slot's status between "E" and "D" in modelList. It then notifies the
 * adapter so the row rebinds with the new button state. modelList is held by reference, so the
 * caller's list is the one changed.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.bean.SeePatientTimeDetailModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DoctorSeePatientTimeDetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private List<SeePatientTimeDetailModel> modelList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    /**
     * RecyclerView的Item点击监听的监听事件
     */
    public  interface  OnRecyclerViewItemClickListener{
        void onItemClick(View view, String data);
    }

    public DoctorSeePatientTimeDetailRecyclerViewAdapter(Context mContext, List<SeePatientTimeDetailModel> modelList){
        this.mContext = mContext;
        this.modelList = modelList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return modelList ==null ? 0 : modelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // "O".equals tolerates a null status. Only "O" gives a patient row, and anything else,
        // including null, gives a time row.
        if ("O".equals(modelList.get(position).getStatus())){
            return ITEM_TYPE.ITEM_TYPE_1.ordinal();
        }else {
            return ITEM_TYPE.ITEM_TYPE_2.ordinal();
        }
    }

    /**
     * The ordinals serve as the view-type ints. getItemViewType and onCreateViewHolder both use
     * ordinal(), so they stay in step if constants are reordered.
     */
    public enum ITEM_TYPE{
        ITEM_TYPE_1,
        ITEM_TYPE_2,
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_1.ordinal()){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_see_patient_user_item, parent, false);
            holder = new MemberViewHolder(view);
        }else {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_see_patient_default_time_item, parent, false);
            // Only time rows get the adapter's own onClick; patient rows get their listener in
            // onBindViewHolder.
            view.setOnClickListener(this);
            holder = new NoAPPViewHolder(view);
        }
        return holder;
    }

    /**
     * Loads a thumbnail avatar. A non-positive id sets the placeholder as the view's background
     * and stops there. Otherwise it takes the current system time and derives S from the app key
     * and that time with HttpUtils.encryption. The URL then carries A (app id), S, T (the user's
     * token) and objectID (the avatar id) as query parameters for Glide to load.
     */
    public void getHeadIconFirst(long headIcon,ImageView imgview){
        if (headIcon <=0){
            imgview.setBackgroundResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
            return;
        }
        String time = HttpUtils.getSystemTime();
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        String newurl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?A="
                + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + headIcon;
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, imgview, newurl);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listeners below can capture this slot.
        final SeePatientTimeDetailModel mode = modelList.get(position);
        if (holder instanceof MemberViewHolder){
            ((MemberViewHolder) holder).tv_member_name.setText(mode.getRealName());
            mode.getCostType();

            // An id of 0 shows the default head drawable. Any other id goes to getHeadIconFirst,
            // where a negative id ends at the placeholder background.
            if(mode.getHeadIcon() != 0) {
                getHeadIconFirst(mode.getHeadIcon(),((MemberViewHolder) holder).civ_member_head);
            }else {
                ((MemberViewHolder) holder).civ_member_head.setImageResource(R.drawable.ic_default_head);
            }

            // The member mark shows only for a non-empty cost type other than "O".
            if(!TextUtils.isEmpty(mode.getCostType()) &&  !"O".equals(mode.getCostType())){
                ((MemberViewHolder) holder).huiyuanMark.setVisibility(View.VISIBLE);
            }else {
                ((MemberViewHolder) holder).huiyuanMark.setVisibility(View.GONE);
            }

            ((MemberViewHolder) holder).tv_user_start_time.setText(mode.getBeginTime());
            ((MemberViewHolder) holder).tv_user_over_time.setText(mode.getEndTime());
            ((MemberViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PatientDataAcitvity.class);
                    // SINGLE_TOP reuses PatientDataAcitvity if it is already on top, delivering
                    // this intent to it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Long.valueOf puts orderID as a Long, so the receiver must read it as a long
                    // extra.
                    intent.putExtra("orderID", Long.valueOf(mode.getOrderID()));
                    intent.putExtra("userID",mode.getUserID());
                    intent.putExtra("tel",mode.getTel());

                    intent.putExtra("memberID", mode.getMemberID());
                    mContext.startActivity(intent);
                }
            });
            // Each pay status sets the title text and chooses which of tv_surplus_time and
            // tv_member_limit is visible. Only "W" and "P" show the begin time, and only "E", "T"
            // and "TB" show the limit view. A status matching no branch leaves these views as they
            // were last bound.
            String status = mode.getPayStatus();
            if ("W".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("出诊时间");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.VISIBLE);
                ((MemberViewHolder) holder).tv_surplus_time.setText(mode.getBeginTime());
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);
            }else if("O".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("已预约未付款");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);
            }else if("TO".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("超时未付款");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);
            }else if ("B".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("咨询中");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);
            }else if ("P".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("咨询时间");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.VISIBLE);
                ((MemberViewHolder) holder).tv_surplus_time.setText(mode.getBeginTime());
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);

            }else if("E".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("已咨询");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.VISIBLE);
            }else if ("PE".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("已咨询");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);
            }else if("T".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("已过期");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.VISIBLE);
            }else if ("TB".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("已咨询");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.VISIBLE);
            }else if("TP".equals(status)){
                ((MemberViewHolder) holder).mTitle.setText("过期已咨询");
                ((MemberViewHolder) holder).tv_surplus_time.setVisibility(View.GONE);
                ((MemberViewHolder) holder).tv_member_limit.setVisibility(View.GONE);
            }
        }else if (holder instanceof NoAPPViewHolder){
            ((NoAPPViewHolder) holder).startTime.setText(mode.getBeginTime());
            ((NoAPPViewHolder) holder).endTime.setText(mode.getEndTime());
            ((NoAPPViewHolder) holder).stopHander.setOnClickListener(new MyListener(mode,position));

            // Status "E" shows the orange stop button. Any other status shows the gray resume
            // button, matching MyListener, which sends a resume request only for "D".
            if ("E".equals(mode.getStatus())){
                ((NoAPPViewHolder) holder).stopHander.setText("停诊");
                ((NoAPPViewHolder) holder).stopHander.setBackgroundResource(R.drawable.bt_organce);
            }else {
                ((NoAPPViewHolder) holder).stopHander.setText("复诊");
                ((NoAPPViewHolder) holder).stopHander.setBackgroundResource(R.drawable.bt_grary);
            }

            // Rebuilds the slot's end moment from planDate, read as epoch milliseconds, plus
            // endTime with seconds appended. An endTime of "17:30" becomes "<planDate> 17:30:00"
            // in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(mode.getPlanDate());
            String dateStr = sdf.format(date);
            String allTime = dateStr + " " + mode.getEndTime() + ":00";

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Once the end moment is before now, the button turns INVISIBLE, which keeps its
                // space in the row, so past slots can't be stopped or resumed.
                if(sdf2.parse(allTime).before(new Date())){ ((NoAPPViewHolder) holder).stopHander.setVisibility(View.INVISIBLE); }else{ ((NoAPPViewHolder) holder).stopHander.setVisibility(View.VISIBLE); }
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
                } catch (Exception e1) { }
            }

        }
        // The tag is the slot model itself, set for both row kinds.
        holder.itemView.setTag(modelList.get(position));
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener!=null){
            mOnItemClickListener.onItemClick(v, (String) v.getTag());
        }
    }

    /**
     * Views of a patient row, looked up once per holder. The outer adapter writes the private
     * fields directly because the class is nested.
     */
    public static  class MemberViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView civ_member_head;
        private TextView tv_member_name;
        private TextView tv_user_start_time;
        private TextView tv_surplus_time;
        private TextView tv_user_over_time;
        private TextView mTitle;
        private TextView tv_member_limit;
        private ImageView huiyuanMark;

        public MemberViewHolder(View itemView) {
            super(itemView);
            civ_member_head = (CircleImageView) itemView.findViewById(R.id.civ_member_head);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            tv_member_limit = (TextView) itemView.findViewById(R.id.tv_member_limit);
            tv_user_start_time = (TextView) itemView.findViewById(R.id.tv_user_start_time);
            tv_user_over_time = (TextView) itemView.findViewById(R.id.tv_user_over_time);
            tv_surplus_time = (TextView) itemView.findViewById(R.id.tv_surplus_time);
            mTitle = (TextView)itemView.findViewById(R.id.mTitle);
            huiyuanMark = (ImageView) itemView.findViewById(R.id.huiyuanMark);
        }
    }

    /**
     * Views of a time row. stopHander is the stop/resume button.
     */
    public static  class NoAPPViewHolder extends RecyclerView.ViewHolder{
        private TextView startTime;
        private TextView endTime;
        private TextView stopHander;
        public NoAPPViewHolder(View view) {
            super(view);
            startTime = (TextView)view.findViewById(R.id.tv_start_time);
            endTime = (TextView)view.findViewById(R.id.tv_over_time);
            stopHander = (TextView)view.findViewById(R.id.tv_see_patient_text);
        }
    }

    /**
     * Created on each bind of a time row. It chooses the request URL and success text from the
     * slot status at that moment, so the toggle works only because a successful request rebinds
     * the row and builds a fresh listener.
     */
    class MyListener implements View.OnClickListener{
        private SeePatientTimeDetailModel mode;
        private int position;
        private String status = "";
        private String seePatientUrl = "";
        private String  statusmsg = "";
        public MyListener(SeePatientTimeDetailModel mode,int position){
            this.mode = mode;
            this.position = position;
            this.status = mode.getStatus();

            // "D" selects the resume endpoint with a resume-success message. Every other status
            // selects the stop endpoint with a stop-success message.
            if ("D".equals(status)){
                this.seePatientUrl = HttpMethodPublicConstants.getRequestUrlFromMap("DOCTOR_START_SEE_PATIENT_11");
                statusmsg = "复诊成功";
            }else {
                this.seePatientUrl = HttpMethodPublicConstants.getRequestUrlFromMap("DOCTOR_STOP_SEE_PATIENT_10");
                statusmsg = "停诊成功";
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_see_patient_text){
                ArrayMap<String,Object> map = new ArrayMap<>();
                // Only the slot's objectID is sent, as a string.
                map.put("objectID",String.valueOf(mode.getObjectID()));
                DoctorProvider doctorProvider = new DoctorProvider(mContext, new HttpActionListener() {
                    @Override
                    public void handleActionStart(String httpTag, Object object) {

                    }

                    @Override
                    public void handleActionFinish(String httpTag, Object object) {

                    }

                    @Override
                    public void handleActionError(String httpTag, Object object) {
                        ((HttpActionListener) mContext).handleActionError(httpTag, object);
                    }

                    @Override
                    public void handleActionSuccess(String httpTag, Object objects) {
                        Toast.makeText(mContext,statusmsg, Toast.LENGTH_LONG).show();
                        // Toggles locally without re-reading the server. A slot at "E" becomes
                        // "D", and any other status becomes "E".
                        if ("E".equals(modelList.get(position).getStatus())){
                            modelList.get(position).setStatus("D");
                        }else {
                            modelList.get(position).setStatus("E");
                        }

                        // Rebinds from this position onward. That redraws the button for the new
                        // status and replaces this MyListener.
                        notifyItemRangeChanged(position, getItemCount());
                    }
                });
                try {
                    // A failure to start the request is only written to the day log, and the toast
                    // and status toggle do not happen.
                    doctorProvider.doctorStopTimeOrStarTime("",seePatientUrl,map);
                } catch (Exception e) {
                    try {
                        LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
