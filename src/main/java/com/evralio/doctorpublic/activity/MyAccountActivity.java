/*
 * Shows the doctor's account balance and a paged list of income records. initViewFromXML requests
 * the balance behind a loading dialog, and initData requests one page of 100 income rows. Replies
 * are routed by tag in handleActionSuccess, which appends each page to the list the adapter shares
 * and advances page. Pull-to-refresh resets page to 1 so the next reply replaces the list, and
 * stopping a scroll at the last item requests the next page.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.CashDetailAdapter;
import com.evralio.doctorpublic.bean.CashDetailItemBaseModel;
import com.evralio.doctorpublic.bean.CashDetailItemModel;
import com.evralio.doctorpublic.doctorHttpProvider.UserProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAccountActivity extends BaseDoctorActivity {

	private SwipeRefreshLayout swipe_refresh_widget = null;
	/**
	 * Rows per page, sent as a string.
	 */
	private static final String ROWS = "100";
	/**
	 * Next page to request. It starts at 1 and goes up after each income reply.
	 */
	private int page = 1;
	private List<CashDetailItemModel> mLists;
	/**
	 * Updated in onScrolled and read when scrolling stops.
	 */
	private int lastVisibleItem = 0;
	private RecyclerView rv_cash_detail = null;
	private LinearLayoutManager lManager = null;
	private CashDetailAdapter cashDetailAdapter;
	private UserProvider userProvider = null;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		TextView tv_title_text = (TextView) F(R.id.tv_title_text);
		tv_title_text.setText("我的账户");
		userProvider = new UserProvider(this, this);
		swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		rv_cash_detail = (RecyclerView) findViewById(R.id.rv_cash_detail);
		lManager = new LinearLayoutManager(this);
		rv_cash_detail.setLayoutManager(lManager);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		// The same list object is handed to the adapter and changed in place, so
		// notifyDataSetChanged shows new rows.
		mLists =  new ArrayList<CashDetailItemModel>();
		cashDetailAdapter = new CashDetailAdapter(this, R.layout.item_cash, mLists);
		rv_cash_detail.setAdapter(cashDetailAdapter);
		showLoadingDialog("getMyAccount");
		userProvider.getMyAccount("getMyAccount");
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("page", page + "");
		params.put("rows", ROWS);
		userProvider.getIncomeDetail("getIncomeDetail", params);
	}

	/**
	 * Message 0 refreshes the list view; other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					cashDetailAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				exception(e);
			}

		};
	};
	private TextView tv_balance;

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("getMyAccount".equals(httpTag)) {
				JSONObject jsonObj = new JSONObject(object.toString());
				String expenditure = jsonObj.getString("expenditure");
				// The label keeps its layout text when the field is empty or a JSON null.
				if(!TextUtils.isEmpty(expenditure)&&!"null".equals(expenditure)){
					tv_balance.setText(expenditure);
				}
			} else if ("getIncomeDetail".equals(httpTag)) {
				// Page 1 means a first load or a refresh, so the old rows are dropped.
				if (page == 1) {
					mLists.clear();
				}
				CashDetailItemBaseModel resultBean = (CashDetailItemBaseModel) object;
				List<CashDetailItemModel> tmp = resultBean.getData();
				if (tmp != null && !tmp.isEmpty()) {
					mLists.addAll(tmp);
				}
				// The page goes up even on an empty reply, so the next scroll to the end asks for
				// the page after it.
				page++;
				mHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionFinish(String httpTag, Object object) {
		try {
			// The getMyAccount reply skips the base handling and does not touch the refresh
			// spinner; only income requests stop it here.
			if(!"getMyAccount".equals(httpTag)){
				super.handleActionFinish(httpTag, object);
				swipe_refresh_widget.setRefreshing(false);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				try {
					initData();
				} catch (Exception e) {
					exception(e);
				}
			}
		});
		rv_cash_detail.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					try {
						// For example, with 100 rows and last visible index 99, 99+1 == 100, so
						// the next page loads. The isRefreshing check stops a second request while
						// one is pending.
						if (lastVisibleItem + 1 == cashDetailAdapter.getItemCount() && !swipe_refresh_widget.isRefreshing()) {
							swipe_refresh_widget.setRefreshing(true);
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
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_myaccount;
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
