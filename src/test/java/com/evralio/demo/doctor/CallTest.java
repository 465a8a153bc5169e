/*
 * Drives the doctor app's video call screen and network phone screen under Robolectric, with idle
 * steps between the timed status texts each screen shows. Every test logs in as the doctor first,
 * then builds the call screen from an Intent carrying the patient's extras and checks what it
 * displays. The logged cases end in logOnLeaving, which tears the activity down and reads back the
 * newest call log from the server's stored JSON. Those logs sit under the plan "10001", the value
 * the tests also expect as the log's userID.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.NetWorkPhoneActivity;
import com.evralio.doctorpublic.activity.VideoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J32: a video call and a network phone call to a patient, each leaving its call log on the server. */
public class CallTest extends AppTestBase {

    /**
     * Reads the text of the view with that id; a missing view or a view that is not a TextView
     * throws, which fails the test.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms the hang-up dialog. */
    private static void confirmHangUp() {
        // Clicks the confirm button of the dialog shown last, so it must follow the hang-up click
        // that opens the dialog; with no dialog shown, getLatestDialog yields null and this
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.down_line_exit).performClick();
    }

    /** Leaves the closed call screen and returns the call log the server stored last. */
    private static JsonObject logOnLeaving(ActivityController<? extends Activity> call) throws Exception {
        // The count is taken before teardown because the log is sent on leaving; waiting for the
        // size to pass it ignores any log already stored, including ones from earlier tests.
        int before = logs().size();
        // Pause, stop and destroy run in lifecycle order, and the new log is expected to reach the
        // server during this teardown.
        call.pause().stop().destroy();
        await(() -> {
            try {
                // The await condition cannot throw checked exceptions, so a failure while reading
                // the store is rethrown unchecked.
                return logs().size() > before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The newest entry is the last one in the array, taken to be the one this teardown added.
        return logs().get(logs().size() - 1).getAsJsonObject();
    }

    private static JsonArray logs() throws Exception {
        // A missing plans object, plan "10001" or logs array each give an empty array, so before
        // the first call the count is 0 rather than an error.
        JsonObject plans = stored().getAsJsonObject("stores").getAsJsonObject("plans");
        return plans == null || !plans.has("10001") || !plans.getAsJsonObject("10001").has("logs")
                ? new JsonArray() : plans.getAsJsonObject("10001").getAsJsonArray("logs");
    }

    /**
     * The video status goes in order from calling to connected-and-waiting, and then the video
     * layout replaces the connection layout once the patient has answered.
     */
    @Test public void videoCallAnsweredHungUpAndLogged() throws Exception {
        logIn("13800000001", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("userId", "p20001").putExtra("tel", "13900000001")
                .putExtra("userNickName", "王建国").putExtra("headId", 0L);
        ActivityController<VideoActivity> call = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = call.get();
        assertEquals("王建国", text(video, R.id.userName));
        idle(0);
        assertEquals("正在呼叫对方，请稍候...", text(video, R.id.pageStatusMessage));
        idle(500);
        assertEquals("连接成功，等待对方接听...", text(video, R.id.pageStatusMessage));
        idle(1500);
        assertEquals(android.view.View.VISIBLE, video.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(android.view.View.GONE, video.findViewById(R.id.connectionLayout).getVisibility());

        // Hanging up takes the button click plus the dialog's confirmation; the status then reads
        // call ended, and after a further 3000 of idle the screen finishes with RESULT_OK.
        click(video, R.id.mCanCelVideo);
        confirmHangUp();
        idle(0);
        assertEquals("通话结束", text(video, R.id.pageStatusMessage));
        idle(3000);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

        JsonObject log = logOnLeaving(call);
        assertEquals("doctor", log.get("appName").getAsString());
        assertEquals("Android", log.get("os").getAsString());
        assertEquals("10001", log.get("userID").getAsString());
        String description = log.get("description").getAsString();
        // The description must open with the flow-start marker, record the answer and, after
        // trimming, close with the flow-end marker, so a single log covers the whole call.
        assertTrue(description, description.startsWith("VA流程开启"));
        assertTrue(description, description.contains("视频连接成功，对方已接听"));
        assertTrue(description, description.trim().endsWith("VA流程结束"));
    }

    /** From a video call the doctor switches to the patient's phone once the video is released. */
    @Test public void videoSwitchedToPhone() throws Exception {
        logIn("13800000001", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("userId", "p20002").putExtra("tel", "13900000002")
                .putExtra("userNickName", "陈秀兰").putExtra("headId", 0L);
        VideoActivity video = start(VideoActivity.class, intent);
        idle(500);
        // The switch is pressed 500 into the call, before any answer; the video ends first, the
        // phone status appears only 3000 later, and the call is in progress 2000 after that.
        click(video, R.id.callTellBtn);
        idle(0);
        assertEquals("通话结束", text(video, R.id.pageStatusMessage));
        idle(3000);
        assertEquals("云医通平台呼叫患者中...", text(video, R.id.pageStatusMessage));
        idle(2000);
        assertEquals("通话中···", text(video, R.id.pageStatusMessage));
        assertFalse(video.isFinishing());
    }

    @Test public void phoneCallAnsweredHungUpAndLogged() throws Exception {
        logIn("13800000001", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetWorkPhoneActivity.class)
                .putExtra("tel", "13900000003").putExtra("name", "刘洋").putExtra("headId", 0L);
        ActivityController<NetWorkPhoneActivity> call = Robolectric.buildActivity(NetWorkPhoneActivity.class, intent).setup();
        NetWorkPhoneActivity phone = call.get();
        assertEquals("刘洋", text(phone, R.id.tv_name));
        idle(0);
        assertEquals("康大白平台呼叫患者中...", text(phone, R.id.notice_tips));
        idle(2000);
        assertEquals("通话中", text(phone, R.id.notice_tips));

        click(phone, R.id.hand_up_before);
        confirmHangUp();
        // Checked without idling, because the confirm click sets this status at once.
        assertEquals("通话已挂断", text(phone, R.id.notice_tips));
        idle(3000);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        String description = logOnLeaving(call).get("description").getAsString();
        // The patient's name and number come from the Intent's extras, placed on the line after
        // the label.
        assertTrue(description, description.contains("患者信息如下：\n姓名:刘洋    电话:13900000003"));
        assertTrue(description, description.contains("医生确认挂断电话"));
    }

    /** Without a number no call is placed; the screen closes and still logs why. */
    @Test public void phoneCallWithoutNumber() throws Exception {
        logIn("13800000001", "abc123");
        // There is no "tel" extra, and setup alone is enough for the toast and the finish, which
        // both happen while the screen is created.
        ActivityController<NetWorkPhoneActivity> call = Robolectric.buildActivity(NetWorkPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetWorkPhoneActivity.class).putExtra("name", "刘洋")).setup();
        assertEquals("无法拨打电话，请稍后重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(call.get().isFinishing());
        assertTrue(logOnLeaving(call).get("description").getAsString().contains("电话号码是空，退出页面。"));
    }
}
