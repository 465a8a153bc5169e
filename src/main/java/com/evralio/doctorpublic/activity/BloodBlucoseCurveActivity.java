/*
 * Screen that fetches one member's blood glucose readings once and plots them as a line chart, one
 * meal-time slot at a time. initData sends the request. handleActionSuccess caches the readings in
 * mData, sorted oldest first, and posts UPDATE_UI, whose handler calls refreshData to filter by
 * timeModeValue and redraw. Tapping a slot tab sets the chart thresholds, stores the slot,
 * recolors the tabs and redraws from the cache without a new request.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.BloodBlucoseCurveBaseBean;
import com.evralio.doctorpublic.bean.BloodBlucoseCurveBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.kangs.view.LineChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 血糖曲线
 */
public class BloodBlucoseCurveActivity extends BaseDoctorActivity {

	private final static int UPDATE_UI = 0;

	private TextView timeMode1 = null;
	private TextView timeMode2 = null;
	private TextView timeMode3 = null;
	private TextView timeMode4 = null;
	private TextView timeMode5 = null;
	private TextView timeMode6 = null;
	private TextView timeMode7 = null;

	// 时间轴值
	private int timeModeValue = 3;

	private LineChartView lineChartView = null;

	/**
	 * Holds every reading from the last response, sorted by date then time. It is refilled on each
	 * success, and refreshData only reads it, so switching tabs redraws from this copy.
	 */
	private List<BloodBlucoseCurveBean> mData = new ArrayList<BloodBlucoseCurveBean>();

	 private String memberID = null;

	private PatientProvider patientProvider=null;
	 
	@Override
	public void initViewFromXML(Bundle bundle) throws Exception {
		patientProvider=new PatientProvider(this, this );
		memberID = getIntent().getStringExtra("memberID");
		((TextView) F(R.id.tv_title_text)).setText("血糖");
		lineChartView = (LineChartView) F(R.id.lineChartView);
		lineChartView.setChartViewType(LineChartView.TYPE_BLOOD_GLUCOSE);
		timeMode1 = (TextView) F(R.id.timeMode1);
		timeMode2 = (TextView) F(R.id.timeMode2);
		timeMode3 = (TextView) F(R.id.timeMode3);
		timeMode4 = (TextView) F(R.id.timeMode4);
		timeMode5 = (TextView) F(R.id.timeMode5);
		timeMode6 = (TextView) F(R.id.timeMode6);
		timeMode7 = (TextView) F(R.id.timeMode7);
	}

	@Override
	public void initData() throws Exception {
		// The response comes back to handleActionSuccess under the same tag, getBloodBlucoseCurve.
		// S is computed by HttpUtils.encryption from the app secret and the current system time; A
		// is the app id and T is the logged-in user's token.
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		String time = HttpUtils.getSystemTime();
		String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
		params.put("S", secretKey);
		params.put("A", HttpMethodPublicConstants.getAppId());
		params.put("T", UserInfo.getInstance().getToken());
		params.put("memberID", memberID);
		patientProvider.getBloodBlucoseCurve("getBloodBlucoseCurve", params);
	}

