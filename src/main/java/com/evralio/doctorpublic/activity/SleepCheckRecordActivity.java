/*
 * Lists one member's sleep-check records page by page in a RecyclerView. initData requests page
 * number page with ROWS rows. handleActionSuccess clears the list on page 1, appends the returned
 * rows, records the total count and advances page. handleActionFinish stops the swipe spinner.
 * Pull-to-refresh resets page to 1 and reloads. Stopping the scroll on the last item loads the
 * next page while count exceeds what has been loaded. The adapter shares mData, so changes only
 * show after notifyDataSetChanged.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SleepCheckRecordAdapter;
import com.evralio.doctorpublic.bean.SleepCheckRecordBaseBean;
import com.evralio.doctorpublic.bean.SleepCheckRecordBean;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.kangs.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SleepCheckRecordActivity extends BaseDoctorActivity {
    private static final int ROWS = 30;
    /**
     * Total record count reported by the server. It is only updated by non-empty responses, so an
     * empty page keeps the previous value.
     */
    private long     count        = 0;

    private SwipeRefreshLayout           sl_swpe    = null;
    private RecyclerView                 mListView  = null;
    private SleepCheckRecordAdapter      adapter    = null;
    /**
     * This list is handed to the adapter by reference and mutated in place, never replaced.
     */
    private List<SleepCheckRecordBean>   mData      = new ArrayList<>();

    private LinearLayoutManager lManager        = null;
    private int                 lastVisibleItem = 0;
    /**
     * Number of the next page to request, starting at 1. Each success moves it forward by one.
     */
    private int                 page            = 1;

    private String          memberId = null;
    private PatientProvider patientProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.sleep_check_record_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        patientProvider = new PatientProvider(this,this);

        memberId = getIntent().getStringExtra("memberId");

        sl_swpe = (SwipeRefreshLayout)findViewById(R.id.sl_swpe);
        mListView = (RecyclerView)findViewById(R.id.mListView);

        lManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(lManager);
        // The adapter also receives the member id alongside the row layout and the shared list.
        adapter = new SleepCheckRecordAdapter(this,R.layout.sleep_check_record_item,mData,memberId);
        mListView.setAdapter(adapter);
        mListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void initData() throws Exception {
        showLoadingDialog("");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("rows",ROWS + "");
        params.put("page",page + "");
        params.put("memberId",memberId);
        patientProvider.getPatientSleepList("getPatientSleepList",params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

        findViewById(R.id.rl_back).setOnClickListener(this);

        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next success clear the old rows before appending.
                page = 1;
                try {
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // page 已指向下一页，已加载 (page - 1) * ROWS 条
                        if (lastVisibleItem + 1 == adapter.getItemCount() && count > ((page - 1) * ROWS) && !sl_swpe.isRefreshing()) {
                            // Example with count 45: after the first page, page is 2 and 30 rows
                            // are loaded, so 45 > 30 and page 2 loads. Afterwards page is 3, 45 >
                            // 60 fails, and loading stops. The isRefreshing check prevents a
                            // second request while one is in flight.
                            sl_swpe.setRefreshing(true);
                            initData();
                        }
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible position is recorded on each scroll step for the idle check
                // above to compare with the item count.
                lastVisibleItem = lManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getPatientSleepList".equals(httpTag)) {
                // The list is cleared only when the response belongs to page 1, meaning the first
                // load or a refresh.
                if(page == 1) {
                    mData.clear();
                }
                SleepCheckRecordBaseBean tmp = (SleepCheckRecordBaseBean) object;
                if(tmp != null && tmp.getData() != null && !tmp.getData().isEmpty()) {
                    mData.addAll(tmp.getData());
                    count = tmp.getCount();
                }

                // The adapter is notified even when nothing was added, such as after a refresh
                // that returned no rows.
                adapter.notifyDataSetChanged();
                // The page advances even for an empty response, so a later load-more asks for the
                // following page.
                page ++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // This stops the spinner started by either a pull-to-refresh or the scroll-triggered load.
        sl_swpe.setRefreshing(false);
    }
}
