/*
 * Checks password reset by SMS code against the test server. A correct code changes the password,
 * after which the old one is refused at login. An unknown phone or a wrong code leaves the stored
 * password unchanged. askCode opens the reset screen and requests a code, and setPassword fills
 * the code and both password fields and confirms.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evralio.doctorpublic.activity.ForgetPasswordActivity;
import com.evralio.doctorpublic.activity.MainActivity;

import org.junit.Test;

/** J4: a new password set with the SMS code replaces the old one. */
public class ForgetPasswordTest extends AppTestBase {

    private static ForgetPasswordActivity askCode(String tel) {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.et_input_tel_number, tel);
        click(forget, R.id.btn_get_code);
        return forget;
    }

    private static void setPassword(ForgetPasswordActivity forget, String code, String password) {
        type(forget, R.id.et_input_code, code);
        type(forget, R.id.et_input_password, password);
        type(forget, R.id.et_repetition_input_password, password);
        click(forget, R.id.btn_register_confirm);
    }

    @Test public void newPasswordReplacesTheOld() throws Exception {
        ForgetPasswordActivity forget = askCode("13800000001");
        awaitToast("验证码已发送，请注意查收。");
        // server.lastSmsCode gives the code the test server sent to that phone, so the real code
        // is entered.
        setPassword(forget, server.lastSmsCode("13800000001"), "new456");
        awaitToast("修改密码成功");
        // The screen closes itself after a successful change.
        assertTrue(forget.isFinishing());

        // The old password must now fail, and the new one must open MainActivity.
        submitLogin("13800000001", "abc123");
        awaitToast("密码错误，请重新输入");
        submitLogin("13800000001", "new456");
        assertEquals(MainActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }

    @Test public void wrongCodeOrUnknownPhoneChangesNothing() throws Exception {
        askCode("13900000009");
        awaitToast("操作失败：用户不存在");
        ForgetPasswordActivity forget = askCode("13800000001");
        awaitToast("验证码已发送，请注意查收。");
        String code = server.lastSmsCode("13800000001");
        // Picks a code sure to differ from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        setPassword(forget, code.equals("000000") ? "111111" : "000000", "new789");
        awaitToast("操作失败：验证码无效或超时");
        assertFalse(forget.isFinishing());
        // The password is read straight from the server's stored state; it must not equal the new
        // text.
        assertNotEquals("new789",
                stored().getAsJsonObject("doctors").getAsJsonObject("13800000001").get("password").getAsString());
    }
}
