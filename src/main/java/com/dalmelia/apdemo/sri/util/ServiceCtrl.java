/*
 * Holds the rules that decide whether media sync runs for a robot, and the language code to use.
 * `robotArray` and `robotVersionArray` are parallel tables of supported robots and their minimum
 * firmware versions. `isSupportRotbot` and `isNeedGetService` check a robot against those tables.
 * Two language helpers map the app locale onto codes from `lang`. The two dialog methods hand data
 * to a sync activity, but only while the app is in the foreground.
 */
package com.dalmelia.apdemo.sri.util;

import android.content.Context;
import android.os.Bundle;

import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.CallbackConfig;
import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.DialogFragmentUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.example.mylibrary.utils.JsonUtil;

import java.util.List;

/**
 * 机器人资源同步控制策略封装类
 */
public class ServiceCtrl {

    /**
     * Index-aligned with `robotVersionArray`; `isNeedGetService` pairs them by position, so both
     * must keep the same order and length.
     */
    public static final String[] robotArray = {
            RobotEnum.M0.getName(),//M0
            RobotEnum.M1_1.getName(),//M1.1
            RobotEnum.M2_1.getName(),//37新机器人
            RobotEnum.C0.getName(),//C0
    };//支持机器人类型

    public static final String[] robotVersionArray = {
            "01.12.00.33",//M0来电配置json的版本
            "01.76.00.18",//M1.1 来电配置json的版本
            "01.76.00.18",//37新机器人 来电配置json的版本
            "02.08.00.54",//C0 来电配置json的版本
    };//机器人版本控制

    /**
     * `getLang` only ever returns index 0 or 1, and `getJsonFileLang` only 0, 1 or 2.
     */
    public static String[] lang = {"cn", "en", "tr", "tr","tr" , "sp"};


    /**
     * 获取当前app语言
     * @param context
     * @return
     */
    public static String getLang(Context context){
        // Any locale other than "zh" maps to "en".
        return  Utils.getLanguage(context).equals("zh") ? lang[0] : lang[1];
    }

    /**
     * 获取当前app语言
     * @param context
     * @return
     */
    public static String getJsonFileLang(Context context) {
        Utils.SetCurrLang(context);
        String value;
        // CurrLang 0 gives "cn", 2 gives "tr", and every other value gives "en".
        if (CallbackConfig.CurrLang == 0) {//中文
            value = lang[0];
        } else if (CallbackConfig.CurrLang == 2) {//土耳其
            value = lang[2];
        } else {
            value = lang[1];//默认英文
        }
        return value;
    }


    /**
     * 根据app语言版本匹配，json 获取指定json版本
     *
     * @param context
     * @param language
     * @return
     */
    public static String getJsonVersion(Context context, String language) {
        if (language != null) {
            String init = getLang(context);//app的语言环境
            String[] jsonArray = language.split("_");//json的语言切分版本
            if (jsonArray.length > 0) {//按照当前app的语言环境，获取json 的版本
                // For input "3_5" a Chinese app gets "3" and any other app gets "5". A single part
                // such as "3" is returned whatever the language.
                return !init.equals(lang[0]) && jsonArray.length != 1 ? jsonArray[1] : jsonArray[0];
            }
        }
        LogMgr.d("获取当前语言对应的json版本号 文件失败");
        return null;
    }

    /**
     * 是否支持该机器人 媒体资源同步功能
     *
     * @param robotName
     * @return false 不支持
     */
    public static boolean isSupportRotbot(String robotName) {
        boolean isSupport = false;
        for (int i = 0; i < robotArray.length; i++) {
            // Exact, case-sensitive match against the enum names.
            if (robotArray[i].equals(robotName)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * 当前机器人是否支持媒体资源同步
     * @param robotName
     * @param robotVer
     * @return
     */
    public static boolean isNeedGetService(String robotName, String robotVer) {
        try {
            // A robot not listed returns true. A negative `compareVersion` result returns false.
            // Any exception, such as a null `robotName`, is swallowed and also returns true.
            for (int i = 0; i < robotVersionArray.length; i++) {
                if (robotName.equals(robotArray[i])) {
                    int number = Utils.compareVersion(robotVer, robotVersionArray[i]);
                    if (number < 0) {
                        return false;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 媒体资源获取之后，用户确认同步提示框
     *
     * @param urlList 需要同步的媒体资源服务路径
     */
    public static void showSyncFragment(final Context context, List<String> urlList) {
        // In the background the list is simply dropped; nothing is queued for later.
        if (!Utils.isAppOnForeground(context)) {
            LogMgr.d("同步--后台运行暂不同步不提示");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_fragment_action", DialogFragmentConstants.FRAGMENT_SYNC_VOICE);
        // The list travels as a JSON string under "dialog_fragment_data", so the receiver must
        // decode it.
        String urlJson = JsonUtil.toJson(urlList);
        bundle.putString("dialog_fragment_data", urlJson);
        DialogFragmentUtils.startActivityToSyncFile(bundle, context);

    }

    /**
     * app 主动创建 媒体资源同步路径提示框
     * @param context
     * @param filePath
     */
    public static void showDefaultSyncFragment(final Context context, String filePath) {
        if (!Utils.isAppOnForeground(context)) {
            LogMgr.d("同步--后台运行暂不同步不提示");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_fragment_action", DialogFragmentConstants.FRAGMENT_SYNC_DEFAULT_VOICE);
        // Same data key as `showSyncFragment` but holding a raw path; the action value tells the
        // receiver which form it has.
        bundle.putString("dialog_fragment_data", filePath);
        DialogFragmentUtils.startActivityToSyncFile(bundle, context);
    }


}
