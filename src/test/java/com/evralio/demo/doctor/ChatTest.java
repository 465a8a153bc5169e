/*
 * Has patients post chat messages through the test server's HTTP relay, then checks the doctor's
 * recent-chats list, the chat screen and the messages the server stored. patientSays is the only
 * inbound path. sessionRow waits until the session list's adapter holds a row for an IM id and
 * binds that row fresh through getView. A clicked row launches an Intent, which is captured and
 * then started as the chat screen. Message rows are read the same way, by binding adapter
 * positions. The last test builds a SessionListAdapter by hand instead of going through the list
 * screen.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.core.adapter.ViewHolder;
import com.evralio.database.chat.bean.MemberChatSessionBean;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.adapter.SessionListAdapter;
import com.evralio.doctorpublic.fragment.ChatEvaluateFragment;
import com.evralio.doctorpublic.fragment.SessionListFragment;
import com.evralio.kangs.activity.ChatActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

/** J31: a patient's message reaches the doctor's recent chats; the doctor reads and answers it. */
public class ChatTest extends AppTestBase {

    /** A patient's app sends a chat message through the server's IM relay. */
    private static void patientSays(String from, String text) throws Exception {
        // Posts a form to /im/send with "to" fixed to "d10001", the IM id the chat screen later
        // receives as sendIMId.
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/im/send")
                .post(new FormBody.Builder().add("from", from).add("to", "d10001").add("text", text).build()).build();
        // try-with-resources closes the response; any status other than 200 fails the test at
        // once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static <F extends Fragment> F page(MainActivity main, Class<F> type) {
        // A missing fragment throws AssertionError naming the class, which reads better than a
        // later NullPointerException.
        F f = find(main.getSupportFragmentManager(), type);
        if (f != null) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The recent chats' row of the session with that IM id, bound as the list shows it; waits for it. */
    private static View sessionRow(ListView list, String imId) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a captured local.
        final View[] row = new View[1];
        await(() -> {
            // The adapter and its count are read again on each pass, so the wait works even before
            // the list has an adapter.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                String id = ((com.evralio.database.chat.bean.MemberChatSessionBean) list.getAdapter().getItem(i)).getSession_id();
                if (imId.equals(id)) {
                    // A null convertView makes the adapter bind a new row view; fields that are
                    // filled in later, such as the nickname, have to be awaited on it.
                    row[0] = list.getAdapter().getView(i, null, list);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test public void patientMessageShownReadAndAnswered() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_chat);
        ListView sessions = page(main, SessionListFragment.class).getView().findViewById(R.id.mListView);

        patientSays("p20001", "医生，我头晕好些了");
        View row = sessionRow(sessions, "p20001");
        // The nickname shows up after the row is bound, so it is awaited rather than asserted
        // straight away.
        await(() -> text(row, R.id.userNickName).equals("王建国"));
        assertEquals("医生，我头晕好些了", text(row, R.id.messageContent));
        assertEquals("1", text(row, R.id.unReadNum));

        // The click on the row's root opens the chat; the Intent carries the patient as
        // receiveIMId and the doctor as sendIMId.
        row.findViewById(R.id.mItemRoot).performClick();
        Intent open = awaitNextStarted();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p20001", open.getStringExtra("receiveIMId"));
        assertEquals("d10001", open.getStringExtra("sendIMId"));
        ChatActivity chat = start(ChatActivity.class, open);
        assertEquals("王建国", ((TextView) chat.findViewById(R.id.tv_title_text)).getText().toString());
        ListView messages = chat.findViewById(R.id.chat_list_view);
        // The opened chat holds just the one patient message, drawn as a left-side row with the
        // right-side layout hidden.
        assertEquals(1, messages.getAdapter().getCount());
        View first = messages.getAdapter().getView(0, null, messages);
        assertEquals("医生，我头晕好些了", text(first, R.id.chat_item_left_text));
        assertEquals(View.GONE, first.findViewById(R.id.chat_item_right_layout).getVisibility());

        type(chat, R.id.chat_input_text, "继续按时服药，一周后复诊");
        click(chat, R.id.chat_send_btn);
        // Row 1 is the doctor's reply after the patient's message; its status indicator going
        // hidden is taken as the sign that the send finished.
        await(() -> {
            View mine = messages.getAdapter().getView(1, null, messages);
            return mine.findViewById(R.id.chat_item_right_status).getVisibility() == View.GONE;
        });
        assertEquals("继续按时服药，一周后复诊",
                text(messages.getAdapter().getView(1, null, messages), R.id.chat_item_right_text));
        boolean relayed = false;
        for (JsonElement e : stored().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            // The |= keeps the flag set once any stored message matches the sender, the receiver
            // and the text.
            relayed |= "d10001".equals(m.get("from").getAsString()) && "p20001".equals(m.get("to").getAsString())
                    && "继续按时服药，一周后复诊".equals(m.get("text").getAsString());
        }
        assertTrue(relayed);

        // while the chat is open, the patient's next message shows at once
        patientSays("p20001", "好的，谢谢医生");
        // Three rows: the first patient message, the reply, and the new message.
        await(() -> messages.getAdapter().getCount() == 3);
        assertEquals("好的，谢谢医生", text(messages.getAdapter().getView(2, null, messages), R.id.chat_item_left_text));
    }

    /** Another patient's message while a chat is open is kept unread in its own session; reviews show none. */
    @Test public void otherSessionKeptUnreadAndNoReviews() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_chat);
        ListView sessions = page(main, SessionListFragment.class).getView().findViewById(R.id.mListView);
        patientSays("p20002", "血糖今天8.1");
        sessionRow(sessions, "p20002").findViewById(R.id.mItemRoot).performClick();
        ChatActivity chat = start(ChatActivity.class, awaitNextStarted());

        // Sent by a different patient while the chat with p20002 is open.
        patientSays("p20003", "还是睡不着");
        View other = sessionRow(sessions, "p20003");
        assertEquals("还是睡不着", text(other, R.id.messageContent));
        assertEquals("1", text(other, R.id.unReadNum));
        ListView messages = chat.findViewById(R.id.chat_list_view);
        // The open chat's last row is still p20002's message, so the other patient's message did
        // not land in this chat.
        assertEquals("血糖今天8.1",
                text(messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages), R.id.chat_item_left_text));

        main.findViewById(R.id.tv_evaluate).performClick();
        // The reviews tab is page 2 of the main ViewPager.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_viewpager)).getCurrentItem());
        assertEquals("暂无评价", ((TextView) ((android.view.ViewGroup) page(main, ChatEvaluateFragment.class).getView()).getChildAt(0)).getText().toString());
    }

    /** A patient without a head icon: the session's row, bound again from what the list keeps of them, opens the chat. */
    @Test public void sessionOfAPatientWithoutHeadIconOpensTheChat() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        // A standalone ListView serves only as the parent the rows are bound into.
        ListView list = new ListView(main);
        SessionListAdapter adapter = new SessionListAdapter(main, Arrays.asList(new MemberChatSessionBean("p20001", "p20001",
                "您好", System.currentTimeMillis(), 0, 0)), R.layout.sesstion_list_item) {{
            // The double-brace subclass calls setheadeImg during construction, before any getView,
            // giving that session the name the click is expected to pass on.
            setheadeImg("p20001", "王建国", "", new ViewHolder(main, list, R.layout.sesstion_list_item));
        }};
        adapter.getView(0, null, list).findViewById(R.id.mItemRoot).performClick();
        // The name the click passes to the chat screen is the one setheadeImg was given.
        assertEquals("王建国", awaitNextStarted().getStringExtra("receiveUserName"));
    }
}
