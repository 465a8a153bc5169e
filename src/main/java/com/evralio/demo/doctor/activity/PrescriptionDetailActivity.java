/*
 * An Android screen where a doctor drafts and submits a consultation plan for one order: main
 * complaint, diagnosis, diet, exercise and remarks, plus medicine picks from other screens. It
 * loads the existing plan through a provider, fills the fields, and mirrors them into preferences
 * keyed by orderID so that pausing and resuming keeps the draft. Provider replies arrive in
 * handleActionSuccess and are told apart by string tag. Voice input fills either the remarks
 * field, with spoken Chinese numerals turned into digits and a "g" unit, or the main-complaint
 * field. Submitting posts the plan with Volley, clears the draft and then ends the video
 * consultation.
 */
package com.evralio.demo.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.doctor.DemoDoctorApplication;
import com.evralio.demo.doctor.R;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.BaseDoctorActivity;
import com.evralio.doctorpublic.activity.EditDoctorAutographActivity;
import com.evralio.doctorpublic.activity.InputGalenicalActivity;
import com.evralio.doctorpublic.activity.InputMedicineActivity;
import com.evralio.doctorpublic.bean.NewPrescriptionBean;
import com.evralio.doctorpublic.bean.PatientPrescriptionBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.HomeProvider;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.IflytekUtil;
import com.evralio.doctorpublic.util.JsonParser;
import com.evralio.doctorpublic.util.VolleyUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 制定方案
 */
public class PrescriptionDetailActivity extends BaseDoctorActivity {


    /**
     * Member identifier from the launching intent, sent with the "getNewPrescription" request when
     * the import button is tapped.
     */
    private String memberId = null;
    /**
     * Order identifier as text; it becomes "0" when the intent carries no "orderID" extra, and it
     * is the suffix of every preference key this screen writes.
     */
    private String orderID;

    /**
     * Flipped by each tap on img_save_template, which also swaps that button's image.
     */
    private boolean btnToogle = false;

    /**
     * Set by MyTextWatcher whenever a watched field is about to change and cleared after a
     * successful upload; onPause saves the draft only while it is true.
     */
    private  boolean  isSaveInstanceState = false ;
    /**
     * Both providers run network calls whose results come back through handleActionSuccess with
     * the tag passed as the first argument.
     */
    private  PatientProvider  patientProvider = null;
    private  HomeProvider  homeProvider = null ;



