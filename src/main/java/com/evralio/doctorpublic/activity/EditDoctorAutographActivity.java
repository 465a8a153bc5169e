/*
 * Lets the doctor draw a signature full-screen in landscape on an AutographView, then crops the
 * drawn area and hands it to UploadDoctorAutographActivity. The clear button wipes the drawing.
 * The confirm button snapshots the view and crops it to the stroke bounds the view reports. It
 * then stores the crop in the AutographImageUtil singleton and closes this page, so the upload
 * page gets the bitmap from that singleton rather than from the intent.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.evralio.core.util.BitmapUtils;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.util.AutographImageUtil;
import com.evralio.doctorpublic.widget.AutographView;

/**
 * 编辑签字
 */
public class EditDoctorAutographActivity extends BaseDoctorActivity {
    private AutographView mAutographView = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Fullscreen and landscape are both requested while the views are being set up, before the
        // drawing view is looked up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mAutographView = (AutographView) F(R.id.mAutographView);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.mClearButton);
        C(R.id.mSuerButton);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_doctor_autograph_activity;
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
            if (v.getId() == R.id.mClearButton) {
                //清除签名
                mAutographView.clear();
            } else if (v.getId() == R.id.mSuerButton) {
                //点击确认，获得签名内容的bitmap对象，跳转到 上传医生签名上
                Bitmap bitmap = BitmapUtils.createViewBitmap(mAutographView);
                // A null snapshot gets a toast and leaves the page open, so the doctor can keep
                // drawing.
                if (bitmap == null) {
                    showToast("请先设置签名。");
                } else {
                    int x = mAutographView.getMinX();
                    int y = mAutographView.getMinY();
                    int width = mAutographView.getTextWidth();
                    int height = mAutographView.getTextHeight();
                    // The width and height are clipped so the crop stays inside the snapshot. For
                    // example, x 900 with width 300 on a 1000-wide bitmap gives width 100.
                    if ((x + width) > bitmap.getWidth()) {
                        width = bitmap.getWidth() - x;
                    }
                    if ((y + height) > bitmap.getHeight()) {
                        height = bitmap.getHeight() - y;
                    }
                    Bitmap resultBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, null, false);
                    // The singleton holds the crop for the upload page started just below; the
                    // full snapshot is recycled once the crop exists.
                    AutographImageUtil.getInstance().setmBitmap(resultBitmap);
                    bitmap.recycle();
                    Intent intent = new Intent(this, UploadDoctorAutographActivity.class);
                    startActivity(intent);
                    finishActivity();
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

}
