/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. One camera and its capture sizes.
 */
package com.yuntongxun.ecsdk;

/**
 * A camera: its index and the capture sizes it offers.
 */
public class CameraInfo {
    public int index;
    public CameraCapability[] caps;
}
