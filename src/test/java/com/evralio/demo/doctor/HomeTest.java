/*
 * Robolectric tests of the Home tab, each starting from homeWithBookings, which logs in as the
 * seeded doctor and waits until the head patient's card has a name. The first test reads the card,
 * the list rows and the tab label's countdown, then lets a minute pass. The second clicks each
 * card action and header shortcut in turn and checks the intent each one starts. The third swaps
 * the list's adapter for one holding a single booking with an empty member ID.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evralio.demo.doctor.activity.PrescriptionDetailActivity;
import com.evralio.doctorpublic.activity.CurrentMemeberActivity;
import com.evralio.doctorpublic.activity.FaceToFaceActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.NetWorkPhoneActivity;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.activity.SendMsgContentActivity;
import com.evralio.doctorpublic.activity.StatusIllessActivity;
import com.evralio.doctorpublic.activity.VideoActivity;
import com.evralio.doctorpublic.adapter.HomePageMyPatientRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.TodayTommorBean;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J9: the Home tab lists today's bookings under the next patient's card, whose actions open the patient's screens. */
public class HomeTest extends HomeTestBase {

    /** "HH:mm" from now (to the minute) to the given time. */
    private static String until(LocalTime begin) {
        // Truncating now to the minute makes the count match a display that ticks per minute; for
        // example, now 09:17:42 becomes 09:17, and with begin 10:45 that gives 88 minutes.
        long min = ChronoUnit.MINUTES.between(LocalTime.now().truncatedTo(ChronoUnit.MINUTES), begin);
        // Splits the minutes into hours and minutes, so 88 gives "01:28".
        return String.format("%02d:%02d", min / 60, min % 60);
    }

