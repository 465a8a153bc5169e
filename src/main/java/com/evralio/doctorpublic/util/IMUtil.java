/*
 * Connects the app to the Yuntongxun IM SDK and routes the SDK's events to the app's listener
 * managers. imLogin and initSdk initialize the SDK once; after that succeeds, or when it was
 * already initialized, login registers the connection, chat and VoIP callbacks, sets the ring
 * tones and submits the login parameters. Online and offline messages both pass through
 * optionECMessage, which opens the per-user chat database if needed and then either hands the
 * message to a registered listener or stores it locally. The static context is set only when
 * initSdk performs the first initialization, and the callbacks and login read it afterwards.
 */
package com.evralio.doctorpublic.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;
import com.evralio.kangscore.util.IMReceiveMessageUtil;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * IM工具类
 */
public class IMUtil {
    private static final String DEBUG_TAG = "chatDebug";

    /**
     * 存放新的离线消息数量
     */
    private static int mHistoryMsgCount = 0;

    /**
     * 上下文
     */
    private static Context context = null;

    /**
     * 登录IM
     *
     * @param context 上下文
     */
    public static void imLogin(Context context, String userId, String appKey, String appToken) {
        //进行初始化
        initSdk(context, userId, appKey, appToken);
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    public static void initSdk(Context context, final String userId, final String appKey, final String appToken) {
        // Initialization is asynchronous: login runs only from onInitialized, so the callbacks
        // below are registered only after the SDK reports success. A failed initialization is
        // logged and never leads to a login.
        if (!ECDevice.isInitialized()) {
            //保存上下文
            IMUtil.context = context;
            // 初始化SDK
            ECDevice.initial(context, new ECDevice.InitListener() {
                @Override
                public void onInitialized() {
                    MLog.e(DEBUG_TAG,"SDK初始化成功");
                    //初始化成功后登录
                    IMUtil.login(userId, appKey, appToken);
                }

                @Override
                public void onError(Exception exception) {
                    MLog.e(DEBUG_TAG, "SDK初始化失败");
                    exception.printStackTrace();
                    try {
                        // Writes the stack trace to today's log file. Any error while writing is
                        // swallowed so that the failure callback itself cannot throw.
                        LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(exception));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // In this branch the new context is not stored, so context keeps whatever the first
            // initialization saved.
            MLog.e(DEBUG_TAG,"SDK已经初始化，无需再次初始化,直接登录。");
            //已经初始化成功 直接登录
            IMUtil.login(userId, appKey, appToken);
        }
    }

    /**
     * 登陆 IM连接
     */
    private static void login(String userId, String appKey, String appToken) {
        // 设置好连接监听，用于接收通知与连接监听
        ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
            /** 连接状态回调  SDK与云通讯平台的连接状态 */
            @Override
            public void onConnect() {
                MLog.e(DEBUG_TAG, "onConnect");
            }

            /** 断开连接状态回调 */
            @Override
            public void onDisconnect(ECError ecError) {
                MLog.e(DEBUG_TAG, "onDisconnect");
            }

            /** 连接状态回调 */
            @Override
            public void onConnectState(ECDevice.ECConnectState state, ECError error) {
                // Only CONNECT_FAILED and CONNECT_SUCCESS are acted on; other states are ignored.
                // The connect-state listener gets 1 on success and 2 on a failure, but error code
                // 175004 goes to the down-line listener instead and sends no state code. Each
                // listener is checked for null at call time, so an unregistered one is simply
                // skipped.
                if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
                    if (error.errorCode == 175004) {
                        //该账号在其他设备上登录
                        MLog.e(DEBUG_TAG,"您已被踢下线：");
                        if (KangsListenerManager.getInstence().getUserDownLineListener() != null) {
                            KangsListenerManager.getInstence().getUserDownLineListener().onDownLine();
                        }

                    } else {
                        MLog.e(DEBUG_TAG,"IM账号登录失败");
                        if (DoctorPublicListenerManager.getIntence().getOnIMConnectStateListener()!=null) {
                            DoctorPublicListenerManager.getIntence().getOnIMConnectStateListener().onIMConnectState(2);
                        }
                        //连接状态失败
                    }
                } else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                    MLog.e(DEBUG_TAG,"IM登录成功");
                    if (DoctorPublicListenerManager.getIntence().getOnIMConnectStateListener()!=null) {
                        DoctorPublicListenerManager.getIntence().getOnIMConnectStateListener().onIMConnectState(1);
                    }
                    //连接成功
                }
            }
        });

        ECDevice.setOnChatReceiveListener(new OnChatReceiveListener() {
            /** 接收消息 */
            @Override
            public void OnReceivedMessage(ECMessage ecMessage) {
                MLog.e(DEBUG_TAG, "接收到新消息   "+"【SessionId:"+ecMessage.getSessionId()+"】"+"【MsgId:"+ecMessage.getMsgId()+"】"+"【FROM:"+ecMessage.getForm() +"】"+"【TO:"+ecMessage.getTo() +"】"+"【MY:"+UserInfo.getInstance().getUserId() +"】");
                // Online messages take the same path as each message in an offline batch.
                optionECMessage(ecMessage);
            }

            /** 收到新的消息命令通知 */
            @Override
            public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {
                MLog.e(DEBUG_TAG, "收到新的消息命令通知");
            }

            /** 收到新的群组通知消息 */
            @Override
            public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage ecGroupNoticeMessage) {
                MLog.e(DEBUG_TAG, "收到新的群组通知消息");
            }

            /**
             * 当前账户离线消息数量
             */
            @Override
            public void onOfflineMessageCount(int count) {
                MLog.e(DEBUG_TAG,"当前账户离线消息数量:" + count);
                // Stores the count the SDK reports so that onGetOfflineMessage can return it. For
                // example, a report of 12 makes the later request return 12; before any report it
                // returns the initial 0.
                mHistoryMsgCount = count;
            }

            /**
             * 当前账户需要获取离线消息的数量
             */
            @Override
            public int onGetOfflineMessage() {
                MLog.e(DEBUG_TAG,"当前账户需要获取离线消息的数量");
                return mHistoryMsgCount;
            }

            /**
             * 接收到离线消息回调
             */
            @Override
            public void onReceiveOfflineMessage(List<ECMessage> list) {
                MLog.e(DEBUG_TAG,"接收到离线消息回调:" + (list == null || list.isEmpty() ? "0" : list.size()));
                // A null or empty batch does nothing. Otherwise messages are processed one at a
                // time in list order.
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (ECMessage msg : list) {
                    optionECMessage(msg);
                }
            }

            /**
             * 离线消息获取完成回调
             */
            @Override
            public void onReceiveOfflineMessageCompletion() {
                // After the offline messages are delivered, a sync broadcast is sent through the
                // static context saved by initSdk's first initialization.
                MLog.e(DEBUG_TAG,"离线消息拉取完成");
                //发送同步消息广播
                context.sendBroadcast(new Intent("com.yuntongxun.kitsdk_sync_message"));
            }

            /** 个人信息版本号 */
            @Override
            public void onServicePersonVersion(int i) {
                MLog.e(DEBUG_TAG,"个人信息版本号:" + i);
            }

            /** 接收托管消息 */
            @Override
            public void onReceiveDeskMessage(ECMessage ecMessage) {
                MLog.e(DEBUG_TAG, "onReceiveDeskMessage:");
            }

            @Override
            public void onSoftVersion(String s, int i) {
                MLog.e(DEBUG_TAG, "onSoftVersion:" + i);
            }
        });


