/*
 * Tests a patient's report screens against a server that holds the data file plus one extra
 * patient added once for the class. The helpers open screens with the extras the app uses, read
 * rows through RecordsTestBase, and wait for a report's details to load. The tests walk from a
 * category to its report list, then to a report and its photo wall. They also switch to the by-day
 * order, check that a list's next page is requested once, open tongue pictures, and check that a
 * report belonging to another patient is refused. Each test logs in first.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.ConditionActivity;
import com.evralio.doctorpublic.activity.HealthTestActivity;
import com.evralio.doctorpublic.activity.InspectionReportDetailActivity;
import com.evralio.doctorpublic.activity.TimeReporterActivity;
import com.evralio.doctorpublic.activity.TonguePictureListActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.kangs.activity.PhotoWallActivity;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J23: a patient's inspection reports by function or by day, one report with its photos, tongue pictures. */
public class ReportsTest extends RecordsTestBase {

    /** The data file with one more patient (20009) who has 150 reports, one a day, so that the lists have more pages. */
    @BeforeClass public static void moreReports() throws Exception {
        // Patient 20009 gets 150 reports in category "1", with ids 49000 to 49149 and dates from
        // 2024-01-01 to 2024-05-29. That makes 150 distinct days, which gives the by-day list more
        // than one page.
        JsonObject data = data();
        for (int i = 0; i < 150; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("objectID", 49000 + i);
            r.addProperty("memberID", 20009);
            r.addProperty("categoryID", "1");
            r.addProperty("name", "血常规");
            r.addProperty("reportDate", LocalDate.of(2024, 1, 1).plusDays(i).toString());
            data.getAsJsonArray("reports").add(r);
        }
        // The server restarts with the seed state and the enlarged data, so every test in the
        // class sees patient 20009.
        restartServer(seed(), data);
    }

    /** The inspection reports of patient 20001, opened as the patient page opens them. */
    private static InspectionReportDetailActivity openReports() {
        // Both objectID and memberID carry the patient id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspectionReportDetailActivity.class)
                .putExtra("objectID", "20001").putExtra("memberID", "20001");
        return start(InspectionReportDetailActivity.class, intent);
    }

