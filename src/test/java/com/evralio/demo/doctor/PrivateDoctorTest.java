/*
 * Exercises the private-doctor settings as they are reached from the clinic calendar. openSettings
 * taps the calendar row and returns the started intent, whose myIsPrivateDoctor extra reflects the
 * calendar's current state. The tests start the screen from that intent themselves, feed each
 * dialog through answerDialog, save, and read what the server stored with clinic(). They cover the
 * input limits and the result handed back to the calendar, the refusal to switch off while a
 * member is bound, and opening the screen after the default visit settings have saved a single
 * price.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.doctorpublic.activity.PrivateDoctorSettingActivity;
import com.evralio.doctorpublic.activity.SeePatientTimeSettingActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16: the private-doctor service switched on with its member limit and prices, and kept on while members are bound. */
public class PrivateDoctorTest extends ClinicTestBase {

    /** Opens the private-doctor settings from the calendar's row. */
    private static Intent openSettings(MenZhenActivity calendar) throws InterruptedException {
        // The intent is returned, not started here, so that the caller can later pass the same
        // object to receiveResult as the request.
        click(calendar, R.id.rl_private_doctor_setting);
        Intent next = awaitNextStarted();
        assertEquals(PrivateDoctorSettingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void switchOnWithLimitAndPrices() throws Exception {
        MenZhenActivity calendar = openCalendar(logIn("13800000001", "abc123").get());
        // The label is filled from the server after the calendar opens, which is why its text is
        // awaited.
        TextView state = calendar.findViewById(R.id.tv_private_doctor_dredge_state);
        await(() -> "未开通".contentEquals(state.getText()));
        Intent request = openSettings(calendar);
        // The default is true, so a false result proves the extra was put as false rather than
        // left out.
        assertFalse(request.getBooleanExtra("myIsPrivateDoctor", true));
        PrivateDoctorSettingActivity screen = start(PrivateDoctorSettingActivity.class, request);

        // The switch is turned on first; the limit and prices are set afterwards.
        click(screen, R.id.img_private_doctor_switch);
        click(screen, R.id.rl_bind_people);
        // 11 goes over the limit of 10 and is refused with a toast, so the row is opened again for
        // a valid count.
        answerDialog("11");
        assertEquals("人数最多不能超过10人。", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.rl_bind_people);
        answerDialog("3");
        click(screen, R.id.rl_week);
        // Both a lone dot and 0.5 are tried before the real price. Only the 0.5 message is
        // checked, because getTextOfLatestToast returns just the last toast.
        answerDialog(".");
        click(screen, R.id.rl_week);
        answerDialog("0.5");
        assertEquals("金额必须在1元以上。", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.rl_week);
        answerDialog("50");
        click(screen, R.id.rl_month);
        answerDialog("150");
        click(screen, R.id.confirm_save);
        awaitToast("确认成功");
        assertTrue(screen.isFinishing());
        JsonObject clinic = clinic();
        assertTrue(clinic.get("privateDoctor").getAsBoolean());
        JsonObject settings = clinic.getAsJsonObject("settings");
        // The server stores all three values as strings.
        assertEquals(Arrays.asList("3", "50", "150"), Arrays.asList(settings.get("memberNum").getAsString(),
                settings.get("week").getAsString(), settings.get("month").getAsString()));

        // the calendar shows the result
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's result to the calendar under the original request, and the label then
        // reads 已开通.
        shadowOf(calendar).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("已开通", state.getText().toString());

        // opened again, the screen shows what was saved, and saving it again keeps the limit
        request = openSettings(calendar);
        // The default is false now, so true proves the calendar passes on the state it has just
        // saved.
        assertTrue(request.getBooleanExtra("myIsPrivateDoctor", false));
        screen = start(PrivateDoctorSettingActivity.class, request);
        assertEquals(Arrays.asList("3人", "50", "150"), Arrays.asList(textOf(screen, R.id.tv_bind_people),
                textOf(screen, R.id.tv_weekly_price), textOf(screen, R.id.tv_monthly_price)));
        // the count shown as 3人 goes to the server as 3
        click(screen, R.id.rl_month);
        // Only the monthly price is edited; the stored memberNum is checked below to stay 3.
        answerDialog("160");
        click(screen, R.id.confirm_save);
        // Saving finishes the screen only after the server answers, so the finish is awaited here.
        await(screen::isFinishing);
        settings = clinic().getAsJsonObject("settings");
        assertEquals(Arrays.asList("3", "160"), Arrays.asList(settings.get("memberNum").getAsString(), settings.get("month").getAsString()));
    }

    @Test public void notClosedWhileMembersAreBound() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        // Switches the service on at the server before the calendar opens, so the calendar starts
        // out showing 已开通.
        postForm("SET_PRIVATE_DOCOTOR_51", UserInfo.getInstance().getToken());
        MenZhenActivity calendar = openCalendar(main);
        TextView state = calendar.findViewById(R.id.tv_private_doctor_dredge_state);
        await(() -> "已开通".contentEquals(state.getText()));

        PrivateDoctorSettingActivity screen = start(PrivateDoctorSettingActivity.class, openSettings(calendar));
        // This tap switches the service off again.
        click(screen, R.id.img_private_doctor_switch);
        click(screen, R.id.confirm_save);
        // the data file binds a member to the doctor: 78003
        awaitToast("当前有会员绑定您为私人医生，暂时不可关闭。");
        // A refused save leaves the screen open and the stored flag unchanged.
        assertFalse(screen.isFinishing());
        assertTrue(clinic().get("privateDoctor").getAsBoolean());
    }

    /** The default visit settings save a single price where this screen keeps its prices; the screen still works. */
    @Test public void opensAfterTheDefaultPriceWasSaved() throws Exception {
        logIn("13800000001", "abc123");
        SeePatientTimeSettingActivity defaults = start(SeePatientTimeSettingActivity.class);
        pick(defaults, R.id.rl_see_patient_time, 10);
        pick(defaults, R.id.rl_diagnose_time, 5);
        pick(defaults, R.id.rl_interval_time, 5);
        click(defaults, R.id.rl_single_price);
        answerDialog("30");
        click(defaults, R.id.save_time_finisih);
        awaitToast("保存成功");

        PrivateDoctorSettingActivity screen = start(PrivateDoctorSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivateDoctorSettingActivity.class).putExtra("myIsPrivateDoctor", false));
        click(screen, R.id.img_private_doctor_switch);
        click(screen, R.id.rl_week);
        answerDialog("80");
        click(screen, R.id.confirm_save);
        awaitToast("确认成功");
        assertTrue(screen.isFinishing());
        assertEquals("80", clinic().getAsJsonObject("settings").get("week").getAsString());
    }
}