        // VoIP呼叫监听
        ECVoIPCallManager callInterface = ECDevice.getECVoIPCallManager();
        // The VoIP manager can be null, in which case no call listener is set. Only call events
        // and video ratio changes are forwarded to the registered VoIP listener; the other
        // callbacks are just logged.
        if (callInterface != null) {
            callInterface.setOnVoIPCallListener(new ECVoIPCallManager.OnVoIPListener() {

                @Override
                public void onDtmfReceived(String callid, char dtmf) {
                    MLog.e(DEBUG_TAG, "onDtmfReceived:");
                }

                @Override
                public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
                    MLog.e(DEBUG_TAG, "---------------onCallEvents:" + voipCall.callState.ordinal());
                    if (KangsListenerManager.getInstence().getOnIMReceiveVoipListener() != null) {
                        KangsListenerManager.getInstence().getOnIMReceiveVoipListener().onCallEvents(voipCall);
                    }
                }

                @Override
                public void onVideoRatioChanged(VideoRatio videoRatio) {
                    MLog.e(DEBUG_TAG, "onVideoRatioChanged:");
                    if (KangsListenerManager.getInstence().getOnIMReceiveVoipListener() != null) {
                        KangsListenerManager.getInstence().getOnIMReceiveVoipListener().onVideoRatioChanged(videoRatio);
                    }
                }

                @Override
                public void onMediaDestinationChanged(VoipMediaChangedInfo mediaChangedInfo) {
                    MLog.e(DEBUG_TAG, "onMediaDestinationChanged:");
                }

                @Override
                public void onSwitchCallMediaTypeRequest(String callid, ECVoIPCallManager.CallType callType) {
                    MLog.e(DEBUG_TAG, "onSwitchCallMediaTypeRequest:");
                }

                @Override
                public void onSwitchCallMediaTypeResponse(String callid, ECVoIPCallManager.CallType callType) {
                    MLog.e(DEBUG_TAG, "onSwitchCallMediaTypeResponse:");
                }
            });
        }

        // 设置VoIP账号的呼入\呼出铃音
        ECVoIPSetupManager voipSetupManager = ECDevice.getECVoIPSetupManager();
        // The ring tone paths point at files in the app's assets. Nothing is set when the setup
        // manager is null.
        if (voipSetupManager != null) {
            // 设置语音来电铃声
            voipSetupManager.setInComingRingUrl(true, "assets://phonering.mp3");
            // 设置去电回铃音
            voipSetupManager.setOutGoingRingUrl(true, "assets://phonering.mp3");
            // 设置被叫方忙铃音
            voipSetupManager.setBusyRingTone(true, "assets://playend.mp3");
        }

        // 设置登陆模式：首次登录强制登录，之后自动重连
        ECInitParams.LoginMode mode;
        // The flag defaults to true when absent and is set to false before the login outcome is
        // known. Only the first login while the stored preferences are kept uses FORCE_LOGIN, even
        // if that attempt fails, and every later call uses AUTO.
        if (PreferenceHelper.getInstance(context).getBoolean("is_first_login",true)) {
            mode = ECInitParams.LoginMode.FORCE_LOGIN; //首次登陆采用
            PreferenceHelper.getInstance(context).putBoolean("is_first_login",false);
            MLog.e(DEBUG_TAG, "IM开始登录模式是:强制登陆");
        } else {
            mode = ECInitParams.LoginMode.AUTO;
            MLog.e(DEBUG_TAG, "IM开始登录模式是:自动重连");
        }

        // reset clears any values left on the params object before the key, user, token, mode and
        // normal auth type are set.
        ECInitParams params = ECInitParams.createParams();
        params.reset();

        params.setAppKey(appKey);           // AppKey
        params.setUserid(userId);           // 用户名
        params.setToken(appToken);          // token
        params.setMode(mode);               //登陆模式
        params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
        MLog.e(DEBUG_TAG, "IM开始登录【相关的用户参数】"+"  userId:"+userId+"   appKey:"+appKey);
        // If validate rejects the params, login is not called and the connection listener
        // registered above gets no event from this attempt.
        if (params.validate()) {
            // 登录函数
            ECDevice.login(params);
        }
    }

    /**
     * 消息处理方法
     *
     * @param ecMessage 　消息
     */
    private static void optionECMessage(ECMessage ecMessage) {
        //数据库未初始化时按当前用户初始化
        if (!MemberChatDBManager.getInstance().isInit()) {
            // The database is opened on the first message and named "doctor_" plus the current
            // user id, so user "42" gives "doctor_42". Without a user id it stays closed and only
            // a log line is written, but the message is still routed below.
            if (UserInfo.getInstance() != null && !TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
                MemberChatDBManager.getInstance().initDB(context.getApplicationContext(), "doctor_" + UserInfo.getInstance().getUserId());
            } else {
                MLog.e("chatDebugDB", "---[IMUtil]---->没有初始化数据库");
            }
        }
        // Each message takes exactly one path. With no receive listener it is saved locally with
        // the voice cache path and 0; otherwise only the listener gets it and nothing is saved
        // here.
        if (KangsListenerManager.getInstence().getOnReceiveIMMessageListener() == null) {
            IMReceiveMessageUtil.saveMessageToLocal(ecMessage, PublicConstants.CACHE_FILE_VOICE_PATH, 0);
        } else {
            KangsListenerManager.getInstence().getOnReceiveIMMessageListener().onReceiveMessage(ecMessage);
        }
    }
}
