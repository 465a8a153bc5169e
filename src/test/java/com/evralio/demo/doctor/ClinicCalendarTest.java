/*
 * Drives the KCalendar month grid of the clinic calendar, using ClinicTestBase helpers to open it
 * and to pick out day cells. The first test stores two slots on a future day through the server
 * with the session token, pages to that day's month and checks both the bold marking and where a
 * click on a day leads. The second test checks that a click on the next month's day shown in the
 * grid flips the page. It also checks that a past day without sessions gives a toast and opens
 * nothing.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.doctorpublic.activity.MenZhenSettingActivity;
import com.evralio.doctorpublic.activity.SeePatientTimeDetailActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.widget.KCalendar;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13: the clinic calendar marks the days with sessions, pages by month and opens a day's screens. */
public class ClinicCalendarTest extends ClinicTestBase {

    @Test public void calendarMarksPlannedDaysAndOpensThem() throws Exception {
        MenZhenActivity calendar = openCalendar(logIn("13800000001", "abc123").get());
        // The token is read after login because plan calls the server directly, outside the UI.
        String token = UserInfo.getInstance().getToken();
        // One next-month click is expected to show this day, so it has to fall within next month.
        LocalDate planned = ahead(1, 5);
        plan(token, planned, "09:00-09:20", "09:20-09:40");

        KCalendar table = calendar.findViewById(R.id.date_table);
        TextView month = calendar.findViewById(R.id.tv_calendar_date);
        TextView privateDoctor = calendar.findViewById(R.id.tv_private_doctor_dredge_state);
        // Waiting for the private-doctor status text gives the calendar screen time to finish its
        // loading.
        await(() -> "未开通".contentEquals(privateDoctor.getText()));
        LocalDate today = LocalDate.now();
        // The title is the year, then 年, the month number with no padding, then 月.
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", month.getText().toString());

        // next month: the planned day comes back marked (bold)
        click(calendar, R.id.rl_calendar_next_month);
        assertEquals(planned.getYear() + "年" + planned.getMonthValue() + "月", month.getText().toString());
        // The marking arrives after the month's data is fetched, so it is awaited.
        await(() -> table.hasMarked(planned.toString()));
        // A marked day is drawn bold, and the unplanned day after it stays normal.
        assertEquals(Typeface.BOLD, cell(table, planned).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, cell(table, planned.plusDays(1)).getTypeface().getStyle());

        // a marked day opens its slots, an open future day the session setting
        cell(table, planned).performClick();
        Intent next = awaitNextStarted();
        assertEquals(SeePatientTimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(planned.toString(), next.getStringExtra("Date"));
        cell(table, planned.plusDays(1)).performClick();
        next = awaitNextStarted();
        assertEquals(MenZhenSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(planned.plusDays(1).toString(), next.getStringExtra("Date"));
    }

    @Test public void pastAndNeighbouringDays() throws Exception {
        MenZhenActivity calendar = openCalendar(logIn("13800000001", "abc123").get());
        KCalendar table = calendar.findViewById(R.id.date_table);
        TextView month = calendar.findViewById(R.id.tv_calendar_date);
        LocalDate last = LocalDate.now().minusMonths(1);

        // a day of the next month shown in the grid flips the calendar to it
        LocalDate firstOfNext = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        // Clicking a day of the next month that the current grid shows moves the calendar to that
        // month.
        cell(table, firstOfNext).performClick();
        assertEquals(firstOfNext.getYear() + "年" + firstOfNext.getMonthValue() + "月", month.getText().toString());

        // Two clicks back go from next month to last month.
        click(calendar, R.id.rl_calendar_up_month);
        click(calendar, R.id.rl_calendar_up_month);
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", month.getText().toString());
        // a past day without sessions opens nothing
        cell(table, last.withDayOfMonth(5)).performClick();
        assertEquals("此日期无就诊历史记录", ShadowToast.getTextOfLatestToast());
        // No screen is started; the toast is the only response.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
