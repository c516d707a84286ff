/*
 * Reads only the image's bounds, doubles the sample size while a side divided by the next size is
 * still 480 or more, then decodes at that size.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file down-sampled to at most about 480 pixels a side.
 */
public class MyTool {

    private static final int MAX_SIDE = 480;

    public static Bitmap smallImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 2000x1500 gives sample 4 (500x375), since sample 8 would drop both sides below
        // 480.
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
