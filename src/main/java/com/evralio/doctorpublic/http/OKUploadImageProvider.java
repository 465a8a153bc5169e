/*
 * Sends a file upload through a shared upload-request object and reports its progress to the
 * action listener passed to the constructor. The four public variants differ only in whether
 * params go through the inherited addParams and whether a header map is sent, and all of them end
 * in uploadImage. That method reports start, checks connectivity and that the file map is not
 * empty, then issues the request and routes the reply to the inherited success, failure and
 * error-code handlers under the same tag.
 */
package com.evralio.doctorpublic.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.http.OKUploadImageRequest;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.NetUtils;
import com.evralio.doctorpublic.listener.DataParse;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OKUploadImageProvider extends OKHttpProvider {
	private OKUploadImageRequest uploadImageRequest ; 
	private Context context ; 
	
	public OKUploadImageProvider(Context context,HttpActionListener actionHandle) {
		super(actionHandle);
		// The upload request comes from a getinstance factory given the context, and the context
		// is also kept for the network check on every upload.
		uploadImageRequest = OKUploadImageRequest.getinstance(context);
		this.context = context ; 
	}
	
	/**
	 * 上传一张或多张图片，自动添加系统数据，加头
	 */
	public void uploadImageMultipleFileAddParamsAddHead(final String httpTag,String url,ArrayMap<String, Object> params,
				ArrayMap<String, String> heads ,ArrayMap<String, File> file ,DataParse dataParse) throws Exception{
		this.uploadImage(httpTag, url, addParams(params),heads, file, dataParse);
	}

	/**
	 * 上传一张或多张图片，不添加系统数据，加头
	 */
	public void uploadImageMultipleFileNoAddParamsAddHead(final String httpTag,String url,ArrayMap<String, Object> params,
				ArrayMap<String, String> heads ,ArrayMap<String, File> file,DataParse dataParse) throws Exception{
		this.uploadImage(httpTag, url,params,heads,file, dataParse);
	}
	
	
	
	/**
	 * 上传一张或多张图片，自动添加系统数据，不加头
	 */
	public void uploadImageMultipleFileAddParamsNoHead(final String httpTag,String url,ArrayMap<String, Object> params,
			ArrayMap<String, File> file,DataParse dataParse) throws Exception{
		this.uploadImage(httpTag, url, addParams(params),null, file, dataParse);
	}
	
	/**
	 * 上传一张或多张图片，不添加系统数据，不加头
	 */
	public void uploadImageMultipleFileNoAddParamsNoHead(final String httpTag,String url,ArrayMap<String, Object> params,
			ArrayMap<String, File> file,DataParse dataParse) throws Exception{
		this.uploadImage(httpTag, url,params,null,file, dataParse);
	}
	
	

	/**
	 * Every path reports start first; the two early exits report an error and then finish with a
	 * null payload, so listeners must accept a finish that carries no response.
	 */
	public void uploadImage(final String httpTag,String url,ArrayMap<String, Object> params,ArrayMap<String, String> heads ,ArrayMap<String, File> file,final DataParse dataParse) throws Exception  {
		actionHandle.handleActionStart(httpTag, "开始请求数据") ; 
		if(!NetUtils.isNetworkConnected(context)){
			actionHandle.handleActionError(httpTag, "请检查网络连接是否正常。");
			actionHandle.handleActionFinish(httpTag, null);
			return ;
		}
		
		// A null or empty file map is rejected without contacting the server, while params and
		// heads pass through as given, including null heads.
		if(file != null && !file.isEmpty()){
			uploadImageRequest.request(httpTag, url, params,heads,file, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					handlerOnFailure(httpTag,e) ;
				}
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
				    // isSuccessful covers status codes 200 to 299; only then is the body read
				    // fully into bytes and handed to the parser, while any other code goes to the
				    // code handler with the response unread.
				    if (response.isSuccessful()) {
				    	handlerOnResponse(httpTag, response.body().bytes(),dataParse) ;
				    }else{
				    	handlerOnFailureCode(httpTag,response) ;
				    }
				}
			});
		}else{
			actionHandle.handleActionError(httpTag, "上传的文件不能为空。");
			actionHandle.handleActionFinish(httpTag, null);
		}
	}
}
