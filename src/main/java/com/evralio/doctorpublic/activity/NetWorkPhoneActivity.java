/*
 * Places an outgoing call to a patient's phone number through the ECDevice VoIP call manager and
 * shows its progress on one call screen. initViewFromXML reads name, tel and headId from the
 * intent, sets caller details and calls makeCall. The SDK then reports state changes to
 * onCallEvents, which turns each one into a message for mHandler. mHandler updates notice_tips
 * and, after a failure, a release or a confirmed hang-up, schedules a finish three seconds later.
 * Steps are appended to logSb, which onDestroy uploads through LoggerProvider before it clears the
 * VoIP listener; the hang-up button and the back key share one ExitNetPhoneDialog.
 */
package com.evralio.doctorpublic.activity;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.BaseApplication;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.LoggerProvider;
import com.evralio.doctorpublic.util.CallFailReason;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.widget.ExitNetPhoneDialog;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.OnIMReceiveVoipListener;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 网络电话
 */

public class NetWorkPhoneActivity extends BaseDoctorActivity implements OnIMReceiveVoipListener {
    /**
     * Message codes for mHandler. onCallEvents maps five SDK call states onto codes 0 to 4, while
     * code 5 is sent with a delay to release the call and close the screen.
     */
    private static final int HANDLER_ECCALL_PROCEEDING = 0;//呼叫中
    private static final int HANDLER_ECCALL_ALERTING = 1;//已接通等待对方接听
    private static final int HANDLER_ECCALL_ANSWERED = 2;//通话中
    private static final int HANDLER_ECCALL_FAILED = 3;//呼叫失败
    private static final int HANDLER_ECCALL_RELEASED = 4;//通话结束
    private static final int HANDLER_ECCALL_FINISH = 5;//结束activity
    /**
     * Delay in milliseconds between a final state (failure, release, confirmed hang-up or an empty
     * call ID) and the FINISH message, so the user has time to read the last notice_tips text.
     */
    private static final int HANDLER_DELAY_MILLIS = 3000;
    //患者头像
    private ImageView video_icon = null;
    //挂断按钮
    private ImageButton hand_up_before;
    private TextView tv_name;

    private TextView tv_phone;
    private TextView notice_tips;
    /**
     * Photo object ID used for the avatar thumbnail; it is -1 when the intent has no headId extra.
     */
    private long headId = 0;

    /*视频通讯 保存呼叫的ID*/
    private String callid;
    /**
     * Used once, to stamp the call start time into the log in 24-hour form.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /*病人姓名 手机号*/
    private String name, tel;
    /**
     * Created lazily by whichever of closeVideo or the back key runs first. Its confirm listener
     * is fixed at that moment, so the other path later reuses the same dialog with the same
     * confirm behaviour.
     */
    private ExitNetPhoneDialog dialog = null;

    /**
     * In-memory log of the call flow; saveLogToFile appends lines here and onDestroy sends the
     * whole text in one commitLog request.
     */
    private StringBuffer logSb = new StringBuffer();

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        //注册语音监听回调
        KangsListenerManager.getInstence().setOnIMReceiveVoipListener(this);
        // Needed by the volume-key helpers, and fetched before the early return for an empty
        // number.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        saveLogToFile("phone流程开启");

        name = getIntent().getStringExtra("name");
        tel = getIntent().getStringExtra("tel");
        headId = getIntent().getLongExtra("headId", -1);
        saveLogToFile("手机型号：" + Build.MANUFACTURER + " | " + Build.MODEL);
        saveLogToFile("操作系统版本号：" + Build.VERSION.RELEASE);
        saveLogToFile(UserInfo.getInstance().getRealName() + "医生 开始和 " + name + "视频   视频开始时间是" + sf.format(new Date(System.currentTimeMillis())));
        saveLogToFile("医生信息如下：" + "\nuserId:" + UserInfo.getInstance().getUserId() + "\nAPP_KEY:" + UserInfo.getInstance().getAppKey() +
                "\nAPP_TOKEN:***" + "\n");
        saveLogToFile("患者信息如下：" + "\n姓名:" + name + "    电话:" + tel);
        // Without a number there is nothing to dial, so the screen logs the reason and closes
        // before any SDK or view setup runs.
        if (TextUtils.isEmpty(tel)) {
            showToast("无法拨打电话，请稍后重试。");
            saveLogToFile("电话号码是空，退出页面。");
            finishActivity();
            return;
        }

