/*
 * Lists the prescriptions of one member, 50 per page, with pull-to-refresh and load-more at the
 * bottom. The member ID comes from the fragment arguments, and all listeners are set in
 * initViewFromXML, so initListener stays empty. initData sends page, rows and memberID through
 * PatientProvider under the tag "getMyPrescription". handleActionSuccess replaces the list on page
 * 1 or appends otherwise, then advances page. handleActionFinish stops the spinner.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.MyPlanRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MyPrescriptionBaseModel;
import com.evralio.doctorpublic.bean.MyPrescriptionModel;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.kangs.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页>我的>我的处方单
 *
 */
public class MyPlanFragment extends BaseDoctorFragment {
    /**
     * The adapter shows this exact list, so it is only cleared and filled.
     */
    private List<MyPrescriptionModel> prescriptionList = new ArrayList<>();//处方单集合
    /**
     * Page for the next request: set to 1 by refresh and advanced after each success.
     */
    private int page =1 ;//请求页
    private final String ROWS = "50";//每次请求50条

    private SwipeRefreshLayout sl_swpe;
    private RecyclerView rv_my_patient_recyclerview;

    private MyPlanRecyclerViewAdapter adapter;
    public String memberID;//会员ID
    private int lastVisibleItem = 0;//用户最后一个可见的Item，当前可见的一个Item
    private LinearLayoutManager lManager = null;

    private PatientProvider patientProvider = null;//患者，会员提供者

    /**
     * 需要重新初始化view的方法
     *
     * @param savedInstanceState
     */
    @Override
    public void initViewFromXML(Bundle savedInstanceState)  throws Exception{

        // Needs an arguments bundle; a missing "memberID" key gives an empty string.
        memberID = getArguments().getString("memberID", "");

        patientProvider = new PatientProvider(getActivity(),this);
        sl_swpe = (SwipeRefreshLayout) getView().findViewById(R.id.sl_swpe);
        rv_my_patient_recyclerview = (RecyclerView) getView().findViewById(R.id.rv_my_patient_recyclerview);

        //Layout管理器
        lManager = new LinearLayoutManager(getActivity());
        rv_my_patient_recyclerview.setLayoutManager(lManager);

        //RecyclerView的adapter
        adapter = new MyPlanRecyclerViewAdapter(getActivity(),  R.layout.recyclerview_myplan_layout, prescriptionList);
        // The adapter holds prescriptionList, so the notify call after a load shows the new rows.
        rv_my_patient_recyclerview.setAdapter(adapter);

        // Draws a divider between the rows of the vertical list.
        rv_my_patient_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));//线性显示

        /*下拉刷新*/
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so the reply clears the old rows instead of appending.
                page = 1;
                try {
                    initData();
                } catch (Exception e) {
                    exception(e);
                }

            }
        });

        /*RecyclerView当前的显示状态，是否在手指引起的滚动，还是Inertial Fling 引起的*/
        rv_my_patient_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // Loads the next page when scrolling stops with the last item shown, e.g.
                        // 50 items and last visible position 49, unless a request is under way.
                        // The spinner is turned on here and turned off in handleActionFinish.
                        if (!sl_swpe.isRefreshing() && lastVisibleItem + 1 == adapter.getItemCount()) {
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
                //获取最后一个可视Item
                lastVisibleItem = lManager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * 初始化数据
     */
    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("rows", ROWS);
        params.put("page", "" + page);
        // The member whose prescriptions are fetched; an empty string is sent as is.
        params.put("memberID", memberID);

        patientProvider.getMyPrescription("getMyPrescription", params);
    }


    /**
     * 填充view
     *
     * @throws Exception
     */
    @Override
    public void fillView() throws Exception {

    }

    /**
     * 初始化事件
     */
    @Override
    public void initListener() throws Exception {
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            //我的处方单
            if ("getMyPrescription".equals(httpTag)){
               // Tested before page advances, so only a first-page reply clears the list.
               if (page == 1) {
                    prescriptionList.clear();
                }

                MyPrescriptionBaseModel resultBean = (MyPrescriptionBaseModel) object;
                List<MyPrescriptionModel> tmp = resultBean.getData();
                if (null != tmp && !tmp.isEmpty()) {
                    prescriptionList.addAll(tmp);
                }
                adapter.notifyDataSetChanged();

                // Advances even when the reply is empty, e.g. after the first page page becomes 2.
                page++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Runs for every tag and turns off the spinner that refresh or load-more turned on.
        sl_swpe.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myplan;
    }
}
