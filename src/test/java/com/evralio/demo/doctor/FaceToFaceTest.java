/*
 * Checks the face-to-face consultation screen opened from Home. It covers the four-digit code and
 * its match with the code the server stores, the ten-minute expiry and countdown label, and
 * renewal by the refresh button. The screen is built with an ActivityController rather than the
 * start helper so the test can later pause, stop and destroy it. code joins the four digit views
 * into one string, and storedCode reads the current code and expiry from the server's stored
 * state.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evralio.doctorpublic.activity.FaceToFaceActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J11: face-to-face consultation from Home: the invitation QR code and a 4-digit code valid 10 minutes. */
public class FaceToFaceTest extends HomeTestBase {

    private static String code(View root) {
        return text(root, R.id.faceTofaceCode1) + text(root, R.id.faceTofaceCode2)
                + text(root, R.id.faceTofaceCode3) + text(root, R.id.faceTofaceCode4);
    }

    private static JsonObject storedCode() throws Exception {
        return stored().getAsJsonObject("stores").getAsJsonObject("home").getAsJsonObject("10001")
                .getAsJsonObject("faceCode");
    }

    @Test public void showsQrAndACodeThatCountsDownAndRenews() throws Exception {
        MainActivity main = homeWithBookings();
        home(main).findViewById(R.id.img_two_dimension_code).performClick();
        Intent request = awaitNextStarted();
        assertEquals(FaceToFaceActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<FaceToFaceActivity> screen = Robolectric.buildActivity(FaceToFaceActivity.class, request).setup();
        View root = screen.get().getWindow().getDecorView();

        // The code arrives after the screen starts; wait until the four views hold one digit each.
        await(() -> code(root).matches("\\d{4}"));
        String first = code(root);
        JsonObject stored = storedCode();
        assertEquals(first, stored.get("code").getAsString());
        // expires is an epoch-millisecond time. With expires = issue time + 600000, left is at
        // most 600000 and, allowing up to ten seconds since issue, more than 590000.
        long left = stored.get("expires").getAsLong() - System.currentTimeMillis();
        assertTrue(left > 590 * 1000 && left <= 600 * 1000);
        assertEquals("王医生", text(root, R.id.tv_user_name));
        assertEquals("邀请码：d10001", text(root, R.id.tv_user_id));
        assertEquals("https://patients.example/follow?doctor=d10001", qrText((ImageView) root.findViewById(R.id.qrcode_bitmap)));
        assertEquals("数字有效时间\n10:00", text(root, R.id.faceTofaceTime));
        // Advancing the clock by one second lets one countdown tick run, taking the label from
        // 10:00 to 09:59.
        idle(1000);
        assertEquals("数字有效时间\n09:59", text(root, R.id.faceTofaceTime));

        // refresh: a new code, and the ten minutes start again
        root.findViewById(R.id.rightBtn).performClick();
        // Wait for the four digits to change, since the new code comes back asynchronously.
        await(() -> !code(root).equals(first));
        assertEquals(code(root), storedCode().get("code").getAsString());
        assertEquals("数字有效时间\n10:00", text(root, R.id.faceTofaceTime));
        idle(610 * 1000); // the ticks are posted a second apart, so they trail the clock a little
        assertEquals("数字有效时间\n已过期，请刷新。", text(root, R.id.faceTofaceTime));

        // leaving the screen has Home load its bookings again
        screen.pause().stop().destroy();
        awaitToast("刷新数据。");
    }
}
