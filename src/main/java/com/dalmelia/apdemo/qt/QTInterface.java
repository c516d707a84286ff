/*
 * Exposes a static facade through which a Qt layer drives robot discovery and connection, file
 * transfer, audio playback, firmware update checks, app launching and analytics. init stores the
 * context and fetches the shared scan, TCP and send-file task singletons, so it must run before
 * the other calls. Results come back asynchronously: callback objects held in static fields turn
 * task events into string signals passed to QTJni.SendSignal. Settings such as log level and file
 * sync are written straight into GlobalConfig fields.
 */
package com.dalmelia.apdemo.qt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.download.DownLoadTask;
import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.appUpdate.util.AppUpdate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * All members are static, so state and callbacks are shared by every caller in the process.
 */
public class QTInterface {
    /**
     * Saved by init and reused later by checkUpdate's download task and the analytics resume and
     * pause calls; it stays null until init runs.
     */
    private static Context mContext;

    private static ScanQRAsyncTask mScanTask;
    private static TCPAsyncTask mTcpTask;
    private static SendFileAsyncTask mSendFileTask;

    /**
     * Must be called before the other methods. Calling it again replaces the stored context and
     * re-runs the task initialisation.
     */
    public static void init(Context context) {
        mContext = context;
        mScanTask = ScanQRAsyncTask.getAsyncTask();
        mTcpTask = TCPAsyncTask.getAsyncTask();
        mSendFileTask = SendFileAsyncTask.getAsyncTask();
        mScanTask.init(context);
        mSendFileTask.init();
        DalmeliaConnector.initialize(context);
    }
    public static void startScan(int appType,String appVersion) {
        if (mScanTask != null) {
            mScanTask.startScan(appType, appVersion);
        }
    }

    public static void setType(int type) {
        if (mScanTask != null) {
            mScanTask.setType(type);
        }
    }

    public static void offLineConnect(Context context){
        if (mScanTask != null) {
            mScanTask.offLineConnect(context);
        }
    }

    public static void closeService() {
        if (mScanTask != null) {
            mScanTask.closeService();
        }
    }

    public static void closeScan() {
        if (mScanTask != null) {
            mScanTask.closeScan();
        }
    }

    public static String getRobotIP() {
        // Returns null instead of throwing when init has not run; the getters below fall back to
        // -1 or false by the same rule.
        return (mScanTask != null) ? mScanTask.getRobotIP() : null;
    }

    public static int getType() {
        return (mScanTask != null) ? mScanTask.getType() : -1;
    }

    public static int getConnectedRobotType() {
        return (mScanTask != null) ? mScanTask.getConnectedRobotType() : -1;
    }

    public static boolean getKeepLiveConnetState(){
        return (mTcpTask != null) ? mTcpTask.getKeepLiveConnetState() : false;
    }

    public static int getBrainVersion(){
        return (mTcpTask != null) ? mTcpTask.getBrainVersion() : -1;
    }

    public static final void setAutoReconnect(boolean isReconnect) {
        mScanTask.setAutoReconnect(isReconnect);
    }

    public static boolean isAutoReconnect() {
        return mScanTask.isAutoReconnect();
    }

    /**
     * Shared by both send paths, so a receiver cannot tell from the signal which path produced it.
     * Every event goes out under the "result" code with a prefix naming the event.
     */
    private static SendFileAsyncTask.SendFileCallBack mSendFileCallBack = new SendFileAsyncTask.SendFileCallBack() {

        @Override
        public void onSuccess(byte[] data) {
            // The reply bytes are rendered over their full length, giving for example
            // "onSendFileSuccess:" followed by the rendered bytes.
            QTJni.SendSignal("result", "onSendFileSuccess:" + Utils.bytesToString(data, data.length));
        }

        @Override
        public void onFailure(int type, String string) {
            // For example, type 3 with message "timeout" is sent as "onSendFileFailure:3,timeout".
            QTJni.SendSignal("result", "onSendFileFailure:" + type + "," + string);
        }

        @Override
        public void updateProgress(float i) {
            QTJni.SendSignal("result", "onSendFileProgress:" + i);
        }

    };

    public static void sendFile(int type, int fileFormat, String filePath, String fileName,
            boolean isCompelRetransmission) {
        mSendFileTask.sendFile(type, fileFormat, filePath, fileName, isCompelRetransmission, mSendFileCallBack);
    }

