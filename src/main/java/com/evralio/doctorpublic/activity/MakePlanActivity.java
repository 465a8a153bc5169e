/*
 * Shows two plan lists in a swipeable pager, one per page, and gives each the memberID passed in
 * the launching Intent as a fragment argument. A text view sized to half the screen width acts as
 * a tab indicator: its left margin is recomputed on every scroll callback so it slides under the
 * active tab. Tapping either tab label jumps straight to page 0 or 1. initListener uses mPager,
 * which initViewFromXML creates, so it must run after initViewFromXML.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.fragment.MyPlanFragment;
import com.evralio.doctorpublic.fragment.OthersPlanFragment;

import java.util.ArrayList;

public class MakePlanActivity extends BaseDoctorActivity {
	private ViewPager mPager;
	/**
	 * Last settled page; it changes only in onPageSelected, so during a drag it still holds the
	 * page the drag started from.
	 */
	private int currIndex;// 当前页卡编号
	private ArrayList<Fragment> fragmentList;
	private TextView barText;
	private RelativeLayout rl_back;
	private String memberID;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_makeplan;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		memberID = getIntent().getStringExtra("memberID");
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		barText = (TextView) super.findViewById(R.id.cursor);
		Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int screenW = dm.widthPixels;// 获取屏幕分辨率宽度
		// With two pages the indicator spans half the screen, e.g. a 1080 px wide screen gives a
		// 540 px bar.
		int offset = screenW / 2;// 指示条宽度为屏幕宽度的一半
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText.getLayoutParams();
		lp.width = offset;
		barText.setLayoutParams(lp);

		mPager = (ViewPager) findViewById(R.id.viewpager);

		fragmentList = new ArrayList<Fragment>();
		Fragment myPlanFragment = new MyPlanFragment();
		Bundle myBundle = new Bundle();
		myBundle.putString("memberID", memberID);
		myPlanFragment.setArguments(myBundle);

		Fragment othersFragment = new OthersPlanFragment();
		Bundle othersBundle = new Bundle();
		othersBundle.putString("memberID", memberID);
		othersFragment.setArguments(othersBundle);

		// Adding order fixes the page indexes: page 0 is MyPlanFragment and page 1 is
		// OthersPlanFragment, which onButtonClick relies on.
		fragmentList.add(myPlanFragment);
		fragmentList.add(othersFragment);

		mPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);

	}

	@Override
	public void initData() throws Exception {
		
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		C(R.id.tv_guid1);
		C(R.id.tv_guid2);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 指示条随页面滑动移动
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
				// Dragging forward from the settled page: with width 540, page 0 and offset 0.5,
				// the margin is 0*540 + 540*0.5 = 270, halfway across.
				if (currIndex == position) {
					ll.leftMargin = (int) ((currIndex) * barText.getWidth() + barText.getWidth() * positionOffset);
				} else if (currIndex > position) {
					// Dragging back toward an earlier page, position is the page to the left, so
					// the bar starts one width back and moves right as offset grows: from page 1
					// with offset 0.25, 540 - 0.75*540 = 135.
					ll.leftMargin = (int) ((currIndex) * barText.getWidth() - (1.0f - positionOffset) * barText.getWidth());
				}
				barText.setLayoutParams(ll);

			}

			@Override
			public void onPageSelected(int position) {
				currIndex = position;
			}
		});

	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		// The tab ids map to page indexes in fragmentList order.
		if (v.getId() == R.id.tv_guid1) {
			mPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tv_guid2) {
			mPager.setCurrentItem(1);
		}
	}



}
