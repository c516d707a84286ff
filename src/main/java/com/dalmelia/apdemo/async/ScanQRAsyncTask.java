/*
 * Acts as the single shared object that runs the robot connection flow after a QR scan. It binds
 * DalmeliaService and picks the scan screen from the stored robot type. It forwards connection
 * events to one registered ConnectStateChangeCallback and closes links down again. Most state
 * lives in GlobalConfig static fields and SharedPreferences, which are read and written here. init
 * must run first because most methods use mContext, esp or versionUpdator. Robot commands go out
 * as UDP packets through UDPAsyncTask, sent several times with short sleeps, some of them on
 * background threads.
 */
package com.dalmelia.apdemo.async;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.apdemo.activity.DialogActivity;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.api.RobotLivePlayer;
import com.dalmelia.apdemo.api.RobotMediaPlayer;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.interfaced.DialogEventCallback;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.sri.util.DownLoadPath;
import com.dalmelia.apdemo.sri.util.ServiceCtrl;
import com.dalmelia.apdemo.sri.util.ServiceUtils;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.AssetsCopyer;
import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.DialogFragmentUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;
import com.example.mylibrary.DownLoadUtils.DownloadUtil;
import com.example.mylibrary.utils.FileUtils;

import java.io.File;

/**
 * 扫码之后的代理类
 */
public class ScanQRAsyncTask {

    /**
     * Created eagerly when the class loads; with the private constructor, getAsyncTask is the only
     * way to reach an instance.
     */
    private static ScanQRAsyncTask asyncTask = new ScanQRAsyncTask();
    /**
     * Static and shared by all callers. setScanQRCallBack ignores null, so through it a callback
     * can be replaced but never cleared.
     */
    public static ConnectStateChangeCallback back;
    public static GetJsonFileInterface getJsonFileInterface;
    /**
     * The instance setter writes the static field, so the last callback passed here or to
     * getRobotJsonPath wins.
     */
    public void setGetJsonFileInterface(GetJsonFileInterface getJsonFileInterface) {
        ScanQRAsyncTask.getJsonFileInterface = getJsonFileInterface;
    }
    public GetJsonFileInterface getGetJsonFileInterface() {
        return getJsonFileInterface;
    }

    /**
     * First set by init, then replaced by offLineConnect and reConnect. SharedPreferences access
     * and activity launches all go through whichever context was set last.
     */
    public Context mContext;
    /** The context that init bound DalmeliaService with; offLineConnect and reConnect may replace mContext. */
    private Context bindContext;
    private DialogEventCallback mDialogEventCallback;
    /**
     * Created only in init; startScan and checkF12NetState dereference it and so need init to have
     * got past that step.
     */
    private EspWifiAdminSimple esp;
    private VersionUpdator versionUpdator ;

    /**
     * Starts true, onSuccess sets it back to true and onKeepLive clears it after one check, so the
     * brain-box update check runs at most once per successful connection.
     */
    private boolean isCheckBrainDUpdate = true; //是否检查脑盒升级
    private boolean isUpdateJsonFile = true;  //是否更新serviceUpdate.json文件
    /**
     * Stays null until setBrainDMediaVersion is called; it is passed as is to
     * ServiceCtrl.getJsonVersion.
     */
    private String mMediaVersion = null;
    private  RobotLivePlayer robotLivePlayer ;
    private  RobotMediaPlayer robotMediaPlayer ;
    private ScanQRAsyncTask() {

    }

    public static ScanQRAsyncTask getAsyncTask() {
        return asyncTask;
    }

