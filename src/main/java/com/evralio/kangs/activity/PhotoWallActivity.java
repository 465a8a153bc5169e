/*
 * Full-screen pager over image URLs passed in the intent, opened at a requested page. initData
 * copies the URLs into mData. fillView attaches PhotoPagerAdapter over that list and jumps to the
 * start page. A page-change listener keeps the current/total label in step. Tapping any image, or
 * the back button, finishes the activity.
 */
package com.evralio.kangs.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.R;

import java.util.ArrayList;

/**
 * 大图浏览：extras "mData"（图片地址 ArrayList&lt;String&gt;）从 "position" 开始，左右翻页，点图片或返回关闭。
 */
public class PhotoWallActivity extends BaseKangsActivity {

    private ViewPager photo_wall_pager = null;
    private TextView photo_wall_index = null;

    /**
     * Filled once in initData and read by the adapter; nothing changes it afterwards, so getCount
     * stays the same.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    private int position = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.kangs_photo_wall_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        photo_wall_pager = F(R.id.photo_wall_pager);
        photo_wall_index = F(R.id.photo_wall_index);
    }

    @Override
    public void initData() throws Exception {
        ArrayList<String> urls = getIntent().getStringArrayListExtra("mData");
        if (urls != null) {
            // A missing extra leaves the list empty, and the pager then shows no pages.
            mData.addAll(urls);
        }
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void fillView() throws Exception {
        photo_wall_pager.setAdapter(new PhotoPagerAdapter());
        // An out-of-range position is ignored and the pager stays on page 0. Passing false skips
        // the scroll animation.
        if (position >= 0 && position < mData.size()) {
            photo_wall_pager.setCurrentItem(position, false);
        }
        // The label is set directly from the pager's current item rather than waiting for the page
        // listener.
        updateIndex(photo_wall_pager.getCurrentItem());
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        photo_wall_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                updateIndex(index);
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        if (v.getId() == R.id.rl_back) {
            finishActivity();
        }
    }

    /**
     * 显示"当前/总数"，没有图片时显示"0/0"
     */
    private void updateIndex(int index) {
        // For index 2 of 5 images the label reads 3/5.
        photo_wall_index.setText((mData.isEmpty() ? 0 : index + 1) + "/" + mData.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing by
            // identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // A new ImageView is built for each page and destroyItem removes it, so page views are
            // not reused.
            ImageView imageView = new ImageView(PhotoWallActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            GlideImageLoaderUtils.getInstance().loadUrlImage(PhotoWallActivity.this, imageView, mData.get(index));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            container.removeView((View) object);
        }
    }
}
