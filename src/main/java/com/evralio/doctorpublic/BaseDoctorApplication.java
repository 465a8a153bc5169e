/*
 * Application subclass that runs KangsApplication's setup first, then prepares the OkHttp client
 * manager and the Volley helper.
 */
package com.evralio.doctorpublic;

import com.evralio.core.OkHttpClientManager;
import com.evralio.doctorpublic.util.VolleyUtil;
import com.evralio.kangscore.KangsApplication;

public class BaseDoctorApplication extends KangsApplication{
	@Override
	public void onCreate() {
		super.onCreate();
		// One catch covers both calls, so a failure is only printed and startup goes on. If
		// initHttpClient throws, VolleyUtil.init is skipped.
		try {
			OkHttpClientManager.getInstance().initHttpClient();
			VolleyUtil.init(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
