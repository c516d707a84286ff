/*
 * Builds directory paths under the external storage root: one base folder and four subfolders
 * beneath it. Each path ends in a separator, so a file name can be appended directly.
 */
package com.dalmelia.apdemo.util;

import android.os.Environment;

import java.io.File;

public class PathUtils {
	//当前sd根目录下的/dalmelia/com.dalmelia.connect/
	public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"dalmelia"+File.separator+"com.dalmelia.connect"+File.separator;
	public static String FILE_SYNC = PATH+"File_Sync"+File.separator;
	public static String F_UPGRADE = PATH+"F_Upgrade"+File.separator;
	public static String BRAIN_D_UPGRADE = PATH+"Brain_D_Upgrade"+File.separator;
	public static String APP_UPGRADE = PATH+"App_Upgrade"+File.separator;
}
