/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The online state of one IM user.
 */
package com.yuntongxun.ecsdk;

/**
 * Online state of one user, as reported by {@link ECDevice#getUsersState}.
 */
public class ECUserState {

    private final boolean online;

    public ECUserState(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
