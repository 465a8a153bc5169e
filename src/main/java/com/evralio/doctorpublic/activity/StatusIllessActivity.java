/*
 * Shows a patient's condition summary for one order, followed by a list of the order's reports.
 * initData asks for patient detail by order id. On success, the four summary fields are filled,
 * the detail's objectID is saved and the report request is chained. Each report row opens
 * ConditionActivity with that row's objectID. The reporter text opens
 * InspectionReportDetailActivity with the saved objectID. Both targets also receive the memberID
 * extra.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MemberInfo;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusIllessActivity  extends BaseDoctorActivity{
	private String orderID;
	private  String memberID;
	/**
	 * Set only when queryPatientDetail succeeds with a non-null MemberInfo. Until then a tap on
	 * tv_reporter passes null as the "objectID" extra.
	 */
	private  String objectID;
	private TextView tv_evaluate_content;
	private TextView tv_evaluate_content2;
	private TextView tv_evaluate_content3;
	private TextView tv_evaluate_content4;
	private TextView tv_reporter;
	/**
	 * Each row holds "NAME", which the adapter displays, and "objectID", which an item click
	 * passes as "reportID". Rows are only ever appended and never removed.
	 */
	private List<HashMap<String, String>> listmap = new ArrayList<HashMap<String,String>>();
	private SimpleAdapter simpleapter = null;
	private ListView listview_reporter ;
	private PatientProvider patientProvider=null;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_statusillness;
	}
	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		this.patientProvider=new PatientProvider(this, this);
		
		// getLongExtra falls back to 0 when the extra is absent, so the order id becomes the
		// decimal text of a long, for example "0".
		this.orderID = "" + this.getIntent().getLongExtra("orderID", 0L);	
		this.memberID=this.getIntent().getStringExtra("memberID");
		((TextView) F(R.id.tv_title_text)).setText("病情简述");
		tv_evaluate_content = (TextView) this.findViewById(R.id.tv_evaluate_content);
		tv_evaluate_content2 = (TextView) this.findViewById(R.id.tv_evaluate_content2);
		tv_evaluate_content3 =  (TextView) this.findViewById(R.id.tv_evaluate_content3);
		tv_evaluate_content4= (TextView) this.findViewById(R.id.tv_evaluate_content4);
		tv_reporter = (TextView) this.findViewById(R.id.tv_reporter);
		
		 
		// Binds each row's "NAME" value to the reporteid view of the simplereporter layout, and
		// reads rows straight from listmap.
		simpleapter = new SimpleAdapter(this, listmap, R.layout.simplereporter, 
				new String[] {"NAME"}, new int[] {R.id.reporteid});
		listview_reporter = (ListView) this.findViewById(R.id.listview_reporter);
		listview_reporter.setAdapter(simpleapter);
	}

	@Override
	public void initData() throws Exception {
		if(!TextUtils.isEmpty(orderID)&&!"null".equals(orderID)){
			this.showLoadingDialog("");

		// The tag picks the branch in handleActionSuccess, and that branch goes on to request the
		// report list.
		this.patientProvider.queryPatientDetail("queryPatientDetail",orderID);
		
		}
	}

	@Override
	public void fillView() throws Exception {
		
		
	}

	@Override
	public void initListener() throws Exception {
		 this.C(R.id.rl_back);
		this.C(this.tv_reporter);
		listview_reporter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent(StatusIllessActivity.this, ConditionActivity.class);
				// The click position indexes listmap directly, because the adapter's rows are
				// exactly listmap's entries in the same order.
				intent.putExtra("reportID", listmap.get(position).get("objectID"));
				intent.putExtra("memberID", memberID);
				startActivity(intent);	
				
			}
			});
		
	}
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try{
			if(v.getId()==R.id.rl_back){
				this.finishActivity();
			}else if(v.getId()==R.id.tv_reporter){
				Bundle bundle = new Bundle();
				bundle.putString("objectID", objectID);
				bundle.putString("memberID", memberID);
				Intent intent = new Intent(this, InspectionReportDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}catch(Exception ex){
			this.exception(ex);
		}
	}
	@Override
	protected String getPageName() {
		return this.getPackageName();
	}

	private void getOrderData() throws Exception{
		this.patientProvider.queryOrderVisteReporter("queryOrderVisteReporter",orderID);
	}
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("queryPatientDetail".equals(httpTag)) {
				MemberInfo mInfo = ((MemberInfo) object);
				// Each of the four fields shows "无" when the detail is null or its value is empty,
				// and shows the value otherwise.
				if(mInfo==null|| TextUtils.isEmpty(mInfo.getDescription())){
					this.tv_evaluate_content.setText("无");
				}else{
					this.tv_evaluate_content.setText(mInfo.getDescription());
				}
			   if(mInfo==null|| TextUtils.isEmpty(mInfo.getAllergyHistory())){
				   this.tv_evaluate_content2.setText("无");
				}else{
					this.tv_evaluate_content2.setText(mInfo.getAllergyHistory());
				}
				 if(mInfo==null|| TextUtils.isEmpty(mInfo.getOperationHistory())){
					  this.tv_evaluate_content3.setText("无");
				 }else{
				   this.tv_evaluate_content3.setText(mInfo.getOperationHistory());
				 }
				 if(mInfo==null|| TextUtils.isEmpty(mInfo.getRunsInFamilies())){
					 this.tv_evaluate_content4.setText("无");
				 }else{
					 this.tv_evaluate_content4.setText(mInfo.getRunsInFamilies());
				 }
				   if (mInfo != null) {
					   // Turned into a string by concatenation so it can go into the Bundle as the
					   // "objectID" extra.
					   objectID = mInfo.getObjectID()+"";
				   }
				   // The report list is requested only after a successful detail response, so the
				   // two requests always run one after the other.
				   this.getOrderData();
			}else  if ("queryOrderVisteReporter".equals(httpTag)) {
				// The response text must be a JSON array. Each item needs string fields "NAME" and
				// "objectID"; if one is missing, getString throws, which skips
				// notifyDataSetChanged and reaches exception().
				JSONArray jsonArrayData	= new JSONArray(object.toString());
				for (int i = 0; i < jsonArrayData.length(); i++) {
					JSONObject jsonItem = (JSONObject) jsonArrayData.get(i);
					HashMap<String, String> mp = new HashMap<String, String>();
					mp.put("NAME", jsonItem.getString("NAME"));
					mp.put("objectID", jsonItem.getString("objectID"));
					listmap.add(mp);
				}
			
				simpleapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			this.exception(ex);
		}
	}
	
}
