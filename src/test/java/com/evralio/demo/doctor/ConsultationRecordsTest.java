/*
 * Tests the Patients tab's consultation records and its bookings in progress. records() switches
 * to the records page and returns its list. Each test then waits for the expected adapter count
 * before reading the rows as strings, whose texts are joined with "|": 11 items for the records
 * and 7 for the bookings. The search test types a name and sends it through the editor action,
 * toggles the plan filter, and clears the search. The other tests recreate the main screen, or
 * refresh while scrolling, and check that no record shows twice.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.fragment.AboutToInquiryFragment;
import com.evralio.doctorpublic.fragment.InquiryRecordFragment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J20: the Patients tab's consultation records (search by name, plan filter) and the bookings in progress. */
public class ConsultationRecordsTest extends PatientsTestBase {

    private static RecyclerView records(MainActivity main) throws InterruptedException {
        click(main, R.id.tv_group_list);
        return fragment(main, InquiryRecordFragment.class).getView().findViewById(R.id.recycler_single_visit);
    }

    @Test public void recordsByDayNewestFirstAndARowOpensThePatient() throws Exception {
        MainActivity main = openPatientsTab();
        RecyclerView list = records(main);
        // 11 items: 5 day headers and 6 consultations.
        await(() -> list.getAdapter().getItemCount() == 11);
        List<String> shown = rows(list);
        // Today's consultation is compared only up to "|时间", because its time is not fixed in the
        // seed data.
        assertEquals(Arrays.asList(LocalDate.now() + "|预约的患者(1)", "已咨询|未开处方|刘洋"),
                Arrays.asList(shown.get(0), shown.get(1).substring(0, shown.get(1).indexOf("|时间"))));
        assertEquals(Arrays.asList(
                "2026-01-06|预约的患者(1)", "已过期|未开处方|刘洋|时间:  09:00-09:15",
                "2026-01-05|预约的患者(1)", "已咨询|未开处方|王建国|时间:  09:30-09:45",
                "2025-12-28|预约的患者(1)", "过期已咨询|未开处方|刘洋|时间:  14:00-14:15",
                "2025-12-20|预约的患者(2)", "已咨询|王建国|时间:  10:00-10:15", "已咨询|未开处方|陈秀兰|时间:  10:15-10:30"),
                shown.subList(2, 11));

        // Child 5 is the consultation under the third header. It is picked by child index, which
        // matches the adapter position only because rows 0 to 5 are all laid out.
        list.getChildAt(5).performClick();
        Intent next = awaitNextStarted();
        assertEquals(PatientDataAcitvity.class.getName(), next.getComponent().getClassName());
        assertEquals(30006L, next.getLongExtra("orderID", 0));
        assertEquals(20001L, next.getLongExtra("memberID", 0));
        assertEquals("p20001", next.getStringExtra("userID"));
        assertEquals("13900000001", next.getStringExtra("tel"));
    }

    /** The name goes out re-encoded (UTF-8 bytes as Latin-1) and finds its rows; the box keeps filtering; clearing shows all. */
    @Test public void searchByNameAndThePlanFilter() throws Exception {
        MainActivity main = openPatientsTab();
        RecyclerView list = records(main);
        await(() -> list.getAdapter().getItemCount() == 11);
        InquiryRecordFragment page = fragment(main, InquiryRecordFragment.class);
        EditText search = page.getView().findViewById(R.id.mSearchET);
        // Searching a name that matches one patient leaves 4 items: 2 day headers and 2
        // consultations.
        search.setText("王建");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> list.getAdapter().getItemCount() == 4);
        List<String> found = rows(list);
        assertEquals("已咨询|未开处方|王建国|时间:  09:30-09:45", found.get(1));
        assertEquals("已咨询|王建国|时间:  10:00-10:15", found.get(3));

        // 指定模板: only the consultations whose plan was written
        page.getView().findViewById(R.id.choose_none_plan).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("2025-12-20|预约的患者(1)", "已咨询|王建国|时间:  10:00-10:15"), rows(list));

        Thread.sleep(600); // the screen ignores a second search within 500 ms
        // A name found in no record empties the list to 0 items.
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> list.getAdapter().getItemCount() == 0);

        // Clearing drops the name but keeps the plan filter, so 2 items come back; tapping the
        // filter again turns it off and restores all 11.
        page.getView().findViewById(R.id.clearBtn).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        page.getView().findViewById(R.id.choose_none_plan).performClick();
        await(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test public void bookingsInProgress() throws Exception {
        MainActivity main = openPatientsTab();
        // The records page is shown first; the tab button then switches to the bookings page.
        records(main);
        click(main, R.id.tv_preask_clinic);
        RecyclerView list = fragment(main, AboutToInquiryFragment.class).getView().findViewById(R.id.recycler_single_visit);
        // 7 items: 3 day headers and 4 bookings.
        await(() -> list.getAdapter().getItemCount() == 7);
        List<String> shown = rows(list);
        assertEquals(Arrays.asList(LocalDate.now().plusDays(1) + "|预约的患者(1)", "咨询时间\n10:00|王建国|时间:  10:00-10:15",
                LocalDate.now() + "|预约的患者(1)", "2026-01-15|预约的患者(2)",
                "已预约未付款|陈秀兰|时间:  09:00-09:15", "已预约未付款|刘洋|时间:  09:15-09:30"),
                Arrays.asList(shown.get(0), shown.get(1), shown.get(2), shown.get(4), shown.get(5), shown.get(6)));
        // Today's booking has no fixed time in the seed data, so it is matched by pattern rather
        // than by exact text.
        assertTrue(shown.get(3).matches("咨询时间\n..:..\\|陈秀兰\\|.*")); // today's booking, still to come
    }

    /** The main screen recreated (a device turned) on the records: the page comes back with each record once. */
    @Test public void recordsShowOnceWhenTheMainScreenIsRecreated() throws Exception {
        // The test logs in directly to keep the controller, because it must recreate MainActivity.
        ActivityController<MainActivity> controller = logIn("13800000001", "abc123");
        click(controller.get(), R.id.tv_tab_member);
        RecyclerView shown = records(controller.get());
        await(() -> shown.getAdapter().getItemCount() == 11);
        MainActivity main = controller.recreate().get();
        // The recreated screen holds a new fragment, so its list is looked up again.
        RecyclerView list = fragment(main, InquiryRecordFragment.class).getView().findViewById(R.id.recycler_single_visit);
        // Any replies to requests from the recreated page are let in before counting, so a second
        // load would show as more than 11 items.
        awaitReplies();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** A scroll to a list's end while a pull to refresh loads asks for no page of its own: each row shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachRowOnce() throws Exception {
        MainActivity main = openPatientsTab();
        RecyclerView list = records(main);
        await(() -> list.getAdapter().getItemCount() == 11);
        // The helper pulls to refresh and scrolls to the end; the count must stay 11.
        refreshAndScrollToTheEnd(fragment(main, InquiryRecordFragment.class).getView().findViewById(R.id.sl_swpe), list);
        assertEquals(11, list.getAdapter().getItemCount());

        click(main, R.id.tv_preask_clinic);
        View bookings = fragment(main, AboutToInquiryFragment.class).getView();
        RecyclerView booked = bookings.findViewById(R.id.recycler_single_visit);
        await(() -> booked.getAdapter().getItemCount() == 7);
        // The bookings page gets the same treatment, and its count must stay 7.
        refreshAndScrollToTheEnd(bookings.findViewById(R.id.sl_swpe), booked);
        assertEquals(7, booked.getAdapter().getItemCount());
    }
}
