/*
 * Tests a patient's offline prescription list, opened directly by member ID after the doctor logs
 * in. Rows are newest first, and the older row opens the prescription screen with its report ID,
 * date, title, content and one image. The second test checks that a scroll to the end during a
 * refresh does not duplicate rows.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.ConditionActivity;
import com.evralio.doctorpublic.activity.ListPrecriptionAcitivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J27: a patient's offline prescriptions, newest first; a row opens the prescription. */
public class OfflinePrescriptionsTest extends RecordsTestBase {

    /**
     * An activity-level lookup for a TextView's text, used on the prescription screen.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void listOpensAPrescription() throws Exception {
        logInDoctor();
        // The list screen takes the member ID as the string extra memberID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPrecriptionAcitivity.class).putExtra("memberID", "20001");
        RecyclerView list = start(ListPrecriptionAcitivity.class, intent).findViewById(R.id.rv_my_patient_clinic);
        await(() -> rowCount(list) == 2);
        // Newest first: 2025-12-15 comes before 2025-10-08.
        assertEquals("检查日期：2025-12-15", rowText(list, 0, R.id.tv_content));
        assertEquals("检查日期：2025-10-08", rowText(list, 1, R.id.tv_content));

        row(list, 1).performClick();
        // startNext starts the screen the click asked for, so its own intent and views can be
        // read.
        ConditionActivity prescription = startNext(ConditionActivity.class);
        // The older row is report 45001.
        assertEquals("45001", prescription.getIntent().getStringExtra("reportID"));
        TextView time = prescription.findViewById(R.id.tv_time);
        // The screen fills in after loading, so the test waits for the date before reading the
        // other fields.
        await(() -> "检查时间:2025-10-08".equals(time.getText().toString()));
        assertEquals("线下处方", text(prescription, R.id.tv_title_text));
        assertEquals("线下处方（仅医生可见）", text(prescription, R.id.bottomTitle));
        assertEquals("天麻钩藤饮加减，7剂，水煎服，日一剂", text(prescription, R.id.tv_bl_content));
        // The gallery holds one child, matching the prescription's single picture.
        assertEquals(1, ((LinearLayout) prescription.findViewById(R.id.gallery_id)).getChildCount());
    }

    /** A scroll to the list's end while a pull to refresh loads asks for no page of its own: each row shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachRowOnce() throws Exception {
        logInDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPrecriptionAcitivity.class).putExtra("memberID", "20001");
        View screen = start(ListPrecriptionAcitivity.class, intent).getWindow().getDecorView();
        // The helper pulls the swipe layout while scrolling the list to its end, then expects
        // exactly 2 rows.
        scrollToTheEndWhileRefreshing(screen, R.id.sl_swpe, R.id.rv_my_patient_clinic, 2);
    }
}
