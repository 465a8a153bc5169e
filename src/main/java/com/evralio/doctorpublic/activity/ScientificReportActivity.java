/*
 * Collects a research project submission (name, person in charge, unit and expected head count)
 * and posts it through DoctorProvider under the addResearchPresentation tag. The submit listener
 * is attached in initViewFromXML, and any empty field stops the submit without a message. On
 * success, handleActionSuccess shows a toast, opens ScientificSuccessActivity with isRefresh set,
 * and finishes this form.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import org.json.JSONObject;

public class ScientificReportActivity extends BaseDoctorActivity {
    private EditText et_project_name; //项目名称
    private EditText et_project_company; //课题单位
    private EditText et_projecter; //项目负责人
    private EditText et_project_peoples; //预计人数
    private TextView btn_confirm; //提交

    /**
     * Built in initViewFromXML with this activity passed for both constructor arguments; the
     * submit request goes through it.
     */
    private DoctorProvider doctorProvider = null;
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider( this, this );
        ((TextView) F(R.id.tv_title_text)).setText("科研调查");
         et_project_name = (EditText) findViewById(R.id.et_project_name);
         et_projecter = (EditText) findViewById(R.id.et_projecter);
         et_project_company = (EditText) findViewById(R.id.et_project_company);
         et_project_peoples = (EditText) findViewById(R.id.et_project_peoples);
         btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All four fields must be non-empty. The first empty one returns with no
                    // message and no request.
                    if (TextUtils.isEmpty(et_project_name.getText().toString())) {
                        return;
                    }
                    if (TextUtils.isEmpty(et_projecter.getText().toString())) {
                        return;
                    }
                    if (TextUtils.isEmpty(et_project_company.getText().toString())) {
                        return;
                    }
                    if (TextUtils.isEmpty(et_project_peoples.getText().toString())) {
                        return;
                    }
                    ArrayMap<String, Object> params = new ArrayMap<String, Object>();

                    // Each value is encoded to UTF-8 bytes, and those bytes are read back as
                    // ISO-8859-1, one char per byte; a character such as 科, which takes three
                    // UTF-8 bytes, becomes three chars. The unit field is sent under the
                    // description key. The JSON string is the only parameter, under data.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", new String(et_project_name.getText().toString().getBytes("utf-8"), "iso-8859-1"));
                        json.put("expectPeople", new String(et_project_peoples.getText().toString().getBytes("utf-8"), "iso-8859-1"));
                        json.put("personInCharge", new String(et_projecter.getText().toString().getBytes("utf-8"), "iso-8859-1"));
                        json.put("description",  new String(et_project_company.getText().toString().getBytes("utf-8"), "iso-8859-1"));
                        params.put("data", json.toString());
                    } catch (Exception e) {
                        exception(e);
                    }
                    // The loading dialog is shown, and then the request is handed to the provider
                    // with the tag that handleActionSuccess checks.
                    showLoadingDialog("");
                    doctorProvider.addResearchPresentation("addResearchPresentation", params );
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C( R.id.rl_back );
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);

        try {
            // The title-bar back closes the form without submitting.
            if( v.getId() == R.id.rl_back ){
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }

    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Only the submit tag is handled here: a toast, then the success screen with isRefresh
            // true, then this form is finished.
            if ("addResearchPresentation".equals(httpTag)) {
                showToast("提交成功");
                Intent intent = new Intent(getBaseContext(), ScientificSuccessActivity.class);
                intent.putExtra("isRefresh",true);
                startActivity(intent);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scientific_report;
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
