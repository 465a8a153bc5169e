/*
 * A code-built month calendar view. buildViews creates a header row and a 6x7 grid of TextViews
 * once. After that, showMonth only rewrites each cell's text, color, stored date and mark styling
 * for calendarYear and calendarMonth. dayDates maps cells to yyyy-MM-dd strings for click
 * callbacks, and marks maps those same strings to background colors. Marks persist across month
 * changes, so a marked date is restyled whenever it reappears. lastMonth and nextMonth change the
 * month, redraw, then notify the listener.
 */
package com.evralio.doctorpublic.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 门诊日历：一个月的日期网格（周日开头，6行7列，前后补上相邻月份的日期），顶部为星期表头。
 * 点击某天回调 OnCalendarClickListener，翻月回调 OnCalendarDateChangedListener。
 * 用 setCalendarDayBgColor 标记某天（设置该天的背景色并加粗），hasMarked 查询是否已标记。
 * 全部由代码生成，不用布局文件。
 */
public class KCalendar extends LinearLayout {

    /**
     * The header order starts with Sunday, matching the grid's Sunday-first alignment in
     * showMonth.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;
    private static final int COLS = 7;

    /** 本月日期的文字颜色 */
    private static final int COLOR_DAY = Color.rgb(0x33, 0x33, 0x33);
    /** 相邻月份日期的文字颜色 */
    private static final int COLOR_OTHER_MONTH = Color.rgb(0xBB, 0xBB, 0xBB);
    /** 今天的文字颜色 */
    private static final int COLOR_TODAY = Color.rgb(0xE5, 0x39, 0x35);
    /** 星期表头的文字颜色 */
    private static final int COLOR_WEEK = Color.rgb(0x99, 0x99, 0x99);

    /**
     * Every date string it produces is a key in dayDates and marks. Callers of
     * setCalendarDayBgColor and hasMarked must use the same zero-padded yyyy-MM-dd form, or keys
     * will never match.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /** 当前显示的年 */
    private int calendarYear;
    /** 当前显示的月，1-12 */
    private int calendarMonth;

    /**
     * The views are created once and reused for every month, so each render must reset all cell
     * styling.
     */
    private final TextView[][] dayViews = new TextView[ROWS][COLS];
    /** 每个格子对应的日期 yyyy-MM-dd */
    private final String[][] dayDates = new String[ROWS][COLS];
    /** 已标记的日期 → 背景色 */
    private final Map<String, Integer> marks = new HashMap<String, Integer>();

    /**
     * This listener may be null; the click handler checks before calling it.
     */
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public KCalendar(Context context) {
        this(context, null);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The grid must exist before showMonth, which writes into dayViews.
        buildViews();
        Calendar today = Calendar.getInstance();
        calendarYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and this field stores 1-12, so every use subtracts 1
        // again.
        calendarMonth = today.get(Calendar.MONTH) + 1;
        showMonth();
    }

    /**
     * Converts dp to pixels for the current screen density, truncating the fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 表头一行，日期六行
     */
    private void buildViews() {
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        for (String week : WEEK) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_WEEK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setText(week);
            // Zero width with weight 1 splits the row into seven equal columns, whatever the
            // screen width.
            header.addView(tv, new LayoutParams(0, dp(30), 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < COLS; col++) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The row and column are captured, not the date, so a click reads dayDates at
                // click time and reports the currently shown month's date.
                final int r = row;
                final int c = col;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null) {
                            onCalendarClickListener.onCalendarClick(r, c, dayDates[r][c]);
                        }
                    }
                });
                dayViews[row][col] = tv;
                line.addView(tv, new LayoutParams(0, dp(40), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 按 calendarYear/calendarMonth 填充网格：从本月1号所在那周的周日开始，共42天
     */
    private void showMonth() {
        Calendar day = Calendar.getInstance();
        // clear() drops the current time of day so the dates formatted below do not carry hours.
        day.clear();
        day.set(calendarYear, calendarMonth - 1, 1);
        // SUNDAY is 1. If the 1st falls on a Wednesday (4), the calendar steps back 3 days to the
        // previous Sunday, so 42 cells cover the month plus its neighbors.
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        // Today's date is formatted the same way, so it can be compared as a plain string.
        String today = dateFormat.format(Calendar.getInstance().getTime());
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                String date = dateFormat.format(day.getTime());
                dayDates[row][col] = date;
                TextView tv = dayViews[row][col];
                tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                // Neighboring-month days get the grey color even if one of them is today.
                if (day.get(Calendar.MONTH) != calendarMonth - 1) {
                    tv.setTextColor(COLOR_OTHER_MONTH);
                } else if (date.equals(today)) {
                    tv.setTextColor(COLOR_TODAY);
                } else {
                    tv.setTextColor(COLOR_DAY);
                }
                // Marks are applied after the text color, and on every cell, so reused views lose
                // the previous month's marks.
                applyMark(tv, date);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Both branches set the background and typeface, because a reused view may still hold the
     * other state.
     */
    private void applyMark(TextView tv, String date) {
        Integer color = marks.get(date);
        if (color == null) {
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTypeface(Typeface.DEFAULT);
        } else {
            tv.setBackgroundColor(color);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * 上一个月
     */
    public void lastMonth() {
        // Wraps across the year boundary: month 1 goes back to month 12 of the previous year.
        if (calendarMonth == 1) {
            calendarMonth = 12;
            calendarYear--;
        } else {
            calendarMonth--;
        }
        onMonthChanged();
    }

    /**
     * 下一个月
     */
    public void nextMonth() {
        // Month 12 goes forward to month 1 of the next year.
        if (calendarMonth == 12) {
            calendarMonth = 1;
            calendarYear++;
        } else {
            calendarMonth++;
        }
        onMonthChanged();
    }

    /**
     * The grid is redrawn before notifying, so the listener sees the new dates and getters, and
     * can mark days straight away.
     */
    private void onMonthChanged() {
        showMonth();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    /**
     * 当前显示的年
     */
    public int getCalendarYear() {
        return calendarYear;
    }

    /**
     * 当前显示的月，1-12
     */
    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * 标记某天，并把那天的背景设为 color
     * @param date yyyy-MM-dd
     * @param color 背景色（ARGB）
     */
    public void setCalendarDayBgColor(String date, int color) {
        // The mark is stored even if the date is not visible now, so it shows when that month is
        // displayed. A duplicate call replaces the color. Nothing removes marks.
        marks.put(date, color);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // A null date throws NullPointerException here, after it has already been stored
                // in marks.
                if (date.equals(dayDates[row][col])) {
                    applyMark(dayViews[row][col], date);
                }
            }
        }
    }

    /**
     * 某天是否已标记
     * @param date yyyy-MM-dd
     */
    public boolean hasMarked(String date) {
        // This checks the stored marks, not the visible grid, so dates in other months count too.
        return marks.containsKey(date);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.onCalendarDateChangedListener = listener;
    }

    /**
     * 点击某天
     */
    public interface OnCalendarClickListener {
        /**
         * @param row 行，0-5
         * @param col 列，0-6（0为周日）
         * @param date 那天的日期 yyyy-MM-dd
         */
        void onCalendarClick(int row, int col, String date);
    }

    /**
     * 翻到另一个月
     */
    public interface OnCalendarDateChangedListener {
        /**
         * @param year 年
         * @param month 月，1-12
         */
        void onCalendarDateChanged(int year, int month);
    }
}
