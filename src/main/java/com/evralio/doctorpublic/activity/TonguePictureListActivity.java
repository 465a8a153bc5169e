/*
 * Lists a member's reports for the fixed category "-400" in a RecyclerView that supports
 * pull-to-refresh. initData sends a getMyReporters request for the current page and shows a
 * loading dialog. A successful response replaces the list when page is 1 and appends to it
 * otherwise, then advances page. Pull-to-refresh resets page to 1 before requesting again, and
 * handleActionFinish stops the spinner.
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
 * 舌象
 */
public class TonguePictureListActivity extends BaseDoctorActivity {

	private String memberID = null;
	private RecyclerView listView = null;
	private SwipeRefreshLayout refreshLayout = null;
	private MemberReportRecyclerViewAdapter adapter = null;
	private List<MemberReportModel> modelList = new ArrayList<MemberReportModel>();
	/**
	 * The next page to request. Each successful response increments it, and refresh sets it back
	 * to 1.
	 */
	private int page = 1;
	private String rows = "140";
	private PatientProvider patientProvider = null;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		this.memberID = this.getIntent().getStringExtra("memberID");
		this.patientProvider = new PatientProvider(this, this);
		this.listView = (RecyclerView) this.findViewById(R.id.rv_jc_report_recyclerview);
		this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.sl_swpe);
		((TextView) this.findViewById(R.id.tv_title_text)).setText("舌象");
		this.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TonguePictureListActivity.this.finishActivity();

			}

		});
		this.listView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is built once around modelList, so later changes to that list show up only
		// after notifyDataSetChanged; its mode flag is fixed at "3".
		adapter = new MemberReportRecyclerViewAdapter(this, R.layout.layout_report_list_item, modelList, memberID, "3");
		this.listView.setAdapter(adapter);
		this.listView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		this.listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

		});
		this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				try {
					TonguePictureListActivity.this.initData();
				} catch (Exception ex) {
					TonguePictureListActivity.this.exception(ex);
				}

			}
		});
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		// The category value is fixed; only page changes between requests.
		params.put("categoryID", "-400");
		params.put("memberID", memberID);
		params.put("page", "" + page);
		params.put("rows", rows);
		// The dialog is shown on every request, pull-to-refresh included.
		this.showLoadingDialog("");
		this.patientProvider.getMyReporters("getMyReporters", params);
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		if ("getMyReporters".equals(httpTag)) {
			// On page 1 the old rows are dropped, so a refresh never leaves rows from an earlier
			// load behind.
			if (page == 1) {
				modelList.clear();
			}
			MemberReportBaseModel resultBean = (MemberReportBaseModel) object;
			List<MemberReportModel> tmp = resultBean.getData();
			if (tmp != null && !tmp.isEmpty()) {
				modelList.addAll(tmp);
			}
			adapter.notifyDataSetChanged();
			// Advanced only on success, so a failed request leaves the page number unchanged.
			page++;
		}
	}

	@Override
	public void handleActionFinish(String httpTag, Object object) {
		super.handleActionFinish(httpTag, object);
		// The refresh spinner stops after every finished request, whether it succeeded or failed.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {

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
		return R.layout.tongue_picture_list_activity;
	}

}
