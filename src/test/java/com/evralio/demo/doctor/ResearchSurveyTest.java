/*
 * Tests the research survey screens against a server whose state is the seed, plus a second doctor
 * with 30 projects under review. ownProjects reads doctor 10001's stored projects from the server.
 * rowTitled finds a list row by its bound title using FinanceTest's helpers, and fill types the
 * form's four fields. The tests cover the list, submitting a project and the list refresh after
 * the success page, an incomplete form, a published project's web page, and a refresh racing with
 * a scroll to the end.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.evralio.doctorpublic.activity.ScientificReportActivity;
import com.evralio.doctorpublic.activity.ScientificResearchActivity;
import com.evralio.doctorpublic.activity.ScientificSuccessActivity;
import com.evralio.doctorpublic.activity.ScientificWebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J37: research surveys: the list, submitting one (unpublished until reviewed), and a published one's page. */
public class ResearchSurveyTest extends AppTestBase {

    /** A second doctor has sent 30 projects for review: with the published one, more than a page (30). */
    @BeforeClass public static void aDoctorWithMoreProjects() throws Exception {
        // Projects 82001 to 82030 are named 调查0 to 调查29, all with status AUDIT.
        JsonObject state = seedAndASecondDoctor();
        JsonArray projects = new JsonArray();
        for (int i = 0; i < 30; i++) {
            projects.add(JsonParser.parseString("{\"projectID\":\"" + (82001 + i) + "\",\"name\":\"调查" + i + "\",\"status\":\"AUDIT\"}"));
        }
        // The store keys projects by doctor id; 10002 is the second doctor. Gson's add replaces
        // any stores entry already in the state.
        state.add("stores", JsonParser.parseString("{\"me\":{\"projects\":{\"10002\":" + projects + "}}}"));
        restartServer(state.toString(), data());
    }

    private static JsonArray ownProjects() throws Exception {
        JsonObject me = stored().getAsJsonObject("stores").getAsJsonObject("me");
        // This gives an empty array when there is no store or no projects yet, so size() works
        // before the first submission.
        return me == null || !me.has("projects") ? new JsonArray() : me.getAsJsonObject("projects").getAsJsonArray("10001");
    }

    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The row is bound by its adapter; if no title matches, null is returned, which lets
            // callers poll until the row appears.
            View row = FinanceTest.row(list, i);
            if (title.equals(FinanceTest.text(row, R.id.tv_title))) {
                return row;
            }
        }
        return null;
    }

    private static ScientificReportActivity fill(ScientificReportActivity report, String peoples) {
        type(report, R.id.et_project_name, "糖尿病饮食干预研究");
        type(report, R.id.et_project_company, "人民医院内分泌科");
        type(report, R.id.et_projecter, "李医生");
        type(report, R.id.et_project_peoples, peoples);
        return report;
    }

    @Test public void submitASurveyThenSeeItAwaitingReview() throws Exception {
        logIn("13800000001", "abc123");
        ScientificResearchActivity research = start(ScientificResearchActivity.class);
        RecyclerView list = research.findViewById(R.id.listview_scientific_research);
        await(() -> list.getAdapter().getItemCount() > 0);
        View published = rowTitled(list, "中医体质与失眠关系调查");
        // A published row shows its participant count and hides the review marker.
        assertEquals("128人参与调查", FinanceTest.text(published, R.id.tv_pepolenum));
        assertEquals(View.GONE, published.findViewById(R.id.audit).getVisibility());

        click(research, R.id.img_send_project);
        Intent next = awaitNextStarted();
        assertEquals(ScientificReportActivity.class.getName(), next.getComponent().getClassName());
        ScientificReportActivity report = fill(start(ScientificReportActivity.class, next), "200");
        click(report, R.id.btn_confirm);
        awaitToast("提交成功");
        next = awaitNextStarted();
        assertEquals(ScientificSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success page is told to refresh, which the refresh check below depends on.
        assertTrue(next.getBooleanExtra("isRefresh", false));
        // The newest submission is last; the company field is stored as description.
        JsonObject stored = ownProjects().get(ownProjects().size() - 1).getAsJsonObject();
        assertEquals("糖尿病饮食干预研究", stored.get("name").getAsString());
        assertEquals("李医生", stored.get("personInCharge").getAsString());
        assertEquals("人民医院内分泌科", stored.get("description").getAsString());

        // leaving the success page refreshes the list below it: the new project waits for review
        ScientificSuccessActivity success = start(ScientificSuccessActivity.class, next);
        // The count is taken before leaving the success page, so exactly one new row is expected.
        int before = list.getAdapter().getItemCount();
        click(success, R.id.rl_back);
        await(() -> list.getAdapter().getItemCount() == before + 1);
        // The new project is first, shows the review marker and hides the count. Clicking it opens
        // the success page, not a web page.
        View mine = FinanceTest.row(list, 0);
        assertEquals("糖尿病饮食干预研究", FinanceTest.text(mine, R.id.tv_title));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.audit).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_pepolenum).getVisibility());
        mine.findViewById(R.id.itemRoot).performClick();
        assertEquals(ScientificSuccessActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }

    /** Any empty field sends nothing. */
    @Test public void incompleteFormSendsNothing() throws Exception {
        logIn("13800000001", "abc123");
        int before = ownProjects().size();
        ScientificReportActivity report = fill(start(ScientificReportActivity.class), "");
        // Leftover toasts and started screens from logging in are cleared, so that the null checks
        // below see only what the click causes; the empty loop drains the started-activity queue.
        ShadowToast.reset(); // the main screen's own replies
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        click(report, R.id.btn_confirm);
        // Idling, sleeping and idling again give any request the click might send time to be
        // answered before nothing is asserted.
        idle(500);
        Thread.sleep(300);
        idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(before, ownProjects().size());
    }

    @Test public void publishedProjectOpensItsPage() throws Exception {
        logIn("13800000001", "abc123");
        ScientificResearchActivity research = start(ScientificResearchActivity.class);
        RecyclerView list = research.findViewById(R.id.listview_scientific_research);
        await(() -> rowTitled(list, "中医体质与失眠关系调查") != null);
        rowTitled(list, "中医体质与失眠关系调查").findViewById(R.id.itemRoot).performClick();
        Intent next = awaitNextStarted();
        assertEquals(ScientificWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("80001", next.getStringExtra("projectID"));
        ScientificWebViewActivity page = start(ScientificWebViewActivity.class, next);
        // The URL the web view last loaded must carry the project id; the page is then fetched
        // directly and checked for its title, leader and count.
        String url = shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl();
        assertTrue(url, url.contains("&projectID=80001"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = r.body().string();
            assertEquals(200, r.code());
            assertTrue(html, html.contains("中医体质与失眠关系调查") && html.contains("张教授") && html.contains("128人参与调查"));
        }
    }

    /** A scroll to the list's end while a pull to refresh loads asks for no page of its own: each project shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachProjectOnce() throws Exception {
        // The second doctor's 30 projects under review plus the published one fill more than one
        // page of 30.
        logIn("13800000002", "abc123");
        View screen = start(ScientificResearchActivity.class).getWindow().getDecorView();
        scrollToTheEndWhileRefreshing(screen, R.id.sl_swpe, R.id.listview_scientific_research, 30);
    }
}
