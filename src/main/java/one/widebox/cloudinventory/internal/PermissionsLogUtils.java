/*
 * Checks whether runtime permissions are granted, one at a time or as a set that passes only when
 * every member is granted.
 */
package one.widebox.cloudinventory.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

/**
 * Intent : 判断Android6.0的动态权限是否开启
 */
public class PermissionsLogUtils {

    /**
     * 判断全部权限是否开启
     * @param context
     * @param permissions
     * @return
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted. An empty argument list skips the loop and
        // returns true.
        for (String permission : permissions) {
            if (!isAppliedPermission(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断单个权限是否开启
     * @param context
     * @param permission
     * @return
     */
    public static boolean isAppliedPermission(Context context, String permission) {
        // From API 23 on, the check uses ContextCompat; below that it uses PermissionChecker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
