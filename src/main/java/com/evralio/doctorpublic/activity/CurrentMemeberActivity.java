/*
 * Shows the patients booked for today and for the following day as two stacked lists, built from a
 * TodayTommorBean passed in the intent extra "resultBean". initViewFromXML reads the bean and
 * writes both headers with their counts. initData then inflates one row per MyPatientModel through
 * buildItem and appends it to the matching container, so the bean has to be read before initData
 * runs. Each row shows the patient's name, times and a status label, loads the avatar through
 * setAvrImg and opens PatientDataAcitvity when tapped.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.TodayTommorBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.DateUtil;
import com.evralio.doctorpublic.util.HttpUtils;

/**
 * 患者列表
 */
public class CurrentMemeberActivity extends BaseDoctorActivity {
    private LinearLayout tommor; // 明天
    private LinearLayout today;// 今天
    /**
     * The row view and its child views below are reassigned by every buildItem call, so after
     * initData they point at the last row built. Each row's click listener captures its own item
     * rather than these fields.
     */
    private View view;
    private TextView name;
    private TextView start;
    private TextView tv_czsy_times;
    private TextView end; // 结束时间
    private CircleImageView headImageView;
    /**
     * Stays null when the launching intent carries no "resultBean" extra; every later use checks
     * for that first.
     */
    private TodayTommorBean resultBean = null;
    private TextView tv_tommor_member, tv_today_member;
    private TextView tv_chuzhen_time;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        resultBean = (TodayTommorBean) getIntent().getSerializableExtra("resultBean");
        ((TextView) F(R.id.tv_title_text)).setText("预约列表");
        today = (LinearLayout) F(R.id.today);
        tommor = (LinearLayout) F(R.id.tommor);
        tv_today_member = (TextView) F(R.id.tv_today_member);
        tv_tommor_member = (TextView) F(R.id.tv_tommor_member);
        // The nested conditionals give 0 when either the bean or its list is null. For example, a
        // bean with a null today list and three tomorrow entries shows "(0)" here and "(3)" in the
        // second header.
        tv_today_member.setText("今天预约的患者(" + (resultBean == null ? 0 : resultBean.getTodayList() == null ? 0 : resultBean.getTodayList().size()) + ")");
        tv_tommor_member.setText(DateUtil.isTodayStr() + "预约的患者(" + (resultBean == null ? 0 : resultBean.getTommorList() == null ? 0 : resultBean.getTommorList().size()) + ")");

    }

    @Override

    public void initData() throws Exception {
        // A null bean or an empty list adds no rows to that container, matching the 0 already
        // shown in its header.
        if (resultBean != null) {
            if (resultBean.getTodayList() != null && !resultBean.getTodayList().isEmpty()) {
                for (MyPatientModel item : resultBean.getTodayList()) {
                    // Rows are appended in the order of the list, one inflated view per patient.
                    today.addView(buildItem(item));
                }
            }
            if (resultBean.getTommorList() != null && !resultBean.getTommorList().isEmpty()) {
                for (MyPatientModel itemTomm : resultBean.getTommorList()) {
                    tommor.addView(buildItem(itemTomm));
                }
            }

        }

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // rl_back is the id that onButtonClick checks to close the page.
        C(R.id.rl_back);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_current_memeber;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    private View buildItem(final MyPatientModel item) throws Exception {
        // Inflated with a null parent, so any layout attributes on the item's root element are not
        // applied when the row is added to the container.
        view = getLayoutInflater().inflate(R.layout.layout_my_patient_list_item, null);
        name = (TextView) view.findViewById(R.id.tv_member_name);
        TextView tv_is_plan = (TextView) view.findViewById(R.id.tv_is_plan);
        headImageView = (CircleImageView) view.findViewById(R.id.civ_member_head);
        end = (TextView) view.findViewById(R.id.tv_end_time);
        start = (TextView) view.findViewById(R.id.tv_start_time);
        tv_czsy_times = (TextView) view.findViewById(R.id.tv_czsy_times);
        tv_chuzhen_time = (TextView) view.findViewById(R.id.tv_chuzhen_time);
        name.setText(item.getRealName());
        start.setText(item.getBeginTime());
        end.setText(item.getEndTime());
        tv_czsy_times.setText(item.getBeginTime());
        String status = item.getStatus();
        // Both the extra time line and the plan marker start hidden, and only some status branches
        // below turn them on. For example, "W" shows the time line with the begin time, and "E"
        // shows the plan marker.
        tv_czsy_times.setVisibility(View.GONE);
        tv_is_plan.setVisibility(View.GONE);
        if ("O".equals(status)) {// 未付款

            tv_chuzhen_time.setText("已预约未付款");
        } else if ("W".equals(status)) {// 等待咨询

            tv_chuzhen_time.setText("咨询时间");
            tv_czsy_times.setVisibility(View.VISIBLE);
            tv_czsy_times.setText(item.getBeginTime());
        } else if ("TO".equals(status)) {

        } else if ("B".equals(status)) {// 咨询中

            tv_chuzhen_time.setText("咨询中");
        } else if ("P".equals(status)) {// 超时咨询

            tv_chuzhen_time.setText("咨询时间");
            tv_czsy_times.setVisibility(View.VISIBLE);
            tv_czsy_times.setText(item.getBeginTime());
        } else if ("E".equals(status)) {// 咨询结束

            tv_chuzhen_time.setText("已咨询");
            tv_is_plan.setVisibility(View.VISIBLE);
        } else if ("PE".equals(status)) {// 超时结束

            tv_chuzhen_time.setText("已咨询");
        } else if ("T".equals(status)) {// 预约超时

            tv_chuzhen_time.setText("已过期");
            tv_is_plan.setVisibility(View.VISIBLE);
        } else if ("TB".equals(status)) {// 过期已咨询

            tv_chuzhen_time.setText("过期已咨询");
            tv_is_plan.setVisibility(View.VISIBLE);
        } else if ("TP".equals(status)) {// 超时过期

            tv_chuzhen_time.setText("已过期");
        }
        // headIcon is 0 for a patient without a picture, which takes the placeholder.
        setAvrImg(item.getHeadIcon() > 0 ? item.getHeadIcon() + "" : "", headImageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A tap opens the patient detail page, passing the order id, phone and user id
                    // of this row's item.
                    Intent intent = new Intent(CurrentMemeberActivity.this, PatientDataAcitvity.class);
                    // REORDER_TO_FRONT brings an existing instance of the detail page to the front
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("orderID", item.getOrderID());
                    intent.putExtra("tel", item.getTel());
                    intent.putExtra("userID", item.getUserID());
                    // Sent as a Long, so the receiver has to read it as a long. A memberID that is
                    // empty or not a number is left out, as on the home list; the page then reads 0.
                    if (!TextUtils.isEmpty(item.getMemberID()) && TextUtils.isDigitsOnly(item.getMemberID())) {
                        intent.putExtra("memberID", Long.valueOf(item.getMemberID()));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        return view;
    }

    public void setAvrImg(String headIcon, CircleImageView avatarView) throws Exception {


        // An empty headIcon shows the placeholder and makes no network request. buildItem passes
        // an empty string for a headIcon of 0.
        if (TextUtils.isEmpty(headIcon)) {
            avatarView.setImageResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());

        } else {
            // S is derived from the secret key and the current system time, so each call builds a
            // fresh URL. A carries the app id, T the logged-in user's token, and the image id is
            // appended last as objectID.
            String time = HttpUtils.getSystemTime();
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
            String imageBaseUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35");
            String largeImgUrl = imageBaseUrl + "?" + "A=" + HttpMethodPublicConstants.getAppId() + "&S="
                    + secretKey + "&T=" + UserInfo.getInstance().getToken() + "&" + "objectID=";
            String url = largeImgUrl + headIcon;
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, avatarView, url);

        }
    }


    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // The back button closes this page; any other clicked view only gets the base class
            // handling.
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

}
