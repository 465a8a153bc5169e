/*
 * Draws a line chart of one or two series of numeric strings against indexed x labels, either as
 * blood pressure (two series) or as glucose (one series plus three dashed reference lines).
 * setValue, resetPoint and the setters store state and request a redraw, and setValue and
 * resetPoint also request a new layout. onMeasure widens the view by point count when its width is
 * unconstrained. onDraw computes the y range once, then draws the grid, legend, reference lines, x
 * labels and each series, in that order. The draw steps share a few Paint objects, so each step
 * sets the color and alignment it needs before drawing.
 */
package com.evralio.kangs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 血压、血糖折线图。
 * <ul>
 * <li>类型 1（血压）：y1 为收缩压（红线），y2 为舒张压（蓝线）。</li>
 * <li>类型 2（血糖）：y1 为空，y2 为血糖值（橙线），另画 setXueTangMax 给出的三条参考线。</li>
 * </ul>
 * x 标签用 "_" 分成上下两行显示，例如 "03-07_14:05"。各数组按下标对应；不能解析成数字的值不画点，折线在此断开。
 * 放在 HorizontalScrollView 里（宽度不受限）时，按点数加宽，每点至少 48dp。
 */
public class LineChartView extends View {
    /** 血压 */
    public static final int TYPE_BLOOD_PRESSURE = 1;
    /** 血糖 */
    public static final int TYPE_BLOOD_GLUCOSE = 2;

    private static final int COLOR_AXIS = 0xFF999999;
    private static final int COLOR_GRID = 0xFFE5E5E5;
    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_Y1 = 0xFFE53935;
    private static final int COLOR_Y2_PRESSURE = 0xFF1E88E5;
    private static final int COLOR_Y2_GLUCOSE = 0xFFFF8500;
    private static final int COLOR_LIMIT_MAX = 0xFFE53935;
    private static final int COLOR_LIMIT_NORMAL = 0xFFFFA000;
    private static final int COLOR_LIMIT_MIN = 0xFF1E88E5;

    /** 纵轴分几格 */
    private static final int GRID_COUNT = 5;
    /** 宽度不受限时每个点占的最小宽度（dp） */
    private static final int MIN_POINT_SPACING_DP = 48;

    /**
     * Any value other than TYPE_BLOOD_GLUCOSE is drawn as blood pressure, because onDraw,
     * computeYMax and drawLegend only test for the glucose type.
     */
    private int chartViewType = TYPE_BLOOD_PRESSURE;

    /**
     * The three arrays are matched by index and are never null, because setValue and resetPoint
     * replace null with an empty array, which onDraw and drawLine rely on.
     */
    private String[] xValues = new String[0];
    private String[] y1Values = new String[0];
    private String[] y2Values = new String[0];

    /** 血糖参考线：上限、正常值上限、下限（mmol/L） */
    private double xueTangMax = 7.0;
    private double xueTangNormalMax = 6.1;
    private double xueTangMin = 4.0;

    /**
     * Pixels per dp, read once here; every margin, stroke width and gap below is a dp count
     * multiplied by it.
     */
    private final float density;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by axis labels, legend, limit labels, x labels and point values, so a step that does
     * not set its own alignment and color inherits what the previous step left.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        axisPaint.setColor(COLOR_AXIS);
        axisPaint.setStrokeWidth(density);

        gridPaint.setColor(COLOR_GRID);
        gridPaint.setStrokeWidth(density * 0.5f);

