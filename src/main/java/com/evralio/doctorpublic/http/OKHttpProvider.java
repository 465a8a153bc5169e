/*
 * Base for the HTTP providers. It holds the listener that gets start, error and finish events, and
 * a Handler on the main looper that delivers callback results. addParams adds the common signing,
 * app id and token fields to a request's parameters. handlerOnResponse, handlerOnFailure and
 * handlerOnFailureCode turn the three callback outcomes into listener calls on the main thread,
 * each ending with handleActionFinish.
 */
package com.evralio.doctorpublic.http;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.listener.DataParse;
import com.evralio.doctorpublic.util.HttpUtils;

import java.io.IOException;

import okhttp3.Response;

public class OKHttpProvider {
	protected HttpActionListener actionHandle = null;
	protected Handler mHandler = null;

	public OKHttpProvider(HttpActionListener actionHandle){
		this.actionHandle = actionHandle;
		// Results go to the main thread, whichever thread built the provider.
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * When a map is given, S, A and T are put into the caller's own map, and that same map is
	 * returned and sent; S is built from the secret key and the current system time.
	 */
	protected ArrayMap<String , Object> addParams(ArrayMap<String, Object> params) throws Exception{
		if(params == null){
			params = new ArrayMap<>();
		}
		params.put("S",HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime()));
		params.put("A" , HttpMethodPublicConstants.getAppId());
		// If the token is empty or the literal text "null", user data is reloaded from the
		// application before T is read.
		if(TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())){
			UserInfo.getInstance().restData(BaseDoctorApplication.getInstance());
		}
		params.put("T",UserInfo.getInstance().getToken());
		return params ;
	}

	protected void handlerOnResponse(final String httpTag , final byte[] resultByte , final DataParse parase) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty body is reported as a network error; the finally block still sends
					// finish.
					if (resultByte == null || resultByte.length <= 0) {
						actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
						return;
					}
					// 成功并 拿到数据
					String result = new String(resultByte, "UTF-8");
					String code = JsonUtils.getFiledData(result, "code");
					MLog.e("yygOKHttp", "--【请求结果】【" + httpTag + "】-->" + result);
					if (TextUtils.isEmpty(code)) {
						MLog.e("yygOKHttp", "--【解析有错  接口返回的CODE为空】【" + httpTag + "】-->");
						actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
					} else if (!"0".equals(code)) {
						MLog.e("yygOKHttp", "--【解析有错  接口返回的CODE不是0】【" + httpTag + "】-->");
						actionHandle.handleActionError(httpTag, result);
					} else { //正常请求
						parase.onParse(JsonUtils.getFiledData(result, "data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					actionHandle.handleActionError(httpTag, "解析数据有错。");
				} finally {
					actionHandle.handleActionFinish(httpTag, null);
				}
			}
		});
	}

	protected void handlerOnFailure(final String httpTag , IOException e) {
		MLog.e("yygOKHttp" , "--【请求错误 onFailure】【"+ httpTag + "】-->" + e.toString());
		e.printStackTrace();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				//请求出错
				actionHandle.handleActionError(httpTag, "请求错误，请稍后重试。");
				actionHandle.handleActionFinish(httpTag, null);
			}
		});
	}

	protected void handlerOnFailureCode(final String httpTag , final Response response) {
		String errorMsg;
		switch (response.code()) {
			case 403:
				errorMsg = "服务器拒绝请求，请稍后再试。";
				break;
			case 404:
				errorMsg = "无效的请求";
				break;
			case 500:
				errorMsg = "服务器异常，请稍后再试。";
				break;
			default:
				errorMsg = "请检查网络连接是否正常CODE:" + response.code();
				break;
		}
		try {
			// The body is read here on the calling thread; an IOException only skips the log line,
			// and the mapped message is still posted.
			MLog.e("yygOKHttp" , "--【请求错误 CODE:" + response.code() + "】【"+ httpTag + "】-->" + new String(response.body().bytes() , "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		final String message = errorMsg;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				actionHandle.handleActionError(httpTag, message);
				actionHandle.handleActionFinish(httpTag, null);
			}
		});
	}
}