        ((ImageButton) F(R.id.camera_switch_before)).setVisibility(View.INVISIBLE);
        //初始化通讯控件
        com.yuntongxun.ecsdk.VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();
        mUserInfo.setNickName("康大白");
        mUserInfo.setPhoneNumber("95000000");
        // The nickname and phone number set here are handed to the SDK's setup manager before the
        // call is dialled below.
        ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
        setupManager.setVoIPCallUserInfo(mUserInfo);
        saveLogToFile("设置透传信息完成，开始初始化控件。");
        hand_up_before = (ImageButton) F(R.id.hand_up_before);
        tv_name = (TextView) F(R.id.tv_name);
        tv_phone = (TextView) F(R.id.tv_phone);
        // The number stays hidden, so only the name and the avatar are shown.
        tv_phone.setVisibility(View.GONE);
        notice_tips = (TextView) F(R.id.notice_tips);
        video_icon = (ImageView) F(R.id.video_icon);

        ECVoIPCallManager callManager = ECDevice.getECVoIPCallManager();
        saveLogToFile("开始拨打电话：" + tel);
        MLog.e("telDebug", "电话号码：" + tel);
        // Dials tel with call type DIRECT. The returned ID is kept for releaseCall later, and an
        // empty ID is treated as a call that did not start.
        callid = callManager.makeCall(ECVoIPCallManager.CallType.DIRECT, tel);
        if (TextUtils.isEmpty(callid)) {
            notice_tips.setText("呼叫失败，请稍后再拨···");
            saveLogToFile("拨打电话失败，因为返回的CALL_ID是空。");
            // With no call ID to track, the screen schedules its own close after
            // HANDLER_DELAY_MILLIS and shows the failure text in the meantime.
            mHandler.sendEmptyMessageDelayed(HANDLER_ECCALL_FINISH, HANDLER_DELAY_MILLIS);
        } else {
            saveLogToFile("拨打电话成功，因为返回的CALL_ID是" + callid);
        }
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        tv_name.setText(TextUtils.isEmpty(name) ? "未知" : name);
        tv_phone.setText(TextUtils.isEmpty(tel) ? "未知" : tel);