    /**
     * Runs the screen setup: it reads the intent extras, creates the providers, builds the
     * number-conversion patterns and binds the views used by every other method.
     */
    @Override public void initViewFromXML(Bundle savedInstanceState) throws Exception {


        // getLongExtra returns a long, so appending "" turns it into the string form used in
        // preference keys and request bodies.
        orderID = getIntent().getLongExtra("orderID", 0) + "";
        memberId = getIntent().getStringExtra("memberId");

        patientProvider = new PatientProvider(this,this);
        homeProvider = new HomeProvider(this,this);
        // Must run before any voice result arrives, because chineseToNumber walks regexMap in the
        // order filled here.
        initRegexMap();

        ((TextView) F(R.id.tv_title_text)).setText("制定方案");

        tv_click_input_medicine = (TextView) findViewById(R.id.tv_click_input_medicine);
        tv_prescription_commit = (TextView) findViewById(R.id.tv_prescription_commit);
        tv_prescription_commit.setText("导入方案");
        img_save_template = (ImageView) findViewById(R.id.img_save_template);
        tv_disease_describe = (TextView) findViewById(R.id.tv_disease_describe);
        et_main_tell_content = (EditText) findViewById(R.id.et_main_tell_content);
        et_diagnosis_content = (EditText) findViewById(R.id.et_diagnosis_content);
        tv_input_galenical = (TextView) findViewById(R.id.tv_input_galenical);
        tv_input_galenical_usage = (TextView) findViewById(R.id.tv_input_galenical_usage);
        rl_diet_intervene_guide = (RelativeLayout) findViewById(R.id.rl_diet_intervene_guide);
        ll_medicine_detail_table = (LinearLayout) findViewById(R.id.ll_medicine_detail_table);
        et_diet_intervene = (EditText) findViewById(R.id.et_diet_intervene);
        rl_exercise_intervene_guide = (RelativeLayout) findViewById(R.id.rl_exercise_intervene_guide);
        et_exercise_intervene = (EditText) findViewById(R.id.et_exercise_intervene);
        rl_input_remarks_guide = (RelativeLayout) findViewById(R.id.rl_input_remarks_guide);
        tv_input_remarks = (EditText) findViewById(R.id.tv_input_remarks);


        stop_clinic = (TextView) findViewById(R.id.stop_clinic);
        // The stop-clinic button is the submit action: upLoadingData validates, uploads and, on
        // success, ends the consultation.
        stop_clinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadingData();
            }
        });

        // Without a signature the signature editor opens on top and a toast is shown, but setup
        // still continues; upLoadingData repeats this check before every submit.
        if(UserInfo.getInstance().getSign() <= 0){
            Intent intent = new Intent(PrescriptionDetailActivity.this, EditDoctorAutographActivity.class);
            startActivity(intent);
            showToast("请先设置您的签名。");
        }

    }

    /**
     * Fetches the saved plan for this order; the reply fills the fields in the
     * "getPatientPrescription" branch of handleActionSuccess.
     */
    @Override public void initData() throws Exception {
        patientProvider.getPatientPrescription("getPatientPrescription",orderID);
    }

    @Override public void fillView() throws Exception {

    }

    /**
     * Routes clicks on these views to onButtonClick, attaches the shared watcher that flags
     * unsaved edits, and tracks which field has focus so voice input knows where to insert.
     */
    @Override public void initListener() throws Exception {

        C(R.id.rl_back);
        tv_input_galenical_usage.setOnClickListener(this);
        tv_input_galenical.setOnClickListener(this);
        tv_prescription_commit.setOnClickListener(this);
        img_save_template.setOnClickListener(this);
        rl_diet_intervene_guide.setOnClickListener(this);
        rl_exercise_intervene_guide.setOnClickListener(this);
        rl_input_remarks_guide.setOnClickListener(this);
        tv_click_input_medicine.setOnClickListener(this);
        ll_medicine_detail_table.setOnClickListener(this);

        /***********语音识别***********/
        findViewById(R.id.recognizerBtn).setOnClickListener(this);
        findViewById(R.id.mainTellRecognizerBtn).setOnClickListener(this);

        // One watcher instance serves all five editable fields, because it only needs to raise the
        // isSaveInstanceState flag.
        et_main_tell_content.addTextChangedListener(myTextWatcher);
        et_diagnosis_content.addTextChangedListener(myTextWatcher);
        tv_input_remarks.addTextChangedListener(myTextWatcher);
        et_diet_intervene.addTextChangedListener(myTextWatcher);
        et_exercise_intervene.addTextChangedListener(myTextWatcher);

        // The focus flags let the voice handlers keep an existing cursor position; without focus
        // they move the cursor to the end of the field instead.
        tv_input_remarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                remarksCursor = hasFocus;
            }
        });
        et_main_tell_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentCursor = hasFocus;
            }
        });

    }

    /**
     * Dispatches clicks by view id; any exception thrown by a branch is passed to exception()
     * rather than crashing the screen.
     */
    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            switch (v.getId()) {

                case R.id.ll_medicine_detail_table:
                    Intent intent = new Intent(this, InputMedicineActivity.class);
                    startActivityForResult(intent, INPUT_MEDICINE);
                    break;
                case R.id.rl_back:
                    finishActivity();
                    break;
                // Requests the member's newest plan; the reply is applied by
                // updateUiByNewPrescriptionBean and overwrites all five editable fields.
                case R.id.tv_prescription_commit:
                    showLoadingDialog("");
                    homeProvider.getNewPrescription("getNewPrescription",memberId);
                    break;
                // Only toggles the icon and the flag; no shown request reads btnToogle.
                case R.id.img_save_template:
                    if (btnToogle == false) {
                        img_save_template.setImageResource(R.drawable.ic_save_template_yes);
                        btnToogle = true;
                    } else {
                        img_save_template.setImageResource(R.drawable.ic_save_template_no);
                        btnToogle = false;
                    }
                    break;
                // Main-complaint dictation sets mode 2, so printResultMainTell inserts the raw
                // text without number conversion.
                case R.id.mainTellRecognizerBtn:
                    if (!NetUtils.isNetworkConnected(this)) {// 检测网络
                        Toast.makeText(this, "请检查网络连接是否正常···", Toast.LENGTH_SHORT).show();
                    } else {
                        recognizerMode = 2;
                        // Discards fragments left from an earlier session so that only the new
                        // utterance is inserted.
                        mIatResults.clear();
                        // If the field is not focused, it takes focus and the cursor goes to the
                        // end, so getSelectionStart later gives the insertion point.
                        if(!contentCursor){
                            et_main_tell_content.requestFocus();
                            if(et_main_tell_content.getText() != null && !TextUtils.isEmpty(et_main_tell_content.getText().toString())){
                                et_main_tell_content.setSelection(et_main_tell_content.getText().toString().length());
                            }
                        }
                        tv_input_remarks.clearFocus();

                        // The dialog is built on first use and then reused, keeping the listener
                        // that reads recognizerMode at result time.
                        if(iatDialog == null){
                            initRecognizer();
                        }
                        iatDialog.show();
                    }
                    break;
                case R.id.recognizerBtn:
                    if (!NetUtils.isNetworkConnected(this)) {// 检测网络
                        Toast.makeText(this, "请检查网络连接是否正常···", Toast.LENGTH_SHORT).show();
                    } else {
                        // Remarks dictation sets mode 1, so printResult converts spoken numerals
                        // and adds gram units.
                        recognizerMode = 1;
                        mIatResults.clear();
                        if(!remarksCursor){
                            tv_input_remarks.requestFocus();
                            if(tv_input_remarks.getText() != null && !TextUtils.isEmpty(tv_input_remarks.getText().toString())){
                                tv_input_remarks.setSelection(tv_input_remarks.getText().toString().length());
                            }
                        }
                        et_main_tell_content.clearFocus();
                        if(iatDialog == null){
                            initRecognizer();
                        }
                        iatDialog.show();
                    }
                    break;
                case R.id.tv_input_galenical:
                    Intent intent_galenical = new Intent(this,InputGalenicalActivity.class);
                    startActivityForResult(intent_galenical,INPUT_GALENICAL);
                    break;
                case R.id.tv_click_input_medicine:
                    Intent intent_medicine = new Intent(this, InputMedicineActivity.class);
                    startActivityForResult(intent_medicine, INPUT_MEDICINE);
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            exception(e);
        }
    }
  /**
   * Sends the end-consultation request; its "endVideoOutPatient" reply shows a toast and closes
   * the screen.
   */
  private void  endDiagnosis(String   morderID) throws Exception{
      homeProvider.endVideoOutPatient("endVideoOutPatient",morderID);
  }


    /***********语音识别***********/
    /**
     * 初始化语音听写Dialog
     */
    private void initRecognizer() throws Exception{
        // Builds the speech dialog; the init listener only logs whether the code was 0, and every
        // recognition result goes to the handler chosen by recognizerMode.
        iatDialog = new RecognizerDialog(this, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code == 0) {
                    Log.e("yyg", "初始化成功。");
                } else {
                    Log.e("yyg", "初始化失败。");
                }
            }
        });
        iatDialog.setParameter("asr_ptt", "0");
        iatDialog.setListener(new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                try{
                    // recognizerMode is read when each result arrives, so it reflects the button
                    // that last opened the dialog; with -1 the result is dropped.
                    switch(recognizerMode){
                        case 1:
                            printResult(recognizerResult);
                            break;
                        case 2:
                            printResultMainTell(recognizerResult);
                            break;
                        default:
                            break;
                    }
                }catch(Exception e){
                    exception(e);
                }

            }

            @Override
            public void onError(SpeechError speechError) {
                Log.e("yyg", "识别出错了");
                exception(speechError);

            }
        });
    }

    /**
     * 识别结果回调
     */
    private void printResult(RecognizerResult results) throws Exception{
        // The plain text comes from the JSON parser helper, while "sn" is read from the same JSON
        // to key the fragment in mIatResults.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            exception(e);
        }
        // If parsing fails, sn stays null and the fragment is stored under a null key, which
        // LinkedHashMap allows.
        mIatResults.put(sn, text);

        String laterPart = null ;
        StringBuffer   showStringBuffer = new StringBuffer();

        // When the field has text, it is split at the cursor: the front part plus a space starts
        // the buffer, and the rest is added back after the new text.
        if (tv_input_remarks.getText() != null && !TextUtils.isEmpty(tv_input_remarks.getText().toString())) {
            int cursorCurrentIndex = tv_input_remarks.getSelectionStart();
            String oldStr = tv_input_remarks.getText().toString();
            String frontPart = oldStr.substring(0, cursorCurrentIndex);
            laterPart = oldStr.substring(cursorCurrentIndex);
            showStringBuffer.append(frontPart + " ");
        }

        // Each fragment goes through chineseToNumber, then a run state adds separators: type 1
        // means the last char was a digit and type 2 a non-digit. A digit after a non-digit gets a
        // leading space, and a non-digit after a digit gets "g " first. For example, "甘草十五"
        // becomes "甘草15", which is written as "甘草 15".
        for (String key : mIatResults.keySet()) {

            String value1 = mIatResults.get(key);
            String value = chineseToNumber(value1);

            MLog.e("videoDebug","转换前："+value1 + "    转换后："+value) ;
            int type = -1;
            for(int  i=0;i<value.length();i++) {
                char  c = value.charAt(i);
                if(c >= '0' && c <= '9') {
                    // 如果是数字
                    if(type == 2) {
                        showStringBuffer.append(" ");
                    }
                    type = 1 ;

                }else{
                    if(type == 1) {
                        showStringBuffer.append("g ");
                    }
                    type = 2 ;
                }
                showStringBuffer.append(c);
            }
        }

        // A trailing digit also gets its unit, so "甘草 15" ends as "甘草 15g".
        String   showValue = showStringBuffer.toString().trim();
        char  endChar = showValue.charAt(showValue.length()-1);
        if(endChar >= '0' && endChar <= '9') {
            showStringBuffer.append("g");
        }
        // The cursor is placed after the inserted text and before the old tail, so the next
        // dictation continues at the same point.
        int  resultSursorIndex = showStringBuffer.toString().length();
        if(!TextUtils.isEmpty(laterPart)) {
            showStringBuffer.append(laterPart);
        }
        tv_input_remarks.setText(showStringBuffer.toString());
        tv_input_remarks.setSelection(resultSursorIndex);
        // Clearing after each insertion makes the next result stand alone instead of re-inserting
        // earlier fragments.
        mIatResults.clear();
    }


    /**
     * 求表达式的值
     */
    private static String experToValue(String exper){
        // Evaluates a sum of two-factor products built from a regexMap template. The split is on
        // "+" escaped by encodeUnicode, so it is matched literally. Example: "3*100+2*10+5*1"
        // splits into three terms, each split on a literal "*", giving 300+20+5 = "325". Each term
        // must have exactly two integer factors.
        String[] experArr = exper.split(encodeUnicode("+"));
        int value = 0 ;
        for(String sExper:experArr){
            // 10*10
            String[] sExperArr = sExper.split(encodeUnicode("*"));
            value += Integer.valueOf(sExperArr[0])*Integer.valueOf(sExperArr[1]);
        }
        return  String.valueOf(value) ;
    }


    /**
     * GB2312转Unicode
     */
    private static String encodeUnicode(String gbString) {
        char[] utfBytes = gbString.toCharArray();
        String unicodeBytes = "";
        for (int i=0,length=utfBytes.length; i<length;i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            if (hexB.length() <= 2) {
                hexB = "00" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        return unicodeBytes;
    }


    /**
     * Replaces spoken Chinese numbers with digits by trying each pattern in regexMap in insertion
     * order. For each match, the captured numerals are mapped through NumRegex.numMap, placed into
     * the {n} slots of the template and evaluated. Example: "三百二十五" matches the first pattern with
     * groups 三, 二, 五, which gives "3*100+2*10+5*1" and then "325".
     */
    private String  chineseToNumber(String s) {
        MLog.e("videoDebugS","--需要转换的原始内容-->"+s);
        Pattern p = null;
        for(String regex:regexMap.keySet()) {
            p = Pattern.compile(regex) ;
            Matcher m = p.matcher(s) ;
            while (m.find()) {
                String exper = regexMap.get(regex) ;
                List<String>  list = new ArrayList<>();
                int   count  = m.groupCount() ;
                for(int  i=1;i<=count;i++) {
                    list.add(NumRegex.numMap.get(m.group(i)));
                }
                // MessageFormat fills {0}, {1}, ... from the list in capture order; the values are
                // strings, so no number formatting is applied.
                exper = MessageFormat.format(exper,list.toArray());
                String  text = m.group();
                String  value = experToValue(exper);
                // String.replace swaps every occurrence of the matched text, not just this match
                // position.
                s = s.replace(text,value);
            }
        }


        // A second pass applies the text-replacement map of the speech helper utility; a key that
        // appears followed by "(" anywhere in the text is skipped entirely.
        for(String key:IflytekUtil.textMap.keySet()) {
            if(s.contains(key)) {
                if(s.contains(key+"("))
                    continue;
                s = s.replace(key,IflytekUtil.textMap.get(key));
            }
        }
        return s;
    }

    /**
     * 计算初始化数据
     */
    private void initRegexMap() {
        // Fills regexMap from the most specific number shape to the least. Because chineseToNumber
        // tries patterns in this order, "三百二十五" is converted as a whole before the shorter "十" or
        // single-digit patterns can split it. regexMap is static and LinkedHashMap keeps the first
        // insertion order, so calling this again only rewrites the same keys.
        String  regex = null ;
        String  exper = null;
        //百十个
        regex = NumRegex.getNumRegex()+encodeUnicode("百")+NumRegex.getNumRegex()+encodeUnicode("十")+NumRegex.getNumRegex();
        exper = "{0}*100+{1}*10+{2}*1";
        // Each NumRegex.getNumRegex() adds one capture group, and the template's {0}, {1}, {2}
        // refer to those groups from left to right.
        regexMap.put(regex,exper);
        //百零个
        regex = NumRegex.getNumRegex()+encodeUnicode("百")+encodeUnicode("零")+NumRegex.getNumRegex();
        // The literal 零 marks a missing tens digit, so "一百零五" gives 1*100+5*1 = 105.
        exper = "{0}*100+{1}*1";
        regexMap.put(regex,exper);
        //百十
        regex = NumRegex.getNumRegex()+encodeUnicode("百")+NumRegex.getNumRegex();
        exper = "{0}*100+{1}*10";
        regexMap.put(regex,exper);

        //百
        regex = NumRegex.getNumRegex()+encodeUnicode("百");
        exper = "{0}*100";
        regexMap.put(regex,exper);

        //十个
        regex = NumRegex.getNumRegex()+encodeUnicode("十")+NumRegex.getNumRegex();
        exper = "{0}*10+{1}*1";
        regexMap.put(regex,exper);
        //十
        regex = NumRegex.getNumRegex()+encodeUnicode("十");
        exper = "{0}*10";
        regexMap.put(regex,exper);
        //十个
        regex = encodeUnicode("十")+NumRegex.getNumRegex();
        // A bare leading 十 means one ten, so "十五" gives 1*10+5*1 = 15 and a lone "十" gives 10
        // through the next entry.
        exper = "1*10+{0}*1";
        regexMap.put(regex,exper);
        regex = encodeUnicode("十");
        exper = "1*10";
        regexMap.put(regex,exper);
        // 最后 个位数
        regex = NumRegex.getNumRegex();
        exper = "{0}*1";
        regexMap.put(regex,exper);
    }

    /**
     * Holds the nine single numerals and builds the matching character class; there is no entry
     * for zero, so 零 is handled only as a literal in the hundreds pattern.
     */
    static class NumRegex{
        //数字
        public static final Map<String,String> numMap = new HashMap<>();

        static {
            numMap.put("一","1");
            numMap.put("二","2");
            numMap.put("三","3");
            numMap.put("四","4");
            numMap.put("五","5");
            numMap.put("六","6");
            numMap.put("七","7");
            numMap.put("八","8");
            numMap.put("九","9");
        }

        private static String numRegex ;
            /**
             * Unicode 编码
             */
        public static String getNumRegex() {
            // Built once and cached: a single capture group whose character class lists the
            // escaped forms of every numMap key, in the map's iteration order.
            if(numRegex == null || numRegex.length() == 0) {
                numRegex = "([";
                for(String s:numMap.keySet()) {
                    numRegex += encodeUnicode(s);
                }
                numRegex += "])";
            }
            return numRegex;
        }
    }




    /**
     * Same insertion as printResult but for the main-complaint field: the fragment text is put in
     * verbatim, with no number conversion or unit suffix.
     */
    private void printResultMainTell(RecognizerResult results) throws Exception{
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            exception(e);
        }
        mIatResults.put(sn, text);


        String laterPart = null ;
        StringBuffer   showStringBuffer = new StringBuffer();

        if (et_main_tell_content.getText() != null && !TextUtils.isEmpty(et_main_tell_content.getText().toString())) {
            int cursorCurrentIndex = et_main_tell_content.getSelectionStart();
            String oldStr = et_main_tell_content.getText().toString();
            String frontPart = oldStr.substring(0, cursorCurrentIndex);
            laterPart = oldStr.substring(cursorCurrentIndex);
            showStringBuffer.append(frontPart + " ");
        }

        for (String key : mIatResults.keySet()) {

            String value = mIatResults.get(key);
            showStringBuffer.append(value);
        }
        int  resultSursorIndex = showStringBuffer.toString().length();
        if(!TextUtils.isEmpty(laterPart)) {
            showStringBuffer.append(laterPart);
        }
        et_main_tell_content.setText(showStringBuffer.toString());
        et_main_tell_content.setSelection(resultSursorIndex);
        mIatResults.clear();
    }



//提交上传
    private  void upLoadingData(){

        try{
            // Submitting needs a signature; otherwise the signature editor opens and nothing is
            // sent.
            if(UserInfo.getInstance().getSign() <= 0){
                Intent intent = new Intent(PrescriptionDetailActivity.this, EditDoctorAutographActivity.class);
                startActivity(intent);
                showToast("请先设置您的签名。");
            }else{
                // Main complaint, diagnosis and remarks must each contain non-whitespace text,
                // checked in that order, and only the first missing one is reported; diet and
                // exercise may be empty.
                if (et_main_tell_content.getText() == null || TextUtils.isEmpty(et_main_tell_content.getText().toString()) || TextUtils.isEmpty(et_main_tell_content.getText().toString().trim())) {
                    showToast("请先填写主诉。");
                } else if (et_diagnosis_content.getText() == null || TextUtils.isEmpty(et_diagnosis_content.getText().toString()) || TextUtils.isEmpty(et_diagnosis_content.getText().toString().trim())) {
                    showToast("请先填写末次线下诊断。");
                } else if (tv_input_remarks.getText() == null || TextUtils.isEmpty(tv_input_remarks.getText().toString()) || TextUtils.isEmpty(tv_input_remarks.getText().toString().trim())) {
                    showToast("请先填写健康咨询方案。");
                } else {
                    JSONObject jsonO = new JSONObject();
                    jsonO.put("orderID", "" + orderID);
                    // prescriptionID comes from the getPatientPrescription reply, so submitting
                    // before that reply arrives sends a null objectID.
                    jsonO.put("objectID", prescriptionID);
                    jsonO.put("detail", et_main_tell_content.getText().toString());
                    jsonO.put("diagnosis", et_diagnosis_content.getText().toString());
                    jsonO.put("dietary", et_diet_intervene.getText().toString());
                    jsonO.put("sports", et_exercise_intervene.getText().toString());
                    jsonO.put("note", tv_input_remarks.getText().toString());


                    // The whole plan travels as one form field whose value is the JSON text,
                    // returned to Volley through the overridden getParams.
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("prescription", jsonO.toString());

                    showLoadingDialog("");
                    // Cancelling by tag before adding keeps at most one upload from this screen
                    // queued if the button is tapped repeatedly.
                    VolleyUtil.getRequestQueue().cancelAll("uploadingDiagnosePlan");

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, addParamsToUrl(HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_DIAGNOSE_PLAN_12")), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try{
                                if (TextUtils.isEmpty(result)) {
                                    showToast("操作失败。");
                                    dismissDialog();
                                } else {
                                    MLog.e("yygVolley", "请求结果：" + result);
                                    String code = JsonUtils.getFiledData(result, "code");
                                    // The server reports success with code "0" in its JSON; any
                                    // other value is shown in the toast and the loading dialog is
                                    // dismissed.
                                    if (!"0".equals(code)) {
                                        showToast("操作失败。CODE:" + code);
                                        dismissDialog();
                                    } else {
                                        showToast("提交成功");
                                        isSaveInstanceState = false;
                                        clearInstanceState();
                                        // On success the flag and stored draft are cleared first,
                                        // so the onPause triggered by closing the screen does not
                                        // write the old text back.
                                        endDiagnosis(orderID);
                                    }
                                }
                             }catch(Exception e) {
                                  e.printStackTrace();
                             }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            try{
                                MLog.e("yygVolley", "请求错误：");
                                volleyError.printStackTrace();
                                showToast("操作失败。");
                                dismissDialog();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            MLog.e("yygVolley", "请求参数：" + params.toString());
                            return params;
                        }
                    };
                    stringRequest.setTag("uploadingDiagnosePlan");
                    // A 50-second timeout with zero retries, so a slow server is never sent the
                    // same plan twice by Volley.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0.0f));
                    VolleyUtil.getRequestQueue().add(stringRequest);

                }
            }
    }catch(Exception e){
        exception(e);
    }
}


    /**
     * Appends the S, A and T query parameters: an encrypted value from the secret key and the
     * current system time, the app id, and the user token. A null or empty URL is returned
     * unchanged.
     */
    protected String addParamsToUrl(String url) throws Exception{
        if(!TextUtils.isEmpty(url)){
            StringBuffer  stringBuffer = new StringBuffer();
            stringBuffer.append(url);
            stringBuffer.append("?S=");
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),HttpUtils.getSystemTime());
            stringBuffer.append(secretKey);
            stringBuffer.append("&A=");
            stringBuffer.append(HttpMethodPublicConstants.getAppId());
            stringBuffer.append("&T=");
            // An empty or literal "null" token makes UserInfo reload its data from the application
            // before the token is appended.
            if(TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())){
                UserInfo.getInstance().restData(DemoDoctorApplication.getInstance());
            }
            stringBuffer.append(UserInfo.getInstance().getToken());
            url = stringBuffer.toString();
        }
        return url;
    }





    /**
     * 替换为表格表示
     */
    private void createMedicineTable() throws Exception{

        // Swaps the "tap to add" prompt for a table built from medicineMapList, one row per
        // medicine. Each row is a 1-pixel horizontal line followed by a horizontal layout with
        // name, count and usage in three equal-weight cells, separated by 1-pixel vertical lines.
        tv_click_input_medicine.setVisibility(View.GONE);
        ll_medicine_detail_table.setVisibility(View.VISIBLE);
        // The returned list replaces the rows of an earlier one.
        ll_medicine_detail_table.removeAllViews();

        for (int i = 0; i < medicineMapList.size(); i++) {
            TextView tvName = new TextView(this);
            TextView tvCount = new TextView(this);
            TextView tvUsage = new TextView(this);
            LinearLayout ll = new LinearLayout(this);

            tvName.setText(medicineMapList.get(i).get("name"));
            tvCount.setText(medicineMapList.get(i).get("count"));
            tvUsage.setText(medicineMapList.get(i).get("usage"));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            tvName.setTextSize(15);
            tvCount.setTextSize(15);
            tvUsage.setTextSize(15);
            tvName.setTextColor(getResources().getColor(R.color.text_default_color));
            tvCount.setTextColor(getResources().getColor(R.color.text_default_color));
            tvUsage.setTextColor(getResources().getColor(R.color.text_default_color));
            tvName.setGravity(Gravity.CENTER);
            tvCount.setGravity(Gravity.CENTER);
            tvUsage.setGravity(Gravity.CENTER);

            View view1 = new View(this);
            View view2 = new View(this);
            View view3 = new View(this);

            view1.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view2.setBackgroundColor(getResources().getColor(R.color.text_default_color));
            view3.setBackgroundColor(getResources().getColor(R.color.text_default_color));

            // lp1 gives 1-pixel-wide vertical dividers, lp2 gives the three text cells weight 1
            // each so they share the width equally, and lp3 gives the 1-pixel-high line above each
            // row.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            ll.addView(tvName, lp2);
            ll.addView(view1, lp1);
            ll.addView(tvCount, lp2);
            ll.addView(view2, lp1);
            ll.addView(tvUsage, lp2);
            ll_medicine_detail_table.addView(view3, lp3);
            ll_medicine_detail_table.addView(ll);
        }
    }

    /**
     * Handles provider replies by tag string; a tag not listed here is ignored, and any exception
     * goes to exception().
     */
    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{

            if("getPatientPrescription".equals(httpTag)){
                PatientPrescriptionBean resultBean = (PatientPrescriptionBean)object;
                // getText maps null, empty or the literal "null" to "", so missing server fields
                // show as blank rather than the word null.
                tv_disease_describe.setText(getText(resultBean.getDescription()));
                et_main_tell_content.setText(getText(resultBean.getDetail()));
                et_diagnosis_content.setText(getText(resultBean.getDiagnosis()));
                tv_input_remarks.setText(getText(resultBean.getNote()));
                et_diet_intervene.setText(getText(resultBean.getDietary()));
                et_exercise_intervene.setText(getText(resultBean.getSports()));


                // Kept for upload, where it is sent as "objectID".
                prescriptionID = resultBean.getObjectID();
                // Saving first writes the non-empty server values to preferences, and loading then
                // puts back any stored draft for fields the server left empty.
                saveInstanceState();
                loadInstanceState();
            }else if("uploadingDiagnosePlan".equals(httpTag)){
                showToast("提交成功");
                isSaveInstanceState = false;
                clearInstanceState();
                endDiagnosis(orderID);
            }else if("endVideoOutPatient".equals(httpTag)) {
                showToast("成功结束会诊。");
                finishActivity();
            }else if("getNewPrescription".equals(httpTag)){
                NewPrescriptionBean resultBean = (NewPrescriptionBean)object;
                updateUiByNewPrescriptionBean(resultBean);
            }

        }catch(Exception e){
            exception(e);
        }
    }

    /**
     * Applies an imported plan to the five editable fields, blanking any value that is empty or
     * the literal "null"; the disease description is left as is, and a null bean changes nothing.
     */
    private void updateUiByNewPrescriptionBean( NewPrescriptionBean  resultBean) {
        if(resultBean != null) {
            et_main_tell_content.setText(!TextUtils.isEmpty(resultBean.getDetail())&&!"null".equals(resultBean.getDetail())?resultBean.getDetail():"");
            et_diagnosis_content.setText(!TextUtils.isEmpty(resultBean.getDiagnosis())&&!"null".equals(resultBean.getDiagnosis())?resultBean.getDiagnosis():"");
            tv_input_remarks.setText(!TextUtils.isEmpty(resultBean.getNote())&&!"null".equals(resultBean.getNote())?resultBean.getNote():"");
            et_diet_intervene.setText(!TextUtils.isEmpty(resultBean.getDietary())&&!"null".equals(resultBean.getDietary())?resultBean.getDietary():"");
            et_exercise_intervene.setText(!TextUtils.isEmpty(resultBean.getSports())&&!"null".equals(resultBean.getSports())?resultBean.getSports():"");
        }
    }

    /**
     * Normalises server strings: null, "" and the literal "null" all become "".
     */
    private  String   getText(String  s) {
        return TextUtils.isEmpty(s)||"null".equals(s)?"":s;
    }

    /**
     * Receives the lists chosen on the medicine input screens; any result other than RESULT_OK is
     * ignored, so the current selection stays.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An input screen left without choosing returns no list.
        if (resultCode != RESULT_OK) {
            return;
        }
        try{
            // requestCode selects the branch.
            switch (requestCode) {
                case INPUT_GALENICAL:
                    String str = "";
                    galenicalMapList = (List<HashMap<String, String>>) data.getSerializableExtra("data");
                    // The list is shown only if its first entry has a name. Each entry becomes
                    // name, count, "克" and two spaces, so [{name:甘草, count:6}] shows "甘草6克  ".
                    if (!TextUtils.isEmpty(galenicalMapList.get(0).get("name"))) {
                        for (int i = 0; i < galenicalMapList.size(); i++) {
                            str = str + galenicalMapList.get(i).get("name") + galenicalMapList.get(i).get("count") + "克" + "  ";
                        }
                        tv_input_galenical.setText(str);
                    }
                    break;
                case INPUT_MEDICINE:
                    // The new list replaces the previous one entirely, and createMedicineTable
                    // removes the old rows before drawing it.
                    medicineMapList = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("data");
                    createMedicineTable();
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            exception(e);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_prescription_detail;
    }

    @Override protected int getTitleId() {
        return 0;
    }

    @Override protected String getPageName() {
        return getPackageName();
    }



    /**
     * Writes each field's trimmed text under its own key with orderID appended, so drafts for
     * different orders do not mix. Fields that are empty are skipped, so their stored value stays
     * as it was.
     */
    private  void   saveInstanceState() throws Exception{
        if(tv_disease_describe.getText() != null  && !TextUtils.isEmpty(tv_disease_describe.getText().toString())) {
            PreferenceHelper.getInstance(this).putString("tv_disease_describe_"+orderID,tv_disease_describe.getText().toString().trim());
        }
        if( et_main_tell_content.getText() != null && !TextUtils.isEmpty(et_main_tell_content.getText().toString()) ) {
            PreferenceHelper.getInstance(this).putString("et_main_tell_content_"+orderID,et_main_tell_content.getText().toString().trim());
        }
        if( et_diagnosis_content.getText() != null && !TextUtils.isEmpty(et_diagnosis_content.getText().toString()) ) {
            PreferenceHelper.getInstance(this).putString("et_diagnosis_content_"+orderID,et_diagnosis_content.getText().toString().trim());
        }
        if( tv_input_remarks.getText() != null && !TextUtils.isEmpty(tv_input_remarks.getText().toString()) ) {
            PreferenceHelper.getInstance(this).putString("tv_input_remarks_"+orderID,tv_input_remarks.getText().toString().trim());
        }
        if( et_diet_intervene.getText() != null && !TextUtils.isEmpty(et_diet_intervene.getText().toString()) ) {
            PreferenceHelper.getInstance(this).putString("et_diet_intervene_"+orderID,et_diet_intervene.getText().toString().trim());
        }
        if( et_exercise_intervene.getText() != null && !TextUtils.isEmpty(et_exercise_intervene.getText().toString()) ) {
            PreferenceHelper.getInstance(this).putString("et_exercise_intervene_"+orderID,et_exercise_intervene.getText().toString().trim());
        }
        // Also records the order id under its own key; clearInstanceState does not remove this
        // entry.
        PreferenceHelper.getInstance(this).putString("orderID_"+orderID,orderID);
    }

    /**
     * Restores each field from preferences, but only when a non-empty value is stored, so it never
     * blanks a field.
     */
    private  void   loadInstanceState() throws Exception{

        String tv_disease_describeS = PreferenceHelper.getInstance(this).getString("tv_disease_describe_" + orderID,"");
        if(!TextUtils.isEmpty(tv_disease_describeS)) {
            tv_disease_describe.setText(tv_disease_describeS);
        }
        String   et_main_tell_contentS = PreferenceHelper.getInstance(this).getString("et_main_tell_content_"+orderID,"");
        if(!TextUtils.isEmpty(et_main_tell_contentS)) {
            et_main_tell_content.setText(et_main_tell_contentS);
        }
        String  et_diagnosis_contentS = PreferenceHelper.getInstance(this).getString("et_diagnosis_content_"+orderID,"");
        if(!TextUtils.isEmpty(et_diagnosis_contentS)) {
            et_diagnosis_content.setText(et_diagnosis_contentS);
        }
        String  tv_input_remarksS = PreferenceHelper.getInstance(this).getString("tv_input_remarks_"+orderID,"");
        if(!TextUtils.isEmpty(tv_input_remarksS)) {
            tv_input_remarks.setText(tv_input_remarksS);
        }
        String et_diet_interveneS = PreferenceHelper.getInstance(this).getString("et_diet_intervene_"+orderID,"");
        if(!TextUtils.isEmpty(et_diet_interveneS)) {
            et_diet_intervene.setText(et_diet_interveneS);
        }

        String et_exercise_interveneS = PreferenceHelper.getInstance(this).getString("et_exercise_intervene_"+orderID,"");
        if(!TextUtils.isEmpty(et_exercise_interveneS)) {
            et_exercise_intervene.setText(et_exercise_interveneS);
        }
    }
    /**
     * Removes the six draft keys for this order; it runs after a successful submit, so a reopened
     * screen starts from the server data.
     */
    private  void   clearInstanceState() throws  Exception{
        PreferenceHelper.getInstance(this).remove("tv_disease_describe_"+orderID);
        PreferenceHelper.getInstance(this).remove("et_main_tell_content_"+orderID);
        PreferenceHelper.getInstance(this).remove("et_diagnosis_content_"+orderID);
        PreferenceHelper.getInstance(this).remove("tv_input_remarks_"+orderID);
        PreferenceHelper.getInstance(this).remove("et_diet_intervene_"+orderID);
        PreferenceHelper.getInstance(this).remove("et_exercise_intervene_"+orderID);
    }

    /**
     * Only beforeTextChanged does work, marking the draft as dirty; text set by code through
     * setText also passes through it.
     */
    class MyTextWatcher implements TextWatcher {

        @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            isSaveInstanceState = true ;
        }

        @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable editable) {

        }
    }



    /**
     * Saving happens only when a watched field changed since the last submit, so an untouched
     * screen does not rewrite preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            if(isSaveInstanceState) {
                saveInstanceState();
            }
        }catch(Exception e) {
            exception(e);
        }
    }

    /**
     * Reloads the stored draft each time the screen comes back to the front, overwriting fields
     * that have a stored value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            loadInstanceState();
        }catch(Exception e) {
            exception(e);
        }
    }


    /**
     * Created lazily by initRecognizer on the first voice tap and reused afterwards.
     */
    private RecognizerDialog iatDialog = null;
    /**
     * Result fragments keyed by "sn"; the linked map keeps arrival order, and it is cleared when
     * dictation starts and after each insertion.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Focus flags set by the focus listeners; true means the user's cursor position in that field
     * is kept for voice insertion.
     */
    private boolean  remarksCursor = false;
    private   boolean  contentCursor = false;
    private MyTextWatcher myTextWatcher = new MyTextWatcher();
    private TextView tv_click_input_medicine;
    private TextView tv_prescription_commit;
    private TextView tv_disease_describe;
    private ImageView img_save_template;
    private EditText et_main_tell_content;
    private EditText et_diagnosis_content;
    private TextView tv_input_galenical;
    private TextView tv_input_galenical_usage;
    private RelativeLayout rl_diet_intervene_guide;
    private LinearLayout ll_medicine_detail_table;
    private EditText et_diet_intervene;
    private RelativeLayout rl_exercise_intervene_guide;
    private EditText et_exercise_intervene;
    private TextView stop_clinic;
    private RelativeLayout rl_input_remarks_guide;
    private EditText tv_input_remarks;
    /**
     * Galenical entries from InputGalenicalActivity; each map is read for "name" and "count".
     */
    private List<HashMap<String, String>> galenicalMapList;
    // 药品Map列表
    private ArrayList<HashMap<String, String>> medicineMapList;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    public static final int INPUT_GALENICAL = 0;
    public static final int INPUT_MEDICINE = 1;
    /**
     * 1 sends voice results to the remarks field, 2 to the main complaint, and -1 (before any
     * voice tap) drops them.
     */
    private  int recognizerMode = -1;
    /**
     * Pattern to expression template, iterated in insertion order by chineseToNumber; static, so
     * shared by every instance of the screen.
     */
    private   final static  Map<String, String> regexMap = new LinkedHashMap<String, String>();
    private   String  prescriptionID;

}
