package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TimePicker;

import com.evralio.doctorpublic.activity.MenZhenSettingActivity;
import com.evralio.doctorpublic.activity.SeePatientTimeDetailActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: a day's sessions (one slot per patient) and the default visit settings they are cut by. */
public class ClinicSessionsTest extends ClinicTestBase {

    private static void setTime(MenZhenSettingActivity screen, int pickerId, int hour, int minute) {
        TimePicker picker = screen.findViewById(pickerId);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Test public void setADaysSessions() throws Exception {
        logIn("13800000001", "abc123");
        LocalDate day = ahead(2, 10);
        MenZhenSettingActivity screen = openSessions(sessionsOf(day)).get();
        assertEquals(day.toString(), text(screen.getWindow().getDecorView(), R.id.tv_title_text));
        assertEquals("20分钟会诊1位患者", text(screen.getWindow().getDecorView(), R.id.tv_show_time_detail));
        assertEquals("0元", text(screen.getWindow().getDecorView(), R.id.tv_show_default_dignose_price));

        // 09:00 to 10:00 at 20 minutes a patient: 3 patients
        setTime(screen, R.id.tp_start_time, 9, 0);
        setTime(screen, R.id.tp_over_time, 10, 0);
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.tv_reception_people_count));
        click(screen, R.id.tv_setting_commit);
        awaitToast("数据保存成功");
        Intent next = awaitNextStarted();
        assertEquals(SeePatientTimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(day.toString(), next.getStringExtra("Date"));
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("09:00-09:20 E", "09:20-09:40 E", "09:40-10:00 E"), slots(day));
    }

    @Test public void refusedRangesSendNothing() throws Exception {
        logIn("13800000001", "abc123");
        String token = UserInfo.getInstance().getToken();
        MenZhenSettingActivity screen = openSessions(sessionsOf(LocalDate.now().minusDays(1))).get();
        setTime(screen, R.id.tp_over_time, 10, 0);
        click(screen, R.id.tv_setting_commit);
        assertEquals("您不能设置过去的时间!", ShadowToast.getTextOfLatestToast());
        screen = openSessions(sessionsOf(ahead(2, 11))).get();
        setTime(screen, R.id.tp_start_time, 11, 0);
        setTime(screen, R.id.tp_over_time, 10, 0);
        click(screen, R.id.tv_setting_commit);
        assertEquals("您设置的开始时间大于结束时间!", ShadowToast.getTextOfLatestToast());

        // adding to a day that has sessions: the slots list opens the screen with them
        LocalDate day = ahead(2, 12);
        plan(token, day, "09:00-09:20", "09:20-09:40");
        SeePatientTimeDetailActivity slotsScreen = start(SeePatientTimeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeePatientTimeDetailActivity.class).putExtra("Date", day.toString()));
        RecyclerView list = slotsScreen.findViewById(R.id.rv_see_patient_record_recyclerview);
        await(() -> list.getAdapter().getItemCount() == 2);
        click(slotsScreen, R.id.tv_add_see_patient_time);
        screen = openSessions(awaitNextStarted()).get();
        setTime(screen, R.id.tp_start_time, 9, 30);
        setTime(screen, R.id.tp_over_time, 10, 10);
        click(screen, R.id.tv_setting_commit);
        assertEquals("设置时间段重复，请您重新设置", ShadowToast.getTextOfLatestToast());
        assertEquals(2, slots(day).size());
        // after the last one it is added (two patients), and the screen goes back to the list
        String detail = text(screen.getWindow().getDecorView(), R.id.tv_show_time_detail);
        int minutes = Integer.parseInt(detail.substring(0, detail.indexOf("分")));
        setTime(screen, R.id.tp_start_time, 10, 0);
        setTime(screen, R.id.tp_over_time, 10 + 2 * minutes / 60, 2 * minutes % 60);
        click(screen, R.id.tv_setting_commit);
        awaitToast("数据保存成功");
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Arrays.asList("09:00-09:20 E", "09:20-09:40 E",
                String.format("10:00-%02d:%02d E", 10 + minutes / 60, minutes % 60),
                String.format("%02d:%02d-%02d:%02d E", 10 + minutes / 60, minutes % 60, 10 + 2 * minutes / 60, 2 * minutes % 60)), slots(day));
    }

}
