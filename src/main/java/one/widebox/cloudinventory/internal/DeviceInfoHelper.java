/*
 * Gathers device and app details through static methods: OS release, a device identifier, the
 * app's version name and code, and the Wi-Fi MAC. It also keeps a language choice in the private
 * SharedPreferences file "language". The language methods are instance methods reached through a
 * lazily created singleton. Only the Context passed on the first getInstance call is used to open
 * that file, and later Context arguments are ignored.
 */
package one.widebox.cloudinventory.internal;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

public class DeviceInfoHelper {

    /**
     * volatile makes other threads see a fully constructed object once the double-checked
     * getInstance publishes it.
     */
    private static volatile DeviceInfoHelper instance;
    private final SharedPreferences mSharedPreferences;

    /**
     * The constructor is public, so separate instances can exist beside the singleton; each opens
     * the same named preferences file.
     */
    public DeviceInfoHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public static final String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The result depends on API level. On Android 10 and above it is ANDROID_ID. Below that, if
     * READ_PHONE_STATE is granted, it is the telephony device ID, with ANDROID_ID used when that
     * is null. Without the permission, the initial literal is returned unchanged. ANDROID_ID is
     * read through MyApplication's context, not the argument.
     */
    public static final String getDeviceID(Context context) {
        String deviceId = "read_sync_stats";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//安卓10.deviceId=AndroidID
            deviceId= Settings.System.getString(MyApplication.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        } else if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = tm.getDeviceId();
            if (deviceId == null)
                deviceId = Settings.Secure.getString(MyApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * 获取APP版本名称
     */
    public static final String getVersionName(Context context) {
        // Queries PackageManager for the calling context's own package and returns that package's
        // versionName.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionName;
    }

    /**
     * 获取APP版本号
     */
    public static final int getVersionCode(Context context) {
        // Same lookup as getVersionName, returning the integer versionCode instead.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionCode;
    }

    /**
     * 获取Wifi连接mac地址
     */
    public static String getLocalMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }


    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfoHelper.class) {
                if (instance == null) {
                    instance = new DeviceInfoHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty string when no language has been stored yet.
     */
    public String getLanguage() {
        return mSharedPreferences.getString("language", "");
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so
     * getLanguage sees the new value immediately.
     */
    public void setUserLanguage(String Language) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("language", Language);
        edit.apply();
    }
}
