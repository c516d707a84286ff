/*
 * Drives the media-sync check against the server for the connected robot. `getServiceJsonInfo` is
 * gated by a global switch, an update flag, robot support and a minimum firmware version. It posts
 * model, language and current JSON version to the comparison endpoint, then stores the returned
 * file name and saves the JSON. When the reply has no JSON it calls `getServiceUpdateInfo`. On
 * code 1 it creates the audio folder and offers the sync list in a dialog. `getServiceUpdateInfo`
 * posts to the update endpoint, saves the returned JSON, and reports the saved path or a failure
 * message to an optional callback.
 */
package com.dalmelia.apdemo.sri.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.sri.ApiUtils.ApiConstantPath;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.sri.domain.RobotJsonInfo;
import com.dalmelia.apdemo.sri.domain.RobotUpdateInfo;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.example.mylibrary.utils.FileUtils;
import com.example.mylibrary.utils.JsonUtil;
import com.example.mylibrary.utils.OkHttpStopCallback;
import com.example.mylibrary.utils.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ServiceUtils {

    /**
     * 获取媒体资源json文件路径
     *
     * @param context
     */
    public static void getServiceJsonInfo(final Context context) {
        if (!GlobalConfig.IS_OPEN_FILE_SYNC) {
            LogMgr.d("--同步-同步功能关闭-->" + GlobalConfig.IS_OPEN_FILE_SYNC);
            return;
        }
        int robotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        String robot = RobotEnum.getRobotType(robotType).getName();
        String jsonVer = ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(context);//当前json版本号
        String connectedBrainDVersion = ScanQRAsyncTask.getAsyncTask().getConnectedBrainDVersion();//当前机器人版本
        // Both a known JSON version and the update flag are required; otherwise only a log line is
        // written.
        if (jsonVer != null && ActivityConfigs.isUpdateSyncFile) {//获取服务器json
            if (!ServiceCtrl.isSupportRotbot(robot)) {//暂时不开放未知机器人同步媒体资源功能
                LogMgr.d("同步功能不支持该机器" + robot);
                return;
            }
            if (!ServiceCtrl.isNeedGetService(robot, connectedBrainDVersion)) {//机器人媒体资源过期，无法同步服务器
                LogMgr.d("同步功能 当前机器人版本无法同步" + connectedBrainDVersion);
                return;
            }
            // The M2_1 entry is checked against its own minimum version first; only the request is
            // made as M1_1.
            if (robot.equals(RobotEnum.M2_1.getName())) {
                robot = RobotEnum.M1_1.getName();
            }
            Map<String, String> params = new HashMap<>();
            String lang = ServiceCtrl.getLang(context);
            // The model is lowercased before sending; `lang` is already "cn" or "en" from
            // `getLang`.
            robot = robot.toLowerCase();
            params.put("model", robot);
            params.put("lang", lang);
            params.put("version", jsonVer);    //如果jsonVeersion 为0 证明没有下载过云json，直接从从云同步下来，否则就是直接校验更新
            // A non-numeric `jsonVer` throws here. For "0", a default name such as "m0_cn_1" is
            // stored before the request, so the derived paths exist even if the request fails.
            if (jsonVer != null && Integer.parseInt(jsonVer) == 0) {
                //存入 移动面板 与C0 通信的 json 保存文件名
                String jsonFileName = robot.toLowerCase() + "_" + lang.toLowerCase() + "_" + 1;
                DownLoadPath.setJsonFileName(context, robot.toLowerCase(), lang.toLowerCase(), "1");
            }
            OkHttpUtils.getInstance().post(ApiConstantPath.stmContrastUrl, params, RobotJsonInfo.class, new OkHttpStopCallback<RobotJsonInfo>() {
                @Override
                public void onSuccess(Response response, RobotJsonInfo robotJsonInfo) {
                    LogMgr.d("--sync--http-post->" + JsonUtil.toJson(robotJsonInfo));
                    if (robotJsonInfo != null) {
                        //保存 服务器json 版本号，[由于本地json语言文件 没有来电配置信息，需要联网从服务器请求json 文件]
                        DownLoadPath.setJsonFileName(context, robotJsonInfo.getModel(), robotJsonInfo.getLang(), "" + robotJsonInfo.getVer_name());
                        // Empty JSON data triggers a full update fetch with no callback, and the
                        // check below still runs.
                        if (robotJsonInfo.getJson_data() != null && !TextUtils.isEmpty(robotJsonInfo.getJson_data())) {
                            JsonFileUtils.saveJsonFile(context, robotJsonInfo.getJson_data());
                        } else {
                            //如果服务器 json 文件为空，则直接更新当前服务器json文件
                            getServiceUpdateInfo(context, null);
                        }
                    }
                    // Checked separately from the null check above, so the name is stored even
                    // when code is not 1. The audio folder is derived from that just-stored name.
                    if (robotJsonInfo != null && robotJsonInfo.getCode() == 1) {//请求json文件成功 //获取服务器json文件语音路径
                        //执行媒体文件同步操作
                        String audioPath = DownLoadPath.getDownLoadAudio(context);//下载josn文件的语音保存路径
                        FileUtils.mkdirs(audioPath);
                        List<String> urlList = robotJsonInfo.getSync_list();
                        // The dialog is shown only for a non-empty list.
                        if (urlList != null && urlList.size() > 0) {
                            ServiceCtrl.showSyncFragment(context, urlList);
                        }
                    } else {
                        LogMgr.d("已经是最新的json 版本了");
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // Failures and errors only reach the base callback; this flow reports nothing
                    // further.
                    super.onFailure(request, e);
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    super.onError(response, code, e);
                }
            });
        } else {
            LogMgr.d("--同步-不更新文件-->" + ActivityConfigs.isUpdateSyncFile);
        }
    }

    /**
     * 获取最新json数据
     *
     * @param context
     */
    public static void getServiceUpdateInfo(final Context context, final GetJsonFileInterface getJsonFileInterface) {
        // Unlike `getServiceJsonInfo`, there is no switch, flag or support check here. The model
        // is sent as the enum name as-is, not lowercased and not mapped from M2_1.
        String lang = ServiceCtrl.getLang(context);
        String jsonVersion = ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(context);//当前json版本号
        int robotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        String robot = RobotEnum.getRobotType(robotType).getName();
        Map<String, String> params = new HashMap<>();
        params.put("model", robot);
        params.put("lang", lang);
        params.put("version", jsonVersion);    //不是最新的，就更新
        OkHttpUtils.getInstance().post(ApiConstantPath.stmUpdateUrl, params, RobotUpdateInfo.class, new OkHttpStopCallback<RobotUpdateInfo>() {
            @Override
            public void onSuccess(Response response, RobotUpdateInfo robotUpdateInfo) {
                LogMgr.d("----http-post->" + JsonUtil.toJson(robotUpdateInfo));
                if (robotUpdateInfo != null) {
                    //保存 服务器json 版本号，[由于本地json语言文件 没有来电配置信息，需要联网从服务器请求json 文件]
                    DownLoadPath.setJsonFileName(context, robotUpdateInfo.getModel(), robotUpdateInfo.getLang(), "" + robotUpdateInfo.getVersion());
                    // Empty JSON data is not written, but `saveJsonFile` still creates the file.
                    JsonFileUtils.saveJsonFile(context, robotUpdateInfo.getJson_data());
                    if (getJsonFileInterface != null) {
                        // The path reported is built from the name stored just above.
                        getJsonFileInterface.onSuccess(DownLoadPath.getJsonFile(context));
                    }
                } else {//服务 json 下载失败
                    if (getJsonFileInterface != null) {
                        getJsonFileInterface.onFailure("未获取到json数据");
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                // `e.getMessage()` may be null, so callers can receive a null reason.
                if (getJsonFileInterface != null) {
                    getJsonFileInterface.onFailure(e.getMessage());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                if (getJsonFileInterface != null) {
                    getJsonFileInterface.onFailure(e.getMessage());
                }
            }
        });
    }


}
