/*
 * The base class for all pages. onCreate registers the page with ScreenManager, builds the layout
 * (optionally with a title bar above the content), then runs the four setup hooks in order inside
 * one try. It also owns a lazily created loading dialog and default HTTP callbacks: errors become
 * a toast and finish dismisses the dialog. While resumed, it is the single user-offline listener,
 * and onDownLine closes the page by default.
 */
package com.evralio.kangs.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.ScreenManager;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.UserDownLineListener;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;

/**
 * 所有页面的基类。onCreate 里加载布局（可带标题栏），再依次调用
 * initViewFromXML、initData、fillView、initListener，其中的异常交给 exception(e)。
 * 页面在前台时接收"被踢下线"通知。
 */
public abstract class BaseKangsActivity extends AppCompatActivity
        implements View.OnClickListener, HttpActionListener, UserDownLineListener {

    /**
     * Created on the first showLoadingDialog call and reused afterwards. It is dismissed in
     * onDestroy.
     */
    private ProgressDialog mLoadingDialog = null;

    /**
     * 内容布局
     */
    protected abstract int getLayoutId();

    /**
     * 标题栏布局，0 表示没有标题栏
     */
    protected abstract int getTitleId();

    /**
     * 查找控件，最先调用
     */
    public abstract void initViewFromXML(Bundle savedInstanceState) throws Exception;

    /**
     * 加载数据
     */
    public abstract void initData() throws Exception;

    /**
     * 把数据填进控件
     */
    public abstract void fillView() throws Exception;

    /**
     * 设置监听
     */
    public abstract void initListener() throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);
        if (getTitleId() != 0) {
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // The title is attached directly to root, while content is inflated without attaching
            // so it can be given its own layout params.
            inflater.inflate(getTitleId(), root, true);
            View content = inflater.inflate(getLayoutId(), root, false);
            // Zero height with weight 1 lets the content fill all space under the title bar.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            setContentView(root);
        } else {
            setContentView(getLayoutId());
        }
        // One try covers all four steps, so an exception in one skips the later ones, such as the
        // listeners after a failed initData.
        try {
            initViewFromXML(savedInstanceState);
            initData();
            fillView();
            initListener();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The most recently resumed page receives offline notices.
        KangsListenerManager.getInstence().setUserDownLineListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The identity check avoids clearing a listener that another page has already registered.
        if (KangsListenerManager.getInstence().getUserDownLineListener() == this) {
            KangsListenerManager.getInstence().setUserDownLineListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the page is destroyed so it does not outlive its window.
        dismissDialog();
        ScreenManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * 被踢下线的通知，交给 userDownLine()
     */
    @Override
    public void onDownLine() {
        userDownLine();
    }

    /**
     * 被踢下线时的处理，默认关闭页面
     */
    protected void userDownLine() {
        finishActivity();
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T F(int id) {
        return (T) findViewById(id);
    }

    /**
     * 给 id 对应的控件设置点击监听（本页面）
     */
    protected void C(int id) {
        // If the id is not in the layout, findViewById returns null and this throws.
        findViewById(id).setOnClickListener(this);
    }

    /**
     * 给控件设置点击监听（本页面）
     */
    protected void C(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All clicks registered through C end up in onButtonClick.
        onButtonClick(v);
    }

    /**
     * 点击事件，子类按 id 处理
     */
    protected void onButtonClick(View v) {
    }

    /**
     * 显示加载对话框，message 为空时显示"加载中..."
     */
    public void showLoadingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // The message is updated on every call, even while the dialog is already showing.
        mLoadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框
     */
    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭当前页面
     */
    public void finishActivity() {
        finish();
    }

    /**
     * 记录异常：打印到日志并写入当天的日志文件
     */
    public void exception(Exception e) {
        String info = ExceptionUtil.getStackTraceInfo(e);
        MLog.e(getClass().getSimpleName(), info);
        // The log file entry starts with the full class name, while the logcat tag uses only the
        // simple name.
        LogInfo.saveToDayLogToFile(getClass().getName() + "\n" + info);
    }

    @Override
    public void handleActionStart(String httpTag, Object obj) {
    }

    @Override
    public void handleActionSuccess(String httpTag, Object obj) {
    }

    /**
     * 默认把错误内容提示出来
     */
    @Override
    public void handleActionError(String httpTag, Object obj) {
        // A null error object shows a generic failure text; otherwise its toString() is shown.
        showToast(obj == null ? "操作失败" : obj.toString());
    }

    /**
     * 默认关闭加载对话框
     */
    @Override
    public void handleActionFinish(String httpTag, Object obj) {
        // A subclass that overrides this without calling super leaves the dialog open.
        dismissDialog();
    }
}
