/*
 * Collects a growing table of medicines, each with a name, count and usage, and returns it to the
 * caller. The layout holds one fixed row. When the newest usage field gains focus, onFocusChange
 * appends a blank three-field row and records its fields in three parallel lists. On commit the
 * fixed row and every added row with any text become maps keyed "name", "count" and "usage",
 * returned as an ArrayList under "data" with RESULT_OK.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InputMedicineActivity extends BaseDoctorActivity implements View.OnFocusChangeListener {

    private LinearLayout ll_medicine_detail_table;
    private EditText et_input_name;//药品名称
    private EditText et_input_count;//重量
    private EditText et_input_usage;//用法

    /**
     * The three lists are appended together in onFocusChange, so index i in each refers to the
     * same added row.
     */
    private ArrayList<EditText> etNameList = new ArrayList<>();
    private ArrayList<EditText> etCountList = new ArrayList<>();
    private ArrayList<EditText> etUsageList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_medicine;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("成药详情");

        ll_medicine_detail_table = (LinearLayout) F(R.id.ll_medicine_detail_table);
        et_input_name = (EditText) F(R.id.et_input_name);
        et_input_count = (EditText) F(R.id.et_input_count);
        et_input_usage = (EditText) F(R.id.et_input_usage);

        // The listener is attached here and not in initListener. Only usage fields carry it, so a
        // new row appears when the last row's usage field gains focus.
        et_input_usage.setOnFocusChangeListener(this);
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
        C(R.id.tv_medicine_commit);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tv_medicine_commit) {
                // The fixed row is always included, even when empty. An added row left blank (the
                // newest one is created blank when the usage field above it gained focus) is left
                // out.
                ArrayList<HashMap<String, String>> hashMapList = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", et_input_name.getText().toString());
                hashMap.put("count", et_input_count.getText().toString());
                hashMap.put("usage", et_input_usage.getText().toString());
                hashMapList.add(hashMap);
                for (int i = 0; i < etNameList.size(); i++) {
                    // The summed length is zero only when all three fields are empty. Lengths 0, 0
                    // and 3 sum to 3, so a row with only a usage is kept, with an empty name and
                    // count.
                    if (etNameList.get(i).length() + etCountList.get(i).length() + etUsageList.get(i).length() == 0) {
                        continue;
                    }
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    hashMap1.put("name", etNameList.get(i).getText().toString());
                    hashMap1.put("count", etCountList.get(i).getText().toString());
                    hashMap1.put("usage", etUsageList.get(i).getText().toString());
                    hashMapList.add(hashMap1);
                }
                Intent intent = new Intent();
                // The list of HashMaps is Serializable, so the caller must read "data" back as the
                // same type.
                intent.putExtra("data", hashMapList);
                setResult(RESULT_OK, intent);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While no rows are added, the trigger is the fixed usage field, and afterwards it is the
        // last added usage field. Focusing an earlier usage field again adds nothing.
        if (hasFocus && v == (etUsageList.isEmpty() ? et_input_usage : etUsageList.get(etUsageList.size() - 1))) {
            EditText etName = new EditText(this);
            EditText etCount = new EditText(this);
            EditText etUsage = new EditText(this);
            etName.setBackground(null);
            etCount.setBackground(null);
            etUsage.setBackground(null);
            etUsage.setOnFocusChangeListener(this);
            // Every field shows a Next action on the keyboard and takes plain text, so the count
            // accepts any unit typed with the number.
            etName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etName.setInputType(InputType.TYPE_CLASS_TEXT);
            etCount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etCount.setInputType(InputType.TYPE_CLASS_TEXT);
            etUsage.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etUsage.setInputType(InputType.TYPE_CLASS_TEXT);
            View view1 = new View(this);
            View view2 = new View(this);
            View view3 = new View(this);
            view1.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view2.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view3.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            // lp1 is a 1-pixel vertical divider, used twice to separate the three columns. lp2
            // gives each field weight 1 for an equal share of the width. lp3 is a 1-pixel line
            // placed under the row.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(etName, lp2);
            ll.addView(view1, lp1);
            ll.addView(etCount, lp2);
            ll.addView(view3, lp1);
            ll.addView(etUsage, lp2);

            ll_medicine_detail_table.addView(ll);
            ll_medicine_detail_table.addView(view2, lp3);
            etNameList.add(etName);
            etCountList.add(etCount);
            etUsageList.add(etUsage);
        }
    }
}
