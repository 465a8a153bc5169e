/*
 * Holds the shared HTTP client and result listener for the request providers, and builds a query
 * string with a signature, the app id and the user token. The constructor gives the same listener
 * to the OKHttpStringProvider and keeps it in actionHandle. Subclasses can then post through
 * httpClient and report parsed results to that listener from their DataParse callbacks.
 */
package com.evralio.doctorpublic.doctorHttp;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.http.OKHttpStringProvider;
import com.evralio.doctorpublic.util.HttpUtils;

public class BaseDoctorHttpProvider extends BaseDoctorProvider{
	protected HttpActionListener actionHandle = null;
	protected OKHttpStringProvider httpClient = null;
	public BaseDoctorHttpProvider(Context context,HttpActionListener actionHandle) {
		httpClient = new OKHttpStringProvider(context,actionHandle);
		this.actionHandle = actionHandle;
	}
	/**
	 * Returns a null or empty url unchanged; otherwise it always appends ?S=, &A= and &T=, so the
	 * url passed in must not already carry a query string.
	 */
	protected String addParamsToUrl(String url) throws Exception{
		if(!TextUtils.isEmpty(url)){

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(url);
	        stringBuffer.append("?");
	        
	        stringBuffer.append("S=");
	        
	        stringBuffer.append(HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime()));
	        stringBuffer.append("&");
	        
	        stringBuffer.append("A=");
	        
	        stringBuffer.append(HttpMethodPublicConstants.getAppId());
	        stringBuffer.append("&");
	        
	        stringBuffer.append("T=");
	        // The literal text null counts as an empty token; both make UserInfo reload its stored
	        // data from the application before the token is appended.
	        if(TextUtils.isEmpty(UserInfo.getInstance().getToken())||"null".equals(UserInfo.getInstance().getToken())){
	        	UserInfo.getInstance().restData(BaseDoctorApplication.getInstance());
	        }
	        stringBuffer.append(UserInfo.getInstance().getToken());
	        
	        url = stringBuffer.toString();
		}
		return url;
	}
}
