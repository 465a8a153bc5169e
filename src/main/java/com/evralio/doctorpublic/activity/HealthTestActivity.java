/*
 * Serves as a hub for one member's health self-test records. It reads "memberID" from the
 * launching intent and forwards it under the same key to the blood pressure curve, the blood
 * glucose curve or the tongue picture list, whichever the user taps. Back only closes the screen.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;

public class HealthTestActivity extends BaseDoctorActivity {

    private String memberID;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_test;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // getExtras() must be non-null, or this throws and initViewFromXML fails. A missing
        // "memberID" key gives null, which is then forwarded unchanged to every target.
        memberID=getIntent().getExtras().getString("memberID");
        ((TextView) F(R.id.tv_title_text)).setText("健康自测");
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.tv_boolod_pressure);
        C(R.id.tv_boolod_sugar);
        C(R.id.tv_tongue_picture);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }else if(v.getId()==R.id.tv_boolod_pressure){
                // Each target screen receives the ID under the same "memberID" key this screen was
                // started with.
                Intent intent = new Intent(this, BooldCurveActivity.class);
                intent.putExtra("memberID",memberID);
                startActivity(intent);
            }else if(v.getId()==R.id.tv_boolod_sugar){
                Intent intent = new Intent(this, BloodBlucoseCurveActivity.class);
                intent.putExtra("memberID",memberID);
                startActivity(intent);
            }else if(v.getId() == R.id.tv_tongue_picture){
                Intent intent = new Intent(this, TonguePictureListActivity.class);
                intent.putExtra("memberID",memberID);
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}
