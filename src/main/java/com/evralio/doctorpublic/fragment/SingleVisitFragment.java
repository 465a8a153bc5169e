/*
 * Hosts two child fragments in a ViewPager, InquiryRecordFragment at page 0 and
 * AboutToInquiryFragment at page 1, with a TextView tab for each. Tapping tv_ask_clinic shows page
 * 0 and tapping tv_preask_clinic shows page 1. Both taps and swipes recolour the tabs so the
 * current page's tab uses fragment_title_color and the other uses background_dark. initListener
 * uses the views found in initViewFromXML, so it has to run after it.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.doctorpublic.R;

import java.util.ArrayList;
import java.util.List;

public class SingleVisitFragment extends BaseDoctorFragment {
	
	
	private TextView tv_ask_clinic;
	private TextView tv_preask_clinic;
	private ViewPager mViewPager=null;
	private List<Fragment> mData=new ArrayList<Fragment>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_single_visit;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		mViewPager=(ViewPager) getView().findViewById(R.id.mViewPager);
		// Clearing first keeps the list at exactly two pages if the view is built again.
		mData.clear();
		mData.add(new InquiryRecordFragment());
		mData.add(new AboutToInquiryFragment());
		// Uses the child fragment manager because the pages are nested inside this fragment.
		mViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), mData));
		tv_preask_clinic=(TextView) this.getView().findViewById(R.id.tv_preask_clinic);
		tv_ask_clinic=(TextView) this.getView().findViewById(R.id.tv_ask_clinic);
		// Only tv_ask_clinic is highlighted at the start, matching page 0, which the ViewPager
		// shows first.
		tv_ask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
	}

	@Override
	public void initData() throws Exception {
		
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		
		tv_preask_clinic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					tv_preask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
					tv_ask_clinic.setTextColor(getResources().getColor(R.color.background_dark));
					// When the page actually changes, setCurrentItem also triggers onPageSelected,
					// which sets the same colours again.
					mViewPager.setCurrentItem(1);	
				} catch (Exception e) {
					exception(e);
				}
				
			}
		});
		
		tv_ask_clinic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					tv_ask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
					tv_preask_clinic.setTextColor(getResources().getColor(R.color.background_dark));
					mViewPager.setCurrentItem(0);	
				} catch (Exception e) {
					exception(e);
				}
				
			}
		});
		
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				try {
					// Any position other than 0 is treated as page 1; with two pages, that is the
					// only other case.
					if(position==0){
						tv_ask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
						tv_preask_clinic.setTextColor(getResources().getColor(R.color.background_dark));
					}else{
						tv_preask_clinic.setTextColor(getResources().getColor(R.color.fragment_title_color));
						tv_ask_clinic.setTextColor(getResources().getColor(R.color.background_dark));
					}
				} catch (Exception e) {
					exception(e);
				}
			}
			
			// Scroll progress and scroll state are not used; only the page that is finally
			// selected changes the tab colours.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

}
