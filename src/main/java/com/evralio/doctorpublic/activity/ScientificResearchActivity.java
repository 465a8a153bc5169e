/*
 * Shows a paged, pull-to-refresh list of research reports and links to ScientificReportActivity
 * for submitting a new one. initData requests page number page with ROWS items per page.
 * handleActionSuccess clears the list when that page is 1, appends the results, records the server
 * total and advances page; handleActionFinish then stops the refresh spinner. Pull-to-refresh and
 * onScientificResearch both reset page to 1. The activity registers itself with
 * DoctorPublicListenerManager for that callback and unregisters in onDestroy. Scrolling to the end
 * loads the next page while the list holds fewer items than the total.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.ScientificResearchAdapter;
import com.evralio.doctorpublic.bean.ProjectBaseItem;
import com.evralio.doctorpublic.bean.ProjectItem;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.doctorpublic.listener.ScientificResearchListener;
import com.evralio.kangs.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 科研调查界面
 */
public class ScientificResearchActivity extends BaseDoctorActivity implements ScientificResearchListener{
    /**
     * The adapter is given this same list object, so changes made here show once
     * notifyDataSetChanged is called.
     */
    private List<ProjectItem> reseacrchDataList = new ArrayList<>();
    private ScientificResearchAdapter adapter;
    /**
     * The next page to request, counted from 1. It grows after each successful load and is reset
     * to 1 by refresh.
     */
    private int page = 1;//页数
    /**
     * Sent as a string parameter; each page asks for 30 items.
     */
    private String ROWS = "30";//每页显示数量
    /**
     * totalCount holds the total item count from the server. It is compared with
     * the list size to decide whether more items remain.
     */
    private long totalCount = 0;
    private SwipeRefreshLayout sl_swpe = null; //下拉刷新


    private RecyclerView reseacrchListview; //科研成果列表
    /**
     * Refreshed from the layout manager on every scroll and read once scrolling stops.
     */
    private int lastVisibleItem = 0;
    private LinearLayoutManager mLayoutManager = null;
    private DoctorProvider doctorProvider = null;
    private ImageView img_send_project;
    private TextView tv_send_reporte = null;
    private LinearLayout ll_none_reporter = null;;
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(this ,this);
        ((TextView)F(R.id.tv_title_text)).setText("科研调查");
        // Registering lets a call to onScientificResearch reload this list; the registration is
        // cleared in onDestroy.
        DoctorPublicListenerManager.getIntence().setOnScientificResearchListener(this);


        sl_swpe = ((SwipeRefreshLayout) findViewById(R.id.sl_swpe));
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next successful load clear the list before adding
                // items.
                page = 1;
                try {
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        reseacrchListview = (RecyclerView) findViewById(R.id.listview_scientific_research);
        mLayoutManager = new LinearLayoutManager(this);
        reseacrchListview.setLayoutManager(mLayoutManager);
        adapter = new ScientificResearchAdapter(this, R.layout.viewholder_scientist,reseacrchDataList);
        reseacrchListview.setAdapter(adapter);
        reseacrchListview.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));

        reseacrchListview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More items load only when scrolling has stopped with the last adapter item
                // visible, the list holds fewer items than totalCount, and no load is running.
                // Setting refreshing first blocks repeat triggers until handleActionFinish clears
                // it. For example, with totalCount 75, two pages give 60 < 75, so page 3 loads; at
                // 75 no further load starts.
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && reseacrchDataList != null
                        && reseacrchDataList.size() < totalCount
                        && !sl_swpe.isRefreshing()){
                    sl_swpe.setRefreshing(true);
                    try {
                        initData();
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        img_send_project = (ImageView) findViewById(R.id.img_send_project);
        // The image and the text view below both open the submission form.
        img_send_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( ScientificResearchActivity.this, ScientificReportActivity.class );
                startActivity( intent );
            }
        });
        tv_send_reporte = (TextView) findViewById(R.id.tv_send_reporte);
        tv_send_reporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( ScientificResearchActivity.this, ScientificReportActivity.class );
                startActivity( intent );
            }
        });

        // The empty-state view, shown or hidden after each load.
        ll_none_reporter = (LinearLayout) findViewById(R.id.ll_none_reporter);
    }

    @Override
    public void initData() throws Exception {

        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("rows", ROWS);
        // The page number is sent as a string, like rows.
        params.put("page", page + "");

        showLoadingDialog( "" );

        doctorProvider.getResearchPresentation("getResearchPresentation", params);

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

        C(R.id.rl_back);

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if( "getResearchPresentation".equals(httpTag) ) {

                // Page 1 is a fresh load, so old items are dropped; later pages append.
                if( page == 1 )
                    reseacrchDataList.clear();

                // The result object is cast to ProjectBaseItem; any other type throws and lands in
                // exception(e).
                ProjectBaseItem resultBean = (ProjectBaseItem) object;

                totalCount = resultBean.getCount();
                List<ProjectItem> data = resultBean.getData();
                if (data != null && !data.isEmpty()) {
                    reseacrchDataList.addAll(data);
                }
                // The empty-state view is visible only when the list has no items after this load.
                if (reseacrchDataList == null || reseacrchDataList.isEmpty()) {
                    ll_none_reporter.setVisibility(View.VISIBLE);
                }else{
                    ll_none_reporter.setVisibility(View.GONE);
                }

                // page advances even when the returned data is empty.
                page++;
                adapter.notifyDataSetChanged();
                return;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Stops the spinner started by pull-to-refresh or load-more. The scroll listener's
        // isRefreshing check depends on this before it can start the next load.
        sl_swpe.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scientific_research;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling onScientificResearch on a destroyed
        // activity.
        DoctorPublicListenerManager.getIntence().setOnScientificResearchListener(null);
    }

    @Override
    public void onScientificResearch() {
        // Reloads from the first page, so the success handler replaces the list rather than
        // appending.
        page = 1;
        try {
            initData();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);

        try {
            // The title-bar back just finishes this screen.
            if (v.getId() == R.id.rl_back) {

                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}
