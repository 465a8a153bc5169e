/*
 * A vertical letter index. onDraw splits the height into 27 equal cells and draws LETTERS in them,
 * highlighting the index in choose. dispatchTouchEvent maps the touch Y position to a cell and,
 * when the cell changes, notifies the listener, updates the optional dialog TextView and redraws.
 * Lifting or cancelling the touch clears the highlight, the pressed background and the dialog.
 */
package com.evralio.doctorpublic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：竖排 A-Z 和 #，手指按住或滑动时回调当前字母，
 * 并在 setTextDialog 给的 TextView 里显示该字母，抬起时隐藏。
 */
public class SideBar extends View {

    /**
     * The array order defines both the drawing position and the index computed from touches, so
     * reordering it moves both.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    /** 字母颜色 */
    private static final int TEXT_COLOR = Color.rgb(0x66, 0x66, 0x66);
    /** 选中字母颜色 */
    private static final int CHOSEN_COLOR = Color.rgb(0x3F, 0x9F, 0xE0);
    /** 按下时索引条的背景 */
    private static final int PRESSED_BG = Color.argb(0x33, 0, 0, 0);

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * One Paint is shared by all letters, and its color is switched per letter in onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 当前选中的字母下标，-1 为没有 */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is converted from 12sp, so it follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * 显示当前字母的 TextView
     */
    public void setTextDialog(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Example: a height of 540px over 27 letters gives 20px per cell.
        float singleHeight = (float) getHeight() / LETTERS.length;
        // fm.top is negative and fm.bottom positive, so (cell height - bottom - top)/2 places the
        // baseline so the glyph box is centered in its cell.
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 每个字母在自己那一格里竖直居中
        float baselineOffset = (singleHeight - fm.bottom - fm.top) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
            // The x value of width/2 works with the CENTER text alignment set in the constructor.
            canvas.drawText(LETTERS[i], width / 2f, singleHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: y=100 with a height of 540 gives 100/540*27 = 5, which is "F". A small negative
        // y truncates to 0, which is "A", while larger overshoots go out of range.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting to -1 means the next press fires the listener even on the same letter.
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(PRESSED_BG);
                // The index != choose check means moves within one letter's cell do not refire.
                // Out-of-range indices still darken the background but change nothing else.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
        }
        // Returning true claims every event, so the whole gesture reaches this view.
        return true;
    }

    /**
     * 触摸的字母改变时回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
