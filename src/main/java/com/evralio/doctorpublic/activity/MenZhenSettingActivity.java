/*
 * Lets a doctor lay out a block of consultation slots for one date. A start-time picker, an
 * end-time picker and a patient-count picker are kept in step through the shared per-patient
 * length timeTotal, which is built from the server's visit, surgery and spacing minutes. initData
 * reads the date and any existing slots from the intent extras and turns the slots into minute
 * ranges in arrayTime. On commit, onButtonClick checks the new range against today and those
 * ranges, then builds one JSON slot per patient and posts them. handleActionSuccess handles both
 * the settings reply and the save reply.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.DensityUtils;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.SeePatientTimeDetailModel;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.doctorHttpProvider.HomeProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenZhenSettingActivity extends BaseDoctorActivity implements
		TimePicker.OnTimeChangedListener, NumberPicker.OnValueChangeListener {

	private NumberPicker np_people_count;

	private TimePicker tp_start_time;
	private TimePicker tp_over_time;

	/**
	 * Minutes per patient: the sum of visitTime, surgery and spacing from the server. It is
	 * static, so it keeps its last value across instances, and it is 0 until the first
	 * getDoctorOutDoorsTime reply arrives.
	 */
	private static int timeTotal = 0;

	private RelativeLayout rl_default_setting;

	private TextView tv_setting_commit;
	private String selectedDate = "";
	private RelativeLayout rl_set_diagnose_price;

	private RelativeLayout rl_set_interval_time;

	private TextView tv_show_default_see_patient;
	private TextView tv_show_default_diagnose_time;
	private TextView tv_show_default_dignose_price;
	private RelativeLayout rl_set_diagnose_time;
	private TextView tv_show_default_interval_time;
	private RelativeLayout rl_set_see_patient_time;
	private TextView tv_reception_people_count;
	private TextView tv_show_time_detail;
	private List<SeePatientTimeDetailModel> AllTime;
	/**
	 * One row per existing slot, in AllTime order: [0] is the start and [1] the end, in minutes
	 * since midnight. It stays null when no slots were passed in.
	 */
	private int[][] arrayTime;
	private int addAlerm;
	/**
	 * True when the new range may be sent.
	 */
	private boolean addFlag = false;
	private HomeProvider homeProvider = null;
	private DoctorProvider doctorProvider = null;
	/**
	 * Counts onResume calls so that the first one, which follows the request made in initData,
	 * does not fetch again.
	 */
	private int index = 0;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		homeProvider = new HomeProvider(this, this);
		doctorProvider = new DoctorProvider(this, this);
		np_people_count = (NumberPicker) findViewById(R.id.np_people_count);
		tv_setting_commit = (TextView) findViewById(R.id.tv_setting_commit);
		tp_start_time = (TimePicker) findViewById(R.id.tp_start_time);
		tp_over_time = (TimePicker) findViewById(R.id.tp_over_time);
		tv_show_default_see_patient = (TextView) findViewById(R.id.tv_show_default_see_patient);
		tv_show_default_diagnose_time = (TextView) findViewById(R.id.tv_show_default_diagnose_time);
		tv_show_default_dignose_price = (TextView) findViewById(R.id.tv_show_default_dignose_price);
		tv_show_default_interval_time = (TextView) findViewById(R.id.tv_show_default_interval_time);
		tv_reception_people_count = (TextView) findViewById(R.id.tv_reception_people_count);
		rl_set_see_patient_time = (RelativeLayout) findViewById(R.id.rl_set_see_patient_time);
		rl_set_diagnose_time = (RelativeLayout) findViewById(R.id.rl_set_diagnose_time);
		rl_set_diagnose_price = (RelativeLayout) findViewById(R.id.rl_set_diagnose_price);
		rl_set_interval_time = (RelativeLayout) findViewById(R.id.rl_set_interval_time);
		tv_show_time_detail = (TextView) findViewById(R.id.tv_show_time_detail);
		resizePikcer(tp_start_time);
		resizePikcer(tp_over_time);
		rl_default_setting = (RelativeLayout) findViewById(R.id.rl_default_setting);
		rl_default_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenZhenSettingActivity.this,
						SeePatientTimeSettingActivity.class));
			}
		});
	}

	@Override
	public void initData() throws Exception {
		// The request is asynchronous, so the end picker below is set from whatever timeTotal
		// already holds; with 0 it starts equal to the 9:00 start.
		getNetInit();
		tp_start_time.setIs24HourView(true);
		tp_over_time.setIs24HourView(true);
		tp_start_time.setCurrentHour(9);
		tp_start_time.setCurrentMinute(0);

		// End = 9:00 plus one patient's length. For example, timeTotal 75 gives 10:15.
		tp_over_time.setCurrentHour(timeTotal / 60 + 9);
		tp_over_time.setCurrentMinute((timeTotal % 60));
		// 设置最大值
		np_people_count.setMaxValue(160);
		// 设置最小值
		np_people_count.setMinValue(0);
		// 设置默认显示值
		np_people_count.setValue(1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedDate = bundle.getString("Date");
			AllTime = (List<SeePatientTimeDetailModel>) bundle
					.getSerializable("AllTime");
			if (AllTime != null && !AllTime.isEmpty()) {
				// Each "HH:mm" begin and end becomes minutes since midnight; for example "08:30"
				// becomes 510.
				arrayTime = new int[AllTime.size()][2];
				for (int slot = 0; slot < AllTime.size(); slot++) {
					arrayTime[slot][0] = calcMinuTime(AllTime.get(slot)
							.getBeginTime());
					arrayTime[slot][1] = calcMinuTime(AllTime.get(slot).getEndTime());
				}
			}else{
				// With no existing slots, any range that passes the time checks may be saved.
				addFlag = true;
			}
			TextView title = (TextView) F(R.id.tv_title_text);
			title.setText(selectedDate);
		}
	}

	@Override
	public void fillView() throws Exception {
	}

	@Override
	public void initListener() throws Exception {
		tv_setting_commit.setOnClickListener(this);
		rl_set_see_patient_time.setOnClickListener(this);
		rl_set_diagnose_time.setOnClickListener(this);
		rl_set_diagnose_price.setOnClickListener(this);
		rl_set_interval_time.setOnClickListener(this);
		tp_start_time.setOnTimeChangedListener(this);
		tp_over_time.setOnTimeChangedListener(this);
		np_people_count.setOnValueChangedListener(this);  // 人数改变监听
		this.C(R.id.rl_back);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_men_zhen_setting;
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
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		try {
			tv_setting_commit.setClickable(true);
			tv_reception_people_count.setText(newVal + "");
			int startH = tp_start_time.getCurrentHour();
			int startM = tp_start_time.getCurrentMinute();
			// Trace with timeTotal 20, newVal 4 and start 9:50: the total is 80, so h=1 and m=20.
			// Then 20+50=70 is at least 60, so h=11 and m=10, and the end is 11:10.
			int h = (timeTotal * newVal) / 60;
			int m = (timeTotal * newVal) % 60;
			if ((m + startM) >= 60) {
				h = (startH + h + 1);
				m = ((m + startM) % 60);
			} else {
				h = startH + h;
				m = startM + m;
			}
			// The end picker is moved only while the total stays within a day and the hour is at
			// most 24.
			if ((timeTotal * newVal) / 60 <= 24) {
				if (h <= 24) {
					tp_over_time.setCurrentHour(h);
					tp_over_time.setCurrentMinute(m);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		try {

			if (view.getId() == R.id.tp_start_time) {
				tv_setting_commit.setClickable(true);
				changedStartTime(hourOfDay, minute);
				tv_reception_people_count.setText(np_people_count.getValue()+"");
			} else if (view.getId() == R.id.tp_over_time) {
				tv_setting_commit.setClickable(true);
				// Minutes between start and end, divided by timeTotal, give how many whole slots
				// fit. For example, 9:00 to 10:30 with timeTotal 20 gives 90/20 = 4.
				int m = hourOfDay * 60
						+ minute
						- (tp_start_time.getCurrentHour() * 60 + tp_start_time
								.getCurrentMinute());
				np_people_count.setValue(m / timeTotal);
				tv_reception_people_count.setText(np_people_count.getValue()+"");
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Parses "H:mm" into minutes since midnight. A value with seconds, such as "08:30:00", leaves
	 * "30:00" in the minute part and throws NumberFormatException.
	 */
	private int calcMinuTime(String time) throws Exception {
		String[] str = time.split(":", 2);
		return Integer.valueOf(str[0]) * 60 + Integer.valueOf(str[1]);
	}

	/**
	 * Narrows each number wheel inside a TimePicker, which is a FrameLayout, so both time pickers
	 * fit side by side.
	 */
	private void resizePikcer(FrameLayout tp) throws Exception {
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np);
		}
	}

	/**
	 * Depth-first search for wheels. Direct NumberPicker children are collected, but the first
	 * LinearLayout child whose subtree yields any picker returns that list at once, dropping
	 * pickers found so far at this level and any later siblings. Other kinds of ViewGroup are not
	 * searched.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) throws Exception {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	private void resizeNumberPicker(NumberPicker np) throws Exception {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DensityUtils.dp2px(this, 30), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 0, 2, 0);
		np.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The first resume is skipped because initData already made the request. Later
			// resumes, such as returning from the default-setting screen, reload timeTotal and the
			// labels.
			if (index > 0) {
				getNetInit();
			}
			index++;
		} catch (Exception e) {
			exception(e);
		}
	}

	private void getNetInit() throws Exception {
		homeProvider.getDoctorOutDoorsTime("getDoctorOutDoorsTime");
	}

	private void changedStartTime(int hourOfDay, int minute) throws Exception {
		// Float arithmetic, rounded at the end. For example, timeTotal 25 with 3 patients is 75,
		// so h=1 and m=15. A start of 8:50 gives h=9 and m=65, so the end picker shows 10:05.
		float m = (float) timeTotal * np_people_count.getValue();
		int h = (int) (m / 60);
		m = ((m / 60) - (int) (m / 60)) * 60;
		h = h + hourOfDay;
		m = m + minute;
		tp_over_time.setCurrentHour(h + Math.round(m) / 60);
		tp_over_time.setCurrentMinute(Math.round(m) % 60);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			} else if (v.getId() == R.id.tv_setting_commit) {
				SimpleDateFormat inputFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Start in minutes since midnight; it is the base each slot's end is counted from
				// below.
				int startTime = tp_start_time.getCurrentHour() * 60
						+ tp_start_time.getCurrentMinute();
				JSONArray jsonArray = new JSONArray();
				int startH = tp_start_time.getCurrentHour();
				int startM = tp_start_time.getCurrentMinute();
				endH = tp_over_time.getCurrentHour();
				endM = tp_over_time.getCurrentMinute();
				int newStart = startH * 60 + startM;
				// The slots sent below: one of timeTotal minutes a patient.
				int newEnd = newStart + timeTotal * np_people_count.getValue();
				Calendar cl = Calendar.getInstance();
				// Current local time, used to reject slots that start earlier today.
				int nowH = cl.getTime().getHours();
				int nowM = cl.getTime().getMinutes();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// Compares "yyyy-MM-dd" strings as text: a negative result means a past date and 0
				// means today. This needs selectedDate in the same format.
				int newY=selectedDate.compareTo(sdf.format(new Date()));
				// For example, a 22:00 start with 3 patients of 45 minutes gives 1320+135=1455,
				// which is over 1440 and rejected. A count of 0 or a timeTotal of 0 makes newEnd
				// equal newStart and is rejected too.
				if (newEnd <= newStart || newEnd > 24 * 60) {
					showToast("您设置的开始时间大于结束时间!");
				} else if(newY<0){
					showToast("您不能设置过去的时间!");
				}else if(newY==0&&(newStart<(nowH*60+nowM))){
					showToast("您设置的时间已经过了当前时间!");
					addFlag = false;
				}else {
					// With no existing slots the range is accepted. Otherwise it must end before
					// the first slot, start after the last, or fit between two neighbours; these
					// checks read arrayTime as ascending and non-overlapping.
					addFlag = arrayTime == null;
					if (arrayTime != null) {
						// 时间段列表的第一条就符合要求，直接添加
						if (newEnd <= arrayTime[0][0]) {
							addAlerm = newStart;
							addFlag = true;
						}
						// 时间段列表的最后一条就符合要求，直接添加
						if (arrayTime[AllTime.size() - 1][1] <= newStart) {
							// addAlerm is set only when the gap after the previous slot is at
							// least 7 minutes, but addFlag is set either way.
							if ((newStart - arrayTime[AllTime.size() - 1][1]) >= 7) {
								addAlerm = newStart;
							}
							addFlag = true;
						}
						// For example, with slots 540–600 and 660–720 (9–10 and 11–12), a new
						// range 600–640 fits between row 0 and row 1.
						for (int i = 0; i < arrayTime.length - 1; i++) {
							if ((newStart) >= arrayTime[i][1]
									&& (newEnd) <= arrayTime[i + 1][0]) {
								if ((newStart - arrayTime[i][1]) >= 7) {
									addAlerm = newStart;
								}
								addFlag = true;
								break;
							}
						}
					}
					
					if (!addFlag&&arrayTime!=null) {
						showToast("设置时间段重复，请您重新设置");
					} else {
						// Builds one slot per patient.
						for (int i = 0; i < np_people_count.getValue(); i++) {
							JSONObject jsonObject = new JSONObject();
							// Slot i ends (i+1)*timeTotal minutes after the start, and the next
							// slot begins where it ended because startH and startM are replaced at
							// the end of the loop. For example, with start 9:00 and timeTotal 20
							// the slots are 09:00–09:20, 09:20–09:40, and so on.
							int h = ((timeTotal * (i + 1)) + startTime) / 60;
							int m = ((timeTotal * (i + 1)) + startTime) % 60;
							// Hours and minutes below 10 get a leading "0" so that each is two
							// digits.
							jsonObject
									.put("beginTime", (startH >= 10 ? startH
											: ("0" + startH))
											+ ":"
											+ (startM >= 10 ? startM
													: "0" + startM));
							jsonObject.put("endTime",
									(h >= 10 ? h : ("0" + h)) + ":"
											+ (m >= 10 ? m : "0" + m));
							// Midnight of the selected date in the local time zone, sent as epoch
							// milliseconds in a string. A date not in yyyy-MM-dd form makes parse
							// throw, which the catch below handles.
							jsonObject.put("planDate", inputFormat.parse(selectedDate +" 00:00:00").getTime()
									+ "");
							startH = h;
							startM = m;
							jsonArray.put(jsonObject);
						}
						if(addFlag){
							ArrayMap<String, Object> params = new ArrayMap<String, Object>();
							params.put("plan", jsonArray.toString());
							doctorProvider.addSeePatientPlan("addSeePatientPlan", params);
							// Blocks a second tap while the request is pending; handleActionFinish
							// turns it back on.
							tv_setting_commit.setClickable(false);
						}
					}
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	private Integer endH;
	private Integer endM;

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("getDoctorOutDoorsTime".equals(httpTag)) {
				JSONObject jsonData = new JSONObject(object.toString());
				// getInt and getString throw when a key is missing. A JSON null under "single"
				// comes back as the text "null", hence the check below.
				int visitTime = jsonData.getInt("visitTime");
				int spacing = jsonData.getInt("spacing");
				int surgery = jsonData.getInt("surgery");
				String single = jsonData.getString("single");
				MLog.e("memberNum",jsonData.get("memberNum")+"*****");
				if (TextUtils.isEmpty(single) || "null".equals(single)) {
					tv_show_default_dignose_price.setText("0" + "元");
				} else {
					tv_show_default_dignose_price.setText(single + "元");
				}
				tv_show_default_see_patient.setText(visitTime + "");
				tv_show_default_diagnose_time.setText(surgery + "");
				tv_show_default_interval_time.setText(spacing + "");
				// For example, 15 + 10 + 5 gives 30 minutes per patient.
				timeTotal = visitTime + surgery + spacing;
				tv_show_time_detail.setText(timeTotal + "分钟会诊1位患者");
			} else if ("addSeePatientPlan"
					.equals(httpTag)) {
				showToast("数据保存成功");
				// When the screen was opened without existing slots, the date's detail screen is
				// opened after saving.
				if (AllTime == null) {
					Intent intent = new Intent();
					intent.setClass(this, SeePatientTimeDetailActivity.class);
					intent.putExtra("Date", selectedDate);
					startActivity(intent);
				}
				finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionFinish(String httpTag, Object object) {
		super.handleActionFinish(httpTag, object);
		// Turns the commit button back on after any request ends.
		tv_setting_commit.setClickable(true);
	}

}
