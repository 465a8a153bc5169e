/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. One capture size a camera offers.
 */
package com.yuntongxun.ecsdk;

/**
 * A capture size of a camera: its index in the camera's list, width and height in pixels.
 */
public class CameraCapability {
    public int index;
    public int width;
    public int height;
}
