/*
 * Shows a two-page outpatient-records screen: a ViewPager with an InterrogationRecordFragment and
 * a TheInterrogationFragment, and two tab labels above it. Tapping a label moves the pager to page
 * 0 or 1. A page change from a tap or a swipe runs selectPage, which colors the chosen label with
 * fragment_title_color and the other with background_dark, so the labels follow the pager.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.fragment.InterrogationRecordFragment;
import com.evralio.doctorpublic.fragment.TheInterrogationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊记录
 */
public class OutpatientRecordsActivity extends BaseDoctorActivity {
	
	private TextView tv_ask_clinic = null;
	private TextView tv_preask_clinic = null;
	private ViewPager mViewPager = null;
	/**
	 * The order of this list fixes the page indices: 0 is InterrogationRecordFragment and 1 is
	 * TheInterrogationFragment. onButtonClick and selectPage both hard-code these two indices.
	 */
	private List<Fragment> mData = new ArrayList<Fragment>();
	
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		((TextView) findViewById(R.id.tv_title_text)).setText("门诊记录");
		tv_ask_clinic = (TextView) findViewById(R.id.tv_ask_clinic);
		tv_preask_clinic = (TextView) findViewById(R.id.tv_preask_clinic);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mData.add(new InterrogationRecordFragment());
		mData.add(new TheInterrogationFragment());
		mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), mData));
		// The offscreen limit equals the page count (2), so both fragments stay alive instead of
		// being rebuilt when the user swipes back and forth.
		mViewPager.setOffscreenPageLimit(mData.size());
		// Colors the labels for page 0 directly, because ViewPager reports no page selection for
		// the first page it shows after getting its adapter.
		selectPage(0);
	}

	@Override
	public void initData() throws Exception {
		
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		C(tv_ask_clinic);
		C(tv_preask_clinic);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				try {
					selectPage(position);
				} catch (Exception e) {
					exception(e);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			} else if (v.getId() == R.id.tv_ask_clinic) {
				// Label colors are not set here; they change through the onPageSelected listener
				// that the pager fires after this call.
				mViewPager.setCurrentItem(0);
			} else if (v.getId() == R.id.tv_preask_clinic) {
				mViewPager.setCurrentItem(1);
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	protected void selectPage(int position) throws Exception {
		// A position other than 0 or 1 matches no case and leaves both label colors unchanged.
		switch (position) {
			case 0:
				tv_ask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
				tv_preask_clinic.setTextColor(getResources().getColor(R.color.background_dark));
				break;
			case 1:
				tv_ask_clinic.setTextColor(getResources().getColor(R.color.background_dark));
				tv_preask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.outpatient_records_activity;
	}
	
	@Override
	protected int getTitleId() {
		return R.layout.layout_activity_title;
	}
	
	@Override
	protected String getPageName() {
		// Reports the application package name rather than a name for this particular screen.
		return getPackageName();
	}

}
