/*
 * Drives the doctor's home screen. It requests the patient list, keeps today's appointments, picks
 * one of them as the header patient and shows the rest in a RecyclerView. The field model holds
 * that header patient. getInitHeader sets it, and every click handler and dialog reads it, so most
 * header actions do nothing but toast when it is null. mHandler counts down to the header
 * appointment's begin time one minute at a time and passes "HH:mm" strings to a listener. The list
 * is fetched again on pull-to-refresh, after a consultation ends and when a face-to-face session
 * finishes.
 */
package com.evralio.doctorpublic.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.CurrentMemeberActivity;
import com.evralio.doctorpublic.activity.FaceToFaceActivity;
import com.evralio.doctorpublic.activity.NetWorkPhoneActivity;
import com.evralio.doctorpublic.activity.PatientDataAcitvity;
import com.evralio.doctorpublic.activity.SendMsgContentActivity;
import com.evralio.doctorpublic.activity.StatusIllessActivity;
import com.evralio.doctorpublic.activity.VideoActivity;
import com.evralio.doctorpublic.adapter.HomePageMyPatientRecyclerViewAdapter;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.TodayTommorBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.HomeProvider;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.doctorpublic.listener.FaceToFaceDiagnosisListener;
import com.evralio.doctorpublic.util.DateUtil;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.IMUtil;
import com.evralio.kangs.view.DividerItemDecoration;
import com.yuntongxun.ecsdk.ECDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ClassName: com.evralio.doctorpublic.fragment<br>
 * FileName:  HomePageFragment.java<br>
 * Description:首页的碎片
 */
public class HomePageFragment extends BaseDoctorFragment implements FaceToFaceDiagnosisListener,HomePageMyPatientRecyclerViewAdapter.OnClickListItemListener {

    /**
     * Request code for VideoActivity. A RESULT_OK return under this code stamps
     * sendVideoAndAudioTime, which starts the call cooldown.
     */
    protected static final int REQUEST_VIDEO_AND_AUDIO = 2;  /** 视频 **/
    /**
     * Request code for SendMsgContentActivity. A RESULT_OK return under this code sends a
     * broadcast asking the group message list to refresh.
     */
    private static final int CREATE_NEW_GROUP_MESSAGE = 3;
    /**
     * Request code for FaceToFaceActivity. A RESULT_OK return under this code only shows a toast.
     */
    private static final int REQUEST_FACE_TO_FACE = 4;
    /**
     * Milliseconds timestamp of the last video return or failed online check. 0 means none yet,
     * and startVideoCall skips the cooldown while it is 0.
     */
    private long sendVideoAndAudioTime=0;
    /**
     * Kept in a field so the cancel row's listener can dismiss it. Each tap on img_open_phone
     * builds and stores a new dialog.
     */
    private AlertDialog phoneDialog;
    /**
     * The only message code mHandler acts on.
     */
    private static final int UPDATE_COUNTDOWN_TIME = 1;
    private long countdownTime=0;//离开始还剩多少时间

    /**
     * Holds the today and other-day lists from the last fetch. onClickMembers hands the whole
     * object to CurrentMemeberActivity.
     */
    private TodayTommorBean todayTommorBean=new TodayTommorBean();
    /** 首页数据提供者 **/
    private HomeProvider mProvider = null;
    /** SwipeRefreshLayout **/
    private SwipeRefreshLayout sl_swpe = null;
    /** 我的患者 **/
    private RecyclerView rv_my_patient_recyclerview = null;
    /** 我的患者适配器 **/
    private HomePageMyPatientRecyclerViewAdapter mAdapter = null;
    /** 我的患者数据集合 **/
    private ArrayList<MyPatientModel> modelList = new ArrayList<>();
    /** 患者头像 **/
    private ImageView civ_patient_head = null;
    /** 视频问诊 **/
    private ImageView img_send_video = null;
    /** 面对面问诊 **/
    private ImageView img_two_dimension_code = null;
    /** 患者姓名 **/
    private TextView tv_patient_name = null;
    /** 时间 **/
    private TextView tv_sheysj = null;
    /** 网络电话 **/
    private TextView tv_start_vidio = null;
    /** 性别，年龄，电话,停诊 **/
    private TextView tv_other = null;
    /* 打电话界面 */
    private View img_open_phone = null;
    /** 查看处方 **/
    private View tv_ask_plan = null;
    /*患者状况*/
    private View tv_status_illness = null;
    /**
     * Header patient chosen by getInitHeader, or null when there is none. handleActionSuccess
     * clears it before recomputing and after a consultation ends.
     */
    private MyPatientModel model;

