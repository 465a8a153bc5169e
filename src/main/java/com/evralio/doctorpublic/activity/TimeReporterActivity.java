/*
 * Lists a member's reports in a paged RecyclerView. If the intent carries "reportDate", it fetches
 * daily reports through getMemberMyReportercateGories with flag "2". Otherwise it fetches by
 * "categoryID" through getMyReporters with flag "3". PAGE is shared across requests:
 * pull-to-refresh sets it to 1, each parsed response advances it, and scrolling to the last row
 * loads the next page while the server's total exceeds what is loaded. The refresh spinner also
 * marks a request as in flight, and it is cleared in handleActionFinish.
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
 * 所有报告列表 --- 查看健康日报
 */
public class TimeReporterActivity extends BaseDoctorActivity {

    /**
     * Page size, sent as the string "rows" parameter with every request.
     */
    private static final String ROWS = "140";
    private RecyclerView rv_jc_report_recyclerview;
    private SwipeRefreshLayout sl_swpe;//下拉刷新动画
    private MemberReportRecyclerViewAdapter adapter; //adapter适配器
    private String reportDate;
    private String memberID;
    /**
     * The page the next request will ask for. Example: the first load asks for page 1 and parsing
     * moves it to 2, so scrolling to the bottom then asks for page 2.
     */
    private int PAGE = 1; //翻页
    private List<MemberReportModel> modelList = new ArrayList<MemberReportModel>();
    /**
     * The adapter's constructor receives whatever tips holds when it is built. parseResponseByFlag
     * later sets the adapter's flagMain directly, so the displayed mode follows the last response.
     */
    private String tips; //flag
    private PatientProvider patientProvider = null;
    /**
     * Total number of reports, as given by the last response. Example: with count 300 and 140 rows
     * loaded, page 2 is fetched; at 280 rows, page 3 is fetched; at 300 rows, paging stops.
     */
    private long count = 0;
    /**
     * Refreshed on every scroll event, so the idle check compares it with the adapter's last
     * index, for example 139 + 1 == 140.
     */
    private int  lastVisibleItem = 0;
    private LinearLayoutManager lManager = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        this.memberID = this.getIntent().getStringExtra("memberID");
        this.patientProvider = new PatientProvider(this, this);
        ((TextView) this.F(R.id.tv_title_text)).setText("检查报告");
        this.rv_jc_report_recyclerview = (RecyclerView)this.findViewById(R.id.rv_jc_report_recyclerview);
        this.lManager = new LinearLayoutManager(this);
        rv_jc_report_recyclerview.setLayoutManager(lManager);
        adapter = new MemberReportRecyclerViewAdapter(this, R.layout.layout_report_list_item, modelList, memberID, tips);
        rv_jc_report_recyclerview.setAdapter(adapter);
        //加载每一行之前的线条
        rv_jc_report_recyclerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        /**
         * 监听 recyclerview 划动
         */
        rv_jc_report_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try{
	                //当总数大于现在显示的数量，再继续显示更多的数据
	                if(count > modelList.size()){
	                    //下滑到底部,可以刷新数据
	                    // Not while a page is loading (the spinner shows): that page isn't counted yet.
	                    if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && !sl_swpe.isRefreshing()){
	                        // The spinner is turned on before the request, so further idle events
	                        // fail the isRefreshing check until handleActionFinish turns it off.
	                        sl_swpe.setRefreshing(true);
	                        initData();
	                    }
	                }
                }catch(Exception ex){
                	  exception(ex);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = lManager.findLastVisibleItemPosition();
            }
        });
        this.sl_swpe = (SwipeRefreshLayout)this.findViewById(R.id.sl_swpe);
        //设置刷新监听
        this.sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Returning to page 1 makes parseResponseByFlag clear the old rows before adding
                // the fresh first page.
                PAGE = 1;
                try{
                    initData();
                }catch(Exception ex){
                	  exception(ex);
                }

            }
        });
    }

    @Override
    public void initData() throws Exception {
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras. When reportDate is absent, this same field is reused to
        // hold the categoryID value.
        reportDate = bundle.getString("reportDate");
        
        if (reportDate == null) {
            reportDate = bundle.getString("categoryID");
            tips = "3";
            getDataByCategoryId(reportDate);
        } else {
            tips = "2";
            getDataByReportDate(reportDate);
        }
    }
    
    /***
     * 获取健康日报 之外的报告
     * tips 为 3
     * @param categoryId
     * @throws Exception
     */
    private void getDataByCategoryId(String categoryId) throws Exception{
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("memberID", this.memberID);
        params.put("page", PAGE + "");
        params.put("rows", ROWS);
        params.put("categoryID", categoryId);
        this.patientProvider.getMyReporters("getMyReporters",params);
    }

    /**
     * 获取健康日报
     * @param reportDate
     */
    private void getDataByReportDate(String reportDate) throws Exception{
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("memberID", this.memberID);
        params.put("page", PAGE + "");
        params.put("rows", ROWS);
        params.put("reportDate", reportDate);
        this.patientProvider.getMemberMyReportercateGories("getMemberMyReportercateGories",params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if ("getMyReporters".equals(httpTag)){
                // The flag follows the response tag rather than the tips field, so each response
                // sets the adapter mode that matches the request it came from.
                parseResponseByFlag(object,"3");
            }else if("getMemberMyReportercateGories".equals(httpTag)){ //健康日报
                parseResponseByFlag(object,"2");
            }
        }catch(Exception ex){
        	 exception(ex); 
        }
    }
    private void parseResponseByFlag(Object object, String tips) {
        // Only page 1 clears the list, so every later page is appended after the rows already
        // loaded.
        if (PAGE == 1) {
            modelList.clear();
        }
        MemberReportBaseModel resultBean = (MemberReportBaseModel) object;
        List<MemberReportModel> tmp = resultBean.getData();
        if(tmp != null && !tmp.isEmpty()){
            modelList.addAll(tmp);
        }
        adapter.flagMain = tips;
        adapter.notifyDataSetChanged();
        // Overwritten by each response, so the scroll check always uses the newest total.
        count = resultBean.getCount();
        PAGE++;
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag,object);
        // Runs after success and after failure alike, which stops the spinner and lets scroll
        // paging fire again.
        sl_swpe.setRefreshing(false);
    }

    @Override
    public void fillView() throws Exception {
    }
    @Override
    public void initListener() throws Exception {
        this.C(R.id.rl_back);
    }
    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId()==R.id.rl_back){
                this.finishActivity();
            }
        }catch(Exception ex){
            this.exception(ex);
        }
    }
    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return this.getPackageName();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_repoter;
    }
    
}
