/*
 * Maps call failure codes to string resource ids for display, and any code missing from the table
 * falls back to a generic call-failure string.
 */
package com.evralio.doctorpublic.util;

import com.evralio.doctorpublic.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络电话其他定义信息——转换成通用错误字符串
 */

public class CallFailReason {

	/**
	 * Filled once in the static block and only read afterwards; keys are boxed error codes and
	 * values are string resource ids.
	 */
	private static final Map<Integer, Integer> sReasonsMap;

	static {
		sReasonsMap = new HashMap<Integer, Integer>();
		sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);
		sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
		sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);
		sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
		sReasonsMap.put(175486, R.string.ec_voip_calling_busy);
		sReasonsMap.put(175488, R.string.ec_voip_call_error); // 呼叫失败
		sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth); // SDK验证失败
		sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid); // 呼叫方APPID不存在
		sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call); // 被呼叫方不在线并不支持VoIP回拨呼叫
		sReasonsMap.put(175480, R.string.ec_voip_call_fail_network); // 网络音连接错误
		sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed); //服务器验证失败
		sReasonsMap.put(175707, R.string.ec_meeting_not_exist); //多方视频会议不存在
		sReasonsMap.put(175708, R.string.ec_meeting_pass_error); //密码验证失败
		sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account); //呼叫方VoIP未开通
		sReasonsMap.put(175738, R.string.ec_voip_call_number_is_null);


	}

	/**
	 * Looks up the autoboxed code; an unlisted code such as 0 returns ec_voip_call_fail, so the
	 * result is always a usable resource id.
	 */
	public static int getCallFailReason(int errCode) {
		if (sReasonsMap != null && sReasonsMap.containsKey(errCode)) {
			return sReasonsMap.get(errCode);
		}
		return R.string.ec_voip_call_fail;
	}
}
