/*
 * Shows a three-tab header over a ViewPager of MyMemberFragment, SingleVisitFragment and
 * FocusMemberFragment, with a cursor image that slides under the chosen tab. The three cursor
 * offsets are computed once from the screen width and the cursor's layout width. A swipe (through
 * onPageSelected) and a tab click (through onButtonClick) both animate the cursor from nowX to the
 * target offset, then store that offset in nowX. The img_men_zhen button opens MenZhenActivity.
 */
package com.evralio.doctorpublic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.kangscore.view.DepthPageTransformer;

import java.util.LinkedList;
import java.util.List;

/**
 * 患者列表FRAGMENT
 */
public class MemberFragment extends BaseDoctorFragment {
    /**
     * Page indices, matching the order in which the child fragments are added.
     */
    public static final int PAGER_1 = 0;
    public static final int PAGER_2 = 1;
    public static final int PAGER_3 = 2;
    private TextView tv_recently_chat;//预约
    private TextView tv_group_list;//问诊记录
    private TextView tv_evaluate;//即时问诊
    private ViewPager vp_viewpager;
    /**
     * 游标
     */
    private ImageView iv_fragment_scoller_line;
    private ImageView img_fragment_title_message;
    private ImageView img_men_zhen;

    private int one, tow, three;//游标在各页签下的偏移量
    /**
     * Offset at which the cursor is currently drawn; each new animation starts from it.
     */
    private int nowX;

    /**
     * The order here sets the page order: indices 0, 1 and 2 match PAGER_1 to PAGER_3.
     */
    private List<Fragment> arrayListFragment = new LinkedList<Fragment>();

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        img_fragment_title_message = (ImageView) getView().findViewById(R.id.img_fragment_title_message);
        img_men_zhen = (ImageView) getView().findViewById(R.id.img_men_zhen);
        tv_recently_chat = (TextView) getView().findViewById(R.id.tv_recently_chat);
        iv_fragment_scoller_line = (ImageView) getView().findViewById(R.id.iv_fragment_scoller_line);
        tv_group_list = (TextView) getView().findViewById(R.id.tv_group_list);
        tv_evaluate = (TextView) getView().findViewById(R.id.tv_evaluate);
        vp_viewpager = (ViewPager) getView().findViewById(R.id.vp_member);
        // The true argument makes the pager draw its pages in reverse drawing order.
        vp_viewpager.setPageTransformer(true, new DepthPageTransformer());
        arrayListFragment.add(new MyMemberFragment());//预约
        arrayListFragment.add(new SingleVisitFragment());//问诊记录
        arrayListFragment.add(new FocusMemberFragment());//会诊
        // A limit equal to the page count, here 3, keeps all child fragments alive instead of
        // recreating them when they are swiped away.
        vp_viewpager.setOffscreenPageLimit(arrayListFragment.size());
        // Uses the child fragment manager because the pages are nested inside this fragment.
        vp_viewpager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), arrayListFragment));

        vp_viewpager.setCurrentItem(PAGER_1);

        // Layout width in pixels. The arithmetic below needs a fixed width, since MATCH_PARENT and
        // WRAP_CONTENT read as -1 and -2.
        int bottomLineWidth = iv_fragment_scoller_line.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Centres the cursor in each third of the screen using integer division. For example,
        // screenW 1080 and a 120 px cursor give one = 120, tow = 480 and three = 840.
        one = (screenW / 3 - bottomLineWidth) / 2;
        tow = screenW / 3 + one;
        three = screenW / 3 * 2 + one;

        // TranslateAnimation does not move the view itself. setFillAfter keeps the cursor drawn at
        // the end position, here under the first tab, where nowX now stands too.
        TranslateAnimation animation = new TranslateAnimation(tow, one, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        iv_fragment_scoller_line.startAnimation(animation);
        nowX = one;

        // Swipes arrive here, and the cursor follows the selected page.
        vp_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Animation animation = null;
                try {
                    if (position == PAGER_1) {
                        // Each branch animates from the stored offset and then records the target,
                        // so the next animation starts where this one ends.
                        animation = new TranslateAnimation(nowX, one, 0, 0);
                        nowX = one;
                    } else if (position == PAGER_2) {
                        animation = new TranslateAnimation(nowX, tow, 0, 0);
                        nowX = tow;
                    } else if (position == PAGER_3) {
                        animation = new TranslateAnimation(nowX, three, 0, 0);
                        nowX = three;
                    }

                    // Positions outside 0..2 leave animation null. The exception that follows is passed
                    // to exception(e).
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    iv_fragment_scoller_line.startAnimation(animation);
                } catch (Exception e) {
                    exception(e);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // Registered for clicks but given no branch in onButtonClick here, so only
        // super.onButtonClick sees it.
        img_fragment_title_message.setOnClickListener(this);

        img_men_zhen.setOnClickListener(this);
        tv_recently_chat.setOnClickListener(this);
        tv_group_list.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);


    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // A tab click selects its page and animates the cursor itself, the same way
            // onPageSelected does.
            if (v.getId() == R.id.tv_recently_chat) {

                vp_viewpager.setCurrentItem(PAGER_1);
                Animation animation = new TranslateAnimation(nowX, one, 0, 0);
                nowX = one;
                animation.setFillAfter(true); //True:图片停在动画结束位置
                animation.setDuration(300);
                iv_fragment_scoller_line.startAnimation(animation);

            } else if (v.getId() == R.id.tv_group_list) {

                vp_viewpager.setCurrentItem(PAGER_2);
                Animation animation = new TranslateAnimation(nowX, tow, 0, 0);
                nowX = tow;
                animation.setFillAfter(true); //True:图片停在动画结束位置
                animation.setDuration(300);
                iv_fragment_scoller_line.startAnimation(animation);

            } else if (v.getId() == R.id.tv_evaluate) {
                vp_viewpager.setCurrentItem(PAGER_3);

                Animation animation = new TranslateAnimation(nowX, three, 0, 0);
                nowX = three;
                animation.setFillAfter(true); //True:图片停在动画结束位置
                animation.setDuration(300);
                iv_fragment_scoller_line.startAnimation(animation);
            } else if (v.getId() == R.id.img_men_zhen) {
                // The only branch that leaves this screen; it starts MenZhenActivity.
                Intent intent = new Intent(getActivity(), MenZhenActivity.class);
                startActivity(intent);

            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member;
    }


}
