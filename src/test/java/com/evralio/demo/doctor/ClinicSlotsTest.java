/*
 * Tests the screen that lists one day's slots against the stub server. Each test logs in the
 * seeded doctor, adds that day's sessions with plan(), and opens the screen through openSlots.
 * Nothing is read until the adapter holds the expected number of rows. Rows are fetched with
 * row(), which runs a layout pass first so their view holders exist. The stop and resume checks
 * compare the row's button text with the slot status the server saved, read back through slots().
 * The refused-stop test first stops the slot straight on the server, so the screen's own request
 * is refused. The last test drives the row adapter by hand to check what a rebound row shows.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.activity.SeePatientTimeDetailActivity;
import com.evralio.doctorpublic.adapter.DoctorSeePatientTimeDetailRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.SeePatientTimeDetailModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: a day's slots, with the patients that booked them, and stopping and resuming an open slot. */
public class ClinicSlotsTest extends ClinicTestBase {

    /** The slots screen of a day, as the calendar opens it, once its n slots have arrived. */
    private static RecyclerView openSlots(LocalDate day, int n) throws InterruptedException {
        // The day goes in as the ISO string that LocalDate.toString gives (yyyy-MM-dd), the same
        // "Date" extra the calendar sends.
        SeePatientTimeDetailActivity screen = start(SeePatientTimeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeePatientTimeDetailActivity.class).putExtra("Date", day.toString()));
        // The title echoes that exact string, which shows the screen read the extra.
        assertEquals(day.toString(), text(screen.getWindow().getDecorView(), R.id.tv_title_text));
        RecyclerView list = screen.findViewById(R.id.rv_see_patient_record_recyclerview);
        // The rows come from an asynchronous request, so this polls until the count is exactly n;
        // n = 0 waits for an empty day.
        await(() -> list.getAdapter().getItemCount() == n);
        return list;
    }

    @Test public void bookedSlotsShowTheirPatient() throws Exception {
        // The day is taken from the data file's first order rather than hard-coded, so the booked
        // rows follow the seed data.
        logIn("13800000001", "abc123");
        // the day of the first order of the data file (陈秀兰 09:00, 刘洋 09:15)
        JsonObject order;
        try (Reader r = new FileReader("stubs/server/data.json", java.nio.charset.StandardCharsets.UTF_8)) {
            order = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("orders").get(0).getAsJsonObject();
        }
        LocalDate day = LocalDate.parse(order.get("planDate").getAsString());
        // Three sessions are added on that day: the first two carry the file's bookings and the
        // third stays open.
        plan(UserInfo.getInstance().getToken(), day, "09:00-09:15", "09:15-09:30", "09:30-09:45");

        // Three rows: two booked and one open.
        RecyclerView list = openSlots(day, 3);
        View first = row(list, 0);
        // A booked row shows the patient's name, start and end time, and booking status under ids
        // that differ from those of an open row.
        assertEquals(Arrays.asList("陈秀兰", "09:00", "09:15", "已预约未付款"), Arrays.asList(text(first, R.id.tv_member_name),
                text(first, R.id.tv_user_start_time), text(first, R.id.tv_user_over_time), text(first, R.id.mTitle)));
        assertEquals("刘洋", text(row(list, 1), R.id.tv_member_name));
        View open = row(list, 2);
        // The open row's times sit in tv_start_time and tv_over_time, not in the tv_user_* views
        // of a booked row.
        assertEquals(Arrays.asList("09:30", "09:45"), Arrays.asList(text(open, R.id.tv_start_time), text(open, R.id.tv_over_time)));
        // a slot that is over can't be stopped any more
        assertEquals(View.INVISIBLE, open.findViewById(R.id.tv_see_patient_text).getVisibility());

        // Tapping a booked row asks for the patient page. The order id must be the file's, the
        // member id a long, and the user id and phone number strings.
        first.performClick();
        Intent next = awaitNextStarted();
        assertEquals(PatientDataAcitvity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("orderID").getAsLong(), next.getLongExtra("orderID", -1));
        assertEquals(20002L, next.getLongExtra("memberID", -1));
        assertEquals("p20002", next.getStringExtra("userID"));
        assertEquals("13900000002", next.getStringExtra("tel"));
    }

    @Test public void stopAndResumeASlot() throws Exception {
        logIn("13800000001", "abc123");
        // The slot is on the 20th of next month, so it is still ahead and can be stopped. The
        // other tests use the 22nd and 23rd, and slots() filters by day, so their slots on the
        // shared clinic record stay apart.
        LocalDate day = ahead(1, 20);
        plan(UserInfo.getInstance().getToken(), day, "14:00-14:20", "14:20-14:40");
        RecyclerView list = openSlots(day, 2);
        // An open slot in the future offers 停诊.
        assertEquals("停诊", text(row(list, 0), R.id.tv_see_patient_text));

        row(list, 0).findViewById(R.id.tv_see_patient_text).performClick();
        // After the stop, the button turns to 复诊 and the server holds D for the first slot, while
        // the second keeps E.
        awaitToast("停诊成功");
        await(() -> "复诊".equals(text(row(list, 0), R.id.tv_see_patient_text)));
        assertEquals(Arrays.asList("14:00-14:20 D", "14:20-14:40 E"), slots(day));
        assertEquals("停诊", text(row(list, 1), R.id.tv_see_patient_text));

        // Pressing the same button again resumes the slot: the text returns to 停诊 and both slots
        // are saved as E.
        row(list, 0).findViewById(R.id.tv_see_patient_text).performClick();
        awaitToast("复诊成功");
        await(() -> "停诊".equals(text(row(list, 0), R.id.tv_see_patient_text)));
        assertEquals(Arrays.asList("14:00-14:20 E", "14:20-14:40 E"), slots(day));
    }

    /** A stop that the server refuses (the slot was stopped meanwhile on another device) is told as failed. */
    @Test public void refusedStopIsToldAsFailed() throws Exception {
        logIn("13800000001", "abc123");
        LocalDate day = ahead(1, 22);
        plan(UserInfo.getInstance().getToken(), day, "15:00-15:20");
        RecyclerView list = openSlots(day, 1);
        // Every saved slot of this day is stopped on the server first, so the screen's own stop
        // request meets a slot that can no longer change.
        for (JsonElement e : clinic().getAsJsonArray("slots")) {
            if (day.toString().equals(e.getAsJsonObject().get("day").getAsString())) {
                postForm("DOCTOR_STOP_SEE_PATIENT_10", UserInfo.getInstance().getToken(), "objectID", e.getAsJsonObject().get("objectID").getAsString());
            }
        }
        row(list, 0).findViewById(R.id.tv_see_patient_text).performClick();
        // The toast shows the server's message behind 操作失败：, and the button keeps 停诊.
        awaitToast("操作失败：该时段不能修改");
        assertFalse(ShadowToast.showedToast("停诊成功"));
        assertEquals("停诊", text(row(list, 0), R.id.tv_see_patient_text));
    }

    /** A patient's row bound again to a patient without a head icon no longer shows the first one's picture. */
    @Test public void reboundRowDropsTheLastPatientsPicture() throws Exception {
        logIn("13800000001", "abc123");
        // An empty day is opened only to obtain a RecyclerView that can serve as context and
        // parent for view holders.
        RecyclerView list = openSlots(ahead(1, 23), 0);
        Gson gson = new Gson();
        // The adapter is built directly from two models: the first has a headIcon, the second
        // none.
        DoctorSeePatientTimeDetailRecyclerViewAdapter adapter = new DoctorSeePatientTimeDetailRecyclerViewAdapter(list.getContext(), Arrays.asList(
                gson.fromJson("{status:'O',realName:'陈秀兰',headIcon:70003}", SeePatientTimeDetailModel.class),
                gson.fromJson("{status:'O',realName:'刘洋'}", SeePatientTimeDetailModel.class)));
        // A single holder is bound to both positions, the way recycling reuses a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        ImageView head = holder.itemView.findViewById(R.id.civ_member_head);
        adapter.onBindViewHolder(holder, 0);
        // The drawable right after binding is the placeholder; the wait lasts until the loaded
        // picture replaces it.
        Drawable loading = head.getDrawable();
        await(() -> head.getDrawable() != loading);
        Drawable picture = head.getDrawable();
        adapter.onBindViewHolder(holder, 1);
        // Binding the patient without an icon must not leave the first patient's picture in place.
        assertNotSame(picture, head.getDrawable());
    }
}
