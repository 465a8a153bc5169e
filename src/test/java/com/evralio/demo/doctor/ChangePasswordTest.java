/*
 * Changes the doctor's password from the settings screen against the test server and checks which
 * password logs in afterwards. The change helper fills the old and new fields and taps finish, so
 * each call is one attempt on the same open screen. The checks run in order: the same password
 * twice is refused on the device, a wrong old password is refused by the server, and then a valid
 * change returns to login. The second test clears the in-memory token before changing, and the
 * change still succeeds.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evralio.demo.doctor.activity.LoginActivity;
import com.evralio.doctorpublic.activity.ChangePasswordActivity;
import com.evralio.doctorpublic.activity.SettingActivity;
import com.evralio.doctorpublic.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5: the password is changed from the settings; only the new one logs in afterwards. */
public class ChangePasswordTest extends AppTestBase {

    private static void change(ChangePasswordActivity screen, String oldPassword, String newPassword) {
        type(screen, R.id.et_input_old_password, oldPassword);
        type(screen, R.id.et_input_new_password, newPassword);
        click(screen, R.id.img_input_content_finish);
    }

    /**
     * Submits a login and waits for the wrong-password toast, so the test fails if that password
     * is accepted.
     */
    private static void logInFails(String password) throws InterruptedException {
        submitLogin("13800000001", password);
        awaitToast("密码错误，请重新输入");
    }

    @Test public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        logIn("13800000001", "abc123");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.rl_setting_activity_change_password);
        Intent next = awaitNextStarted();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, next);

        // the same password twice is refused on the device
        change(screen, "abc123", "abc123");
        // Read at once rather than awaited, because this check needs no server round trip.
        assertEquals("两次密码一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // a wrong old password: 99013
        change(screen, "wrong1", "new456");
        awaitToast("您输入的旧密码错误。");
        // After a server refusal the screen stays put and no other screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        change(screen, "abc123", "new456");
        awaitToast("修改成功");
        // A successful change sends the doctor back to the login screen.
        assertEquals(LoginActivity.class.getName(), awaitNextStarted().getComponent().getClassName());

        logInFails("abc123");
        logIn("13800000001", "new456");
    }

    @Test public void tokenIsReloadedWhenNotInMemory() throws Exception {
        // The current password is read from the server's doctor record rather than assumed, so
        // this test does not depend on which password the store holds.
        String password = stored().getAsJsonObject("doctors").getAsJsonObject("13800000001").get("password").getAsString();
        logIn("13800000001", password);
        UserInfo.getInstance().setToken(""); // the stored login still holds it
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);
        // Appending "7" makes the new password differ from the old one, so the same-password check
        // on the device lets it through.
        change(screen, password, password + "7");
        awaitToast("修改成功");
    }
}
