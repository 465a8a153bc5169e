/*
 * Fetches a URL with a plain GET and hands the body to a DataParseFile on the main thread as an
 * in-memory stream. download reports start, then either fails at once when offline or sends the
 * request through OKHttpStringRequest. Transport failures go to the inherited handlerOnFailure.
 * This class handles success and HTTP error codes itself and posts every listener call through the
 * inherited main-thread mHandler.
 */
package com.evralio.doctorpublic.http;

import android.content.Context;

import com.evralio.core.http.OKHttpStringRequest;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.NetUtils;
import com.evralio.doctorpublic.listener.DataParseFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OKHttpImageDownload extends OKHttpProvider {
	private OKHttpStringRequest httpStringRequest = null;
	private Context context = null ;

	public OKHttpImageDownload(Context context , HttpActionListener actionHandle) {
		super(actionHandle);
		httpStringRequest = OKHttpStringRequest.getinstance(context);
		this.context = context ;
	}

	public void download(final String httpTag , String url , final DataParseFile parase) throws Exception {
		actionHandle.handleActionStart(httpTag, "开始请求数据");
        //判断网络是否连接
        if (!NetUtils.isNetworkConnected(context)) {
            actionHandle.handleActionError(httpTag ,"请检查网络连接是否正常···" );
            actionHandle.handleActionFinish(httpTag , null);
        } else {
			httpStringRequest.requestGet(httpTag, url, null, null, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					handlerOnFailure(httpTag , e);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					InputStream inputStream = null;
					try {
						if(response.isSuccessful()) {
							// The body is read here on the OkHttp thread; the posted runnable parses
							// it from memory.
							inputStream = new ByteArrayInputStream(response.body().bytes());
							final InputStream finalInputStream = inputStream;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// Parse errors are caught inside the posted runnable,
										// because the outer try has already ended by the time this
										// runs.
										parase.onParse(finalInputStream);
									}catch(Exception e) {
										e.printStackTrace();
										actionHandle.handleActionError(httpTag, "解析数据有错。");
									}
								}
							});
						} else {
							// A non-2xx code becomes a user message: 403, 404 and 500 each have
							// their own text, and any other code, such as 502, gets the generic
							// text ending in CODE:502.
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
							// The error body is read only for the log; if reading it throws, the
							// catch below posts the generic message in place of the mapped one.
							MLog.e("yygOKHttp" , "--【请求错误 CODE:" + response.code() + "】【"+ httpTag + "】-->" + new String(response.body().bytes() , "UTF-8"));
							final String message = errorMsg;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									actionHandle.handleActionError(httpTag , message);
								}
							});
						}
					} catch (Exception e) {
						MLog.e("yygOKHttp" , "--【解析有错  系统奔溃了】【"+ httpTag + "】-->" );
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								actionHandle.handleActionError(httpTag , "请检查网络连接是否正常···");
							}
						});
					} finally {
						// Finish is posted last on the same Handler, so on every branch of this
						// callback it runs after the parse or error runnable posted above.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								actionHandle.handleActionFinish(httpTag , null);
							}
						});
					}
				}
			});
        }
	}
}
