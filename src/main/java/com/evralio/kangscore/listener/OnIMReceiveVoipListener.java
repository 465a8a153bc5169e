package com.evralio.kangscore.listener;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

/**
 * 音视频通话事件回调，由 IMUtil 从 SDK 的 VoIP 监听转发过来。
 */
public interface OnIMReceiveVoipListener {
    /**
     * 通话状态变化
     */
    void onCallEvents(ECVoIPCallManager.VoIPCall voipCall);

    /**
     * 视频画面比例变化
     */
    void onVideoRatioChanged(VideoRatio videoRatio);
}
