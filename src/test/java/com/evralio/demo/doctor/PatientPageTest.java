/*
 * Drives the patient page and the condition summary under Robolectric: each test starts from a
 * completed login, starts the screen with the extras a caller would pass, waits for its reports
 * list to fill, then checks the shown fields and the intent that a tap on a report starts. The
 * order ID chooses which stored order, and so which patient, the server answers with. Order 30001
 * is a non-member patient, 30003 a paying member, and 99999 an order the server has no record of,
 * which the page reports in a toast.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.ConditionActivity;
import com.evralio.doctorpublic.activity.InspectionReportDetailActivity;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.activity.StatusIllessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J22: the patient page of an order and its condition summary, with the reports of the order's patient. */
public class PatientPageTest extends PatientsTestBase {

    /**
     * Every screen below needs a logged-in doctor, so the login runs before each test and waits
     * for the screen it leads to before the test starts its own.
     */
    @Before public void logInFirst() throws InterruptedException {
        submitLogin("13800000001", "abc123");
        awaitNextStarted();
    }

    /** The patient page as a consultation record's row opens it. */
    private static PatientDataAcitvity patientPage(long orderID, long memberID, String userID, String tel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDataAcitvity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // orderID and memberID go in as long extras and userID and tel as strings. Android's typed
        // getters return their default when the stored type differs, so these types must match
        // what the page reads.
        intent.putExtra("orderID", orderID);
        intent.putExtra("tel", tel);
        intent.putExtra("memberID", memberID);
        intent.putExtra("userID", userID);
        return start(PatientDataAcitvity.class, intent);
    }

    /**
     * Assumes the id belongs to a TextView; any other view makes the cast fail.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void patientPageShowsTheOrdersPatientAndReports() throws Exception {
        PatientDataAcitvity page = patientPage(30001L, 20002L, "p20002", "13900000002");
        ListView reports = page.findViewById(R.id.listview_reporter);
        // Only the report count is awaited. The field checks below rely on the member data being
        // filled by the time the list is.
        await(() -> reports.getAdapter().getCount() == 1);
        assertEquals("陈秀兰", text(page, R.id.tv_member_name));
        assertEquals("女", text(page, R.id.tv_gender));
        // INVISIBLE rather than GONE, so the label keeps its space for this non-member order;
        // compare the VISIBLE label in memberLabelAndUnknownOrder.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_huiyuan).getVisibility());
        assertEquals("2型糖尿病，血糖控制欠佳", text(page, R.id.tv_evaluate_content));
        assertEquals("无", text(page, R.id.tv_evaluate_content2));
        assertEquals("阑尾切除术（2003年）", text(page, R.id.tv_evaluate_content3));
        assertEquals("母亲糖尿病", text(page, R.id.tv_evaluate_content4));
        assertEquals("体质：气虚质", text(page, R.id.tizhiTestResult));
        assertEquals("糖化血红蛋白", texts(reports.getAdapter().getView(0, null, reports)));

        // No row view is passed, only position 0. The ListView still calls its item-click listener
        // with that position.
        reports.performItemClick(null, 0, 0);
        Intent next = awaitNextStarted();
        assertEquals(ConditionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("40002", next.getStringExtra("reportID"));
        // The page received memberID as the long 20002L and passes it on as the string "20002".
        assertEquals("20002", next.getStringExtra("memberID"));
    }

    /** A paying member's order shows the member label; an order the server doesn't know is reported. */
    @Test public void memberLabelAndUnknownOrder() throws Exception {
        PatientDataAcitvity member = patientPage(30003L, 20001L, "p20001", "13900000001");
        // Here the member's name is what gets awaited, not the reports list.
        await(() -> "王建国".equals(text(member, R.id.tv_member_name)));
        assertEquals("会员(月)", text(member, R.id.tv_huiyuan));
        assertEquals(View.VISIBLE, member.findViewById(R.id.tv_huiyuan).getVisibility());

        // The second page is not kept: only the failure toast is checked.
        patientPage(99999L, 20001L, "p20001", "13900000001");
        awaitToast("操作失败：订单不存在");
    }

    /** The condition summary as the home page opens it: the four histories and the reports, then all reports. */
    @Test public void conditionSummary() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusIllessActivity.class);
        intent.putExtra("orderID", 30004L);
        // Unlike patientPage, memberID is put as a String here, which is how this summary screen
        // is given it.
        intent.putExtra("memberID", "20002");
        intent.putExtra("userID", "p20002");
        StatusIllessActivity summary = start(StatusIllessActivity.class, intent);
        ListView reports = summary.findViewById(R.id.listview_reporter);
        await(() -> reports.getAdapter().getCount() == 1);
        assertEquals("2型糖尿病，血糖控制欠佳", text(summary, R.id.tv_evaluate_content));
        assertEquals("无", text(summary, R.id.tv_evaluate_content2));
        assertEquals("阑尾切除术（2003年）", text(summary, R.id.tv_evaluate_content3));
        assertEquals("母亲糖尿病", text(summary, R.id.tv_evaluate_content4));
        assertEquals("糖化血红蛋白", texts(reports.getAdapter().getView(0, null, reports)));

        click(summary, R.id.tv_reporter);
        Intent next = awaitNextStarted();
        assertEquals(InspectionReportDetailActivity.class.getName(), next.getComponent().getClassName());
        // Both objectID and memberID carry the member's ID, 20002.
        assertEquals("20002", next.getStringExtra("objectID"));
        assertEquals("20002", next.getStringExtra("memberID"));
    }
}
