/*
 * Tests the Patients tab's member list against the test server: a member's row, the member's page
 * with profile fields, and the health-plan dialog. That dialog lists the member's consultations by
 * date and opens the plan of the one picked. The second test checks that a scroll to the end
 * during a pull to refresh does not add a duplicate row.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.demo.doctor.activity.PrescriptionDetailActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.SinglePatientDoctorListActivity;
import com.evralio.doctorpublic.fragment.MyMemberFragment;
import com.evralio.doctorpublic.widget.PrescriptionListDialog;

import java.util.Arrays;

import org.junit.Test;

/** J19: the Patients tab lists the paying members; a member's page and the list of their consultations to plan. */
public class MembersTest extends PatientsTestBase {

    @Test public void memberPageAndItsConsultationsToPlan() throws Exception {
        MainActivity main = openPatientsTab();
        // The member list lives in the MyMemberFragment inside the Patients tab.
        RecyclerView list = fragment(main, MyMemberFragment.class).getView().findViewById(R.id.rv_my_member_list_recyclerview);
        // The list loads asynchronously, so the test waits for its single member.
        await(() -> list.getAdapter().getItemCount() == 1);
        // rows(list) returns each row's text, so one string holds the name, the end date and the
        // membership kind.
        String row = rows(list).get(0);
        assertEquals(row, true, row.contains("王建国") && row.contains("2026-12-31") && row.contains("会员(月)"));

        list.getChildAt(0).performClick();
        Intent next = awaitNextStarted();
        assertEquals(SinglePatientDoctorListActivity.class.getName(), next.getComponent().getClassName());
        // The page is keyed by the member's user ID, "p20001".
        assertEquals("p20001", next.getStringExtra("userID"));

        SinglePatientDoctorListActivity page = start(SinglePatientDoctorListActivity.class, next);
        TextView name = page.findViewById(R.id.tv_member_name);
        // The page fills in after its request returns, so the test waits for the name before
        // reading the other fields.
        await(() -> "王建国".equals(name.getText().toString()));
        assertEquals("会员(月)", ((TextView) page.findViewById(R.id.tv_huiyuan)).getText().toString());
        assertEquals("男", ((TextView) page.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("体质：阴虚质", ((TextView) page.findViewById(R.id.tizhiTestResult)).getText().toString());

        // 健康方案: the member's held consultations, newest first; one opens the plan of that order
        click(page, R.id.tv_healthplan);
        // Idles so the dialog fragment shown by the click is committed before it is looked up by
        // tag.
        idle(0);
        PrescriptionListDialog dialog = (PrescriptionListDialog) page.getSupportFragmentManager().findFragmentByTag("PrescriptionListDialog");
        ListView dates = dialog.getView().findViewById(R.id.mListView);
        // The adapter is set only once the dates arrive, so both null and the count are checked.
        await(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("2026-01-05", "2025-12-20"), Arrays.asList(
                texts(dates.getAdapter().getView(0, null, dates)), texts(dates.getAdapter().getView(1, null, dates))));
        // Position 1 is the older consultation, 2025-12-20, whose order is 30003.
        dates.performItemClick(null, 1, 1);
        Intent plan = awaitNextStarted();
        assertEquals(PrescriptionDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(30003L, plan.getLongExtra("orderID", 0));
        // The plan screen gets the member ID as the string "20001".
        assertEquals("20001", plan.getStringExtra("memberId"));
    }

    /** A scroll to the list's end while a pull to refresh loads asks for no page of its own: the member shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsTheMemberOnce() throws Exception {
        View page = fragment(openPatientsTab(), MyMemberFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_my_member_list_recyclerview);
        await(() -> list.getAdapter().getItemCount() == 1);
        // refreshAndScrollToTheEnd drives both gestures; a second page loaded during the refresh
        // would show the member twice.
        refreshAndScrollToTheEnd(page.findViewById(R.id.swipe_refresh_widget), list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