        // HttpUtils.encryption computes a time-based value from the secret key and the current
        // system time. It goes into the S parameter next to the app ID (A), the user's token (T)
        // and headId as objectID.
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") +
                "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey +
                "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + headId;
        // Loads the patient's avatar thumbnail into video_icon; when headId is -1 the request is
        // still sent, with objectID=-1.
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, video_icon, url);
    }

    @Override
    public void initListener() throws Exception {
        C(hand_up_before);//挂断按钮
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ec_video_call_out;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    /**
     * Asks for confirmation before hanging up. On confirm it hides the button, shows the hung-up
     * text and schedules FINISH, and releaseCall only runs when that FINISH message is handled
     * three seconds later.
     */
    private void closeVideo() {
        if (dialog == null) {
            dialog = new ExitNetPhoneDialog(this);
            dialog.setOnClickConfirmListener(new ExitNetPhoneDialog.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    //结束通话
                    saveLogToFile("医生确认挂断电话");
                    mHandler.sendEmptyMessageDelayed(HANDLER_ECCALL_FINISH, HANDLER_DELAY_MILLIS);
                    //修改界面
                    hand_up_before.setVisibility(View.GONE);
                    notice_tips.setText("通话已挂断");
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        // Back shows the exit dialog instead of leaving at once. If this path created the dialog,
        // confirming releases the call and closes immediately, with no delay and no setResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            if (dialog == null) {
                dialog = new ExitNetPhoneDialog(this);
                dialog.setOnClickConfirmListener(new ExitNetPhoneDialog.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        //结束通话
                        ECDevice.getECVoIPCallManager().releaseCall(callid);
                        //关闭页面
                        finishActivity();
                    }
                });
            }
            dialog.show();
        } else {
            // The volume keys adjust the stream the SDK reports for the call, not the default
            // media stream.
            final int streamType = ECDevice.getECVoIPSetupManager().getStreamType();
            // The volume keys adjust the SDK's call stream and are consumed, because processed
            // stays true.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                adjustStreamVolumeDown(streamType);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                adjustStreamVolumeUo(streamType);
            } else {
                // Other keys go to the default handling, and its result becomes the return value.
                processed = super.onKeyDown(keyCode, event);
            }
        }
        return processed;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    /**
     * Only translates call states into handler messages; the UI and log work happen in
     * handleMessage. States not listed here are ignored.
     */
    @Override
    public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
        try {
            if (voipCall != null) {
                // 根据事件类型得到UI界面的处理
                switch (voipCall.callState) {
                    case ECCALL_PROCEEDING:
                        MLog.e("NetWorkPhoneActivity", "呼叫中");
                        mHandler.sendEmptyMessage(HANDLER_ECCALL_PROCEEDING);
                        break;
                    case ECCALL_ALERTING:
                        MLog.e("NetWorkPhoneActivity", "对方振铃");
                        mHandler.sendEmptyMessage(HANDLER_ECCALL_ALERTING);
                        break;

                    case ECCALL_ANSWERED:
                        MLog.e("NetWorkPhoneActivity", "John接受了呼叫应答");
                        mHandler.sendEmptyMessage(HANDLER_ECCALL_ANSWERED);
                        break;

                    case ECCALL_FAILED:
                        MLog.e("NetWorkPhoneActivity", "呼叫失败：" + voipCall.reason + "     callid:" + callid);
                        // The SDK failure code travels in msg.obj, and handleMessage looks it up
                        // to build the text shown to the user.
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLER_ECCALL_FAILED;
                        msg.obj = voipCall.reason;
                        mHandler.sendMessage(msg);
                        break;

                    case ECCALL_RELEASED:
                        MLog.e("NetWorkPhoneActivity", "结束当前通话");
                        mHandler.sendEmptyMessage(HANDLER_ECCALL_RELEASED);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {

    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * activity, and its cases can update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case HANDLER_ECCALL_PROCEEDING:
                        //呼叫中
                        notice_tips.setText("康大白平台呼叫患者中...");
                        saveLogToFile("电话呼叫中...");
                        break;

                    case HANDLER_ECCALL_ALERTING:
                        notice_tips.setText("电话已接通等待对方接听");
                        saveLogToFile("电话连接成功，等待对方接听...");
                        break;
                    case HANDLER_ECCALL_ANSWERED:
                        notice_tips.setText("通话中");
                        saveLogToFile("电话连接成功，对方已接听");
                        break;

                    case HANDLER_ECCALL_FAILED:
                        //通话失败
                        int reason = (int) msg.obj;
                        BaseDoctorApplication.getInstance();
                        String failed;
                        if (BaseApplication.getInstance().getDevMode()) {
                            failed = getResources().getString(CallFailReason.getCallFailReason(reason)) + " : " + reason;
                        } else {
                            failed = getResources().getString(CallFailReason.getCallFailReason(reason));
                        }
                        notice_tips.setText(failed);
                        saveLogToFile("拨打电话失败   失败信息    MSG:" + failed);
                        mHandler.sendEmptyMessageDelayed(HANDLER_ECCALL_FINISH, HANDLER_DELAY_MILLIS);
                        break;
                    case HANDLER_ECCALL_RELEASED:
                        //通话结束
                        notice_tips.setText("通话结束");
                        saveLogToFile("结束电话沟通");
                        mHandler.sendEmptyMessageDelayed(HANDLER_ECCALL_FINISH, HANDLER_DELAY_MILLIS);
                        break;
                    case HANDLER_ECCALL_FINISH:
                        saveLogToFile("电话沟通结束：" + callid);
                        // callid is cleared after release, so a second queued FINISH does not
                        // release the same call again, e.g. one from a confirmed hang-up followed
                        // by one from RELEASED. Each FINISH still sets RESULT_OK and calls
                        // finishActivity.
                        if (!TextUtils.isEmpty(callid)) {
                            ECDevice.getECVoIPCallManager().releaseCall(callid);
                            callid = null;
                        }
                        setResult(RESULT_OK);
                        finishActivity();
                        break;

                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    //记录日志并保存到sb
    private void saveLogToFile(String log) {
        // Only appends to logSb, and nothing is written to disk here; the text is uploaded in
        // onDestroy.
        try {
            logSb.append(log);
            logSb.append("\n");
        } catch (Exception e) {
            exception(e);
        }
    }


    /**
     * Stays null until initViewFromXML assigns it, and until then the volume helpers do nothing.
     */
    private AudioManager mAudioManager = null;

    /**
     * 降低音量
     */
    public final void adjustStreamVolumeDown(int streamType) {
        if (mAudioManager != null) {
            // FLAG_SHOW_UI shows the system volume panel for each step.
            mAudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 增加音量
     */
    public final void adjustStreamVolumeUo(int streamType) {
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Logs the end, uploads the collected log, then clears the listener registration made
            // in initViewFromXML.
            saveLogToFile("phone流程结束");
            //上传日志
            LoggerProvider loggerProvider = new LoggerProvider(this, this);
            loggerProvider.commitLog("commitLog", getLogParams(logSb.toString()));

            //取消注册listener
            KangsListenerManager.getInstence().setOnIMReceiveVoipListener(null);

        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // Only the hang-up button is handled here, and it asks for confirmation instead of
            // ending the call at once.
            if (v.getId() == R.id.hand_up_before) {
                saveLogToFile("医生点击了挂断按钮。");
                closeVideo();
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}
