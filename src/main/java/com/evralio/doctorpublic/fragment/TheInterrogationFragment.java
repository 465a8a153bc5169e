/*
 * Shows a paged, pull-to-refresh list of patients from DoctorProvider, grouped into one section
 * per plan date. initData asks for the current page. handleActionSuccess merges the returned rows
 * into patientsectionListAll, rebuilds the sections inside patientsLists, advances page and
 * signals mHandler so the adapter redraws, and handleActionFinish stops the spinner. A pull-down
 * sets page to 1, which makes the next success clear everything already loaded; scrolling to rest
 * on the last item requests the following page. The adapter holds patientsLists itself, so the
 * sections are always rebuilt inside that one list object.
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
 * 已问诊
 *
 */
public class TheInterrogationFragment extends BaseDoctorFragment {

    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout sl_swpe = null;
    private SingleVisitRecyclerViewAdapter adapter;

    /**
     * Next page to request; the value 1 makes handleActionSuccess drop every row already loaded,
     * and each handled reply adds one, even when it carries no rows.
     */
    private int page=1;
    private static final String ROWS="50";
    private String TYPE = "4";
    /**
     * Position of the last visible row, updated on each scroll event and compared with the
     * adapter's item count to detect that the list is at its bottom.
     */
    private int lastVisibleItem;
    //请求到的所有 病人 数据源
    private LinkedList<List<MyPatientModel>> patientsLists = new LinkedList<>();
    /**
     * Holds one section at a time; a new list is made for each section, so lists already added to
     * patientsLists are never reused.
     */
    private List<MyPatientModel> patientsectionList = new LinkedList<>();
    /**
     * Every patient loaded since the last reset, in arrival order; the sections are cut from this
     * list.
     */
    private List<MyPatientModel> patientsectionListAll = new LinkedList<>();
    /**
     * Distinct plan dates in string form; the TreeSet keeps them in lexicographic order of those
     * strings, not numeric order.
     */
    private Set<String> times = new TreeSet<>();

    private LinearLayoutManager mLayoutManager = null;

    private DoctorProvider doctorProvider = null;

    /**
     * Count from the last reply, used as the upper bound for page in the scroll check.
     */
    private int totalCount = 0;
    /**
     * A no-argument Handler runs on the looper of the thread that creates the fragment; message 0
     * is the only one that does anything.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.interrogation_record_fragment;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(getActivity() ,this);

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.mRecyclerView);
        sl_swpe = (SwipeRefreshLayout) getView().findViewById(R.id.sl_swpe);
        sl_swpe.setColorSchemeResources(R.color.holoGreenDark, R.color.holoGreenLight, R.color.holoRedLight);

        // The adapter is given patientsLists itself, so new data must be cleared and refilled into
        // that list, never assigned as a new list, or the view would not see it.
        adapter = new SingleVisitRecyclerViewAdapter(getActivity(), patientsLists);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String , Object> params = new ArrayMap<>();
        // Every query carries the fixed type and row-count strings with the current page, and the
        // tag passed along is the one handleActionSuccess checks.
        params.put("type" , TYPE);
        params.put("page" , page + "");
        params.put("rows" , ROWS);
        doctorProvider.queryMyVisit("queryMyVisitTheInterrogationFragment", params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Resetting page before initData makes the reply count as the first page,
                    // which wipes the old rows.
                    page = 1;
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try{
                    // Loads the next page only when no request is under way (the spinner turns),
                    // scrolling has stopped, the last item is visible, and page has not passed
                    // the count returned by the server.
                    if(!sl_swpe.isRefreshing() && page<=totalCount && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                        // Turning the spinner on here also blocks more page requests until
                        // handleActionFinish turns it off.
                        sl_swpe.setRefreshing(true);
                        initData();
                    }
                }catch (Exception e){
                    exception(e);
                }

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("queryMyVisitTheInterrogationFragment".equals(httpTag)) {
                // The reset happens when the reply arrives, not when the request goes out, so old
                // rows stay visible until the first page comes back.
                if(page==1){
                    patientsectionListAll.clear();
                    times.clear();
                    patientsLists.clear();
                    patientsectionList.clear();
                }
                MyPatientBaseModel resultBean = (MyPatientBaseModel) object;
                if (resultBean != null) {
                    List<MyPatientModel> resultList = resultBean.getData();
                    totalCount = resultBean.getCount();
                    if (resultList != null && !resultList.isEmpty()) {
                        for (MyPatientModel bean : resultList) {
                            times.add(bean.getPlanDate() + "");
                        }
                        patientsectionListAll.addAll(resultList);

                        // Example: if times holds A < B < C, the loop below adds C's patients,
                        // then B's, then A's, each group in load order. Each pass scans every
                        // loaded patient, so the work grows with sections times patients.
                        String[] timeArray = times.toArray(new String[times.size()]);
                        // sections are rebuilt from all loaded patients, newest date first
                        patientsLists.clear();
                        for (int i = 0; i < timeArray.length; i++) {
                            patientsectionList =new LinkedList<>();
                            for (int index = 0; index < patientsectionListAll.size(); index++) {
                                String planDate = patientsectionListAll.get(index).getPlanDate() + "";
                                if ((timeArray[timeArray.length - 1 - i]).equals(planDate)) {
                                    patientsectionList.add(patientsectionListAll.get(index));
                                }
                            }
                            patientsLists.add(patientsectionList);
                        }
                    }
                }
                // This is sent even when the reply is null or empty, so the list also redraws
                // after a refresh that returns nothing.
                mHandler.sendEmptyMessage(0);
                page++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag , object);
        // Clearing the spinner after success and error alike reopens the scroll check for the next
        // page.
        sl_swpe.setRefreshing(false);
    }

}
