/*
 * Reads the phone's current Wi-Fi link from the system connectivity and Wi-Fi services, which are
 * looked up through the application context on every call, so nothing is cached between calls. The
 * SSID and BSSID getters both check that Wi-Fi is connected and return null when it is not. This
 * means connection info left over from a dropped network is never returned.
 */
package com.dalmelia.apdemo.braind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the phone is on: whether it is connected, its SSID and BSSID.
 */
public class EspWifiAdminSimple {

    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    public boolean isConnectWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, as on a device with no Wi-Fi type, counts as not connected.
        return info != null && info.isConnected();
    }

    /** The SSID without quotes, or null when Wi-Fi is not connected. */
    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectionInfo();
        if (info == null || !isConnectWifi()) {
            return null;
        }
        String ssid = info.getSSID();
        // Android reports a UTF-8 SSID wrapped in double quotes, so "home" in quotes becomes home.
        // The length check keeps a lone quote character from reaching substring(1, 0).
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The BSSID, or null when Wi-Fi is not connected. */
    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectionInfo();
        if (info == null || !isConnectWifi()) {
            return null;
        }
        return info.getBSSID();
    }

    private WifiInfo getConnectionInfo() {
        WifiManager wm = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }
}
