/*
 * Runtime permission helpers. requestPermission checks a set of permissions and asks only for the
 * missing ones, and requestPermissionResult reads the grant array delivered back to the activity.
 */
package com.evralio.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限。
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * 检查权限：全部已授予时返回 true；否则为未授予的权限发起申请（结果回到
     * Activity.onRequestPermissionsResult，requestCode 为本参数）并返回 false。
     */
    public static boolean requestPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // Collects only ungranted permissions, so asking for camera and storage when camera is
            // already granted requests storage alone.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // The request is asynchronous; a false return tells the caller to wait for the result
        // callback before using the permissions.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    /** 申请结果：有结果且全部授予时返回 true（申请被取消时结果为空，返回 false） */
    public static boolean requestPermissionResult(Activity activity, String[] permissions, int[] grantResults, int requestCode) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // A single denial fails the whole set, so results {granted, denied} return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
