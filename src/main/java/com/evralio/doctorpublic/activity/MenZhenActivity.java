/*
 * Drives a clinic calendar screen: a KCalendar month view whose days are coloured from the
 * doctor's visit plan, plus a private-doctor status line. Whenever the shown month changes, a
 * timestamp for that month is stored in dataTime and sent through DoctorProvider; onResume repeats
 * the request for the stored month. Provider replies come back to handleActionSuccess, which tells
 * them apart by the tag strings given when requesting. Tapping a day either pages the calendar,
 * opens that day's detail or setting screen, or rejects a past unplanned day. The private-doctor
 * status is queried once in initData and refreshed from the settings screen's result.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MenZhenBean;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.widget.KCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MenZhenActivity extends BaseDoctorActivity {
    private TextView tv_calendar_date, tv_offline_clinic, tv_clicnic_recorde, tv_private_doctor_dredge_state;//日历日期文字、线下门诊文字、就诊记录和私人医生开通状态
    private RelativeLayout rl_calendar_up_month, rl_calendar_next_month, rl_private_doctor_setting;//日历左右按钮和私人医生设置
    private KCalendar date_table;//日历
    /**
     * Date string of the last in-month day tapped, forwarded to the next screen as the "Date"
     * extra.
     */
    private String dateTimeQ = "";
    private static final int REQUEST_PRIVATE_DOCTOR = 0;
    private boolean myIsPrivateDoctor = false;
    private DoctorProvider doctorProvider = null;
    /**
     * Millisecond time of the shown month; starts at 0, which getData treats as no date.
     */
    private long dataTime;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Both arguments are this activity; replies reach handleActionSuccess with the tag strings
        // passed to each request.
        doctorProvider = new DoctorProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("门诊");
        tv_private_doctor_dredge_state = (TextView) findViewById(R.id.tv_private_doctor_dredge_state);
        date_table = (KCalendar) findViewById(R.id.date_table);
        tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
        rl_private_doctor_setting = (RelativeLayout) findViewById(R.id.rl_private_doctor_setting);
        rl_calendar_up_month = (RelativeLayout) findViewById(R.id.rl_calendar_up_month);
        rl_calendar_next_month = (RelativeLayout) findViewById(R.id.rl_calendar_next_month);
        tv_calendar_date.setText(date_table.getCalendarYear() + "年" + date_table.getCalendarMonth() + "月");
        rl_private_doctor_setting.setOnClickListener(this);
        rl_calendar_up_month.setOnClickListener(this);
        rl_calendar_next_month.setOnClickListener(this);
        tv_offline_clinic = (TextView) findViewById(R.id.tv_offline_clinic);
        tv_offline_clinic.setOnClickListener(this);
        date_table.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                try {
                    Intent intent = new Intent();
                    // Takes the text between the first and last hyphen, so a "yyyy-MM-dd" string
                    // yields its month number.
                    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                    // A tapped day from the previous month pages back instead of opening anything;
                    // -11 covers the year wrap, e.g. showing month 1 and tapping a day of month 12
                    // gives 1 - 12 = -11.
                    if (date_table.getCalendarMonth() - month == 1 || date_table.getCalendarMonth() - month == -11) {
                        date_table.lastMonth();
                    } else if (month - date_table.getCalendarMonth() == 1 || month - date_table.getCalendarMonth() == -11) {
                        date_table.nextMonth();
                    } else {
                        dateTimeQ = dateFormat;
                        if (date_table.hasMarked(dateFormat)) {
                            intent.setClass(MenZhenActivity.this, SeePatientTimeDetailActivity.class);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // Compares as text, which orders days correctly only when both strings
                            // share the same zero-padded yyyy-MM-dd form; an earlier string means
                            // a past day with no plan, so nothing opens.
                            if (dateFormat.compareTo(sdf.format(new Date())) < 0) {
                                showToast("此日期无就诊历史记录");
                                return;
                            }
                            intent.setClass(MenZhenActivity.this, MenZhenSettingActivity.class);
                        }
                        intent.putExtra("Date", dateTimeQ);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        date_table.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                tv_calendar_date.setText(year + "年" + month + "月");
                // Builds midnight on the 11th of the shown month, e.g. month 3 gives year + "-3-11
                // 00:00:00"; the parser accepts the unpadded month, and the result is in the
                // device time zone.
                String strTime = year + "-" + month + "-11 00:00:00";
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Kept in dataTime so onResume re-requests this same month after returning
                    // from another screen.
                    dataTime = sdf.parse(strTime).getTime();
                    getData(dataTime);
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        tv_clicnic_recorde = (TextView) findViewById(R.id.tv_clicnic_recorde);
        tv_clicnic_recorde.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MenZhenActivity.this, OutpatientRecordsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() throws Exception {
        doctorProvider.queryIsPrivateDoctor("queryIsPrivateDoctor");
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
    }

    /**
     * 请求查询门诊服务
     */
    private void getData(long millis) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Zero or negative millis sends no date parameter, as happens before any month change or
        // after onDestroy sets -1.
        if (millis > 0) {
            params.put("date", millis + "");
        }
        showLoadingDialog("");
        doctorProvider.getMyVisitPlanDate("getMyVisitPlanDate", params);
    }

    /**
     * 刷新门诊日历
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            getData(dataTime);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("queryIsPrivateDoctor".equals(httpTag)) {
                // The reply for this tag is cast straight to boolean, so any other payload type
                // lands in the catch below.
                myIsPrivateDoctor = (boolean) object;
                updatePrivateDoctorStatus();
            } else if ("getMyVisitPlanDate".equals(httpTag)) {
                List<MenZhenBean> resultBean = (List<MenZhenBean>) object;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Only days in the reply are recoloured; days absent from it, or with an isFull
                // value other than N or Y, keep their current background.
                if (resultBean != null && !resultBean.isEmpty()) {
                    for (MenZhenBean bean : resultBean) {
                        Date date = new Date(bean.getPlanDate());
                        if ("N".equals(bean.getIsFull())) {
                            // Days that are not full get background value 1000 and full days get
                            // 0.
                            date_table.setCalendarDayBgColor(sdf.format(date), 1000);
                        } else if ("Y".equals(bean.getIsFull())) {
                            date_table.setCalendarDayBgColor(sdf.format(date), 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Turns the stored flag into the status text; it is called after the query reply and after the
     * settings screen returns.
     */
    private synchronized void updatePrivateDoctorStatus() throws Exception {
        Log.e("myIsPrivateDoctor", "结果：" + myIsPrivateDoctor);
        if (myIsPrivateDoctor) {
            tv_private_doctor_dredge_state.setText("已开通");
        } else {
            tv_private_doctor_dredge_state.setText("未开通");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_PRIVATE_DOCTOR updates the status; a missing extra reads
        // as false.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PRIVATE_DOCTOR:
                    try {
                        myIsPrivateDoctor = data.getBooleanExtra("myIsPrivateDoctor", false);
                        updatePrivateDoctorStatus();
                    } catch (Exception e) {
                        exception(e);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.rl_private_doctor_setting) {
                Intent intent = new Intent(this, PrivateDoctorSettingActivity.class);
                // Passes the current status so the settings screen starts from it, and its result
                // comes back to onActivityResult.
                intent.putExtra("myIsPrivateDoctor", myIsPrivateDoctor);
                startActivityForResult(intent, REQUEST_PRIVATE_DOCTOR);
            } else if (v.getId() == R.id.rl_calendar_up_month) {
                date_table.lastMonth();
            } else if (v.getId() == R.id.rl_calendar_next_month) {
                date_table.nextMonth();
            } else if (v.getId() == R.id.tv_offline_clinic) {
                Intent intent = new Intent(this, OfflineClinicActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the stored month so a later getData call sends no date.
        dataTime = -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_men_zhen;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}
