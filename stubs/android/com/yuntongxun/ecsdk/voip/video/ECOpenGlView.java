/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The video picture view; with no camera here it
 * stays a black area.
 */
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * View showing a call's remote picture or the local preview (black: no video in this stand-in).
 */
public class ECOpenGlView extends View {

    /** Which picture the view shows. */
    public enum RenderType {
        RENDER_PREVIEW, RENDER_REMOTE
    }

    /** How the picture fills the view. */
    public enum AspectMode {
        CROP
    }

    private RenderType glType;
    private AspectMode aspectMode;

    public ECOpenGlView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setGlType(RenderType glType) {
        this.glType = glType;
    }

    public void setAspectMode(AspectMode aspectMode) {
        this.aspectMode = aspectMode;
    }
}
