/*
 * Shows the doctor's account totals: initData requests getMyAccount, and a successful response
 * fills the income and expenditure labels. A click on the bank-card entry opens CardListActivity,
 * and back closes the screen.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.UserProvider;

import org.json.JSONObject;

public class FinanceDetailActivity extends BaseDoctorActivity {

    private TextView tv_income;
    private TextView tv_income_wait;
    private UserProvider userProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView)F(R.id.tv_title_text)).setText("财务管理");
        userProvider = new UserProvider(this, this);

        tv_income=F(R.id.tv_income);
        tv_income_wait=F(R.id.tv_income_wait);
    }

    @Override
    public void initData() throws Exception {
        showLoadingDialog("getMyAccount");
        userProvider.getMyAccount("getMyAccount");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if("getMyAccount".equals(httpTag)){
                // Both keys are read with getString, which throws when a key is missing; the
                // exception goes to exception(e), and any label not yet set keeps its layout text.
                JSONObject jsonData = new JSONObject(object.toString());

                // A value that is empty or is the literal string "null" leaves the label
                // untouched; otherwise the currency unit is appended, so "120.5" shows as
                // "120.5元".
                if(!TextUtils.isEmpty(jsonData.getString("income")) && !"null".equals(jsonData.getString("income"))){
                    tv_income.setText(jsonData.getString("income")+"元");
                }
                if(!TextUtils.isEmpty(jsonData.getString("expenditure")) && !"null".equals(jsonData.getString("expenditure"))){
                    // The expenditure value is shown in the label named tv_income_wait.
                    tv_income_wait.setText(jsonData.getString("expenditure")+"元");
                }
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.tv_get_cash_detail);
        C(R.id.rl_back);
        C(R.id.tv_get_cash_card);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){//返回
                finishActivity();
            }else if(v.getId() == R.id.tv_get_cash_card){//提现银行卡
                // The card list opens on top, and this screen stays on the back stack.
                Intent intent = new Intent(this, CardListActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finance_detail;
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
