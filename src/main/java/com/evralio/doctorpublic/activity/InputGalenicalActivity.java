/*
 * Collects a growing table of herb names and amounts and returns it to the caller. The layout
 * holds one fixed name/count row. When the newest count field gains focus, onFocusChange appends a
 * blank row and records its two fields in etNameList and etCountList, which grow together in row
 * order. On commit the rows become "name"/"count" maps in an ArrayList, returned under "data" with
 * RESULT_OK.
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
import java.util.List;

public class InputGalenicalActivity extends BaseDoctorActivity implements View.OnFocusChangeListener {
    private EditText et_input_galenical_name;
    private EditText et_input_galenical_count;
    private LinearLayout ll_input_galenical_table;
    /**
     * Index i here and in etCountList belong to the same added row. Both lists are only ever
     * appended to, together, in onFocusChange.
     */
    private List<EditText> etNameList = new ArrayList<>();
    private List<EditText> etCountList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_galenical;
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

        ((TextView) F(R.id.tv_title_text)).setText("中药详情");
        ll_input_galenical_table = (LinearLayout) F(R.id.ll_input_galenical_table);
        et_input_galenical_name = (EditText) F(R.id.et_input_galenical_name);
        et_input_galenical_count = (EditText) F(R.id.et_input_galenical_count);

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // Only the fixed count field gets the listener here. Each added row's count field gets it
        // in onFocusChange, so a focus gain on the last row's count field appends one row.
        et_input_galenical_count.setOnFocusChangeListener(this);
        C(R.id.rl_back);
        C(R.id.tv_galenical_commit);
        C(R.id.rl_guide);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
            // This is a separate if rather than else-if, but the two ids differ, so one click runs
            // at most one branch.
            if (v.getId() == R.id.tv_galenical_commit) {
                ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
                // The fixed row is always sent first, even when both of its fields are empty.
                HashMap<String, String> map = new HashMap<>();
                map.put("name", et_input_galenical_name.getText().toString());
                map.put("count", et_input_galenical_count.getText().toString());
                mapList.add(map);
                // the last added row is left out
                for (int i = 0; i < etNameList.size() - 1; i++) {
                    HashMap<String, String> m = new HashMap<>();
                    m.put("name", etNameList.get(i).getText().toString());
                    m.put("count", etCountList.get(i).getText().toString());
                    mapList.add(m);
                }
                Intent intent = new Intent();
                // ArrayList and HashMap are Serializable, so the list travels as one serializable
                // extra. The caller must cast it back to this type.
                intent.putExtra("data", mapList);
                setResult(RESULT_OK, intent);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the newest count field adds a row. Before any row is added that is the fixed field,
        // and afterwards it is the count field of the last added row. Focusing an older count
        // field again adds nothing, so the table grows one row per new field reached.
        if (hasFocus && v == (etCountList.isEmpty() ? et_input_galenical_count : etCountList.get(etCountList.size() - 1))) {
            EditText etName = new EditText(this);
            EditText etCount = new EditText(this);
            etName.setBackground(null);
            etCount.setBackground(null);
            etCount.setOnFocusChangeListener(this);
            etName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etName.setInputType(InputType.TYPE_CLASS_TEXT);
            etCount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etCount.setInputType(InputType.TYPE_CLASS_TEXT);
            View view1 = new View(this);
            View view2 = new View(this);
            view1.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view2.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            // lp1 is a 1-pixel vertical divider between name and count. lp2 gives each field
            // weight 1 so they split the width equally. lp3 is a 1-pixel horizontal line placed
            // under the row.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(etName, lp2);
            ll.addView(view1, lp1);
            ll.addView(etCount, lp2);

            // The row and its underline are added to the table in this order, so each underline
            // sits directly beneath its own row.
            ll_input_galenical_table.addView(ll);
            ll_input_galenical_table.addView(view2, lp3);
            etNameList.add(etName);
            etCountList.add(etCount);
        }
    }
}
