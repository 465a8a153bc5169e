/*
 * Lists a member's offline prescriptions 20 at a time, with pull-to-refresh and a load when
 * scrolling stops on the last row. initData is the only loader. It sends memberID, page and rows
 * and shows the loading dialog. A reply tagged "getOfflinePrescription" is appended to
 * strLineClinic, which the adapter shares, and page is then advanced. Both the refresh listener
 * and the scroll listener, set up in initListener, call initData, and handleActionFinish hides the
 * spinner.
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
import com.evralio.doctorpublic.adapter.ClinicPatientRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.OfflineClinic;
import com.evralio.doctorpublic.bean.OfflineClinicBaseBean;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.kangs.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表
 */
public class ListPrecriptionAcitivity extends BaseDoctorActivity {
    private RecyclerView rv_my_patient_clinic;

    /**
     * The adapter holds this same list, so rows added here appear after notifyDataSetChanged.
     */
    private List<OfflineClinic> strLineClinic = new ArrayList<>();
    private ClinicPatientRecyclerViewAdapter adapter;
    private SwipeRefreshLayout sl_swpe;
    private String memberID;
    /**
     * The next page to request: it restarts at 1 on refresh and rises by one after each successful
     * reply.
     */
    private int page = 1;
    /**
     * Sent unchanged as the "rows" parameter, which fixes the page size at 20.
     */
    private final String ROWS = "20";
    private int lastVisibleItem = 0;
    private LinearLayoutManager lManager = null;
    private PatientProvider patientProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        memberID = getIntent().getExtras().getString("memberID");
        patientProvider = new PatientProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("线下处方");
        sl_swpe = (SwipeRefreshLayout) findViewById(R.id.sl_swpe);
        rv_my_patient_clinic = (RecyclerView) findViewById(R.id.rv_my_patient_clinic);
        lManager = new LinearLayoutManager(this);
        rv_my_patient_clinic.setLayoutManager(lManager);
        // The adapter gets the shared list and memberID.
        adapter = new ClinicPatientRecyclerViewAdapter(this, R.layout.clinic_patient_item, strLineClinic, memberID);
        rv_my_patient_clinic.setAdapter(adapter);
        rv_my_patient_clinic.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("memberID", memberID);
        params.put("page", "" + page);
        params.put("rows", ROWS);
        // The loading dialog appears on every call, including refreshes and scroll loads, on top
        // of the spinner.
        showLoadingDialog("");
        patientProvider.getOfflinePrescription("getOfflinePrescription", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getOfflinePrescription".equals(httpTag)) {
                // A reply for page 1 empties the list first, so a refresh replaces the rows
                // instead of adding duplicates.
                if (page == 1) {
                    strLineClinic.clear();
                }
                OfflineClinicBaseBean resultBean = (OfflineClinicBaseBean) object;
                List<OfflineClinic> tmp = resultBean.getData();
                if (tmp != null && !tmp.isEmpty()) {
                    strLineClinic.addAll(tmp);
                }
                adapter.notifyDataSetChanged();
                // Advancing only on success means a failed request leaves page as it was, and the
                // next attempt asks for the same page again.
                page++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Clearing the spinner here lets the isRefreshing check in the scroll listener allow the
        // next page load.
        sl_swpe.setRefreshing(false);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page before initData makes the reply clear the old rows.
                page = 1;
                try {
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        rv_my_patient_clinic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // No total count is kept here, so every stop at the last row requests
                        // another page, unless one is still loading (the spinner shows). Once the
                        // server runs out, those requests only add nothing and advance page.
                        if (lastVisibleItem + 1 == adapter.getItemCount() && !sl_swpe.isRefreshing()) {
                            // The spinner is turned on before the request, so further scroll stops
                            // are ignored until handleActionFinish turns it off.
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
                // Stores the last visible position, which the idle-state check compares with
                // getItemCount() - 1.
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
    protected int getLayoutId() {
        return R.layout.activity_list_precription;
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
