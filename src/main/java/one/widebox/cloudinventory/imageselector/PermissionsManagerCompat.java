/*
 * Requests a set of runtime permissions for one activity: setPermissions must come before
 * requestPermission, and the answer arrives in that activity's onRequestPermissionsResult with
 * request code 100.
 */
package one.widebox.cloudinventory.imageselector;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the system for the runtime permissions that are set on it.
 */
public class PermissionsManagerCompat {

    private static final int PERMISSION_REQUEST_CODE = 100;
    private final Activity mActivity;
    private String[] mPermissions;

    public PermissionsManagerCompat(Activity activity) {
        mActivity = activity;
    }

    public void setPermissions(String[] permissions) {
        mPermissions = permissions;
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, mPermissions, PERMISSION_REQUEST_CODE);
    }
}