    public static void sendFile2C0(int type, int fileFormat, String filePath, String fileName) {
        mTcpTask.sendFile2BrainD(type, fileFormat, filePath, fileName, mSendFileCallBack);
    }

    /**
     * Only logs download events and signals nothing back, so the outcome of checkUpdate shows up
     * only in the log.
     */
    private static DownloadEventCallback downloadEventCallback = new DownloadEventCallback() {

        @Override
        public void onSuccess(String savePath) {
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc onSuccess = " + savePath);
        }

        @Override
        public void onStart() {
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc onStart = ");
        }

        @Override
        public void onProgress(int progress) {
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc progress = " + progress);
        }

        @Override
        public void onError(int errorCode) {
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc onError = " + errorCode);
        }
    };

    /**
     * 从网络查询固件升级包，有可用版本时下载到升级目录
     */
    public static void checkUpdate(String robottype, String version) {
        // The request runs on its own thread because Android forbids network I/O on the main
        // thread. The method returns at once and reports no result to its caller.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String update_url = "http://admin.vendor.example:81/api/stm/?series=" + robottype + "&verName="
                        + version;
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc url = " + update_url);
                HttpGet httpRequest = new HttpGet(update_url);
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String jsonResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        JSONObject paramjson = new JSONObject(jsonResult);
                        LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                        // optBoolean gives false when "code" is missing, so a reply without it
                        // takes the success branch.
                        boolean codebool = paramjson.optBoolean("code");
                        LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc codeBool = " + codebool);
                        // A true code means the server reported an error, and the check ends after
                        // logging it.
                        if (codebool) {
                            // 请求出错
                            Log.e("errordata", "获取数据请求错误");
                        } else {
                            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                            JSONObject maps = paramjson.optJSONObject("data");
                            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                            // A missing or non-object "data" field ends the check silently.
                            if (maps != null) {
                                String fileName = Parse.getInstance().isNull(maps.get("FileName"));
                                String code = Parse.getInstance().isNull(maps.get("code"));
                                Parse.getInstance().isNull(maps.get("verName"));
                                Parse.getInstance().isNull(maps.get("FileLen"));
                                // The CRC is passed to DownLoadTask together with the file name
                                // and target directory.
                                long fileCrc = Parse.getInstance().parseLong(maps.get("FileCrc"));
                                Log.e("errordata", "获取数据请求成功");
                                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc code = " + code);
                                // Only a code string equal to "1" starts a download. Any other
                                // value ends the check.
                                if (code.equals("1")) {
                                    String downloadUrl = "http://file.vendor.example:81/stmfile/" + fileName;
                                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc downloadUtl = " + downloadUrl);
                                    String saveDir = PathUtils.BRAIN_D_UPGRADE;
                                    // The file name comes from the server and is joined to the
                                    // upgrade directory, so it is checked first. A rejected name
                                    // ends the check without downloading anything.
                                    if (!isInsideDir(saveDir, fileName)) {
                                        Log.e("errordata", "FileName invalid: " + fileName);
                                        return;
                                    }
                                    DownLoadTask downLoadTask = new DownLoadTask(mContext, downloadUrl, fileName,
                                            fileCrc, saveDir);
                                    downLoadTask.setDownloadListener(downloadEventCallback);
                                    downLoadTask.start();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network, HTTP, parse and JSON failures all land here and are only printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and symlinks, then requires the
     * result to lie strictly below dir. For example, dir "/data/up" with name "../x.bin" resolves
     * to "/data/x.bin" and is rejected, while "a.bin" resolves to "/data/up/a.bin" and passes. A
     * null or empty name, or an IOException during resolution, gives false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(dir == null ? "" : dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Appending the separator stops a sibling such as "/data/upx" from passing as a child
            // of "/data/up". It also rejects a name like "." that resolves to the base itself.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * app间跳转
     * @return 返回布尔类型，表示被跳转app是否安装,true代表安装
     */
    public static boolean openApp(Context context, String packageName, String appName, String json) {
        boolean isInstalled = false;
        Uri uri = Uri.parse(appName + "://" + packageName);
        final Intent it1 = new Intent("android.intent.action.VIEW", uri);
        LogMgr.e("TEST: sourceAppPackage =" + packageName);
        LogMgr.e("TTTT: url =" + json);
        it1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        it1.putExtra("action", packageName + "://");
        // Querying first lets an uninstalled target be reported as false instead of making
        // startActivity throw.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(it1,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(it1);
            isInstalled = true;
        }
        return isInstalled;
    }
    
  //可以打开网址，或者打开相应的apk
    public static boolean openUrl(Context contex, String url) {
		LogMgr.e("44444: url =" + url);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (!(contex instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            contex.startActivity(it);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 程序启动时初始化友盟appkey值
     */
    public static void initUMClickSDK(Context activity, String UMengAppkey) {
        // Debug logging is switched on and automatic activity duration tracking is switched off,
        // and the normal scenario type is set both in the config and on the context.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, UMengAppkey, "Vendor Apps",
                MobclickAgent.EScenarioType.E_UM_NORMAL));
        MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_NORMAL);

    }

    /**
     * Uses the context stored by init rather than a parameter, so init must have run first.
     */
    public static void onUMengSDKResume() {
        MobclickAgent.onResume(mContext);
    }

    public static void onUMengSDKPause() {
        MobclickAgent.onPause(mContext);
    }

    /**
     * 判断当前安卓设备是否为pad
     */
    public static boolean isPad(Context context) {
        // The masked bits give the screen size class, and the LARGE and XLARGE classes both pass
        // the check. For example, a NORMAL phone screen yields false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Only start, progress and end reach the Qt side; the other playback events are not forwarded.
     */
    private static RobotPlayerListener robotPlayerListener = new RobotPlayerListener() {
        @Override
        public void onStart(int duration) {
            // The duration argument is dropped and only the event name is signalled.
            QTJni.SendSignal("result", "onStart:");
        }

        @Override
        public void onProgress(int progress) {
            QTJni.SendSignal("result", "onProgress:" + progress);
        }

        @Override
        public void onEnd() {
            QTJni.SendSignal("result", "onEnd:");
        }

        @Override
        public void onTransforSuccess() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onContinue() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onFileNotExist() {

        }

        @Override
        public void onTransforStart() {

        }

        @Override
        public void onError(int code, String msg) {

        }
    };

    /**
     * 打开wifi设置相关界面
     */
    public static void openWifiSettings(Context context) {
        if (mScanTask != null) {
            mScanTask.openWifiSettings(context);
        }
    }

    /**
     * The listener is attached again before every play, so events from each playback reach the Qt
     * side.
     */
    public static final void playAudio(String path) {
        if (mScanTask.getRobotLivePlayer() != null) {
            mScanTask.getRobotLivePlayer().setRobotPlayerListener(robotPlayerListener);
            mScanTask.getRobotLivePlayer().play(path);
        }
    }

    public static final void stopPlay() {
        if (mScanTask.getRobotLivePlayer() != null) {
            mScanTask.getRobotLivePlayer().stop();
        }
    }

    private static GetJsonFileInterface getJsonFileInterface = new GetJsonFileInterface() {

        @Override
        public void onSuccess(String path) {
            // These callbacks use their own signal codes instead of "result" and carry the bare
            // path or error text.
            QTJni.SendSignal("onGetJsonPathSuccess", path);
        }

        @Override
        public void onFailure(String error) {
            QTJni.SendSignal("onGetJsonPathFailure", error);
        }
    };

    public static void getRobotJsonPath() {
        mScanTask.getRobotJsonPath(getJsonFileInterface);
    }

    public static String getFUpdatePath(int robotType, String robotModel) {
        return mScanTask.getFUpdatePath(robotType, robotModel);
    }
    
    /**
     * Returns whatever GlobalConfig holds at the moment of the call.
     */
    public static final String getRobotSN(){
    	return GlobalConfig.ROBOT_SN;
    }

    public static void AppUpdate(Context context) {
        AppUpdate.getInstance().init(context);
    }

    public static void AppUpdate(Context context, String appName) {
        AppUpdate.getInstance().init(context, appName);
    }

    /**
     * Writes the shared GlobalConfig field directly, so the new level applies to every reader from
     * then on.
     */
    public static void setLogLevel(int level) {
        GlobalConfig.LOG_LEVEL = level;
    }

    public static void isOpenFileSync(boolean isOpenFileSync) {
        GlobalConfig.IS_OPEN_FILE_SYNC = isOpenFileSync;
    }

    public static void reSetAppType(int appType) {
        mScanTask.setAppType(appType);
    }

    public static void releaseFile2SdCard(String assertsFilePath, String targetPath) {
        mScanTask.releaseFile2SdCard(assertsFilePath, targetPath);
    }
}