    /**
     * Placeholder image decoded once at setup. getInitHeader shows it in the header when no
     * patient is found.
     */
    private Bitmap bitmap=null;

    public Bitmap headicon;

    /**
     * Wires the header views and the list. It passes this fragment to the HomeProvider and
     * registers it as the face-to-face listener, which onDestroy unregisters.
     */
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        /** 首页数据提供者 **/
        mProvider = new HomeProvider(getActivity(), this);

        bitmap= BitmapFactory.decodeResource(getResources(), GlideImageLoaderUtils.getInstance().getPlaceholderResId());
        DoctorPublicListenerManager.getIntence().setOnFaceToFaceDiagnosisListener(this);
        /** 我的患者 **/
        rv_my_patient_recyclerview = (RecyclerView) F(R.id.rv_my_patient_recyclerview);
        rv_my_patient_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built over modelList. handleActionSuccess refills that same list object
        // in place and then calls notifyDataSetChanged, so the field must not be replaced with a
        // new list.
        mAdapter = new HomePageMyPatientRecyclerViewAdapter(getActivity(), modelList);
        mAdapter.setOnClickListItemListener(this);
        rv_my_patient_recyclerview.setAdapter(mAdapter);
        rv_my_patient_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        /** 患者头像 **/
        civ_patient_head = (ImageView) F(R.id.civ_patient_head);
        /** 患者姓名 **/
        tv_patient_name = (TextView) F(R.id.tv_patient_name);
        /** 时间 **/
        tv_sheysj = (TextView) F(R.id.tv_sheysj);
        /* 电话 */
        img_open_phone = F(R.id.img_open_phone);
        /** 网络电话 **/
        tv_start_vidio = (TextView) F(R.id.tv_start_vidio);
        /** 视频问诊 **/
        img_send_video = (ImageView) F(R.id.img_send_video);
        /** 查看处方 **/
        tv_ask_plan = F(R.id.tv_ask_plan);
        /** 下拉刷新 **/
        sl_swpe = (SwipeRefreshLayout) F(R.id.sl_swpe);
        // Pull-to-refresh refetches the list. handleActionFinish stops the spinner when the
        // getDoctorPatientList tag finishes.
        sl_swpe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    initData();
                }catch(Exception e){
                    exception(e);
                }
            }
        });
        /** 二维码 **/
        img_two_dimension_code = (ImageView) F(R.id.img_two_dimension_code);
        /*患者状况*/
        tv_status_illness=F(R.id.tv_status_illness);
        /** 性别，年龄，电话 **/
        tv_other=(TextView) F(R.id.tv_other);
    }

    @Override
    public void initData() throws Exception {
        // The tag string passed here must match the one tested in handleActionSuccess and
        // handleActionFinish, or the response is never applied.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("rows", "160");
        params.put("day", "1");
        mProvider.getDoctorPatientList("getDoctorPatientList", params);
    }

    /**
     * Nothing is filled here; the views are filled when the list response arrives in
     * handleActionSuccess.
     */
    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(civ_patient_head);
        C(tv_start_vidio);
        C(R.id.stop_diagnose);
        C(tv_ask_plan);
        C(tv_patient_name);
        C(img_send_video);
        C(tv_other);
        C(tv_status_illness);
        C(img_two_dimension_code);
        C(img_open_phone);
    }

    /**
     * Every click first passes the usable check: an empty value or "F" blocks every action with a
     * review toast. Past that, the view id picks the action. Any exception, including a failed
     * class lookup for the prescription screen, goes to exception(e).
     */
    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){
                showToast("正在审核您的身份信息，暂时无法操作。");
            }else {
                if (v.getId() == R.id.tv_start_vidio) {
                    if (model == null) {
                        Toast.makeText(getActivity(), "没有预约患者", Toast.LENGTH_LONG).show();
                    } else {
                        // The network phone screen opens only when a connection is present. It
                        // receives the header patient's phone number, name and head icon id.
                        if (!NetUtils.isNetworkConnected(getActivity())) {
                            showToast("请确认网络连接正常。");
                        } else {
                            Intent intent2 = new Intent(getActivity(), NetWorkPhoneActivity.class);
                            intent2.putExtra("tel", model.getTel());
                            intent2.putExtra("name",model.getRealName());
                            intent2.putExtra("headId",model.getHeadIcon());
                            startActivity(intent2);
                        }
                    }
                } else if (v.getId() == R.id.stop_diagnose) {
                    if (model == null) {
                        showToast("没有预约的患者");
                    } else {
                        // Confirmation before ending the consultation. The positive button reads
                        // the field model when it is pressed, not when the dialog opens, so it
                        // acts on whatever is the header patient at that moment.
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定结束视频").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The empty-string prefix turns the order id into the String
                                    // that endDiagnosis takes.
                                    endDiagnosis("" + model.getOrderID());
                                } catch (Exception e) {
                                    exception(e);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }

                } else if (v.getId() == R.id.civ_patient_head) {
                    // The head image and the video icon both lead to startVideoCall for the header
                    // patient.
                    if (model != null) {
                        startVideoCall(model);
                    } else {
                        Toast.makeText(getActivity(), "没有预约患者", Toast.LENGTH_LONG).show();
                    }
                }else if (v.getId() == R.id.tv_ask_plan) {
                    if(model==null){
                        Toast.makeText(getActivity(), "无患者预约", Toast.LENGTH_LONG).show();
                    }else{
                        MLog.e("yyg","当前应用包名："+getActivity().getPackageName());
                        // The class is looked up by name under the running app's package, so that
                        // package must contain activity.PrescriptionDetailActivity. A
                        // ClassNotFoundException is reported by the catch below.
                        Intent intent1 = new Intent(getActivity(), Class.forName(getActivity().getPackageName()+".activity.PrescriptionDetailActivity"));
                        intent1.putExtra("orderID", model.getOrderID());
                        intent1.putExtra("memberId",model.getMemberID());
                        getActivity().startActivity(intent1);
                    }
                } else if (v.getId() == R.id.tv_patient_name) {
                    if (model == null) {
                        Toast.makeText(getActivity(), "没有预约患者", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent1 = new Intent(getActivity(), PatientDataAcitvity.class);
                        // With REORDER_TO_FRONT, a PatientDataAcitvity already running in the task
                        // is brought to the front instead of a second one being created.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent1.putExtra("orderID", model.getOrderID());
                        intent1.putExtra("tel", model.getTel());
                        intent1.putExtra("userID", model.getUserID());
                        // memberID is sent boxed as a Long here, while StatusIllessActivity
                        // receives the raw value below. Each receiver must read the matching
                        // type.
                        if (!TextUtils.isEmpty(model.getMemberID()) && TextUtils.isDigitsOnly(model.getMemberID())) {
                            intent1.putExtra("memberID", Long.valueOf(model.getMemberID()));
                        }
                        getActivity().startActivity(intent1);
                    }
                } else if (v.getId() == R.id.img_send_video) {
                    /* 发送视频 */
                    if (model != null) {
                        startVideoCall(model);
                    } else {
                        Toast.makeText(getActivity(), "没有预约患者", Toast.LENGTH_LONG).show();
                    }
                } else if (v.getId() == R.id.tv_other) {
                    /*跳转 患者资料界面*/
                    if (model != null) {
                        if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){
                            showToast("正在审核您的身份信息，暂时无法操作。");
                        }else {
                            Intent intent1 = new Intent(getActivity(), PatientDataAcitvity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent1.putExtra("orderID", model.getOrderID());
                            intent1.putExtra("tel", model.getTel());
                            if (!TextUtils.isEmpty(model.getMemberID()) && TextUtils.isDigitsOnly(model.getMemberID())) {
                                intent1.putExtra("memberID", Long.valueOf(model.getMemberID()));
                            }
                            intent1.putExtra("userID", model.getUserID());
                            getActivity().startActivity(intent1);
                        }
                    } else {
                        showToast("没有预约患者。");
                    }
                } else if (v.getId() == R.id.tv_status_illness) {
                    if (model != null) {
                        if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){
                            showToast("正在审核您的身份信息，暂时无法操作。");
                        }else {
                            // The condition screen gets the same order and user ids as the patient
                            // data screen, but memberID is passed unconverted and without the
                            // digit check.
                            Intent intent1 = new Intent(getActivity(), StatusIllessActivity.class);
                            intent1.putExtra("orderID", model.getOrderID());
                            intent1.putExtra("memberID", model.getMemberID());
                            intent1.putExtra("userID", model.getUserID());
                            getActivity().startActivity(intent1);
                        }
                    } else {
                        showToast("无预约患者");
                    }

                } else if (v.getId() == R.id.img_two_dimension_code) {
                    if(TextUtils.isEmpty(UserInfo.getInstance().getUsable())||"F".equals(UserInfo.getInstance().getUsable())){
                        showToast("正在审核您的身份信息，暂时无法操作。");
                    }else {
                        // The face-to-face screen opens for a result and does not need a header
                        // patient.
                        Intent intent1 = new Intent(getActivity(), FaceToFaceActivity.class);
                        startActivityForResult(intent1, REQUEST_FACE_TO_FACE);
                    }
                } else if (v.getId() == R.id.img_open_phone) {
                    // The custom layout is set on the window after show(), because showing an
                    // AlertDialog installs its own content, which would replace a layout set
                    // earlier.
                    phoneDialog = new AlertDialog.Builder(getActivity()).create();
                    phoneDialog.show();
                    phoneDialog.getWindow().setContentView(R.layout.item_phones);
                    phoneDialog.getWindow().setGravity(Gravity.BOTTOM);
                    WindowManager windowManager = getActivity().getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    WindowManager.LayoutParams lp = phoneDialog.getWindow().getAttributes();
                    // The width is the display width plus 4 pixels; a 1080-pixel-wide display
                    // gives a 1084-pixel dialog.
                    lp.width = display.getWidth()+4; //设置宽度
                    phoneDialog.getWindow().setAttributes(lp);
                    // findViewById searches the content set above, so this must follow
                    // setContentView.
                    phoneDialog.findViewById(R.id.rl_client_phone).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Build.VERSION.SDK is a string, so it is parsed before comparing.
                            // Runtime permissions start at API 23. If CALL_PHONE is not granted,
                            // it is requested with request code 0 and no call is placed on this
                            // tap.
                            if(Integer.valueOf(Build.VERSION.SDK)>=23) {//6.0才用动态权限
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                    startActivity(intent);
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 0);
                                }
                            }else {
                                // Below API 23, CALL_PHONE is granted at install time, so the call
                                // intent starts directly.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                startActivity(intent);
                            }
                        }
                    });
                    // Dismisses through the field that holds the dialog opened in this branch.
                    phoneDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                        }
                    });

                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Checks run in this order: network, then a 5-second cooldown, then IM online state. For
     * example, with sendVideoAndAudioTime at 10,000 a tap at 14,000 gives offit 4,000, which is
     * within 5,000, so it is refused; a tap at 15,001 goes through. While the timestamp is 0, the
     * cooldown never applies.
     */
    private void startVideoCall(MyPatientModel model) throws Exception {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            showToast("请确认网络连接正常。");
        } else {
            /*发送视频*/
            long current = System.currentTimeMillis();
            long offit = current - sendVideoAndAudioTime;
            if(sendVideoAndAudioTime > 0 && offit <= 5 * 1000){
                showToast("亲！大白还没准备好，请您稍后再拨···");

            }else{
                ECDevice.ECDeviceState s = ECDevice.getECDeviceOnlineState();
                if(s != ECDevice.ECDeviceState.ONLINE){

                    /* 当前的网络状态不在线 */
                    sendVideoAndAudioTime = System.currentTimeMillis();
                    reloginIM();
                    showToast("您当前网络不太稳定。");

                }else{

                    /* 开启视频界面 */
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("userId", model.getUserID());
                    intent.putExtra("tel", model.getTel());
                    intent.putExtra("userNickName", model.getRealName());
                    intent.putExtra("headId",model.getHeadIcon());
                    // Opened for a result so that a RESULT_OK return can start the cooldown.
                    startActivityForResult(intent, REQUEST_VIDEO_AND_AUDIO);
                }
            }

        }
    }

    /** 重新登录IM */
    private void reloginIM() throws Exception {
        // An app key that is empty or the literal text "null" causes the stored user data to be
        // reloaded before the IM login uses the user id, app key and token.
        if (TextUtils.isEmpty(UserInfo.getInstance().getAppKey()) || "null".equals(UserInfo.getInstance().getAppKey())) {
            UserInfo.getInstance().restData(getActivity());
        }
        IMUtil.imLogin(getActivity(),  UserInfo.getInstance().getUserId(), UserInfo.getInstance().getAppKey(), UserInfo.getInstance().getAppToken());
    }

    /** 更新头部信息 **/
    private void getInitHeader() throws Exception {
        // The chosen patient is still in modelList at this point; handleActionSuccess removes it
        // afterwards.
        model = getMyHeader(modelList);
        /** 没有预约患者，就不要对下面进行判断 */
        if(model==null){
            // With no header patient, this stops the countdown, sends "00:00" to the tips listener
            // if one is set, hides the time, clears the name and shows the placeholder.
            mHandler.removeMessages(UPDATE_COUNTDOWN_TIME);
            if(DoctorPublicListenerManager.getIntence().getUpdateTipsTimeListener()!=null){
                DoctorPublicListenerManager.getIntence().getUpdateTipsTimeListener().onUpdateTipsTime("00:00");
            }
            tv_sheysj.setVisibility(View.INVISIBLE);
            tv_patient_name.setText("");
            MLog.e("imageViewDebug","设置基本图片");
            civ_patient_head.setImageBitmap(bitmap);
        }else{
            /** 查看是否已经超过了预约时间 **/
            Date dignoseTime = getFormatDate(model.getPlanDate(), model.getEndTime());
            // Status B or P marks a consultation that is still open. If its plan day plus end time
            // is already past, the doctor is asked to end it. For example, an end time of "10:30"
            // today with the clock at 10:45 shows the dialog.
            boolean flagDig = "B".equals(model.getStatus()) || "P".equals(model.getStatus());
            /** 表示医生没有结束视频 **/
            if (flagDig && dignoseTime.before(new Date())) {
                new AlertDialog.Builder(getActivity()).setTitle(null).setMessage("您与" + model.getRealName() + "患者的视频诊疗已超出了时间，请您尽快结束会诊").setPositiveButton("结束会诊", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            endDiagnosis("" + model.getOrderID());
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }

            tv_patient_name.setText(model.getRealName());
            tv_sheysj.setVisibility(View.VISIBLE);
            String beginTime=model.getBeginTime();//预约时间

            SimpleDateFormat sf=new SimpleDateFormat("HH:mm");
            try {
                // Both values are parsed with the "HH:mm" pattern only, so they fall on the same
                // day and the seconds of now are dropped. For example, a begin time of "14:30" at
                // 13:05 gives 85 minutes, which is 5,100,000 ms. A begin time already past gives a
                // negative value, and the handler shows "00:00".
                long startTimeValue=sf.parse(beginTime).getTime();
                long current=sf.parse(sf.format(new Date(System.currentTimeMillis()))).getTime();//当前时间
                countdownTime=startTimeValue-current;
            } catch (ParseException e) {
                exception(e);
            }
            // Removing any pending tick before sending a new one keeps a single countdown chain
            // running.
            mHandler.removeMessages(UPDATE_COUNTDOWN_TIME);
            mHandler.sendEmptyMessage(UPDATE_COUNTDOWN_TIME);
            tv_sheysj.setText("预约时间：" + model.getBeginTime().toString() + "-" + model.getEndTime().toString());
            // The secret is derived from the app secret key and the current system time. The
            // thumbnail URL carries the app id, that secret, the user token and the head icon
            // object id as query values, and the image loads at 100dp by 100dp.
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + model.getHeadIcon();
            MLog.e("imageViewDebug","设置网络图片："+url);
            GlideImageLoaderUtils.getInstance().loadUrlImage(getActivity(), civ_patient_head,url,DensityUtils.dp2px(getActivity(), 100.0F), DensityUtils.dp2px(getActivity(), 100.0F));
        }

    }

    /** 结束诊疗 **/
    private void endDiagnosis(String morderID) throws Exception {
        // The tag "endVideoOutPatient" is matched in handleActionSuccess, which clears model and
        // refetches the list.
        mProvider.endVideoOutPatient("endVideoOutPatient", morderID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns trigger any of these actions.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case REQUEST_VIDEO_AND_AUDIO:
                    // Starts the 5-second cooldown checked in startVideoCall.
                    sendVideoAndAudioTime = System.currentTimeMillis();
                    break;
                case CREATE_NEW_GROUP_MESSAGE:
                    Intent intent = new Intent();
                    // Receivers registered for this action string get the request to refresh the
                    // group message list.
                    intent.setAction("com.evralio.doctor.refreshGroupMessageList");
                    getActivity().sendBroadcast(intent);
                    break;
                case REQUEST_FACE_TO_FACE:
                    showToast("刷新数据。");
                    break;
                default:
                    break;
            }
        }
    }

    /** 获得当前尽快的诊疗订单 **/
    private MyPatientModel getMyHeader(List<MyPatientModel> modelList) throws Exception {
        if (modelList == null || modelList.isEmpty()) {
            return null;
        }
        MyPatientModel model;
        for (int i = 0; i < modelList.size(); i++) {
            model = modelList.get(i);
            long planDate = model.getPlanDate();
            String endTime = model.getEndTime();
            String status = model.getStatus();
            if ("B".equals(status) || "P".equals(status)) {
                return model;
            }

            /*E:已结束，PE已过期 P: 服务结束*/
            if ("E".equals(status) || "PE".equals(status) || "P".equals(status)) {
                continue;
            }
            // Entries of other statuses count only while their end time on the plan day is still
            // in the future.
            Date time = getFormatDate(planDate, endTime);
            if (time.after(new Date())) {//说明预约时间没有过
                return model;
            }

        }
        return null;
    }

    /** 将预约日期和结束时间拼接成新的日期 **/
    private Date getFormatDate(long planDate, String endTime) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(planDate);
        String dateStr = sdf.format(date).toString();
        String allTime = dateStr + " " + endTime;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date newdate2 = null;
        try {
            newdate2 = format.parse(allTime);
        } catch (ParseException e) {
            exception(e);
        }
        return newdate2;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("endVideoOutPatient".equals(httpTag)) {
                showToast("成功结束会诊");
                model = null;
                // Refetching lets getInitHeader choose the next header patient.
                initData();
            } else if ("getDoctorPatientList".equals(httpTag)) {
                // A null or empty response goes on as an empty list, so the header, the count and
                // the list all show that no patient is left.
                modelList.clear();
                @SuppressWarnings("unchecked")
                List<MyPatientModel> resultList = (List<MyPatientModel>) object;
                if (resultList == null) {
                    resultList = new ArrayList<>();
                }
                List<MyPatientModel> todayList=new ArrayList<>();
                List<MyPatientModel> tommorList=new ArrayList<>();
                //将数据中心的数据过滤到这里面来
                for (MyPatientModel bean : resultList) {
                    if(DateUtil.isToady(bean.getPlanDate())){
                        modelList.add(bean);
                        todayList.add(bean);
                    }else{
                        tommorList.add(bean);
                    }

                }
                // model is reset so getInitHeader chooses the header only from the new data.
                model=null;
                getInitHeader();
                if (model != null) {
                    // The header patient is taken out of the list below so it is not shown in both
                    // places.
                    modelList.remove(model);
                }
                // The count comes from the two lists, not from modelList, so the header patient is
                // included. For example, 3 today and 2 others give 5.
                mAdapter.setTodayAndTommorNum((todayList==null?0:todayList.size())+(tommorList==null?0:tommorList.size()));
                todayTommorBean.setTodayList(todayList);
                todayTommorBean.setTommorList(tommorList);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Stops the refresh spinner only for the list request.
        if ("getDoctorPatientList".equals(httpTag)) {
            sl_swpe.setRefreshing(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void onFaceToFaceOver() {
        try {
            showToast("刷新数据。");
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClickMembers() {
        Intent intent=new Intent(getActivity(),CurrentMemeberActivity.class);
        // Passes the today and other-day lists stored by the last list response.
        intent.putExtra("resultBean",todayTommorBean);
        startActivity(intent);
    }

    @Override
    public void onClickGroupMessage() {
        Intent intent=new Intent(getActivity(),SendMsgContentActivity.class);
        // Opened for a result so that a RESULT_OK return sends the group refresh broadcast in
        // onActivityResult.
        startActivityForResult(intent,CREATE_NEW_GROUP_MESSAGE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the listener and removing pending ticks stops callbacks and countdown
        // updates from reaching this fragment after it is destroyed.
        DoctorPublicListenerManager.getIntence().setOnFaceToFaceDiagnosisListener(null);
        mHandler.removeMessages(UPDATE_COUNTDOWN_TIME);
    }

    /** 倒计时，每分钟更新一次提示时间 **/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_COUNTDOWN_TIME:
                        if(countdownTime<=0){
                            if(DoctorPublicListenerManager.getIntence().getUpdateTipsTimeListener()!=null){
                                DoctorPublicListenerManager.getIntence().getUpdateTipsTimeListener().onUpdateTipsTime("00:00");
                            }
                            return;
                        }
                        int hour=(int)(countdownTime/(3600*1000));
                        // The minutes are what remains after whole hours. For example, 5,100,000
                        // minus 3,600,000 is 1,500,000 ms, which is 25 minutes.
                        int min=(int)((countdownTime-(hour*3600*1000))/(60*1000));
                        // Single digits are padded, so 1 hour and 5 minutes is shown as "01:05".
                        String hourStr=hour<10?"0"+hour:hour+"";
                        String minStr=min<10?"0"+min:min+"";
                        if(DoctorPublicListenerManager.getIntence().getUpdateTipsTimeListener()!=null){
                            DoctorPublicListenerManager.getIntence().getUpdateTipsTimeListener().onUpdateTipsTime(hourStr+":"+minStr);
                        }
                        countdownTime-=60*1000;
                        mHandler.sendEmptyMessageDelayed(UPDATE_COUNTDOWN_TIME,60*1000);
                        break;
                }

            } catch (Exception e) {
                exception(e);
            }
        }
    };
}
