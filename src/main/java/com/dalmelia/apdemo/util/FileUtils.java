/*
 * Computes the CRC32 of a local file and maps a local media file to its path on the robot.
 * getCRC32 streams the file in 8 KB blocks. getUploadDirPath takes the lowercased extension,
 * checks it against the list for the chosen MediaTypeEnum and builds the relative path from it.
 * Both methods are static and keep no state.
 */
package com.dalmelia.apdemo.util;

import com.dalmelia.apdemo.enums.MediaTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * File helpers of the robot link: the CRC32 sent in file headers and the robot-side path of a
 * media file.
 */
public class FileUtils {

    /**
     * Lowercase extensions accepted for each media type; a name not listed here makes
     * getUploadDirPath return null.
     */
    private static final String[] AUDIO = {"mp3", "wav", "aac", "amr", "m4a", "ogg"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mkv", "mov"};
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "bmp", "gif"};

    /** CRC32 of the whole file, 0 when it cannot be read. */
    public static long getCRC32(File file) {
        CRC32 crc = new CRC32();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reading in blocks keeps memory use flat even for large videos.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
            }
            // The finally block still closes the stream after this return or after a read error.
            return crc.getValue();
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The file's path on the robot: [targetDir/]audio|video|image/name, or null when the
     * extension does not belong to the media type.
     */
    public static String getUploadDirPath(String targetDir, String localPath, MediaTypeEnum type) {
        String name = new File(localPath).getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension; "Clip.MP4"
        // gives "mp4".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String[] exts;
        String dir;
        switch (type) {
            case AUDIO:
                exts = AUDIO;
                dir = "audio";
                break;
            case VIDEO:
                exts = VIDEO;
                dir = "video";
                break;
            // IMAGE lands here.
            default:
                exts = IMAGE;
                dir = "image";
                break;
        }
        for (String e : exts) {
            if (e.equals(ext)) {
                // An empty or null targetDir adds no prefix. "Clip.MP4" as VIDEO with "media"
                // gives "media/video/Clip.MP4", and with no target gives "video/Clip.MP4"; the
                // name keeps its case.
                String prefix = (targetDir == null || targetDir.length() == 0) ? "" : targetDir + "/";
                return prefix + dir + "/" + name;
            }
        }
        return null;
    }
}