    private static RecyclerView list(android.app.Activity a) {
        return a.findViewById(R.id.rv_jc_report_recyclerview);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rowCount(list); i++) {
            names.add(rowText(list, i, R.id.tv_report_name));
        }
        return names;
    }

    private static ConditionActivity awaitReport() throws InterruptedException {
        ConditionActivity report = startNext(ConditionActivity.class);
        TextView time = report.findViewById(R.id.tv_time); // its label "检查时间:" until the report arrives
        // The label is longer only after the report's date has been appended, so this waits for
        // the report's reply.
        await(() -> time.getText().length() > "检查时间:".length());
        return report;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void byFunctionACategoryOpensItsReportsAndAReportItsPhotos() throws Exception {
        logInDoctor();
        RecyclerView categories = list(openReports());
        // The rows arrive with the server's reply, so the count is polled before the names are
        // read.
        await(() -> rowCount(categories) == 4);
        assertEquals(Arrays.asList("血液检查", "生化检查", "影像检查", "舌象"), names(categories));

        // Row 1 is the second category; its reports list shows each report by date in
        // tv_report_name.
        row(categories, 1).performClick();
        RecyclerView reports = list(startNext(TimeReporterActivity.class));
        await(() -> rowCount(reports) == 1);
        assertEquals("2025-11-20", rowText(reports, 0, R.id.tv_report_name));

        row(reports, 0).performClick();
        ConditionActivity report = awaitReport();
        assertEquals("检查报告", text(report, R.id.tv_title_text));
        assertEquals("检查时间:2025-11-20", text(report, R.id.tv_time));
        assertEquals("ALT 52 U/L，轻度升高", text(report, R.id.tv_bl_content));
        assertEquals("化验单／检验单（仅医生可见）", text(report, R.id.bottomTitle));
        LinearLayout photos = report.findViewById(R.id.gallery_id);
        assertEquals(2, photos.getChildCount());

        // The second of the two photos opens the wall at index 2 of 2, with a URL for each photo
        // in the mData extra.
        photos.getChildAt(1).performClick();
        PhotoWallActivity wall = startNext(PhotoWallActivity.class);
        ArrayList<String> urls = wall.getIntent().getStringArrayListExtra("mData");
        assertTrue(urls.get(0).endsWith("&objectID=70003"));
        assertTrue(urls.get(1).endsWith("&objectID=70004"));
        assertEquals("2/2", text(wall, R.id.photo_wall_index));
        // the data file's pictures are served from their files
        assertEquals(200, ProfileTest.getImage("GET_PHOTO_YIMG_36", UserInfo.getInstance().getToken(), "70004")[0]);
    }

    @Test public void byTimeADayOpensItsReports() throws Exception {
        logInDoctor();
        InspectionReportDetailActivity screen = openReports();
        RecyclerView days = list(screen);
        await(() -> rowCount(days) == 4);
        // tv_paixv switches the order, and its label then offers the by-function order. The wait
        // ends when the newest day is on top.
        click(screen, R.id.tv_paixv);
        await(() -> "2026-01-12".equals(rowText(days, 0, R.id.tv_report_name)));
        assertEquals(Arrays.asList("2026-01-12", "2026-01-08", "2026-01-05", "2025-11-20"), names(days));
        assertEquals("按功能分类", text(screen, R.id.tv_paixv));

        // Row 3 is 2025-11-20, the day with two reports.
        row(days, 3).performClick();
        RecyclerView ofDay = list(startNext(TimeReporterActivity.class));
        await(() -> rowCount(ofDay) == 2);
        assertEquals(Arrays.asList("血常规", "肝功能"), names(ofDay));

        row(ofDay, 0).performClick();
        ConditionActivity report = awaitReport();
        assertEquals("各项指标在正常范围", text(report, R.id.tv_bl_content));
        // This report has no photos, so the gallery stays empty.
        assertEquals(0, ((LinearLayout) report.findViewById(R.id.gallery_id)).getChildCount());
    }

    /** The list settles at its end twice before the next page has come, then that page's reply arrives. */
    private static void settleAtTheEndTwice(RecyclerView list) throws InterruptedException {
        // The list jumps to its last row and is idled; each tiny smooth scroll that is stopped at
        // once settles the list again at its end. awaitReplies then lets any page requests those
        // settles made come back.
        list.scrollToPosition(rowCount(list) - 1);
        idle(100);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        awaitReplies();
    }

    @Test public void aNextPageIsAskedForOnce() throws Exception {
        logInDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeReporterActivity.class)
                .putExtra("memberID", "20009").putExtra("categoryID", "1");
        RecyclerView reports = list(start(TimeReporterActivity.class, intent));
        // The first page holds 140 reports. Checking exactly 150 afterwards shows that the
        // remaining 10 arrived, and that the two settles did not add the page a second time.
        await(() -> rowCount(reports) == 140);
        settleAtTheEndTwice(reports);
        assertEquals(150, rowCount(reports));

        intent = new Intent(RuntimeEnvironment.getApplication(), InspectionReportDetailActivity.class)
                .putExtra("objectID", "20009").putExtra("memberID", "20009");
        InspectionReportDetailActivity screen = start(InspectionReportDetailActivity.class, intent);
        RecyclerView days = list(screen);
        // All of 20009's reports are in one category, so the by-function list has a single row.
        await(() -> rowCount(days) == 1);
        click(screen, R.id.tv_paixv);
        // By day, a page holds 20 rows; after the two settles the list must reach exactly 40.
        await(() -> rowCount(days) == 20);
        settleAtTheEndTwice(days);
        assertEquals(40, rowCount(days));
    }

    @Test public void tonguePicturesNewestFirstOpenOne() throws Exception {
        logInDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthTestActivity.class).putExtra("memberID", "20001");
        // The tongue picture entry is reached from the health test screen, opened for patient
        // 20001.
        click(start(HealthTestActivity.class, intent), R.id.tv_tongue_picture);
        RecyclerView tongues = list(startNext(TonguePictureListActivity.class));
        await(() -> rowCount(tongues) == 2);
        assertEquals(Arrays.asList("2026-01-12", "2026-01-08"), names(tongues));

        row(tongues, 0).performClick();
        ConditionActivity report = awaitReport();
        assertEquals("舌淡红，苔薄白", text(report, R.id.tv_bl_content));
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.gallery_id)).getChildCount());
    }

    /** A report id of another patient shows nothing of that report. */
    @Test public void aReportOfAnotherPatientIsRefused() throws Exception {
        logInDoctor();
        // Report 40002 does not belong to member 20001. The failure toast is expected, and neither
        // its content nor its date may appear on the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConditionActivity.class)
                .putExtra("reportID", "40002").putExtra("memberID", "20001");
        ConditionActivity report = start(ConditionActivity.class, intent);
        awaitToast("操作失败：无病历信息");
        assertFalse(text(report, R.id.tv_bl_content).contains("HbA1c"));
        assertFalse(text(report, R.id.tv_time).contains("2025-12-03"));
    }
}
