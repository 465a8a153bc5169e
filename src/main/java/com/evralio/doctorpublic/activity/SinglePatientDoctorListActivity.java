/*
 * Shows one patient's details to a doctor and links out to that patient's other screens. The IM
 * user id arrives as an intent extra and is the key for a member-info request through
 * PatientProvider. handleActionSuccess keeps the first returned record in result and posts a
 * handler message so that updateUIByData fills the header views. Every click branch except back
 * checks result first, so buttons do nothing until the record has loaded. Video calls are limited
 * by the sendVideoAndAudioTime timestamp. The chat and avatar URLs carry a signature built from a
 * fresh time stamp and the secret key.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.SinglePatientDoctorBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.doctorpublic.util.DateUtil;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.IMUtil;
import com.evralio.doctorpublic.widget.PrescriptionListDialog;
import com.evralio.kangs.activity.ChatActivity;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.List;

public class SinglePatientDoctorListActivity extends BaseDoctorActivity implements PrescriptionListDialog.OnClickItemListener {

    private static final String TAG = "yyg";

    private ImageView civ_member_head = null;

    private TextView tv_member_name = null;
    private TextView tv_huiyuan = null;
    private TextView tv_oldyear = null;
    private TextView tv_gender = null;
    private TextView tizhiTestResult = null;

    private String userID = null;//im的唯一标示

    /**
     * Holds the loaded member record and stays null until a non-empty getMemberInfo response
     * arrives. onItem relies on it being set because the prescription dialog is only shown when it
     * is non-null.
     */
    private SinglePatientDoctorBean result = null;
    /**
     * Time in epoch milliseconds of the last video attempt that counts toward the 5-second
     * throttle. 0 means no attempt yet. It is set when a re-login is triggered and when the video
     * screen returns RESULT_OK.
     */
    private long sendVideoAndAudioTime = 0;

    /**
     * Request code passed to startActivityForResult for VideoActivity and matched in
     * onActivityResult.
     */
    private static final int REQUEST_VIDEO_AND_AUDIO = 1;

    private PatientProvider patientProvider = null;

    private static final int UPDATE_UI_BY_DATA = 0;

    /**
     * The default Handler constructor binds to the looper of the thread that creates the activity,
     * so updateUIByData runs there rather than on whatever thread delivered the response.
     * Exceptions from the update go to exception() instead of escaping handleMessage.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_UI_BY_DATA:
                        updateUIByData();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.single_patient_doctor_list_activity;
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
        // The same id is the query key, the IM id passed to VideoActivity and the receiveIMId
        // passed to the chat.
        userID = getIntent().getStringExtra("userID");

        patientProvider = new PatientProvider(this, this);

        TextView tv_title_text = (TextView) F(R.id.tv_title_text);
        tv_title_text.setText("患者详情");

        civ_member_head = (ImageView) findViewById(R.id.civ_member_head);

        tv_member_name = (TextView) findViewById(R.id.tv_member_name);
        tv_huiyuan = (TextView) findViewById(R.id.tv_huiyuan);
        tv_oldyear = (TextView) findViewById(R.id.tv_oldyear);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tizhiTestResult = (TextView) findViewById(R.id.tizhiTestResult);
    }

    @Override
    public void initData() throws Exception {
        // With no id, no request is made and no loading dialog is shown. result stays null, so the
        // page stays empty and no button reacts.
        if (TextUtils.isEmpty(userID)) {
            log("用户ID是空。");
            return;
        }
        showLoadingDialog("");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("userID", userID);
        // The tag string must equal the one checked in handleActionSuccess, or the response is
        // ignored.
        patientProvider.getMemberInfo("getMemberInfo", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getMemberInfo".equals(httpTag)) {
                // This is an unchecked cast. A response of another type throws here and is handed
                // to exception() below.
                List<SinglePatientDoctorBean> resultBean = (List<SinglePatientDoctorBean>) object;
                // Only element 0 is used. An empty or null list leaves result unchanged and sends
                // no UI update.
                if (resultBean != null && !resultBean.isEmpty()) {
                    result = resultBean.get(0);
                    mHandler.sendEmptyMessage(UPDATE_UI_BY_DATA);
                }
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
        findViewById(R.id.tv_makeplan).setOnClickListener(this);
        findViewById(R.id.tv_myevaluation).setOnClickListener(this);
        findViewById(R.id.tv_reporter).setOnClickListener(this);
        findViewById(R.id.tv_health_my_test).setOnClickListener(this);
        findViewById(R.id.tv_call_phone).setOnClickListener(this);
        findViewById(R.id.tv_send_video).setOnClickListener(this);
        findViewById(R.id.tv_healthplan).setOnClickListener(this);
        findViewById(R.id.tv_message).setOnClickListener(this);
        findViewById(R.id.myComment).setOnClickListener(this);
        findViewById(R.id.sleepCheckRecord).setOnClickListener(this);
        tizhiTestResult.setOnClickListener(this);

        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tizhiTestResult) {
                if (result != null) {
                    Intent intent = new Intent(SinglePatientDoctorListActivity.this, NewConstitutionCheckDetailActivity.class);

                    // The object id becomes a string by concatenation. This branch and the sleep
                    // branch use the key "memberId", while the plan, evaluation and test branches
                    // use "memberID".
                    intent.putExtra("memberId", (result.getObjectID() + ""));
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.sleepCheckRecord) {
                if (result != null) {
                    Intent intent = new Intent(SinglePatientDoctorListActivity.this, SleepCheckRecordActivity.class);
                    intent.putExtra("memberId", (result.getObjectID() + ""));
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tv_makeplan) {
                if (result != null) {
                    Intent intent = new Intent(SinglePatientDoctorListActivity.this, MakePlanActivity.class);
                    intent.putExtra("memberID", result.getObjectID() + "");
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tv_myevaluation) {
                if (result != null) {
                    Intent intent = new Intent(SinglePatientDoctorListActivity.this, ListPrecriptionAcitivity.class);
                    intent.putExtra("memberID", result.getObjectID() + "");
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tv_reporter) {
                if (result != null) {
                    Bundle bundle = new Bundle();
                    // The report screen gets the same id under two keys, objectID and memberID.
                    bundle.putString("objectID", result.getObjectID() + "");
                    bundle.putString("memberID", result.getObjectID() + "");
                    Intent intent = new Intent(SinglePatientDoctorListActivity.this, InspectionReportDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tv_health_my_test) {
                if (result != null) {
                    Intent intent = new Intent(SinglePatientDoctorListActivity.this, HealthTestActivity.class);
                    intent.putExtra("memberID", result.getObjectID() + "");
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tv_call_phone) {
                if (result != null) {
                    if (!NetUtils.isNetworkConnected(this)) {
                        showToast("请确认网络连接正常。");
                    } else {
                        if (TextUtils.isEmpty(result.getTel())) {
                            // The toast names the patient from the name view and falls back to a
                            // generic word when that view's text is empty.
                            showToast((tv_member_name.getText() != null && !TextUtils.isEmpty(tv_member_name.getText().toString()) ? tv_member_name.getText().toString() : "对方") + " 没有留下任何联系方式。");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(SinglePatientDoctorListActivity.this, NetWorkPhoneActivity.class);
                            intent.putExtra("tel", result.getTel());
                            intent.putExtra("headId", result.getHeadIcon());
                            intent.putExtra("name", tv_member_name.getText().toString());
                            startActivity(intent);
                        }
                    }
                }
            } else if (v.getId() == R.id.tv_send_video) {
                if (result != null) {
                    if (!NetUtils.isNetworkConnected(this)) {
                        showToast("请确认网络连接正常。");
                    } else {
                        // Throttle example: with a last attempt at 10,000 ms, a click at 13,000
                        // gives offit 3,000, which is not over 5,000, so the toast below appears.
                        // A click at 15,001 gives 5,001 and goes ahead.
                        long current = System.currentTimeMillis();
                        long offit   = current - sendVideoAndAudioTime;
                        if (sendVideoAndAudioTime <= 0 || offit > 5000) {//第一次发起 或者 距离上次发起时间已经超过5秒钟就认为需要触发一次请求
                            ECDevice.ECDeviceState deviceState = ECDevice.getECDeviceOnlineState();
                            if(deviceState != ECDevice.ECDeviceState.ONLINE) {
                                // The time is stamped before re-login so that repeated taps while
                                // the IM connection recovers also hit the 5-second throttle.
                                sendVideoAndAudioTime = System.currentTimeMillis();
                                reloginIM();
                                showToast("您当前网络不太稳定。");
                                return;
                            }

                            Intent intent = new Intent(SinglePatientDoctorListActivity.this, VideoActivity.class);
                            intent.putExtra("userId", userID);
                            intent.putExtra("tel", result.getTel());
                            intent.putExtra("userNickName", tv_member_name.getText().toString());
                            intent.putExtra("headId", result.getHeadIcon());
                            // It is started for a result so that onActivityResult can restart the
                            // throttle window when the call ends with RESULT_OK.
                            startActivityForResult(intent, REQUEST_VIDEO_AND_AUDIO);
                        } else {
                            showToast("亲！大白还没准备好，请您稍后再拨···");
                        }
                    }
                }
            } else if (v.getId() == R.id.tv_healthplan) {
                if (result != null) {
                    // The dialog receives the member id through its arguments. Choosing an entry
                    // calls back into onItem of this activity with the order id.
                    PrescriptionListDialog dialog = new PrescriptionListDialog();

                    Bundle b = new Bundle();
                    b.putString("memberID", result.getObjectID() + "");

                    dialog.setArguments(b);
                    dialog.setOnClickItemListener(SinglePatientDoctorListActivity.this);

                    dialog.show(getSupportFragmentManager(), "PrescriptionListDialog");
                }
            } else if (v.getId() == R.id.tv_message) {
                if (result != null) {
                    //启动会话界面
                    final Intent intent = new Intent(this, ChatActivity.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ChatActivity in the task
                    // to the front instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    intent.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);

                    // One time stamp and signature are computed here and used by both the receiver
                    // and sender avatar URLs below.
                    String systemT = HttpUtils.getSystemTime();
                    String sec = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), systemT);

                    // The query format (A app id, S signature, T token, objectID) is the same as
                    // the one getInitHeader builds for the header image.
                    String receiveUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?" +
                                               "A=" + HttpMethodPublicConstants.getAppId() +
                                               "&" + "S=" + sec +
                                               "&" + "T=" + UserInfo.getInstance().getToken() +
                                               "&" + "objectID=" + result.getHeadIcon();

                    intent.putExtra("receiveUserId", result.getObjectID());//会员的PatientID;
                    intent.putExtra("receiveUserName", tv_member_name.getText().toString());
                    intent.putExtra("receiveUserAvatar", receiveUserAvatar);
                    intent.putExtra("receiveIMId", userID);
                    intent.putExtra("receiveIdentity", "1");//会员

                    //下面是医生自己的信息
                    String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_24") + "?" +
                                            "A=" + HttpMethodPublicConstants.getAppId() +
                                            "&" + "S=" + sec +
                                            "&" + "T=" + UserInfo.getInstance().getToken();

                    intent.putExtra("sendUserId", UserInfo.getInstance().getMemberId());
                    intent.putExtra("sendUserName", UserInfo.getInstance().getRealName());
                    intent.putExtra("sendUserAvatar", sendUserAvatar);
                    intent.putExtra("sendIMId", UserInfo.getInstance().getUserId());
                    intent.putExtra("sendIdentity", "0");//医生

                    startActivity(intent);
                }
            } else if (v.getId() == R.id.myComment) {
                if (result != null) {

                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the video screen restarts the throttle. Cancelled or failed calls
        // leave the earlier timestamp in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO_AND_AUDIO:
                    sendVideoAndAudioTime = System.currentTimeMillis();
                    break;
            }
        }
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public void onItem(String orderID) {
        try {
            // The detail screen is found by class name under the app package at run time. A
            // missing class throws ClassNotFoundException, which exception() handles.
            Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity.PrescriptionDetailActivity"));
            // The order id must be numeric. Long.valueOf throws NumberFormatException otherwise,
            // which lands in the same catch.
            intent.putExtra("orderID", Long.valueOf(orderID));//通过id查询方案的详细信息
            intent.putExtra("memberId", ("" + result.getObjectID()));
            startActivity(intent);
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Maps the coded fields of result to display text. It runs only through the handler message
     * posted after a successful load.
     */
    private void updateUIByData() throws Exception {
        if (result != null) {
            // headIcon is 0 when the patient has no picture; that takes getInitHeader's placeholder
            // branch, as only positive ids name a picture.
            getInitHeader(result.getHeadIcon() > 0 ? result.getHeadIcon() + "" : "");
            // "W", "M" and "Y" map to weekly, monthly and yearly membership. Any other code, like
            // an empty one, leaves costType empty and hides the badge.
            String costType = "";
            if (TextUtils.isEmpty(result.getCostType())) {
                costType = "";
            } else if ("W".equals(result.getCostType())) {
                costType = "会员(周)";
            } else if ("M".equals(result.getCostType())) {
                costType = "会员(月)";
            } else if ("Y".equals(result.getCostType())) {
                costType = "会员(年)";
            }

            String sex = "";
            // An empty sex shows as unknown. "F" shows as female, and any other non-empty value
            // shows as male.
            if (TextUtils.isEmpty(result.getSex())) {
                sex = "未知";
            } else if ("F".equals(result.getSex())) {
                sex = "女";
            } else {
                sex = "男";
            }

            tv_member_name.setText(TextUtils.isEmpty(result.getRealName()) ? "未知" : result.getRealName());
            if (TextUtils.isEmpty(costType)) {
                // INVISIBLE hides the badge but keeps its layout space, so neighbouring views do
                // not shift.
                tv_huiyuan.setVisibility(View.INVISIBLE);
            } else {
                tv_huiyuan.setText(costType);
            }
            tv_gender.setText(sex);
            // Age is computed by DateUtil from the birthday string. An empty birthday shows as
            // unknown instead.
            tv_oldyear.setText(TextUtils.isEmpty(result.getBirthday()) ? "未知" : DateUtil.getAge(result.getBirthday()) + "");

            // The literal text "null" is treated like an empty value and shows as not tested.
            if (TextUtils.isEmpty(result.getConstitution()) || "null".equals(result.getConstitution())) {
                tizhiTestResult.setText("体质：未测试");
            } else {
                tizhiTestResult.setText("体质：" + result.getConstitution());
            }
        }
    }

    /**
     * An empty objectID selects the placeholder image. Otherwise a signed thumbnail URL is built
     * with a fresh time stamp and handed to the Glide loader.
     */
    private void getInitHeader(String objectID) throws Exception {
        if (TextUtils.isEmpty(objectID)) {
            civ_member_head.setImageResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
        } else {
            String systemT = HttpUtils.getSystemTime();
            String sec = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), systemT);
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?" +
                         "A=" + HttpMethodPublicConstants.getAppId() +
                         "&" + "S=" + sec +
                         "&" + "T=" + UserInfo.getInstance().getToken() +
                         "&" + "objectID=" + objectID;
            GlideImageLoaderUtils.getInstance().loadUrlImage(SinglePatientDoctorListActivity.this, civ_member_head, url);
        }
    }

    /**
     * 重新登陆IM
     */
    private void reloginIM() throws Exception {
        if(TextUtils.isEmpty(UserInfo.getInstance().getAppKey()) || "null".equals(UserInfo.getInstance().getAppKey())) { // AppKey 缺失时重新加载用户数据
            UserInfo.getInstance().restData(this);
        }

        // Logs in with the user id, app key and app token from UserInfo, read after the possible
        // reload above so a missing app key can be filled first.
        IMUtil.imLogin(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getAppKey(), UserInfo.getInstance().getAppToken());
    }
}
