/*
 * Keeps one shared UserInfo in a static volatile field and moves it between memory and a file
 * named by PublicConstants.USER_FILE_NAME through FileHelper. Each constructor call replaces that
 * shared instance. restData, commit and exit all act on the shared instance rather than on the
 * instance they are called on.
 */
package com.evralio.doctorpublic.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.util.FileHelper;
import com.evralio.doctorpublic.PublicConstants;

public class UserInfo extends UserBean {

	private static final long serialVersionUID = -33330961459432448L;
	public static volatile UserInfo userInfo = null;

	public UserInfo() {
		userInfo = this;
	}


	/**
	 * 获取本地保存的登陆者数据
	 *
	 * @param context
	 * @return
	 */
	public UserInfo restData(Context context) throws Exception {
		if (TextUtils.isEmpty(PublicConstants.USER_FILE_NAME)
				|| "null".equals(PublicConstants.USER_FILE_NAME)) {
			throw new Exception("加载用户信息的文件名称不能为空。");
		}
		UserInfo userInfoTemp = (UserInfo) FileHelper.getEntity(context,
				PublicConstants.USER_FILE_NAME);
		// When nothing is loaded, the current shared instance is kept and returned.
		if (userInfoTemp != null) {
			userInfo = userInfoTemp;
		}
		return userInfo;
	}


	public void commit(Context context) throws Exception {
		if (TextUtils.isEmpty(PublicConstants.USER_FILE_NAME)) {
			throw new Exception("fileName is null。");
		}
		FileHelper.saveEntity(context, userInfo,
				PublicConstants.USER_FILE_NAME);
	}

	public static UserInfo getInstance() {
		if (userInfo == null) {
			// Double-checked locking: the volatile field lets the unsynchronized first check see a
			// fully built instance, and the lock stops two threads from both creating one.
			synchronized (UserInfo.class) {
				if (userInfo == null) {
					userInfo = new UserInfo();
				}
			}
		}
		return userInfo;
	}


	/**
	 * 退出清空数据
	 *
	 * @param context
	 */
	public void exit(Context context) throws Exception{
		// Installs a blank instance as the shared one and then writes it to the file, so the saved
		// data holds a user with no fields set.
		userInfo = new UserInfo();
		commit(context);
	}

	/**
	 * 判断用户是否已经登录
	 *
	 * @return
	 */
	public boolean isLogin() {
		if (userInfo == null || TextUtils.isEmpty(getUserId())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断用户是否已经登录
	 *
	 * @return
	 */
	public boolean isLogin(Context context, Class loginClazz) {
		if (!isLogin()) {
			Intent intent = new Intent(context, loginClazz);
			context.startActivity(intent);
			return false;
		} else {
			return true;
		}
	}
}
