/*
 * Loads a member's inspection reports page by page into a RecyclerView, with pull-to-refresh and a
 * load when scrolling stops on the last row. initData starts with the function-grouped loader.
 * Both loaders send objectID under the key "memberID", along with page and rows.
 * handleActionSuccess accepts a reply only if its tag matches the current grouping. It appends the
 * rows to modelList, which the adapter shares, stores the server's count and advances page.
 * handleActionFinish hides the refresh spinner after each request.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.MemberReportRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MemberReportBaseModel;
import com.evralio.doctorpublic.bean.MemberReportModel;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.kangs.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a member's inspection reports 20 rows per page, grouped either by function or by time. The
 * grouping is whichever loader ran last: getFunction sets grouping to "zhengzhuang" and getTIMEData
 * sets it to "TIME". Refresh and scroll reuse that grouping, and tv_paixv switches to the other
 * one.
 */
public class InspectionReportDetailActivity extends BaseDoctorActivity {
    private RecyclerView rv_jc_report_recyclerview;
    private MemberReportRecyclerViewAdapter adapter;

    /**
     * Comes from the "objectID" extra and is the value both loaders send as the "memberID"
     * parameter; the memberID field below goes only to the adapter.
     */
    private String objectID;
    private String memberID;
    /**
     * Null until a loader runs; the listeners call grouping.equals, so a loader must run first,
     * which initData does through getFunction.
     */
    private String grouping;
    private TextView tv_paixv;
    private SwipeRefreshLayout sl_swpe;
    /**
     * The next page to request: it is reset to 1 by refresh or by a grouping switch, and it rises
     * by one after each accepted reply.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private List<MemberReportModel> modelList = new ArrayList<>();
    private int row = 20;
    /**
     * The total from the last accepted reply. It starts at 0, so scroll loading stays off until a
     * first reply arrives.
     */
    private long count = 0l;
    /**
     * Written by onScrolled and read by the idle-state check to tell whether the last row is on
     * screen.
     */
    private int lastVisibleItem = 0;
    private LinearLayoutManager lManager = null;
    private PatientProvider patientProvider = null;


    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        objectID = getIntent().getExtras().getString("objectID");
        memberID = getIntent().getExtras().getString("memberID");
        patientProvider = new PatientProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("检查报告");
        rv_jc_report_recyclerview = (RecyclerView) F(R.id.rv_jc_report_recyclerview);
        lManager = new LinearLayoutManager(this);
        rv_jc_report_recyclerview.setLayoutManager(lManager);
        adapter = new MemberReportRecyclerViewAdapter(this, R.layout.layout_report_list_item, modelList, memberID, "1");
        rv_jc_report_recyclerview.setAdapter(adapter);
        rv_jc_report_recyclerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        sl_swpe = (SwipeRefreshLayout) F(R.id.sl_swpe);
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Setting page to 1 makes the accepted reply clear modelList before it adds
                    // rows, so the list restarts rather than growing.
                    page = 1;
                    if (grouping.equals("TIME")) {
                        getTIMEData();
                    } else {
                        getFunction();
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        tv_paixv = (TextView) F(R.id.tv_paixv);
        rv_jc_report_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Fetch the next page only when the server's count is above what is loaded,
                    // scrolling has stopped, and the last row is on screen. Example: count 45 with
                    // 40 loaded at page 3 requests rows 41 to 60. Once count is reached, nothing
                    // more is requested, nor while a page is loading (the spinner shows).
                    if (count > modelList.size() && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && !sl_swpe.isRefreshing()) {
                        // The spinner is turned on before the request, so the isRefreshing check
                        // blocks a second load until handleActionFinish turns it off.
                        sl_swpe.setRefreshing(true);
                        if (grouping.equals("TIME")) {
                            getTIMEData();
                        } else {
                            getFunction();
                        }

                    }
                } catch (Exception e) {
                    exception(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = lManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void initData() throws Exception {
        getFunction();

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(tv_paixv);
        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();

            } else if (v.getId() == R.id.tv_paixv) {
                // Starting again from page 1 lets the other grouping's first reply replace the
                // rows instead of adding to them. The label then names the grouping the next tap
                // will select.
                page = 1;
                if (grouping.equals("TIME")) {
                    getFunction();
                    tv_paixv.setText("按时间分类");

                } else {
                    getTIMEData();
                    tv_paixv.setText("按功能分类");

                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * grouping is set before the request goes out, so a refresh or scroll made while it is loading
     * uses this grouping. Only this loader shows the loading dialog.
     */
    private void getFunction() throws Exception {
        grouping = "zhengzhuang";
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("memberID", objectID);
        params.put("page", "" + page);
        params.put("rows", "" + row);
        showLoadingDialog("");
        patientProvider.getInspectionReportListByFunction("getInspectionReportListByFunction", params);
    }

    // 初始化按时间数据
    private void getTIMEData() throws Exception {
        grouping = "TIME";
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("memberID", objectID);
        // Only the time loader sends "group", with the value "0".
        params.put("group", "0");
        params.put("page", "" + page);
        params.put("rows", "" + row);
        patientProvider.getInspectionReportListByTime("getInspectionReportListByTime", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // A reply of the grouping left before it arrived is dropped.
            if ("getInspectionReportListByFunction".equals(httpTag) && !"TIME".equals(grouping)) {
                // Clearing here rather than when the request goes out keeps the old rows on screen
                // while the new page loads.
                if (page == 1) {
                    modelList.clear();
                }
                MemberReportBaseModel resultBean = (MemberReportBaseModel) object;
                List<MemberReportModel> tmp = resultBean.getData();
                if (tmp != null && !tmp.isEmpty()) {
                    modelList.addAll(tmp);
                }
                // The scroll check compares this count with modelList.size() to decide whether
                // more pages exist.
                count = resultBean.getCount();
                adapter.notifyDataSetChanged();
                // page only advances on an accepted reply, so a failed request leaves it unchanged
                // and the next refresh or scroll asks for the same page again.
                page++;
            } else if ("getInspectionReportListByTime".equals(httpTag) && "TIME".equals(grouping)) {
                if (page == 1) {
                    modelList.clear();
                }
                // Only the time branch sets the adapter's flagMain to "1", and it does so before
                // the rows are redrawn.
                adapter.flagMain = "1";
                MemberReportBaseModel resultBean = (MemberReportBaseModel) object;
                List<MemberReportModel> tmp = resultBean.getData();
                if (tmp != null && !tmp.isEmpty()) {
                    modelList.addAll(tmp);
                }
                count = resultBean.getCount();
                adapter.notifyDataSetChanged();
                page++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Runs when a request finishes, so the spinner set by a refresh or a scroll load is
        // cleared and scroll loading can start again.
        sl_swpe.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inspection_report_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}
