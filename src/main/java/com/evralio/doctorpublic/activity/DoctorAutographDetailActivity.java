/*
 * Shows the doctor's saved signature image, fetched by its id from the thumbnail endpoint, sized
 * to the screen width with its height capped. Tapping the image opens the signature editor. The
 * download and sizing happen in fillView. The sizing callback runs only once Glide has the
 * full-size bitmap, so until then the view keeps its layout size.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.evralio.core.util.BitmapUtils;
import com.evralio.core.util.DensityUtils;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;

/**
 * 签字显示
 */
public class DoctorAutographDetailActivity extends BaseDoctorActivity {
    private ImageView mAutographView = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("电子签名");
        mAutographView = (ImageView) F(R.id.mAutographView);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        String time = HttpUtils.getSystemTime();
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        // The signature id from UserInfo goes in as objectID. The URL is signed the same way as
        // the patient avatars, with app id, time-derived key and token.
        final String imageBaseUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35")
                + "?" + "A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T="
                + UserInfo.getInstance().getToken() + "&" + "objectID=" + UserInfo.getInstance().getSign();
        //获取图片尺寸
        Glide.with(this).load(imageBaseUrl).asBitmap()
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();
                            int ivWidth = BaseDoctorApplication.getInstance().getDiaplayWidth();
                            // The height follows the aspect ratio at full display width. For
                            // example, an 800x400 bitmap on a 1080-wide display gives 1080x540.
                            int ivHeight = (bitmapHeight * ivWidth / bitmapWidth);
                            // If that height exceeds the display height minus 100 dp, the height
                            // is capped there and the width is recomputed from the ratio, so
                            // proportions are kept. For example, a 400x1200 bitmap on a 1080x1920
                            // display at 3x density wants height 3240; it is capped to 1620 and
                            // gets width 540.
                            if (ivHeight > (BaseDoctorApplication.getInstance().getDiaplayHeight() - DensityUtils.dp2px(DoctorAutographDetailActivity.this, 100))) {
                                ivHeight = BaseDoctorApplication.getInstance().getDiaplayHeight() - DensityUtils.dp2px(DoctorAutographDetailActivity.this, 100);
                                ivWidth = ivHeight * bitmapWidth / bitmapHeight;
                            }
                            // The cast requires the image view's parent to be a FrameLayout; any
                            // other parent throws here and lands in the catch below.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAutographView.getLayoutParams();
                            lp.width = ivWidth;
                            lp.height = ivHeight;
                            mAutographView.setLayoutParams(lp);
                            mAutographView.setImageBitmap(BitmapUtils.scaleMaxBitmap(mAutographView, bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        mAutographView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到编辑手写签名
                Intent intent = new Intent(DoctorAutographDetailActivity.this, EditDoctorAutographActivity.class);
                startActivity(intent);
                finishActivity();
            }
        });
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_doctor_autograph_activity;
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
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

}
