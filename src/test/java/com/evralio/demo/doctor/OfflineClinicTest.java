/*
 * Tests the offline clinic notice through the clinic calendar: publishing a notice, reopening it
 * to see it filled in, and republishing, which replaces that notice on the server rather than
 * adding one. An empty notice raises no confirm dialog and leaves the screen open.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.doctorpublic.activity.OfflineClinicActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J17: the offline clinic notice is published in Chinese text and edited in place. */
public class OfflineClinicTest extends ClinicTestBase {

    /** Opens the notice screen from the calendar, once the server's notice (if any) has been asked for. */
    private static OfflineClinicActivity openNotice(MenZhenActivity calendar) throws InterruptedException {
        // The notice screen opens from the calendar; its intent is caught and then started by
        // hand.
        click(calendar, R.id.tv_offline_clinic);
        Intent next = awaitNextStarted();
        assertEquals(OfflineClinicActivity.class.getName(), next.getComponent().getClassName());
        OfflineClinicActivity screen = start(OfflineClinicActivity.class, next);
        // Waiting for the dialog to close makes sure the content field already holds whatever the
        // server returned.
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        return screen;
    }

    /** Types the notice, presses publish and confirms. */
    private static void publish(OfflineClinicActivity screen, String text) {
        type(screen, R.id.et_offline_clinic_content, text);
        // Publish asks for confirmation first; the positive button sends the notice.
        click(screen, R.id.btn_offline_clinic_release);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the request is sent after the confirmation.
        idle(0);
    }

    @Test public void publishThenEditTheNotice() throws Exception {
        MenZhenActivity calendar = openCalendar(logIn("13800000001", "abc123").get());
        OfflineClinicActivity screen = openNotice(calendar);
        TextView content = screen.findViewById(R.id.et_offline_clinic_content);
        // A fresh doctor starts with no notice, so the field is empty.
        assertEquals("", content.getText().toString());
        publish(screen, "每周三上午 人民医院门诊楼3楼");
        awaitToast("设置线下门诊成功");
        await(screen::isFinishing);
        // clinic() reads the server's clinic state, where the published notice is stored as its
        // description.
        JsonArray notices = clinic().getAsJsonArray("notices");
        assertEquals(1, notices.size());
        assertEquals("每周三上午 人民医院门诊楼3楼", notices.get(0).getAsJsonObject().get("description").getAsString());

        // opened again it shows the notice; publishing changes that one
        screen = openNotice(calendar);
        TextView shown = screen.findViewById(R.id.et_offline_clinic_content);
        // The saved notice arrives asynchronously, so the test waits for text to appear.
        await(() -> shown.getText().length() > 0);
        assertEquals("每周三上午 人民医院门诊楼3楼", shown.getText().toString());
        publish(screen, "每周五下午 人民医院门诊楼3楼");
        await(screen::isFinishing);
        notices = clinic().getAsJsonArray("notices");
        // Still one notice: publishing again edits the existing one.
        assertEquals(1, notices.size());
        assertEquals("每周五下午 人民医院门诊楼3楼", notices.get(0).getAsJsonObject().get("description").getAsString());
    }

    @Test public void emptyNoticeIsNotPublished() throws Exception {
        MenZhenActivity calendar = openCalendar(logIn("13800000001", "abc123").get());
        OfflineClinicActivity screen = openNotice(calendar);
        type(screen, R.id.et_offline_clinic_content, "");
        // The dialogs shown so far are counted, so the check below sees whether publish opened any
        // new one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(screen, R.id.btn_offline_clinic_release);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Nothing is sent, and the screen stays open for input.
        assertFalse(screen.isFinishing());
    }
}
