/*
 * Shows the doctor's "me" tab: name and avatar at the top, rows that open other screens, and a
 * bottom dialog for calling the service line. Each onResume calls getData, which asks
 * DoctorProvider for the profile under the tag "getMyDetail" and loads the avatar from a signed
 * URL. handleActionSuccess keeps that profile in mModel, copies it into the UserInfo singleton and
 * sets whether the home pager may swipe. Logout runs in steps: SettingActivity returns RESULT_OK
 * for MY_FRAGMENT, onActivityResult shows pd, frees local data and calls ECDevice.logout, and that
 * callback posts LOGING_OUT to mHandler, which opens the login screen and finishes the host.
 */
package com.evralio.doctorpublic.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.DimenSionActivity;
import com.evralio.doctorpublic.activity.FinanceDetailActivity;
import com.evralio.doctorpublic.activity.MenZhenActivity;
import com.evralio.doctorpublic.activity.MyAccountActivity;
import com.evralio.doctorpublic.activity.MyDetailActivity;
import com.evralio.doctorpublic.activity.SettingActivity;
import com.evralio.doctorpublic.bean.MyDetailModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;
import com.evralio.doctorpublic.util.HttpUtils;
import com.yuntongxun.ecsdk.ECDevice;

/**
 * 首页>我的
 *
 */
public class MyFragment extends BaseDoctorFragment {
    /**退出成功*/
    private static final int LOGING_OUT = 0;



    /**
     * Request code for SettingActivity; onActivityResult treats RESULT_OK with this code as a
     * logout request.
     */
    public static final int MY_FRAGMENT = 1001;//从MyFragment跳转到设置
    private DoctorProvider doctorProvider = null;//医生对象
    private CircleImageView civ_doctor_head;//头像
    private TextView tv_doctor_name;//医生名字
    private RelativeLayout rl_my_finance_detail;//个人钱包
    private RelativeLayout rl_my_template;//我的模板
    private RelativeLayout rl_my_two_dimension_code;//二维码
    private RelativeLayout rl_my_setting;//设置
    private RelativeLayout rl_my_account;//账户充值
    private ImageView img_men_zhen;//问诊信息
    /**
     * Stays null until the first "getMyDetail" success, so a head tap before then passes a null
     * "model" extra.
     */
    private MyDetailModel mModel;//个人对象
    private RelativeLayout rl_serve_phone;//客服电话

    /**
     * Set only on the logout path in onActivityResult and dismissed by mHandler, so LOGING_OUT
     * must not arrive before that path has run.
     */
    private ProgressDialog pd  = null;//等待对话框

