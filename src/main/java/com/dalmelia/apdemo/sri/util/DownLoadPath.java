/*
 * Builds the storage paths for a synced JSON file and its audio folder under the base sync
 * directory. Both paths hang off one name of the form `a_b_c`. That name is kept in a static field
 * and persisted in shared preferences, and it falls back to "0" when nothing is stored. Each
 * getter that takes a Context recomputes the folder and caches it statically, and the no-arg
 * `getDownLoadAudio` reuses that cached folder.
 */
package com.dalmelia.apdemo.sri.util;

import android.content.Context;

import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;

import java.io.File;

public class DownLoadPath {
	private static String robotTypeFolderName;
	private static String jsonFile;
	public static String DOWM_LOAD_PATH = PathUtils.FILE_SYNC;//下载的主路径
	private static String downLoadAudio = null;//文件下载的最终路径

	static String jsonFileName = null;
	/**
	 * 保存jsonVersion字段
	 * @param context
	 * @param models
	 */
	public static String setJsonFileName(Context context,String... models ) {
		// Needs at least three values or it throws ArrayIndexOutOfBoundsException; for example
		// ("m0", "cn", "3") gives "m0_cn_3".
		String name = models[0] + "_" + models[1] + "_" + models[2];
		// A name with a path separator has a different `getName()`, for example "x/y_cn_1" becomes
		// "y_cn_1". Such a name is rejected and the current name is returned unchanged.
		if (!name.equals(new File(name).getName())) {
			return getJsonFileName(context);
		}
		jsonFileName = name;
		SharedPreferencesUtils.putString(context, "jsonFileName", jsonFileName);
		return jsonFileName;
	}
	/**
	 * 获取保存jsonVersion字段
	 * @param context
	 * @return
	 */
	public static String getJsonFileName(Context context) {
		// Loaded lazily once, then served from the static field. Later preference changes made
		// elsewhere are not seen.
		if (jsonFileName == null) {
			jsonFileName = SharedPreferencesUtils.getString(context, "jsonFileName", "0");
		}
		return jsonFileName;
	}
	public static String getDownLoadAudio(Context context) {
		robotTypeFolderName = getRobotTypeFolderName(getJsonFileName(context));
		downLoadAudio = robotTypeFolderName + "DownLoadAudio";
		return downLoadAudio;
	}
	/**
	 * Returns null until some Context-taking getter or `getRobotTypeFolderName` has set the
	 * folder.
	 */
	public static String getDownLoadAudio() {
		if (robotTypeFolderName != null) {
			downLoadAudio = robotTypeFolderName + "DownLoadAudio";
		}
		return downLoadAudio;
	}

	public static String getRobotTypeFolderName(String jsonVersion) {
		// Also overwrites the shared static folder, so this call changes what the no-arg
		// `getDownLoadAudio` returns.
		robotTypeFolderName = DOWM_LOAD_PATH + jsonVersion + File.separator;
		return robotTypeFolderName;
	}

	public static String getJsonFile(Context context) {
		robotTypeFolderName = getRobotTypeFolderName(getJsonFileName(context));
	     // With name "m0_cn_3" this yields base + "m0_cn_3/m0_cn_3.json".
	     jsonFile=robotTypeFolderName+getJsonFileName(context)+".json";
		return jsonFile;
	}



}
