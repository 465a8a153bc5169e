/*
 * Base activity for the doctor app that turns failed requests into toasts, sends the user back to
 * login when the server reports an invalid session or the user is pushed offline, and builds
 * device and app details for logging. handleActionError reads code and msg from the error's JSON.
 * Both code 59001 and userDownLine end in hasErrorRelogin, which wipes stored preferences, the
 * chat database and the user record before opening the login screen. Subclasses must supply
 * getPageName.
 */
package com.evralio.doctorpublic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.kangs.activity.BaseKangsActivity;
import com.yuntongxun.ecsdk.ECDevice;

public abstract class BaseDoctorActivity extends BaseKangsActivity {

    /**
     * A null error shows a plain failure toast. Errors tagged commitLog are dropped silently, so a
     * failed log upload never shows a toast. If reading code or msg throws, or the relogin itself
     * throws, the catch falls back to showing the raw error text.
     */
    @Override
    public void handleActionError(String httpTag, Object errorObj) {
        if (errorObj == null) {
            showToast("操作失败");
            return;
        }
        if ("commitLog".equals(httpTag)) {
            return;
        }
        String errorMessage = errorObj.toString();
        try {
            String code = JsonUtils.getFiledData(errorMessage, "code");
            // A missing code, or one the JSON helper returns as the text null, is treated as no
            // code, and the whole raw error is shown.
            if (TextUtils.isEmpty(code) || "null".equals(code)) {
                showToast("操作失败：" + errorObj.toString());
            } else {
                // 59001: the session is no longer valid, log in again
                if ("59001".equals(code)) {
                    hasErrorRelogin();
                } else {
                    String msg = JsonUtils.getFiledData(errorMessage, "msg");
                    if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
                        showToast("操作失败：" + errorObj.toString());
                    } else {
                        showToast("操作失败：" + msg);
                    }
                }
            }
        } catch (Exception e) {
            showToast("操作失败：" + errorObj.toString());
            exception(e);
        }
    }

    /**
     * Local state is cleared first, before any SDK call. When the ECDevice SDK is initialized, the
     * login screen opens only inside the logout callback, after unInitial; otherwise it opens at
     * once. The login activity is looked up by name under the app's package, so Class.forName
     * throws if that class is missing.
     */
    private void hasErrorRelogin() throws Exception {
        PreferenceHelper.getInstance(BaseDoctorActivity.this).removeAll();
        MemberChatDBManager.getInstance().releaseDb();
        UserInfo.getInstance().exit(BaseDoctorActivity.this);
        if (ECDevice.isInitialized()) {
            ECDevice.logout(new ECDevice.OnLogoutListener() {
                @Override
                public void onLogout() {
                    try {
                        ECDevice.unInitial();
                        Intent mIntent = new Intent(BaseDoctorActivity.this, Class.forName(getPackageName() + ".activity.LoginActivity"));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mIntent.putExtra("isOnline", true);
                        startActivity(mIntent);
                        finishActivity();
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            });
        } else {
            Intent mIntent = new Intent(BaseDoctorActivity.this, Class.forName(getPackageName() + ".activity.LoginActivity"));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra("isOnline", true);
            startActivity(mIntent);
            finishActivity();
        }
    }


    /**
     * Logs out of the SDK first and runs hasErrorRelogin only in the logout callback. That method
     * checks isInitialized itself and may call logout again before opening the login screen.
     */
    @Override
    protected void userDownLine() {
        try {
            ECDevice.logout(new ECDevice.OnLogoutListener() {
                @Override
                public void onLogout() {
                    try {
                        hasErrorRelogin();
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取日志跟踪参数
     *
     * @param description 操作描述
     */
    protected ArrayMap<String, Object> getLogParams(String description) throws Exception {
        // getPackageInfo throws if the package cannot be found. The method declares Exception, so
        // that failure goes to the caller and no map is built.
        PackageManager manager = getPackageManager();
        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
        ArrayMap<String, Object> params = new ArrayMap<>();
        // appName
        params.put("appName", "doctor");
        // appVersion
        params.put("appVersion", info.versionName);
        // 手机品牌
        params.put("brand", Build.MANUFACTURER);
        // 手机型号
        params.put("deviceMode", Build.MODEL);
        // 操作系统
        params.put("os", "Android");
        // 操作系统版本
        params.put("osVersion", Build.VERSION.RELEASE);
        // 网络类型
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays 未知 when there is no ConnectivityManager or no active network. Any active network
        // other than Wi-Fi is reported as 移动数据.
        String networkType = "未知";
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else {
                networkType = "移动数据";
            }
        }
        params.put("networkType", networkType);
        // 操作描述
        params.put("description", description);
        // 操作用户
        params.put("userID", UserInfo.getInstance().getMemberId());

        return params;
    }

    /**
     * 返回页面名称
     */
    protected abstract String getPageName();

}
