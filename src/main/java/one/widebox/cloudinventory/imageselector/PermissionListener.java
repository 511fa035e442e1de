/*
 * Callback reporting a permission request's outcome: granted, or which permissions were denied.
 */
package one.widebox.cloudinventory.imageselector;

import java.util.List;

public interface PermissionListener {
    // 同意授权
    void onGranted();
    // 拒绝授权
    void onDenied(List<String> deniedPermissions);
}
