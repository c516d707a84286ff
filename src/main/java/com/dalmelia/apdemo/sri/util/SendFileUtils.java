/*
 * Helpers for talking to the robot and reading JSON version names. `sendFileToRobot` hands a file
 * transfer to the shared send task. `setRobotJsonVersion` packs a version number and a language
 * flag into three bytes and broadcasts them over UDP five times. The parsing helpers split names
 * of the form `model_lang_ver` into their last two parts.
 */
package com.dalmelia.apdemo.sri.util;

import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

public class SendFileUtils {
    public static void sendFileToRobot(int targetDeviceId, String JsonFile, String logoFileNmae, SendFileAsyncTask.SendFileCallBack feCalBack) {
        SendFileAsyncTask.getAsyncTask().sendFile2C0(targetDeviceId, 17, JsonFile, logoFileNmae, false, feCalBack);
    }

    /**
     * 设置当前机器人与app匹配的json版本号
     * version当前版本app管理的 json 版本号
     */
    public static boolean setRobotJsonVersion(String version, String language) {
        if (version != null) {
            // Layout: bytes 0–1 hold the version big-endian, and byte 2 is 1 when `language`
            // equals `lang[1]` ("en"), else 0. For example, "300" in English gives {0x01, 0x2C,
            // 1}.
            byte[] data = new byte[3];
            // A non-numeric version throws NumberFormatException. Values above 65535 keep only
            // their low 16 bits.
            byte[] versionByte = intToBytes2(Integer.parseInt(version));

            System.arraycopy(versionByte, 0, data, 0, versionByte.length);
            if (language.equals(ServiceCtrl.lang[1])) {
                data[2] = 1;
            } else {
                data[2] = 0;
            }
            // Five sends 150 ms apart block the calling thread for about 750 ms. An interrupt
            // returns false after whatever sends already went out.
            for (int i = 0; i < 5; ++i) {
                LogMgr.d(">>>> sendCloseMsg time = " + i + "version-->" + version + "--language-->" + language);
                UDPAsyncTask.getAsyncTask().sendOnceBroadcast(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, data, GlobalConfig.BRAIN_TYPE, 0, 0x54);

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    LogMgr.d(">>>> sendCloseMsg = " + e.toString());
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 将int转成两个字节的byte数组
     *
     * @param value
     * @return
     */
    public static byte[] intToBytes2(int value) {
        // Big-endian: 258 becomes {0x01, 0x02}.
        byte[] src = {
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
        return src;
    }

    /*
     *获取json 文件版本号
     * app json
     */
    public static String getJsonVersion(String version) {
        String air = null;
        // "m0_cn_3" gives "3"; "0", null or fewer than three parts give null.
        if (version != null && !version.equals("0")) {
            String[] ArrayVersion = version.split("_");
            if (ArrayVersion.length > 2) {
                air = ArrayVersion[ArrayVersion.length - 1];
            }
        }
        return air;
    }

    /**
     * 获取json文件的语言
     *
     * @param version
     * @return
     */
    public static String getJsonLanguage(String version) {
        String algorithm = null;
        if (version != null && !version.equals("0")) {
            String[] ArrayVersion = version.split("_");
            if (ArrayVersion.length > 2) {
                // "m0_cn_3" gives "cn", the second-to-last part.
                algorithm = ArrayVersion[ArrayVersion.length - 2];
            }
        }
        return algorithm;
    }

}
