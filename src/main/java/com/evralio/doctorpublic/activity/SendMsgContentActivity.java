/*
 * Lets the user write a group message and post it to a chosen set of members. The member list
 * arrives either in the starting intent or back from FocusMemeberActivity, and both paths replace
 * checkedmembers and refresh the count label. A TextWatcher caps the text with getStringLenght.
 * The send button builds a JSON payload, signs the URL with addParamsToUrl and queues a Volley
 * POST whose response closes the screen with RESULT_OK when the code is "0". initData and
 * onActivityResult write to the views found in initViewFromXML, so that lookup must happen first.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendMsgContentActivity extends BaseDoctorActivity{

    private EditText et_message;
    private TextView tv_send;
    private TextView tv_send_member_number;
    private TextView tv_choose_members;
    /**
     * Holds raw member entries; onButtonClick sends the text before the first '|' of each entry as
     * a receiver id. Each loader clears and refills this list rather than replacing it.
     */
    private ArrayList<String> checkedmembers=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_msgcontent;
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
        ((TextView) F(R.id.tv_title_text)).setText("群发");

        et_message= (EditText) findViewById(R.id.et_message);
        tv_send= (TextView) findViewById(R.id.tv_send);
        tv_send_member_number= (TextView) findViewById(R.id.tv_send_member_number);
        tv_choose_members= (TextView) findViewById(R.id.tv_choose_members);
        // Shows the count of whatever the list holds at this point; initData sets the label again
        // once the intent's members are loaded.
        tv_send_member_number.setText("你将发送消息给"+checkedmembers.size()+"位朋友");

    }

    @Override
    public void initData() throws Exception {
        // Clearing first makes a repeated call replace the list instead of appending duplicate
        // members.
        checkedmembers.clear();
        if (getIntent() != null && getIntent().getExtras() != null){
            List<String> tmp = getIntent().getExtras().getStringArrayList("members");
            if (tmp != null && !tmp.isEmpty()){
                checkedmembers.addAll(tmp);
            }
        }
        tv_send_member_number.setText("你将发送消息给"+checkedmembers.size()+"位朋友");

        // The intent can prefill the message; an absent or empty value leaves the field as it is.
        String msgContent=getIntent().getStringExtra("msgContent");
        if (!TextUtils.isEmpty(msgContent)){
            et_message.setText(msgContent);
        }

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(tv_send);
        C(tv_choose_members);

        et_message.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text taken in beforeTextChanged, used to roll back an edit that
            // pushes the weighted length over the limit.
            private String oldStr = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // 280 weighted units equal 140 characters that each count 2, such as Chinese,
                    // while ASCII counts 1, so mixed text allows more than 140 characters. The
                    // setText below runs the watcher again, but the restored text is under the
                    // limit, so it stops after one pass.
                    if (s != null && !TextUtils.isEmpty(s.toString()) && getStringLenght(s.toString()) > 280) {
                        showToast("内容字数限制为140个字");
                        et_message.setText(oldStr);
                    }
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
            if (v.getId() == R.id.rl_back){
                finishActivity();
            }else if (v.getId() == R.id.tv_send){

                if (checkedmembers==null || checkedmembers.isEmpty()){
                    showToast("请先选择好友");
                }else {
                    // Joins the receiver ids with commas: entries "12|Amy" and "34|Bob" give
                    // "12,34". The split limit of 2 keeps any later '|' inside the second part.
                    StringBuilder userids = new StringBuilder();
                    for (int i = 0; i < checkedmembers.size(); i++){
                        String[] nameAnduserID = checkedmembers.get(i).split("\\|", 2);
                        if (nameAnduserID[1] == null){
                            nameAnduserID[1] = "未命名";
                        }
                        userids.append(nameAnduserID[0]+",");
                    }
                    // Drops the trailing comma; the list is non-empty here, so the builder holds
                    // at least one comma to remove.
                    userids.deleteCharAt(userids.length()-1);
                    // Empty text stops here with a toast, after the ids were built but before
                    // anything is queued.
                    if (!TextUtils.isEmpty(et_message.getText().toString())){
                        JSONObject message = new JSONObject();

                        message.put("msgContent",et_message.getText().toString());
                        message.put("receiver",userids.toString());
                        // The server receives a single form field, message, whose value is this
                        // JSON object as a string.
                        message.put("sender", UserInfo.getInstance().getUserId());
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("message",message.toString());

                        showLoadingDialog("");
                        // Cancelling by the same tag set on the new request means a quick second
                        // tap drops the earlier pending send before the new one is queued.
                        VolleyUtil.getRequestQueue().cancelAll("sendNewGroupMessage");
                        // The endpoint comes from the constants map by key and gets its S, A and T
                        // query parameters from addParamsToUrl; the body comes from getParams
                        // below.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, addParamsToUrl(HttpMethodPublicConstants.getRequestUrlFromMap("SEND_FOUCS_NEW_MBMER_29")), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    if (!TextUtils.isEmpty(result)){
                                        MLog.e("yygVolley", "请求结果：" + result);
                                        // Only code "0" counts as success; any other value is
                                        // shown in a toast and the screen stays open so the user
                                        // can send again.
                                        String code= JsonUtils.getFiledData(result,"code");
                                        if (!"0".equals(code)){
                                            showToast("操作失败。CODE:"+code);
                                        }else {
                                            showToast("发送成功");
                                            setResult(RESULT_OK);
                                            finishActivity();
                                        }
                                    }else {
                                        showToast("操作失败。");
                                    }

                                    // Dismissed after both the success and failure branches so the
                                    // loading dialog does not stay up.
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                try {
                                    MLog.e("yygVolley", "请求错误：");
                                    volleyError.printStackTrace();
                                    showToast("操作失败。");
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }) {

                            // Volley sends this map form-encoded as the POST body.
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                MLog.e("yygVolley", "请求参数：" + params.toString());
                                return params;
                            }


                        };
                        stringRequest.setTag("sendNewGroupMessage");
                        VolleyUtil.getRequestQueue().add(stringRequest);
                    }else {
                        showToast("发送内容不能为空");
                    }
                }
            }else if (v.getId() == R.id.tv_choose_members){

                Intent intent=new Intent(this,FocusMemeberActivity.class);

                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(intent,0);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 0 and non-null data updates the list; a bundle
        // without "members" leaves it empty.
        if (requestCode == 0 && resultCode == 0 && data != null){
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null){
                    checkedmembers.clear();

                    List<String> tmp = bundle.getStringArrayList("members");
                    if (tmp != null && !tmp.isEmpty()){
                        checkedmembers.addAll(tmp);
                    }

                    tv_send_member_number.setText("你将发送消息给"+checkedmembers.size()+"位朋友");
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    }


    /**
     * url参数补全
     */
    protected String addParamsToUrl(String url) throws Exception {
        // A null or empty url comes back unchanged.
        if (!TextUtils.isEmpty(url)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(url);
            stringBuffer.append("?S=");
            // S is computed by HttpUtils.encryption from the secret key and the current system
            // time.
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            stringBuffer.append(secretKey);
            stringBuffer.append("&A=");
            stringBuffer.append(HttpMethodPublicConstants.getAppId());
            stringBuffer.append("&T=");
            // A missing token, or the literal text "null", makes restData reload user info before
            // T is appended; whatever token that yields is appended as is.
            if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
                UserInfo.getInstance().restData(BaseDoctorApplication.getInstance());
            }
            stringBuffer.append(UserInfo.getInstance().getToken());
            url = stringBuffer.toString();
        }
        return url;
    }

    /**
     * 计算String的长度（1或2字节的字符算1个长度，3字节的字符如中文算2个长度）
     */
    public static int getStringLenght(String value) throws Exception {
        // Each char is encoded alone with the platform default charset and weighted by its byte
        // count: 1 or 2 bytes count 1, 3 bytes count 2, any other count adds nothing. Example:
        // "ab中" gives 1 + 1 + 2 = 4. Null or empty input returns 0.
        int valueLenght = 0;
        if (!TextUtils.isEmpty(value)) {
            int strLength = value.length();
            for (int i = 0; i < strLength; i++) {
                char result_item = value.charAt(i);
                char[] charArray = new char[1];
                charArray[0] = result_item;
                String singleWord = new String(charArray);
                int resultLenght = singleWord.getBytes().length;
                switch (resultLenght) {
                    case 1:
                        valueLenght += 1;
                        break;
                    case 2:
                        valueLenght += 1;
                        break;
                    case 3:
                        valueLenght += 2;
                        break;
                    default:
                        break;
                }
            }
        }


        return valueLenght;
    }

}
