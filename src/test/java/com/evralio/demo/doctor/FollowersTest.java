/*
 * Checks the followers page of the patients tab. It covers rows sorted by initial letter, the
 * letter side bar jumping the list to a letter, pull to refresh, and an adapter built without
 * check boxes. followersPage opens the tab and switches to this page. layOut forces a measure and
 * layout at 1080 pixels wide so list positions and child views can be read. The inherited rows
 * helper gives each row as letter|name, as the assertions show.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.adapter.SortListAdapterTwoAdapter;
import com.evralio.doctorpublic.bean.ExampleModel;
import com.evralio.doctorpublic.fragment.FocusMemberFragment;
import com.evralio.doctorpublic.widget.SideBar;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

/** J21: the followers A-Z by the pinyin of their names, with the letter side bar. */
public class FollowersTest extends PatientsTestBase {

    private static View followersPage() throws InterruptedException {
        MainActivity main = openPatientsTab();
        // tv_evaluate switches the patients tab to the followers page; the fragment is then found
        // by its class.
        click(main, R.id.tv_evaluate);
        return fragment(main, FocusMemberFragment.class).getView();
    }

    private static void layOut(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    @Test public void followersByLetterAndTheSideBarJumpsToALetter() throws Exception {
        View page = followersPage();
        RecyclerView list = page.findViewById(R.id.recycler_single_visit);
        // Wait for the three followers to arrive before reading rows.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("C|陈秀兰", "L|刘洋", "W|王建国"), rows(list));

        // a list one row high; touching W on the side bar brings 王建国 into view
        layOut(list, 60);
        SideBar bar = page.findViewById(R.id.sidrbar);
        // The bar is 2700 pixels tall so that a touch at y=2250 falls on the W entry; how y maps
        // to a letter is decided by SideBar.
        bar.layout(0, 0, 40, 2700);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN at x=20, inside the bar's 40-pixel width, shows the letter bubble and asks
        // the list to scroll.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 2250, 0));
        TextView letter = page.findViewById(R.id.dialog);
        assertEquals("W", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Lay out again so the requested scroll is applied before the first visible position is
        // read. At 60 pixels high one row fits, so a first position of 2 means the W row is in
        // view.
        layOut(list, 60);
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // Lifting the finger hides the bubble as INVISIBLE, not GONE.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 2250, 0));
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    /** A pull to refresh loads the followers again and stops the spinner once the reply is in. */
    @Test public void pullToRefreshReloadsAndStopsTheSpinner() throws Exception {
        View page = followersPage();
        RecyclerView list = page.findViewById(R.id.recycler_single_visit);
        await(() -> list.getAdapter().getItemCount() == 3);
        SwipeRefreshLayout swipe = page.findViewById(R.id.sl_swpe);
        // The inherited pullToRefresh starts a refresh; the wait ends when the spinner stops after
        // the reply.
        pullToRefresh(swipe);
        await(() -> !swipe.isRefreshing());
        // Same three rows in the same order: the reload replaced the rows instead of appending
        // them.
        assertEquals(Arrays.asList("C|陈秀兰", "L|刘洋", "W|王建国"), rows(list));
        assertFalse(swipe.isRefreshing());
    }

    /** A list made by the constructor without check boxes, before any list has filled the selections, binds its rows. */
    @Test public void listWithoutCheckBoxesBindsBeforeAnySelection() throws Exception {
        View page = followersPage();
        RecyclerView list = page.findViewById(R.id.recycler_single_visit);
        // isSelected is a static field shared by adapters. Clearing it recreates the state before
        // any list has filled the selections, in which this constructor must still bind.
        SortListAdapterTwoAdapter.isSelected = null;
        list.setAdapter(new SortListAdapterTwoAdapter(page.getContext(), R.layout.ui_adapter_sortlist_item,
                Arrays.asList(new Gson().fromJson("{realName:'陈秀兰',sortLetters:'C'}", ExampleModel.class))));
        // 600 pixels leaves room for the single row, so getChildAt(0) exists.
        layOut(list, 600);
        View row = list.getChildAt(0);
        assertEquals("陈秀兰", ((TextView) row.findViewById(R.id.ui_adapter_sortlist_name)).getText().toString());
        // With this constructor the check box is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.member_checked).getVisibility());
    }
}
