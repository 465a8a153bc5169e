/*
 * Drives the day-session screen, which has start and end TimePickers and a people-count
 * NumberPicker; slots(day) reads back the server's slots for a day as "start-end E" strings. The
 * tests cover how the patient count is worked out, the refused ranges (past, reversed,
 * overlapping, past midnight, already passed today), a save that fails and is followed by a new
 * attempt, and opening the screen from an empty slot list. The screen reacts to each picker
 * change, so the order of setTime calls matters: moving the start can move the end.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evralio.doctorpublic.activity.MenZhenSettingActivity;
import com.evralio.doctorpublic.activity.SeePatientTimeDetailActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: a day's sessions (one slot per patient) and the default visit settings they are cut by. */
public class ClinicSessionsTest extends ClinicTestBase {

    /**
     * Hour and minute are set one at a time, so the screen sees the picker at an in-between time
     * before the minute is set.
     */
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
        // Before any defaults are saved in this test the screen shows 20 minutes a patient and a
        // price of 0.
        assertEquals("20分钟会诊1位患者", text(screen.getWindow().getDecorView(), R.id.tv_show_time_detail));
        assertEquals("0元", text(screen.getWindow().getDecorView(), R.id.tv_show_default_dignose_price));

        // 09:00 to 10:00 at 20 minutes a patient: 3 patients
        setTime(screen, R.id.tp_start_time, 9, 0);
        setTime(screen, R.id.tp_over_time, 10, 0);
        // 60 minutes divided by 20 minutes a patient gives 3.
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.tv_reception_people_count));
        click(screen, R.id.tv_setting_commit);
        awaitToast("数据保存成功");
        Intent next = awaitNextStarted();
        assertEquals(SeePatientTimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(day.toString(), next.getStringExtra("Date"));
        // Opened from the calendar route, the screen starts the slot list for the day and finishes
        // itself.
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("09:00-09:20 E", "09:20-09:40 E", "09:40-10:00 E"), slots(day));
    }

    @Test public void refusedRangesSendNothing() throws Exception {
        logIn("13800000001", "abc123");
        String token = UserInfo.getInstance().getToken();
        // Yesterday: whatever the range, it is in the past.
        MenZhenSettingActivity screen = openSessions(sessionsOf(LocalDate.now().minusDays(1))).get();
        setTime(screen, R.id.tp_over_time, 10, 0);
        click(screen, R.id.tv_setting_commit);
        assertEquals("您不能设置过去的时间!", ShadowToast.getTextOfLatestToast());
        screen = openSessions(sessionsOf(ahead(2, 11))).get();
        setTime(screen, R.id.tp_start_time, 11, 0);
        // Start 11:00 after end 10:00 is refused before anything is sent.
        setTime(screen, R.id.tp_over_time, 10, 0);
        click(screen, R.id.tv_setting_commit);
        assertEquals("您设置的开始时间大于结束时间!", ShadowToast.getTextOfLatestToast());

        // adding to a day that has sessions: the slots list opens the screen with them
        LocalDate day = ahead(2, 12);
        plan(token, day, "09:00-09:20", "09:20-09:40");
        SeePatientTimeDetailActivity slotsScreen = start(SeePatientTimeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeePatientTimeDetailActivity.class).putExtra("Date", day.toString()));
        RecyclerView list = slotsScreen.findViewById(R.id.rv_see_patient_record_recyclerview);
        // Waits until the slot list has loaded both planned slots before adding.
        await(() -> list.getAdapter().getItemCount() == 2);
        click(slotsScreen, R.id.tv_add_see_patient_time);
        screen = openSessions(awaitNextStarted()).get();
        // a range that fits, whose save fails (no server): the next range is checked anew
        setTime(screen, R.id.tp_start_time, 10, 0);
        setTime(screen, R.id.tp_over_time, 10, 20);
        // Nothing listens on port 1, so this save fails; the commit button turning clickable again
        // marks the end of the attempt, and the real server is restored after it.
        DemoDoctorApplication.applySetting("http://127.0.0.1:1", appId, secretKey);
        click(screen, R.id.tv_setting_commit);
        TextView commit = screen.findViewById(R.id.tv_setting_commit);
        await(commit::isClickable);
        DemoDoctorApplication.applySetting("http://127.0.0.1:" + server.port(), appId, secretKey);
        setTime(screen, R.id.tp_start_time, 9, 30);
        setTime(screen, R.id.tp_over_time, 10, 10);
        click(screen, R.id.tv_setting_commit);
        // 09:30 to 10:10 overlaps the stored 09:20 to 09:40, so it is refused and the server keeps
        // 2 slots.
        assertEquals("设置时间段重复，请您重新设置", ShadowToast.getTextOfLatestToast());
        assertEquals(2, slots(day).size());
        // after the last one it is added (two patients), and the screen goes back to the list
        String detail = text(screen.getWindow().getDecorView(), R.id.tv_show_time_detail);
        // The minutes a patient are read from the screen's text rather than assumed. With 20, the
        // end is 10 + 40/60 = 10 and 40 % 60 = 40, so 10:40, giving slots 10:00-10:20 and
        // 10:20-10:40.
        int minutes = Integer.parseInt(detail.substring(0, detail.indexOf("分")));
        setTime(screen, R.id.tp_start_time, 10, 0);
        setTime(screen, R.id.tp_over_time, 10 + 2 * minutes / 60, 2 * minutes % 60);
        click(screen, R.id.tv_setting_commit);
        awaitToast("数据保存成功");
        assertTrue(screen.isFinishing());
        // Opened from the slot list, the screen only finishes and starts nothing new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Arrays.asList("09:00-09:20 E", "09:20-09:40 E",
                String.format("10:00-%02d:%02d E", 10 + minutes / 60, minutes % 60),
                String.format("%02d:%02d-%02d:%02d E", 10 + minutes / 60, minutes % 60, 10 + 2 * minutes / 60, 2 * minutes % 60)), slots(day));
    }

    /** The end follows a new start past the hour; slots that run past midnight are refused. */
    @Test public void endFollowsStartAndCount() throws Exception {
        logIn("13800000001", "abc123");
        LocalDate day = ahead(2, 14);
        MenZhenSettingActivity screen = openSessions(sessionsOf(day)).get();
        setTime(screen, R.id.tp_start_time, 9, 0);
        setTime(screen, R.id.tp_over_time, 10, 40);
        // The end keeps the 100-minute span: 09:00 to 10:40 becomes 09:50 to 11:30.
        setTime(screen, R.id.tp_start_time, 9, 50);
        TimePicker end = screen.findViewById(R.id.tp_over_time);
        // The values are joined without padding, which matches because the minute is 30.
        assertEquals("11:30", end.getCurrentHour() + ":" + end.getCurrentMinute());
        // 60 patients of 20 minutes: the end picker can't follow, the slots would end at 05:50 the next day
        NumberPicker count = screen.findViewById(R.id.np_people_count);
        count.setValue(60);
        // setValue does not fire the listener, so onValueChange is called directly with the old
        // value 5 and the new value 60; 60 × 20 = 1200 minutes from 09:50 ends at 05:50 the next
        // day.
        screen.onValueChange(count, 5, 60);
        click(screen, R.id.tv_setting_commit);
        assertEquals("您设置的开始时间大于结束时间!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, slots(day).size());
    }

    /** Today: a start already past is refused, and once corrected the range is sent. */
    @Test public void todayAPastStartCorrected() throws Exception {
        // The default zone is saved so the finally block can restore it for the other tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is about noon now, so that 09:00 has passed and 14:00 is to come
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            logIn("13800000001", "abc123");
            LocalDate today = LocalDate.now();
            MenZhenSettingActivity screen = openSessions(sessionsOf(today)).get();
            setTime(screen, R.id.tp_start_time, 9, 0);
            setTime(screen, R.id.tp_over_time, 9, 20);
            click(screen, R.id.tv_setting_commit);
            assertEquals("您设置的时间已经过了当前时间!", ShadowToast.getTextOfLatestToast());
            // Only the start is moved; the stored 14:00-14:20 shows that the end followed it.
            setTime(screen, R.id.tp_start_time, 14, 0);
            click(screen, R.id.tv_setting_commit);
            awaitToast("数据保存成功");
            assertEquals(Arrays.asList("14:00-14:20 E"), slots(today));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Add on a day whose list is empty opens the session screen, and what is set there is saved. */
    @Test public void addOnAnEmptyDay() throws Exception {
        logIn("13800000001", "abc123");
        LocalDate day = ahead(2, 15);
        // A day with no slots, so the list opens empty and the add button is the way in.
        SeePatientTimeDetailActivity slotsScreen = start(SeePatientTimeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeePatientTimeDetailActivity.class).putExtra("Date", day.toString()));
        click(slotsScreen, R.id.tv_add_see_patient_time);
        MenZhenSettingActivity screen = openSessions(awaitNextStarted()).get();
        setTime(screen, R.id.tp_start_time, 9, 0);
        setTime(screen, R.id.tp_over_time, 9, 40);
        click(screen, R.id.tv_setting_commit);
        awaitToast("数据保存成功");
        assertEquals(Arrays.asList("09:00-09:20 E", "09:20-09:40 E"), slots(day));
    }

}
