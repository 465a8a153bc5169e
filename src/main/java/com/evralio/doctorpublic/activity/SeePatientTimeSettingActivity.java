/*
 * Edits the doctor's default visit settings: visit time, diagnosis time, interval between visits,
 * and a single-visit price. initData fills the four fields from the first map of the cached
 * "get_defalut_time" list. The three time rows open a number-wheel dialog whose tag picks the
 * target field and its allowed range. The price row opens a text-entry dialog. Saving sends all
 * four values as one JSON string through DoctorProvider.modifySettingPrice. Only when the server's
 * reply reaches handleActionSuccess are the values written back to "get_defalut_time", the price
 * copied into "get_modify_price", and the screen closed.
 */
package com.evralio.doctorpublic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.PreferenceHelper;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述 默认门诊设置
 */

public class SeePatientTimeSettingActivity extends BaseDoctorActivity {

    private View save_time_finisih,rl_interval_time;
    private TextView etz_zheng_time, etz_zheng_finish_time, etz_zheng_interval_time, tv_single_price;
    /**
     * The cached settings list; only its first map is read or written. It is never null after
     * initData, and handleActionSuccess replaces its content with a single map.
     */
    private List<HashMap<String,Object>> list;
    private RelativeLayout rl_single_price;
    private DoctorProvider doctorProvider = null;
    private View rl_see_patient_time,rl_diagnose_time;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorProvider = new DoctorProvider(this, this);
        TextView title = F(R.id.tv_title_text);
        title.setText("默认出诊设置");
        save_time_finisih = findViewById(R.id.save_time_finisih);
        etz_zheng_time = (TextView) findViewById(R.id.etz_zheng_time);//门诊时间
        etz_zheng_finish_time = (TextView) findViewById(R.id.etz_zheng_finish_time);//诊断时间
        etz_zheng_interval_time = (TextView) findViewById(R.id.etz_zheng_interval_time);//门诊间隔时间
        rl_see_patient_time = findViewById(R.id.rl_see_patient_time);
        rl_diagnose_time = findViewById(R.id.rl_diagnose_time);
        rl_interval_time = findViewById(R.id.rl_interval_time);
        rl_single_price = (RelativeLayout) findViewById(R.id.rl_single_price);
        tv_single_price = (TextView) findViewById(R.id.tv_single_price);
    }

    @Override
    public void initData() throws Exception {
        // A null result means nothing has been saved yet; the else branch then leaves an empty
        // list for handleActionSuccess to fill.
        list = PreferenceHelper.getInstance(this).getObjectFromShared("get_defalut_time");
        if (list != null) {
            HashMap<String, Object> hmp = list.get(0);
            // Appending "" turns each stored Object into display text, whatever type the cache
            // held.
            etz_zheng_time.setText(hmp.get("visitTime") + "");
            etz_zheng_finish_time.setText(hmp.get("surgery") + "");
            etz_zheng_interval_time.setText(hmp.get("spacing") + "");
            tv_single_price.setText(hmp.get("single") + "");
        } else {
            list = new ArrayList<>();
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        save_time_finisih.setOnClickListener(this);
        rl_see_patient_time.setOnClickListener(this);
        rl_diagnose_time.setOnClickListener(this);
        rl_interval_time.setOnClickListener(this);
        rl_single_price.setOnClickListener(this);
        // A view keeps only one click listener, so this replaces the one registered on the line
        // above. Price taps therefore open the price dialog directly rather than passing through
        // onButtonClick.
        rl_single_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDialog_Layout(SeePatientTimeSettingActivity.this, tv_single_price);
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
    }

    /**
     * The tag must be one of the exact literals passed from onButtonClick; it selects which field
     * the confirm button writes and the allowed range.
     */
    private void showDialog(final String tag) throws Exception {

        final AlertDialog timePickerDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is swapped for the wheel layout. The views
        // found next belong to that layout.
        timePickerDialog.show();
        timePickerDialog.getWindow().setContentView(R.layout.dialog_time_wheel);
        final NumberPicker np_time_selected = (NumberPicker) timePickerDialog.findViewById(R.id.np_time_selected);
        // The wheel spans 2 to 60 and starts at 2, but each tag accepts a narrower range. Picking
        // 45 for visit time is rejected with a toast. Picking 3 for the interval is rejected
        // because the interval needs 5 to 15.
        np_time_selected.setMaxValue(60);
        np_time_selected.setMinValue(2);
        np_time_selected.setValue(2);
        Button btn_time_selected_commit = (Button) timePickerDialog.findViewById(R.id.btn_time_selected_commit);
        btn_time_selected_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if ("出诊时间".equals(tag)) {
                        if (np_time_selected.getValue() <= 30 && np_time_selected.getValue() >= 2) {
                            etz_zheng_time.setText(String.valueOf(np_time_selected.getValue()));
                        } else {
                            showToast("出诊时间在30~2的范围哦");
                        }
                    } else if ("诊断时间".equals(tag)) {
                        if (np_time_selected.getValue() <= 30 && np_time_selected.getValue() >= 2) {
                            etz_zheng_finish_time.setText(np_time_selected.getValue() + "");
                        } else {
                            showToast("诊断时间在30~2的范围哦");
                        }

                    } else if ("出诊间隔时间".equals(tag)) {
                        if (np_time_selected.getValue() <= 15 && np_time_selected.getValue() >= 5) {
                            etz_zheng_interval_time.setText(np_time_selected.getValue() + "");
                        } else {
                            showToast("出诊间隔时间在15~5的范围哦");
                        }
                    } else if ("单次价格".equals(tag)) {
                    }

                    // The dialog closes after valid and rejected picks alike. A rejected pick
                    // leaves the field unchanged, and the user must reopen the dialog.
                    timePickerDialog.dismiss();
                } catch (Exception e) {
                    exception(e);
                }

            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.save_time_finisih) {
                String etz_zheng_time_str = etz_zheng_time.getText().toString().trim();//门诊时间
                String etz_zheng_finish_time_str = etz_zheng_finish_time.getText().toString().trim();//诊断时间
                String etz_zheng_interval_time_str = etz_zheng_interval_time.getText().toString().trim();//出诊间隔时间
                String tv_single_price_str = tv_single_price.getText().toString().trim();//单次价格

                // Only the three time fields are required, so an empty price is still sent as "".
                if (!TextUtils.isEmpty(etz_zheng_time_str)
                        && !TextUtils.isEmpty(etz_zheng_finish_time_str)
                        && !TextUtils.isEmpty(etz_zheng_interval_time_str)) {
                    // These keys are the same ones initData reads and handleActionSuccess caches.
                    // For example, fields 10, 5, 8 and 50 are sent as
                    // {"visitTime":"10","surgery":"5","spacing":"8","single":"50"}, with every
                    // value a string.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("visitTime", etz_zheng_time_str);
                        json.put("surgery", etz_zheng_finish_time_str);
                        json.put("spacing", etz_zheng_interval_time_str);
                        json.put("single", tv_single_price_str);
                    } catch (JSONException e) {
                        exception(e);
                    }
                    String jStr = json.toString();
                    ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                    map.put("setting", jStr);
                    // The cache is not touched here. It is updated only after the server succeeds,
                    // under the tag "modifySettingPrice".
                    doctorProvider.modifySettingPrice("modifySettingPrice", map);
                } else {
                    showToast("数据不能为空");
                }
            } else if (v.getId() == R.id.rl_interval_time) {//出诊间隔

                showDialog("出诊间隔时间");
            } else if (v.getId() == R.id.rl_diagnose_time) {//诊断时间

                showDialog("诊断时间");
            } else if (v.getId() == R.id.rl_see_patient_time) {//出诊时间

                showDialog("出诊时间");
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 点击按钮填写价格
     */
    private void showDialog_Layout(Context context, final TextView et) throws Exception {
        // Opens a dialog with one edit box for the price, then writes the result into the TextView
        // passed as et. An empty entry clears et. A value below 1, such as "0.5", shows a toast
        // and keeps the old text. "1" or more is stored exactly as typed, so "1.50" stays "1.50".
        // Non-numeric input makes Double.valueOf throw, and the catch sends that to exception().
        LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.dialoglayout, null);

        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps do not close the dialog, so it ends only through confirm
        // or cancel. Cancel leaves et unchanged.
        builder.setCancelable(false);
        builder.setTitle("调整价格");
        builder.setView(textEntryView);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = edtInput.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    et.setText("");
                } else {
                    try {
                        if (Double.valueOf(value) < 1) {
                            showToast("金额必须在1元以上。");
                        } else {
                            et.setText(value);
                        }
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
        // These calls ask for the soft keyboard so the price can be typed as soon as the dialog
        // appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textEntryView, 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("modifySettingPrice".equals(httpTag)) {
                // The cached values are read from the TextViews at reply time rather than taken
                // from the JSON that was sent.
                HashMap<String,Object> map = new HashMap<>();
                map.put("visitTime",etz_zheng_time.getText().toString().trim());
                map.put("surgery",etz_zheng_finish_time.getText().toString().trim());
                map.put("spacing",etz_zheng_interval_time.getText().toString().trim());
                map.put("single",tv_single_price.getText().toString().trim());

                // Clearing and adding one map keeps exactly one entry, so the next initData reads
                // the settings just saved at index 0.
                if (list != null) {
                    list.clear();
                } else {
                    list = new ArrayList<>();
                }
                list.add(map);
                PreferenceHelper.getInstance(this).saveData("get_defalut_time", list);


                List<HashMap<String,Object>> priceList = PreferenceHelper.getInstance(this).getObjectFromShared("get_modify_price");
                HashMap<String,Object> priceMap;
                // A missing or empty price cache gets a new list holding a new map. Otherwise the
                // first stored map is updated in place, so any other keys it holds are kept.
                if(priceList == null || priceList.isEmpty()){
                    priceList = new ArrayList<>();
                    priceMap = new HashMap<>();
                    priceList.add(priceMap);
                }else{
                    priceMap = priceList.get(0);
                    if(priceList == null){
                        priceMap = new HashMap<>();
                    }
                }
                // In both branches priceMap sits inside priceList, so the save below persists the
                // new price.
                priceMap.put("single",tv_single_price.getText().toString().trim());
                PreferenceHelper.getInstance(this).saveData("get_modify_price", priceList);



                showToast("保存成功");
                // The screen closes only after both caches are written.
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_see_patient_setting;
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
