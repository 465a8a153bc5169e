/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. Call settings; there is no camera and no audio
 * here, so the settings are kept but drive no device.
 */
package com.yuntongxun.ecsdk;

import android.media.AudioManager;

import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

/**
 * Call settings: ring tones, loudspeaker, video views, camera selection and caller details.
 */
public class ECVoIPSetupManager {

    /** Rotation of the captured picture. */
    public enum Rotate {
        ROTATE_AUTO
    }

    private boolean inComingRingEnabled;
    private String inComingRingUrl;
    private boolean outGoingRingEnabled;
    private String outGoingRingUrl;
    private boolean busyRingEnabled;
    private String busyRingUrl;
    private boolean loudSpeaker;
    private ECOpenGlView remoteView;
    private ECOpenGlView localView;
    private VoIPCallUserInfo callUserInfo;
    private int cameraIndex;
    private int capabilityIndex;
    private int fps;
    private Rotate rotate;

    ECVoIPSetupManager() {
    }

    public void setInComingRingUrl(boolean enabled, String url) {
        inComingRingEnabled = enabled;
        inComingRingUrl = url;
    }

    public void setOutGoingRingUrl(boolean enabled, String url) {
        outGoingRingEnabled = enabled;
        outGoingRingUrl = url;
    }

    public void setBusyRingTone(boolean enabled, String url) {
        busyRingEnabled = enabled;
        busyRingUrl = url;
    }

    public void enableLoudSpeaker(boolean enabled) {
        loudSpeaker = enabled;
    }

    /** Whether the loudspeaker was last switched on. */
    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    /** The audio stream calls play on. */
    public int getStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    /** Binds the views for the remote and the local picture. */
    public void setVideoView(ECOpenGlView remote, ECOpenGlView local) {
        remoteView = remote;
        localView = local;
    }

    /** The device's cameras: none in this stand-in. */
    public CameraInfo[] getCameraInfos() {
        return new CameraInfo[0];
    }

    /** Selects the camera, capture size and frame rate for video calls. */
    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) {
        this.cameraIndex = cameraIndex;
        this.capabilityIndex = capabilityIndex;
        this.fps = fps;
        this.rotate = rotate;
    }

    /** Caller details sent with the following calls. */
    public void setVoIPCallUserInfo(VoIPCallUserInfo userInfo) {
        callUserInfo = userInfo;
    }
}