    /**
     * Runs its steps in order inside one try. An exception stops the rest of the try, so a failed
     * bindService leaves bindContext null and esp unset. The players are still fetched after the
     * catch.
     */
    public void init(Context con) {
        this.mContext = con;
        try {
            LogMgr.d("正在初始化 init");
            DownloadUtil.getInstance(mContext, PathUtils.PATH,1);
            versionUpdator = VersionUpdator.getInstance(mContext);
            GlobalConfig.APP_PACKAGE_NAME = mContext.getPackageName();
            Intent intent = new Intent(mContext, DalmeliaService.class);
            // BIND_AUTO_CREATE creates DalmeliaService if it is not running; closeScan later calls
            // DalmeliaService.service directly.
            mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            // Assigned only after bindService returns, so closeService later unbinds the same
            // context that bound, even if mContext has since changed.
            bindContext = con;
            versionUpdator.checkF12Update();

            esp = new EspWifiAdminSimple(con);
            initCacheDir();
        } catch (Exception e) {
            LogMgr.d("正在初始化 报错"+e.toString());
            e.printStackTrace();
        }

        robotLivePlayer = RobotLivePlayer.getPlayer();
        robotMediaPlayer = RobotMediaPlayer.getPlayer();


    }
    /**
     * The return value of mkdirs is ignored; if the directory already exists nothing is done.
     */
    private void initCacheDir() {
        File file = new File(PathUtils.PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public VersionUpdator getVersionUpdator() {
        // Falls back to a lazy lookup when init failed before versionUpdator was assigned.
        if(versionUpdator == null){
            versionUpdator = VersionUpdator.getInstance(mContext);
        }
        return versionUpdator;
    }

    public void onStartConnect() {
        if (back != null) {
            back.onStartConnect();
        }
    }

    private void checkNetWorkState() {
        LogMgr.d(">>>> checkNetWorkState start");
        // The Comparable acts as a callback: compareTo receives the network availability result,
        // and the result is only logged.
        WIFIUtils.isNetWorkAvailableOfGet(new Comparable<Boolean>() {
            @Override
            public int compareTo(@NonNull Boolean another) {
                LogMgr.d(">>>> checkNetWorkState another = " + another);
                return 0;
            }
        });

    }

    /**
     * Forwards the event, re-arms the brain-box update check for this connection, then asks for
     * the serial number unless APP_TYPE is 3.
     */
    public void onSuccess(int port, String ip) {
        if (back != null) {
            back.onSuccess(port, ip);
        }
        setCheckBrainDUpdate(true);
        if(GlobalConfig.APP_TYPE != 3){
            sendGetRobotSNCommd();
        }
    }

    /**
     * A failed connection also stops live playback, so no stream keeps running without a link.
     */
    public void onFailure(int port, String ip) {
        if (back != null) {
            back.onFailure(port, ip);
        }
        //如果建立连接失败 断开实时播放流
        if (robotLivePlayer != null) {
            robotLivePlayer.stop();
        }
    }

    public void onDiscontinue(int port) {
        if (back != null) {
            back.onDiscontinue(port);
        }
        if (robotLivePlayer != null) {
            robotLivePlayer.stop();
        }
    }

    /**
     * The callback gets every keep-alive. Example: after onSuccess the flag is true; the first
     * keep-alive from a brain-type robot runs checkBrianDUpdate with the stored STM32 version and
     * clears the flag; later keep-alives skip the check.
     */
    public void onKeepLive(byte[] data) {
        if (back != null) {
            back.onKeepLive(data);
        }
        int type = getConnectedRobotType();
        boolean mRobotType = RobotClass.isBranDRobot(type);
        if (isCheckBrainDUpdate && mRobotType) {
            getVersionUpdator().checkBrianDUpdate(type, GlobalConfig.STM32_VERSION);
            setCheckBrainDUpdate(false);
        }
    }

    /**
     * Type 0 means not set. Only a nonzero type is saved under "type", so setting 0 leaves the
     * earlier saved value in preferences.
     */
    public void setType(int type) {
        GlobalConfig.BRAIN_TYPE = type;
        if (type != 0) {
            GlobalConfig.IS_SET_ROBOT_TYPE = true;
            SharedPreferencesUtils.putInt(mContext, "type", GlobalConfig.BRAIN_TYPE);
        } else {
            GlobalConfig.IS_SET_ROBOT_TYPE = false;
        }

        LogMgr.d(">>>> setType type = " + type + " GlobalConfig.IS_SET_ROBOT_TYPE = " + GlobalConfig.IS_SET_ROBOT_TYPE );

    }

    /**
     * Always stores and saves the type; switchAppType is the variant that also reconnects, and
     * only when the type changes.
     */
    public void setAppType(int type) {
        //设置App 类型
        GlobalConfig.APP_TYPE = type;
        //保存
        SharedPreferencesUtils.putInt(mContext, "app_type", GlobalConfig.APP_TYPE);
    }


    /**
     * App 切换，关闭当前连接，重新建立连接
     * @param type
     */
    public void switchAppType(int type) {

        // Does nothing when the type is unchanged. Otherwise it saves the new type, calls
        // closeScan first so the old link is gone, then calls reConnect with the current mContext.
        if(GlobalConfig.APP_TYPE != type){
            GlobalConfig.APP_TYPE = type;
            SharedPreferencesUtils.putInt(mContext, "app_type", GlobalConfig.APP_TYPE);
            closeScan();
            reConnect(mContext);
        }
    }

    public void setOpsFlag(int flag) {
        GlobalConfig.APP_OPS_STATE = flag;
    }

    public void setAppVersion(String version) {
        GlobalConfig.APP_VERSION = version;
        SharedPreferencesUtils.putString(mContext, "app_version", version);
    }

    /**
     * Saves the type and signals it to the Qt side as text; for example type 5 sends
     * "currentRobotType:5".
     */
    public void setConnectedRobotType(int type) {
        LogMgr.d("#### setConnectedRobotType type = " + type);
        SharedPreferencesUtils.putInt(mContext, "key_current_robot_type", type);
        String str = "result";
        String mContent = "currentRobotType:" +type;
        QTJni.SendSignal(str,mContent);

    }

    public int getConnectedRobotType() {
        // Returns -1 when no robot type was ever saved.
        return  SharedPreferencesUtils.getInt(mContext, "key_current_robot_type", -1);
    }

    /**
     * 记录连接机器人的 C0 版本号
     *
     * @param version
     */
    public void setConnectedBrainDVersion(String version) {
        LogMgr.d("#### setConnectedBrainDVersion tyversionpe = " + version);
        SharedPreferencesUtils.putString(mContext, "key_conn_bain_d_version", version);
    }

    /**
     * 获取 连接机器人的 版本号 C0 返回
     * @return
     */
    public String getConnectedBrainDVersion() {
        // Returns an empty string when nothing was saved.
        return  SharedPreferencesUtils.getString(mContext, "key_conn_bain_d_version","");
    }

    /**
     * 记录C0 mediaService 版本号
     *
     * @param version
     */
    public void setBrainDMediaVersion(String version) {
        LogMgr.d("#### setBrainDMediaVersion mMediaVersion = " + version);
        mMediaVersion = version;
    }

    /**
     * C0 mediaService版本
     * @return
     */
    public String getBrainDMediaVersion(Context ctx) {
        LogMgr.d("#### getBrainDMediaVersion mMediaVersion = " + mMediaVersion);
        String version =  ServiceCtrl.getJsonVersion(ctx,mMediaVersion);
        return version;
    }

    /**
     * 设置是否自动连接
     * @param ifReconnect
     */
    public void setAutoReconnect(boolean ifReconnect) {
        SharedPreferencesUtils.putBoolean(mContext, "key_is_auto_reconnect", ifReconnect);
    }

    public boolean isAutoReconnect() {
        // Defaults to false when never set.
        return SharedPreferencesUtils.getBoolean(mContext, "key_is_auto_reconnect", false);
    }

    public int getType() {
        return GlobalConfig.BRAIN_TYPE;
    }

    /**
     * @param appType   app类型
     * @param appVersion app版本号
     * @param callBack  连接状态回调
     */
    public void startScan(int appType, String appVersion, ConnectStateChangeCallback callBack) {


        GlobalConfig.IS_CANCEL_CONNECT = true;
        //当tcp 长连接 保持连接 状态 跳转扫码界面先提示断开连接
        if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
            setScanQRCallBack(callBack);
            showReconnectDialog(mContext, "R.string.is_break_connect", appType, appVersion);
        } else {
            SendBroadcastThread.getBroadcastThread().closeAllSocket();
            LogMgr.d(">>>> getType() = " + getType() + "  isBranDRobot = " + RobotClass.isBranDRobot(getType()));
            if (RobotClass.isBranDRobot(getType())) {
                if (esp.isConnectWifi()) {
                    startScanBrainD(appType, appVersion, callBack);
                } else {
                    DialogFragmentUtils.startActivity(DialogFragmentConstants.FRAGMENT_WIFI_SETING, mContext);
                }
            }else if(RobotClass.isFRobot(getType())){
                LogMgr.d("暂时不支持F1,F2机器人 ");
            } else {
                //启动扫码界面
                startScanActivity(appType, appVersion, callBack);
            }
        }
    }

    /**
     * Saves app type and version and clears IS_CARRY_OUT_OFF before launching. Android needs
     * FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not an Activity. The
     * callback is stored after the launch.
     */
    private void startScanActivity(int appType, String appVersion, ConnectStateChangeCallback callBack) {

        GlobalConfig.APP_TYPE = appType;
        GlobalConfig.APP_VERSION = appVersion;
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        SharedPreferencesUtils.putString(mContext, "app_version", GlobalConfig.APP_VERSION);
        Intent intent = new Intent();
        intent.setClass(mContext, ScanActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        setScanQRCallBack(callBack);

    }

    /**
     * Same setup as startScanActivity, but it opens ScanC0Activity with the scan-result action.
     * Here the callback is stored before the launch.
     */
    private void startScanBrainD(int appType, String appVersion, ConnectStateChangeCallback callBack) {
        GlobalConfig.APP_TYPE = appType;
        GlobalConfig.APP_VERSION = appVersion;
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        SharedPreferencesUtils.putString(mContext, "app_version", GlobalConfig.APP_VERSION);

        Intent intent = new Intent(mContext, ScanC0Activity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("activity_action", C0Constants.FRAGMENT_ACTION_SCAN_RESOULT);
        intent.putExtras(bundle);
        setScanQRCallBack(callBack);
        mContext.startActivity(intent);
    }


    /**
     * First broadcasts the kill event so any DialogActivity already on screen closes, then opens a
     * new one of type 4. It always adds FLAG_ACTIVITY_NEW_TASK, whatever context it is given.
     */
    private void showReconnectDialog(Context context, String resMessageID, int appType, String appVersion) {
        ActivityUtils.sendBroadCast(mContext, ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY, null);
        ActivityConfigs.isCancel = false;

        Intent intent = new Intent();
        intent.setClass(context, DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        bundle.putString(ActivityConfigs.BUNDLE_KEY_MESSAGE, resMessageID);
        bundle.putString(ActivityConfigs.BUNDLE_KEY_APP_VERSION, appVersion);
        bundle.putInt(ActivityConfigs.BUNDLE_KEY_APP_TYPE, appType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param appType   app类型
     * @param appVersion app版本号
     * @Description: 扫码，使用已设置的回调
     */
    public void startScan(int appType, String appVersion) {
        startScan(appType, appVersion, back);
    }


    /**
     * @param con
     * @Description: 前台重连连接
     */
    public void offLineConnect(Context con) {
        mContext = con;
        //重新扫描目录
        Utils.reScanFile(mContext,"dalmelia/scratch/");
        LogMgr.d("进入前台重连");
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        GlobalConfig.IS_CANCEL_CONNECT = false;
        // Declared final so the anonymous thread can capture them.
        final Intent intent = new Intent();
        intent.setAction("send_offline_connect_message");
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(con);
        //延时1秒后发送重连广播
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                broadcastManager.sendBroadcast(intent);
            }
        }.start();

    }

    /**
     * The parameter shadows the field and is copied into it. It sends the same reconnect broadcast
     * as offLineConnect, but at once and on the calling thread.
     */
    private void reConnect(Context mContext) {
        this.mContext = mContext;
        LogMgr.d("切换app 类型，重新连接");
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        GlobalConfig.IS_CANCEL_CONNECT = false;
        final Intent intent = new Intent();
        intent.setAction("send_offline_connect_message");
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);

        broadcastManager.sendBroadcast(intent);
    }


    /**
     * @return
     * @Description 返回机器人 ip
     */
    public String getRobotIP() {
        return GlobalConfig.ROBOT_IP;
    }


    /**
     * @return 是否在跑主板程序
     */
    public int getProgrammeRun() {
        return GlobalConfig.PROGRAMME_RUN;
    }

    /**
     * 设置是否在跑主板程序
     *
     * @param isProgrammeRun
     */
    public void setProgrammeRun(int isProgrammeRun) {

        GlobalConfig.PROGRAMME_RUN = isProgrammeRun;
    }

    /**
     * 获取热点的SSID
     */
    public String getHotSpotSSID() {
        String hotSpotSSID = SharedPreferencesUtils.getString(mContext, "hot_spot_ssid","");
        return hotSpotSSID;
    }

    /**
     * 关闭连接，销毁
     */
    public void closeScan() {
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        sendCloseMsg();
        TCPAsyncTask.getAsyncTask().close();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
        // Fails with a NullPointerException if DalmeliaService has not yet set its static service
        // field.
        DalmeliaService.service.inOffLine();
        VersionUpdator.getInstance(mContext).closeStm32UpdateDialog();
        GlobalConfig.IS_CANCEL_CONNECT = true;
    }

    /**
     * 发送关闭连接 包
     */
    private void sendCloseMsg() {
        if (RobotClass.isBranDRobot(getConnectedRobotType()) && GlobalConfig.ROBOT_IP != null
                && !"".equals(GlobalConfig.ROBOT_IP)) {


            int time = 0;

            byte[] data = Utils.getLocalIp();
            while (time < 3) {
                LogMgr.d(">>>> sendCloseMsg time = " + time);
                UDPAsyncTask.getAsyncTask().sendOnceBroadcast(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, data, GlobalConfig.BRAIN_TYPE, 0, 64);
                time++;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns silently when no robot IP is known. Otherwise it sends the packet three times on the
     * calling thread and sleeps 100 ms after each send, including the last, so it blocks about 300
     * ms.
     */
    public void sendUdpMsg(int cmd1, int cmd2, byte[] data) {
        if (GlobalConfig.ROBOT_IP == null || "".equals(GlobalConfig.ROBOT_IP)) {
            return;
        }
        int time = 0;
        while (time < 3) {
            LogMgr.d(">>>> sendUdpMsg time = " + (time + 1));
            UDPAsyncTask.getAsyncTask().sendOnceBroadcast(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, data, GlobalConfig.BRAIN_TYPE, cmd1, cmd2);
            time++;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁 server连接
     */
    public void closeService() {
        if (bindContext != null && conn != null) {
            bindContext.unbindService(conn);
            bindContext = null;
        }
    }

    /**
     * Null is ignored, so the previous callback stays in place.
     */
    public static void setScanQRCallBack(ConnectStateChangeCallback cb) {
        if (cb != null) {
            back = cb;
        }
    }


    /**
     * @param callback
     */
    public void setDialogEventCallback(DialogEventCallback callback) {
        // Writes through the singleton rather than this; with the private constructor both are the
        // same object.
        ScanQRAsyncTask.getAsyncTask().mDialogEventCallback = callback;
    }

    /**
     * @return
     */
    public DialogEventCallback getDialogEventCallback() {
        return ScanQRAsyncTask.getAsyncTask().mDialogEventCallback;
    }

    /**
     * @return
     * @Description: 是否有链接记录
     */
    public boolean hasConnectRecord() {
        String ip = SharedPreferencesUtils.getString(mContext, "ipName", GlobalConfig.ROBOT_IP);
        return ip == null || "".equals(ip) ? false : true;
    }

    /**
     * 关闭升级提示框
     */
    public void closeUpgradeDialog(String tag) {
        ActivityUtils.sendBroadCast(mContext, tag, null);
    }

    /**
     * Opens ScanC0Activity with the updating action, adding FLAG_ACTIVITY_NEW_TASK when mContext
     * is not an Activity.
     */
    public void showUpgradeDialog() {
        Intent intent = new Intent(mContext, ScanC0Activity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("activity_action", C0Constants.FRAGMENT_ACTION_UPDATING);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    public void setCheckBrainDUpdate(boolean isCheckBrainDUpdate) {
        this.isCheckBrainDUpdate = isCheckBrainDUpdate;
    }

    /**
     * f1 f2 升级文件路径
     * @param type
     * @param name
     * @return
     */
    public String getFUpdatePath(int type,String name){
        return versionUpdator.getFUpdatePath(type,name);
    }

    /**
     * f1 f2 是否可以成功连接wifi
     */
    public void checkF12NetState() {

        if(!esp.isConnectWifi()){
            DialogFragmentUtils.startActivity(DialogFragmentConstants.FRAGMENT_WIFI_SETING_F12, mContext);
        }else {
            String ssid = esp.getWifiConnectedSsid();
            if(ssid == null || !ssid.startsWith("PartnerX_")){
                DialogFragmentUtils.startActivity(DialogFragmentConstants.FRAGMENT_WIFI_SETING_F12, mContext);
            }
        }

    }

    /**
     * Both callbacks only log. The binding made in init lasts until closeService unbinds it.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogMgr.d("onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogMgr.d("onServiceConnected");
        }
    };

    /**
     * @Description 发送命令，获取 serialnum
     */
    public void sendGetRobotSNCommd() {
        GlobalConfig.ROBOT_SN = null;
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] data = new byte[0];
                    for (int i = 0; i < 10; i++) {
                        if (GlobalConfig.ROBOT_SN != null) {
                            LogMgr.d(">>>> sendGetRobotSNCommd return robot sn = " + GlobalConfig.ROBOT_SN);
                            return;
                        }
                        UDPAsyncTask.getAsyncTask().sendOnceReceiveMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, data, getConnectedRobotType(), 0x11, 15);
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public RobotLivePlayer getRobotLivePlayer() {
        return robotLivePlayer;
    }

    /**
     * 获取 json文件路径
     */
    public void getRobotJsonPath(GetJsonFileInterface getJsonFileInterface) {
        setGetJsonFileInterface(getJsonFileInterface);
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
            getJsonFileInterface.onFailure("没有建立连接");
        }else{
            String localJsonPath = DownLoadPath.getJsonFile(mContext);
            if(!FileUtils.isExists(localJsonPath)){
                ServiceUtils.getServiceUpdateInfo(mContext,getJsonFileInterface);
            }else{
                getJsonFileInterface.onSuccess(localJsonPath);
            }
        }

    }

    /**
     * 打开WIFI列表
     * @param ctx 为空时使用 mContext
     */
    public void openWifiSettings(Context ctx) {
        // A null ctx falls back to the shared context. A non-Activity context gets
        // FLAG_ACTIVITY_NEW_TASK.
        Context appContext = mContext;
        if(ctx != null){
            appContext = ctx;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        if (!(appContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(intent);
    }

    public RobotMediaPlayer getRobotMediaPlayer() {
        return robotMediaPlayer;
    }

    public String getRobotSN() {
        return GlobalConfig.ROBOT_SN;
    }

    /**
     * 同步文件到脑盒
     * @param folder
     */
    public void syncLocalMediaFile(String folder) {
        boolean isShowingUpdateDialog = VersionUpdator.getInstance(mContext).isStm32UpdateDialogShowing();
        if(isShowingUpdateDialog){//正在升级STM32 不执行同步
            return;
        }
        String folderDir = PathUtils.FILE_SYNC+folder;
        ServiceCtrl.showDefaultSyncFragment(mContext,folderDir);
    }

    /**
     * 释放assets文件到SDCard
     * @param fileAssetsDir assets 目录
     * @param fileSDCardDir SDCard 下的目标目录
     */
    public void releaseFile2SdCard(final String fileAssetsDir, final String fileSDCardDir) {
        final String assetDir = fileAssetsDir;
        String sdCardFileName = fileSDCardDir;
        final String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+sdCardFileName;
        new Thread(){
            @Override
            public void run() {
                AssetsCopyer.releaseAssets(mContext,assetDir,sdCardDir);
            }
        }.start();

    }

}
