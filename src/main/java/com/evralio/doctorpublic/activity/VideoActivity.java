/*
 * Runs one outgoing video call from the doctor to a patient through the VoIP SDK, and can swap it
 * for a direct phone call to the patient's number. Intent extras are read and views bound in
 * initViewFromXML, and fillView checks the patient's online state and then places the video call.
 * SDK state events come back through onCallEvents, which sends them to videoCallEvents or
 * directCallEvent by call type. Ending states post a delayed CLOSE_PAGE to mHandler, which either
 * dials the phone (isCallTel set) or finishes the page. Every step is appended to an in-memory log
 * that onDestroy submits once.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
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
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoActivity extends BaseDoctorActivity implements OnIMReceiveVoipListener {

    private static final String TAG = "videoActivity";
    /**
     * In-memory session log. Each saveLogToFile call appends one line, and the whole text is
     * submitted once in onDestroy.
     */
    private StringBuffer logSb = new StringBuffer();

    /* 患者id */
    private String userId = null;
    /* 患者的昵称 */
    private String userNickName = null;
    /**
     * Avatar object id from the "headId" extra, or -1 when the extra is absent.
     * queryPatientMessage sends it as objectID.
     */
    private long headId;
    /* 患者的手机号码 */
    private String tel = null;
    /* 显示患者的昵称 */
    private TextView userName = null;
    /* 显示患者的头像 */
    private CircleImageView userAvatar = null;
    /* 拨打状态 */
    private TextView pageStatusMessage = null;
    /* 连接中的容器 */
    private View connectionLayout = null;
    /* 视频中的容器 */
    private View videoLayout = null;
    /* 对方的视频View */
    private ECOpenGlView mVideoView = null;
    /* 当前本地视频View */
    private ECOpenGlView mLocalVideoView = null;
    /* 切换免提按钮 */
    private ImageView mIsSpeakerphone = null;
    /* 切换前后摄像头按钮 */
    private View mCameraSwitch = null;

    /**
     * Id returned by makeCall for the current video or phone call. Empty means the SDK started no
     * call. It is released on hang-up, release events, logout and destroy, and onDownLine sets it
     * to null.
     */
    private String mCurrentCallId = null;
    /**
     * Set when the doctor chooses the phone instead of video. While it is set, CLOSE_PAGE dials
     * the phone rather than closing the page. It is cleared on phone failure, phone release and
     * confirmed hang-up, so the next CLOSE_PAGE finishes the page.
     */
    private AtomicBoolean isCallTel = new AtomicBoolean(false);
    /* 摄像头的数量 */
    private int numberOfCameras = 0;
    /**
     * Capability index passed to selectCamera. It stays 0 until comportCapbilityIndex finds a
     * 352x288 entry, and it is never reset, so a later search with no match keeps the earlier
     * value.
     */
    private int mCameraCapbilityIndex = 0;

    /**
     * Position in cameraInfos of the camera now selected, cycled by the switch button.
     */
    private int cameraCurrentlyLocked = 0;
    private CameraInfo[] cameraInfos = null;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Delay before CLOSE_PAGE is handled, so the last status message stays on screen for 3
     * seconds.
     */
    private static final long HANDLER_DELAY_MILLIS = 3000L;
    private static final int CLOSE_PAGE = -2;

    private AudioManager mAudioManager = null;

    private ExitNetPhoneDialog closeVideoDialig = null;


    /**
     * Created with the no-argument constructor during field initialisation, so it uses the looper
     * of the thread that builds the activity. Only CLOSE_PAGE is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_PAGE:
                    // A set flag means the video call ended because the doctor picked the phone,
                    // so the page stays and the direct call starts. When that call ends it posts
                    // CLOSE_PAGE again with the flag cleared.
                    if (isCallTel.get()) {
                        callTel();
                    } else {
                        saveLogToFile("音视频通话结束：" + mCurrentCallId);
                        // RESULT_OK is returned on every close through this path, including after
                        // call failures.
                        setResult(RESULT_OK);
                        finishActivity();
                    }
                    break;
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Registered first so SDK call events reach onCallEvents. onDestroy detaches it again.
        KangsListenerManager.getInstence().setOnIMReceiveVoipListener(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        saveLogToFile("VA流程开启");
        userId = getIntent().getStringExtra("userId");
        userNickName = getIntent().getStringExtra("userNickName");
        headId = getIntent().getLongExtra("headId",-1);
        tel = getIntent().getStringExtra("tel");
        saveLogToFile("手机型号：" + Build.MANUFACTURER + " | " + Build.MODEL);
        saveLogToFile("操作系统版本号：" + Build.VERSION.RELEASE);
        saveLogToFile(UserInfo.getInstance().getRealName() + "医生 开始和 " + userNickName + "视频   视频开始时间是" + sf.format(new Date(System.currentTimeMillis())));
        // Only the doctor's ids are logged. The token is masked.
        saveLogToFile("医生信息如下：\nuserId:" + UserInfo.getInstance().getUserId() + "\nAPP_KEY:" + UserInfo.getInstance().getAppKey() + "\nAPP_TOKEN:******" + "\n");
        saveLogToFile("患者信息如下：\n姓名:" + userNickName + "\nuserId:" + userId + "\n电话:" + tel);
        // Loudspeaker is switched on before any call is placed.
        ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
        saveLogToFile("开始初始化控件");
        mCameraSwitch = F(R.id.mCameraSwitch);
        connectionLayout = F(R.id.connectionLayout);
        videoLayout = F(R.id.videoLayout);
        userName = F(R.id.userName);
        userAvatar = F(R.id.userAvatar);
        pageStatusMessage = F(R.id.pageStatusMessage);
        mIsSpeakerphone = F(R.id.mIsSpeakerphone);
        mVideoView = F(R.id.mVideoView);
        // Remote and local views both crop to fill their area. The remote one renders the peer's
        // stream and the local one the camera preview.
        mVideoView.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
        mVideoView.setAspectMode(ECOpenGlView.AspectMode.CROP);

        mLocalVideoView = F(R.id.mLocalVideoView);
        mLocalVideoView.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
        mLocalVideoView.setAspectMode(ECOpenGlView.AspectMode.CROP);
    }

    @Override
    public void initData() throws Exception {
    }

    @Override
    public void fillView() throws Exception {
        saveLogToFile("设置监听完成，开始设置患者信息到页面");
        queryPatientMessage();
        saveLogToFile("设置患者信息到页面完成， 开始发起视频。");
        // Asynchronous state query for the single patient id. Its result only decides whether a
        // call is attempted at all.
        ECDevice.getUsersState(new String[]{userId}, new ECDevice.OnGetUsersStateListener() {
            @Override
            public void onGetUsersState(ECError ecError, ECUserState... ecUserStates) {
                try {

                    // Code 200 is success. The call is placed whether the patient is online or
                    // offline. Any other code, or any exception here (for example a null error or
                    // an empty state array), shows a toast and finishes without setting a result.
                    if (ecError.errorCode == 200) {
                        //errorCode为200，查询成功
                        if (ecUserStates[0].isOnline()) {
                            //对方在线，发起视频
                            callVideo();
                        } else {
                            //对方离线，仍然发起视频
                            MLog.e("userLineDebug", "用户不在线");
                            callVideo();
                        }
                    } else {
                        //查询失败，提示错误信息
                        showToast("操作失败，请稍后重试。");
                        finishActivity();
                    }
                } catch (Exception e) {
                    exception(e);
                    showToast("操作失败，请稍后重试。");
                    finishActivity();
                }
            }
        });
    }

    @Override
    public void initListener() throws Exception {
        saveLogToFile("初始化控件完成，开始设置监听。");
        C(R.id.mCancelVideoOrVoice);
        C(R.id.callTellBtn);
        C(R.id.mCanCelVideo);
        C(mCameraSwitch);
        C(mIsSpeakerphone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_layout;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return this.getPackageName();
    }

    /**
     * 发起视频通话。
     */
    private void callVideo() throws Exception {
        /* 给本地与对方的视频View绑定 */
        ECDevice.getECVoIPSetupManager().setVideoView(mVideoView, mLocalVideoView);

        /* 获取所有的摄像头的信息 */
        cameraInfos = ECDevice.getECVoIPSetupManager().getCameraInfos();
        // A null camera list leaves numberOfCameras at 0, so the loop below is skipped.
        if (cameraInfos != null) {
            numberOfCameras = cameraInfos.length;
        }
        // Matches on the camera's own index field, not its array position. Only the camera with
        // index 1 has its capabilities searched.
        for (int i = 0; i < numberOfCameras; i++) {
            /* 按前置摄像头的能力选择分辨率 */
            if (cameraInfos[i].index == 1) {
                comportCapbilityIndex(cameraInfos[i].caps);
            }
        }
        saveLogToFile("启动视频");
        // makeCall returns the id synchronously. An empty id means no call started, so no state
        // events will follow, and the page closes itself after the delay.
        mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VIDEO, userId);
        logE("视频电话的CallId：" + mCurrentCallId);
        if (TextUtils.isEmpty(mCurrentCallId)) {
            saveLogToFile("启动视频失败，返回的CALL_ID是空。");
            pageStatusMessage.setText("呼叫失败，请稍后再拨···");
            mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
        } else {
            saveLogToFile("启动视频成功，返回的CALL_ID是" + mCurrentCallId);
            pageStatusMessage.setText("正在呼叫对方，请稍候...");
        }
    }

    private void callTel() {
        // Caller display info is set on the setup manager before the direct call is dialed.
        VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();
        mUserInfo.setNickName("云医通");
        mUserInfo.setPhoneNumber("95000000");
        ECVoIPSetupManager mECVoIPSetupManager = ECDevice.getECVoIPSetupManager();
        mECVoIPSetupManager.setVoIPCallUserInfo(mUserInfo);
        logE("开始拨打电话：" + tel);
        mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.DIRECT, tel);
        if (TextUtils.isEmpty(mCurrentCallId)) {
            // Cleared on failure so the delayed CLOSE_PAGE finishes the page instead of trying to
            // dial again.
            isCallTel.set(false);
            saveLogToFile("医生拨打电话失败，返回的CALL_ID是空。");
            pageStatusMessage.setText("呼叫失败，请稍后再拨···");
            mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
        } else {
            saveLogToFile("医生拨打电话成功，返回的CALL_ID是" + mCurrentCallId);
            pageStatusMessage.setText("云医通平台呼叫患者中...");
        }
    }

    /**
     * 解析拨打电话的状态。
     *
     * @param voipCall 此参数包含所有的状态信息。
     */
    private void directCallEvent(ECVoIPCallManager.VoIPCall voipCall) {
        // States for the direct phone call. Only FAILED and RELEASED end the page, each by posting
        // CLOSE_PAGE.
        switch (voipCall.callState) {
            case ECCALL_PROCEEDING:
                logE("呼叫中");
                saveLogToFile("电话正在拨打中...");
                pageStatusMessage.setText("云医通平台呼叫患者中...");
                break;
            case ECCALL_ALERTING:
                logE("对方振铃");
                saveLogToFile("拨打电话成功，等待对方接听....");
                pageStatusMessage.setText("电话已接通等待对方接听");
                break;
            case ECCALL_ANSWERED:
                logE(" John接受了呼叫应答");
                saveLogToFile("拨打电话成功，对方已接听。");
                pageStatusMessage.setText("通话中···");

                break;
            case ECCALL_FAILED:
                logE("呼叫失败");
                // Cleared so the posted CLOSE_PAGE closes the page rather than redialing.
                isCallTel.set(false);
                String failedMessage = null;
                if (BaseDoctorApplication.getInstance().getDevMode()) {
                    // CallFailReason maps the SDK reason code to a string resource. In dev mode
                    // the raw code is appended, giving text like "<message> : 175404".
                    failedMessage = getResources().getString(CallFailReason.getCallFailReason(voipCall.reason)) + " : " + voipCall.reason;
                } else {
                    failedMessage = getResources().getString(CallFailReason.getCallFailReason(voipCall.reason));
                }
                saveLogToFile("拨打电话失败   失败信息    MSG:" + failedMessage);
                pageStatusMessage.setText(failedMessage);
                mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
                break;
            case ECCALL_RELEASED:
                logE("结束当前通话");
                // The status text depends on the flag, which is still set after callTel succeeds.
                // The flag is cleared right after, so the CLOSE_PAGE posted below always finishes
                // the page.
                if (isCallTel.get()) {
                    pageStatusMessage.setText("视频挂断中");
                } else {
                    pageStatusMessage.setText("通话结束");
                }
                saveLogToFile("结束电话沟通");
                ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
                isCallTel.set(false);
                mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
                break;
        }
    }

    /**
     * 接收视频通话状态。通话最初为呼叫请求(ECCALL_PROCEEDING),之后对方振铃(ECCALL_ALERTING),
     * 接着对方接受了呼叫应答(ECCALL_ANSWERED),表明通话实际已进行。然后可以通话,直至任何一方释放通话(ECCALL_RELEASED)。
     *
     * @param voipCall 状态和参数说明
     *                 {@link ECVoIPCallManager.VoIPCall}
     */
    private void videoCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
        // States for the video call. FAILED and RELEASED post CLOSE_PAGE without touching
        // isCallTel, so if the doctor pressed the phone button, the handler dials instead of
        // closing.
        switch (voipCall.callState) {
            case ECCALL_PROCEEDING:
                logE("呼叫中");
                saveLogToFile("视频正在呼叫中");
                pageStatusMessage.setText("正在呼叫对方，请稍候...");
                break;
            case ECCALL_ALERTING:
                logE("对方振铃");
                saveLogToFile("视频连接成功，等待对方接听...");
                pageStatusMessage.setText("连接成功，等待对方接听...");
                break;
            case ECCALL_ANSWERED:
                logE("对方已应答");
                saveLogToFile("视频连接成功，对方已接听");
                // The connecting panel is swapped for the video panel only once the peer answers.
                connectionLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                enableLoudSpeaker(true);// 默认启用扬声播放
                break;
            case ECCALL_FAILED:
                logE("呼叫失败");
                String failedMessage = null;
                if (BaseDoctorApplication.getInstance().getDevMode()) {
                    failedMessage = getResources().getString(CallFailReason.getCallFailReason(voipCall.reason)) + " : " + voipCall.reason;
                } else {
                    failedMessage = getResources().getString(CallFailReason.getCallFailReason(voipCall.reason));
                }
                saveLogToFile("视频连接失败 失败信息    MSG:" + failedMessage);
                pageStatusMessage.setText(failedMessage);
                mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
                break;
            case ECCALL_RELEASED:
                logE("结束当前通话");
                saveLogToFile("视频通话结束");
                pageStatusMessage.setText("通话结束");
                // When the phone button caused this release, isCallTel is still set. The
                // CLOSE_PAGE handled 3 seconds later then calls callTel.
                ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
                mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
                break;
        }
    }

    /**
     * 切换扬声播放状态。
     */
    private void swithSpeakerphone() {
        // The toggle reads the SDK's current speaker state, not the button icon, so both stay in
        // step even after the SDK changes it.
        enableLoudSpeaker(!ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
    }

    /**
     * 设置扬声播放状态，并更新免提按钮图标。
     *
     * @param enable true 打开扬声；false 关闭扬声
     */
    private void enableLoudSpeaker(boolean enable) {
        // The SDK is called only when its state differs from the request. The icon is updated in
        // both cases.
        if (enable) {
            if (!ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus()) {
                // 禁止使用听筒
                ECDevice.getECVoIPSetupManager().enableLoudSpeaker(enable);
            }
            mIsSpeakerphone.setImageResource(R.drawable.handsfree_select_icon);
        } else {
            if (ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus()) {
                // 启用听筒
                ECDevice.getECVoIPSetupManager().enableLoudSpeaker(enable);
            }
            mIsSpeakerphone.setImageResource(R.drawable.handsfree_icon);
        }
    }

    /**
     * 显示患者昵称并加载患者头像。
     */
    private void queryPatientMessage() {
        // An empty or missing nickname shows "未知".
        userName.setText(TextUtils.isEmpty(userNickName) ? "未知" : userNickName);
        // The request signature is built from the secret key and current system time. The URL
        // carries the app id (A), signature (S), user token (T) and objectID. With no headId
        // extra, objectID is -1.
        String secret = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secret + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + headId;
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, userAvatar, url);
    }

    /**
     * 接收通话状态，按通话类型分发给视频通话或落地电话的处理。
     *
     * @param voipCall 状态和参数说明
     *                 {@link ECVoIPCallManager.VoIPCall}
     */
    @Override
    public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
        // Null events are logged and dropped.
        if (voipCall == null) {
            logE("状态 vooipCall 是空。");
            return;
        }

        // Dispatch is by call type. Any type other than VIDEO or DIRECT is only logged.
        if (voipCall.callType == ECVoIPCallManager.CallType.VIDEO) {
            logE("开始解析视频通话的状态");
            videoCallEvents(voipCall);
        } else if (voipCall.callType == ECVoIPCallManager.CallType.DIRECT) {
            logE("开始解析落地电话的状态");
            directCallEvent(voipCall);
        } else {
            logE("位置的通话状态");
        }
    }


    /**
     * 接收视频会话屏幕比例变化，此处不做处理。
     */
    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detach first so that call events no longer reach this finishing activity; a close
            // still queued is dropped and a call still live released.
            KangsListenerManager.getInstence().setOnIMReceiveVoipListener(null);
            mHandler.removeMessages(CLOSE_PAGE);
            if (!TextUtils.isEmpty(mCurrentCallId)) {
                ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
            }
            saveLogToFile("VA流程结束");
            // Sends the whole session buffer, including the closing line above, as a single log
            // submission.
            LoggerProvider loggerProvider = new LoggerProvider(this, this);
            loggerProvider.commitLog("commitLog", getLogParams(logSb.toString()));
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Despite the name, nothing is written to a file here. The line plus a newline goes into logSb
     * until onDestroy sends it.
     */
    private void saveLogToFile(final String log) {
        try {
            logSb.append(log);
            logSb.append("\n");
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 调整音量 down
     *
     * @param streamType The stream type to adjust. One of {@link AudioManager#STREAM_VOICE_CALL},
     *                   {@link AudioManager#STREAM_SYSTEM}, {@link AudioManager#STREAM_RING},
     *                   {@link AudioManager#STREAM_MUSIC} or {@link AudioManager#STREAM_ALARM}
     */
    public final void adjustStreamVolumeDown(int streamType) {
        // mAudioManager is set in initViewFromXML. Before that, a volume key does nothing.
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 调整音量 up
     *
     * @param streamType The stream type to adjust. One of {@link AudioManager#STREAM_VOICE_CALL},
     *                   {@link AudioManager#STREAM_SYSTEM}, {@link AudioManager#STREAM_RING},
     *                   {@link AudioManager#STREAM_MUSIC} or {@link AudioManager#STREAM_ALARM}
     */
    public final void adjustStreamVolumeUo(int streamType) {
        if (mAudioManager != null) {
            // FLAG_SHOW_UI makes the system volume panel appear for each step.
            mAudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onDownLine() {
        // The call is released and the id cleared, so onDestroy does not release it again. A later
        // hang-up confirmation then posts CLOSE_PAGE directly.
        super.onDownLine();
        saveLogToFile("医生在进行音视频的过程中，收到被踢下线的通知。");
        if (!TextUtils.isEmpty(mCurrentCallId)) {
            ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
            mCurrentCallId = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the page directly. It opens the hang-up confirmation, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveLogToFile("医生点击了手机返回按钮(试图放弃视频/电话)");
            closeVideo();
            return true;
        } else {
            // Volume keys adjust the SDK's stream type rather than the default stream. Returning
            // true keeps the system from adjusting as well.
            int streamType = ECDevice.getECVoIPSetupManager().getStreamType();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                adjustStreamVolumeDown(streamType);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                adjustStreamVolumeUo(streamType);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeVideo() {
        // The dialog and its listener are built once and reused on later back presses or hang-up
        // taps.
        if (closeVideoDialig == null) {
            closeVideoDialig = new ExitNetPhoneDialog(this);
            closeVideoDialig.setOnClickConfirmListener(new ExitNetPhoneDialog.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    // Cleared before the release, so the RELEASED event's CLOSE_PAGE closes the
                    // page instead of dialing the phone.
                    isCallTel.set(false);
                    connectionLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                    closeVideoDialig.dismiss();
                    pageStatusMessage.setText("通话已挂断");
                    saveLogToFile("医生确定挂断 视频/电话   CurrentCallId：" + mCurrentCallId);
                    // With a live id, the release produces a RELEASED event that posts CLOSE_PAGE
                    // itself. Without one no event will arrive, so CLOSE_PAGE is posted here.
                    if (!TextUtils.isEmpty(mCurrentCallId)) {
                        ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
                    } else {
                        mHandler.sendEmptyMessageDelayed(CLOSE_PAGE, HANDLER_DELAY_MILLIS);
                    }
                }
            });
        }
        closeVideoDialig.show();
    }

    /**
     * 在摄像头能力中查找 101376 像素（352x288）的分辨率序号。
     */
    private void comportCapbilityIndex(CameraCapability[] caps) {
        // Area is stored per capability index, skipping entries whose index is outside the array.
        // The lowest index whose area is 101376 (352x288) is then chosen. Example: index 0 at
        // 640x480 (307200) and index 1 at 352x288 gives index 1. Null caps change nothing.
        if (caps != null) {
            int[] sizeReal = new int[caps.length];
            int[] sizeTemp = new int[caps.length];
            int i = 0;
            for (CameraCapability cap : caps) {
                if (cap.index < sizeReal.length) {
                    sizeReal[cap.index] = cap.width * cap.height;
                }
            }
            System.arraycopy(sizeReal, 0, sizeTemp, 0, caps.length);
            Arrays.sort(sizeTemp);

            for (i = 0; i < caps.length; i++) {
                if (sizeReal[i] == 101376) {
                    mCameraCapbilityIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.mCancelVideoOrVoice) {
                saveLogToFile("医生点击了挂断按钮(此按钮，是还未接通视频页面的挂断按钮)");
                closeVideo();
            } else if (v.getId() == R.id.mCanCelVideo) {
                saveLogToFile("医生点击了挂断按钮(此时视频已经接通)");
                closeVideo();
            } else if (v.getId() == R.id.callTellBtn) {
                saveLogToFile("医生选择了拨打电话（放弃视频，选择电话沟通）");
                // The phone is not dialed here. Releasing the video call leads to its RELEASED
                // event, whose delayed CLOSE_PAGE sees the flag and calls callTel.
                isCallTel.set(true);
                if (!TextUtils.isEmpty(mCurrentCallId)) {
                    ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
                }
            } else if (v.getId() == R.id.mIsSpeakerphone) {
                saveLogToFile("医生点击了免提切换按钮");
                swithSpeakerphone();
            } else if (v.getId() == R.id.mCameraSwitch) {
                saveLogToFile("医生点击了前后摄像头切换按钮");
                // The button is disabled while the camera is switched, then re-enabled after
                // selectCamera returns.
                mCameraSwitch.setEnabled(false);
                // Cycles through the cameras. With two cameras the index goes 0 → 1 → 0.
                cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
                comportCapbilityIndex(cameraInfos[cameraCurrentlyLocked].caps);
                // Passes the new camera position and the capability index just searched for it. If
                // that camera has no 352x288 entry, the previous index is reused.
                ECDevice.getECVoIPSetupManager().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15, ECVoIPSetupManager.Rotate.ROTATE_AUTO, false);
                mCameraSwitch.setEnabled(true);
            }
        } catch (Exception e) {
            // An exception from any branch is passed to exception() and the page stays open.
            exception(e);
        }
    }


    private void logE(String log) {
        // Written only to MLog at error level under TAG. It is not added to logSb, so it is not
        // part of the submitted session log.
        MLog.e(TAG, log);
    }

}
