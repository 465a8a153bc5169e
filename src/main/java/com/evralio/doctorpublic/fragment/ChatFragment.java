/*
 * The chat home screen: three child fragments in a ViewPager, with tab labels and an underline
 * image that slides under the chosen tab. The underline's x offsets for the three tabs are worked
 * out once from the screen width. A swipe (onPageSelected) or a tab tap (onButtonClick) animates
 * the line from nowX to the target offset and then updates nowX, so each slide starts where the
 * last one stopped. The image button opens MenZhenActivity instead.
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

import java.util.ArrayList;
import java.util.List;

/**
 * <b>描述: </b>会话首页面<br/>
 */

public class ChatFragment extends BaseDoctorFragment {
    private ImageView img_men_zhen;
    private TextView tv_recently_chat;
    private TextView tv_group_list;
    private TextView tv_evaluate;
    private ViewPager vp_viewpager;
    private ImageView iv_fragment_scoller_line;
    /**
     * The x offset that centres the line under the first tab. tow and three add one and two tab
     * widths to it.
     */
    private int one;// 单个水平动画位移
    private int tow;
    private int three;
    public static final int PAGER_1 = 0;
    public static final int PAGER_2 = 1;
    public static final int PAGER_3 = 2;
    /**
     * The offset the line rests at after its last animation. fillAfter holds the view there, but
     * the animation does not move its real position, so the next slide must start from this value.
     */
    private int nowX;  //当前x轴坐标

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        img_men_zhen = (ImageView) getView().findViewById(R.id.img_men_zhen);
        tv_recently_chat = (TextView) getView().findViewById(R.id.tv_recently_chat);
        iv_fragment_scoller_line = (ImageView) getView().findViewById(R.id.iv_fragment_scoller_line);
        tv_group_list = (TextView) getView().findViewById(R.id.tv_group_list);
        tv_evaluate = (TextView) getView().findViewById(R.id.tv_evaluate);

        vp_viewpager = (ViewPager) getView().findViewById(R.id.vp_viewpager);
        vp_viewpager.setPageTransformer(true, new DepthPageTransformer());
        // A limit of 2 keeps all three child fragments alive, so moving between tabs does not
        // recreate them.
        vp_viewpager.setOffscreenPageLimit(2);
        // 初始化页面数据
        List<Fragment> mData = new ArrayList<>();
        mData.add(new SessionListFragment());
        mData.add(new ShowMsgFragment());
        mData.add(new ChatEvaluateFragment());
        vp_viewpager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), mData));
        vp_viewpager.setCurrentItem(PAGER_1);

        int fragment_scoller_line_width = iv_fragment_scoller_line.getLayoutParams().width;// 获取移动分隔线的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        one = (screenW / 3 - fragment_scoller_line_width) / 2;// 单个水平动画偏移量
        tow = screenW / 3 + one;
        three = screenW / 3 * 2 + one;

        // Slides the line from the second tab's position to the first. fillAfter keeps it there
        // once the animation ends, and nowX says so.
        TranslateAnimation animation2 = new TranslateAnimation(tow, one, 0, 0);
        animation2.setFillAfter(true);
        animation2.setDuration(300);
        iv_fragment_scoller_line.startAnimation(animation2);// 开始动画
        nowX = one;

        // 监听页面切换
        vp_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {//事件效果之所以没有每次都从0开始，是因为每次都要赋值当前x轴坐标
                try {
                    TranslateAnimation animation = null;

                    // Maps the page index to its stored offset; the PAGER_* constants are the
                    // ViewPager positions 0, 1 and 2.
                    if (position == PAGER_1) {
                            animation = new TranslateAnimation(nowX, one, 0, 0);
                            nowX = one;
                    } else if (position == PAGER_2) {
                            animation = new TranslateAnimation(nowX, tow, 0, 0);
                            nowX = tow;
                    } else if (position == PAGER_3) {
                            animation = new TranslateAnimation(nowX, three, 0, 0);
                            nowX = three;
                    }

                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    iv_fragment_scoller_line.startAnimation(animation);// 开始动画
                } catch (Exception ex) {
                    exception(ex);
                }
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
        // These are the four views whose ids onButtonClick checks.
        img_men_zhen.setOnClickListener(this);
        tv_recently_chat.setOnClickListener(this);
        tv_group_list.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
    }

    /**
     * 指定事件监听
     * @param v
     */
    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.img_men_zhen) {
                Intent intent = new Intent(getActivity(), MenZhenActivity.class);
                startActivity(intent);

            } else if (v.getId() == R.id.tv_recently_chat) { //最近聊天
                // Changes the page and starts the same slide that onPageSelected makes for this
                // position. nowX is set before the animation runs, so a tap arriving mid-slide
                // starts from the target offset.
                vp_viewpager.setCurrentItem(PAGER_1);
                TranslateAnimation animation = new TranslateAnimation(nowX, one, 0, 0);
                nowX = one;
                animation.setFillAfter(true);
                animation.setDuration(300);
                iv_fragment_scoller_line.startAnimation(animation);// 开始动画
            } else if (v.getId() == R.id.tv_group_list) { //群聊列表
                vp_viewpager.setCurrentItem(PAGER_2);
                TranslateAnimation animation = new TranslateAnimation(nowX, tow, 0, 0);
                nowX = tow;
                animation.setFillAfter(true);
                animation.setDuration(300);
                iv_fragment_scoller_line.startAnimation(animation);// 开始动画
            } else if (v.getId() == R.id.tv_evaluate) { // 评价
                // Same pattern as the first two tabs, for the third page and the offset three.
                vp_viewpager.setCurrentItem(PAGER_3);
                TranslateAnimation animation = new TranslateAnimation(nowX, three, 0, 0);
                nowX = three;
                animation.setFillAfter(true);
                animation.setDuration(300);
                iv_fragment_scoller_line.startAnimation(animation);// 开始动画
            }
        } catch (Exception ex) {
            exception(ex);
        }
    }
}
