package com.dalmelia.learn.loginmodule.utils.photo;

import android.os.Environment;

public class MyPath {
    /**
     * The photo folder on external storage (/mnt/sdcard on older devices).
     */
    public static final String PhotoPath = Environment.getExternalStorageDirectory().getPath() + "/commander/Photo";
}
