/*
 * Records a handwritten signature: touch events are appended to one Path, which onDraw paints with
 * a black, round-capped, 16-pixel stroke. Each touched point also widens a bounding box, so a
 * caller can crop the drawing with getMinX, getMinY, getTextWidth and getTextHeight. Those getters
 * pad the box by the stroke width so the thick line edges are kept. clear() empties both the path
 * and the box.
 */
package com.evralio.doctorpublic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名自定义控件
 */
public class AutographView extends View {
    //画笔宽度
    private static final float STROKE_WIDTH = 16.0f;

    /**
     * Holds every stroke drawn since the last clear(); each ACTION_DOWN starts a new subpath with
     * moveTo, so earlier strokes stay visible.
     */
    private Path mPath = null;
    private Paint mPaint = null;

    //左上角横纵坐标
    private int minX = 0;
    /**
     * A value of 0 means "not set yet" for all four bounds, and setBoundaryPoint replaces a zero
     * bound with the next point it receives.
     */
    private int minY = 0;

    //右下角横纵坐标
    private int maxX = 0;
    private int maxY = 0;

    //首先创建一个笔画入口点点坐标
    private int previousX = 0;
    /**
     * The last point received, used as the control point of the next quadratic segment.
     */
    private int previousY = 0;

    public AutographView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutographView(Context context) {
        // All constructors chain into the three-argument one, so init() runs exactly once whatever
        // the inflation path.
        this(context, null);
    }

    public AutographView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);//画笔颜色，黑色
        mPaint.setStyle(Paint.Style.STROKE);//画笔类型，线型（空心）
        mPaint.setStrokeJoin(Paint.Join.ROUND);//画笔设置样式，连续
        mPaint.setStrokeWidth(STROKE_WIDTH);//画笔宽度
        mPaint.setDither(true);//防抖动
        mPaint.setStrokeCap(Paint.Cap.ROUND);//画笔设置到四周为圆形
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绑定路径和画笔去实例化笔画对象
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for DOWN keeps the MOVE and UP events of the gesture coming to this view.
        boolean result = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // 当用户手指初次触碰到控件
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                previousX = x;
                previousY = y;
                setBoundaryPoint(x, y);
                break;
            // 防止手指速度过快而断开签字笔画
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - previousX);
                float dy = Math.abs(y - previousY);
                // Moves of 3 pixels or more on either axis are smoothed. From (100,100) to
                // (110,104), it curves through control (100,100) and ends at the midpoint
                // (105,102). The midpoint uses integer division, so 211/2 gives 105. Smaller moves
                // are joined with a straight lineTo.
                if (dx >= 3 || dy >= 3) {
                    float cX = (previousX + x) / 2;
                    float cY = (previousY + y) / 2;
                    mPath.quadTo(previousX, previousY, cX, cY);
                } else {
                    mPath.lineTo(x, y);
                }
                previousX = x;
                previousY = y;
                setBoundaryPoint(x, y);
                // Forces onDraw so the growing path appears while the finger moves.
                invalidate();
                break;
            // 当用户手指的触碰在控件上起来时
            case MotionEvent.ACTION_UP:
                // Repeats the MOVE smoothing so the last segment reaches the lift-off point.
                dx = Math.abs(x - previousX);
                dy = Math.abs(y - previousY);
                if (dx >= 3 || dy >= 3) {
                    float cX = (previousX + x) / 2;
                    float cY = (previousY + y) / 2;
                    mPath.quadTo(previousX, previousY, cX, cY);
                } else {
                    mPath.lineTo(x, y);
                }
                previousX = x;
                previousY = y;
                setBoundaryPoint(x, y);
                invalidate();
                break;
            default:
                // Any other action, such as CANCEL, is handled by View and its result is returned.
                result = super.onTouchEvent(event);
        }
        return result;
    }

    private void setBoundaryPoint(int x, int y) {
        //最小左上角横坐标
        if (minX == 0) {
            minX = x;
        } else if (x < minX) {
            minX = x;
        }
        //左上角纵坐标
        if (minY == 0) {
            minY = y;
        } else if (y < minY) {
            minY = y;
        }
        //最大的右下角横坐标
        if (maxX == 0) {
            maxX = x;
        } else if (x > maxX) {
            maxX = x;
        }
        //最大右下角的纵坐标
        if (maxY == 0) {
            maxY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }

    public void clear() {
        // Resetting the bounds to the 0 sentinel lets the next stroke start a fresh box.
        minX = 0;
        minY = 0;
        maxX = 0;
        maxY = 0;
        mPath.reset();
        invalidate();
    }

    public int getMinX() {
        // Pads left by the stroke width and clamps at the view edge: minX 10 gives 10-16 = -6,
        // which becomes 0.
        int mMinX = (int) (minX - STROKE_WIDTH);
        return mMinX < 0 ? 0 : mMinX;
    }

    public int getMinY() {
        int mMinY = (int) (minY - STROKE_WIDTH);
        return mMinY < 0 ? 0 : mMinY;
    }

    public int getTextWidth() {
        // Span plus one stroke width on each side: minX 40 and maxX 240 give 200 + 32 = 232. The
        // result is not clamped to the view size.
        return (int) ((maxX - minX) + STROKE_WIDTH * 2);
    }

    public int getTextHeight() {
        return (int) ((maxY - minY) + STROKE_WIDTH * 2);
    }
}
