/*
 * Sends POST and GET requests through OKHttpStringRequest and passes the outcomes to the inherited
 * handlers of OKHttpProvider. The eight named variants differ only in whether addParams adds the
 * common fields and whether headers are passed, and all of them end in requestPost or requestGet.
 * Those two report start, then either fail at once when offline or send the request
 * asynchronously. A 2xx reply goes to handlerOnResponse, any other code to handlerOnFailureCode
 * and a transport error to handlerOnFailure, so results reach the listener on the main thread.
 */
package com.evralio.doctorpublic.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.http.OKHttpStringRequest;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.NetUtils;
import com.evralio.doctorpublic.listener.DataParse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OKHttpStringProvider extends OKHttpProvider {

	private OKHttpStringRequest httpStringRequest = null;
	private Context context = null ;
	public OKHttpStringProvider(Context context , HttpActionListener actionHandle) {
		super(actionHandle);
		httpStringRequest = OKHttpStringRequest.getinstance(context);
		this.context = context;
	}

	/**
	 * 请求POST 带 公共参数 与 头部
	 * */
	public void requestPostAddParamsAddHead( final String httpTag , String url , ArrayMap<String, Object> params
            , ArrayMap<String, String> heads  , final DataParse parase) throws Exception {
		// addParams runs before the request is sent, so its exceptions reach the caller and no
		// start event is reported.
		requestPost(httpTag, url, addParams(params), heads, parase);
	}

	/**
	 * 请求POST 带 公共参数 与 不带头部
	 * */
	public void requestPostAddParamsNoHead( final String httpTag , String url , ArrayMap<String, Object> params
            , final DataParse parase) throws Exception {
		requestPost(httpTag, url, addParams(params), null, parase);
	}

	/**
	 * 请求POST 不带 公共参数 与 不带头部
	 * */
	public void requestPostNoAddParamsNoHead( final String httpTag , String url , ArrayMap<String, Object> params
			, final DataParse parase) throws Exception {
		// The params map is sent as given, without the S, A and T fields.
		requestPost(httpTag, url, params, null, parase);
	}

	/**
	 * 请求POST 不带 公共参数 与 带头部
	 * */
	public void requestPostNoAddParamsAddHead( final String httpTag , String url , ArrayMap<String, Object> params
			, ArrayMap<String, String> heads , final DataParse parase) throws Exception {
		requestPost(httpTag, url, params, heads, parase);
	}

	public void requestPost(final String httpTag , String url , ArrayMap<String, Object> params
            , ArrayMap<String, String> heads , final DataParse parase) throws Exception {
		actionHandle.handleActionStart(httpTag, "开始请求数据");
        //判断网络是否连接
        // The offline path reports synchronously on the caller's thread, before this method
        // returns.
        if (!NetUtils.isNetworkConnected(context)) {
			//请求出错
			actionHandle.handleActionError(httpTag ,"请检查网络连接是否正常···" );
			actionHandle.handleActionFinish(httpTag , null);
        } else {
			// The callback runs off the main thread, so each of its branches hands over to a base
			// handler that posts to mHandler.
			httpStringRequest.requestPost(httpTag, url, params, heads, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					handlerOnFailure(httpTag , e);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if(response.isSuccessful()) {
						// The body is read in full here on the callback thread; only the byte
						// array crosses to the main thread.
						handlerOnResponse(httpTag , response.body().bytes() , parase);
					} else {
						// Non-2xx responses never reach the parser; handlerOnFailureCode maps the
						// code to a message and then sends error followed by finish.
						handlerOnFailureCode(httpTag , response);
					}
				}
			});
        }
	}

	/**
	 * 请求GET 带 公共参数 与 头部
	 * */
	public void requestGetAddParamsAddHead( final String httpTag , String url , ArrayMap<String, Object> params
			, ArrayMap<String, String> heads  , final DataParse parase) throws Exception {
		requestGet(httpTag, url, addParams(params), heads, parase);
	}

	/**
	 * 请求GET 带 公共参数 与 不带头部
	 * */
	public void requestGetAddParamsNoHead( final String httpTag , String url , ArrayMap<String, Object> params
			, final DataParse parase) throws Exception {
		requestGet(httpTag, url, addParams(params), null, parase);
	}

	/**
	 * 请求GET 不带 公共参数 与 不带头部
	 * */
	public void requestGetNoAddParamsNoHead( final String httpTag , String url , ArrayMap<String, Object> params
			, final DataParse parase) throws Exception {
		requestGet(httpTag, url, params, null, parase);
	}

	/**
	 * 请求GET 不带 公共参数 与 带头部
	 * */
	public void requestGetNoAddParamsAddHead( final String httpTag , String url , ArrayMap<String, Object> params
			, ArrayMap<String, String> heads , final DataParse parase) throws Exception {
		requestGet(httpTag, url, params, heads, parase);
	}

	/**
	 * Follows requestPost step for step; only the OKHttpStringRequest method it calls is
	 * different.
	 */
	public void requestGet(final String httpTag , String url , ArrayMap<String, Object> params
			, ArrayMap<String, String> heads , final DataParse parase) throws Exception {
		actionHandle.handleActionStart(httpTag, "开始请求数据");
        //判断网络是否连接
        // The offline path reports synchronously on the caller's thread, before this method
        // returns.
        if (!NetUtils.isNetworkConnected(context)) {
			//请求出错
			actionHandle.handleActionError(httpTag ,"请检查网络连接是否正常···" );
			actionHandle.handleActionFinish(httpTag , null);
        } else {
			httpStringRequest.requestGet(httpTag, url, params, heads, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					handlerOnFailure(httpTag , e);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if(response.isSuccessful()) {
						handlerOnResponse(httpTag , response.body().bytes() , parase);
					} else {
						handlerOnFailureCode(httpTag , response);
					}
				}
			});
        }
	}
}
