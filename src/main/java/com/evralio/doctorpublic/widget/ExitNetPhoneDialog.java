/*
 * A confirmation dialog for leaving an internet phone call. Its content panel is sized to half the
 * screen width. Cancel dismisses the dialog, while exit only forwards to the registered
 * OnClickConfirmListener and leaves the dialog open. Because onCreate casts the stored context to
 * Activity, the dialog must be built with an Activity context. Exceptions thrown in a click are
 * printed and logged to the daily file.
 */
package com.evralio.doctorpublic.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;

/**
 * 退出互联网电话提示确认对话框
 */
public class ExitNetPhoneDialog extends Dialog implements View.OnClickListener {

    private TextView down_line_exit = null;
    private TextView down_line_relogin = null;
    private Context context = null;
    private LinearLayout rootView = null;

    private OnClickConfirmListener onClickConfirmListener = null;


    public ExitNetPhoneDialog(Context context) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    public ExitNetPhoneDialog(Context context, int theme) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    /**
     * The theme and activity arguments are ignored; every constructor uses R.style.radius_dialog.
     */
    public ExitNetPhoneDialog(Context context, int theme, Activity activity) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.exit_net_phone_dialog);

        down_line_exit = (TextView) findViewById(R.id.down_line_exit);
        down_line_relogin = (TextView) findViewById(R.id.down_line_relogin);

        down_line_relogin.setVisibility(View.VISIBLE);

        down_line_relogin.setOnClickListener(this);
        down_line_exit.setOnClickListener(this);

        // The cast throws ClassCastException when the context is not an Activity, and nothing in
        // onCreate catches it.
        WindowManager mWindowManager = ((Activity) context).getWindowManager();

        Display display = mWindowManager.getDefaultDisplay();

        int mDiaplayWidth = display.getWidth();

        rootView  = (LinearLayout)findViewById(R.id.rootView);
        // The cast requires rootView's parent to be a LinearLayout, because getLayoutParams
        // returns the type its parent assigned.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams)rootView.getLayoutParams();
        // Half the display width: on a screen 1080 pixels wide the panel is 540 pixels.
        lp.width = mDiaplayWidth / 2;
        rootView.setLayoutParams(lp);


        this.setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.down_line_relogin) {
                this.dismiss();
            } else if (v.getId() == R.id.down_line_exit) {
                // Confirming does not dismiss the dialog; a null listener means the button has no
                // effect.
                if (onClickConfirmListener != null) {
                    onClickConfirmListener.onConfirm();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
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
