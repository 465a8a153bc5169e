/*
 * Tests a patient's constitution-check screens: the latest check's page, the history list it
 * opens, and a single check's page. The pages render in WebViews, so the tests take the URL a view
 * loaded and check the text that fetch returns for that URL. The history is read through rowCount,
 * rowText and row. The scroll-while-refreshing case hands the list's ids and its expected count of
 * 2 to the shared helper.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.evralio.doctorpublic.activity.ConstitutionCheckDetailActivity;
import com.evralio.doctorpublic.activity.ConstitutionCheckRecordListActivity;
import com.evralio.doctorpublic.activity.NewConstitutionCheckDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J26: a patient's constitution checks: the latest one's page, the history, one check's page. */
public class ConstitutionChecksTest extends RecordsTestBase {

    /**
     * The member id travels as a String extra named "memberId".
     */
    private static NewConstitutionCheckDetailActivity openLatest(String memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewConstitutionCheckDetailActivity.class)
                .putExtra("memberId", memberId);
        return start(NewConstitutionCheckDetailActivity.class, intent);
    }

    @Test public void latestCheckThenHistoryOpensAnOlderCheck() throws Exception {
        logInDoctor();
        NewConstitutionCheckDetailActivity latest = openLatest("20003");
        WebView web = latest.findViewById(R.id.mConstitutionWebView);
        // The URL is set only once the check's data has arrived, so the test waits for it before
        // fetching the page.
        await(() -> loadedUrl(web) != null);
        String page = fetch(loadedUrl(web));
        assertTrue(page, page.contains("刘洋") && page.contains("检测日期：2026-01-13") && page.contains("体质：气郁质")
                && page.contains("调理建议：宜疏肝理气，规律作息，少熬夜"));

        click(latest, R.id.mConstitutionList);
        // The history button asks for the record list; startNext starts the activity that was
        // requested and returns it.
        RecyclerView list = startNext(ConstitutionCheckRecordListActivity.class).findViewById(R.id.mListView);
        // Two checks, newest first, each labelled with its measuring date.
        await(() -> rowCount(list) == 2);
        assertEquals("测量时间：2026-01-13", rowText(list, 0, R.id.mTime));
        assertEquals("测量时间：2025-12-20", rowText(list, 1, R.id.mTime));

        row(list, 1).findViewById(R.id.itemRoot).performClick();
        ConstitutionCheckDetailActivity check = startNext(ConstitutionCheckDetailActivity.class);
        // The older check's page carries its date and constitution but no advice line, unlike the
        // latest page.
        String checkPage = fetch(loadedUrl(check.findViewById(R.id.wb_shui_mian)));
        assertTrue(checkPage, checkPage.contains("检测日期：2025-12-20") && checkPage.contains("体质：气郁质")
                && !checkPage.contains("调理建议"));
    }

    @Test public void patientWithoutChecksIsTold() throws Exception {
        logInDoctor();
        NewConstitutionCheckDetailActivity latest = openLatest("20001");
        // Patient 20001 has no checks: the server's message is shown after 操作失败：, and the WebView
        // never loads a URL.
        awaitToast("操作失败：暂无体质检测记录");
        assertNull(loadedUrl(latest.findViewById(R.id.mConstitutionWebView)));
    }

    /** A scroll to the list's end while a pull to refresh loads asks for no page of its own: each check shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachCheckOnce() throws Exception {
        logInDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstitutionCheckRecordListActivity.class)
                .putExtra("memberId", "20003");
        View screen = start(ConstitutionCheckRecordListActivity.class, intent).getWindow().getDecorView();
        // Two is the number of checks the list must show after the refresh and the scroll.
        scrollToTheEndWhileRefreshing(screen, R.id.sl_swpe, R.id.mListView, 2);
    }
}
