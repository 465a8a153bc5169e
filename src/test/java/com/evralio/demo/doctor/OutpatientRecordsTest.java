package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.evralio.doctorpublic.activity.OutpatientRecordsActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.fragment.InterrogationRecordFragment;
import com.evralio.doctorpublic.fragment.TheInterrogationFragment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J18: the clinic's outpatient records, two tabs: the consultations held and the bookings under way. */
public class OutpatientRecordsTest extends PatientsTestBase {

    @Test public void bothTabsListTheirVisits() throws Exception {
        submitLogin("13800000001", "abc123");
        awaitNextStarted();
        postForm("END_VDIO_53", UserInfo.getInstance().getToken(), "orderID", "31002"); // today's booking, ended as the Home tab does
        // as the clinic calendar's 就诊记录 opens it, with no extras
        OutpatientRecordsActivity records = start(OutpatientRecordsActivity.class);
        RecyclerView held = fragment(records, InterrogationRecordFragment.class).getView().findViewById(R.id.mRecyclerView);
        await(() -> held.getAdapter().getItemCount() == 12);
        List<String> shown = rows(held);
        assertEquals(LocalDate.now() + "|预约的患者(2)", shown.get(0));
        assertTrue(shown.get(2).startsWith("已咨询|未开处方|陈秀兰|")); // today's booking that the doctor ended
        assertEquals(Arrays.asList(
                "2026-01-06|预约的患者(1)", "已过期|未开处方|刘洋|时间:  09:00-09:15",
                "2026-01-05|预约的患者(1)", "已咨询|未开处方|王建国|时间:  09:30-09:45",
                "2025-12-28|预约的患者(1)", "过期已咨询|未开处方|刘洋|时间:  14:00-14:15",
                "2025-12-20|预约的患者(2)", "已咨询|王建国|时间:  10:00-10:15", "已咨询|未开处方|陈秀兰|时间:  10:15-10:30"),
                shown.subList(3, 12));

        click(records, R.id.tv_preask_clinic);
        RecyclerView booked = fragment(records, TheInterrogationFragment.class).getView().findViewById(R.id.mRecyclerView);
        await(() -> booked.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList(LocalDate.now().plusDays(1) + "|预约的患者(1)", "咨询时间\n10:00|王建国|时间:  10:00-10:15",
                "2026-01-15|预约的患者(2)",
                "已预约未付款|陈秀兰|时间:  09:00-09:15", "已预约未付款|刘洋|时间:  09:15-09:30"), rows(booked));

        // tomorrow's booking ended elsewhere: a pull to refresh reloads from the first page, and a scroll to
        // the end meanwhile asks for no page of its own
        postForm("END_VDIO_53", UserInfo.getInstance().getToken(), "orderID", "31003");
        refreshAndScrollToTheEnd(fragment(records, TheInterrogationFragment.class).getView().findViewById(R.id.sl_swpe), booked);
        assertEquals(Arrays.asList("2026-01-15|预约的患者(2)",
                "已预约未付款|陈秀兰|时间:  09:00-09:15", "已预约未付款|刘洋|时间:  09:15-09:30"), rows(booked));
    }
}
