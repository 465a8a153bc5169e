/*
 * Shows the signed-in doctor's QR code page. initViewFromXML creates the UserProvider, sets up the
 * name line and loads the header picture from UserInfo. initData shows a loading dialog and
 * requests the recommend code under the tag "getRecommendcode", so the provider has to exist
 * before initData runs. The reply arrives in handleActionSuccess, which reads url and userID from
 * the JSON, draws the url as a QR bitmap and prints the userID as the invitation code.
 */
package com.evralio.doctorpublic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.UserProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONObject;

/**
 * 二维码页面
 */
public class DimenSionActivity extends BaseDoctorActivity {
    private UserProvider userProvider = null;
    private ImageView qrcode_bitmap = null;
    private TextView tv_user_id = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("我的二维码");
        tv_user_id = (TextView) F(R.id.tv_user_id);
        TextView tv_user_name = (TextView) F(R.id.tv_user_name);
        // With no real name the text is empty. Otherwise the name is followed by a fixed note for
        // patients.
        String s = TextUtils.isEmpty(UserInfo.getInstance().getRealName()) ? "" : UserInfo.getInstance().getRealName() + "(患者注册时填写您的ID 可直接对您进行关注 群发消息可及时通知患者)";
        SpannableStringBuilder spa = new SpannableStringBuilder(s);
        // The span covers the whole string and sets it to 45 pixels. For an empty name this is a
        // zero-length range.
        spa.setSpan(new AbsoluteSizeSpan(45), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_user_name.setText(spa);
        CircleImageView user_avr = (CircleImageView) F(R.id.user_avr);
        final String time = HttpUtils.getSystemTime();
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        String imageBaseUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_24");
        // No objectID is appended here, unlike the patient thumbnails. The request carries only
        // the app id, the time-derived key and the token.
        String largeImgUrl = imageBaseUrl + "?" + "A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken();
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, user_avr, largeImgUrl);
        qrcode_bitmap = (ImageView) F(R.id.qrcode_bitmap);
    }

    @Override
    public void initData() throws Exception {
        showLoadingDialog("");
        userProvider.getRecommendcode("getRecommendcode");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Only this tag is handled; a success callback with any other tag does nothing.
            if ("getRecommendcode".equals(httpTag)) {

                // If the url or userID key is missing, getString throws. The exception then goes
                // to exception() and the QR image stays empty.
                JSONObject jsonoj = new JSONObject(object.toString());
                String url = jsonoj.getString("url");
                String userID = jsonoj.getString("userID");
                // 根据 接口提供的路径进行直接生成二维码
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url, 350);
                tv_user_id.setText("邀请码：" + userID);
                // 显示二维码
                qrcode_bitmap.setImageBitmap(qrCodeBitmap);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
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

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_qr_code;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }


}
