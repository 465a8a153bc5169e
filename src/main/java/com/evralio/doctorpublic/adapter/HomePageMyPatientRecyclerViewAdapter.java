/*
 * Feeds a RecyclerView with one fixed header row followed by one row per patient in modelList, so
 * adapter position p shows modelList entry p - 1. onBindViewHolder sends position 0 to
 * onBindViewHolderOne and every other position to onBindViewHolderData. Because getItemViewType
 * returns the position itself, only position 0 gets the head layout and a header holder. Every
 * click handler first reads UserInfo's usable flag and stops with a toast when it is empty or "F".
 * Header buttons either start an activity directly or call the OnClickListItemListener the owner
 * sets, and the header shows todayAndTommorNum and the list size.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.activity.ScientificResearchActivity;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;

import java.util.List;

public class HomePageMyPatientRecyclerViewAdapter extends RecyclerView.Adapter<HomePageMyPatientRecyclerViewAdapter.MyViewHolder> {


    private Context mContext;

    /**
     * Patient rows; may be null, which getItemCount treats as an empty list with the header still
     * shown. The list is read directly, so changes only appear after the owner notifies the
     * adapter.
     */
    private List<MyPatientModel> modelList;

    /**
     * Receives the group-message and members clicks from the header; while it is null those clicks
     * do nothing once past the usable check.
     */
    private OnClickListItemListener onClickListItemListener = null;

    /**
     * Count shown inside the header's colored parentheses; it is only read when the header is
     * bound.
     */
    private int todayAndTommorNum = 0;

    public HomePageMyPatientRecyclerViewAdapter(Context mContext, List<MyPatientModel> modelList) {

        this.mContext = mContext;

        this.modelList = modelList;
    }


    @Override
    public int getItemCount() {

        // The header always counts as one row: a null list gives 1, and three patients give 4.
        return null == modelList ?  1 : modelList.size() + 1;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Position 0 is the header; data rows shift down by one, so adapter position 1 binds
        // modelList index 0.
        if(position == 0){

            onBindViewHolderOne(holder);

        }else {

           onBindViewHolderData(holder, position - 1);
        }

    }

    /**
     * 处理列表头部
     * @param holder
     */
    private void onBindViewHolderOne(MyViewHolder holder){

        // The usable flag is read on each click rather than at bind time, so a change in UserInfo
        // takes effect without rebinding the header.
        holder.rl_men_zhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转门诊
                if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){

                    Toast.makeText(mContext, "正在审核您的身份信息，暂时无法操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(mContext, MenZhenActivity.class);

                mContext.startActivity(intent);

            }
        });


        // Unlike the clinic and research buttons, this one only forwards to the listener and
        // leaves what happens to the owner.
        holder.createNewGroupMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){

                    Toast.makeText(mContext, "正在审核您的身份信息，暂时无法操作。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(null != onClickListItemListener){

                    onClickListItemListener.onClickGroupMessage();
                }
            }
        });

        holder.sciences_investigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //科研调查
                if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){

                    Toast.makeText(mContext, "正在审核您的身份信息，暂时无法操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(mContext, ScientificResearchActivity.class);

                mContext.startActivity(intent);
            }
        });

        holder.rl_members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //我的会员
                if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){

                    Toast.makeText(mContext, "正在审核您的身份信息，暂时无法操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(null != onClickListItemListener){

                    onClickListItemListener.onClickMembers();
                }
            }
        });

        // Html.fromHtml renders the font tag, so only the parenthesized count is colored; a count
        // of 5 shows as (5) in that color.
        String htmlStr = "今明两天内预约的患者" + "<font color='#00b4ff'>(" + todayAndTommorNum + ")</font>";

        holder.tv_current_mbmbers.setText(Html.fromHtml(htmlStr));

        // This label counts the whole modelList, giving (0) for a null or empty list and (3) for
        // three rows, independent of todayAndTommorNum.
        holder.tv_today_current_mbmbers.setText("今天预约的患者" + (modelList != null && !modelList.isEmpty() ? "(" + modelList.size() + ")" : "(0)"));


    }

    /**
     * 处理数据
     * @param holder
     * @param position
     */
    private void onBindViewHolderData(MyViewHolder holder, final int position){

        // position here is already the list index, not the adapter position.
        MyPatientModel model = modelList.get(position);

        holder.tv_member_name.setText(model.getRealName());

        holder.tv_start_time.setText(model.getBeginTime());

        holder.tv_end_time.setText(model.getEndTime());

        // Only positive head icon ids load an image. Other ids show the row's default head.
        if(model.getHeadIcon() > 0){

            // The thumbnail URL carries the app id, a key that HttpUtils.encryption derives from
            // the secret key and the current system time, the user token, and the head icon id as
            // objectID. It is rebuilt on every bind, so the time part is taken at that moment.
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());

            String imageUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + ""
                    + "?A=" + HttpMethodPublicConstants.getAppId() + "&S="
                    + secretKey + "&T=" + UserInfo.getInstance().getToken() + "&objectID="
                    + model.getHeadIcon();

            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, holder.civ_member_head, imageUrl);
        }else {
            holder.civ_member_head.setImageResource(R.drawable.ic_default_head);
        }

        // Values are copied into final locals so the anonymous click listener below can capture
        // them; a click uses what the row held at bind time.
        final String endTime = modelList.get(position).getEndTime();

        final long orderID = modelList.get(position).getOrderID();

        final String tel = modelList.get(position).getTel();

        final String status = modelList.get(position).getStatus();

        final String memberID = modelList.get(position).getMemberID();

        final String userID = modelList.get(position).getUserID();

        String costType = modelList.get(position).getCostType();

        // The mark shows for any non-empty costType other than "O"; an empty or "O" costType hides
        // it.
        if(!TextUtils.isEmpty(costType) && !"O".equals(costType)){

            holder.huiyuanMark.setVisibility(View.VISIBLE);

        }else {

            holder.huiyuanMark.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){

                    Toast.makeText(mContext, "正在审核您的身份信息，暂时无法操作。", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(mContext, PatientDataAcitvity.class);

                // If PatientDataAcitvity is already in the task, it is brought to the front
                // instead of a new instance being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // orderID goes in as a long and userID as a String; memberID below goes in as a
                // long only when present.
                intent.putExtra("orderID", orderID);

                intent.putExtra("tel", tel);

                // A memberID that is empty or not a number is left out; the page then reads 0.
                if (!TextUtils.isEmpty(memberID) && TextUtils.isDigitsOnly(memberID)) {
                    intent.putExtra("memberID", Long.valueOf(memberID));
                }

                intent.putExtra("userID", userID);

                mContext.startActivity(intent);
            }
        });

        // Each status code sets the label in tv_chuzhen_time and whether tv_czsy_time and
        // tv_is_plan show. Codes not listed here leave all three views as they were.
        try{

            if("O".equals(status)){

                holder.tv_chuzhen_time.setText("已预约未付款");

                holder.tv_czsy_time.setVisibility(View.GONE);


            }else if("W".equals(status)){

                // W and P are the only branches that show tv_czsy_time, filling it with the row's
                // endTime.
                holder.tv_chuzhen_time.setVisibility(View.VISIBLE);

                holder.tv_chuzhen_time.setText("咨询时间");

                holder.tv_czsy_time.setVisibility(View.VISIBLE);

                holder.tv_czsy_time.setText(endTime);

            }else if("TO".equals(status)){

                holder.tv_chuzhen_time.setText("未支付");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.GONE);


            }else if("B".equals(status)){

                holder.tv_chuzhen_time.setText("视频中");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.GONE);


            }else if("P".equals(status)){

                holder.tv_chuzhen_time.setVisibility(View.VISIBLE);

                holder.tv_chuzhen_time.setText("咨询时间");

                holder.tv_czsy_time.setVisibility(View.VISIBLE);

                holder.tv_czsy_time.setText(endTime);


            }else if("E".equals(status)){

                // E, T and TB are the statuses that make tv_is_plan visible; TO, B, PE and TP hide
                // it, and O, W and P leave it untouched.
                holder.tv_chuzhen_time.setText("已咨询");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.VISIBLE);


            }else if("PE".equals(status)){

                holder.tv_chuzhen_time.setText("已咨询");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.GONE);


            }else if("T".equals(status)){

                holder.tv_chuzhen_time.setText("已过期");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.VISIBLE);


            }else if("TB".equals(status)){

                holder.tv_chuzhen_time.setText("过期已咨询");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.VISIBLE);


            }else if("TP".equals(status)){

                holder.tv_chuzhen_time.setText("已过期");

                holder.tv_czsy_time.setVisibility(View.GONE);

                holder.tv_is_plan.setVisibility(View.GONE);
            }

        }catch (Exception e){

            // Any exception is printed and then written to the day's log file. A failure while
            // logging is swallowed, so binding never throws out of here.
            e.printStackTrace();

            try{

                LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));

            }catch (Exception e1){

            }


        }

    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position makes every row its own view type; onCreateViewHolder treats only
        // type 0 specially, so that type stays the header.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // viewType decides both the layout and, through the constructor argument, which view ids
        // MyViewHolder looks up.
        switch (viewType){

            case 0:

                view = LayoutInflater.from(mContext).inflate(R.layout.home_page_list_head, parent, false);

                break;

            default:

                view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_patient_list_item, parent, false);
                break;
        }

        return new MyViewHolder(view, viewType);
    }


    /**
     * Holds either header views or patient-row views, chosen by the type passed in. The other
     * group of fields stays null, so header binding must only receive type-0 holders.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{


        private TextView tv_member_name;

        private TextView tv_start_time;

        private TextView tv_end_time;

        private TextView tv_czsy_time;
        private TextView tv_chuzhen_time;
        private ImageView huiyuanMark;

        private TextView tv_is_plan;

        private CircleImageView civ_member_head;

        private View rl_men_zhen;

        private View createNewGroupMessage;

        private View sciences_investigate;
        private View rl_members;

        private TextView tv_current_mbmbers;

        private TextView tv_today_current_mbmbers;


        public MyViewHolder(View view, int type) {

            super(view);

            switch (type) {

                case 0:{

                    rl_men_zhen = view.findViewById(R.id.rl_men_zhen);

                    createNewGroupMessage = view.findViewById(R.id.createNewGroupMessage);

                    sciences_investigate = view.findViewById(R.id.sciences_investigate);

                    rl_members = view.findViewById(R.id.rl_members);

                    tv_current_mbmbers = (TextView) view.findViewById(R.id.tv_current_mbmbers);

                    tv_today_current_mbmbers = (TextView) view.findViewById(R.id.tv_today_current_mbmbers);

                    break;
                }

                default:

                    tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);

                    civ_member_head = (CircleImageView) view.findViewById(R.id.civ_member_head);

                    tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);

                    tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);

                    // The field tv_czsy_time is bound to the id tv_czsy_times.
                    tv_czsy_time = (TextView) view.findViewById(R.id.tv_czsy_times);

                    tv_chuzhen_time = (TextView) view.findViewById(R.id.tv_chuzhen_time);

                    tv_is_plan = (TextView) view.findViewById(R.id.tv_is_plan);

                    huiyuanMark = ((ImageView) view.findViewById(R.id.huiyuanMark));

                    break;
            }
        }
    }

    /**
     * Lets the owning screen handle the two header actions this adapter doesn't start itself; both
     * are called only after the usable check passes.
     */
    public interface OnClickListItemListener {

        void onClickGroupMessage();

        void onClickMembers();
    }

    public OnClickListItemListener getOnClickListItemListener() {
        return onClickListItemListener;
    }

    public void setOnClickListItemListener(OnClickListItemListener onClickListItemListener) {
        this.onClickListItemListener = onClickListItemListener;
    }

    public int getTodayAndTommorNum() {
        return todayAndTommorNum;
    }

    /**
     * This setter doesn't notify the adapter; the new count appears only when the header is bound
     * again.
     */
    public void setTodayAndTommorNum(int todayAndTommorNum) {
        this.todayAndTommorNum = todayAndTommorNum;
    }
}
