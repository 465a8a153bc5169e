/*
 * First-run intro that shows three fragments in a swipeable pager. It marks the "FIRSTSTART"
 * preference so that WellcomeActivity routes past it on later launches.
 */
package com.evralio.demo.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.doctor.R;
import com.evralio.demo.doctor.fragment.StartShowFragmentOneFragment;
import com.evralio.demo.doctor.fragment.StartShowFragmentThreeFragment;
import com.evralio.demo.doctor.fragment.StartShowFragmentTowFragment;
import com.evralio.doctorpublic.activity.BaseDoctorActivity;

import java.util.ArrayList;
import java.util.List;

public class StartShowActivity extends BaseDoctorActivity {
	private ViewPager viewPager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_start_show;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	public String getPageName() {
		return getClass().toString();
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		// With three pages, a limit of 2 keeps every page alive from any position, so swiping
		// never recreates a fragment.
		viewPager.setOffscreenPageLimit(2);

		List<Fragment> mData = new ArrayList<Fragment>();
		mData.add(new StartShowFragmentOneFragment());
		mData.add(new StartShowFragmentTowFragment());
		mData.add(new StartShowFragmentThreeFragment());
		viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), mData));
		// The flag is written as soon as the pager is built, so the intro counts as seen even if
		// the user leaves before the last page.
		PreferenceHelper.getInstance(this).putBoolean("FIRSTSTART", true);
	}

	@Override
	public void initData() throws Exception {

	}

	@Override
	public void fillView() throws Exception {
	}

	@Override
	public void initListener() throws Exception {
	}
}
