/*
 * Binds member report rows through BaseRecyclerListAdapter's getView hook, showing either a report
 * date or a name and giving each row a click that opens ConditionActivity or TimeReporterActivity.
 * memberID and flagMain come from the constructor and are used on every bind. The screen a row
 * opens depends on whether reportDate is empty and on the value of flagMain.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.ConditionActivity;
import com.evralio.doctorpublic.activity.TimeReporterActivity;
import com.evralio.doctorpublic.bean.MemberReportModel;

import java.util.List;

/**
 * 会员报告列表数据
 **/

public class MemberReportRecyclerViewAdapter extends BaseRecyclerListAdapter<MemberReportModel> {

    /**
     * Passed as a String extra to whichever screen a row opens.
     */
    private String memberID;
    /**
     * Chooses the click target. It stays "8" when the four-argument constructor is used, which
     * sends dated rows to the timeline and undated rows to ConditionActivity.
     */
    public String flagMain = "8";

    public MemberReportRecyclerViewAdapter(Context mContext, int layoutId, List<MemberReportModel> mData,
                                           String memberID) {

        super(mContext, layoutId, mData);

        this.memberID = memberID;
    }

    public MemberReportRecyclerViewAdapter(Context mContext, int layoutId, List<MemberReportModel> mData,
                                           String memberID, String flagMain) {

        super(mContext, layoutId, mData);

        this.memberID = memberID;

        this.flagMain = flagMain;
    }
    @Override
    public void getView(RecyclerViewHoler holer, final MemberReportModel memberReportModel, int position) throws Exception {

        // A non-empty reportDate makes the row a dated entry labeled with that date; otherwise the
        // model's name is shown.
        String reportDate = memberReportModel.getReportDate();

        if(!TextUtils.isEmpty(reportDate)){

            holer.setText(R.id.tv_report_name, memberReportModel.getReportDate());

            // For dated rows only flagMain "3" opens ConditionActivity; any other value opens the
            // timeline for that date.
            if ("3".equals(flagMain)){

                //病例
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ConditionActivity.class);

                        // type gets objectID as returned, while reportID gets it as a String by
                        // concatenation.
                        intent.putExtra("type", memberReportModel.getObjectID());

                        intent.putExtra("reportID", "" + memberReportModel.getObjectID());

                        intent.putExtra("memberID", memberID);

                        intent.putExtra("bottomTitle", "化验单／检验单（仅医生可见）");

                        intent.putExtra("title", "检查报告");

                        mContext.startActivity(intent);
                    }
                });

            }else {

                //时间轴
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TimeReporterActivity.class);

                        intent.putExtra("reportDate", memberReportModel.getReportDate());

                        intent.putExtra("memberID", memberID);

                        mContext.startActivity(intent);
                    }
                });
            }

        }else {

            holer.setText(R.id.tv_report_name, memberReportModel.getName());

            // Undated rows go the other way: every flagMain except "1" opens ConditionActivity,
            // for example "8" does.
            if(!"1".equals(flagMain)){
                //病例
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ConditionActivity.class);

                        intent.putExtra("type", memberReportModel.getObjectID());

                        intent.putExtra("reportID", "" + memberReportModel.getObjectID());

                        intent.putExtra("memberID", memberID);
                        intent.putExtra("bottomTitle", "化验单／检验单（仅医生可见）");
                        intent.putExtra("title", "检查报告");
                        mContext.startActivity(intent);
                    }
                });

            }else {

                //时间轴页面
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TimeReporterActivity.class);

                        // This timeline is keyed by categoryID, which is the objectID as a String,
                        // instead of by reportDate.
                        intent.putExtra("categoryID", ""+memberReportModel.getObjectID());

                        intent.putExtra("memberID", memberID);

                        intent.putExtra("type", memberReportModel.getObjectID());

                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }


}