    @Test public void todaysBookingsShowUnderTheNextPatientWithACountdown() throws Exception {
        MainActivity main = homeWithBookings();
        View home = home(main);
        // the booking still to come heads the page; the one over today is listed; tomorrow's is only counted
        assertEquals("陈秀兰", text(home, R.id.tv_patient_name));
        // The card's time reads "预约时间：HH:mm-HH:mm"; its first HH:mm is the start that the
        // countdown aims at.
        String time = text(home, R.id.tv_sheysj);
        assertTrue(time, time.matches("预约时间：\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        // rows lays out the list first, so the list holds the header plus one row per patient it
        // shows.
        List<View> rows = rows(main);
        assertEquals(2, rows.size());
        // The header row carries both counts: today's bookings (1) and those for today and
        // tomorrow together (3).
        assertEquals("今天预约的患者(1)", text(rows.get(0), R.id.tv_today_current_mbmbers));
        assertEquals("今明两天内预约的患者(3)", text(rows.get(0), R.id.tv_current_mbmbers));
        assertEquals("刘洋", text(rows.get(1), R.id.tv_member_name));
        assertEquals("已咨询", text(rows.get(1), R.id.tv_chuzhen_time));

        // the Home tab counts down to the start (from when the list arrived), a minute at a time
        LocalTime begin = LocalTime.parse(time.substring(5, 10));
        // The tab label sits in the activity's own layout, outside the Home fragment, so it is
        // looked up from the window's decor view.
        View root = main.getWindow().getDecorView();
        String shown = text(root, R.id.tv_tab_home);
        // The countdown was computed when the list arrived, and that may have been in the previous
        // minute, which leaves it one higher; for example, arriving at 09:59 with begin 10:30
        // shows 00:31 when it is now 10:00.
        assertTrue(shown, shown.equals("首页 " + until(begin)) || shown.equals("首页 " + until(begin.plusMinutes(1))));
        // 61 seconds is one past a full minute, so exactly one tick of the countdown must have
        // passed.
        idle(61 * 1000);
        // substring(3) drops "首页 " (three characters) and parses the rest as HH:mm; "01:28" minus
        // a minute prints as "01:27".
        assertEquals("首页 " + LocalTime.parse(shown.substring(3)).minusMinutes(1), text(root, R.id.tv_tab_home));
    }

    /**
     * Clicks a view in the Home tab and returns the intent from awaitNextStarted, so each action's
     * target and extras can be checked.
     */
    private static Intent clickAndAwait(View home, int id) throws InterruptedException {
        home.findViewById(id).performClick();
        return awaitNextStarted();
    }

    /**
     * The patient page for the head booking: order 31002 and member 20002; memberID is passed here
     * as a serializable Long, while other screens get it as the string "20002".
     */
    private static void assertPatientData(Intent i) {
        assertEquals(PatientDataAcitvity.class.getName(), i.getComponent().getClassName());
        assertEquals(31002L, i.getLongExtra("orderID", 0));
        assertEquals("13900000002", i.getStringExtra("tel"));
        assertEquals("p20002", i.getStringExtra("userID"));
        assertEquals(Long.valueOf(20002), i.getSerializableExtra("memberID"));
    }

    @Test public void cardActionsOpenTheHeadPatientsScreens() throws Exception {
        MainActivity main = homeWithBookings();
        View home = home(main);

        // The -1 defaults on headId make the checks fail if the extra is missing, rather than
        // matching a default of 0.
        Intent phone = clickAndAwait(home, R.id.tv_start_vidio);
        assertEquals(NetWorkPhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("13900000002", phone.getStringExtra("tel"));
        assertEquals("陈秀兰", phone.getStringExtra("name"));
        assertEquals(0L, phone.getLongExtra("headId", -1));

        // The video button and the patient's avatar must both open the same video screen with the
        // same extras.
        for (int id : new int[]{R.id.img_send_video, R.id.civ_patient_head}) {
            Intent video = clickAndAwait(home, id);
            assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
            assertEquals("p20002", video.getStringExtra("userId"));
            assertEquals("13900000002", video.getStringExtra("tel"));
            assertEquals("陈秀兰", video.getStringExtra("userNickName"));
            assertEquals(0L, video.getLongExtra("headId", -1));
        }

        Intent plan = clickAndAwait(home, R.id.tv_ask_plan);
        assertEquals(PrescriptionDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(31002L, plan.getLongExtra("orderID", 0));
        assertEquals("20002", plan.getStringExtra("memberId"));

        // The name and tv_other both lead to the same patient page.
        assertPatientData(clickAndAwait(home, R.id.tv_patient_name));
        assertPatientData(clickAndAwait(home, R.id.tv_other));

        Intent illness = clickAndAwait(home, R.id.tv_status_illness);
        assertEquals(StatusIllessActivity.class.getName(), illness.getComponent().getClassName());
        assertEquals(31002L, illness.getLongExtra("orderID", 0));
        assertEquals("20002", illness.getStringExtra("memberID"));
        assertEquals("p20002", illness.getStringExtra("userID"));

        assertEquals(FaceToFaceActivity.class.getName(),
                clickAndAwait(home, R.id.img_two_dimension_code).getComponent().getClassName());

        // the hotline from the phone dialog
        home.findViewById(R.id.img_open_phone).performClick();
        // The phone icon only opens a dialog; the call starts from that dialog's client-phone row.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_client_phone).performClick();
        Intent call = awaitNextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // the list header's shortcuts: the members with today's and tomorrow's bookings, a new group message
        View header = rows(main).get(0);
        header.findViewById(R.id.rl_members).performClick();
        Intent members = awaitNextStarted();
        assertEquals(CurrentMemeberActivity.class.getName(), members.getComponent().getClassName());
        // The header hands over both lists in one serializable bean; today's list holds 2 entries
        // here.
        TodayTommorBean bean = (TodayTommorBean) members.getSerializableExtra("resultBean");
        assertEquals(2, bean.getTodayList().size());
        assertEquals("王建国", bean.getTommorList().get(0).getRealName());
        header.findViewById(R.id.createNewGroupMessage).performClick();
        assertEquals(SendMsgContentActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }

    /** A booking whose member ID is empty still opens the patient's page from its row. */
    @Test public void rowWithoutMemberIdOpensThePatientPage() throws Exception {
        MainActivity main = homeWithBookings();
        // The booking sets only a name, a user ID and an empty member ID.
        MyPatientModel booking = new MyPatientModel();
        booking.setRealName("赵敏");
        booking.setUserID("p20009");
        booking.setMemberID("");
        ((RecyclerView) home(main).findViewById(R.id.rv_my_patient_recyclerview))
                .setAdapter(new HomePageMyPatientRecyclerViewAdapter(main, Arrays.asList(booking)));
        // Row 0 is the header, so row 1 is the booking's row.
        rows(main).get(1).performClick();
        Intent page = awaitNextStarted();
        assertEquals(PatientDataAcitvity.class.getName(), page.getComponent().getClassName());
        assertEquals("p20009", page.getStringExtra("userID"));
        // An empty member ID puts no memberID extra on the intent at all, but the page is still
        // opened.
        assertFalse(page.hasExtra("memberID"));
    }
}
