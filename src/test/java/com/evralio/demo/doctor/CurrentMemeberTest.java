/*
 * Tests the appointment list reached from Home's members shortcut. The first test takes the Intent
 * that Home asks for and starts the list with it by hand. It checks the title, the today and
 * tomorrow headers, and the rows added to the two LinearLayouts, then taps a row and checks the
 * patient page's Intent extras. The second test builds a TodayTommorBean with a booking whose
 * member id is empty and passes it as the "resultBean" extra, to check which extras the patient
 * Intent carries.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.evralio.doctorpublic.activity.CurrentMemeberActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.TodayTommorBean;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J10: the appointment list from Home's members shortcut: today's and tomorrow's bookings, each opening its patient. */
public class CurrentMemeberTest extends HomeTestBase {

    @Test public void listsTodayAndTomorrowAndOpensAPatient() throws Exception {
        MainActivity main = homeWithBookings();
        // The first Home row's members area opens the list.
        rows(main).get(0).findViewById(R.id.rl_members).performClick();
        Intent request = awaitNextStarted();
        // The requested Intent is started by hand, so the list receives exactly the extras Home
        // put in.
        CurrentMemeberActivity list = start(CurrentMemeberActivity.class, request);
        View root = list.getWindow().getDecorView();

        assertEquals("预约列表", text(root, R.id.tv_title_text));
        assertEquals("今天预约的患者(2)", text(root, R.id.tv_today_member));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The header uses the month and day without zero padding, so month 3, day 5 gives
        // 3月5日预约的患者(1).
        assertEquals(tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日预约的患者(1)",
                text(root, R.id.tv_tommor_member));
        LinearLayout today = list.findViewById(R.id.today);
        assertEquals(2, today.getChildCount());
        // by start time: the consultation over, then the one still waiting with its time shown
        assertEquals("刘洋", text(today.getChildAt(0), R.id.tv_member_name));
        assertEquals("已咨询", text(today.getChildAt(0), R.id.tv_chuzhen_time));
        // Only the finished consultation is checked for a visible tv_is_plan marker.
        assertEquals(View.VISIBLE, today.getChildAt(0).findViewById(R.id.tv_is_plan).getVisibility());
        assertEquals("陈秀兰", text(today.getChildAt(1), R.id.tv_member_name));
        assertEquals("咨询时间", text(today.getChildAt(1), R.id.tv_chuzhen_time));
        // A waiting booking repeats its start time in tv_czsy_times.
        assertEquals(text(today.getChildAt(1), R.id.tv_start_time), text(today.getChildAt(1), R.id.tv_czsy_times));
        LinearLayout tommor = list.findViewById(R.id.tommor);
        assertEquals(1, tommor.getChildCount());
        assertEquals("王建国", text(tommor.getChildAt(0), R.id.tv_member_name));
        assertEquals("10:00", text(tommor.getChildAt(0), R.id.tv_start_time));
        assertEquals("10:15", text(tommor.getChildAt(0), R.id.tv_end_time));

        tommor.getChildAt(0).performClick();
        Intent patient = awaitNextStarted();
        assertEquals(PatientDataAcitvity.class.getName(), patient.getComponent().getClassName());
        assertEquals(31003L, patient.getLongExtra("orderID", 0));
        assertEquals("13900000001", patient.getStringExtra("tel"));
        assertEquals("p20001", patient.getStringExtra("userID"));
        // The member id is read back as a Serializable and equals a Long, so the screen puts it as
        // a long value.
        assertEquals(Long.valueOf(20001), patient.getSerializableExtra("memberID"));

        // The back button finishes the list.
        click(list, R.id.rl_back);
        assertTrue(list.isFinishing());
    }

    @Test public void bookingWithoutMemberIdOpensThePatientPage() throws Exception {
        MyPatientModel booking = new MyPatientModel();
        booking.setUserID("p20009");
        // An empty member id, with a user id still set.
        booking.setMemberID("");
        TodayTommorBean bookings = new TodayTommorBean();
        bookings.setTodayList(Arrays.asList(booking));
        CurrentMemeberActivity list = start(CurrentMemeberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentMemeberActivity.class).putExtra("resultBean", bookings));
        ((LinearLayout) list.findViewById(R.id.today)).getChildAt(0).performClick();
        Intent patient = awaitNextStarted();
        assertEquals("p20009", patient.getStringExtra("userID"));
        // The patient Intent keeps the user id but leaves out memberID altogether when the
        // booking's id is empty.
        assertFalse(patient.hasExtra("memberID"));
    }
}
