/*
 * Static helpers shared by the robot link screens, none with instance state. Several of them work
 * on frames: bytesToString dumps one, isValidateData checks its head, length and
 * DataProcess.checkByte, and isBrainDFileExist reads a reply's last payload byte. The address
 * helpers read the Wi-Fi address through a reflected application context, so they need no Context
 * argument. SetCurrLang and updateLanguage write the chosen language into CallbackConfig.CurrLang,
 * and lastClickTime is the only state the class shares.
 */
package com.dalmelia.apdemo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the robot link: resource lookup by name, byte and frame helpers, local address,
 * language and small system queries.
 */
public class Utils {

    /**
     * Shared by every caller of isAllowClick, so one click anywhere blocks clicks everywhere for a
     * second.
     */
    private static long lastClickTime = 0;

    /**
     * "R.layout.name" gives the id of that resource in the generated R (com.dalmelia.apdemo.R),
     * 0 when there is none.
     */
    public static int getResourceIdByName(String name) {
        try {
            // parts[1] names the resource kind and parts[2] the field: "R.style.BaseDialog" reads
            // field BaseDialog of class R$style.
            String[] parts = name.split("\\.");
            Class<?> c = Class.forName("com.dalmelia.apdemo.R$" + parts[1]);
            // Resource ids are static fields, so no instance is passed.
            return c.getField(parts[2]).getInt(null);
        } catch (Exception e) {
            LogMgr.e("getResourceIdByName " + name + " not found");
            return 0;
        }
    }

    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "null";
        }
        return bytesToString(data, data.length);
    }

    /** Hex dump of the first len bytes. */
    public static String bytesToString(byte[] data, int len) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Stops at len or at the end of the array, whichever comes first. Each byte becomes two
        // hex digits and a space, so {0x0A, 0xFF} gives "0A FF ".
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** A frame with the AA 55 head, the length field matching its size and a right check byte. */
    public static boolean isValidateData(byte[] data) {
        if (data == null || data.length < GlobalConfig.PROTOCOL_MIN_LENGTH) {
            return false;
        }
        if ((data[0] & 0xFF) != 0xAA || (data[1] & 0xFF) != 0x55) {
            return false;
        }
        // The length field counts everything after the first 4 bytes: a 14-byte frame must carry
        // 00 0A.
        int len = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        if (len + 4 != data.length) {
            return false;
        }
        // Both sides are signed bytes cast the same way, so the plain == compares the check byte
        // as it was sent.
        return data[data.length - 1] == DataProcess.checkByte(data, data.length - 1);
    }

    public static byte[] byteMerger(byte[] a, byte[] b) {
        // Neither array may be null; the result holds a, then b.
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** A 4-byte big-endian int at off. */
    public static int bytesToInt2(byte[] data, int off) {
        return ((data[off] & 0xFF) << 24) | ((data[off + 1] & 0xFF) << 16)
                | ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
    }

    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    /** The robot type named by the SSID part (e.g. "C0"), 0 (N) when unknown. */
    public static int analysisRobotType(String name) {
        for (RobotEnum re : RobotEnum.values()) {
            // Case is ignored, so "c0" and "C0" match the same value.
            if (re.getName().equalsIgnoreCase(name)) {
                return re.getValue();
            }
        }
        return RobotEnum.N.getValue();
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // The list can be null when no process is reported; that case counts as background.
        if (list == null) {
            return false;
        }
        String pkg = context.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            // Only the process whose name is exactly the package counts; the app's other processes
            // are ignored.
            if (info.processName.equals(pkg)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** The phone's Wi-Fi address as WifiInfo holds it (low byte first), 0 when unknown. */
    private static int getWifiIpAddress() {
        try {
            // ActivityThread.currentApplication is reached by reflection to get a Context without
            // a parameter; any failure, including a missing Wi-Fi service, gives 0.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getIpAddress();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The phone's Wi-Fi IPv4 address as 4 bytes. */
    public static byte[] getLocalIp() {
        int ip = getWifiIpAddress();
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }

    /** The phone's Wi-Fi IPv4 address, dotted. */
    public static String getLocalHostIp() {
        return WIFIUtils.intToIp(getWifiIpAddress());
    }

    /** The last part of a dotted IPv4 address. */
    public static int getLocalIpSuffix(String ip) {
        try {
            return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The /24 broadcast address of a dotted IPv4 address. */
    public static String getBroadCastIP(String ip) {
        return ip.substring(0, ip.lastIndexOf('.') + 1) + "255";
    }

    /** Asks the media scanner to look at a folder under external storage again. */
    public static void reScanFile(Context context, String relDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        // listFiles gives null for a missing folder or for one that cannot be listed.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Only the folder's direct entries are sent, one broadcast each; subfolders are not
        // walked.
        for (File f : files) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
        }
    }

    public static int getPorgress(long done, long total) {
        if (total <= 0) {
            return 0;
        }
        // done * 100 is computed as a long, so large sizes do not overflow: 512 of 2048 gives 25.
        // A total of 0 or less gives 0 instead of a division by zero.
        return (int) (done * 100 / total);
    }

    /** False when called again within 1 s. */
    public static boolean isAllowClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return false;
        }
        // The time moves only on allowed clicks, so taps at 0, 500 and 1000 ms are allowed,
        // refused and allowed.
        lastClickTime = now;
        return true;
    }

    /** Compares dotted versions part by part: negative, 0 or positive as v1 is lower, equal or higher. */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Parts are compared as numbers, so "1.10" is above "1.9". A missing part counts as 0,
            // so "1.2" equals "1.2.0", and non-numeric parts also count as 0 through Parse.
            int x = i < a.length ? Parse.getInstance().parseInt(a[i]) : 0;
            int y = i < b.length ? Parse.getInstance().parseInt(b[i]) : 0;
            if (x != y) {
                // The result is the difference of the first unequal parts: "1.3" against "1.10"
                // gives -7.
                return x - y;
            }
        }
        return 0;
    }

    public static String getDateTimeFromMillisecond2(long ms) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, whose instances keep
        // mutable state; the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(ms));
    }

    /** Free space of external storage in MB. */
    public static long getExternalAvailableSize() {
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Integer division rounds down, so 1.5 MB free reports 1.
            return sf.getAvailableBytes() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getLanguage(Context context) {
        // Gives the language code alone, such as "zh", without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** CallbackConfig.CurrLang from the locale: 0 simplified Chinese, 2 traditional, else 1 English. */
    public static void SetCurrLang(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        if ("zh".equals(l.getLanguage())) {
            String c = l.getCountry();
            // zh_TW and zh_HK give 2, and other Chinese locales such as zh_CN give 0.
            CallbackConfig.CurrLang = ("TW".equals(c) || "HK".equals(c)) ? 2 : 0;
        } else {
            CallbackConfig.CurrLang = 1;
        }
    }

    /** Applies the system locale to the context's resources and sets CurrLang. */
    public static void updateLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Copies the current default locale into the resources so that strings resolve in it, then
        // derives CurrLang from the updated configuration.
        config.locale = Locale.getDefault();
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SetCurrLang(context);
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The check-file reply (1/8): its last payload byte 1 means the robot lacks the file. */
    public static boolean isBrainDFileExist(byte[] data) {
        // The last byte is the check byte, so length - 2 is the last payload byte. Null or shorter
        // input gives false, and any value other than 1 gives true.
        return data != null && data.length >= 2 && data[data.length - 2] != 1;
    }
}
