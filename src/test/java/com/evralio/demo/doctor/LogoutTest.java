package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.doctor.activity.LoginActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.SettingActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J6: logging out from the settings ends the token on the server and takes the user to login. */
public class LogoutTest extends AppTestBase {

    /** From the Me tab, opens the settings and confirms log out; returns once the settings have closed. */
    private static void logOutFromSettings(MainActivity main) throws InterruptedException {
        click(main, R.id.tv_tab_my);
        click(main, R.id.rl_my_setting);
        Intent request = awaitNextStarted();
        assertEquals(SettingActivity.class.getName(), request.getComponent().getClassName());
        SettingActivity settings = start(SettingActivity.class, request);
        click(settings, R.id.btn_out_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.down_line_exit).performClick();
        await(settings::isFinishing);
        // the result goes back to the Me tab that asked for it
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    @Test public void logOutEndsTheTokenAndOpensLogin() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        String token = UserInfo.getInstance().getToken();
        logOutFromSettings(main);

        assertEquals(LoginActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        awaitToast("退出成功");
        assertTrue(main.isFinishing());
        // the server has ended the token; the device keeps no login
        assertTrue(post("GET_DOCTOR_DETAIL_23", token, null).contains("\"59001\""));
        assertNull(PreferenceHelper.getInstance(main).getString("LoginPhone", null));
        assertTrue(TextUtils.isEmpty(new UserInfo().restData(RuntimeEnvironment.getApplication()).getToken()));
    }

    /** With no token there is nothing to end on the server; the Me tab still logs out. */
    @Test public void logOutWithoutTokenStillOpensLogin() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        UserInfo.getInstance().setToken("");
        logOutFromSettings(main);

        assertEquals(LoginActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
