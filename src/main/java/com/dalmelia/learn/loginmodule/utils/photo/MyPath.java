package com.dalmelia.learn.loginmodule.utils.photo;

public class MyPath {
    /**
     * Fixed external-storage path.
     */
    public static final String PhotoPath = "/mnt/sdcard/commander/Photo";
}