        textPaint.setColor(COLOR_TEXT);
        // Text size uses scaledDensity so labels follow the user's font scale, while strokes and
        // spacing use plain density.
        textPaint.setTextSize(10 * scaledDensity);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);

        pointPaint.setStyle(Paint.Style.FILL);

        limitPaint.setStyle(Paint.Style.STROKE);
        limitPaint.setStrokeWidth(density);
        limitPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    /**
     * 设置图表类型：1 血压，2 血糖
     */
    public void setChartViewType(int type) {
        this.chartViewType = type;
        // A redraw is enough here, because the measured width depends on the point count and not
        // on the type.
        invalidate();
    }

    /**
     * 清空所有点
     */
    public void resetPoint() {
        xValues = new String[0];
        y1Values = new String[0];
        y2Values = new String[0];
        // onMeasure's unconstrained width depends on xValues.length, so the layout must be redone
        // or the old width would stay.
        requestLayout();
        invalidate();
    }

    /**
     * 设置数据
     *
     * @param x  x 轴标签
     * @param y1 第一条线的值（血压为收缩压；血糖为空数组）
     * @param y2 第二条线的值（血压为舒张压；血糖为血糖值）
     */
    public void setValue(String[] x, String[] y1, String[] y2) {
        xValues = x == null ? new String[0] : x;
        y1Values = y1 == null ? new String[0] : y1;
        y2Values = y2 == null ? new String[0] : y2;
        requestLayout();
        invalidate();
    }

    /**
     * 血糖参考线
     *
     * @param max       上限（高于此值偏高）
     * @param normalMax 正常值上限
     * @param min       下限（低于此值偏低）
     */
    public void setXueTangMax(double max, double normalMax, double min) {
        // Order and range are not checked; these values are drawn only in glucose mode, where
        // xueTangMax also raises the y range.
        this.xueTangMax = max;
        this.xueTangNormalMax = normalMax;
        this.xueTangMin = min;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 52dp is the 36dp left margin plus the 16dp right margin reserved in onDraw; for
            // example, 10 points at density 2 give (52 + 480) × 2 = 1064 px plus padding.
            int byPoints = Math.round(getPaddingLeft() + getPaddingRight() + (52 + MIN_POINT_SPACING_DP * xValues.length) * density);
            width = Math.max(getSuggestedMinimumWidth(), byPoints);
        } else {
            // With EXACTLY or AT_MOST the offered size is used as is, so in a fixed-width parent
            // all points share that width.
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = resolveSize(Math.round(240 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Margins inside the padding: 36dp on the left for the right-aligned y labels, 28dp on top
        // for the legend, and 32dp at the bottom for the two-line x labels.
        float left = getPaddingLeft() + 36 * density;
        float right = getWidth() - getPaddingRight() - 16 * density;
        float top = getPaddingTop() + 28 * density;
        float bottom = getHeight() - getPaddingBottom() - 32 * density;
        // When the view is too small to leave a plot area, nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }

        double yMax = computeYMax();
        drawGridAndAxes(canvas, left, right, top, bottom, yMax);
        drawLegend(canvas, left, top);

        if (chartViewType == TYPE_BLOOD_GLUCOSE) {
            drawLimitLine(canvas, xueTangMax, COLOR_LIMIT_MAX, left, right, top, bottom, yMax);
            drawLimitLine(canvas, xueTangNormalMax, COLOR_LIMIT_NORMAL, left, right, top, bottom, yMax);
            drawLimitLine(canvas, xueTangMin, COLOR_LIMIT_MIN, left, right, top, bottom, yMax);
        }

        int count = xValues.length;
        // With no data the grid, axes and legend are still drawn; only the labels and lines are
        // replaced by a centered placeholder.
        if (count == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(COLOR_TEXT);
            canvas.drawText("暂无数据", (left + right) / 2, (top + bottom) / 2, textPaint);
            return;
        }
        // Each point gets an equal slot and sits at the slot's center, so 4 points across 400 px
        // fall 50, 150, 250 and 350 px from left.
        float spacing = (right - left) / count;
        drawXLabels(canvas, left, bottom, spacing);
        drawLine(canvas, y1Values, COLOR_Y1, left, top, bottom, spacing, yMax);
        drawLine(canvas, y2Values, chartViewType == TYPE_BLOOD_GLUCOSE ? COLOR_Y2_GLUCOSE : COLOR_Y2_PRESSURE,
                left, top, bottom, spacing, yMax);
    }

    /**
     * 纵轴最大值：血压至少 200，按 50 取整；血糖至少比最大值（含参考上限）大 1，按 5 取整。
     */
    private double computeYMax() {
        double max = Math.max(maxOf(y1Values), maxOf(y2Values));
        if (chartViewType == TYPE_BLOOD_GLUCOSE) {
            max = Math.max(max, xueTangMax);
            // Adds one unit of headroom, then rounds up to a multiple of 5: a highest reading of
            // 8.3 gives ceil(9.3 / 5) × 5 = 10.
            return Math.max(5, Math.ceil((max + 1) / 5) * 5);
        }
        // Rounds up to a multiple of 50 with a floor of 200, so a highest reading of 165 gives 200
        // and 210 gives 250.
        return Math.max(200, Math.ceil(max / 50) * 50);
    }

    private void drawGridAndAxes(Canvas canvas, float left, float right, float top, float bottom, double yMax) {
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(COLOR_TEXT);
        for (int i = 0; i <= GRID_COUNT; i++) {
            // Five equal steps: a yMax of 200 is labelled 0, 40, 80, 120, 160, 200.
            double value = yMax * i / GRID_COUNT;
            float y = bottom - (bottom - top) * i / GRID_COUNT;
            // The bottom grid line is skipped because the x axis is drawn there.
            if (i > 0) {
                canvas.drawLine(left, y, right, y, gridPaint);
            }
            // Adding a third of the text size to the baseline roughly centers the label on its
            // grid line.
            canvas.drawText(formatValue(value), left - 4 * density, y + textPaint.getTextSize() / 3, textPaint);
        }
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
    }

    private void drawLegend(Canvas canvas, float left, float top) {
        float y = top - 12 * density;
        float x = left;
        if (chartViewType == TYPE_BLOOD_GLUCOSE) {
            drawLegendItem(canvas, x, y, COLOR_Y2_GLUCOSE, "血糖(mmol/L)");
        } else {
            x = drawLegendItem(canvas, x, y, COLOR_Y1, "收缩压(mmHg)");
            // The second item starts 12dp after the end x that the first drawLegendItem call
            // returned.
            drawLegendItem(canvas, x + 12 * density, y, COLOR_Y2_PRESSURE, "舒张压(mmHg)");
        }
    }

    /**
     * 画一个图例（色块 + 文字），返回结束处的 x
     */
    private float drawLegendItem(Canvas canvas, float x, float y, int color, String text) {
        linePaint.setColor(color);
        canvas.drawLine(x, y, x + 16 * density, y, linePaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(COLOR_TEXT);
        float textX = x + 20 * density;
        canvas.drawText(text, textX, y + textPaint.getTextSize() / 3, textPaint);
        return textX + textPaint.measureText(text);
    }

    private void drawLimitLine(Canvas canvas, double value, int color, float left, float right, float top, float bottom, double yMax) {
        // valueToY clamps, so a reference value above yMax is drawn along the top edge.
        float y = valueToY(value, top, bottom, yMax);
        limitPaint.setColor(color);
        Path path = new Path();
        path.moveTo(left, y);
        path.lineTo(right, y);
        canvas.drawPath(path, limitPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(color);
        // This leaves textPaint in the limit color; drawXLabels and drawLine set their own color
        // afterwards.
        canvas.drawText(formatValue(value), right, y - 2 * density, textPaint);
    }

    /**
     * x 标签，按 "_" 分两行；太密时隔几个画一个
     */
    private void drawXLabels(Canvas canvas, float left, float bottom, float spacing) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(COLOR_TEXT);
        // The widest single line is taken over all labels, including ones that will be skipped, so
        // the shown labels are evenly spaced.
        float labelWidth = 0;
        for (String label : xValues) {
            for (String line : splitLabel(label)) {
                labelWidth = Math.max(labelWidth, textPaint.measureText(line));
            }
        }
        // Draws only every n-th label so that labels with a 4dp gap don't overlap: a 30 px label
        // plus 8 px at density 2 over a 20 px spacing gives ceil(1.9) = 2, every other label.
        int every = Math.max(1, (int) Math.ceil((labelWidth + 4 * density) / spacing));
        float lineHeight = textPaint.getTextSize() + 2 * density;
        for (int i = 0; i < xValues.length; i += every) {
            float x = left + spacing * (i + 0.5f);
            canvas.drawLine(x, bottom, x, bottom + 3 * density, axisPaint);
            String[] lines = splitLabel(xValues[i]);
            for (int l = 0; l < lines.length; l++) {
                // Each extra line of a label moves down by one line height, starting just below
                // the tick.
                canvas.drawText(lines[l], x, bottom + 4 * density + lineHeight * (l + 1) - 2 * density, textPaint);
            }
        }
    }

    private void drawLine(Canvas canvas, String[] values, int color, float left, float top, float bottom, float spacing, double yMax) {
        // Values beyond xValues are ignored, and missing ones leave their slots empty.
        int count = Math.min(values.length, xValues.length);
        if (count == 0) {
            return;
        }
        linePaint.setColor(color);
        pointPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(color);
        // Value labels are shown only when each slot is at least 24dp wide.
        boolean showValues = spacing >= 24 * density;
        Path path = new Path();
        boolean connected = false;
        for (int i = 0; i < count; i++) {
            Double value = parse(values[i]);
            if (value == null) {
                // A missing or unparsable value breaks the line: the next valid point starts a new
                // subpath with moveTo.
                connected = false;
                continue;
            }
            float x = left + spacing * (i + 0.5f);
            float y = valueToY(value, top, bottom, yMax);
            if (connected) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                connected = true;
            }
        }
        canvas.drawPath(path, linePaint);
        // Points are drawn in a second pass so the circles sit on top of the whole line; a lone
        // value between gaps shows only as its dot.
        for (int i = 0; i < count; i++) {
            Double value = parse(values[i]);
            if (value == null) {
                continue;
            }
            float x = left + spacing * (i + 0.5f);
            float y = valueToY(value, top, bottom, yMax);
            canvas.drawCircle(x, y, 3 * density, pointPaint);
            if (showValues) {
                canvas.drawText(formatValue(value), x, y - 5 * density, textPaint);
            }
        }
    }

    private float valueToY(double value, float top, float bottom, double yMax) {
        // Values are clamped into 0..yMax; yMax is at least 5, so the division is safe.
        double clamped = Math.max(0, Math.min(value, yMax));
        return (float) (bottom - (bottom - top) * clamped / yMax);
    }

    private static String[] splitLabel(String label) {
        // With a limit of 2 the label splits only at its first "_", so "a_b_c" gives "a" and
        // "b_c"; null becomes one empty line.
        return label == null ? new String[]{""} : label.split("_", 2);
    }

    private static double maxOf(String[] values) {
        // Starting at 0 makes empty or all-negative input give 0.
        double max = 0;
        for (String v : values) {
            Double d = parse(v);
            if (d != null && d > max) {
                max = d;
            }
        }
        return max;
    }

    /**
     * 解析数值，不是数字时返回 null
     */
    private static Double parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 整数不带小数，否则保留一位小数
     */
    private static String formatValue(double value) {
        // Whole numbers print without decimals (120.0 as "120"); others get one decimal with
        // Locale.US, so the separator is always a dot, e.g. 6.08 as "6.1".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
