/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The remote video's size change; the app
 * ignores it, and this camera-less stand-in never reports one.
 */
package com.yuntongxun.ecsdk;

/**
 * Change of the remote video's aspect (type only in this stand-in).
 */
public class VideoRatio {
}
