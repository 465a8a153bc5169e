/*
 * Shows a paged list of prescriptions for the member whose ID arrives in the fragment arguments,
 * fetched through PatientProvider under the tag "getOtherPrescription". initData requests the
 * current page. handleActionSuccess adds the result to the list, clearing it first for page 1, and
 * then advances page. handleActionFinish stops the spinner. Pull-to-refresh resets page to 1, and
 * stopping a scroll at the last row requests the next page.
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

public class OthersPlanFragment extends BaseDoctorFragment{

	private RecyclerView rv_my_patient_recyclerview;
	private SwipeRefreshLayout sl_swpe;
	/**
	 * Backing list given to the adapter; a page-1 result clears it and later pages are appended to
	 * it.
	 */
	private List<MyPrescriptionModel> prescriptionList=new ArrayList<MyPrescriptionModel>();
	private MyPlanRecyclerViewAdapter adapter;
	/**
	 * Next page to request, starting at 1; it goes up by one after each successful response and
	 * pull-to-refresh sets it back to 1.
	 */
	private int page=1;
	/**
	 * Page size sent as the "rows" parameter, kept as text like the page number, which initData
	 * converts with page+"".
	 */
	private final String ROWS="120";
	/**
	 * Zero-based position of the last visible row, updated by onScrolled and read when scrolling
	 * stops.
	 */
	private int lastVisibleItem=0;
    private LinearLayoutManager lManager=null;
    private String memberID;
    private PatientProvider patientProvider=null;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_myplan;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		patientProvider=new PatientProvider(this.getActivity(), this);
		// memberID falls back to an empty string when the argument is absent, but getArguments()
		// itself must be non-null or this line throws.
		memberID=this.getArguments().getString("memberID","");
		sl_swpe=(SwipeRefreshLayout) this.getView().findViewById(R.id.sl_swpe);
		rv_my_patient_recyclerview=(RecyclerView) this.getView().findViewById(R.id.rv_my_patient_recyclerview);
		lManager=new LinearLayoutManager(this.getActivity());
		rv_my_patient_recyclerview.setLayoutManager(lManager);
		adapter=new MyPlanRecyclerViewAdapter(this.getActivity(), R.layout.recyclerview_myplan_layout, prescriptionList);
		rv_my_patient_recyclerview.setAdapter(adapter);
		rv_my_patient_recyclerview.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
		sl_swpe.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {		
			/**
			 * 刷新
			 */
			@Override
			public void onRefresh() {
				try {
					// Resetting page before initData makes the request ask for page 1, so
					// handleActionSuccess clears the old rows when the answer arrives.
					page=1;
					initData();
				} catch (Exception e) {
					exception(e);
				}		
			}
		});
		  rv_my_patient_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
		    	
			   @Override  
		         public void onScrollStateChanged(RecyclerView recyclerView,  
		                int newState) {  
			       super.onScrollStateChanged(recyclerView, newState);
			       if (newState ==RecyclerView.SCROLL_STATE_IDLE) {  
			           
				       try{
					       // Loads more when scrolling stops with the last row visible and no
					       // request is under way (the spinner turns). Positions are zero-based,
					       // so with 120 items the last index is 119.
					       if (!sl_swpe.isRefreshing() && lastVisibleItem+1 == adapter.getItemCount()) {
			                    	// Showing the spinner also marks a load as running, so later
			                    	// idle events are ignored until handleActionFinish clears it.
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
		        // Recorded on every scroll step so onScrollStateChanged can compare it with the
		        // item count once scrolling stops.
		        lastVisibleItem = lManager.findLastVisibleItemPosition();              
		    }  
		});
		  
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params=new ArrayMap<>();
		params.put("page", page+"");
		params.put("rows", ROWS);
		params.put("memberID", memberID);
		// The tag string is what handleActionSuccess matches on to recognise this response.
		patientProvider.getOtherPrescription("getOtherPrescription", params);
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		
	}
	
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if( "getOtherPrescription".equals(httpTag)){
				// Page 1 replaces the list and any later page is appended; for example, page 2
				// adds up to 120 rows after the first 120.
				if(page==1) {
					prescriptionList.clear();
				}
				MyPrescriptionBaseModel resultBean = (MyPrescriptionBaseModel) object;
				List<MyPrescriptionModel> tmp = resultBean.getData();
				if (tmp != null && !tmp.isEmpty()) {
					prescriptionList.addAll(tmp);
				}
				adapter.notifyDataSetChanged();			
				// Advanced even when the page came back empty, so the next load-more asks for the
				// following page.
				page++;
			}	
		} catch (Exception e) {
			exception(e);
		}
		
		

	}
	
	@Override
	public void handleActionFinish(String httpTag, Object object) {
		super.handleActionFinish(httpTag, object);
		// Stops the spinner started by pull-to-refresh or load-more, which also lets load-more run
		// again.
		sl_swpe.setRefreshing(false);

		
	}
}
