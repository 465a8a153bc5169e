/*
 * Drives a logged-in doctor from the Me tab to the QR code screen and checks what the screen
 * shows. The intent started by the click is captured and used to start the screen, so it opens
 * with exactly the extras the app supplied.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evralio.doctorpublic.activity.DimenSionActivity;
import com.evralio.doctorpublic.activity.MainActivity;

import org.junit.Test;

/** J12: my QR code, from the Me tab: the invitation code and the QR code of the patients' follow page. */
public class DimenSionTest extends HomeTestBase {

    @Test public void showsTheInvitationCodeAndItsQrCode() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_my);
        click(main, R.id.rl_my_two_dimension_code);
        Intent request = awaitNextStarted();
        assertEquals(DimenSionActivity.class.getName(), request.getComponent().getClassName());
        DimenSionActivity screen = start(DimenSionActivity.class, request);
        View root = screen.getWindow().getDecorView();

        // The invitation code is filled in after the screen starts, so wait until the label holds
        // more than its fixed prefix. Asserting at once could see the prefix alone.
        await(() -> text(root, R.id.tv_user_id).length() > "邀请码：".length());
        assertEquals("邀请码：d10001", text(root, R.id.tv_user_id));
        assertEquals("https://patients.example/follow?doctor=d10001", qrText((ImageView) root.findViewById(R.id.qrcode_bitmap)));
        // Only the opening part of the name label is fixed; what follows the bracket is not
        // checked.
        assertTrue(text(root, R.id.tv_user_name).startsWith("王医生("));
        assertEquals("我的二维码", text(root, R.id.tv_title_text));
    }
}
