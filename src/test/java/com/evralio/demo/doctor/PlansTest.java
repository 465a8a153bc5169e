/*
 * Checks the plan screen's two pager pages, the doctor's own plans and other doctors' plans for
 * one member, as well as the read-only plan detail. postPlan seeds plans through a direct HTTP
 * form post signed the way the app signs. MakePlanActivity is then started for a member ID, and
 * list finds a page's RecyclerView. row binds one row off-screen so its fields can be read and
 * clicked. The last test uses refreshAndScrollToTheEnd to show that a pull to refresh and an
 * end-of-list scroll together add no duplicate rows.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.LookPrescriptionDetailActivity;
import com.evralio.doctorpublic.activity.MakePlanActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.fragment.MyPlanFragment;
import com.evralio.doctorpublic.fragment.OthersPlanFragment;
import com.evralio.doctorpublic.util.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J28: a member's plans, the doctor's own and other doctors', and one plan opened read-only. */
public class PlansTest extends PatientsTestBase {

    /** Submits a plan the way the plan screen does (S, A, T in the URL, form field prescription). */
    static String postPlan(String token, String prescriptionJson) throws Exception {
        // Fresh on every call: the S signature is computed from this time and the secret key.
        String t = HttpUtils.getSystemTime();
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_DIAGNOSE_PLAN_12")
                + "?S=" + HttpUtils.encryption(secretKey, t) + "&A=" + appId + "&T=" + token;
        // FormBody form-encodes the JSON, so quotes and Chinese text reach the server intact in
        // the single prescription field.
        Request request = new Request.Builder().url(url)
                .post(new FormBody.Builder().add("prescription", prescriptionJson).build()).build();
        // The response is closed after its body is read. The body is returned whatever the status
        // code, so a refused upload shows only in later assertions.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The list of the pager's fragment of that type. */
    static RecyclerView list(MakePlanActivity a, Class<? extends Fragment> type) {
        // Only the fragments the manager holds at this moment are searched. The first instance of
        // the type wins, and its view must already exist.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.rv_my_patient_recyclerview);
        }
        // A page that is not there fails the test straight away instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Row position of the list, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // View type 0 assumes the adapter has one row layout. The holder is built apart from the
        // list's layout, so the row can be read even when it is not on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Any listeners the adapter sets on the item view come with it, so performClick on the
        // returned view acts like a tap in the list.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test public void myAndOthersPlansOfAMemberAndOneOpened() throws Exception {
        logIn("13800000001", "abc123");
        // Order 30001 belongs to member 20002, so this plan shows up as the doctor's own plan for
        // that member below.
        postPlan(UserInfo.getInstance().getToken(), "{\"orderID\":\"30001\",\"detail\":\"头晕乏力一周\","
                + "\"diagnosis\":\"眩晕\",\"dietary\":\"低盐\",\"sports\":\"太极拳\",\"note\":\"天麻10g\"}");

        MakePlanActivity plans = start(MakePlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakePlanActivity.class).putExtra("memberID", "20002"));
        RecyclerView mine = list(plans, MyPlanFragment.class);
        await(() -> mine.getAdapter().getItemCount() == 1);
        View row = row(mine, 0);
        // The plan was made just now, so its date is today's, formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.tv_time));
        assertEquals("头晕乏力一周", text(row, R.id.tv_complaint));

        click(plans, R.id.tv_guid2);
        // Tapping the second heading moves the pager to index 1, the other doctors' page.
        assertEquals(1, ((ViewPager) plans.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView others = list(plans, OthersPlanFragment.class);
        await(() -> others.getAdapter().getItemCount() == 1);
        row = row(others, 0);
        assertEquals("2025-12-10", text(row, R.id.tv_time));
        assertEquals("口干多饮两月", text(row, R.id.tv_complaint));

        row.performClick();
        Intent look = awaitNextStarted();
        assertEquals(LookPrescriptionDetailActivity.class.getName(), look.getComponent().getClassName());
        // 30101 is the order behind the other doctor's plan, passed on as a long extra.
        assertEquals(30101L, look.getLongExtra("orderID", 0));
        LookPrescriptionDetailActivity detail = start(LookPrescriptionDetailActivity.class, look);
        // The detail loads after the screen starts, so the test waits for the diagnosis to appear
        // before reading any field.
        await(() -> text(detail.getWindow().getDecorView(), R.id.et_diagnosis_content).length() > 0);
        View page = detail.getWindow().getDecorView();
        assertEquals("2型糖尿病，血糖控制欠佳", text(page, R.id.tv_disease_describe));
        assertEquals("口干多饮两月", text(page, R.id.et_main_tell_content));
        assertEquals("消渴（气阴两虚）", text(page, R.id.et_diagnosis_content));
        assertEquals("控制主食，少食甜", text(page, R.id.et_diet_intervene));
        assertEquals("饭后散步30分钟", text(page, R.id.et_exercise_intervene));
        assertEquals("黄芪30g 山药15g 麦冬10g", text(page, R.id.tv_input_remarks));
        // The commit button is GONE, which is what makes this screen read-only.
        assertEquals(View.GONE, page.findViewById(R.id.tv_prescription_commit).getVisibility());
    }

    /** Another member's plans stay out of the list; an order the server doesn't know is refused. */
    @Test public void onlyTheMembersPlansAndUnknownOrderRefused() throws Exception {
        logIn("13800000001", "abc123");
        String token = UserInfo.getInstance().getToken();
        postPlan(token, "{\"orderID\":\"30001\",\"detail\":\"头晕\",\"diagnosis\":\"眩晕\",\"note\":\"天麻10g\"}");
        // Order 30001 is member 20002's and 30002 is member 20003's. Only the second plan may
        // appear for 20003.
        postPlan(token, "{\"orderID\":\"30002\",\"detail\":\"失眠\",\"diagnosis\":\"不寐\",\"note\":\"酸枣仁15g\"}");

        MakePlanActivity plans = start(MakePlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakePlanActivity.class).putExtra("memberID", "20003"));
        RecyclerView mine = list(plans, MyPlanFragment.class);
        // The test waits for any row and then requires exactly one, so an extra row fails the test
        // instead of being waited past.
        await(() -> mine.getAdapter().getItemCount() > 0);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("失眠", text(row(mine, 0), R.id.tv_complaint));

        start(LookPrescriptionDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LookPrescriptionDetailActivity.class).putExtra("orderID", 39999L));
        // 39999 is an order the server does not know.
        awaitToast("操作失败：没有这个预约");
    }

    /** A scroll to a list's end while a pull to refresh loads asks for no page of its own: each plan shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachPlanOnce() throws Exception {
        logIn("13800000001", "abc123");
        postPlan(UserInfo.getInstance().getToken(), "{\"orderID\":\"30006\",\"detail\":\"头晕\",\"diagnosis\":\"眩晕\",\"note\":\"天麻10g\"}");
        refreshedOnce("20001", MyPlanFragment.class); // the doctor's own plan for 王建国
        refreshedOnce("20002", OthersPlanFragment.class); // another doctor's for 陈秀兰
    }

    /**
     * One stored plan starts as one row. If the end-of-list scroll during the refresh loaded a
     * page of its own, the same plan would be appended again and the count would read 2.
     */
    private static void refreshedOnce(String memberID, Class<? extends Fragment> type) throws Exception {
        MakePlanActivity plans = start(MakePlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakePlanActivity.class).putExtra("memberID", memberID));
        RecyclerView list = list(plans, type);
        await(() -> list.getAdapter().getItemCount() == 1);
        refreshAndScrollToTheEnd(fragment(plans, type).getView().findViewById(R.id.sl_swpe), list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
