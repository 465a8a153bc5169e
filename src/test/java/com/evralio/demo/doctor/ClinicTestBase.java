package com.evralio.demo.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evralio.core.OkHttpClientManager;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.doctorpublic.activity.MenZhenSettingActivity;
import com.evralio.doctorpublic.widget.KCalendar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The clinic jobs' tests (J13-J17): the seeded doctor's clinic record on the server and the screens' controls. */
abstract class ClinicTestBase extends AppTestBase {

    /**
     * Replies to requests of an earlier test class that arrive once it has ended find their screens
     * gone: they are run (and what they throw dropped) before this test starts.
     */
    @Before public void dropEarlierReplies() throws InterruptedException {
        awaitNoRequests();
        for (int i = 0; i < 100; i++) {
            try {
                idle(0);
                return;
            } catch (RuntimeException replyToAGoneScreen) {
                // the next one
            }
        }
    }

    /** Lets the replies to this test's requests arrive within the test, so that none reaches a later one. */
    @After public void settleRequests() throws InterruptedException {
        awaitNoRequests();
        idle(0);
    }

    private static void awaitNoRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (OkHttpClientManager.getInstance().getHttpClient().dispatcher().runningCallsCount() > 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Adds the day's sessions ("09:00-09:20", ...) as the session screen sends them. */
    static void plan(String token, LocalDate day, String... ranges) throws Exception {
        JsonArray plan = new JsonArray();
        for (String range : ranges) {
            JsonObject o = new JsonObject();
            o.addProperty("beginTime", range.substring(0, 5));
            o.addProperty("endTime", range.substring(6));
            o.addProperty("planDate", String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            plan.add(o);
        }
        postForm("ADD_SEE_PATIENT_PLAN_8", token, "plan", plan.toString());
    }

    /** The seeded doctor's clinic record as the server saved it. */
    static JsonObject clinic() throws Exception {
        return stored().getAsJsonObject("stores").getAsJsonObject("clinic").getAsJsonObject("10001");
    }

    /** The saved slots of a day as "begin-end status". */
    static List<String> slots(LocalDate day) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement e : clinic().getAsJsonArray("slots")) {
            JsonObject s = e.getAsJsonObject();
            if (day.toString().equals(s.get("day").getAsString())) {
                out.add(s.get("beginTime").getAsString() + "-" + s.get("endTime").getAsString() + " " + s.get("status").getAsString());
            }
        }
        return out;
    }

    /** A day some months ahead (always in the future). */
    static LocalDate ahead(int months, int dayOfMonth) {
        return LocalDate.now().plusMonths(months).withDayOfMonth(dayOfMonth);
    }

    /** Opens the clinic calendar from the Me tab, as the user does. */
    static MenZhenActivity openCalendar(MainActivity main) throws InterruptedException {
        click(main, R.id.tv_tab_my);
        click(main, R.id.img_men_zhen);
        Intent next = awaitNextStarted();
        assertEquals(MenZhenActivity.class.getName(), next.getComponent().getClassName());
        return start(MenZhenActivity.class, next);
    }

    /** The session screen for a day, as the calendar opens it, once the default settings have arrived. */
    static ActivityController<MenZhenSettingActivity> openSessions(Intent intent) throws InterruptedException {
        ActivityController<MenZhenSettingActivity> c = Robolectric.buildActivity(MenZhenSettingActivity.class, intent).setup();
        TextView detail = c.get().findViewById(R.id.tv_show_time_detail);
        await(() -> detail.getText().toString().endsWith("分钟会诊1位患者"));
        return c;
    }

    static Intent sessionsOf(LocalDate day) {
        return new Intent(RuntimeEnvironment.getApplication(), MenZhenSettingActivity.class).putExtra("Date", day.toString());
    }

    /** The calendar's cell of a day of the grid shown (weeks start on Sunday). */
    static TextView cell(KCalendar calendar, LocalDate day) {
        LocalDate first = LocalDate.of(calendar.getCalendarYear(), calendar.getCalendarMonth(), 1);
        LocalDate start = first.minusDays(first.getDayOfWeek().getValue() % 7);
        int index = (int) ChronoUnit.DAYS.between(start, day);
        return (TextView) ((ViewGroup) calendar.getChildAt(1 + index / 7)).getChildAt(index % 7);
    }

    /** The list row at position, after a layout pass. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the edit box of the value dialog now showing and presses its OK button. */
    static void answerDialog(String value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtInput)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Opens a minutes row's picker, picks the value and confirms. */
    static void pick(Activity screen, int rowId, int minutes) {
        click(screen, rowId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_time_selected)).setValue(minutes);
        dialog.findViewById(R.id.btn_time_selected_commit).performClick();
    }
}
