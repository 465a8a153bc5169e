/*
 * Holds one shared Volley RequestQueue in a static field. It is set by init and read by
 * getRequestQueue.
 */
package com.evralio.doctorpublic.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列，由 Application 初始化
 */
public class VolleyUtil {

	private static RequestQueue requestQueue = null;

	/**
	 * 创建请求队列（应用启动时调用一次）
	 */
	public static void init(Context context) {
		// Calling init again replaces the stored queue. Anyone holding the earlier queue keeps
		// using it.
		requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 请求队列；init 之前为 null
	 */
	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
