/*
 * Drives registration through the app's own screens against the test server. askCode requests an
 * SMS code for a phone, and register fills in that code, the same password twice and an invitation
 * code before confirming. The main test reads the code the server sent and completes the profile
 * screen that follows. It then checks the doctor record the server stored and the login data the
 * device restored. The other two tests check that a registered phone, a wrong code or an unknown
 * invitation code leave no code or account behind.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evralio.doctorpublic.activity.ConsummateDetailActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.RegisterNewActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: register with the SMS code, complete the profile, then main opens logged in. */
public class RegisterTest extends AppTestBase {

    /** Asks for the SMS code of tel on a new register screen. */
    private static RegisterNewActivity askCode(String tel) {
        // The screen is returned so that register can continue on the same activity, where the
        // code field is.
        RegisterNewActivity reg = start(RegisterNewActivity.class);
        type(reg, R.id.et_input_tel_number, tel);
        click(reg, R.id.btn_get_code);
        return reg;
    }

    /**
     * The password and its repeat are always equal here, so only the code and the invitation code
     * decide whether registration passes; an empty invitation is typed as "".
     */
    private static void register(RegisterNewActivity reg, String code, String invitation) {
        type(reg, R.id.et_input_code, code);
        type(reg, R.id.et_input_password, "pass99");
        type(reg, R.id.et_repetition_input_password, "pass99");
        type(reg, R.id.et_invitation_code, invitation);
        click(reg, R.id.btn_register_confirm);
    }

    @Test public void registerAndCompleteProfileOpensMain() throws Exception {
        RegisterNewActivity reg = askCode("13900000002");
        // Waiting for the toast means the request has been answered before the test reads the last
        // code the server holds for the phone.
        awaitToast("验证码已发送，请注意查收。");
        register(reg, server.lastSmsCode("13900000002"), "d10001");
        Intent next = awaitNextStarted();
        assertEquals(ConsummateDetailActivity.class.getName(), next.getComponent().getClassName());

        ConsummateDetailActivity detail = start(ConsummateDetailActivity.class, next);
        type(detail, R.id.et_input_doctor_name, "李医生");
        type(detail, R.id.et_input_hospital_name, "中心医院");
        click(detail, R.id.rl_input_post_name);
        // Clicking the title row opened this list dialog; item 5 is chosen and the negative button
        // closes it, and the stored title checked below is "R".
        AlertDialog titles = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(titles).clickOnItem(5);
        titles.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        type(detail, R.id.et_input_office, "内科");
        click(detail, R.id.btn_commit);
        assertEquals(MainActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        awaitToast("提交成功，已登录");

        // stored() is the server's state, with doctors keyed by phone number.
        JsonObject doctor = stored().getAsJsonObject("doctors").getAsJsonObject("13900000002");
        assertEquals("pass99", doctor.get("password").getAsString());
        assertEquals("d10001", doctor.get("invitedBy").getAsString());
        assertEquals("李医生", doctor.get("realName").getAsString());
        assertEquals("中心医院", doctor.get("hospital").getAsString());
        assertEquals("R", doctor.get("title").getAsString());
        assertEquals("内科", doctor.get("department").getAsString());
        // restData reads the login saved on the device into a fresh UserInfo, so these checks
        // cover persisted data and not only the in-memory instance.
        UserInfo login = new UserInfo().restData(RuntimeEnvironment.getApplication());
        assertEquals("13900000002", stored().getAsJsonObject("tokens").get(login.getToken()).getAsString());
        assertEquals(doctor.get("userID").getAsString(), login.getUserId());
        assertEquals(doctor.get("imToken").getAsString(), login.getAppToken());
    }

    @Test public void registeredPhoneGetsNoCode() throws Exception {
        askCode("13800000001");
        awaitToast("手机号已经注册。");
        // The phone is already registered, so the server must have kept no code for it.
        assertNull(server.lastSmsCode("13800000001"));
    }

    @Test public void wrongCodeOrInvitationCreatesNoAccount() throws Exception {
        RegisterNewActivity reg = askCode("13900000003");
        awaitToast("验证码已发送，请注意查收。");
        String code = server.lastSmsCode("13900000003");
        // The code sent is always different from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        register(reg, code.equals("000000") ? "111111" : "000000", "");
        awaitToast("验证码无效或超时");
        // The same screen is reused with the right code, so only the unknown invitation code can
        // cause this refusal.
        register(reg, code, "d99999");
        awaitToast("推荐码无效");
        assertFalse(stored().getAsJsonObject("doctors").has("13900000003"));
    }
}
