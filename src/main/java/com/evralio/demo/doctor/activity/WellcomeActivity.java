/*
 * Splash screen that asks for camera, storage, audio and phone-state permissions. Once granted, it
 * may upload a speech-recognition user-word list and then schedules a screen switch. The upload
 * happens only when the stored app version is unset or older than the installed one. The switch is
 * a Handler message delayed two seconds, choosing the intro, login or main screen from stored
 * flags. Permission flow starts in initViewFromXML and resumes in onRequestPermissionsResult when
 * the system dialog was needed. onDestroy drops any pending switch.
 */
package com.evralio.demo.doctor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.evralio.core.util.NetUtils;
import com.evralio.core.util.PermissionUtil;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.doctor.R;
import com.evralio.doctorpublic.activity.BaseDoctorActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.FucUtils;

public class WellcomeActivity extends BaseDoctorActivity {

	public static final int TO_START_SHOW = 0;
	public static final int TO_LOGIN = 1;
	public static final int TO_MAIN = 2;
	/**
	 * Request code for the whole four-permission request, not only the camera.
	 */
	private static final int REQUEST_GET_CAMERA_PERMISSION=3;
	
	@Override
	protected int getLayoutId() {
		return R.layout.wellcome_activity;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}
	
	/**
	 * Each message code starts its target screen and closes the splash; any other code is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TO_START_SHOW:
				startActivity(new Intent(WellcomeActivity.this,StartShowActivity.class));
				finishActivity();
				break;
			case TO_LOGIN:
				startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
				finishActivity();
				break;
			case TO_MAIN:
				Intent intent = new Intent(WellcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finishActivity();
				break;
			}
		}
	};


	private void uploadUserWords() {
		try {
			// -11 is the "never uploaded" marker. Any value at or below zero forces an upload, and
			// so does a stored 5 against an installed 6. A stored 6 against an installed 6 skips
			// the upload.
			int oldVersionCode = PreferenceHelper.getInstance(this).getInt("APP_VERSION", -11);

			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			int currVersionCode = pi.versionCode;

			if (oldVersionCode <= 0 || oldVersionCode < currVersionCode) {
				String contents = FucUtils.readAssetsFile(this, "userwords", "utf-8");
				// The init callback only logs; the upload below runs whether or not init has
				// reported yet.
				SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(this, new InitListener() {
					@Override
					public void onInit(int code) {
						if (code == 0) {
							Log.e("yyg", "初始化成功。");
						} else {
							Log.e("yyg", "初始化失败。");
						}
					}
				});
				mIat.setParameter("text_encoding", "utf-8");
				mIat.setParameter("engine_type", "cloud");
				// A return of 0 only means the request was accepted; lexiconListener logs the real
				// outcome, and a failure clears the stored version so the next launch retries.
				int ret = mIat.updateLexicon("userword", contents, lexiconListener);

				//上传成功后记录当前版本号
				if (ret == 0) {
					PreferenceHelper.getInstance(this).putInt("APP_VERSION", currVersionCode);
				}
			}

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		} finally {
			// Runs on every exit, including the early return above, so each uploadUserWords call
			// schedules exactly one page switch.
			switchToPage();
		}
	}

	private void switchToPage() {
		// A missing flag counts as false, so the intro shows until StartShowActivity sets it to
		// true.
		if (!PreferenceHelper.getInstance(this).getBoolean("FIRSTSTART", false)) {
			mHandler.sendEmptyMessageDelayed(TO_START_SHOW, 2000L);
		} else {
			// A token that is empty or the literal string "null" counts as logged out and leads to
			// the login screen.
			if (UserInfo.getInstance() != null && !TextUtils.isEmpty(UserInfo.getInstance().getToken())
					&& !"null".equals(UserInfo.getInstance().getToken())) {
				mHandler.sendEmptyMessageDelayed(TO_MAIN, 2000L);
			} else {
				mHandler.sendEmptyMessageDelayed(TO_LOGIN, 2000L);
			}

		}
	}

    

	private LexiconListener lexiconListener = new LexiconListener() {

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if (error != null) {
				Log.e("yygUserWordDebug", error.toString());
				// Writing -11, the same default used when reading, makes oldVersionCode <= 0 true
				// on the next launch.
				PreferenceHelper.getInstance(WellcomeActivity.this).putInt("APP_VERSION", -11);
			} else {
				Log.e("yygUserWordDebug", "用户词表  上传成功!");
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_GET_CAMERA_PERMISSION:
				try {
					// The flow continues only when the helper reports the request satisfied, and
					// then follows the same network check as initViewFromXML.
					if (PermissionUtil.requestPermissionResult(this, permissions, grantResults, REQUEST_GET_CAMERA_PERMISSION)) {
						if (!NetUtils.isNetworkConnected(this)) {
							showToast("请先检查网络连接是否正常。");
							switchToPage();
						} else {
							uploadUserWords();
						}
					}
				}  catch (Exception e) {
					exception(e);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// A switch still pending when the user leaves the splash is dropped.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public String getPageName() {
		return getClass().toString();
	}

	/**
	 * When requestPermission returns true, the network check and upload run at once. A false
	 * return leaves that work to onRequestPermissionsResult with REQUEST_GET_CAMERA_PERMISSION.
	 */
	@Override
	public void initViewFromXML(final Bundle savedInstanceState) throws Exception {
		/**
		 * 动态获取拍照、存储、录音和读取手机状态权限
		 */
		if (PermissionUtil.requestPermission(this, new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE}, REQUEST_GET_CAMERA_PERMISSION)) {
			// With no network a toast is shown and no upload runs; the page switch is still
			// scheduled.
			if (!NetUtils.isNetworkConnected(WellcomeActivity.this)) {
				showToast("请先检查网络连接是否正常。");
				switchToPage();
			} else {
				uploadUserWords();
			}
		}
	}

	@Override
	public void initData() throws Exception {
	}

	@Override
	public void fillView() throws Exception {
	}

	@Override
	public void initListener() throws Exception {
		
	}
}
