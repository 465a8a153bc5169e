/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The base type of a message's content.
 */
package com.yuntongxun.ecsdk;

/**
 * Content of an {@link ECMessage}; the only kind here is the text body
 * {@link com.yuntongxun.ecsdk.im.ECTextMessageBody}.
 */
public abstract class ECMessageBody {
}
