/*
 * Builds the request fields that user-server calls share and offers static lookups of device and
 * app identity. getInstance wraps the given context in a new object each time, and only
 * getGeneralMap uses it; the other helpers are static and take a context per call. Every lookup
 * falls back to "" on failure, so callers can send the values without null checks.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalmelia.learn.loginmodule.utils.res.GlobalConfig;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields every user-server request carries, the device id, and the app's signing-certificate SHA-1 and
 * location key for the IP location lookup.
 */
public class GetPostObject {

    private final Context mContext;

    private GetPostObject(Context context) {
        mContext = context;
    }

    public static GetPostObject getInstance(Context context) {
        return new GetPostObject(context);
    }

    public Map<String, String> getGeneralMap() {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", getDeviceId(mContext));
        map.put("device_type", "android");
        // GlobalConfig may name a different package to report; when it is null or empty, the app's
        // own package name is sent.
        String packageName = GlobalConfig.APP_PACKAGE_NAME == null || GlobalConfig.APP_PACKAGE_NAME.isEmpty()
                ? mContext.getPackageName() : GlobalConfig.APP_PACKAGE_NAME;
        map.put("app_package", packageName);
        try {
            // versionName of the installed package; the catch covers a failed lookup.
            map.put("app_version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            map.put("app_version", "");
        }
        return map;
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID from the secure settings; null becomes "" so the value can go straight into a
        // form body.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Hashes only the first signing certificate; any further signers are ignored.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // Writes each byte as two uppercase hex digits joined by colons, e.g. bytes 0x0A
                // and 0xFF give "0A:FF"; the mask keeps each value between 0 and 255.
                sb.append(String.format("%02X", digest[i] & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or package, yields "".
            return "";
        }
    }

    public static String getBaiduKeyValue(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the location API key from the manifest meta-data; a missing bundle and a
            // missing entry both fall through to "".
            if (ai.metaData != null && ai.metaData.getString("com.baidu.lbsapi.API_KEY") != null) {
                return ai.metaData.getString("com.baidu.lbsapi.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no key
        }
        return "";
    }
}
