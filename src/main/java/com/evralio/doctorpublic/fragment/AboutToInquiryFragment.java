/*
 * Shows visit records page by page, grouped into one section per distinct plan date with the
 * latest dates first. Pull-to-refresh resets page to 1, and stopping a scroll on the last item
 * asks for the next page; both paths go through initData, which sends the query tagged
 * "queryMyVisitATF". The reply arrives in handleActionSuccess, which adds the records to
 * everything loaded so far, rebuilds the sections and moves page forward. The adapter holds
 * patientsLists itself, so that list is only ever cleared and refilled, never replaced. The
 * refresh spinner also marks a request in flight, and the scroll check reads it for that.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.core.logger.MLog;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SingleVisitRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.InquiryRecordBaseBean;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 问诊记录
 * 预约就诊中 列表
 */
public class AboutToInquiryFragment extends BaseDoctorFragment {
    private RecyclerView recyclerSingleVisit;
    private SingleVisitRecyclerViewAdapter adapter;

    /**
     * Shared with the adapter. It holds one inner list per distinct plan date, in the order the
     * sections are shown.
     */
    private LinkedList<List<MyPatientModel>> patientsLists = new LinkedList<>();
    private List<MyPatientModel> patientsectionList = new LinkedList<>();
    /**
     * Every record received since the last page-1 reply, across all pages. Sections are regrouped
     * from this list.
     */
    private List<MyPatientModel> patientsectionListAll = new LinkedList<>();

    /**
     * The distinct plan dates, compared as strings, so they sort lexicographically; for example
     * "9" sorts after "10".
     */
    private Set<String> times = new TreeSet<>();
    private SwipeRefreshLayout sl_swpe;
    private static final String TYPE = "4";
    private static final String ROWS = "30";
    private LinearLayoutManager lManager = null;
    /**
     * The next page to request. It starts at 1 and goes up by one after each successful reply.
     */
    private int page = 1;
    private int lastVisibleItem = 0;
    /**
     * Set from the reply's count. The scroll check stops asking for more once page passes it: with
     * a count of 3, the replies for pages 1, 2 and 3 leave page at 4, and 4 <= 3 fails.
     */
    private int countPage = 0;
    private PatientProvider patientProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        patientProvider = new PatientProvider(getActivity(), this);
        recyclerSingleVisit = (RecyclerView) F(R.id.recycler_single_visit);
        adapter = new SingleVisitRecyclerViewAdapter(getActivity(), patientsLists);
        lManager = new LinearLayoutManager(getActivity());
        recyclerSingleVisit.setLayoutManager(lManager);
        recyclerSingleVisit.setAdapter(adapter);

        sl_swpe = (SwipeRefreshLayout) F(R.id.sl_swpe);
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    // Only page is reset here. The old rows stay on screen until the page-1 reply
                    // clears them in handleActionSuccess.
                    page = 1;
                    MLog.e("yyg", "queryMyVisitATF  刷新数据：" + AboutToInquiryFragment.this.page);
                    initData();
                } catch (Exception ex) {
                    exception(ex);
                }
            }
        });

        recyclerSingleVisit.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Loads the next page only while no request is under way (the spinner turns
                    // until it ends), page <= countPage, scrolling has stopped and the last item is
                    // visible. page already points at the next page to fetch, because each success
                    // increments it.
                    if (!sl_swpe.isRefreshing() && page <= countPage && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                        sl_swpe.setRefreshing(true);
                        initData();
                    }
                } catch (Exception ex) {
                    exception(ex);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept up to date on every scroll so that onScrollStateChanged can tell whether
                // the last adapter position is showing.
                lastVisibleItem = lManager.findLastVisibleItemPosition();
            }
        });

    }

    @Override
    public void initListener() throws Exception {


    }

    @Override
    public void initData() throws Exception {
        try {

            ArrayMap<String, Object> params = new ArrayMap<String, Object>();
            params.put("type", TYPE);
            // page is sent as a string, like the other parameters.
            params.put("page", page + "");
            params.put("rows", ROWS);
            patientProvider.queryMyVisit("queryMyVisitATF", params);
        } catch (Exception ex) {
            exception(ex);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("queryMyVisitATF".equals(httpTag)) {

                // A page-1 reply starts over: dates, records and sections are all dropped before
                // the new records are added.
                if (page == 1) {
                    times.clear();
                    patientsLists.clear();
                    patientsectionListAll.clear();
                    patientsectionList.clear();
                }
                InquiryRecordBaseBean resultBean = (InquiryRecordBaseBean) object;
                List<MyPatientModel> tmpList = resultBean.getData();
                countPage = resultBean.getCount();
                // An empty or null page adds nothing and keeps the current sections, but page
                // still goes up below.
                if (tmpList != null && !tmpList.isEmpty()) {
                    for (MyPatientModel bean : tmpList) {
                        times.add(bean.getPlanDate() + "");
                        patientsectionListAll.add(bean);
                    }
                    String[] timeArray = times.toArray(new String[times.size()]);

                    // the sections are rebuilt from all loaded records
                    patientsLists.clear();
                    for (int i = 0; i < timeArray.length; i++) {
                        patientsectionList = new LinkedList();
                        for (int index = 0; index < patientsectionListAll.size(); index++) {
                            String planDate = patientsectionListAll.get(index).getPlanDate() + "";
                            // Reads timeArray from the end, so the latest date comes first. With
                            // dates {"a","b","c"}, i = 0 picks "c". Each pass scans every loaded
                            // record, so the work grows with sections × records.
                            if (timeArray[timeArray.length - 1 - i].equals(planDate)) {
                                patientsectionList.add(patientsectionListAll.get(index));
                            }
                        }
                        patientsLists.add(patientsectionList);
                    }
                }


                // Moves page forward even when the reply had no records.
                page++;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            exception(ex);
        } finally {
            // Runs whatever happens, so the spinner stops and the scroll listener can load again.
            sl_swpe.setRefreshing(false);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        sl_swpe.setRefreshing(false);
    }

    @Override
    public void fillView() throws Exception {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.about_to_inquiry_fragment_layout;
    }
}
