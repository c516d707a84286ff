/*
 * Reads bundled JSON text from the app's assets and writes downloaded JSON to the sync folder.
 * `getJsonString` chooses one of four asset files by robot name and language and reads it with
 * `readJsonFile`. `saveJsonFile` writes to the path `DownLoadPath` derives from the stored JSON
 * file name, so that name must be set before saving.
 */
package com.dalmelia.apdemo.sri.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.LogMgr;
import com.example.mylibrary.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonFileUtils {


    /**
     * assets目录读取 文本文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readJsonFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        BufferedReader mBufferedReader = null;
        try {
            AssetManager asset = context.getAssets();
            InputStream input = asset.open(fileName);
            mBufferedReader = new BufferedReader(new InputStreamReader(input));
            String line = null;
            // `readLine` strips line terminators, so lines are joined with no separator. JSON
            // still parses, but newlines inside multi-line values are lost.
            while ((line = mBufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mBufferedReader != null) {
                    mBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return builder.toString();
    }

    /**
     * 获取调试json文本数据
     *
     * @param language lang
     * @param context
     * @return
     */
    public static String getJsonString(String robo, String language, Context context) {
        String jsonString = null;
        // The enum names are lowercased here, so `robo` must already be lowercase. Any robot other
        // than M0 or M1_1 returns null, and any language other than "cn" gets the English file.
        if (robo.equals(RobotEnum.M0.getName().toLowerCase())) {
            if (language.equals("cn")) {
                jsonString = JsonFileUtils.readJsonFile(context, "M0_CN_radio.json");// 本地读取文件语音资源
            } else {
                jsonString = JsonFileUtils.readJsonFile(context, "M0_EN_radio.json");
            }
        } else if (robo.equals(RobotEnum.M1_1.getName().toLowerCase())) {
            if (language.equals("cn")) {
                jsonString = JsonFileUtils.readJsonFile(context, "M1_1_CN_radio.json");// 本地读取文件语音资源
            } else {
                jsonString = JsonFileUtils.readJsonFile(context, "M1_1_EN_radio.json");
            }
        }
        return jsonString;
    }


    /**
     * 保存json文本文件
     * @param jsonStr
     */
    public static void saveJsonFile(Context context, String jsonStr) {
        // The path comes from the stored JSON file name, for example ".../m0_cn_3/m0_cn_3.json".
        String path = DownLoadPath.getJsonFile(context);
        // The file is created before the emptiness check, so an empty `jsonStr` still leaves a
        // file at that path.
        FileUtils.createFile(path);
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(path)) {
            boolean isWrite = FileUtils.writeFile(path, jsonStr);
            if (!isWrite) {
                LogMgr.d("--sync--写入json文件失败");
            }
        }
    }

}
