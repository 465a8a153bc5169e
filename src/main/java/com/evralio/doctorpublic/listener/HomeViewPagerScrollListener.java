package com.evralio.doctorpublic.listener;

/**
 * Callback passing one boolean through canScroll; the listener manager holds one.
 */
public interface HomeViewPagerScrollListener {
    public void canScroll(boolean b);
}
