/*
 * Previews the signature bitmap held by the AutographImageUtil singleton and submits it. Tapping
 * the preview clears the bitmap, opens EditDoctorAutographActivity and closes this screen. Submit
 * writes the bitmap to a PNG under the cache path and uploads that file. On success the file is
 * deleted and getMyDetail is chained; its result stores the sign in UserInfo, commits it, and
 * opens DoctorAutographDetailActivity. The base finish handling is skipped for the upload tag, and
 * the singleton image is cleared when this screen is destroyed.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.BitmapUtils;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.MyDetailModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;
import com.evralio.doctorpublic.doctorHttpProvider.ImageUpload;
import com.evralio.doctorpublic.util.AutographImageUtil;

import java.io.File;

public class UploadDoctorAutographActivity extends BaseDoctorActivity {

    //结果：医生电子签名
    private ImageView mAutographView=null;
    private View rightBtn = null;
    private ImageUpload imageUpload=null;
    /**
     * The path of the PNG written by the last submit, kept so that the file can be deleted once
     * the upload succeeds.
     */
    private String filePath=null;
    private DoctorProvider doctorProvider = null;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		this.imageUpload=new ImageUpload(this, this);
		this.doctorProvider = new DoctorProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("电子签名");
        mAutographView = (ImageView) findViewById(R.id.mAutographView);
        // With no bitmap in the singleton, a toast is shown and the preview is left empty.
        if (AutographImageUtil.getInstance().getmBitmap() != null) {
            mAutographView.setImageBitmap(AutographImageUtil.getInstance().getmBitmap());
        } else {
            showToast("电子签名丢失。");
        }
        this.rightBtn = this.findViewById(R.id.rightBtn);
        this.rightBtn.setVisibility(View.VISIBLE);
        this.findViewById(R.id.rightIv).setVisibility(View.GONE);
        TextView rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setText("提交");
        rightTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() throws Exception {
	
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		this.mAutographView.setOnClickListener(this);
        this.rightBtn.setOnClickListener(this);
        this.C(R.id.rl_back);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				this.finishActivity();
			} else if (v.getId() == R.id.mAutographView) {
                // The shared bitmap is cleared before the editor opens, and this screen then
                // finishes.
                AutographImageUtil.getInstance().clearImage();
                Intent intent = new Intent(this, EditDoctorAutographActivity.class);
                this.startActivity(intent);
                this.finishActivity();
            } else if (v.getId() == R.id.rightBtn) {
                this.showLoadingDialog("");
                // The name carries the current time in milliseconds, for example yyg_<millis>.png,
                // so each submit writes a new file.
                this.filePath = BitmapUtils.saveBitmapPNG(AutographImageUtil.getInstance().getmBitmap(), PublicConstants.CACHE_FILE_TMP_PATH, "yyg_" + System.currentTimeMillis() + ".png");
                this.imageUpload.uploadDoctorAutograph("uploadDoctorAutograph", this.filePath);
            }
		} catch (Exception ex) {
			this.exception(ex);
		}
	}
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("uploadDoctorAutograph".equals(httpTag)) {
				this.showToast("操作成功。");
				// The temporary PNG is removed only after a successful upload; after a failure it
				// stays on disk.
				File file = new File(this.filePath);
				if(file.exists()){
					file.delete();
				}
				 this.doctorProvider.getMyDetail("getMyDetail");
			} else if ("getMyDetail".endsWith(httpTag)) {
				 MyDetailModel mModel = (MyDetailModel) object;
                 UserInfo.getInstance().setSign(mModel.getSign());
                 // The sign returned by the server is written into UserInfo and committed before
                 // the detail screen opens.
                 UserInfo.getInstance().commit(this);
                 Intent intent = new Intent(this, DoctorAutographDetailActivity.class);
                 startActivity(intent);
                 this.finishActivity();
			}
		} catch (Exception ex) {
			this.exception(ex);
		}
	}
    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        // A failed upload chains no getMyDetail request, so its loading dialog closes here.
        if ("uploadDoctorAutograph".equals(httpTag)) {
            dismissDialog();
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Base finish handling is skipped for the upload, so it does not run between a successful
        // upload and the chained getMyDetail request.
        if (!"uploadDoctorAutograph".equals(httpTag)) {
            super.handleActionFinish(httpTag, object);
        }
    }

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected String getPageName() {
		return this.getPackageName();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.upload_doctor_autograph_activity;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared bitmap when this screen is destroyed, after it has submitted or been
		// closed.
		AutographImageUtil.getInstance().clearImage();
	}
	
}
