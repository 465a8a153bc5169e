/*
 * Shows one member's blood-pressure history as a two-line chart, with a single-reading or
 * daily-average mode and a time-of-day filter. initData requests the readings for the memberID
 * passed in the intent. handleActionSuccess stores them in mData, sorted by date and then time,
 * and posts UPDATE_UI so refreshData runs through mHandler. The button handlers change modeValue
 * and timeModeValue, recolour the selector labels and redraw the chart from the stored mData, so
 * no new request is made. Both refresh paths build three parallel string arrays (labels, systolic,
 * diastolic) and hand them to LineChartView together.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.BooldCurveBaseBean;
import com.evralio.doctorpublic.bean.BooldCurveBean;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.kangs.view.LineChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BooldCurveActivity extends BaseDoctorActivity {
	private TextView singleMode=null;
	private TextView averageValueMode=null;
	/**
	 * Chart mode: 1 plots every reading, 2 plots one averaged point per day; any other value
	 * leaves the chart untouched.
	 */
	private int modeValue=1;

	private TextView timeModeAll=null;
	private TextView timeModeMorning=null;
	private TextView timeModeAfternoon=null;
	private TextView timeModeNight=null;
	/**
	 * Time-of-day filter by the hour before the first colon of the report time: 1 all, 2 hours 5
	 * to 11, 3 hours 12 to 17, 4 hours 18 to 23 and 0 to 4.
	 */
	private int timeModeValue=1;

	private LineChartView lineChartView=null;
	private String memberID=null;

	/**
	 * Sorted cache of the last server response; every redraw reads from here.
	 */
	private List<BooldCurveBean> mData=new ArrayList<BooldCurveBean>();
	private PatientProvider patientProvider = null;
	private static final int UPDATE_UI = 0;
	/**
	 * Created with no Looper argument, so messages run on the thread that constructs the activity;
	 * refreshData is reached through it after a response arrives.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case UPDATE_UI:
						refreshData();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				exception(e);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.boold_curve_activity;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected String getPageName() {
		return getPackageName();
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		patientProvider = new PatientProvider(this, this);
		// The same key is sent as the request parameter in initData.
		memberID=getIntent().getStringExtra("memberID");
		((TextView) F(R.id.tv_title_text)).setText("血压");
		singleMode=(TextView) F(R.id.singleMode);
		averageValueMode=(TextView) F(R.id.averageValueMode);

		timeModeAll=(TextView) F(R.id.timeModeAll);
		timeModeMorning=(TextView) F(R.id.timeModeMorning);
		timeModeAfternoon=(TextView) F(R.id.timeModeAfternoon);
		timeModeNight=(TextView) F(R.id.timeModeNight);
		lineChartView=(LineChartView) F(R.id.lineChartView);
		// The chart needs this type set before setValue is called from either refresh path.
		lineChartView.setChartViewType(LineChartView.TYPE_BLOOD_PRESSURE);
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("memberID", memberID);
		// The tag string here must match the one checked in handleActionSuccess, or the response
		// is ignored.
		patientProvider.getOtherBloodPressure("getOtherBloodPressure", params);
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("getOtherBloodPressure".equals(httpTag)) {
				BooldCurveBaseBean resultBean=(BooldCurveBaseBean)object;
				List<BooldCurveBean> tmpData=resultBean.getData();
				// Clearing first means a repeated response replaces the old readings instead of
				// adding duplicates; a null or empty result leaves the chart empty.
				mData.clear();
				if(tmpData!=null&&tmpData.isEmpty()==false){
					mData.addAll(tmpData);
				}
				// Both refresh paths depend on this order: single mode plots points in list order,
				// and the grouping in average mode keeps each day's readings in time order.
				Collections.sort(mData, new ComparatorBooldCurveBean());
				// Drawing uses whichever mode and filter are selected when the message runs, not
				// the ones selected when the request was sent.
				mHandler.sendEmptyMessage(UPDATE_UI);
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
		C(singleMode);
		C(averageValueMode);
		C(timeModeAll);
		C(timeModeMorning);
		C(timeModeAfternoon);
		C(timeModeNight);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			}
			else if(v.getId() ==  R.id.singleMode){
				// Switching between single and average resets the time filter to all, so both
				// selector rows are recoloured.
				modeValue=1;
				timeModeValue=1;
				updateUiAndRefreshData();
			}
			else if(v.getId() ==  R.id.averageValueMode){
				modeValue=2;
				timeModeValue=1;
				updateUiAndRefreshData();
			}
			else if(v.getId() ==  R.id.timeModeAll){
				timeModeValue=1;
				updateUiAndRefreshData();
			}
			else if(v.getId() ==  R.id.timeModeMorning){
				timeModeValue=2;
				updateUiAndRefreshData();
			}
			else if(v.getId() ==  R.id.timeModeAfternoon){
				timeModeValue=3;
				updateUiAndRefreshData();
			}
			else if(v.getId() ==  R.id.timeModeNight){
				timeModeValue=4;
				updateUiAndRefreshData();
			}

		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Recolours both selector rows before redrawing, so the highlighted labels always match the
	 * chart.
	 */
	private void updateUiAndRefreshData() throws Exception {
		updateModeUI();
		updateTimeModeUI();
		refreshData();
	}

	/**
	 * Runs one of the two builders; neither makes a network call.
	 */
	private void refreshData() throws Exception {
		switch (modeValue){
			case 1:
				refreshSingleData();
				break;
			case 2:
				refreshAverageValueData();
				break;
			default:
				break;
		}

	}

	/**
	 * Each kept reading becomes one point, labelled with its date minus the part before the first
	 * dash, then an underscore and the time. For example, a date of form Y-M-D at time 08:30 gives
	 * the label M-D_08:30.
	 */
	private void refreshSingleData() throws Exception {
		ArrayList<String> dateList = new ArrayList<String>();
		ArrayList<String> shrinkList = new ArrayList<String>();
		ArrayList<String> diastoleList = new ArrayList<String>();
		if(mData!=null&&mData.isEmpty()==false){
			switch (timeModeValue){
				case 1:
					for (BooldCurveBean bean : mData) {
						String data=bean.getReportDate();
						// If the date has no dash, indexOf returns -1 and the whole date is kept.
						String dataResult=data.substring(data.indexOf("-")+1);
						dateList.add(dataResult+"_"+ bean.getReportTime());
						shrinkList.add(bean.getHypertension());
						diastoleList.add(bean.getHypotension());
					}
					break;
				case 2:
					for (BooldCurveBean bean : mData) {
						String time=bean.getReportTime();
						int hour=Integer.parseInt(time.split(":")[0]);
						// Keeps only hours 5 to 11; the hour is parsed as an integer, so a time
						// without a numeric leading part throws and is handled by the caller's
						// catch.
						if (hour<5||hour>=12){
							continue;
						}
						String data=bean.getReportDate();
						String dataResult=data.substring(data.indexOf("-")+1);
						dateList.add(dataResult+"_"+ time);
						shrinkList.add(bean.getHypertension());
						diastoleList.add(bean.getHypotension());
					}
					break;
				case 3:
					for (BooldCurveBean bean : mData) {
						String time=bean.getReportTime();
						int hour=Integer.parseInt(time.split(":")[0]);
						if (hour<12||hour>=18){
							continue;
						}
						String data=bean.getReportDate();
						String dataResult=data.substring(data.indexOf("-")+1);
						dateList.add(dataResult+"_"+ time);
						shrinkList.add(bean.getHypertension());
						diastoleList.add(bean.getHypotension());
					}
					break;
				case 4:
					for (BooldCurveBean bean : mData) {

						String time=bean.getReportTime();
						int hour=Integer.parseInt(time.split(":")[0]);
						// The night window wraps past midnight, so the test uses OR: hour 23 and
						// hour 2 both pass, hour 5 does not.
						if (hour>=18||hour<5) {
							String data=bean.getReportDate();
							String dataResult=data.substring(data.indexOf("-")+1);
							dateList.add(dataResult+"_"+ time);
							shrinkList.add(bean.getHypertension());
							diastoleList.add(bean.getHypotension());
						}
					}
					break;
				default:
					break;
			}

		}

		// The three arrays always have the same length because each kept reading adds one entry to
		// each list.
		String[] date = dateList.toArray(new String[dateList.size()]);
		String[] shrink = shrinkList.toArray(new String[shrinkList.size()]);
		String[] diastole = diastoleList.toArray(new String[diastoleList.size()]);
		// Clears the previous points so the chart shows only the new set.
		lineChartView.resetPoint();
		lineChartView.setValue(date, shrink, diastole);
	}

	/**
	 * Groups readings by report date and plots, for each day, the truncated integer average of the
	 * readings in the selected time window. For example, readings 120/80 and 125/83 average to
	 * 122/81.
	 */
	private void refreshAverageValueData() throws Exception {
		ArrayList<String> dateList = new ArrayList<String>();
		ArrayList<String> shrinkList = new ArrayList<String>();
		ArrayList<String> diastoleList = new ArrayList<String>();
		if(mData!=null&&mData.isEmpty()==false){
			//归类到一天里面
			Map<String,List<BooldCurveBean>> tmpMap=new TreeMap<String,List<BooldCurveBean>>(new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					long lhsLong=Long.valueOf(lhs.replace("-",""));
					long rhsLong=Long.valueOf(rhs.replace("-",""));
					return lhsLong>rhsLong?1:lhsLong==rhsLong?0:-1;
				}
			});
			for (BooldCurveBean bean : mData) {
				// Readings with the same date string are collected into one list; the list is
				// created on the first reading, so a stored list is never empty.
				List<BooldCurveBean> bcList=tmpMap.get(bean.getReportDate());
				if(bcList==null){
					bcList=new ArrayList<BooldCurveBean>();
				}
				bcList.add(bean);
				tmpMap.put(bean.getReportDate(),bcList);
			}

			switch (timeModeValue){
				case 1:
					Iterator ii=tmpMap.keySet().iterator();
					while(ii.hasNext()){
						String key=(String)ii.next();
						List<BooldCurveBean> list=tmpMap.get(key);
						String[] times=key.split("-");
						// A key of form Y-M-D becomes the label Y_M-D; a date with fewer than
						// three dash-separated parts throws here.
						dateList.add(times[0]+"_"+times[1]+"-"+times[2]);
						int shrinkValue=0;
						int diastoleValue=0;
						for(BooldCurveBean bb:list){
							shrinkValue+=Integer.parseInt(bb.getHypertension());
							diastoleValue+=Integer.parseInt(bb.getHypotension());
						}
						// Safe division, since each day's list holds at least one reading.
						int shrinkResult=shrinkValue/list.size();
						int diastoleResult=diastoleValue/list.size();

						shrinkList.add(shrinkResult+"");
						diastoleList.add(diastoleResult+"");
					}

					break;
				case 2:
					Set<String> set=tmpMap.keySet();
					ii=set.iterator();
					while(ii.hasNext()){
						String key=(String)ii.next();
						List<BooldCurveBean> list=tmpMap.get(key);
						int shrinkValue=0;
						int diastoleValue=0;
						int index=0;
						for(BooldCurveBean bb:list){
							int hour=Integer.parseInt(bb.getReportTime().split(":")[0]);
							if (hour<5||hour>=12){
								continue;
							}
							shrinkValue+=Integer.parseInt(bb.getHypertension());
							diastoleValue+=Integer.parseInt(bb.getHypotension());
							index++;
						}
						// Days with no reading in the window get no point, so the label and value
						// arrays stay aligned.
						if (index>0){
							int shrinkResult=shrinkValue/index;
							int diastoleResult=diastoleValue/index;
							String[] times=key.split("-");
							dateList.add(times[0]+"_"+times[1]+"-"+times[2]);
							shrinkList.add(shrinkResult+"");
							diastoleList.add(diastoleResult+"");
						}

					}
					break;
				case 3:
					set=tmpMap.keySet();
					ii=set.iterator();
					while(ii.hasNext()){
						String key=(String)ii.next();
						List<BooldCurveBean> list=tmpMap.get(key);
						int shrinkValue=0;
						int diastoleValue=0;
						int index=0;
						for(BooldCurveBean bb:list){
							int hour=Integer.parseInt(bb.getReportTime().split(":")[0]);
							if (hour<12||hour>=18){
								continue;
							}
							shrinkValue+=Integer.parseInt(bb.getHypertension());
							diastoleValue+=Integer.parseInt(bb.getHypotension());
							index++;
						}
						if (index>0){
							int shrinkResult=shrinkValue/index;
							int diastoleResult=diastoleValue/index;
							String[] times=key.split("-");
							dateList.add(times[0]+"_"+times[1]+"-"+times[2]);
							shrinkList.add(shrinkResult+"");
							diastoleList.add(diastoleResult+"");
						}

					}
					break;
				case 4:
					set=tmpMap.keySet();
					ii=set.iterator();
					while(ii.hasNext()){
						String key=(String)ii.next();
						List<BooldCurveBean> list=tmpMap.get(key);
						int shrinkValue=0;
						int diastoleValue=0;
						int index=0;
						for(BooldCurveBean bb:list){
							int hour=Integer.parseInt(bb.getReportTime().split(":")[0]);
							if (hour>=18||hour<5) {
								shrinkValue+=Integer.parseInt(bb.getHypertension());
								diastoleValue+=Integer.parseInt(bb.getHypotension());
								index++;
							}

						}
						if (index>0){
							int shrinkResult=shrinkValue/index;
							int diastoleResult=diastoleValue/index;
							String[] times=key.split("-");
							dateList.add(times[0]+"_"+times[1]+"-"+times[2]);
							shrinkList.add(shrinkResult+"");
							diastoleList.add(diastoleResult+"");
						}

					}
					break;
				default:
					break;
			}

		}

		String[] date = dateList.toArray(new String[dateList.size()]);
		String[] shrink = shrinkList.toArray(new String[shrinkList.size()]);
		String[] diastole = diastoleList.toArray(new String[diastoleList.size()]);
		// Logs how many day points were built for the average chart.
		Log.e("BooldCurveActivity","平均值  时间个数："+date.length);
		lineChartView.resetPoint();
		lineChartView.setValue(date, shrink, diastole);
	}

	/**
	 * Highlights the label of the current time filter and turns the other three black; unknown
	 * values change nothing.
	 */
	private void updateTimeModeUI() throws Exception {
		switch (timeModeValue){
			case 1:
				timeModeAll.setTextColor(getResources().getColor(R.color.Cambridge_blue));
				timeModeMorning.setTextColor(getResources().getColor(R.color.black));
				timeModeAfternoon.setTextColor(getResources().getColor(R.color.black));
				timeModeNight.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				timeModeAll.setTextColor(getResources().getColor(R.color.black));
				timeModeMorning.setTextColor(getResources().getColor(R.color.Cambridge_blue));
				timeModeAfternoon.setTextColor(getResources().getColor(R.color.black));
				timeModeNight.setTextColor(getResources().getColor(R.color.black));
				break;
			case 3:
				timeModeAll.setTextColor(getResources().getColor(R.color.black));
				timeModeMorning.setTextColor(getResources().getColor(R.color.black));
				timeModeAfternoon.setTextColor(getResources().getColor(R.color.Cambridge_blue));
				timeModeNight.setTextColor(getResources().getColor(R.color.black));
				break;
			case 4:
				timeModeAll.setTextColor(getResources().getColor(R.color.black));
				timeModeMorning.setTextColor(getResources().getColor(R.color.black));
				timeModeAfternoon.setTextColor(getResources().getColor(R.color.black));
				timeModeNight.setTextColor(getResources().getColor(R.color.Cambridge_blue));
				break;
			default:
				break;
		}
	}

	/**
	 * Same highlighting for the single/average pair.
	 */
	private void updateModeUI() throws Exception {
		switch (modeValue){
			case 1:
				singleMode.setTextColor(getResources().getColor(R.color.Cambridge_blue));
				averageValueMode.setTextColor(getResources().getColor(R.color.black));

				break;
			case 2:
				singleMode.setTextColor(getResources().getColor(R.color.black));
				averageValueMode.setTextColor(getResources().getColor(R.color.Cambridge_blue));
				break;
			default:
				break;
		}
	}

	/**
	 * Orders readings by date, then by time, both read as numbers after removing separators.
	 */
	class ComparatorBooldCurveBean implements Comparator<BooldCurveBean> {

		@Override
		public int compare(BooldCurveBean lhs, BooldCurveBean rhs) {
			int i=0;
	 		try {
				//首先dataTime
				long lhsDateLong=Long.valueOf(lhs.getReportDate().replace("-",""));
				long rhsDateLong=Long.valueOf(rhs.getReportDate().replace("-",""));
				if(lhsDateLong==rhsDateLong){
					//如果date是同一天
					long lhsTimeLong=Long.valueOf(lhs.getReportTime().replace(":",""));
					long rhsTimeLong=Long.valueOf(rhs.getReportTime().replace(":",""));
					i=lhsTimeLong==rhsTimeLong?0:(lhsTimeLong>rhsTimeLong?1:-1);
				}
				else{
					//date不同
					i=lhsDateLong>rhsDateLong?1:-1;
				}
			} catch (Exception e) {
				// If a date or time does not parse, the failure is reported and the pair is
				// treated as equal (0).
				exception(e);
			}
			return i;
		}
	}

}
