/*
 * Shows and edits a doctor's own profile. The screen fills its views from a MyDetailModel passed
 * in the launching Intent, and the optional "action" extra decides which rows are shown. Rows lead
 * to pickers, input screens and dialogs; their results come back through onActivityResult and set
 * changeFlag. Picked pictures are uploaded at once, and each upload success stores the returned
 * objectID in the model and redraws that image. Text fields are sent together only when
 * saveMyDetailData builds a signed, encrypted request, and a successful save closes the screen.
 */
package com.evralio.doctorpublic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MyDetailModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.ImageUpload;
import com.evralio.doctorpublic.doctorHttpProvider.UserProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.widget.SelectDatePickerDialog;
import com.evralio.kangs.activity.SelectImgCanPhotographActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 个人资料
 */
public class MyDetailActivity extends BaseDoctorActivity {
    //科室
    public static final int DOCTOR_OFFICE = 1017;
    //职位
    public static final int DOCTOR_POSITION = 1016;
    //医院
    public static final int DOCTOR_HOSPITAL = 1018;
    //上传头像
    private static final int REQUEST_MODIFY_USER_AVATAR = 2008;
    //上传职称证书
    private static final int REQUEST_MODIFY_DOCTOR_TITLE_CERTIFICATE = 2009;
    //上传执业证书
    private static final int REQUEST_MODIFY_DOCTOR_PRACTICE_CERTIFICATE = 2010;
    //上传资格证书
    private static final int REQUEST_MODIFY_DOCTOR_QUALIFICATIONS_CERTIFICATE = 2011;
    //上传博士证书
    private static final int REQUEST_MODIFY_DOCTOR_EDUCATION_CERTIFICATE = 2012;
    // 身份证
    private static final int MY_PAPERS = 2002;
    //我的介绍
    private static final int MY_INTRODUCE = 2007;

    //资格证
    private final String ziGeZheng = "dpc";
    //执业证
    private final String zhiYeZheng = "dqc2";
    //职称证
    private final String zhiChengZheng = "dqc1";
    //博士证
    private final String boShiZheng = "doctorCertificate ";
    // 用户实体类
    private MyDetailModel model;
    //科室对象ID
    private String officeObjectID;
    /**
     * Hospital objectID sent as "hospitalID" on save. It starts from the model and is replaced by
     * a DOCTOR_HOSPITAL result.
     */
    private String hospitalObjectID;
    //头像
    private CircleImageView civ_my_head;
    //职称证书图片显示
    private ImageView img_doctor_position_certificate;
    //执业证书图片显示
    private ImageView img_doctor_practice_certificate;
    //资格证书图片显示
    private ImageView img_doctor_qualification_certificate;
    //博士证书图片显示
    private ImageView img_doctor_education_certificate;
    //完成
    private TextView img_my_detail_finish;
    //性别
    private RelativeLayout rl_my_detail_set_gender;
    //身份证号码
    private RelativeLayout rl_my_detail_input_papers_number;
    //出生日期
    private RelativeLayout rl_my_detail_input_birthday;
    //职位
    private RelativeLayout rl_position;
    //我的介绍
    private View rl_my_introduce;
    //职称证书
    private RelativeLayout rl_doctor_position_certificate;
    //执业证书
    private RelativeLayout rl_doctor_practice_certificate;
    //资格证书
    private RelativeLayout rl_doctor_qualification_certificate;
    //博士证书
    private RelativeLayout rl_doctor_education_certificate;
    //保存
    private Button btn_commit;
    //设置头像
    private RelativeLayout rl_my_detail_set_head;
    //选择性别
    private TextView tv_my_detail_select_gender;
    //输入身份证号码
    private TextView tv_my_detail_papers_number;
    //选择出生日期
    private TextView tv_my_detail_input_birthday;
    //职位
    private TextView tv_my_detail_position;
    /**
     * Introduction text. It is read back as "description" on save and passed as "oldValue" to the
     * input screen.
     */
    private TextView tv_my_introduce;
    //我的介绍
    private LinearLayout ll_input_my_introduce;
    //数据是否有更改
    private boolean changeFlag = false;

