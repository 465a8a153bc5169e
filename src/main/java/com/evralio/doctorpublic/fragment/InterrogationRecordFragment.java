/*
 * Lists the doctor's visit records of fixed type 1 in a RecyclerView, one section per plan date.
 * Rows load 50 at a time from DoctorProvider under the tag
 * queryMyVisitInterrogationRecordFragment. initViewFromXML must run before initListener, which
 * attaches refresh and end-of-list paging listeners to the views found there. Each handled
 * response clears everything when page is 1, appends the rows, regroups them all by plan date and
 * advances page, while the adapter refresh is posted through mHandler. Only handleActionFinish
 * turns the spinner off.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.SingleVisitRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MyPatientBaseModel;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 患者列表 --问诊记录
 */
public class InterrogationRecordFragment extends BaseDoctorFragment {
    private RecyclerView mRecyclerView = null;

    private SingleVisitRecyclerViewAdapter adapter;

    /**
     * Last visible position, updated in onScrolled and checked when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout sl_swpe = null;

    /**
     * Next page to request. A value of 1 starts over, and every handled response adds one.
     */
    private int page = 1;
    /**
     * Sent as the rows parameter, already in string form.
     */
    private static final String ROWS = "50";
    /**
     * Shared with the adapter, which reads it directly; it is only cleared and refilled in place.
     */
    private LinkedList<List<MyPatientModel>> patientsLists = new LinkedList<>();
    private List<MyPatientModel> patientsectionList = new LinkedList<>();//含有时间段的标记
    /**
     * All rows received since the last page-1 response, the source for every regrouping.
     */
    private List<MyPatientModel> patientsectionListAll = new LinkedList<>();
    /**
     * Distinct plan dates as strings, sorted ascending and deduplicated by the TreeSet.
     */
    private Set<String> times = new TreeSet<>();

    private static final String TYPE = "1";//1不指定模板

    private LinearLayoutManager mLayoutManager = null;
    /**
     * Taken from getCount of the latest response. Loading more stops once page exceeds it.
     */
    private int totalCount = 0;

    private DoctorProvider doctorProvider = null;

    /**
     * Finds the views and creates the provider with this fragment as callback. initListener
     * dereferences sl_swpe and mRecyclerView, so it has to run after this method.
     */
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(getActivity(), this);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.mRecyclerView);
        sl_swpe = (SwipeRefreshLayout) getView().findViewById(R.id.sl_swpe);
        sl_swpe.setColorSchemeResources(R.color.holoGreenDark, R.color.holoGreenLight, R.color.holoRedLight);
        mLayoutManager = new LinearLayoutManager(getActivity());
        adapter = new SingleVisitRecyclerViewAdapter(getActivity(), patientsLists);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Sends no search filter: only the fixed type, the current page and ROWS go out.
     */
    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", TYPE);
        params.put("page", page + "");
        params.put("rows", ROWS);
        doctorProvider.queryMyVisit("queryMyVisitInterrogationRecordFragment", params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

        //页面刷新监听
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Reset so the response replaces the list rather than extending it.
                    page = 1;
                    initData();
                } catch (Exception e) {
                    exception(e);
                }

            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Paging continues while page has not passed totalCount, and only once
                    // scrolling stops on the last visible item with no request under way.
                    if (!sl_swpe.isRefreshing() && page <= totalCount && newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItem + 1 == adapter.getItemCount()) {
                        // Turning the spinner on here also makes isRefreshing block further loads
                        // until handleActionFinish turns it off.
                        sl_swpe.setRefreshing(true);
                        initData();
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored for onScrollStateChanged, which has no position argument.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("queryMyVisitInterrogationRecordFragment".equals(httpTag)) {
                // Page 1 drops all data kept from earlier responses.
                if (page == 1) {
                    patientsectionListAll.clear();
                    times.clear();
                    patientsLists.clear();
                    patientsectionList.clear();
                }
                MyPatientBaseModel resultBean = (MyPatientBaseModel) object;
                // A null result adds nothing, but it still reaches the notify and page++ below.
                if (resultBean != null) {
                    List<MyPatientModel> resultList = resultBean.getData();
                    totalCount = resultBean.getCount();
                    if (resultList != null && resultList.isEmpty() == false) {
                        for (MyPatientModel bean : resultList) {
                            times.add(bean.getPlanDate() + "");
                        }
                        patientsectionListAll.addAll(resultList);
                        //按日期重新分组全部数据
                        patientsLists.clear();
                        // Sections run from the highest date string to the lowest, and the full
                        // row list is rescanned for each date. For example, dates 20, 10, 20 give
                        // sections [rows 1 and 3], [row 2].
                        String[] timeArray = times.toArray(new String[times.size()]);
                        for (int i = 0; i < timeArray.length; i++) {
                            patientsectionList = new LinkedList<MyPatientModel>();
                            for (int index = 0; index < patientsectionListAll.size(); index++) {
                                String planDate = patientsectionListAll.get(index).getPlanDate() + "";
                                if (timeArray[timeArray.length - 1 - i].equals(planDate)) {
                                    patientsectionList.add(patientsectionListAll.get(index));
                                }
                            }
                            patientsLists.add(patientsectionList);
                        }
                    }
                }
                // The message is handled later on the Handler's looper, so the adapter redraws
                // after this method returns and after the page++ below.
                mHandler.sendEmptyMessage(0);
                page++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // The only place that turns off the spinner started by refresh or paging.
        sl_swpe.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.interrogation_record_fragment;
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is the only code sent; it redraws the list from patientsLists.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


}
