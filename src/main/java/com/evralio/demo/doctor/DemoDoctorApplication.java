package com.evralio.demo.doctor;

import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodKey;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.bean.UserInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The demo doctor app. Reads the setting file (assets/doctor.properties) at start, fills the request
 * addresses, appId and secretKey, and loads the stored login.
 */
public class DemoDoctorApplication extends BaseDoctorApplication {

	/** 设置文件 */
	public static final String SETTING_FILE = "doctor.properties";

	private static DemoDoctorApplication instance;

	public static DemoDoctorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		PublicConstants.SHARED_PREFERENCES = getPackageName() + "_preferences";
		PublicConstants.USER_FILE_NAME = "doctor_user_info";
		super.onCreate();
		try {
			Properties setting = new Properties();
			InputStream in = getAssets().open(SETTING_FILE);
			try {
				setting.load(in);
			} finally {
				in.close();
			}
			// The system property doctor.server points the app at another server (the tests' own).
			applySetting(System.getProperty("doctor.server", setting.getProperty("server")),
					setting.getProperty("appId"), setting.getProperty("secretKey"));
			UserInfo.getInstance().restData(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every request key of HttpMethodKey is served at server + "/doctor/" + key.
	 */
	public static void applySetting(String server, String appId, String secretKey) throws IllegalAccessException {
		for (Field field : HttpMethodKey.class.getFields()) {
			String key = (String) field.get(null);
			HttpMethodPublicConstants.setRequestUrlToMap(key, server + "/doctor/" + key);
		}
		HttpMethodPublicConstants.setAppId(appId);
		HttpMethodPublicConstants.setSecretKey(secretKey);
	}
}
