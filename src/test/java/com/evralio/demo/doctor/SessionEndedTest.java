/*
 * Checks that after the same account logs in elsewhere, this device's next request ends its
 * session. logInOnAnotherDevice posts a login straight to the server. A screen then makes its own
 * request, and assertBackAtLogin checks that the login screen opened with isOnline set and no
 * login data kept. The two tests reach that request from the Me tab on resume and from the
 * settings logout.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.doctor.activity.LoginActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.SettingActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J7: a login of the same account on another device ends this device's session (59001). */
public class SessionEndedTest extends AppTestBase {

    private static void logInOnAnotherDevice() throws Exception {
        // The login is posted without a token; the reply is the assertion's message if it lacks
        // "99006".
        String reply = post("USER_LOGIN_3", null, "{\"tel\":\"13800000001\",\"password\":\"abc123\"}");
        assertTrue(reply, reply.contains("\"99006\""));
    }

    /** The screen opened is login with isOnline=true, and the device keeps no login data. */
    private static void assertBackAtLogin() throws Exception {
        Intent next = awaitNextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isOnline", false));
        // Both the in-memory login and the one restored from saved data must be empty, and the
        // saved login phone must be removed.
        assertTrue(TextUtils.isEmpty(UserInfo.getInstance().getToken()));
        assertTrue(TextUtils.isEmpty(new UserInfo().restData(RuntimeEnvironment.getApplication()).getToken()));
        assertNull(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("LoginPhone", null));
    }

    @Test public void meTabRequestAfterLoginElsewhereReturnsToLogin() throws Exception {
        ActivityController<MainActivity> main = logIn("13800000001", "abc123");
        logInOnAnotherDevice();
        // the user comes back to the app: the Me tab asks for the profile again
        main.pause().resume();
        assertBackAtLogin();
        assertTrue(main.get().isFinishing());
    }

    @Test public void settingsRequestAfterLoginElsewhereReturnsToLogin() throws Exception {
        logIn("13800000001", "abc123");
        SettingActivity settings = start(SettingActivity.class);
        logInOnAnotherDevice();
        // Logging out from settings goes through the dialog's exit item. This path must also end
        // at login, with the settings screen finishing.
        click(settings, R.id.btn_out_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.down_line_exit).performClick();
        assertBackAtLogin();
        assertTrue(settings.isFinishing());
    }
}
