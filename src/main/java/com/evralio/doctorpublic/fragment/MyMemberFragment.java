/*
 * Lists the doctor's member patients with pull-to-refresh and load-more at the bottom of the list.
 * initData requests the current page of 150 rows through DoctorProvider under the tag
 * "getMyPrivateMember". handleActionSuccess clears the list on page 1, appends the rows, advances
 * page and refreshes the adapter, and handleActionFinish stops the spinner. modelList is the same
 * list the adapter shows, so it is changed in place.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.MyMemberRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MyMemberBaseModel;
import com.evralio.doctorpublic.bean.MyMemberModel;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页>患者>我会员的患者，不需要转圈圈了。
 *
 */
public class MyMemberFragment extends BaseDoctorFragment {
    /**
     * Sent as a string because every request parameter here is a string.
     */
    private final static String ROWS = "150";

    private RecyclerView rv_my_member_list_recyclerview;

    private LinearLayoutManager lManager = null;
    private MyMemberRecyclerViewAdapter adapter;//adapter
    private SwipeRefreshLayout swipe_refresh_widget = null;//下拉刷新和上滑加载更多
    /**
     * Updated on every scroll and read once scrolling stops.
     */
    private int lastVisibleItem = 0;//用户最后一个可见的Item，当前可见的一个Item
    /**
     * The adapter holds this exact instance, so it must be cleared and filled, never replaced.
     */
    private List<MyMemberModel> modelList = new ArrayList<>();//会员对象集合
    /**
     * Page for the next request: reset to 1 by pull-to-refresh and advanced after each success.
     */
    private int page = 1;//请求页

    private DoctorProvider doctorProvider = null;//医生对象

    /**
     * 需要重新初始化view的方法
     *
     * @param savedInstanceState
     */
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(getActivity(),this);

        rv_my_member_list_recyclerview = (RecyclerView) getView().findViewById(R.id.rv_my_member_list_recyclerview);
        // The adapter gets modelList itself, so notifyDataSetChanged shows later changes.
        adapter = new MyMemberRecyclerViewAdapter(getActivity(), R.layout.layout_my_member_list_item,modelList);
        lManager = new LinearLayoutManager(getActivity());//Layout管理器
        rv_my_member_list_recyclerview.setLayoutManager(lManager);
        rv_my_member_list_recyclerview.setAdapter(adapter);//为RecyclerView设置adapter
        swipe_refresh_widget = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_widget);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The first load sends page "1" and rows "150".
        params.put("page",""+page);
        params.put("rows",ROWS);// 最多一次显示150个，显示所有数据了

        doctorProvider.getMyPrivateMember("getMyPrivateMember",params);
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
    public void initListener() throws Exception{
        /*下拉刷新*/
        swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Reset first so the success handler clears the old rows before adding the new
                    // ones.
                    page = 1;
                    initData();
                }catch (Exception e){
                    exception(e);
                }
            }
        });

        /*RecyclerView当前的显示状态，是否在手指引起的滚动，还是Inertial Fling 引起的*/
        rv_my_member_list_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // Fires when scrolling stops with the last item in view, e.g. 150 items
                        // and last visible position 149, and no request is under way (the spinner
                        // turns). The request goes out with the current page.
                        if (!swipe_refresh_widget.isRefreshing() && lastVisibleItem + 1 == adapter.getItemCount())
                        {
                            swipe_refresh_widget.setRefreshing(true);
                            initData();
                        }
                    }catch (Exception e){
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


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            //获取我的会员信息
            if ("getMyPrivateMember".equals(httpTag)){
                // Checked before page advances, so only a first-page reply clears the list.
                if (page == 1) {
                    modelList.clear();
                }

                MyMemberBaseModel resultBean = (MyMemberBaseModel) object;
                List<MyMemberModel> tmp = resultBean.getData();
                if (null != tmp && !tmp.isEmpty()) {
                    modelList.addAll(tmp);
                }
                // Advances even for an empty reply, e.g. after one page of results page is 2 and
                // the next bottom scroll asks for page 2.
                page++;
                adapter .notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Turns the spinner off whatever the tag, which lets the bottom-of-list check fire again.
        swipe_refresh_widget.setRefreshing(false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_member;
    }
}
