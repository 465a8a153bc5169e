/*
 * Shows the doctor's face-to-face consultation screen: a QR code with an invite code, a four-digit
 * code with a ten-minute countdown, and the doctor's name and avatar. initData asks for the
 * recommend code, and its finish callback then requests the digit code, so the digit code goes out
 * only after the recommend-code request finishes. A successful digit-code response restarts a
 * countdown run by mHandler, which ticks once per second against the static currentTime until it
 * reaches zero. The refresh button asks again for only the digit code, and onDestroy drops pending
 * ticks and notifies any registered face-to-face listener.
 */
package com.evralio.doctorpublic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.UserProvider;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.doctorpublic.util.HttpUtils;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONObject;

public class FaceToFaceActivity extends BaseDoctorActivity {

    private UserProvider userProvider = null;
    private ImageView qrcode_bitmap=null;
    private TextView tv_user_id=null;
    private static final long TIME_INTERVAL =1000;//倒计时时间间隔
    private static final long MAX_TIME=600000;//最大倒计时时间
    private static final int UPDATE_TIME=0;//更新倒计时时间
    private TextView faceTofaceCode1=null;
    private TextView faceTofaceCode2=null;
    private TextView faceTofaceCode3=null;
    private TextView faceTofaceCode4=null;
    private TextView faceTofaceTime=null;
    /**
     * Static, so the remaining time outlives a single activity instance; it is reset to MAX_TIME
     * (600000 ms, ten minutes) only when a new digit code arrives.
     */
    private static long currentTime=MAX_TIME;
    private View rightBtn=null;
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        userProvider = new UserProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("当面诊疗");
        // The title bar's right side becomes a text-only refresh action: its text is shown and its
        // icon hidden.
        TextView rightTv = F(R.id.rightTv);
        rightTv.setText("刷新");
        rightTv.setVisibility(View.VISIBLE);
        F(R.id.rightIv).setVisibility(View.GONE);

        tv_user_id=F(R.id.tv_user_id);
        qrcode_bitmap= F(R.id.qrcode_bitmap);
        faceTofaceCode1 = F(R.id.faceTofaceCode1);
        faceTofaceCode2 = F(R.id.faceTofaceCode2);
        faceTofaceCode3 = F(R.id.faceTofaceCode3);
        faceTofaceCode4 = F(R.id.faceTofaceCode4);
        faceTofaceTime = F(R.id.faceTofaceTime);
        rightBtn= F(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() throws Exception {
        showLoadingDialog("");
        userProvider.getRecommendcode("getRecommendcode");
    }

    @Override
    public void fillView() throws Exception {
        TextView tv_user_name=F(R.id.tv_user_name);
        // A real name that is empty or is the literal string "null" is shown as blank.
        tv_user_name.setText(!TextUtils.isEmpty(UserInfo.getInstance().getRealName()) && !"null".equals(UserInfo.getInstance().getRealName()) ? UserInfo.getInstance().getRealName():"");

        ImageView user_avr=F(R.id.user_avr);

        final String time= HttpUtils.getSystemTime();
        // The secret key is derived from the current system time, so each avatar URL carries a
        // fresh signature along with the app id and the user's token.
        String secretKey= HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        String url=HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_24") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey +
                "&T="+UserInfo.getInstance().getToken();

        // The avatar is requested at 60dp square, converted to pixels for this screen's density.
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, user_avr, url
                , DensityUtils.dp2px(this,60), DensityUtils.dp2px(this,60));
    }

