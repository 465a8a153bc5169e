/*
 * Opens the session screen for a future day, goes from it to the default visit settings, sets the
 * three durations and the price, and saves them. It then reads the stored settings from the server
 * through clinic(). The session screen is paused while the defaults screen is in front and resumed
 * after it closes, and it then shows the new defaults. Finally the defaults screen is opened again
 * and shows the saved values.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MenZhenSettingActivity;
import com.evralio.doctorpublic.activity.SeePatientTimeSettingActivity;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J14: the default visit settings that the day's sessions are cut by. */
public class ClinicDefaultSettingsTest extends ClinicTestBase {

    @Test public void defaultVisitSettings() throws Exception {
        logIn("13800000001", "abc123");
        ActivityController<MenZhenSettingActivity> sessions = openSessions(sessionsOf(ahead(2, 13)));
        click(sessions.get(), R.id.rl_default_setting);
        Intent next = awaitNextStarted();
        assertEquals(SeePatientTimeSettingActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the session screen here lets the later resume take the path that fetches the
        // defaults again.
        sessions.pause();
        SeePatientTimeSettingActivity defaults = start(SeePatientTimeSettingActivity.class, next);
        pick(defaults, R.id.rl_see_patient_time, 15);
        pick(defaults, R.id.rl_diagnose_time, 10);
        pick(defaults, R.id.rl_interval_time, 20);
        // An interval of 20 is refused with this range toast, and 5 is then picked and accepted.
        assertEquals("出诊间隔时间在15~5的范围哦", ShadowToast.getTextOfLatestToast());
        pick(defaults, R.id.rl_interval_time, 5);
        defaults.findViewById(R.id.rl_single_price).performClick();
        answerDialog(".");
        defaults.findViewById(R.id.rl_single_price).performClick();
        // The price is answered twice, first with "." and then with "30"; the stored value checked
        // below is "30".
        answerDialog("30");
        click(defaults, R.id.save_time_finisih);
        awaitToast("保存成功");
        assertTrue(defaults.isFinishing());
        JsonObject settings = clinic().getAsJsonObject("settings");
        // The server names the values visitTime, surgery, spacing and single for the visit,
        // diagnose and interval times and the price.
        assertEquals(15, settings.get("visitTime").getAsInt());
        assertEquals(10, settings.get("surgery").getAsInt());
        assertEquals(5, settings.get("spacing").getAsInt());
        assertEquals("30", settings.get("single").getAsString());

        // back on the session screen the new defaults are fetched again
        sessions.resume();
        TextView detail = sessions.get().findViewById(R.id.tv_show_time_detail);
        // The minutes per patient are the sum of the saved times: 15 + 10 + 5 = 30.
        await(() -> "30分钟会诊1位患者".contentEquals(detail.getText()));
        assertEquals("30元", text(sessions.get().getWindow().getDecorView(), R.id.tv_show_default_dignose_price));
        // the defaults screen opens again with what was saved
        defaults = start(SeePatientTimeSettingActivity.class);
        // Order: visit, diagnose and interval minutes, then the price.
        assertEquals(Arrays.asList("15", "10", "5", "30"), Arrays.asList(text(defaults.getWindow().getDecorView(), R.id.etz_zheng_time),
                text(defaults.getWindow().getDecorView(), R.id.etz_zheng_finish_time),
                text(defaults.getWindow().getDecorView(), R.id.etz_zheng_interval_time),
                text(defaults.getWindow().getDecorView(), R.id.tv_single_price)));
    }
}
