/*
 * Checks the finance screens reached from the Me tab against the server's seeded orders and
 * withdrawals. It covers the income and withdrawal totals, the call placed from the bank cards
 * help dialog, and the account's income list. row lays the RecyclerView out at a fixed size so its
 * layout manager has bound views to return. Refresh is driven and observed through private fields
 * read by reflection: the swipe layout's listener is called as a pull would call it, and the
 * account screen's page counter shows when the reply has been applied.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.activity.CardListActivity;
import com.evralio.doctorpublic.activity.FinanceDetailActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.MyAccountActivity;
import com.evralio.doctorpublic.adapter.CashDetailAdapter;
import com.evralio.doctorpublic.bean.CashDetailItemModel;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J35: the finance totals and the income list come from the paid orders and withdrawals of the data file. */
public class FinanceTest extends AppTestBase {

    /** The list's rows after a layout pass. */
    static View row(RecyclerView list, int position) {
        // Measure and lay out at a fixed 1080 by 4000 pixels. Without a layout pass the
        // RecyclerView has no child views, and findViewByPosition only finds rows laid out within
        // these bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The cast is unchecked, so id must name a TextView under v; any other view fails with a
     * ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test public void totalsFromTheMeTabAndTheBankCardsHelp() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_my);
        click(main, R.id.rl_my_finance_detail);
        Intent next = awaitNextStarted();
        assertEquals(FinanceDetailActivity.class.getName(), next.getComponent().getClassName());
        FinanceDetailActivity finance = start(FinanceDetailActivity.class, next);
        // two paid orders of 50.00, one withdrawal of 30.00
        await(() -> "100.00元".equals(text(finance.getWindow().getDecorView(), R.id.tv_income)));
        // The pending total equals the one 30.00 withdrawal.
        assertEquals("30.00元", text(finance.getWindow().getDecorView(), R.id.tv_income_wait));

        click(finance, R.id.tv_get_cash_card);
        next = awaitNextStarted();
        assertEquals(CardListActivity.class.getName(), next.getComponent().getClassName());
        CardListActivity cards = start(CardListActivity.class, next);
        click(cards, R.id.tv_help);
        // The help is read from the most recently shown dialog; its phone row must start a call
        // intent to the support number.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_client_phone).performClick();
        Intent call = awaitNextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test public void incomeListNewestFirstAndRefreshReplacesIt() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_my);
        click(main, R.id.rl_my_account);
        Intent next = awaitNextStarted();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        MyAccountActivity account = start(MyAccountActivity.class, next);
        RecyclerView list = account.findViewById(R.id.rv_cash_detail);
        // The list fills from an asynchronous reply; three rows are the two orders and the
        // withdrawal.
        await(() -> list.getAdapter().getItemCount() == 3);

        // Position 0 is the withdrawal, so the newest entry leads. A withdrawal fills the pay
        // column, while an order below fills the income column.
        View withdrawal = row(list, 0);
        assertEquals("2026-01-20", text(withdrawal, R.id.tv_cashitem_date));
        assertEquals("10:30:00", text(withdrawal, R.id.tv_cashitem_time));
        assertEquals("提现", text(withdrawal, R.id.tv_cashitem_type));
        assertEquals("30.00", text(withdrawal, R.id.tv_cashitem_pay));
        View order = row(list, 1);
        assertEquals("09:15:00", text(order, R.id.tv_cashitem_time));
        assertEquals("单次视频预约", text(order, R.id.tv_cashitem_type));
        assertEquals("50.00", text(order, R.id.tv_cashitem_income));

        // pull to refresh asks for page 1 again: its rows replace the list, not add to it, and the spinner stops
        SwipeRefreshLayout swipe = account.findViewById(R.id.swipe_refresh_widget);
        swipe.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener. The private
        // listener is therefore read by reflection and called directly to start the reload.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // page holds the next page to ask for; after a reload of page 1 it is 2, which marks the
        // reply as applied. Waiting on the item count instead would pass at once, since it is
        // already 3.
        Field page = MyAccountActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        await(() -> {
            try {
                return page.getInt(account) == 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Still 3, not 6: the reloaded page-1 rows replaced the old ones.
        assertEquals(3, list.getAdapter().getItemCount());
        await(() -> !swipe.isRefreshing());
    }

    /** An income of the private-doctor service (the caption it comes with is empty) is labelled as such. */
    @Test public void privateDoctorIncomeIsLabelled() {
        // The empty caption is the case under test. One item is bound straight through the
        // adapter, with no RecyclerView involved.
        CashDetailAdapter adapter = new CashDetailAdapter(RuntimeEnvironment.getApplication(), R.layout.item_cash, Arrays.asList(new Gson()
                .fromJson("{affirmtime:'2026-01-16 10:00:00',caption:'',income:'300.00',expenditure:'0.00'}", CashDetailItemModel.class)));
        // The FrameLayout is only a parent to inflate against; view type 0.
        RecyclerViewHoler holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // trim ignores any whitespace around the label.
        assertEquals("私人医生", text(holder.itemView, R.id.tv_cashitem_type).trim());
    }

    /** A scroll to the income list's end while a pull to refresh loads asks for no page of its own: each row shows once. */
    @Test public void scrollToTheEndWhileRefreshingShowsEachRowOnce() throws Exception {
        logIn("13800000001", "abc123");
        View screen = start(MyAccountActivity.class).getWindow().getDecorView();
        // The shared helper pulls to refresh, scrolls to the end meanwhile, and expects this
        // account's 3 rows, each once.
        scrollToTheEndWhileRefreshing(screen, R.id.swipe_refresh_widget, R.id.rv_cash_detail, 3);
    }
}
