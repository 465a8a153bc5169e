/*
 * A themed logout confirmation dialog. onCreate inflates the layout, sets the message text and
 * turns the second button into "取消" (cancel). Cancel dismisses the dialog. The exit button only
 * calls the registered OnClickConfirmListener and leaves the dialog open, so the listener decides
 * what follows. Any exception thrown in a click is printed and written to the daily log.
 */
package com.evralio.doctorpublic.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;

/**
 * 退出程序提示确认对话框
 */
public class ExitAppConfirmDialog extends Dialog implements View.OnClickListener {


    private TextView down_line_context = null;
    private TextView down_line_exit = null;
    private TextView down_line_relogin = null;
    private Context context = null;

    private OnClickConfirmListener onClickConfirmListener = null;


    public ExitAppConfirmDialog(Context context) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    /**
     * The theme argument is not used; all three constructors apply R.style.radius_dialog.
     */
    public ExitAppConfirmDialog(Context context, int theme) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    public ExitAppConfirmDialog(Context context, int theme, Activity activity) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so the findViewById calls must come after it.
        this.setContentView(R.layout.exit_app_confirm_dialog);

        down_line_context = (TextView) findViewById(R.id.down_line_context);
        down_line_exit = (TextView) findViewById(R.id.down_line_exit);
        down_line_relogin = (TextView) findViewById(R.id.down_line_relogin);

        // The text set here replaces whatever the layout defines for these two views.
        down_line_relogin.setVisibility(View.VISIBLE);
        down_line_relogin.setText("取消");
        down_line_context.setText("您确定要退出登陆？");

        down_line_relogin.setOnClickListener(this);
        down_line_exit.setOnClickListener(this);

        // A tap outside the dialog also dismisses it, and no listener is told.
        this.setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.down_line_relogin) {
                this.dismiss();
            } else if (v.getId() == R.id.down_line_exit) {
                // With no listener set, tapping exit does nothing at all.
                if (onClickConfirmListener != null) {
                    onClickConfirmListener.onConfirm();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Logging has its own try so that a logging failure cannot escape the click
                // handler.
                LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
            } catch (Exception e1) {
            }
        }
    }

    public interface OnClickConfirmListener {
        void onConfirm();
    }

    public OnClickConfirmListener getOnClickConfirmListener() {
        return onClickConfirmListener;
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }
}
