package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J9: stopping the consultation on the Home card ends the booking on the server; the card empties. */
public class HomeStopConsultationTest extends HomeTestBase {

    @Test public void stopConsultationEndsTheBookingAndEmptiesTheCard() throws Exception {
        MainActivity main = homeWithBookings();
        View home = home(main);
        home.findViewById(R.id.stop_diagnose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("成功结束会诊");
        assertEquals("E", stored().getAsJsonObject("stores").getAsJsonObject("home").getAsJsonObject("10001")
                .getAsJsonObject("orderStatus").get("31002").getAsString());

        // reloaded: nothing left to come today, so no card and no countdown; both bookings listed as over
        await(() -> text(home, R.id.tv_patient_name).isEmpty());
        assertEquals("首页", text(main.getWindow().getDecorView(), R.id.tv_tab_home));
        List<View> rows = rows(main);
        assertEquals(3, rows.size());
        assertEquals("今天预约的患者(2)", text(rows.get(0), R.id.tv_today_current_mbmbers));
        assertEquals("陈秀兰", text(rows.get(2), R.id.tv_member_name));
        assertEquals("已咨询", text(rows.get(2), R.id.tv_chuzhen_time));
        home.findViewById(R.id.stop_diagnose).performClick();
        awaitToast("没有预约的患者");
        home.findViewById(R.id.tv_status_illness).performClick();
        awaitToast("无预约患者");

        // the server ends a booking once, and only one it has
        String token = UserInfo.getInstance().getToken();
        assertTrue(postForm("END_VDIO_53", token, "orderID", "31002").contains("\"99018\""));
        assertTrue(postForm("END_VDIO_53", token, "orderID", "31001").contains("\"99018\""));
        assertTrue(postForm("END_VDIO_53", token, "orderID", "39999").contains("\"99017\""));
    }
}
