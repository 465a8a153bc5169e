/*
 * Checks the group message page of the chat tab. It covers composing a message to followers picked
 * in FocusMemeberActivity, the sent list, resending, the refusals when followers, text or a valid
 * follower are missing, and paging during a refresh. Screens are chained by hand: each click's
 * intent is taken with awaitNextStarted and started. Because the activities are started
 * separately, results are handed back with receiveResult. Outcomes on the server are read from
 * stored(), and a class-level setup seeds a second doctor with more messages than one page.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.FocusMemeberActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.SendMsgContentActivity;
import com.evralio.doctorpublic.fragment.ShowMsgFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30: the sent group messages, composing one to picked followers, and resending one. */
public class GroupMessageTest extends AppTestBase {

    /** A second doctor has sent 31 messages, more than a page (30). */
    @BeforeClass public static void aDoctorWithMoreMessages() throws Exception {
        // The seeded state with a second doctor; 31 messages are added under plans for 10002.
        JsonObject state = seedAndASecondDoctor();
        JsonArray messages = new JsonArray();
        // 31 is one more than a page of 30, so reaching the end of the list needs a second page.
        for (int i = 0; i < 31; i++) {
            messages.add(JsonParser.parseString("{\"msgContent\":\"复诊提醒" + i + "\",\"createTime\":\"2026-01-05 09:00\",\"receiver\":[]}"));
        }
        state.add("stores", JsonParser.parseString("{\"plans\":{\"10002\":{\"messages\":" + messages + "}}}"));
        // The server is restarted so every test in the class sees this state.
        restartServer(state.toString(), data());
    }