    //个人信息相关
    private UserProvider userProvider = null;
    /**
     * Uploads avatar and certificate pictures. Results return through handleActionSuccess under
     * the tag given to each call.
     */
    private ImageUpload imageUpload = null;
    //设置头像对话框
    private Dialog setHeadDialog = null;
    //回到界面时是否需要展示LoadingDialog
    private boolean isShowDialog = false;

    /**
     * The layout must hold every view id looked up in initViewFromXML and initListener, or the
     * casts and listener calls fail.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_detail;
    }

    @Override
    protected int getTitleId() {
        // Returns 0 for the title id; the title text is set by hand in initViewFromXML instead.
        return 0;
    }

    @Override
    protected String getPageName() {
        // Returns the application package name, not a name for this screen, so every screen using
        // this pattern reports the same value.
        return getPackageName();
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViewFromXML(Bundle mSavedInstanceState) throws Exception {
        //设置标题
        ((TextView) F(R.id.tv_title_text)).setText("个人信息");

        // Both providers get this activity twice, as context and as the receiver of
        // handleActionSuccess.
        userProvider = new UserProvider(this, this);
        imageUpload = new ImageUpload(this, this);
        // The launching Intent must carry extras, since getExtras() is used without a null check.
        // A missing "model" entry falls through to an empty model on the next line.
        model = (MyDetailModel) getIntent().getExtras().getSerializable("model");
        // An empty model makes every image check below fail, so no picture is shown and the text
        // fields start from the model's empty values.
        if (model == null) model = new MyDetailModel();

        civ_my_head = (CircleImageView) findViewById(R.id.civ_my_head);
        img_doctor_position_certificate = (ImageView) findViewById(R.id.img_doctor_position_certificate);
        img_doctor_practice_certificate = (ImageView) findViewById(R.id.img_doctor_practice_certificate);
        img_doctor_qualification_certificate = (ImageView) findViewById(R.id.img_doctor_qualification_certificate);
        img_doctor_education_certificate = (ImageView) findViewById(R.id.img_doctor_education_certificate);
        img_my_detail_finish = (TextView) findViewById(R.id.img_my_detail_finish);
        tv_my_detail_papers_number = (TextView) findViewById(R.id.tv_my_detail_papers_number);
        tv_my_detail_input_birthday = (TextView) findViewById(R.id.tv_my_detail_input_birthday);
        tv_my_detail_position = (TextView) findViewById(R.id.tv_my_detail_position);
        tv_my_detail_select_gender = (TextView) findViewById(R.id.tv_my_detail_select_gender);
        ll_input_my_introduce = (LinearLayout) findViewById(R.id.ll_input_my_introduce);

        rl_my_detail_set_head = (RelativeLayout) findViewById(R.id.rl_my_detail_set_head);
        rl_my_detail_set_gender = (RelativeLayout) findViewById(R.id.rl_my_detail_set_gender);
        rl_my_detail_input_papers_number = (RelativeLayout) findViewById(R.id.rl_my_detail_input_papers_number);
        rl_my_detail_input_birthday = (RelativeLayout) findViewById(R.id.rl_my_detail_input_birthday);
        rl_position = (RelativeLayout) findViewById(R.id.rl_position);
        tv_my_introduce = (TextView) findViewById(R.id.tv_my_introduce);
        rl_doctor_position_certificate = (RelativeLayout) findViewById(R.id.rl_doctor_position_certificate);
        rl_doctor_practice_certificate = (RelativeLayout) findViewById(R.id.rl_doctor_practice_certificate);
        rl_doctor_qualification_certificate = (RelativeLayout) findViewById(R.id.rl_doctor_qualification_certificate);
        rl_doctor_education_certificate = (RelativeLayout) findViewById(R.id.rl_doctor_education_certificate);
        rl_my_introduce = findViewById(R.id.rl_my_introduce);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        //初始化加载个人资料信息
        //性别
        if ("F".equals(model.getSex())) {
            tv_my_detail_select_gender.setText("女");
        } else {
            tv_my_detail_select_gender.setText("男");
        }
        //身份证
        tv_my_detail_papers_number.setText("null".equals(model.getIdNumber()) ? "" : model.getIdNumber());
        //生日
        tv_my_detail_input_birthday.setText("null".equals(model.getBirthday()) ? "" : model.getBirthday());
        //我的介绍
        tv_my_introduce.setText("null".equals(model.getDescription()) ? "" : model.getDescription());
        //职位
        if ("I".equals(model.getTitle())) {
            tv_my_detail_position.setText("实习医生");
        } else if ("R".equals(model.getTitle())) {
            tv_my_detail_position.setText("住院医生");
        } else if ("V".equals(model.getTitle())) {
            tv_my_detail_position.setText("主治医师");
        } else if ("A".equals(model.getTitle())) {
            tv_my_detail_position.setText("副主任医师");
        } else if ("C".equals(model.getTitle())) {
            tv_my_detail_position.setText("主任医师");
        } else if ("P".equals(model.getTitle())) {
            tv_my_detail_position.setText("教授");
        } else if ("AP".equals(model.getTitle())) {
            tv_my_detail_position.setText("副教授");
        }
        //医院对象ID
        hospitalObjectID = model.getHospitalID() + "";
        //科室
        officeObjectID = model.getDepartmentID() + "";
        // Only the presence of "action" matters; its value is never read.
        String action = (String) getIntent().getExtras().get("action");
        // With "action" present, the personal rows are hidden and the commit button stays visible.
        // Without it, the commit button is hidden and saving goes through the finish text or the
        // back dialog.
        if (action != null) {
            rl_my_detail_set_head.setVisibility(View.GONE);
            rl_my_detail_set_gender.setVisibility(View.GONE);
            rl_my_detail_input_papers_number.setVisibility(View.GONE);
            rl_my_detail_input_birthday.setVisibility(View.GONE);
            rl_doctor_education_certificate.setVisibility(View.GONE);
            rl_my_introduce.setVisibility(View.GONE);
        } else {
            btn_commit.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() throws Exception {
    }

    /**
     * 展示界面信息
     */
    @Override
    public void fillView() throws Exception {
        //显示职称证
        showTitleAvatar();
        //显示执业证
        showPracticeAvatar();
        //显示资格证
        showQualificationAvatar();
        //显示博士证
        showEducationAvatar();
        //展示头像
        showUserAvatar();
    }