    /**
     * A Handler built with no Looper binds to the thread that builds the fragment, so the logout
     * callback's UI work runs on that thread whichever thread sends the message.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    case LOGING_OUT:
                        // SDK teardown runs first, then the dialog closes, the login screen opens
                        // and the host finishes; a throw at any step skips the rest and goes to
                        // exception.
                        ECDevice.unInitial();//退出云通讯


                        pd.dismiss();
                        // The login class is looked up by name at run time, e.g. package "a.b"
                        // gives "a.b.activity.LoginActivity"; if no such class exists,
                        // Class.forName throws and the toast and finish are skipped.
                        Intent intent = new Intent(getActivity(),Class.forName(getActivity().getPackageName()+".activity.LoginActivity"));
                        startActivity(intent);
                        showToast("退出成功");
                        finishActivity();
                        break;
                }
            }catch (Exception e){
                exception(e);
            }
        }
    };

    /**
     * 需要重新初始化view的方法
     *
     * @param savedInstanceState
     */
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception{
        // The provider gets this fragment as its callback, so results return through
        // handleActionSuccess with the tag passed to each request.
        doctorProvider = new DoctorProvider(getActivity(),this);

        //医生名字
        tv_doctor_name = (TextView) getView().findViewById(R.id.tv_doctor_name);
        //头像
        civ_doctor_head = (CircleImageView) getView().findViewById(R.id.civ_doctor_head);
        //个人钱包
        rl_my_finance_detail = (RelativeLayout) getView().findViewById(R.id.rl_my_finance_detail);
        //我的模板
        rl_my_template = (RelativeLayout) getView().findViewById(R.id.rl_my_template);
        //二维码
        rl_my_two_dimension_code = (RelativeLayout) getView().findViewById(R.id.rl_my_two_dimension_code);
        //我的设置
        rl_my_setting = (RelativeLayout) getView().findViewById(R.id.rl_my_setting);
        //问诊信息
        img_men_zhen = (ImageView) getView().findViewById(R.id.img_men_zhen);
        //账户充值
        rl_my_account = (RelativeLayout) getView().findViewById(R.id.rl_my_account);
        //客服电话
        rl_serve_phone = (RelativeLayout) getView().findViewById(R.id.rl_serve_phone);
        // This row gets its own listener here, so initListener leaves it out.
        rl_serve_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //弹出的对话框
                    final AlertDialog phoneDialog = new AlertDialog.Builder(getActivity()).create();
                    // The dialog is shown before its content is replaced; the findViewById calls
                    // below only find rows of item_phones after setContentView.
                    phoneDialog.show();//显示对话框
                    phoneDialog.getWindow().setContentView(R.layout.item_phones);
                    phoneDialog.getWindow().setGravity(Gravity.BOTTOM);//对话框的位置
                    //获取屏幕的信息
                    WindowManager m = getActivity().getWindowManager();//获取窗口管理器
                    Display d = m.getDefaultDisplay();//获得屏幕的宽和高
                    WindowManager.LayoutParams p = phoneDialog.getWindow().getAttributes();//获取对话框的参数值
                    // Width in pixels is the display width plus 4, e.g. 1080 gives 1084, a little
                    // wider than the screen.
                    p.width = d.getWidth()+4; //设置宽度
                    phoneDialog.getWindow().setAttributes(p);//设置生效

                    //服务热线
                    phoneDialog.findViewById(R.id.rl_client_phone).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Build.VERSION.SDK is a string, so it is parsed, e.g. "23" gives 23;
                            // from 23 up CALL_PHONE must be granted at run time.
                            if(Integer.parseInt(Build.VERSION.SDK) >= 23){//6.0权限申请
                                // When the permission is missing, this listener only asks for it
                                // with request code 0 and places no call afterwards.
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                startActivity(intent);
                                } else {
                                    //请求CALL_PHONE权限
                                    ActivityCompat.requestPermissions(getActivity(),new String[]
                                            {Manifest.permission.CALL_PHONE},0);
                                }
                            }else{
                                // Below 23 no run-time grant is needed, so the call goes out at
                                // once.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                startActivity(intent);
                            }
                        }


                    });
                    //取消
                    phoneDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog; nothing else changes.
                            phoneDialog.dismiss();
                        }
                    });
                }catch (Exception e){
                    exception(e);
                }
            }
        });

    }


    /**
     * 初始化数据
     */
    @Override
    public void initData() throws Exception{

    }


    /**
     * 填充view
     *
     * @throws Exception
     */
    @Override
    public void fillView() throws Exception {

    }

    /**
     * 初始化事件
     */
    @Override
    public void initListener() throws Exception{
        // Needs initViewFromXML to have run first, or these fields are null; the clicks land in
        // onButtonClick.
        civ_doctor_head.setOnClickListener(this);
        rl_my_finance_detail.setOnClickListener(this);
        rl_my_template.setOnClickListener(this);
        rl_my_two_dimension_code.setOnClickListener(this);
        rl_my_setting.setOnClickListener(this);
        img_men_zhen.setOnClickListener(this);
        rl_my_account.setOnClickListener(this);
    }

    /**
     * 控件的事件
     *
     * @param v
     */
    @Override
    protected void onButtonClick(View v) {
        // The base handler runs first, then the view id picks the screen to open.
        super.onButtonClick(v);

        try {
            if(v.getId() == R.id.civ_doctor_head){//个人信息设置
                Bundle bundel = new Bundle();
                Log.e("mModel",mModel==null?"null":mModel.getHospital()+mModel.getHospitalID());
                // putSerializable accepts null, so a missing profile still opens MyDetailActivity.
                bundel.putSerializable("model",mModel);
                Intent intent = new Intent(getActivity(), MyDetailActivity.class);
                intent.putExtras(bundel);
                startActivity(intent);
            }else if(v.getId() == R.id.rl_my_finance_detail){//个人钱包
                Intent intent = new Intent(getActivity(), FinanceDetailActivity.class);
                startActivity(intent);
            }else if(v.getId() == R.id.rl_my_template){//我的模板
                showToast("正在开发中");
            }else if(v.getId() == R.id.rl_my_two_dimension_code){//我的二维码
                // The name label is filled only after a profile with a real name arrives, so an
                // empty label means the profile has not loaded and the QR screen stays closed.
                if(tv_doctor_name.getText()!=null&&!TextUtils.isEmpty(tv_doctor_name.getText().toString())){
                    Intent intent2 = new Intent(getActivity(), DimenSionActivity.class);
                    startActivity(intent2);
                }else{
                    showToast("正在获取您的信息，请稍后再试。");
                }
            }else if(v.getId() == R.id.rl_my_setting){//设置
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Launched for a result so that a logout in settings comes back through
                // onActivityResult.
                startActivityForResult(intent,MY_FRAGMENT);
            }else if(v.getId() == R.id.img_men_zhen){//问诊信息
                Intent intent = new Intent(getActivity(), MenZhenActivity.class);
                startActivity(intent);
            }else if(v.getId() == R.id.rl_my_account){
                // Opens the account recharge screen.
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this fragment.
        return R.layout.fragement_my;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Runs on every resume, so the name and avatar are fetched again each time the tab
            // returns.
            getData();
        }catch (Exception e){
            exception(e);
        }
    }

    /**
     * 获取数据
     * @throws Exception
     */
    private void getData() throws Exception{
        // Asynchronous; the profile arrives later in handleActionSuccess under this tag.
        doctorProvider.getMyDetail("getMyDetail");

        String requestTimeString = HttpUtils.getSystemTime();
        // The time string only feeds the signature made with the secret key; the query carries app
        // id (A), signature (S) and user token (T).
        String s = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), requestTimeString);
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_24");
        String imgUrl = url + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + s + "&T=" + UserInfo.getInstance().getToken();

        //设置头像
        GlideImageLoaderUtils.getInstance().loadUrlImage(this,civ_doctor_head,imgUrl, DensityUtils.dp2px(getActivity(), 110), DensityUtils.dp2px(getActivity(), 110));


    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            //我的个人信息获取成功
            if ("getMyDetail".equals(httpTag)) {
                // An object of another type throws ClassCastException, which the catch below sends
                // to exception.
                mModel = (MyDetailModel) object;

                // An empty name or the text "null" leaves the label as it was.
                if (!TextUtils.isEmpty(mModel.getRealName()) && !"null".equals(mModel.getRealName())) {
                    tv_doctor_name.setText(mModel.getRealName());
                }

                // Each setter returns UserInfo, so all profile fields are copied in one chain
                // before commit runs once.
                UserInfo.getInstance()
                        .setMemberId(mModel.getObjectID())
                        .setRealName(mModel.getRealName())
                        .setIdNumber(mModel.getIdNumber())
                        .setHeadIcon(mModel.getHeadIcon())
                        .setBirthday(mModel.getBirthday())
                        .setDescription(mModel.getDescription())
                        .setDpc(mModel.getDpc())
                        .setDqc1(mModel.getDqc1())
                        .setDqc2(mModel.getDqc2())
                        .setSex(mModel.getSex())
                        .setTitle(mModel.getTitle())
                        .setTel(mModel.getTel())
                        .setHospitalID(mModel.getHospitalID())
                        .setHospital(mModel.getHospital())
                        .setDepartmentID(mModel.getDepartmentID())
                        .setDepartment(mModel.getDepartment())
                        .setRegeditHospitalID(mModel.getRegeditHospitalID())
                        .setUsable(mModel.getUsable())
                        .setSign(mModel.getSign())
                ;

                UserInfo.getInstance().commit(getActivity());

                //根据医生状态判断是否可以滑动
                if (DoctorPublicListenerManager.getIntence().getOnHomeViewPagerScrollListener() != null) {
                    // Only when a listener is registered: an empty or "F" usable flag stops pager
                    // swiping, "T" allows it, any other value leaves it alone.
                    if (TextUtils.isEmpty(UserInfo.getInstance().getUsable()) || "F".equals(UserInfo.getInstance().getUsable())) {
                        DoctorPublicListenerManager.getIntence().getOnHomeViewPagerScrollListener().canScroll(false);
                    } else if ("T".equals(UserInfo.getInstance().getUsable())) {
                        DoctorPublicListenerManager.getIntence().getOnHomeViewPagerScrollListener().canScroll(true);
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }

        // Runs after this handling even when it threw, since the catch above swallows the error.
        super.handleActionSuccess(httpTag, object);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled result or any other request code does nothing.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case MY_FRAGMENT:
                        //退出旧帐号的相关资源
                        pd = ProgressDialog.show(getActivity(),"正在玩命提交数据···","请等待");
                        // The chat database and user data are released before the SDK logout,
                        // while pd stays up until mHandler gets LOGING_OUT.
                        MemberChatDBManager.getInstance().releaseDb();
                        UserInfo.getInstance().exit(getActivity());
                        //注销
                        ECDevice.logout(new ECDevice.OnLogoutListener() {
                            @Override
                            public void onLogout() {
                                try {
                                    // The callback only posts a message; the UI work runs in
                                    // mHandler.
                                    mHandler.sendEmptyMessage(LOGING_OUT);
                                }catch (Exception e){
                                    exception(e);
                                }
                            }
                        });
                        break;
                }
            }
        }catch (Exception e){
            exception(e);
        }
    }
}
