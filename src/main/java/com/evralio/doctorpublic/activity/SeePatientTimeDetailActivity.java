/*
 * Lists the clinic time slots saved for one day, where the day is given as the "Date" extra, and
 * opens MenZhenSettingActivity to add more. Every onResume asks DoctorProvider for that day's
 * slots. The reply arrives in handleActionSuccess, which refills modelList, the same list the
 * RecyclerView adapter reads. So slots added on the next screen appear when the user comes back.
 * The add button passes the span from the first slot's begin time to the last slot's end time, the
 * date, and the full slot list.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.DoctorSeePatientTimeDetailRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.SeePatientTimeDetailModel;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.kangs.view.DividerItemDecoration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SeePatientTimeDetailActivity extends BaseDoctorActivity {
    private RecyclerView rv_see_patient_record_recyclerview;
    private TextView tv_add_see_patient_time;
    /**
     * The adapter gets this exact list object. It is cleared and refilled in place, never
     * reassigned, so the adapter always reads current data.
     */
    private List<SeePatientTimeDetailModel> modelList = new ArrayList<>();
    private DoctorSeePatientTimeDetailRecyclerViewAdapter adapter;
    private  String selectedDate;
    private DoctorProvider doctorProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(this,this);

        Intent intent=getIntent();
         // Requires extras to be present and "Date" to be a String. Its format must be yyyy-MM-dd
         // for the parse in queryData to succeed.
         selectedDate = (String) intent.getExtras().get("Date");//用getExtras得到Bundle对象取值
        TextView title = F(R.id.tv_title_text);
        title.setText(selectedDate);
        tv_add_see_patient_time = (TextView) findViewById(R.id.tv_add_see_patient_time);
        rv_see_patient_record_recyclerview = (RecyclerView) findViewById(R.id.rv_see_patient_record_recyclerview);
        rv_see_patient_record_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DoctorSeePatientTimeDetailRecyclerViewAdapter(this, modelList);
        rv_see_patient_record_recyclerview.setAdapter(adapter);
        rv_see_patient_record_recyclerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void initData() throws Exception {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also runs right after creation, so both the first load and every reload on
            // return go through this call.
            queryData();
        } catch (Exception e) {
            exception(e);
        }
    }

    private void queryData() throws Exception {
        // The date gets " 00:00:00" appended and is parsed in the device's default time zone. This
        // yields that day's midnight as epoch milliseconds, sent as a decimal string. A date in
        // another format throws ParseException, which onResume passes to exception().
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("date", "" + sdf.parse(selectedDate + " 00:00:00").getTime());
        doctorProvider.getDoctorSettinDate("getDoctorSettinDate", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getDoctorSettinDate".equals(httpTag)) {
                // The list is cleared before checking the result, so a null or empty reply leaves
                // an empty list rather than the previous day's slots.
                modelList.clear();
                List<SeePatientTimeDetailModel> resultBean = (List<SeePatientTimeDetailModel>) object;
                if (resultBean != null && !resultBean.isEmpty()) {
                    modelList.addAll(resultBean);
                }
                // Called even when nothing was added, so a now-empty list also redraws.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Needs a non-empty list, which the click handler checks first. The result is the first
     * entry's begin time and the last entry's end time joined by "|". For example, a first slot
     * starting at A and a last slot ending at B give "A|B".
     */
    private String getStartAndEndTime() throws Exception {
        String start = modelList.get(0).getBeginTime();//开始时间
        String end = modelList.get(modelList.size() - 1).getEndTime();//结束时间
        return start + "|" + end;
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        tv_add_see_patient_time.setOnClickListener(this);

        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tv_add_see_patient_time) {
                Bundle mbundle = new Bundle();
                // An empty list sends "" instead of calling getStartAndEndTime, which would fail
                // on get(0).
                String addStr = modelList.isEmpty() ? "" : getStartAndEndTime();
                mbundle.putString("startAndEndTime", addStr);
                mbundle.putString("Date", selectedDate);
                // modelList is always an ArrayList, which implements Serializable, so the cast
                // holds. The list goes in whole, so the next screen receives every slot.
                mbundle.putSerializable("AllTime", (Serializable) modelList);
                Intent intent = new Intent(this,MenZhenSettingActivity.class);
                intent.putExtras(mbundle);//用putExtras()方法将Bundle加入Intent
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_see_patient_time_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}