    /**
     * 展示博士证
     */
    private void showEducationAvatar() {
        // The education certificate is a String in the model, so it is checked for empty and for
        // the text "null". The other pictures are numeric ids that are checked for > 0.
        if (!TextUtils.isEmpty(model.getDoctorCertificate()) && !"null".equals(model.getDoctorCertificate())) {
            // Each show method builds a fresh signed URL: A is the app id, S is the secret key
            // encrypted with the current time, T is the user token, and objectID names the
            // picture. Building it here keeps the signature tied to the moment of loading.
            String currentTime = HttpUtils.getSystemTime();
            String returnStr = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), currentTime);
            String initPortBySystem = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35");
            String avatarBaseUrl = initPortBySystem + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + returnStr + "&T=" + UserInfo.getInstance().getToken() + "&objectID=";
            String url = avatarBaseUrl + model.getDoctorCertificate();
            // The view is made visible only when an id exists. Without one it keeps its layout
            // visibility and the load is skipped.
            img_doctor_education_certificate.setVisibility(View.VISIBLE);
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, img_doctor_education_certificate, url);
        }
    }

    /**
     * 展示职称证
     */
    private void showTitleAvatar() {
        // dqc1 is the title certificate id; zero or negative means none has been uploaded.
        if (model.getDqc1() > 0) {
            String currentTime = HttpUtils.getSystemTime();
            String returnStr = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), currentTime);
            String initPortBySystem = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35");
            String avatarBaseUrl = initPortBySystem + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + returnStr + "&T=" + UserInfo.getInstance().getToken() + "&objectID=";
            String url = avatarBaseUrl + model.getDqc1();
            img_doctor_position_certificate.setVisibility(View.VISIBLE);
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, img_doctor_position_certificate, url);
        }
    }

    /**
     * 展示执业证
     */
    private void showPracticeAvatar() {
        // dqc2 is the practice certificate id; zero or negative skips the load.
        if (model.getDqc2() > 0) {
            String currentTime = HttpUtils.getSystemTime();
            String returnStr = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), currentTime);
            String initPortBySystem = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35");
            String avatarBaseUrl = initPortBySystem + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + returnStr + "&T=" + UserInfo.getInstance().getToken() + "&objectID=";
            String url = avatarBaseUrl + model.getDqc2();
            img_doctor_practice_certificate.setVisibility(View.VISIBLE);
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, img_doctor_practice_certificate, url);
        }
    }

    /**
     * 展示头像
     */
    private void showUserAvatar() {
        // Upload success calls this again, after storing the uploaded picture's ID in the model.
        if (model.getHeadIcon() > 0) {
            String currentTime = HttpUtils.getSystemTime();
            String returnStr = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), currentTime);
            String initPortBySystem = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35");
            String avatarBaseUrl = initPortBySystem + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + returnStr + "&T=" + UserInfo.getInstance().getToken() + "&objectID=";
            String url = avatarBaseUrl + model.getHeadIcon();
            civ_my_head.setVisibility(View.VISIBLE);
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_my_head, url);
        }
    }

    /**
     * 展示资格证
     */
    private void showQualificationAvatar() {
        // dpc is the qualification certificate id; zero or negative skips the load.
        if (model.getDpc() > 0) {
            String currentTime = HttpUtils.getSystemTime();
            String returnStr = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), currentTime);
            String initPortBySystem = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35");
            String avatarBaseUrl = initPortBySystem + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + returnStr + "&T=" + UserInfo.getInstance().getToken() + "&objectID=";
            String url = avatarBaseUrl + model.getDpc();
            img_doctor_qualification_certificate.setVisibility(View.VISIBLE);
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, img_doctor_qualification_certificate, url);
        }
    }

    /**
     * 初始化控件的相关的监听器
     */
    @Override
    public void initListener() throws Exception {
        // Registers back through C, which also routes clicks to onButtonClick.
        C(R.id.rl_back);
        img_my_detail_finish.setOnClickListener(this);
        ll_input_my_introduce.setOnClickListener(this);
        rl_my_detail_set_head.setOnClickListener(this);
        rl_my_detail_set_gender.setOnClickListener(this);
        rl_my_detail_input_papers_number.setOnClickListener(this);
        rl_my_detail_input_birthday.setOnClickListener(this);
        rl_position.setOnClickListener(this);
        rl_doctor_position_certificate.setOnClickListener(this);
        rl_doctor_practice_certificate.setOnClickListener(this);
        rl_doctor_qualification_certificate.setOnClickListener(this);
        rl_doctor_education_certificate.setOnClickListener(this);
        // The signature row has no field and is looked up directly.
        findViewById(R.id.mEditAutographLayout).setOnClickListener(this);
    }

    /**
     * 监听事件
     */
    @Override
    protected void onButtonClick(View view) {
        // super runs first, so the base class handles the click before this dispatch.
        super.onButtonClick(view);
        // Any exception from a branch goes to exception() and does not escape the click handler.
        try {
            if (view.getId() == R.id.rl_back) {//返回
                // Back leaves directly unless an edit set changeFlag. Otherwise it asks whether
                // to save first.
                if (!changeFlag) {
                    finishActivity();
                } else {
                    showDilag();
                }
            } else if (view.getId() == R.id.btn_commit) {//提交
                // btn_commit and the finish text both run the same save.
                saveMyDetailData();
            } else if (view.getId() == R.id.img_my_detail_finish) {//完成
                saveMyDetailData();
            } else if (view.getId() == R.id.rl_my_detail_set_head) {//设置头像
                //带拍照功能的选择图片
                Intent intent = new Intent(this, SelectImgCanPhotographActivity.class);
                // The picker is limited to one image and writes into the shared cache directory.
                // The result returns as "resultDate" under REQUEST_MODIFY_USER_AVATAR.
                intent.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                intent.putExtra("maxNum", 1);
                startActivityForResult(intent, REQUEST_MODIFY_USER_AVATAR);
            } else if (view.getId() == R.id.rl_my_detail_set_gender) {//设置性别
                modifySex();
            } else if (view.getId() == R.id.rl_my_detail_input_papers_number) {//身份证号码
                Intent i = new Intent(this, InputMyDetailActivity.class);
                Bundle b1 = new Bundle();
                // The input screen reads "tag" as a string, so the request code is turned into
                // text. "oldValue" pre-fills the current number.
                b1.putString("tag", MY_PAPERS + "");
                b1.putString("oldValue", tv_my_detail_papers_number.getText().toString());
                i.putExtras(b1);
                startActivityForResult(i, MY_PAPERS);
            } else if (view.getId() == R.id.rl_my_detail_input_birthday) {//出生日期
                SelectDatePickerDialog selectDatePickerDialog = new SelectDatePickerDialog();
                // The picker opens at the shown birthday, which may be empty.
                selectDatePickerDialog.setDate(tv_my_detail_input_birthday.getText().toString());
                // Formats today as yyyy-MM-dd and splits it on "-" to get numeric year, month and
                // day for the check in the listener.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String format = formatter.format(new Date(System.currentTimeMillis()));
                String[] split = format.split("-");
                int currentYear = Integer.parseInt(split[0]);
                int currentMonth = Integer.parseInt(split[1]);
                int currentDay = Integer.parseInt(split[2]);
                selectDatePickerDialog.setOnSelectDateListener(new SelectDatePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelectDate(int year, int month, int day) {
                        // Compares the chosen date field by field against today. A later year, a
                        // later month in the same year, or a day equal to or after today in the
                        // same month shows the toast and keeps the old birthday, so today itself
                        // is rejected too.
                        if (year > currentYear) {
                            showToast("出生日期不能大于今天");
                        } else {
                            if (year == currentYear) {
                                if (month > currentMonth) {
                                    showToast("出生日期不能大于今天");
                                    return;
                                } else if (month == currentMonth) {
                                    if (day >= currentDay) {
                                        showToast("出生日期不能大于今天");
                                        return;
                                    }
                                }
                            }
                            // Pads month and day to two digits so the text matches the yyyy-MM-dd
                            // form. Month 3 becomes "03" and day 12 stays "12".
                            String monthStr = "";
                            if (month < 10) {
                                monthStr = "0" + month;
                            } else {
                                monthStr = month + "";
                            }
                            String dayStr = "";
                            if (day < 10) {
                                dayStr = "0" + day;
                            } else {
                                dayStr = day + "";
                            }
                            tv_my_detail_input_birthday.setText(year + "-" + monthStr + "-" + dayStr);
                            // Only an accepted date marks the data changed; a rejected one leaves
                            // changeFlag as it was.
                            changeFlag = true;
                        }
                    }
                });
                selectDatePickerDialog.show(getSupportFragmentManager(), "SelectDatePickerDialog");
            } else if (view.getId() == R.id.rl_position) {
                //选择职位
                Intent intent = new Intent(this, PositionSelectListActivity.class);
                // The picker returns a label in "position", which goes straight into the view and
                // is mapped to a code only on save.
                startActivityForResult(intent, DOCTOR_POSITION);
            } else if (view.getId() == R.id.rl_doctor_position_certificate) {//职称证书
                // The four certificate rows start the same one-image picker, and each uses its own
                // request code so onActivityResult knows which certificate to upload.
                Intent intent = new Intent(this, SelectImgCanPhotographActivity.class);
                intent.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                intent.putExtra("maxNum", 1);
                startActivityForResult(intent, REQUEST_MODIFY_DOCTOR_TITLE_CERTIFICATE);
            } else if (view.getId() == R.id.rl_doctor_practice_certificate) {//执业证书
                Intent intent = new Intent(this, SelectImgCanPhotographActivity.class);
                intent.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                intent.putExtra("maxNum", 1);
                startActivityForResult(intent, REQUEST_MODIFY_DOCTOR_PRACTICE_CERTIFICATE);
            } else if (view.getId() == R.id.rl_doctor_qualification_certificate) {//资格证书
                Intent intent = new Intent(this, SelectImgCanPhotographActivity.class);
                intent.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                intent.putExtra("maxNum", 1);
                startActivityForResult(intent, REQUEST_MODIFY_DOCTOR_QUALIFICATIONS_CERTIFICATE);
            } else if (view.getId() == R.id.rl_doctor_education_certificate) {//学历证书
                Intent intent = new Intent(this, SelectImgCanPhotographActivity.class);
                intent.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                intent.putExtra("maxNum", 1);
                startActivityForResult(intent, REQUEST_MODIFY_DOCTOR_EDUCATION_CERTIFICATE);
            } else if (view.getId() == R.id.ll_input_my_introduce) {//我的介绍
                // Same input screen as the ID number. MY_INTRODUCE as the tag selects the
                // introduction mode and its result branch.
                Intent introduce = new Intent(MyDetailActivity.this, InputMyDetailActivity.class);
                Bundle b2 = new Bundle();
                b2.putString("tag", MY_INTRODUCE + "");
                b2.putString("oldValue", tv_my_introduce.getText().toString());
                introduce.putExtras(b2);
                startActivityForResult(introduce, MY_INTRODUCE);
            } else if (view.getId() == R.id.mEditAutographLayout) { // 签名
                // A positive sign value means a signature already exists, so its detail screen
                // opens; otherwise the edit screen opens.
                if (UserInfo.getInstance().getSign() > 0) {//跳到 明医签 详情界面
                    Intent intent = new Intent(this, DoctorAutographDetailActivity.class);
                    startActivity(intent);
                } else { //跳到 编辑明医签
                    Intent intent = new Intent(this, EditDoctorAutographActivity.class);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 修改性别
     */
    private void modifySex() throws Exception {
        // The dialog is kept in setHeadDialog so the row listeners below can dismiss it.
        setHeadDialog = new AlertDialog.Builder(this).create();
        setHeadDialog.show();
        // The content view is set after show(), because AlertDialog installs its own content when
        // first shown.
        setHeadDialog.getWindow().setContentView(R.layout.dialog_my_detail_set_head);
        setHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = setHeadDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Makes the bottom sheet as wide as the screen; getWidth is the older Display API that
        // returns pixels.
        p.width = d.getWidth();    //宽度设置为屏幕
        setHeadDialog.getWindow().setAttributes(p);     //设置生效
        // Reuses the avatar chooser layout and relabels its two option rows as 男 and 女. The
        // photograph row then means male and the select-image row means female.
        TextView tv_photograph = (TextView) setHeadDialog.findViewById(R.id.tv_photograph);
        tv_photograph.setText("男");
        TextView tv_selectImage = (TextView) setHeadDialog.findViewById(R.id.tv_select_image);
        tv_selectImage.setText("女");
        //男
        View mPhotographRl = setHeadDialog.findViewById(R.id.rl_photograph);
        mPhotographRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the shown text; the sex code is derived from this text on save.
                tv_my_detail_select_gender.setText("男");
                changeFlag = true;
                setHeadDialog.dismiss();
            }
        });
        //女
        View mSelectImgRl = setHeadDialog.findViewById(R.id.rl_select_image);
        mSelectImgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_my_detail_select_gender.setText("女");
                changeFlag = true;
                setHeadDialog.dismiss();
            }
        });
        //取消
        View mCancelRl = setHeadDialog.findViewById(R.id.rl_cancel);
        mCancelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching changeFlag.
                setHeadDialog.dismiss();
            }
        });
    }

    /**
     * HTTP请求之成功
     */
    @Override
    public void handleActionSuccess(String tag, Object dataJson) {
        try {
            // The tag tells which request succeeded; it is the first argument given to the
            // provider calls.
            if ("modifyDoctorDetail".equals(tag)) {
                showToast("信息修改成功。");
                // A saved profile closes the screen at once, so nothing further on it is updated.
                finishActivity();
            } else if ("uploadUserAvatar".equals(tag)) {
                showToast("更新用户头像成功。");
                // The reply's data is the picture's objectID, which the redraw loads.
                model.setHeadIcon(Long.parseLong(dataJson.toString()));
                // The redraw is posted to the UI thread so the view change runs there whatever
                // thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUserAvatar();
                    }
                });
            } else if ("uploadDoctorCertificate_dqc1".equals(tag)) {
                showToast("更新职称证书成功。");
                // Storing the id first makes showTitleAvatar's > 0 check pass and build its URL
                // from the new picture.
                model.setDqc1(Long.parseLong(dataJson.toString()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTitleAvatar();
                    }
                });
            } else if ("uploadDoctorCertificate_dqc2".equals(tag)) {
                showToast("更新执业证书成功。");
                model.setDqc2(Long.parseLong(dataJson.toString()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPracticeAvatar();
                    }
                });
            } else if ("uploadDoctorCertificate_dpc".equals(tag)) {
                showToast("更新资格证书成功。");
                model.setDpc(Long.parseLong(dataJson.toString()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQualificationAvatar();
                    }
                });
            } else if ("uploadDoctorCertificate_doctorCertificate ".equals(tag)) {
                showToast("更新学历证书成功。");
                // The education certificate is kept as the raw reply string, matching its String
                // field in the model.
                model.setDoctorCertificate(dataJson.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEducationAvatar();
                    }
                });
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 是否保存数据弹出框
     */
    public void showDilag() throws Exception {
        // The negative button, labelled 确认, saves, and the screen closes only after the save
        // succeeds. The positive button, labelled 取消, leaves and drops the edits.
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("确认保存")
                .setMessage("是否需要保存本次数据")
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            saveMyDetailData();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishActivity();
                    }
                }).show();
    }

    /**
     * 保存修改后的用户信息
     */
    private void saveMyDetailData() throws Exception {
        // Builds the request in three parts: the profile JSON encrypted into userInfo, the
        // signature S, and the app id A with token T.
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();

        //组装个人资料
        JSONObject jsonObject = new JSONObject();
        // Converts the shown labels back to codes. Text that is neither 男 nor 女 leaves "sex" out
        // of the JSON.
        if ("男".equals(tv_my_detail_select_gender.getText().toString())) {
            jsonObject.put("sex", "M");
        } else if ("女".equals(tv_my_detail_select_gender.getText().toString())) {
            jsonObject.put("sex", "F");
        }
        // ID number, birthday and description are sent as shown, so an empty view sends an empty
        // string.
        jsonObject.put("idNumber", tv_my_detail_papers_number.getText().toString());
        jsonObject.put("birthday", tv_my_detail_input_birthday.getText().toString());
        jsonObject.put("hospitalID", hospitalObjectID);
        jsonObject.put("departmentID", officeObjectID);
        if ("实习医生".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "I");
        } else if ("住院医生".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "R");
        } else if ("主治医生".equals(tv_my_detail_position.getText().toString())
                || "主治医师".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "V");
        } else if ("副主任医师".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "A");
        } else if ("主任医师".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "C");
        } else if ("教授".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "P");
        } else if ("副教授".equals(tv_my_detail_position.getText().toString())) {
            jsonObject.put("title", "AP");
        }
        jsonObject.put("description", tv_my_introduce.getText().toString());
        // regeditHospitalID is copied from the model unchanged; no view on this screen edits it.
        jsonObject.put("regeditHospitalID", model.getRegeditHospitalID());

        //获取当前时间戳
        String currentTime = HttpUtils.getSystemTime();

        //获取要上传的用户信息。
        String userInfo = jsonObject.toString();
        // The timestamp read once above is used both to encrypt userInfo and to build S, so the
        // two values come from the same time.
        String returnStr = HttpUtils.encryption(currentTime, userInfo);
        paramsMap.put("userInfo", returnStr);

        //组装密文与目前时间戳
        String secretKey = HttpMethodPublicConstants.getSecretKey();
        String returnS = HttpUtils.encryption(secretKey, currentTime);
        paramsMap.put("S", returnS);

        paramsMap.put("A", HttpMethodPublicConstants.getAppId());

        String token = UserInfo.getInstance().getToken();
        // An empty token or the text "null" makes UserInfo reload its stored data first, so T is
        // read again after the reload.
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            UserInfo.getInstance().restData(BaseDoctorApplication.getInstance());
        }
        paramsMap.put("T", UserInfo.getInstance().getToken());
        // The reply arrives in handleActionSuccess under the "modifyDoctorDetail" tag.
        userProvider.modifyDoctorDetail("modifyDoctorDetail", paramsMap);
    }

    /**
     * Android calls onActivityResult before the activity resumes. An upload started there sets
     * isShowDialog, and the loading dialog is shown here once the screen is back.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        try {
            if (isShowDialog) {
                // The flag is cleared before showing, so one upload gives one loading dialog on
                // return.
                isShowDialog = false;
                showLoadingDialog("");
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker or input screen changes nothing.
        if (RESULT_OK == resultCode) {
            try {
                switch (requestCode) {
                    //选择科室
                    case DOCTOR_OFFICE:
                        if (data != null) {
                            // Office and hospital results keep only the returned objectID. The
                            // shown labels are not updated, and the IDs are sent on save.
                            officeObjectID = data.getExtras().getString("objectID");
                            changeFlag = true;
                        }
                        break;
                    //职位
                    case DOCTOR_POSITION:
                        if (data != null) {
                            tv_my_detail_position.setText(data.getExtras().getString("position"));
                            changeFlag = true;
                        }
                        break;
                    //医院的对象ID
                    case DOCTOR_HOSPITAL:
                        if (data != null) {
                            hospitalObjectID = data.getExtras().getString("objectID");
                            changeFlag = true;
                        }
                        break;
                    //身份证号码
                    case MY_PAPERS:
                        // Text longer than 18 characters is rejected with a toast, and changeFlag
                        // is left unset. Empty text keeps the old number but still marks the data
                        // changed.
                        String idNumber = data.getStringExtra("content");
                        if (!TextUtils.isEmpty(idNumber)) {
                            int length = idNumber.length();
                            if (length > 18) {
                                showToast("身份证最多不能超过18位。");
                                return;
                            }
                            tv_my_detail_papers_number.setText(idNumber);
                        }
                        changeFlag = true;
                        break;
                    //我的介绍
                    case MY_INTRODUCE:
                        // The introduction is taken as returned, empty text included, and always
                        // marks a change.
                        String myIntroduce = data.getStringExtra("content");
                        tv_my_introduce.setText(myIntroduce);
                        changeFlag = true;
                        break;
                    //头像
                    case REQUEST_MODIFY_USER_AVATAR:
                        // The picker returns paths in "resultDate". Only the first path is
                        // uploaded, matching maxNum 1.
                        ArrayList<String> resultDate = data.getStringArrayListExtra("resultDate");
                        if (resultDate != null && !resultDate.isEmpty()) {
                            // isShowDialog makes onResumeFragments show the loading dialog while
                            // the upload runs.
                            isShowDialog = true;
                            imageUpload.uploadUserAvatar("uploadUserAvatar", resultDate.get(0));
                        }
                        break;
                    //职称证书
                    case REQUEST_MODIFY_DOCTOR_TITLE_CERTIFICATE:
                        ArrayList<String> resultDate1 = data.getStringArrayListExtra("resultDate");
                        if (resultDate1 != null && !resultDate1.isEmpty()) {
                            isShowDialog = true;
                            // The third argument names the certificate type the server stores. The
                            // tag suffix matches the type so handleActionSuccess can pick the
                            // model field to update.
                            imageUpload.uploadDoctorCertificate("uploadDoctorCertificate_dqc1", resultDate1.get(0), zhiChengZheng);
                        }
                        break;
                    //执业证书
                    case REQUEST_MODIFY_DOCTOR_PRACTICE_CERTIFICATE:
                        ArrayList<String> resultDate2 = data.getStringArrayListExtra("resultDate");
                        if (resultDate2 != null && !resultDate2.isEmpty()) {
                            isShowDialog = true;
                            // Same flow for the practice certificate with its type string and
                            // matching tag.
                            imageUpload.uploadDoctorCertificate("uploadDoctorCertificate_dqc2", resultDate2.get(0), zhiYeZheng);
                        }
                        break;
                    //资格证书
                    case REQUEST_MODIFY_DOCTOR_QUALIFICATIONS_CERTIFICATE:
                        ArrayList<String> resultDate3 = data.getStringArrayListExtra("resultDate");
                        if (resultDate3 != null && !resultDate3.isEmpty()) {
                            isShowDialog = true;
                            // Same flow for the qualification certificate; the tag ends in dpc,
                            // the model field it fills.
                            imageUpload.uploadDoctorCertificate("uploadDoctorCertificate_dpc", resultDate3.get(0), ziGeZheng);
                        }
                        break;
                    //博士证书
                    case REQUEST_MODIFY_DOCTOR_EDUCATION_CERTIFICATE:
                        ArrayList<String> resultDate4 = data.getStringArrayListExtra("resultDate");
                        if (resultDate4 != null && !resultDate4.isEmpty()) {
                            isShowDialog = true;
                            // The type string ends in a space and the tag repeats it; both must
                            // match the handleActionSuccess branch exactly.
                            imageUpload.uploadDoctorCertificate("uploadDoctorCertificate_doctorCertificate ", resultDate4.get(0), boShiZheng);
                        }
                        break;
                    // Other request codes are ignored.
                    default:
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    }
}
