/*
 * Lists a member's constitution check records with swipe-to-refresh and load-more paging. initData
 * requests one page of ROWS items for the current page number. handleActionSuccess replaces the
 * list for page 1 and appends for later pages, stores the server total in count and advances page.
 * handleActionFinish stops the refresh spinner. A swipe refresh resets page to 1, and scrolling to
 * the last row while records remain requests the next page.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.ConstitutionCheckRecordAdapter;
import com.evralio.doctorpublic.bean.ConstitutionCheckRecordBaseBean;
import com.evralio.doctorpublic.bean.ConstitutionCheckRecordBean;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.kangs.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 体质检测历史记录
 */
public class ConstitutionCheckRecordListActivity extends BaseDoctorActivity {

	/**
	 * Total number of records reported by the server, used to decide whether another page exists.
	 */
	private long count = 0;
	private static final int ROWS = 30;

	private SwipeRefreshLayout sl_swpe = null;
	private RecyclerView mListView = null;
	private ConstitutionCheckRecordAdapter adapter = null;
	private List<ConstitutionCheckRecordBean> mData = new ArrayList<ConstitutionCheckRecordBean>();
	private LinearLayoutManager lManager = null;
	/**
	 * Updated on every scroll so the idle-state check can tell whether the last row is visible.
	 */
	private int lastVisibleItem = 0;
	/**
	 * One-based number of the next page to request; it is incremented only after a successful
	 * response.
	 */
	private int page = 1;

	private String memberId = null;
	private PatientProvider patientProvider = null;
	
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		memberId = getIntent().getStringExtra("memberId");
		
		patientProvider = new PatientProvider(this, this);
		sl_swpe = (SwipeRefreshLayout) F(R.id.sl_swpe);
		mListView = (RecyclerView) F(R.id.mListView);
		
		lManager = new LinearLayoutManager(this);
		mListView.setLayoutManager(lManager);
		// The adapter holds the same mData list, so changes to the list show after
		// notifyDataSetChanged.
		adapter = new ConstitutionCheckRecordAdapter(this, R.layout.sleep_check_record_item, mData);
		mListView.setAdapter(adapter);
		mListView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
	}

	@Override
	public void initData() throws Exception {
		showLoadingDialog("");
		ArrayMap<String,Object> params = new ArrayMap<String,Object>();
		// Paging values are sent as strings.
		params.put("rows", ROWS+"");
		params.put("page", page+"");
		params.put("memberId", memberId);
		patientProvider.getConstituionList("getConstituionList", params);
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// Resetting to page 1 makes the next success clear the old rows before adding new
				// ones.
				page = 1;
				try {
					initData();// 获取最新数据
				} catch (Exception e) {
					exception(e);
				}
			}
		});
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					try {
						// page 已指向下一页，已加载条数为 (page - 1) * ROWS
						if (lastVisibleItem + 1 == adapter.getItemCount()&& count > (page - 1) * ROWS && !sl_swpe.isRefreshing()) {
							// The spinner both signals loading and blocks repeat requests until
							// handleActionFinish clears it.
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
				lastVisibleItem = lManager.findLastVisibleItemPosition();
			}
		});
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			switch (v.getId()) {
				case R.id.rl_back:
					finishActivity();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionSuccess(String what, Object object) {
		try {
			if ("getConstituionList".equals(what)) {
				// Clearing happens before the result is checked, so a page-1 response with a null
				// result empties the list.
				if (page == 1) {
					mData.clear();
				} 
				ConstitutionCheckRecordBaseBean result = (ConstitutionCheckRecordBaseBean)object;
				if (result != null) {
					count = result.getCount();
					List<ConstitutionCheckRecordBean> tmp = result.getData();
					if (null != tmp && !tmp.isEmpty()) {
						mData.addAll(tmp);
					} 
				}
				adapter.notifyDataSetChanged();
				// page advances even when the page came back empty; count then decides whether
				// further loads happen.
				page++;
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
	public void handleActionFinish(String what, Object json) {
		super.handleActionFinish(what, json);
		if("getConstituionList".equals(what)){
			// The spinner is cleared here, not in handleActionSuccess, so the scroll trigger and
			// swipe gesture work again once the request completes.
			sl_swpe.setRefreshing(false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.constitution_check_record_list_activity;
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
