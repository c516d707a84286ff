/*
 * Writes a bitmap to path as JPEG at quality 90, making missing parent folders and overwriting any
 * existing file; a null bitmap writes nothing.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a JPEG file.
 */
public class ImageUtil {

    public static void savePicToSdcard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            // A failed write is only logged, so the caller gets no sign of it.
            e.printStackTrace();
        }
    }
}
