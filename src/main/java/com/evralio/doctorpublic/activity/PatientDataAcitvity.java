/*
 * Shows one patient's details to a doctor, loaded through an order id passed in the launching
 * intent. initData asks PatientProvider for the patient detail. handleActionSuccess fills in the
 * name, age, gender, membership label, history texts and constitution, loads the avatar, and then
 * queries the order's visit reports to fill the list. The click handler opens related screens,
 * keyed by the stored objectID, memberID or orderID. It builds a chat intent with signed avatar
 * URLs and checks network, a 5-second spacing and IM online state before a video call, logging
 * into IM again when offline.
 */
package com.evralio.doctorpublic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MemberInfo;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.doctorpublic.util.DateUtil;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.IMUtil;
import com.evralio.kangs.activity.ChatActivity;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientDataAcitvity extends BaseDoctorActivity {
    /**
     * 打开视频通话页面时的请求码
     */
    private final static int REQUEST_VIDEO_AND_AUDIO = 1;
    private TextView tv_message;
    private TextView tizhiTestResult;
    private TextView tv_healthplan;
    private TextView tv_myevaluation;
    private TextView tv_reporter;
    private TextView tv_member_name;
    private TextView tv_oldyear;
    private TextView tv_gender;
    private TextView tv_huiyuan;
    private TextView tv_evaluate_content;
    private TextView tv_evaluate_content2;
    private TextView tv_evaluate_content3;
    private TextView tv_evaluate_content4;
    private TextView tv_health_my_test;
    private TextView tv_makeplan;
    private TextView tv_call_phone;
    private TextView tv_send_video;
    private ListView listview_reporter;
    private CircleImageView civ_member_head;
    private String memberID;
    private Bitmap headimg;
    private String tel;
    private String userID;
    private ProgressDialog pd;
    protected String patientVideoToken;
    /**
     * Zero means no call has been recorded yet. The value is set when the video screen returns
     * RESULT_OK or when a video tap finds the IM device offline, and the video button refuses taps
     * within 5000 ms of it.
     */
    private long sendVideoAndAudioTime = 0l;// 发送视频语音时要记录一次，两个通话请求的间隔要大于5秒
    private SimpleAdapter simpleapter = null;
    /**
     * Rows for the report list. Each map holds "NAME", which the adapter shows, and "objectID",
     * which is sent to ConditionActivity when the row is tapped. The shown code only appends to
     * this list.
     */
    private List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
    private String userAvatarId = null;
    /**
     * Avatar id recorded by getInitHeader. Call screens receive 0 while it is empty and its long
     * value otherwise.
     */
    private String headId = null;
    /**
     * Patient object id taken from the detail response. Until that response arrives it is null, so
     * screens opened earlier receive a null memberId.
     */
    private String objectID;
    private String orderID;              //订单的objectId

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Created first because initData, which queries through this provider, needs it.
        patientProvider = new PatientProvider(this, this);
        tel = getIntent().getStringExtra("tel");
        userID = getIntent().getStringExtra("userID");
        // getLongExtra falls back to 0, so a missing extra becomes the string "0", never empty or
        // "null". For example, with no orderID extra the checks in initData pass and
        // queryPatientDetail is sent with "0".
        memberID = getIntent().getLongExtra("memberID", 0) + "";
        orderID = getIntent().getLongExtra("orderID", 0) + "";
        ((TextView) F(R.id.tv_title_text)).setText("患者详情");
        tv_message = (TextView) F(R.id.tv_message);
        tizhiTestResult = (TextView) F(R.id.tizhiTestResult);
        tv_healthplan = (TextView) F(R.id.tv_healthplan);
        tv_myevaluation = (TextView) F(R.id.tv_myevaluation);
        tv_reporter = (TextView) F(R.id.tv_reporter);
        tv_member_name = (TextView) F(R.id.tv_member_name);
        tv_oldyear = (TextView) F(R.id.tv_oldyear);
        tv_gender = (TextView) F(R.id.tv_gender);
        civ_member_head = (CircleImageView) F(R.id.civ_member_head);
        tv_huiyuan = (TextView) F(R.id.tv_huiyuan);
        tv_evaluate_content = (TextView) F(R.id.tv_evaluate_content);
        tv_evaluate_content2 = (TextView) F(R.id.tv_evaluate_content2);
        tv_evaluate_content3 = (TextView) F(R.id.tv_evaluate_content3);
        tv_evaluate_content4 = (TextView) F(R.id.tv_evaluate_content4);
        tv_health_my_test = (TextView) F(R.id.tv_health_my_test);
        tv_makeplan = (TextView) F(R.id.tv_makeplan);
        tv_call_phone = (TextView) F(R.id.tv_call_phone);
        tv_send_video = (TextView) F(R.id.tv_send_video);
        // The adapter wraps listmap itself, binding each row's "NAME" to reporteid in the
        // simplereporter layout. Appending to listmap and calling notifyDataSetChanged is enough
        // to refresh the list.
        simpleapter = new SimpleAdapter(this, listmap, R.layout.simplereporter,
                new String[]{"NAME"}, new int[]{R.id.reporteid});
        listview_reporter = (ListView) F(R.id.listview_reporter);
        listview_reporter.setAdapter(simpleapter);
    }

    @Override
    public void initData() throws Exception {
        if (!TextUtils.isEmpty(orderID) && !"null".equals(orderID)) {
            showLoadingDialog("");
            patientProvider.queryPatientDetail("queryPatientDetail", orderID);
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.sleepCheckRecord);
        C(tv_message);
        C(tv_healthplan);
        C(tv_myevaluation);
        C(tv_reporter);
        C(tizhiTestResult);
        C(tv_makeplan);
        C(tv_health_my_test);
        C(tv_send_video);//视频通话
        C(tv_call_phone);//通话
        C(R.id.myComment);//我的评论
        listview_reporter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(PatientDataAcitvity.this, ConditionActivity.class);
                    // The tapped position indexes listmap directly, because the adapter shows its
                    // rows in list order.
                    intent.putExtra("reportID", listmap.get(position).get("objectID"));
                    intent.putExtra("memberID", memberID);
                    startActivity(intent);
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newmermber;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the video screen starts the 5-second cooldown; a cancelled
        // call leaves the old stamp in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO_AND_AUDIO:
                    sendVideoAndAudioTime = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("queryPatientDetail".equals(httpTag)) {
                // Responses are routed by tag. The detail arrives as a MemberInfo object, and the
                // reports arrive as text parsed below as a JSON array.
                MemberInfo resultBean = (MemberInfo) object;
                tv_member_name.setText(getTextByStr(resultBean.getRealName()));
                int age = 0;
                // A blank birthday, or the literal string "null", shows an empty age instead of
                // calling DateUtil.getAge.
                if (!TextUtils.isEmpty(resultBean.getBirthday()) && !"null".equals(resultBean.getBirthday())) {
                    age = DateUtil.getAge(resultBean.getBirthday());
                    tv_oldyear.setText(age + "");
                } else {
                    tv_oldyear.setText("");
                }
                // Only "F" shows 女. Any other value, including an empty or missing sex, shows 男.
                tv_gender.setText(getTextByStr(resultBean.getSex()).equals("F") ? "女" : "男");
                String costTypeName = null;
                // Cost type codes map as follows: "O" gives an empty name, and "W", "M" and "Y"
                // give week, month and year membership. An unknown code leaves the name null.
                if (!TextUtils.isEmpty(resultBean.getCostType()) && !"null".equals(resultBean.getCostType())) {
                    if ("O".equals(resultBean.getCostType())) {
                        costTypeName = "";
                    } else if ("W".equals(resultBean.getCostType())) {
                        costTypeName = "会员(周)";
                    } else if ("M".equals(resultBean.getCostType())) {
                        costTypeName = "会员(月)";
                    } else if ("Y".equals(resultBean.getCostType())) {
                        costTypeName = "会员(年)";
                    }
                }
                if (TextUtils.isEmpty(costTypeName)) {
                    // An empty or null name hides the label with INVISIBLE, which keeps its space
                    // in the layout. Nothing here makes it visible again.
                    tv_huiyuan.setVisibility(View.INVISIBLE);
                } else {
                    tv_huiyuan.setText(costTypeName);
                }

                tv_evaluate_content.setText(getTextByStr(resultBean.getDescription()));
                tv_evaluate_content2.setText(getTextByStr(resultBean.getAllergyHistory()));
                tv_evaluate_content3.setText(getTextByStr(resultBean.getOperationHistory()));
                tv_evaluate_content4.setText(getTextByStr(resultBean.getRunsInFamilies()));

                if (!TextUtils.isEmpty(resultBean.getConstitution()) && !"null".equals(resultBean.getConstitution())) {
                    tizhiTestResult.setText("体质：" + resultBean.getConstitution());
                } else {
                    tizhiTestResult.setText("体质：未测试");
                }
                // Stored as a string so the click handler can pass it as the memberId extra to
                // other screens.
                objectID = resultBean.getObjectID() + "";
                userAvatarId = resultBean.getHeadIcon();
                if (!TextUtils.isEmpty(resultBean.getHeadIcon())) {
                    getInitHeader(userAvatarId);
                }
                // The report query is chained here, so it runs only after a detail response has
                // been handled without error.
                getOrderData();
            } else if ("queryOrderVisteReporter".equals(httpTag)) {
                // Each element must have "NAME" and "objectID", because JSONObject.getString
                // throws when a key is missing. The catch then stops the loop, and rows already
                // added stay in listmap without notifyDataSetChanged being called.
                JSONArray jsonArrayData = new JSONArray(object.toString());
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArrayData.get(i);
                    HashMap<String, String> mp = new HashMap<>();
                    mp.put("NAME", jo.getString("NAME"));
                    mp.put("objectID", jo.getString("objectID"));
                    listmap.add(mp);
                }
                simpleapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private void reloginIM() throws Exception {
        // Reloads the stored user data when the app key is blank or the literal string "null", so
        // that the IM login gets a usable key along with the user id and token.
        if (TextUtils.isEmpty(UserInfo.getInstance().getAppKey()) || "null".equals(UserInfo.getInstance().getAppKey())) {
            UserInfo.getInstance().restData(this);
        }
        IMUtil.imLogin(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getAppKey(), UserInfo.getInstance().getAppToken());
    }

    /**
     * Despite its name, the parameter is the avatar id, not the patient's objectID field. It is
     * kept in headId for the call screens.
     */
    private void getInitHeader(final String objectID) throws Exception {
        headId = objectID;
        // Request signature: the current system time is encrypted with the secret key and sent as
        // S. It sits alongside the app id (A), the user token (T) and the image objectID.
        String skey = HttpUtils.getSystemTime();
        skey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), skey);
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35")
                + "?" + "A=" + HttpMethodPublicConstants.getAppId()
                + "&" + "S=" + skey
                + "&" + "T=" + UserInfo.getInstance().getToken()
                + "&objectID=" + objectID;
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_member_head, url);
    }

    private PatientProvider patientProvider = null;

    private void getOrderData() throws Exception {
        // The same guard as in initData; as traced there, it also lets "0" through.
        if (!TextUtils.isEmpty(orderID) && !"null".equals(orderID)) {
            patientProvider.queryOrderVisteReporter("queryOrderVisteReporter", orderID);
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tizhiTestResult) {
                Intent intent = new Intent(this, NewConstitutionCheckDetailActivity.class);
                intent.putExtra("memberId", objectID);
                startActivity(intent);
            }else if (v.getId() == R.id.sleepCheckRecord) {
                Intent intent = new Intent(this, SleepCheckRecordActivity.class);
                intent.putExtra("memberId", objectID);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_message) {
                Intent intent = new Intent(this, ChatActivity.class);
                // REORDER_TO_FRONT brings an existing ChatActivity to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);
                String skey = HttpUtils.getSystemTime();
                skey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), skey);
                String userAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?"
                        + "A=" + HttpMethodPublicConstants.getAppId()
                        + "&" + "S=" + skey
                        + "&" + "T=" + UserInfo.getInstance().getToken()
                        + "&" + "objectID=" + userAvatarId;

                intent.putExtra("receiveUserId", memberID);
                intent.putExtra("receiveUserName", tv_member_name.getText().toString());
                intent.putExtra("receiveUserAvatar", userAvatar);
                intent.putExtra("receiveIMId", userID);
                // The receiver is flagged with identity "1" and the sender, the logged-in doctor,
                // with "0".
                intent.putExtra("receiveIdentity", "1");

                // The doctor's avatar URL reuses the signature made above, with no objectID
                // parameter.
                String myAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_24") + "?"
                        + "A=" + HttpMethodPublicConstants.getAppId()
                        + "&" + "S=" + skey
                        + "&" + "T=" + UserInfo.getInstance().getToken();
                intent.putExtra("sendUserId", UserInfo.getInstance().getMemberId());
                intent.putExtra("sendUserName", UserInfo.getInstance().getRealName());
                intent.putExtra("sendUserAvatar", myAvatar);
                intent.putExtra("sendIMId", UserInfo.getInstance().getUserId());
                intent.putExtra("sendIdentity", "0");
                startActivity(intent);
            } else if (v.getId() == R.id.tv_healthplan) {
                // The class is looked up by name at run time under the running app's package.
                // Long.valueOf throws NumberFormatException for a non-numeric orderID, and the
                // catch at the bottom handles it.
                Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity.PrescriptionDetailActivity"));
                intent.putExtra("orderID", Long.valueOf(orderID));
                intent.putExtra("memberId", objectID);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_myevaluation) {
                Intent intent = new Intent(this, ListPrecriptionAcitivity.class);
                intent.putExtra("memberID", memberID);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_reporter) {
                Bundle bundle = new Bundle();
                bundle.putString("objectID", objectID);
                bundle.putString("memberID", memberID);
                Intent intent = new Intent(this, InspectionReportDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_makeplan) {
                Intent intent = new Intent(this, MakePlanActivity.class);
                intent.putExtra("memberID", memberID);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_health_my_test) {
                Intent intent = new Intent(this, HealthTestActivity.class);
                intent.putExtra("memberID", memberID);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_send_video) {
                if (!NetUtils.isNetworkConnected(this)) {
                    showToast("请确认网络连接正常。");
                    return;
                }
                // 检查两次请求是否超过了5秒（防误发）
                long currTime = System.currentTimeMillis();
                long offit = currTime - sendVideoAndAudioTime;
                // Example: the last stamp is 10,000 ms. A tap at 13,000 gives offit 3000, which is
                // at most 5000, so the toast shows and the tap is dropped. A tap at 15,001 gives
                // 5001 and goes on. A zero stamp skips the check.
                if (sendVideoAndAudioTime > 0 && offit <= 5000) {
                    showToast("亲！大白还没准备好，请您稍后再拨···");
                    return;
                }
                // 检查在线状态
                ECDevice.ECDeviceState deviceState = ECDevice.getECDeviceOnlineState();

                if (deviceState != ECDevice.ECDeviceState.ONLINE) {// 如果离线
                    // Stamping before the relogin makes an offline tap also start the 5-second
                    // wait before the next try.
                    sendVideoAndAudioTime = System.currentTimeMillis();
                    reloginIM();
                    showToast("您当前网络不太稳定。");
                } else {
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("userId", userID);
                    intent.putExtra("tel", tel);
                    intent.putExtra("userNickName", tv_member_name.getText().toString());
                    // An empty headId sends 0. Otherwise it is parsed as a long, and a non-numeric
                    // value throws into the catch below.
                    intent.putExtra("headId", TextUtils.isEmpty(headId) ? 0 : Long.valueOf(headId));
                    startActivityForResult(intent, REQUEST_VIDEO_AND_AUDIO);
                }
            } else if (v.getId() == R.id.tv_call_phone) {
                if (!NetUtils.isNetworkConnected(this)) {
                    showToast("请确认网络连接正常。");
                    return;
                }
                // With no phone number the call is refused. The toast names the patient, or uses
                // 对方 when the name view is empty.
                if (TextUtils.isEmpty(tel)) {
                    String memerName = "对方";
                    if (tv_member_name.getText() != null
                            && !TextUtils.isEmpty(tv_member_name.getText().toString())) {
                        memerName = tv_member_name.getText().toString();
                    }
                    showToast(memerName
                            + " 没有留下任何联系方式。");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, NetWorkPhoneActivity.class);
                intent.putExtra("tel", tel);
                intent.putExtra("headId", TextUtils.isEmpty(headId) ? 0 : Long.valueOf(headId));
                intent.putExtra("name", tv_member_name.getText().toString());
                startActivity(intent);
            }else if (v.getId() == R.id.myComment) {
                
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private String getTextByStr(String textStr) {
        // Treats both an empty string and the literal string "null" as absent and returns "".
        return TextUtils.isEmpty(textStr) || "null".equals(textStr) ? "" : textStr;
    }
}