	@Override
	public void handleActionSuccess(String type, Object data) {
		try {
			if ("getBloodBlucoseCurve".equals(type)) {
				// mData is cleared first, so a null or empty data list leaves the chart with no
				// points rather than stale ones.
				mData.clear();
				BloodBlucoseCurveBaseBean resultBean = (BloodBlucoseCurveBaseBean) data;
				List<BloodBlucoseCurveBean> tmpData = resultBean.getData();
				if (tmpData != null && !tmpData.isEmpty()) {
					mData.addAll(tmpData);
				}
				// Sorting here keeps every slot in chronological order, because refreshData keeps
				// the order of mData when it filters.
				Collections.sort(mData, new ComparatorBloodBlucoseCurveComparator());
				lineChartView.resetPoint();
				// Drawing goes through mHandler's message queue instead of calling refreshData
				// here. Until a tab is tapped, timeModeValue keeps its starting value 3, so the
				// first chart shows the BL readings.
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
		C(timeMode1);
		C(timeMode2);
		C(timeMode3);
		C(timeMode4);
		C(timeMode5);
		C(timeMode6);
		C(timeMode7);
	}

	/**
	 * Tabs 1, 3 and 5 set chart limits 7.0, 6.1 and 4.0; tabs 2, 4, 6 and 7 set 11.1, 9.4 and 4.0.
	 * setXueTangMax runs before the redraw, so the new limits apply to it.
	 */
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			} else if (v.getId() == R.id.timeMode1) {
				lineChartView.setXueTangMax( 7.0, 6.1, 4.0);
				timeModeValue = 1;
				updateUiAndRefreshData();
			} else if (v.getId() == R.id.timeMode2) {
				lineChartView.setXueTangMax(11.1, 9.4, 4.0);
				timeModeValue = 2;
				updateUiAndRefreshData();
			} else if (v.getId() == R.id.timeMode3) {
				lineChartView.setXueTangMax( 7.0, 6.1, 4.0);
				timeModeValue = 3;
				updateUiAndRefreshData();
			} else if (v.getId() == R.id.timeMode4) {
				lineChartView.setXueTangMax(11.1, 9.4, 4.0);
				timeModeValue = 4;
				updateUiAndRefreshData();
			} else if (v.getId() == R.id.timeMode5) {
				lineChartView.setXueTangMax( 7.0, 6.1, 4.0);
				timeModeValue = 5;
				updateUiAndRefreshData();
			} else if (v.getId() == R.id.timeMode6) {
				lineChartView.setXueTangMax(11.1, 9.4, 4.0);
				timeModeValue = 6;
				updateUiAndRefreshData();
			} else if (v.getId() == R.id.timeMode7) {
				lineChartView.setXueTangMax(11.1, 9.4, 4.0);
				timeModeValue = 7;
				updateUiAndRefreshData();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the activity. Only UPDATE_UI is handled; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case UPDATE_UI:
					refreshData();
					break;
				}

			} catch (Exception e) {
				exception(e);
			}
		}
	};

	private void updateUiAndRefreshData() throws Exception {
		updateTimeModeUI();
		refreshData();
	}

	/**
	 * A timeModeValue outside 1 to 7 leaves mode null, which skips the loop and draws an empty
	 * chart.
	 */
	private void refreshData() throws Exception {
		ArrayList<String> dateList = new ArrayList<String>();
		ArrayList<String> glucoseList = new ArrayList<String>();

		String mode = null;
		switch (timeModeValue) {
		case 1:// 早餐前
			mode = "ES";
			break;
		case 2:// 早餐后
			mode = "AB";
			break;
		case 3:// 午餐前
			mode = "BL";
			break;
		case 4:// 午餐后
			mode = "AL";
			break;
		case 5:// 晚餐前
			mode = "BD";
			break;
		case 6:// 晚餐后
			mode = "AD";
			break;
		case 7:// 睡前
			mode = "BS";
			break;
		}
		if (!TextUtils.isEmpty(mode)) {
			for (BloodBlucoseCurveBean bean : mData) {
				String bloodBlucoseTime = bean.getBloodBlucoseTime();
				if (mode.equals(bloodBlucoseTime)) {
					String data = bean.getReportDate();
					// Keeps what follows the first hyphen, so 2021-03-05 becomes 03-05, and with
					// time 08:30 the label is 03-05_08:30. A date with no hyphen is kept whole,
					// because indexOf returns -1 and the substring starts at 0.
					String dataResult = data.substring(data.indexOf("-") + 1);
					dateList.add(dataResult + "_" + bean.getReportTime());
					glucoseList.add(bean.getBloodGlucose() + "");

				}

			}
		}
		String[] date = dateList.toArray(new String[dateList.size()]);
		String[] glucose = glucoseList.toArray(new String[glucoseList.size()]);
		// Points are reset before setValue; the middle argument is always an empty array.
		lineChartView.resetPoint();
		lineChartView.setValue(date, new String[0], glucose);

	}

	/**
	 * Turns every tab black first and then colors only the selected one with color_ff8500, so for
	 * modes 1 to 7 exactly one tab is highlighted.
	 */
	private void updateTimeModeUI() throws Exception {
		resetTimeModeUI();
		switch (timeModeValue) {
		case 1:
			timeMode1.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		case 2:
			timeMode2.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		case 3:
			timeMode3.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		case 4:
			timeMode4.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		case 5:
			timeMode5.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		case 6:
			timeMode6.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		case 7:
			timeMode7.setTextColor(getResources().getColor(R.color.color_ff8500));
			break;
		}
	}

	private void resetTimeModeUI() throws Exception {
		timeMode1.setTextColor(getResources().getColor(R.color.black));
		timeMode2.setTextColor(getResources().getColor(R.color.black));
		timeMode3.setTextColor(getResources().getColor(R.color.black));
		timeMode4.setTextColor(getResources().getColor(R.color.black));
		timeMode5.setTextColor(getResources().getColor(R.color.black));
		timeMode6.setTextColor(getResources().getColor(R.color.black));
		timeMode7.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Orders readings by report date, then by report time, both read as numbers once separators
	 * are removed: 2021-03-05 becomes 20210305 and 08:30 becomes 830, so 07:59 (759) sorts before
	 * 08:30. If either value cannot be parsed, the exception is logged and the pair is treated as
	 * equal.
	 */
	class ComparatorBloodBlucoseCurveComparator implements Comparator<BloodBlucoseCurveBean> {
		@Override
		public int compare(BloodBlucoseCurveBean lhs, BloodBlucoseCurveBean rhs) {
			int result = 0;
			try {
				long lhsDateLong = Long.valueOf(lhs.getReportDate().replace("-", ""));
				long rhsDateLong = Long.valueOf(rhs.getReportDate().replace("-", ""));
				if (lhsDateLong != rhsDateLong) {
					return lhsDateLong > rhsDateLong ? 1 : -1;
				}
				long lhsTimeLong = Long.valueOf(lhs.getReportTime().replace(":", ""));
				long rhsTimeLong = Long.valueOf(rhs.getReportTime().replace(":", ""));
				if (lhsTimeLong == rhsTimeLong) {
					return 0;
				} else {
					return lhsTimeLong > rhsTimeLong ? 1 : -1;
				}

			} catch (Exception e) {
				exception(e);
			}
			return result;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.blood_blucose_curve_activity;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	/**
	 * Returns the application package name rather than a name specific to this screen.
	 */
	@Override
	protected String getPageName() {
		return getPackageName();
	}
}
