/*
 * Tests a patient's sleep-check screens on top of the RecordsTestBase helpers. Member 20003 has
 * two checks on the server and member 20001 has none. The first test reads the list, opens the
 * older report and then its curve page. Report and curve pages are fetched again by their loaded
 * URL so that their HTML can be searched for the values shown. The empty case checks the curve
 * screen's error toast and spinner, and the last test hands the list to
 * scrollToTheEndWhileRefreshing with the expected row count.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.evralio.doctorpublic.activity.SleepChechDetailActivity;
import com.evralio.doctorpublic.activity.SleepCheckRecordActivity;
import com.evralio.doctorpublic.activity.SleepCurveDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J25: a patient's sleep checks: the list, one report's page, the curve's page. */
public class SleepChecksTest extends RecordsTestBase {

    @Test public void listOpensAReportThenTheCurve() throws Exception {
        logInDoctor();
        // The memberId extra selects the patient whose checks the list loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepCheckRecordActivity.class).putExtra("memberId", "20003");
        RecyclerView list = start(SleepCheckRecordActivity.class, intent).findViewById(R.id.mListView);
        // Rows are bound only after the server's reply, so the test waits until both are present.
        await(() -> rowCount(list) == 2);
        // The list is ordered newest first: the later measurement date is row 0.
        assertEquals("测量时间：2026-01-12", rowText(list, 0, R.id.mTime));
        assertEquals("测量时间：2026-01-08", rowText(list, 1, R.id.mTime));

        // Row 1, the older check, is tapped through its itemRoot view, and startNext starts the
        // activity that tap asked for.
        row(list, 1).findViewById(R.id.itemRoot).performClick();
        SleepChechDetailActivity report = startNext(SleepChechDetailActivity.class);
        // The report WebView's URL is fetched again so the page's text can be checked for the
        // patient's name, date and sleep figures.
        String page = fetch(loadedUrl(report.findViewById(R.id.wb_shui_mian)));
        assertTrue(page, page.contains("刘洋") && page.contains("检测日期：2026-01-08") && page.contains("睡眠评分：62")
                && page.contains("总睡眠时长：5小时30分") && page.contains("深睡时长：0小时55分"));

        click(report, R.id.tv_shuimian_graph);
        SleepCurveDetailActivity curve = startNext(SleepCurveDetailActivity.class);
        WebView web = curve.findViewById(R.id.wb_shui_mian);
        // The curve page's URL is set only after its data arrives, so the test waits for it before
        // fetching.
        await(() -> loadedUrl(web) != null);
        String curvePage = fetch(loadedUrl(web));
        // On the curve page the older check's table row must come before the newer one, the
        // reverse of the list; older > 0 requires both rows to exist, and newer > older fixes
        // their order.
        int older = curvePage.indexOf("<td>2026-01-08</td><td>62</td>");
        int newer = curvePage.indexOf("<td>2026-01-12</td><td>71</td>");
        assertTrue(curvePage, older > 0 && newer > older);
    }

    /** A patient without sleep checks: an empty list, and the curve says so and stops its spinner. */
    @Test public void noSleepCheckNoCurve() throws Exception {
        logInDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepCheckRecordActivity.class).putExtra("memberId", "20001");
        start(SleepCheckRecordActivity.class, intent);
        Intent curveIntent = new Intent(RuntimeEnvironment.getApplication(), SleepCurveDetailActivity.class).putExtra("memberId", "20001");
        SleepCurveDetailActivity curve = start(SleepCurveDetailActivity.class, curveIntent);
        // With no checks, the server's error message is shown as a toast, the spinner must be GONE
        // and no URL may have been loaded into the WebView.
        awaitToast("操作失败：暂无睡眠检测记录");
        assertEquals(View.GONE, curve.findViewById(R.id.progress_bar).getVisibility());
        assertNull(loadedUrl(curve.findViewById(R.id.wb_shui_mian)));
    }

    /** A scroll to the list's end while a pull to refresh loads asks for no page of its own: each check shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachCheckOnce() throws Exception {
        logInDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepCheckRecordActivity.class).putExtra("memberId", "20003");
        View screen = start(SleepCheckRecordActivity.class, intent).getWindow().getDecorView();
        // The 2 is the number of rows expected after the scroll during a refresh, the same two
        // checks the first test sees.
        scrollToTheEndWhileRefreshing(screen, R.id.sl_swpe, R.id.mListView, 2);
    }
}
