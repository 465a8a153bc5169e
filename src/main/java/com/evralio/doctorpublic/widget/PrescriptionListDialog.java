/*
 * A titleless, transparent DialogFragment listing a member's prescriptions. onCreateView reads
 * "memberID" from the arguments and sizes the list to the screen. It then asks PatientProvider for
 * the data under the tag "getMemberPrescri". handleActionSuccess copies the result into mData and
 * posts a message, and the handler builds or refreshes the adapter. Tapping a row hands that row's
 * order ID to OnClickItemListener and closes the dialog.
 */
package com.evralio.doctorpublic.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.DensityUtils;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.adapter.PrescriptionListAdapter;
import com.evralio.doctorpublic.bean.PrescriptionListBean;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表对话框
 */
public class PrescriptionListDialog extends DialogFragment implements HttpActionListener{

    private ListView mListView = null;
    private PrescriptionListAdapter adapter = null;
    /**
     * Filled in place (clear, then addAll) rather than replaced, and read by the row click handler
     * by position.
     */
    private List<PrescriptionListBean> mData = new ArrayList<>();
    private String memberID = null;
    private OnClickItemListener onClickItemListener = null;
    private PatientProvider patientProvider = null;
    private static final int UPDATE_UI_BY_DATA = 0;
    /**
     * Handler() binds to the Looper of the thread that builds the fragment, so adapter updates run
     * there whichever thread delivers the HTTP result.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_UI_BY_DATA:
                    // The adapter is created on the first successful load; later loads only notify
                    // it.
                    if(adapter == null){
                        adapter = new PrescriptionListAdapter(getActivity(),mData,R.layout.prescription_list_item);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.prescription_list_dialog, container, false);
        // A failure anywhere in setup is printed, and the inflated view is still returned,
        // possibly without data.
        try {
            //去掉标题栏，背景透明
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Needs arguments holding "memberID". Null arguments throw here, and the catch then
            // skips the list setup and the request.
            memberID = getArguments().getString("memberID");
            mListView = (ListView) view.findViewById(R.id.mListView);
            patientProvider = new PatientProvider(getActivity(),this);

            // mListView must be assigned before these calls; getData must come after
            // patientProvider is created.
            listViewSetLayoutParams();
            initListener();
            getData();
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void listViewSetLayoutParams() {
        WindowManager mWindowManager = getActivity().getWindowManager();

        Display display = mWindowManager.getDefaultDisplay();

        int mDiaplayWidth = display.getWidth();

        int mDiaplayHeight = display.getHeight();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();

        // Width is the screen minus 40dp in pixels (120 pixels at 3x density, so 1080 gives 960).
        // Height is 8/10 of the screen with integer division first: 1920/10*8 = 1536.
        lp.width = mDiaplayWidth - DensityUtils.dp2px(getActivity(), 40);
        lp.height = mDiaplayHeight/10*8;
        mListView.setLayoutParams(lp);
    }

    private void getData() throws Exception{
        ArrayMap<String,Object>params = new ArrayMap<>();
        params.put("memberID",memberID);
        //请求获取处方数据列表
        patientProvider.getMemberPrescri("getMemberPrescri",params);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(onClickItemListener != null){
                    // position indexes mData, which matches the adapter rows; appending "" turns
                    // the order ID into a String.
                    onClickItemListener.onItem(mData.get(position).getOrderID()+"");
                }
                // The dialog closes on any row tap, even when no listener is set.
                dismiss();
            }
        });
    }

    public interface OnClickItemListener {
        void onItem(String orderID);
    }

    public OnClickItemListener getOnClickItemListener() {
        return onClickItemListener;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Start, finish and error callbacks do nothing, so a failed request leaves the list empty with
     * no message.
     */
    @Override
    public void handleActionStart(String httpTag, Object object) {

    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {

    }

    @Override
    public void handleActionError(String httpTag, Object object) {

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        if ("getMemberPrescri".equals(httpTag)){
            // An unchecked cast: it assumes the provider delivers a List<PrescriptionListBean> for
            // this tag.
            List<PrescriptionListBean> resultBean = (List<PrescriptionListBean>) object;
            // A null or empty result keeps the previous rows and posts no update.
            if(resultBean != null && !resultBean.isEmpty()){
                mData.clear();
                mData.addAll(resultBean);
                mHandler.sendEmptyMessage(UPDATE_UI_BY_DATA);
            }
        }
    }
}
