/*
 * Extra keys and fragment selector codes for the dialog activity;
 * DialogFragmentUtils.startActivity stores a selector under DIALOG_FRAGMENT_ACTION.
 */
package com.dalmelia.apdemo.util;

public class DialogFragmentConstants {

    public static final String DIALOG_FRAGMENT_ACTION = "dialog_fragment_action";
    
    public static final String DIALOG_FRAGMENT_DATA = "dialog_fragment_data";

    public static final String DIALOG_DATA_KEY = "dialog_data_key";

    /**
     * Selectors run 0 to 4 and are not final, so any code may reassign them.
     */
    public static int FRAGMENT_WIFI_SETING = 0;

    public static int FRAGMENT_SYNC_VOICE = 1;

    public static int FRAGMENT_WIFI_SETING_F12 = 2;

    public static int FRAGMENT_APP_UPDATE = 3;
    
    /**
     * 重置语行类型是默认语音
     */
    public static int FRAGMENT_SYNC_DEFAULT_VOICE = 4;
}
