/*
 * Shows a saved prescription for one order. initData requests it by orderID through
 * PatientProvider. On success, the description, detail, diagnosis, note, dietary and sports text
 * views are filled, each passed through getTextByStr. Tapping the herbal or medicine entries opens
 * InputGalenicalActivity or InputMedicineActivity for a result. onActivityResult turns the
 * returned list of maps into a summary string, or into a drawn table through createMedicineTable.
 * The save-template icon only switches between two images and flips btnToogle. The commit button
 * is hidden when the view is set up.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.PatientPrescriptionBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.doctorpublic.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看处方
 */
public class LookPrescriptionDetailActivity extends BaseDoctorActivity {
    private TextView tv_disease_describe;
    private TextView et_main_tell_content;
    private TextView et_diagnosis_content;
    private TextView tv_input_galenical;
    private TextView tv_input_galenical_usage;
    private TextView tv_click_input_medicine;
    private RelativeLayout rl_diet_intervene_guide;
    private TextView et_diet_intervene;
    private RelativeLayout rl_exercise_intervene_guide;
    private TextView et_exercise_intervene;
    private RelativeLayout rl_input_remarks_guide;
    private TextView tv_input_remarks;
    private TextView tv_prescription_commit;

    private ImageView img_save_template;
    private LinearLayout ll_medicine_detail_table;
    /**
     * Filled from the INPUT_GALENICAL result; each map is read for its "name" and "count" keys.
     */
    private List<HashMap<String, String>> galenicalMapList;
    /**
     * Filled from the INPUT_MEDICINE result; each map supplies "name", "count" and "usage" for one
     * table row.
     */
    private ArrayList<HashMap<String, String>> medicineMapList;
    /**
     * The request codes let onActivityResult tell which input screen returned. Both screens return
     * their list under the key "data".
     */
    public static final int INPUT_GALENICAL = 0;
    public static final int INPUT_MEDICINE = 1;
    private String orderID;
    private PatientProvider patientProvider = null;
    /**
     * Tracks which save-template image is showing: false shows ic_save_template_no (the state it
     * starts in) and true shows ic_save_template_yes.
     */
    private boolean btnToogle = false;
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // A missing extra yields 0, which becomes "0". Otherwise the long is turned into its
        // decimal text, for example 123 becomes "123".
        orderID = getIntent().getLongExtra("orderID", 0l) + "";
        patientProvider = new PatientProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("制定方案");
        tv_click_input_medicine = (TextView) findViewById(R.id.tv_click_input_medicine);
        tv_prescription_commit = (TextView) findViewById(R.id.tv_prescription_commit);
        // The commit button is hidden, so this screen offers no way to submit.
        tv_prescription_commit.setVisibility(View.GONE);
        img_save_template = (ImageView) findViewById(R.id.img_save_template);
        tv_disease_describe = (TextView) findViewById(R.id.tv_disease_describe);
        et_main_tell_content = (TextView) findViewById(R.id.et_main_tell_content);
        et_diagnosis_content = (TextView) findViewById(R.id.et_diagnosis_content);
        tv_input_galenical = (TextView) findViewById(R.id.tv_input_galenical);
        tv_input_galenical_usage = (TextView) findViewById(R.id.tv_input_galenical_usage);
        rl_diet_intervene_guide = (RelativeLayout) findViewById(R.id.rl_diet_intervene_guide);
        ll_medicine_detail_table= (LinearLayout) findViewById(R.id.ll_medicine_detail_table);
        et_diet_intervene = (TextView) findViewById(R.id.et_diet_intervene);
        rl_exercise_intervene_guide = (RelativeLayout) findViewById(R.id.rl_exercise_intervene_guide);
        et_exercise_intervene = (TextView) findViewById(R.id.et_exercise_intervene);
        rl_input_remarks_guide = (RelativeLayout) findViewById(R.id.rl_input_remarks_guide);
        tv_input_remarks = (TextView) findViewById(R.id.tv_input_remarks);
    }

    @Override
    public void initData() throws Exception {
        String time = HttpUtils.getSystemTime();
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        HashMap<String, String> map = new HashMap<>();
        map.put("S", secretKey);
        map.put("A", HttpMethodPublicConstants.getAppId());
        map.put("T", UserInfo.getInstance().getToken());
        map.put("orderID", orderID);
        showLoadingDialog("");
        patientProvider.getPatientPrescription("getPatientPrescription",orderID);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getPatientPrescription".equals(httpTag)) {
                PatientPrescriptionBean resultBean = (PatientPrescriptionBean) object;
                // getTextByStr shows null, empty or the literal text "null" as blank, so a missing
                // field never shows "null".
                tv_disease_describe.setText(getTextByStr(resultBean.getDescription()));
                et_main_tell_content.setText(getTextByStr(resultBean.getDetail()));
                et_diagnosis_content.setText(getTextByStr(resultBean.getDiagnosis()));
                tv_input_remarks.setText(getTextByStr(resultBean.getNote()));
                et_diet_intervene.setText(getTextByStr(resultBean.getDietary()));
                et_exercise_intervene.setText(getTextByStr(resultBean.getSports()));
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        tv_input_galenical_usage.setOnClickListener(this);
        tv_input_galenical.setOnClickListener(this);
        img_save_template.setOnClickListener(this);
        rl_diet_intervene_guide.setOnClickListener(this);
        rl_exercise_intervene_guide.setOnClickListener(this);
        rl_input_remarks_guide.setOnClickListener(this);
        tv_click_input_medicine.setOnClickListener(this);
        ll_medicine_detail_table.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();

            }else if (v.getId() == R.id.img_save_template) {
                // Each tap flips btnToogle and swaps the icon; nothing else depends on it here.
                if(!btnToogle){
                    img_save_template.setImageResource(R.drawable.ic_save_template_yes);
                    btnToogle=true;
                }else {
                    img_save_template.setImageResource(R.drawable.ic_save_template_no);
                    btnToogle=false;
                }
            }else if (v.getId() == R.id.tv_input_galenical) {
                Intent intent = new Intent(this, InputGalenicalActivity.class);
                // Started for a result with INPUT_GALENICAL, so onActivityResult reads its reply
                // as the herbal list.
                startActivityForResult(intent, INPUT_GALENICAL);

            }else if(v.getId() == R.id.tv_click_input_medicine){
                Intent intent = new Intent(this, InputMedicineActivity.class);
                startActivityForResult(intent, INPUT_MEDICINE);

            }else if(v.getId() == R.id.ll_medicine_detail_table){
                // Tapping the table opens the same medicine input as the prompt text. Its result
                // is drawn into the table again.
                Intent intent = new Intent(this, InputMedicineActivity.class);
                startActivityForResult(intent, INPUT_MEDICINE);

            }
        } catch (Exception e) {
            exception(e);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null Intent is handled, and resultCode plays no part in the choice.
        if (data != null) {
            switch (requestCode) {
                case INPUT_GALENICAL:
                    try {
                        String str = "";
                        // The extra must be a serialized List of HashMaps. An empty list makes
                        // get(0) throw, and the catch below sends that to exception(e).
                        galenicalMapList = (List<HashMap<String, String>>) data.getSerializableExtra("data");
                        // If the first entry has no name, the herbal text is left as it was.
                        if(!TextUtils.isEmpty(galenicalMapList.get(0).get("name"))) {
                            for (int i = 0; i < galenicalMapList.size(); i++) {
                                // Each entry adds its name, its count, the gram sign and two
                                // spaces. For example, entries (A, 10) and (B, 5) give "A10克  B5克
                                // ".
                                str += galenicalMapList.get(i).get("name") + galenicalMapList.get(i).get("count") + "克  ";
                            }
                            tv_input_galenical.setText(str);
                        }
                    } catch (Exception e) {
                        exception(e);
                    }
                    break;
                case INPUT_MEDICINE:
                    try {
                        medicineMapList = (ArrayList) data.getSerializableExtra("data");
                        // Draws the table from medicineMapList, which was just replaced by the
                        // returned list.
                        createMedicineTable();
                    } catch (Exception e) {
                        exception(e);
                    }
                    break;
            }
        }
    }
    private void createMedicineTable() throws Exception {
        // The prompt is hidden and the table is shown, so a further tap on the table reopens the
        // medicine input.
        tv_click_input_medicine.setVisibility(View.GONE);
        ll_medicine_detail_table.setVisibility(View.VISIBLE);
        TextView tv_medicine_name;
        TextView tv_medicine_usage;
        TextView tv_medicine_count;
        LinearLayout ll;
        View view_one;
        View view_two;
        View view_hor;
        LinearLayout.LayoutParams lp;
        LinearLayout.LayoutParams lpTwo;
        LinearLayout.LayoutParams lpHor;
        // Each call adds rows after whatever the table already holds.
        ArrayList<HashMap<String, String>> mapList= medicineMapList;
        for (int i = 0; i < mapList.size(); i++) {
            tv_medicine_name = new TextView(this);
            tv_medicine_count = new TextView(this);
            tv_medicine_usage = new TextView(this);
            ll = new LinearLayout(this);
            tv_medicine_name.setText(mapList.get(i).get("name"));
            tv_medicine_count.setText(mapList.get(i).get("count"));
            tv_medicine_usage.setText(mapList.get(i).get("usage"));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            tv_medicine_name.setTextSize(15);
            tv_medicine_count.setTextSize(15);
            tv_medicine_usage.setTextSize(15);
            tv_medicine_name.setTextColor(getResources().getColor(R.color.text_default_color));
            tv_medicine_count.setTextColor(getResources().getColor(R.color.text_default_color));
            tv_medicine_usage.setTextColor(getResources().getColor(R.color.text_default_color));
            tv_medicine_name.setGravity(Gravity.CENTER);
            tv_medicine_count.setGravity(Gravity.CENTER);
            tv_medicine_usage.setGravity(Gravity.CENTER);
            view_one = new View(this);
            view_two = new View(this);
            view_hor = new View(this);
            view_one.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view_two.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view_hor.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            // lp gives 1-pixel-wide, full-height vertical dividers. lpTwo gives each of the three
            // text columns a weight of 1, so they share the width equally. lpHor draws a
            // 1-pixel-high line across the full width.
            lp=new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
            lpTwo=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            lpHor=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            ll.addView(tv_medicine_name,lpTwo);
            ll.addView(view_one,lp);
            ll.addView(tv_medicine_count,lpTwo);
            ll.addView(view_two,lp);
            ll.addView(tv_medicine_usage,lpTwo);
            // The horizontal line is added above each row, so the table begins with a line and
            // every row is separated from the next.
            ll_medicine_detail_table.addView(view_hor,lpHor);
            ll_medicine_detail_table.addView(ll);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.look_prescription_detail_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
    @Override
    protected String getPageName() {
        return getPackageName();
    }
    /**
     * Returns "" for null, an empty string or the text "null", and otherwise returns str
     * unchanged.
     */
    protected String getTextByStr(String str){
        return TextUtils.isEmpty(str)||"null".equals(str)?"":str;
    }
}
