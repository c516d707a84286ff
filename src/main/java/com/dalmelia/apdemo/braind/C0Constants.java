/*
 * Shared keys and codes for the scanning flow. One string key is for an activity action. Integer
 * action codes pick a screen; AddRobotConfirmFragment passes two of them to
 * ScanC0Activity.switchFragment. The remaining string keys name Wi-Fi SSID, password and BSSID
 * values and a robot IP list.
 */
package com.dalmelia.apdemo.braind;

public class C0Constants {

    public static final String  ACTIVITY_ACTION        = "activity_action";

    public static final int     FRAGMENT_ACTION_SCAN_RESOULT = 1003;
    public static final int     FRAGMENT_ACTION_ADD_ROBOT = 1004;
    public static final int     FRAGMENT_ACTION_INPUT_WIFI_INFO = 1005;
    public static final int     FRAGMENT_ACTION_LOADING = 1009;
    public static final int     FRAGMENT_ACTION_UPDATING = 1011;
    public static final int     FRAGMENT_ACTION_UPDATING_SUCCESS = 1012;
    public static final int     FRAGMENT_ACTION_UPDATING_FAILED = 1013;


    public final static String KEY_WIFI_SSID = "key_wifi_ssid";
    public final static String KEY_WIFI_PASSWORD = "key_wifi_password";
    public final static String KEY_WIFI_BSSID = "key_wifi_bssid";

    public static final String KEY_ROBOT_IP_LIST = "key_robot_ip_list";

}
