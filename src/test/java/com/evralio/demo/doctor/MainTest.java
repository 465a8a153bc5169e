/*
 * Tests the main screen after login: the IM state, the four tab labels, and moving between tabs by
 * swipe and by click. The second test registers a new doctor who has not completed the profile,
 * logs in, and checks that swiping stays on Home. Tab clicks still work there, while Home's
 * actions only raise a review toast or do nothing.
 */
package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.evralio.doctorpublic.activity.ConsummateDetailActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.RegisterNewActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J8: the main screen hosts four tabs, logs into IM, and locks swiping while the account isn't approved. */
public class MainTest extends HomeTestBase {

    /** A swipe from right to left across the pager, as a finger does it. */
    private static void swipeLeft(ViewPager pager) {
        // All event times count from one base time t, so the pager sees a steady gesture.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth();
        // The finger goes down at 90% of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            // Eight moves, each 10 ms and 10% of the width apart, end at 10% (0.9 - 8 × 0.1).
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), 100, 0));
        }
        // Lifting at t + 90 finishes the 80% leftward drag, enough to move to the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        // Idles so the page animation settles before the current item is read.
        idle(1000);
    }

    @Test public void mainHostsFourTabsAndLogsIntoIm() throws Exception {
        MainActivity main = logIn("13800000001", "abc123").get();
        View root = main.getWindow().getDecorView();
        // Login must also have brought the IM connection online.
        assertEquals(ECDevice.ECDeviceState.ONLINE, ECDevice.getECDeviceOnlineState());
        // Only the prefix is checked, because the Home label may carry a countdown.
        assertTrue(text(root, R.id.tv_tab_home).startsWith("首页"));
        assertEquals("会话", text(root, R.id.tv_tab_chat));
        assertEquals("患者", text(root, R.id.tv_tab_member));
        assertEquals("我的", text(root, R.id.tv_tab_my));

        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(0, pager.getCurrentItem());
        swipeLeft(pager);
        // One swipe left moves from Home to the chat tab, and its label becomes selected.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(root.findViewById(R.id.tv_tab_chat).isSelected());
        click(main, R.id.tv_tab_my);
        // Clicking the Me tab jumps straight to index 3.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(root.findViewById(R.id.tv_tab_my).isSelected());
    }

    @Test public void unapprovedAccountCannotSwipeNorActOnHome() throws Exception {
        // a doctor who registered but hasn't completed the profile
        RegisterNewActivity reg = start(RegisterNewActivity.class);
        type(reg, R.id.et_input_tel_number, "13900000005");
        click(reg, R.id.btn_get_code);
        awaitToast("验证码已发送，请注意查收。");
        // The code is read back from the test server's last SMS to this phone.
        type(reg, R.id.et_input_code, server.lastSmsCode("13900000005"));
        type(reg, R.id.et_input_password, "pass99");
        type(reg, R.id.et_repetition_input_password, "pass99");
        click(reg, R.id.btn_register_confirm);
        // Registration leads to completing the profile, which this test never does.
        assertEquals(ConsummateDetailActivity.class.getName(), awaitNextStarted().getComponent().getClassName());

        submitLogin("13900000005", "pass99");
        Intent next = awaitNextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the started intent, because no activity runs it by itself
        // here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the Me tab learns from the profile that the account isn't approved
        await(() -> "F".equals(UserInfo.getInstance().getUsable()));
        ViewPager pager = main.findViewById(R.id.vp_main);
        swipeLeft(pager);
        // The swipe is ignored, and the pager stays on Home.
        assertEquals(0, pager.getCurrentItem());
        // the tabs still switch; Home's actions only say the account is being reviewed
        click(main, R.id.tv_tab_member);
        assertEquals(2, pager.getCurrentItem());
        home(main).findViewById(R.id.img_two_dimension_code).performClick();
        assertEquals("正在审核您的身份信息，暂时无法操作。", ShadowToast.getTextOfLatestToast());
        rows(main).get(0).findViewById(R.id.rl_members).performClick();
        // Runs pending main-looper work so that any launch the click started would already be
        // recorded.
        idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
