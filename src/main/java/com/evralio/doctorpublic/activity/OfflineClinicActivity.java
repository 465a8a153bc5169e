/*
 * Lets a doctor view and publish their offline clinic notice. initData fetches one existing entry
 * through DoctorProvider, and handleActionSuccess fills the editor with its description and keeps
 * its ID. Pressing release with text in the editor asks for confirmation. Then
 * submitOfflineClinicContent sends the text, plus the stored ID when there is one, and a
 * successful save closes the screen.
 */
package com.evralio.doctorpublic.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.OfflineClinicBean;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import java.util.List;

/**
 * 线下门诊
 */

public class OfflineClinicActivity extends BaseDoctorActivity {

    //et_offline_clinic_content 线下门诊编辑框
    private EditText et_offline_clinic_content;
    //btn_offline_clinic_release 线下门诊发布按钮
    private TextView btn_offline_clinic_release;

    /**
     * ID of the entry loaded from the server, kept as a string. It stays null when there is no
     * entry, and the submit then carries no ID.
     */
    private String offlineOutpatientID;

    private DoctorProvider doctorProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("线下门诊");

        et_offline_clinic_content = (EditText) findViewById(R.id.et_offline_clinic_content);
        btn_offline_clinic_release = (TextView) findViewById(R.id.btn_offline_clinic_release);

    }

    @Override
    public void initData() throws Exception {

        ArrayMap<String, Object> params = new ArrayMap<>();
        // Asks for a single row, and only the first result is used.
        params.put("rows", "1");

        showLoadingDialog("");
        doctorProvider.getOfflineClinick("getOfflineClinick", params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        btn_offline_clinic_release.setOnClickListener(this);

        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);

        try {
            if (v.getId() == R.id.btn_offline_clinic_release) {

                //医生发布
                if (!TextUtils.isEmpty(et_offline_clinic_content.getText().toString())) {
                    // The dialog only opens for non-empty text; an empty editor gives no feedback
                    // at this point.
                    new AlertDialog.Builder(this)
                            .setTitle(null)
                            .setMessage("确定发布?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        submitOfflineClinicContent();
                                    } catch (Exception e) {
                                        exception(e);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            } else if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private void submitOfflineClinicContent() throws Exception {
        // Repeats the emptiness check of the click handler so the method keeps its own
        // precondition; empty text only shows a toast.
        if (et_offline_clinic_content.getText() != null && !TextUtils.isEmpty(et_offline_clinic_content.getText().toString())) {

            ArrayMap<String, Object> params = new ArrayMap<>();
            // The key is spelled offLienOutpatientID, matching the bean getter. It is added only
            // when a positive ID was loaded.
            if (offlineOutpatientID != null && !TextUtils.isEmpty(offlineOutpatientID)) {
                params.put("offLienOutpatientID", offlineOutpatientID);
            }
            // Each UTF-8 byte becomes one char, since ISO-8859-1 maps byte values 0 to 255 one to
            // one. For example, one Chinese character of three UTF-8 bytes becomes three chars.
            String offlincContent = new String(et_offline_clinic_content.getText().toString().getBytes("utf-8"), "iso-8859-1");
            params.put("offLineOutpatient", offlincContent);

            showLoadingDialog("");
            doctorProvider.setOfflineOutPatient("setOfflineOutPatient", params);
        } else {
            showToast("请先填写线下门诊内容。");
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("setOfflineOutPatient".equals(httpTag)) {
                // A successful save closes the screen right after the toast.
                showToast("设置线下门诊成功");
                finishActivity();
            } else if ("getOfflineClinick".equals(httpTag)) {
                // The cast requires the provider to return a list of OfflineClinicBean for this
                // tag.
                List<OfflineClinicBean> resultBean = (List<OfflineClinicBean>) object;
                if (resultBean != null && !resultBean.isEmpty()) {
                    OfflineClinicBean bean = resultBean.get(0);
                    if (!TextUtils.isEmpty(bean.getDescription())) {
                        et_offline_clinic_content.setText(bean.getDescription());
                    }
                    // IDs of zero or less count as no existing entry; for example, 0 leaves
                    // offlineOutpatientID null.
                    if (bean.getOffLienOutpatientID() > 0) {
                        offlineOutpatientID = bean.getOffLienOutpatientID() + "";
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offlineclient;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}
