package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.evralio.doctorpublic.activity.OutpatientRecordsActivity;
import com.evralio.doctorpublic.fragment.InterrogationRecordFragment;
import com.evralio.doctorpublic.fragment.TheInterrogationFragment;

import java.util.Arrays;

import org.junit.Test;

/** J18: the clinic's outpatient records, two tabs: the consultations held and the bookings under way. */
public class OutpatientRecordsTest extends PatientsTestBase {

    @Test public void bothTabsListTheirVisits() throws Exception {
        submitLogin("13800000001", "abc123");
        awaitNextStarted();
        // as the clinic calendar's 就诊记录 opens it, with no extras
        OutpatientRecordsActivity records = start(OutpatientRecordsActivity.class);
        RecyclerView held = fragment(records, InterrogationRecordFragment.class).getView().findViewById(R.id.mRecyclerView);
        await(() -> held.getAdapter().getItemCount() == 9);
        assertEquals(Arrays.asList(
                "2026-01-06|预约的患者(1)", "已过期|未开处方|刘洋|时间:  09:00-09:15",
                "2026-01-05|预约的患者(1)", "已咨询|未开处方|王建国|时间:  09:30-09:45",
                "2025-12-28|预约的患者(1)", "过期已咨询|未开处方|刘洋|时间:  14:00-14:15",
                "2025-12-20|预约的患者(2)", "已咨询|王建国|时间:  10:00-10:15", "已咨询|未开处方|陈秀兰|时间:  10:15-10:30"),
                rows(held));

        click(records, R.id.tv_preask_clinic);
        RecyclerView booked = fragment(records, TheInterrogationFragment.class).getView().findViewById(R.id.mRecyclerView);
        await(() -> booked.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("2026-01-15|预约的患者(2)",
                "已预约未付款|陈秀兰|时间:  09:00-09:15", "已预约未付款|刘洋|时间:  09:15-09:30"), rows(booked));
    }
}
