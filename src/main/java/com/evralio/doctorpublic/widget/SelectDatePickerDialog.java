/*
 * A date picker dialog built from three NumberPickers for year, month and day. The chosen date
 * lives in currentYear, currentMonth and currentDay, which start at 1980-01-01 or at the values
 * from setDate. Each picker change updates that state. A year or month change also recomputes the
 * month's day count via setDayValues, and setText rewrites the title with the weekday. The confirm
 * button passes the three values to OnSelectDateListener and closes. The clear button just closes,
 * and touches outside are ignored.
 */
package com.evralio.doctorpublic.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 自定义日期选择对话框
 */
public class SelectDatePickerDialog extends DialogFragment {
    private static final String TAG = "SelectDatePickerDialog";

    private NumberPicker mYear = null;
    private NumberPicker mMonth = null;
    private NumberPicker mDay = null;


    /**
     * Defaults used until setDate or the pickers change them; the month is 1-based.
     */
    private int currentYear = 1980;
    private int currentMonth = 1;
    private int currentDay = 1;

    private TextView mTitle = null;

    private OnSelectDateListener onSelectDateListener = null;

    /**
     * 设置日期
     *
     * @param date yyyy-MM-dd
     */
    public void setDate(String date) {
        // The fields are assigned before the pickers are touched. Called before onCreateView, the
        // null pickers throw, the exception is logged, and the stored values are still used when
        // the view is built.
        try {
            if (!TextUtils.isEmpty(date)) {
                // Expects exactly "yyyy-MM-dd" parts split on "-". A string with fewer parts
                // throws after some fields are already assigned.
                String[] dates = date.split("-");
                currentYear = Integer.parseInt(dates[0]);
                currentMonth = Integer.parseInt(dates[1]);
                currentDay = Integer.parseInt(dates[2]);

                mYear.setValue(currentYear);
                mMonth.setValue(currentMonth);
                mDay.setValue(currentDay);

            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
            } catch (Exception e1) {
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_date_dialog_layout, container, false);

        try {
            //去掉标题栏，背景透明
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //周围空白区域点击无效果
            setCancelable(false);

            SimpleDateFormat sf = new SimpleDateFormat("yyyy");
            // The current year comes from the device clock, and the year picker spans 1000 years
            // either side of it.
            int dateYear = Integer.parseInt(sf.format(new Date(System.currentTimeMillis())));

            mYear = (NumberPicker) view.findViewById(R.id.mYear);
            mYear.setOnLongPressUpdateInterval(100);
            mYear.setFormatter(myFormatter);
            mYear.setOnValueChangedListener(onValueChangeListener);
            mYear.setMinValue(dateYear - 1000);
            mYear.setMaxValue(dateYear + 1000);

            // The value is set after the min and max so that it falls inside the range just
            // defined.
            mYear.setValue(currentYear);


            mMonth = (NumberPicker) view.findViewById(R.id.mMonth);
            mMonth.setOnLongPressUpdateInterval(100);
            mMonth.setFormatter(myFormatter);
            mMonth.setOnValueChangedListener(onValueChangeListener);
            mMonth.setMinValue(1);
            mMonth.setMaxValue(12);

            mMonth.setValue(currentMonth);


            mDay = (NumberPicker) view.findViewById(R.id.mDay);
            mDay.setOnLongPressUpdateInterval(100);
            mDay.setFormatter(myFormatter);
            mDay.setOnValueChangedListener(onValueChangeListener);
            // The day maximum is left to setDayValues, which knows the month length.
            mDay.setMinValue(1);

            // Must run after currentYear and currentMonth are final for this view, because it
            // derives the day count from them.
            setDayValues();


            mTitle = (TextView) view.findViewById(R.id.mTitle);

            // mTitle must be found first, since setText writes straight into it.
            setText();

            // Cancel closes without calling the listener, so the caller sees no date.
            view.findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            view.findViewById(R.id.suerBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectDateListener != null) {
                        onSelectDateListener.onSelectDate(currentYear, currentMonth, currentDay);
                    }
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
            } catch (Exception e1) {
            }
        }

        return view;
    }


    /**
     * 设置日数据
     *
     * @throws Exception
     */
    private void setDayValues() throws Exception {

        // Parses "year-month" with a 1-based month to get the real day count. A selected day past
        // the end is clamped: February in a leap year gives 29, so a selected 31 becomes 29.
        Calendar calendar = new GregorianCalendar();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        calendar.setTime(sf.parse(currentYear + "-" + currentMonth));

        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDay.setMaxValue(daysInMonth);
        if(currentDay > daysInMonth){
            currentDay = daysInMonth;
        }
        mDay.setValue(currentDay);
    }

    /**
     * 设置标题
     *
     * @throws Exception
     */
    private void setText() throws Exception {
        // Builds a title such as "Y年M月D日 星期X", where X comes from getDayForWeekString.
        mTitle.setText(currentYear + "年" + currentMonth + "月" + currentDay + "日 星期" + getDayForWeekString(currentYear + "-" + currentMonth + "-" + currentDay));
    }

    /**
     * 获取中文的周n
     *
     * @param pTime yyyy-MM-dd
     * @return 周n
     * @throws Exception
     */
    private String getDayForWeekString(String pTime) throws Exception {

        // dayForWeek returns 1 for Monday through 7 for Sunday, and each maps to its Chinese
        // numeral (7 becomes "日").
        int dayInt = dayForWeek(pTime);

        String result = "";

        switch (dayInt) {
            case 1:
                result = "一";
                break;
            case 2:
                result = "二";
                break;
            case 3:
                result = "三";
                break;
            case 4:
                result = "四";
                break;
            case 5:
                result = "五";
                break;
            case 6:
                result = "六";
                break;
            case 7:
                result = "日";
                break;
        }

        return result;
    }


    private int dayForWeek(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        c.setTime(format.parse(pTime));
        int dayForWeek = 0;
        // Calendar counts Sunday as 1 and Saturday as 7. Subtracting 1 makes Monday 1 through
        // Saturday 6, and Sunday is set to 7 separately.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

            dayForWeek = 7;
        } else {

            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }


    /**
     * 年、月、日数值变化回调
     */
    private NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            try {

                // Year and month changes both affect the month's length, so they redo the day
                // range; a day change only refreshes the title.
                if (picker.getId() == R.id.mYear) {
                    currentYear = newVal;
                    setDayValues();
                    setText();
                } else if (picker.getId() == R.id.mMonth) {
                    currentMonth = newVal;
                    setDayValues();
                    setText();
                } else if (picker.getId() == R.id.mDay) {
                    currentDay = newVal;
                    setText();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
                } catch (Exception e1) {
                }
            }
        }
    };


    /**
     * Pads single digits with a leading zero: 5 shows as "05" and 12 as "12". It is used by all
     * three pickers.
     */
    private NumberPicker.Formatter myFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value < 10 ? "0" + value : "" + value;
        }
    };

    /**
     * Receives the year, the 1-based month and the day of month as plain ints.
     */
    public interface OnSelectDateListener {
        void onSelectDate(int selectYear, int selectMonth, int selectDay);
    }

    public OnSelectDateListener getOnSelectDateListener() {
        return onSelectDateListener;
    }

    public void setOnSelectDateListener(OnSelectDateListener onSelectDateListener) {
        this.onSelectDateListener = onSelectDateListener;
    }
}
