/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. A message command notice; the app only logs
 * that one arrived, and this stand-in never sends one.
 */
package com.yuntongxun.ecsdk.im;

/**
 * Notice of a command on a message (type only, no content in this stand-in).
 */
public class ECMessageNotify {
}