    @Override
    public void initListener() throws Exception {
        C(rightBtn);
        C(R.id.rl_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.face_to_face_activity;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("getRecommendcode".equals(httpTag)){
                // Both url and userID must be present; getString throws on a missing key, and the
                // exception goes to exception(e), leaving the QR view and invite text unset.
                JSONObject jsonoj = new JSONObject(object.toString());
                String url=jsonoj.getString("url");
                String userID=jsonoj.getString("userID");

                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url,350);
                tv_user_id.setText("邀请码："+userID);
                qrcode_bitmap.setImageBitmap(qrCodeBitmap);
            }else if("getFaceToFaceMessage".equals(httpTag)){
                // Pending ticks are removed first so that a refresh never leaves two countdown
                // chains running, each subtracting a second.
                mHandler.removeMessages(UPDATE_TIME);
                String codes = object.toString();

                // The response is read as a plain string and its first four characters fill the
                // four boxes; a string shorter than four characters throws in substring, after the
                // earlier boxes were already set, and no countdown is restarted.
                faceTofaceCode1.setText(codes.substring(0,1));
                faceTofaceCode2.setText(codes.substring(1,2));
                faceTofaceCode3.setText(codes.substring(2,3));
                faceTofaceCode4.setText(codes.substring(3,4));
                // Resetting to MAX_TIME shows "10:00" at once; the first tick lands one second
                // later.
                currentTime=MAX_TIME;
                faceTofaceTime.setText("数字有效时间\n"+timeSwichString());
                //开始计时
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, TIME_INTERVAL);
            }
        }catch (Exception e){
            exception(e);
        }

    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        // Base error handling runs first; for the recommend code a placeholder QR of size 450 is
        // then shown so the image area is not left empty.
        super.handleActionError(httpTag, object);
        try{
            if("getRecommendcode".equals(httpTag)){
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode("空",450);
                qrcode_bitmap.setImageBitmap(qrCodeBitmap);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        try{
            if("getRecommendcode".equals(httpTag)){//获取数字激活码
                // The digit-code request is chained here instead of being started in initData, so
                // it goes out only after the recommend-code request finishes; base finish handling
                // is skipped for this tag and runs for every other one.
                userProvider.getFaceToFaceMessage("getFaceToFaceMessage");
            }else{
                super.handleActionFinish(httpTag, object);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                switch (msg.what) {
                    case UPDATE_TIME:
                        // Each tick subtracts one second: from 600000 ms the first tick shows
                        // 09:59, and after 600 ticks the value reaches 0 and the expired text
                        // replaces the timer.
                        currentTime-=TIME_INTERVAL;
                        if(currentTime>0) {
                            faceTofaceTime.setText("数字有效时间\n"+timeSwichString());
                            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, TIME_INTERVAL);
                        }else {
                            faceTofaceTime.setText("数字有效时间\n已过期，请刷新。");
                            // No new tick is posted in this branch, so the chain stops until a new
                            // code resets currentTime.
                            mHandler.removeMessages(UPDATE_TIME);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }

        }
    };

    /**
     * Splits currentTime into whole minutes and leftover seconds, each padded to two digits:
     * 125000 ms gives mm 2 and ss 5, so "02:05"; since currentTime starts at 600000 and only
     * falls, mm reaches 10 only at the full "10:00".
     */
    private String timeSwichString()throws Exception{
        int mm=0;//分钟
        int ss=0;//秒钟
        if(currentTime>= 60000){
            mm= (int)(currentTime/ (60000));
        }
        ss= (int)((currentTime - mm * 60* 1000)/ 1000);
        String hmsTime="";

        if(mm>=10){
            hmsTime+=mm;
        }else{
            hmsTime+="0"+mm;
        }
        hmsTime+=":";

        if(ss>=10){
            hmsTime+=ss;
        }else{
            hmsTime+="0"+ss;
        }
        return hmsTime;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the handler does not update views of a destroyed screen.
        mHandler.removeMessages(UPDATE_TIME);
        // The face-to-face listener is optional; it is told the session is over only when one is
        // registered.
        if (DoctorPublicListenerManager.getIntence().getOnFaceToFaceDiagnosisListener() != null)
        DoctorPublicListenerManager.getIntence().getOnFaceToFaceDiagnosisListener().onFaceToFaceOver();
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);

        try{
            if (v.getId() == R.id.rightBtn) {
                showLoadingDialog("");
                // Refresh asks again for only the digit code; the QR code and invite code stay as
                // they are.
                userProvider.getFaceToFaceMessage("getFaceToFaceMessage");
            }  else if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        }catch (Exception e){
            exception(e);
        }
    }
}
