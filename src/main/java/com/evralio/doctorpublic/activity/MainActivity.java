/*
 * Hosts four tab fragments in a pager whose swiping can be locked, and keeps the tab highlight,
 * the home tab text and an IM status banner in step with callbacks. initData registers this
 * activity as three listeners on the shared listener manager and logs in to IM with fields from
 * UserInfo; onDestroy clears those registrations before the base teardown. Tab taps and page
 * changes both end in selectTab, so the highlight follows the current page.
 */
package com.evralio.doctorpublic.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.fragment.ChatFragment;
import com.evralio.doctorpublic.fragment.HomePageFragment;
import com.evralio.doctorpublic.fragment.MemberFragment;
import com.evralio.doctorpublic.fragment.MyFragment;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.doctorpublic.listener.HomeViewPagerScrollListener;
import com.evralio.doctorpublic.listener.OnIMConnectStateListener;
import com.evralio.doctorpublic.listener.UpdateTipsTimeListener;
import com.evralio.doctorpublic.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：首页、会话、患者、我的四个标签。账号未审核通过时不能左右滑动切换。
 */
public class MainActivity extends BaseDoctorActivity implements HomeViewPagerScrollListener,
        UpdateTipsTimeListener, OnIMConnectStateListener {
    /**
     * Instance of the nested pager class below; canScroll writes its scrollable flag directly.
     */
    private MainViewPager vp_main;
    private TextView tv_im_state;
    private TextView[] tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        vp_main = F(R.id.vp_main);
        tv_im_state = F(R.id.tv_im_state);
        // The order of this array must match the order in which the fragments are added below,
        // because a tab's index is used as the pager position.
        tabs = new TextView[]{F(R.id.tv_tab_home), F(R.id.tv_tab_chat), F(R.id.tv_tab_member), F(R.id.tv_tab_my)};
        List<Fragment> mData = new ArrayList<>();
        mData.add(new HomePageFragment());
        mData.add(new ChatFragment());
        mData.add(new MemberFragment());
        mData.add(new MyFragment());
        // 四个页面都保持存活：我的页面刷新审核状态，首页维持倒计时
        vp_main.setOffscreenPageLimit(3);
        vp_main.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), mData));
    }

    @Override
    public void initData() throws Exception {
        DoctorPublicListenerManager.getIntence().setOnHomeViewPagerScrollListener(this);
        DoctorPublicListenerManager.getIntence().setUpdateTipsTimeListener(this);
        DoctorPublicListenerManager.getIntence().setOnIMConnectStateListener(this);
        // Swiping is enabled only when usable is exactly "T"; any other value, including null,
        // locks the pager.
        canScroll("T".equals(UserInfo.getInstance().getUsable()));
        // Runs on every creation of this activity, using the user id, app key and token currently
        // held by UserInfo.
        IMUtil.imLogin(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getAppKey(), UserInfo.getInstance().getAppToken());
    }

    @Override
    public void fillView() throws Exception {
        // Highlights the first tab directly, since the pager starts on page 0 and the page
        // listener is only added afterwards in initListener.
        selectTab(0);
    }

    @Override
    public void initListener() throws Exception {
        for (TextView tab : tabs) {
            C(tab);
        }
        vp_main.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        // Matches the clicked view by identity against the tab array. setCurrentItem is not
        // blocked by the touch lock, so tabs still switch pages when swiping is off;
        // onPageSelected then updates the highlight.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                vp_main.setCurrentItem(i, false);
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            // Sets both the selected state and the text colour for every tab, so exactly one tab,
            // the one at position, looks active.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.fragment_title_color : R.color.text_default_color));
        }
    }

    @Override
    public void canScroll(boolean b) {
        // Takes effect on the next touch event, because the pager checks the flag in both touch
        // methods.
        vp_main.scrollable = b;
    }

    /**
     * The home tab reads "首页" alone when tipsTime is empty or "00:00"; for "12:30" it reads "首页
     * 12:30".
     */
    @Override
    public void onUpdateTipsTime(String tipsTime) {
        // "00:00" 表示没有待就诊的患者
        tabs[0].setText(TextUtils.isEmpty(tipsTime) || "00:00".equals(tipsTime) ? "首页" : "首页 " + tipsTime);
    }

    @Override
    public void onIMConnectState(int what) {
        // Only state 2 shows the banner; every other value hides it.
        tv_im_state.setVisibility(what == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Clearing the three registrations keeps the manager from calling back into a destroyed
        // activity.
        DoctorPublicListenerManager.getIntence().setOnHomeViewPagerScrollListener(null);
        DoctorPublicListenerManager.getIntence().setUpdateTipsTimeListener(null);
        DoctorPublicListenerManager.getIntence().setOnIMConnectStateListener(null);
        super.onDestroy();
    }

    /**
     * 可以锁定左右滑动的ViewPager
     */
    public static class MainViewPager extends ViewPager {
        /**
         * Starts as true, so the pager swipes until canScroll(false) is called.
         */
        boolean scrollable = true;

        public MainViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When locked, the check short-circuits before super is called, so the pager neither
            // takes touches away from its children nor drags pages.
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }
}
