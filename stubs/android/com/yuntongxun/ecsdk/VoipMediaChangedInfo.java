/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. A call's media route change; the app only logs
 * it, and this stand-in never reports one.
 */
package com.yuntongxun.ecsdk;

/**
 * Change of a call's media destination (type only in this stand-in).
 */
public class VoipMediaChangedInfo {
}
