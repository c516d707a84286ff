/*
 * Holds one process-wide mutable flag, true until some code changes it.
 */
package com.dalmelia.apdemo.util;

public class FlashContants {

    public static boolean FLASH_EVENT_ON_PAUSE = true;
    
}
