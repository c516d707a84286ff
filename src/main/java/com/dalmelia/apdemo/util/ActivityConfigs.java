/*
 * Holds app-wide string keys and flags that activities share: local-broadcast action names, Bundle
 * extra keys, result type codes and three mutable static flags. Every member is static, so a write
 * from one component is seen by every other component in the process.
 */
package com.dalmelia.apdemo.util;

public class ActivityConfigs {

    /**
     * Boxed Boolean, so it can hold null; reading it into a plain boolean while it is null throws
     * NullPointerException.
     */
    public static Boolean isUpdateSyncFile = true;
    
    public static boolean isNext = false;
    
    public static boolean isCancel = true;

    public static String BROADCAST_EVENT_KILL_DIALOGACTIVITY = "dalmelia_event_kill_DialogActivity";

    public static String BROADCAST_EVENT_KILL_SCANC0ACTIVITY = "dalmelia_event_kill_ScanC0Activity";
    
    public static String BROADCAST_EVENT_SHOW_LOADINGACTIVITY = "dalmelia_event_show_LoadingActivity";
    
    public static String BROADCAST_EVENT_SHOW_CONNECT_SUCCESS = "dalmelia_event_show_connect_success";
    
    public static String BROADCAST_EVENT_SHOW_CONNECT_FAILED = "dalmelia_event_show_connect_failed";
    
    public static String BROADCAST_EVENT_ROBOT_UPGRAGE_SUCCESS = "dalmelia_event_robot_upgrage_success";
    
    public static String BROADCAST_EVENT_ROBOT_UPGRAGE_FAILED = "dalmelia_event_robot_upgrage_failed";
    

    public static String BUNDLE_KEY_APP_TYPE = "key_app_type";

    public static String BUNDLE_KEY_APP_VERSION = "key_app_version";

    public static String BUNDLE_KEY_MESSAGE = "key_app_message";

    public static String BUNDLE_KEY_ROBOT_IP = "key_robot_ip";
    public final static String CLOSE_DIALOG = "close_dialog";
    public final static String SHOW_WIFI_DIALOG = "show_wifi_dialog";
    public final static String SHOW_WIFI_LOADING_DIALOG = "show_wifi_loading_dialog";
    /**
     * Extra key whose int value is one of the four codes below, ERROR_TYPE through RECONNECT_TYPE,
     * numbered 1 to 4.
     */
    public final static String TYPE = "type";
    public final static int ERROR_TYPE = 1;
    public final static int REPEAT_TYPE = 2;
    public final static int SUCCESS_TYPE = 3;
    public final static int RECONNECT_TYPE = 4;
    public final static String SET_ROBOT_JSON_VERSION = "set_robot_json_version";

}