    /** The chat tab's group message page of the main screen. */
    private static ShowMsgFragment groupMessages(MainActivity main) {
        click(main, R.id.tv_tab_chat);
        // idle(0) runs pending main-looper work so the tab switch attaches its fragment before the
        // lookup.
        idle(0);
        ShowMsgFragment f = find(main.getSupportFragmentManager(), ShowMsgFragment.class);
        if (f != null) return f;
        throw new AssertionError("no group message page");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The follower picker's list once loaded. */
    private static ListView followers(FocusMemeberActivity pick) throws InterruptedException {
        ListView list = pick.findViewById(R.id.country_lvcountry);
        // The seed has three followers; waiting for them ensures the adapter has rows before any
        // are tapped.
        await(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    private static void tapFollower(ListView list, int position) {
        // getView builds a fresh row rather than using a shown one, so the list need not be laid
        // out; the click goes to that row's root view.
        list.getAdapter().getView(position, null, list).findViewById(R.id.itemRootView).performClick();
    }

    /** Row position of the sent list, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder directly gives the row as the adapter binds it, with no
        // layout pass; view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Presses send and waits for the screen to close with RESULT_OK. */
    private static void send(SendMsgContentActivity compose) throws InterruptedException {
        click(compose, R.id.tv_send);
        // Sending waits on the server's reply; the screen finishes only after that reply.
        await(compose::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
    }

    @Test public void composeToPickedFollowersThenResend() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        ShowMsgFragment page = groupMessages(main);
        page.getView().findViewById(R.id.add_group_message).performClick();
        Intent composeRequest = awaitNextStarted();
        SendMsgContentActivity compose = start(SendMsgContentActivity.class, composeRequest);
        assertEquals("你将发送消息给0位朋友", text(compose.getWindow().getDecorView(), R.id.tv_send_member_number));

        click(compose, R.id.tv_choose_members);
        Intent pickRequest = awaitNextStarted();
        FocusMemeberActivity pick = start(FocusMemeberActivity.class, pickRequest);
        ListView list = followers(pick);
        ((CheckBox) pick.findViewById(R.id.confirm_select_all)).performClick();
        tapFollower(list, 0);
        tapFollower(list, 2);
        click(pick, R.id.tv_next);
        assertTrue(pick.isFinishing());
        // The picker's result goes back to compose with the request that started it, as
        // startActivityForResult would deliver it.
        shadowOf(compose).receiveResult(pickRequest, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("你将发送消息给2位朋友", text(compose.getWindow().getDecorView(), R.id.tv_send_member_number));

        type(compose, R.id.et_message, "明天上午门诊停诊");
        send(compose);
        // Main receives RESULT_OK for the compose request; the sent list is then awaited to show
        // the new message.
        shadowOf(main).receiveResult(composeRequest, Activity.RESULT_OK, null);
        RecyclerView sent = page.getView().findViewById(R.id.rv_chat_cantacts_recyclerview);
        await(() -> sent.getAdapter().getItemCount() == 1);
        View row = row(sent, 0);
        assertEquals("明天上午门诊停诊", text(row, R.id.tv_message_content));
        // The recipients' names are joined by a dot, in the order of the picked rows.
        assertEquals("陈秀兰.王建国", text(row, R.id.tv_names));
        assertEquals("2位收件人", text(row, R.id.tv_receive_member));
        // Only the date part is compared, so the check holds at any time of day.
        assertTrue(text(row, R.id.tv_receive_date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // the server handed the message to both patients
        ArrayList<String> to = new ArrayList<>();
        // Collect the recipients of every stored message from d10001 with this text.
        for (JsonElement e : stored().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if ("d10001".equals(m.get("from").getAsString()) && "明天上午门诊停诊".equals(m.get("text").getAsString())) {
                to.add(m.get("to").getAsString());
            }
        }
        // One stored message per recipient, p20002 before p20001.
        assertEquals(Arrays.asList("p20002", "p20001"), to);

        // Tapping the sent row opens compose prefilled with its recipients and text.
        row.performClick();
        Intent resendRequest = awaitNextStarted();
        SendMsgContentActivity resend = start(SendMsgContentActivity.class, resendRequest);
        assertEquals("你将发送消息给2位朋友", text(resend.getWindow().getDecorView(), R.id.tv_send_member_number));
        assertEquals("明天上午门诊停诊", text(resend.getWindow().getDecorView(), R.id.et_message));
        send(resend);
        shadowOf(main).receiveResult(resendRequest, Activity.RESULT_OK, null);
        // The resend adds a second entry instead of replacing the first.
        await(() -> sent.getAdapter().getItemCount() == 2);
    }

    /** The followers button opens the picker; its next step writes to the picked followers. */
    @Test public void followersButtonOpensTheMessageScreen() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        groupMessages(main).getView().findViewById(R.id.tv_focus_memeber).performClick();
        FocusMemeberActivity pick = start(FocusMemeberActivity.class, awaitNextStarted());
        followers(pick);
        // Without changes, next passes all three followers and opens compose itself, rather than
        // returning a result.
        click(pick, R.id.tv_next);
        Intent compose = awaitNextStarted();
        assertEquals(SendMsgContentActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(3, compose.getStringArrayListExtra("members").size());
        assertTrue(pick.isFinishing());
    }

    /** Nothing is sent without followers, without text, or to someone who no longer follows. */
    @Test public void sendRefusals() throws Exception {
        logIn("13800000001", "abc123");
        FocusMemeberActivity pick = start(FocusMemeberActivity.class);
        followers(pick);
        ((CheckBox) pick.findViewById(R.id.confirm_select_all)).performClick();
        // With the select-all box cleared nobody is picked, so next is refused and the picker
        // stays open.
        click(pick, R.id.tv_next);
        assertEquals("未选择患者", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        // Compose started without members refuses to send even with text.
        SendMsgContentActivity compose = start(SendMsgContentActivity.class);
        type(compose, R.id.et_message, "复诊提醒");
        click(compose, R.id.tv_send);
        assertEquals("请先选择好友", ShadowToast.getTextOfLatestToast());

        // p29999 is not a follower, so once the text check passes the server refuses the send with
        // code 99010.
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), SendMsgContentActivity.class)
                .putStringArrayListExtra("members", new ArrayList<>(Arrays.asList("p20001|p20001", "p29999|p29999")));
        SendMsgContentActivity resend = start(SendMsgContentActivity.class, gone);
        click(resend, R.id.tv_send);
        // Empty text is refused before anything is sent.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        type(resend, R.id.et_message, "复诊提醒");
        click(resend, R.id.tv_send);
        awaitToast("操作失败。CODE:99010");
        // After the failure the screen stays open.
        assertFalse(resend.isFinishing());
    }

    /** A scroll to the list's end while a pull to refresh loads asks for no page of its own: each message shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachMessageOnce() throws Exception {
        // This account is the second doctor, seeded with 31 messages; the shared helper is given
        // 30, the size of a page.
        View page = groupMessages(logIn("13800000002", "abc123").get()).getView();
        scrollToTheEndWhileRefreshing(page, R.id.swipe_refresh_widget, R.id.rv_chat_cantacts_recyclerview, 30);
    }
}
