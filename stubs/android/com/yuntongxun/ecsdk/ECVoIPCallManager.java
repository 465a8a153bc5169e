/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. Calls are simulated (no camera, no phone
 * network): a call rings, is answered after a short delay, and is released when the app ends it.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Places and ends calls, reporting each call's events to the {@link OnVoIPListener} on the main
 * thread: ECCALL_PROCEEDING at once, ECCALL_ALERTING after {@link #ALERTING_DELAY_MS},
 * ECCALL_ANSWERED after {@link #ANSWERED_DELAY_MS}, and ECCALL_RELEASED after
 * {@link #releaseCall}.
 */
public class ECVoIPCallManager {

    /** Delay from {@link #makeCall} to the ringing event. */
    public static final long ALERTING_DELAY_MS = 500L;
    /** Delay from {@link #makeCall} to the answered event. */
    public static final long ANSWERED_DELAY_MS = 2000L;

    /** VIDEO: a video call to an IM user; DIRECT: a call to a phone number. */
    public enum CallType {
        VIDEO, DIRECT
    }

    /** The stages of a call, in the order they are reported. */
    public enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED
    }

    /** One event of a call. */
    public static class VoIPCall {
        public String callId;
        public CallType callType;
        public ECCallState callState;
        /** Failure reason code for ECCALL_FAILED, 0 otherwise. */
        public int reason;
    }

    /** Receives call events. */
    public interface OnVoIPListener {
        void onDtmfReceived(String callId, char dtmf);

        void onCallEvents(VoIPCall voipCall);

        void onVideoRatioChanged(VideoRatio videoRatio);

        void onMediaDestinationChanged(VoipMediaChangedInfo mediaChangedInfo);

        void onSwitchCallMediaTypeRequest(String callId, CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, CallType callType);
    }

    /** A call in progress: its type and the handler holding its pending events. */
    private static final class ActiveCall {
        final CallType type;
        final Handler handler;

        ActiveCall(CallType type, Handler handler) {
            this.type = type;
            this.handler = handler;
        }
    }

    private volatile OnVoIPListener listener;
    private final Map<String, ActiveCall> calls = new HashMap<String, ActiveCall>();
    private int callCount;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /**
     * Places a call to an IM user (VIDEO) or a phone number (DIRECT).
     *
     * @return the new call's id, or null when the number is empty (no call, no events)
     */
    public synchronized String makeCall(CallType type, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        callCount++;
        String callId = System.currentTimeMillis() + "-" + callCount;
        Handler handler = ECDevice.mainHandler();
        calls.put(callId, new ActiveCall(type, handler));
        handler.post(event(callId, type, ECCallState.ECCALL_PROCEEDING));
        handler.postDelayed(event(callId, type, ECCallState.ECCALL_ALERTING), ALERTING_DELAY_MS);
        handler.postDelayed(event(callId, type, ECCallState.ECCALL_ANSWERED), ANSWERED_DELAY_MS);
        return callId;
    }

    /** Ends a call: pending events are dropped and ECCALL_RELEASED is reported. Unknown ids are ignored. */
    public synchronized void releaseCall(String callId) {
        ActiveCall call = calls.remove(callId);
        if (call == null) {
            return;
        }
        call.handler.removeCallbacksAndMessages(null);
        call.handler.post(event(callId, call.type, ECCallState.ECCALL_RELEASED));
    }

    /** Drops every call and the listener (used by {@link ECDevice#unInitial()}). */
    synchronized void reset() {
        for (ActiveCall call : calls.values()) {
            call.handler.removeCallbacksAndMessages(null);
        }
        calls.clear();
        listener = null;
    }

    private Runnable event(final String callId, final CallType type, final ECCallState state) {
        return new Runnable() {
            @Override
            public void run() {
                OnVoIPListener current = listener;
                if (current != null) {
                    VoIPCall call = new VoIPCall();
                    call.callId = callId;
                    call.callType = type;
                    call.callState = state;
                    current.onCallEvents(call);
                }
            }
        };
    }
}
