/*
 * Static helpers over java.io.File that report failure as a false return or an empty list rather
 * than throwing IOException. Each call builds its own File from the path, so the helpers share no
 * state.
 */
package com.example.mylibrary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Files and folders on the device's storage, by path. */
public class FileUtils {

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just created. False when the path is an
        // existing file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so a file goes straight
        // to its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because a non-empty folder can't be deleted. A child
                // that stays behind is not reported on its own, but it makes the final delete
                // return false.
                delete(child);
            }
        }
        return file.delete();
    }

    /** Creates an empty file and its parent folders; an existing file is kept. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // An existing path returns true even when it is a folder.
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false when the file has appeared in the meantime. If the
            // parent couldn't be made, this surfaces here as an IOException and the method returns
            // false.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Replaces the file's content with the text (UTF-8). */
    public static boolean writeFile(String path, String text) {
        OutputStream out = null;
        try {
            // false opens the file for overwriting, so existing content is truncated. A missing
            // file is created, but its folders are not.
            out = new FileOutputStream(path, false);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The names of the finished files in a folder (a download still running is a ".temp" file beside them);
     * empty when the folder is missing.
     */
    public static List<String> getFolderSizeList(File dir) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders and names ending in .temp are left out; the order is whatever
                // listFiles gives.
                if (file.isFile() && !file.getName().endsWith(".temp")) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }
}
