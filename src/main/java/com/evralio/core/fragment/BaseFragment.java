/*
 * Base Fragment that inflates the subclass's layout and, once the host activity exists, runs the
 * subclass's setup hooks inside one try block. It acts as the click listener for any view
 * registered through C and routes clicks to onButtonClick. It is also an HttpActionListener whose
 * error callback shows a toast and whose finish callback closes the shared loading dialog.
 */
package com.evralio.core.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;

/**
 * Fragment 基类：加载 getLayoutId() 的布局，视图建好后依次调用
 * initViewFromXML、initData、fillView、initListener，异常统一交给 exception(e)。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, HttpActionListener {

    /**
     * Created on the first showLoadingDialog and reused afterwards, so each fragment has at most
     * one loading dialog.
     */
    private ProgressDialog mLoadingDialog = null;

    /** 布局 id */
    protected abstract int getLayoutId();

    /** 查找控件 */
    public abstract void initViewFromXML(Bundle savedInstanceState) throws Exception;

    /** 初始化数据、发起请求 */
    public abstract void initData() throws Exception;

    /** 填充界面 */
    public abstract void fillView() throws Exception;

    /** 设置监听 */
    public abstract void initListener() throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A failure in any hook skips the rest; for example, an exception in initData leaves
        // fillView and initListener unrun. The exception reaches only exception(e), which logs it.
        try {
            initViewFromXML(savedInstanceState);
            initData();
            fillView();
            initListener();
        } catch (Exception e) {
            exception(e);
        }
    }

    /** 在本 Fragment 的根 View 中查找控件 */
    @SuppressWarnings("unchecked")
    protected <T extends View> T F(int id) {
        // Valid only while the fragment has a view, because getView() is null before onCreateView
        // returns and after the view is destroyed. The cast is unchecked, so asking for the wrong
        // type fails where the caller assigns the result.
        return (T) getView().findViewById(id);
    }

    /** 把本 Fragment 设为该 View 的点击监听 */
    protected void C(View view) {
        view.setOnClickListener(this);
    }

    /** 把本 Fragment 设为 id 对应控件的点击监听 */
    protected void C(int id) {
        // Finds the view first, so the id must exist in this fragment's layout.
        C(F(id));
    }

    @Override
    public void onClick(View v) {
        onButtonClick(v);
    }

    /** 点击事件，子类按 id 处理 */
    protected void onButtonClick(View v) {
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /** 显示不可取消的加载框 */
    public void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the back key does not close it; it stays until dismissDialog
            // runs, for example from handleActionFinish.
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.show();
    }

    /** 关闭加载框（正在显示时） */
    public void dismissDialog() {
        // The isShowing check makes repeated calls harmless, such as a finish callback after the
        // dialog is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /** 关闭所在的 Activity */
    public void finishActivity() {
        // Throws once the fragment is detached, since getActivity() then returns null.
        getActivity().finish();
    }

    /** 记录异常的堆栈 */
    public void exception(Exception e) {
        MLog.e(getClass().getSimpleName(), Log.getStackTraceString(e));
    }

    @Override
    public void handleActionStart(String httpTag, Object obj) {
    }

    @Override
    public void handleActionSuccess(String httpTag, Object obj) {
    }

    @Override
    public void handleActionError(String httpTag, Object obj) {
        // A null error object shows no toast; any other object is shown as its toString text.
        if (obj != null) {
            showToast(obj.toString());
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object obj) {
        // Any dialog opened by showLoadingDialog is closed when a request reports it has finished.
        dismissDialog();
    }
}
