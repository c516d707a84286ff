/*
 * Static helpers around the Android connectivity and Wi-Fi services: status checks, building
 * WifiConfiguration objects for open, WEP and WPA networks, mapping scan capabilities and saved
 * configurations to security codes, IPv4 formatting, disconnecting, and an HTTP reachability
 * probe. Each method fetches its system service from the passed Context on every call, and no
 * state is kept between calls. getSecurity(String) and getSecurity(Context, String) return the
 * same 1/2/3 codes that the Type parameter of createWifiInfo and createWifiInfoV6 expects.
 * getSecurity(WifiConfiguration) and getCurrentSecurity use a separate 0 to 3 scale in which
 * WPA-PSK is 2.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.List;

public class WIFIUtils {


    /*
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        //返回当前活动的网络详细信息
        if (mNetworkInfo != null) {
            // An active network that is reported available counts as connected here even if it is
            // still connecting; isWifiConnected instead requires isConnected.
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /*
     * 判断WIFI网络是否可用
     */
    public static boolean isWifiConnected(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isConnected();
        }
        return false;
    }

    /*
     * 判断MOBILE网络是否可用
     */
    public static boolean isMobileConnected(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobileNetworkInfo != null) {
            // Unlike isWifiConnected, this checks only availability, so a mobile network that is
            // available but not connected still returns true.
            return mMobileNetworkInfo.isAvailable();
        }
        return false;
    }

    /*
     * 获取当前网络连接的类型信息
     */
    public static int getConnectedType(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            // Returns one of the ConnectivityManager TYPE_ constants, such as TYPE_WIFI; -1 means
            // there is no active available network.
            return mNetworkInfo.getType();
        }
        return -1;
    }

    public static void openWIFI(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // Only asks for Wi-Fi to be enabled and returns at once without waiting for the radio to
        // come up.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Builds a configuration for SSID where Type 1 is open, 2 is WEP with the password as key 0,
     * and 3 is WPA-PSK; any other Type yields a configuration with only the quoted SSID set. The
     * result is returned but not added to WifiManager here.
     */
    public static WifiConfiguration createWifiInfo(Context mContext, String SSID, String Password,
                                                   int Type) {
        WifiManager mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration mWifiCong = new WifiConfiguration();
        mWifiCong.allowedAuthAlgorithms.clear();
        mWifiCong.allowedGroupCiphers.clear();
        mWifiCong.allowedKeyManagement.clear();
        mWifiCong.allowedPairwiseCiphers.clear();
        mWifiCong.allowedProtocols.clear();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes, and isExsits
        // compares against the same quoted form.
        mWifiCong.SSID = "\"" + SSID + "\"";

        // Side effect: a saved network with the same SSID is removed from WifiManager before the
        // new configuration is returned, even though the new one is not saved by this method.
        WifiConfiguration mTempConfig = isExsits(mContext, SSID);
        if (mTempConfig != null) {
            mWifiManager.removeNetwork(mTempConfig.networkId);
        }
        if (Type == 1) {
            mWifiCong.hiddenSSID = true;
            mWifiCong.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (Type == 2) {
            mWifiCong.hiddenSSID = true;
            // The WEP key is always quoted, so it is taken as an ASCII key; createWifiInfoV6 also
            // accepts raw hex keys.
            mWifiCong.wepKeys[0] = "\"" + Password + "\"";
            mWifiCong.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            mWifiCong.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mWifiCong.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mWifiCong.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            mWifiCong.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            mWifiCong.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mWifiCong.wepTxKeyIndex = 0;
        }
        if (Type == 3) {
            // Quoted, so the password is taken as a passphrase rather than as a 64-digit hex key.
            mWifiCong.preSharedKey = "\"" + Password + "\"";
            mWifiCong.hiddenSSID = true;
            mWifiCong.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mWifiCong.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mWifiCong.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            mWifiCong.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            mWifiCong.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mWifiCong.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            mWifiCong.status = WifiConfiguration.Status.ENABLED;
            mWifiCong.priority = 1;
        }

        return mWifiCong;
    }

    /**
     * Returns the first saved configuration whose SSID equals the quoted form of SSID, or null
     * when there is none or the saved list is unavailable.
     */
    public static WifiConfiguration isExsits(Context mContext, String SSID) {
        WifiManager mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        // getConfiguredNetworks can return null, so that case is treated as no match.
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID == null) {
                continue;
            }
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Builds a configuration without touching saved networks and returns null for WEP or WPA with
     * an empty password. Password must be non-null for Type 2 and 3, since equals is called on it.
     */
    public static WifiConfiguration createWifiInfoV6(Context mContext, String SSID, String Password,
                                                     int Type) {

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";

        if (Type == 1) {
            // WIFICIPHER_NOPASS
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (Type == 2) {
            // WIFICIPHER_WEP
            if (Password.equals("")) return null;
            if (Password.length() == 0)
                return null;
            boolean isHex = true;
            int length = Password.length();
            // Support passwords of the following formats:
            // 0123456789 (for 40bits WEP)
            // 01234567890123456789012345(for 104bits WEP)
            // HEX Character(A-F, a-f) (for both)
            if ((length == 10 || length == 26 || length == 58)
                    && Password.matches("[0-9A-Fa-f]*")) {
                isHex = true;
            } else {
                isHex = false;
            }
            // Example: "0123456789" (10 hex digits) is stored bare as a hex key, while "abc12" is
            // wrapped in quotes and used as an ASCII key.
            if (isHex) {
                config.wepKeys[0] = Password;
            } else {
                config.wepKeys[0] = "\"" + Password + "\"";
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // Both open and shared-key authentication are allowed, so either kind of WEP access
            // point can be joined.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        }
        if (Type == 3) {
            // WIFICIPHER_WPA
            if (Password.equals("")){
                config = null;
            }else{
                if (Password.length() ==0){
                    config = null;
                }else {
                    // Exactly 64 hex digits is a raw pre-shared key and goes in unquoted; anything
                    // else is a passphrase and is wrapped in quotes.
                    boolean isHex = Password.matches("[0-9A-Fa-f]{64}");

                    if (isHex){
                        config.preSharedKey = Password;
                    }else{
                        config.preSharedKey = "\"" + Password + "\"";
                    }
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                }
            }
        }
        return config;
    }

    /**
     * Looks up SSID in the last scan results and returns 3 for WPA, 2 for WEP, 1 for open, or 0
     * when no result with that SSID and non-empty capabilities exists. SSID is compared unquoted,
     * as scan results hold it.
     */
    public static int getSecurity(Context context,String SSID) {
        int sec = 0;
        //获取WifiManager
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 获取最近一次的扫描结果
        List<ScanResult> scanResultList = wifiManager.getScanResults();

        for (ScanResult scanResult : scanResultList) {
            if (TextUtils.isEmpty(scanResult.SSID) || !scanResult.SSID.equals(SSID)) continue;
            String capabilities = scanResult.capabilities;

            if (!TextUtils.isEmpty(capabilities)) {
                // WPA is tested first, so "[WPA2-PSK-CCMP][ESS]" gives 3 and only strings without
                // WPA reach the WEP test; "[ESS]" alone gives 1.
                if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                    sec = 3;
                } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                    sec = 2;
                } else {
                    sec = 1;
                }
                return sec;
            }
        }
        return sec;
    }

    /**
     * Same mapping as getSecurity(Context, String), applied to a capabilities string already at
     * hand; null or empty gives 0.
     */
    public static int getSecurity(String capabilities) {
        int sec = 0;


        if (!TextUtils.isEmpty(capabilities)) {
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                sec = 3;
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                sec = 2;
            } else {
                sec = 1;
            }
        }
        return sec;
    }

    /**
     * 获取当前连接WiFi的加密方式，找不到对应的已保存配置时返回 0
     *
     * @param context
     * @return 0 表示 无加密 1 表示 WEP加密 2 表示 WPA-PSK加密 3 表示 EAP加密
     */
    public static int getCurrentSecurity(Context context) {
        // Matches by unquoted SSID and by network id, so a saved network that only shares the name
        // is not picked.
        int security = 0;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wm.getConnectionInfo();

        List<WifiConfiguration> wcs = wm.getConfiguredNetworks();
        if (wcs == null) {
            return security;
        }

        for (WifiConfiguration wc : wcs) {
            if (wc.SSID == null) continue;
            String tempSSID = wc.SSID.replace("\"", "");
            String currentSSID = winfo.getSSID().replace("\"", "");
            if (tempSSID.equals(currentSSID) && winfo.getNetworkId() == wc.networkId) {
                security = getSecurity(wc);
                break;
            }
        }
        return security;
    }

    /**
     * Checks key management in order: WPA-PSK gives 2, WPA-EAP or IEEE 802.1X gives 3, otherwise a
     * set WEP key 0 gives 1 and nothing gives 0.
     */
    public static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ? 1 : 0;
    }

    public static String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    public static void disconnectWifi(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifimanager.getConnectionInfo();
        if (wifiInfo != null) {
            int netWorkId = wifiInfo.getNetworkId();
            // Disabling the network first keeps the system from reconnecting to it automatically
            // after the disconnect.
            wifimanager.disableNetwork(netWorkId);
            wifimanager.disconnect();
        }
    }

    public static String getWiFiSSID(Context mContext) {
        String str;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID returns the name wrapped in quotes, and they are stripped to give the plain
        // name.
        str = wifiInfo.getSSID().replace("\"", "");
        return str;

    }

    /**
     * The broadcast address of the Wi-Fi network from the DHCP info: (ip & mask) | ~mask, low
     * byte first as DhcpInfo holds it.
     */
    public static byte[] getBroadcastAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Byte k takes bits 8k to 8k+7, which keeps the low-byte-first order so that quads[0]
            // is the first octet.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return quads;
    }

    /**
     * Checks on a thread whether the update server answers an HTTP GET and hands the result to
     * callback.compareTo on the main thread.
     */
    public static void isNetWorkAvailableOfGet(final Comparable<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(NET_CHECK_URL).openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    // Any HTTP status, including errors such as 404 or 500, counts as reachable;
                    // only a failure to connect or read within 3 s gives false.
                    ok = conn.getResponseCode() > 0;
                    conn.disconnect();
                } catch (Exception e) {
                    ok = false;
                }
                final boolean result = ok;
                // The result is posted to the main looper so the callback can touch views;
                // compareTo serves only as a callback and its return value is ignored.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.compareTo(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Endpoint probed by isNetWorkAvailableOfGet.
     */
    private static final String NET_CHECK_URL = "http://api.vendor.example:81/api/stm/";
}
