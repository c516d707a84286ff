/*
 * Sets up the process and holds state shared by the whole phone app. init, an override of
 * BaseApplication's hook, creates the database helper, image loader, robot scan and UDP tasks,
 * file downloader and analytics. It also restores the last robot type strings from the "robotfile"
 * preferences and snapshots the installed packages. The public static fields act as global state
 * that screens read and write directly; mDownloadFileInfos is the only synchronized one. A UDP
 * callback watches incoming packets for a serial-number reply and, when a user is logged in,
 * uploads that serial with the connected robot type.
 */
package com.dalmelia.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RadioGroup;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.BaseApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.entity.RobotFile;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class MyApplication extends BaseApplication implements Contants {

    public static boolean isscrollok = false;
    /**
     * Set to this Application in init, so it lives as long as the process; it is null before init
     * runs.
     */
    public static Context context;
    public static DatabaseHelper db;
    public static SlidingMenu slidingMenu1;
    public static SlidingMenu slidingMenu;

    public static boolean isupdateInfo =false;
    public static boolean refreshdata = false;
    public static boolean isdelete = false;
    public static boolean iscopy = false;
    public static boolean isCloseScan = false;
    public static boolean IsActive = false;
    public static boolean config = false;

    public static List<Map<String,Object>> imgList = new ArrayList<Map<String,Object>>();
	public static List<MainListItem> typelist;
	public static String versionName;
	public static boolean update_version;
	public static int Sckoll = 0;
	public static int postion_now = -1;
	public static String curActivity;

	public static RadioGroup radiogroup;
	public static List<Map<String, RobotFile>> robotFiles = new ArrayList<Map<String, RobotFile>>();

    //URLList
    public static Map<String,String> statusMaps = new HashMap<String, String>();
	public static List<String> urlList = new ArrayList<String>();
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * Each single call is synchronized, but iterating the list still needs a lock held on the list
	 * itself.
	 */
	public static List<DownloadFileInfo> mDownloadFileInfos = Collections.synchronizedList(new ArrayList<DownloadFileInfo>());
    public static String nowlanguage =null;
    public static String NOW_ACTIVITY = "mainActivity";
    public static boolean isRefrshing = false;
    /**
     * 当前选中的下载游戏的item
     */
    public static GameDetailItem downItem = null;

    /**
     * apk的状态
     */
    public static ApkStatus downApkStatus = null;

    /**
     *自动深度扫描当前机器人类型
     */
    public static String NOW_ROBOT_TYPE_STR = "";
    /**
     * All NOW_ROBOT_* fields start empty and are filled in init from preferences.
     */
    public static String NOW_ROBOT_TYPE = "";
    public static String NOW_ROBOT_MENU_TYPE = "";
    public static String NOW_ROBOT_MENU_TYPE_SCAN = "";

    public static Map <String , Object> downloadlistmap = new HashMap<String ,Object>();
    public static List<String> downloadlist = new ArrayList<String>();
    public static boolean ismainactivity = false;
    public static String download_num_now = "";

    /**
     * Replaced in init by the installed-package list; this empty list is only seen before that.
     */
    public static List<PackageInfo> pinfo = new ArrayList<PackageInfo>();


    /**
     * Registered with the UDP task in init. onSuccess receives raw packets and acts only on those
     * that isSerialNumber accepts.
     */
    private UDPAsyncTask.UDPResultCallback udpResultCallback = new UDPAsyncTask.UDPResultCallback() {

        @Override
        public void onSuccess(InetAddress local, int type, byte[] data) {
            LogMgr.e("getSerialNumber,onsuccess");
            LogMgr.e("getSerialNumber, data[]" + Arrays.toString(data));
            if (isSerialNumber(data)) {
                LogMgr.e("getSerialNumber,getSerialNumberData:" + Arrays.toString(data));
                // Byte 11 holds the serial length, read unsigned through the 0xFF mask as 0 to
                // 255; only 1 to 59 is accepted. For example, data[11] = 0x0C gives 12, so bytes
                // 12 through 23 are copied as the serial.
                int serialNumberLength = ((int) data[11]) & 0xFF;
                if (serialNumberLength > 0 && serialNumberLength <= 59) {
                    byte[] serialNumberByte = new byte[serialNumberLength];
                    System.arraycopy(data, 12, serialNumberByte, 0, serialNumberLength);
                    String serialNumberString;
                    // Decoded with the platform default charset.
                    serialNumberString = new String(serialNumberByte);
                    // The robot type is taken from the scan task when the packet arrives and is
                    // sent as a decimal string.
                    int typeint = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
                    // With no logged-in user the serial is only decoded and then dropped.
                    if (LoginUtils.isUserLogin(getApplicationContext())) {
                        LoginUtils.uploadRobotInfo(getApplicationContext(), typeint + "", serialNumberString);
                        LogMgr.e("getSerialNumber,getSerialNumberString:" + serialNumberString);
                    }
                }
            }
        }

        @Override
        public void onFailure(String failureMsg) {
        }

    };

    @Override
    protected String initDomain() {
        return null;
    }

    @Override
    protected void init() {
        // context must be set before DatabaseHelper and initImageLoader run, because both use it.
        context = this;
        db = new DatabaseHelper(context);
        // the screens' images (banner, app icons) go through the one image loader
        initImageLoader();

        //初始化脚本工具
        ScanQRAsyncTask.getAsyncTask().init(getApplicationContext());

        // The scan task is initialised before its app type is set and before the UDP callback is
        // added to the UDP task.
        ScanQRAsyncTask.getAsyncTask().setAppType(8);
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(udpResultCallback);

        update_version = false;
        // FILE_USER comes from Contants; mkdirs also creates missing parent folders, and its
        // result is not checked.
        File userFile = new File(FILE_USER);
        if(!userFile.exists()){
        	userFile.mkdirs();
        }
        
        //初始化下载库
        initFileDownloader();
        
        //umeng分析
        MobclickAgent.startWithConfigure(
				new MobclickAgent.UMAnalyticsConfig(MyApplication.context, 
						getResources().getString(R.string.UM_APPKEY) ,
						getResources().getString(R.string.UM_CHANNEL) , 
						MobclickAgent.EScenarioType.E_UM_NORMAL));

        SharedPreferences mSharedPreferences = getSharedPreferences("robotfile", Context.MODE_PRIVATE);
        String robottypestr = mSharedPreferences.getString("robottypestr","");
        String robottype = mSharedPreferences.getString("robottype","");
        String robotmenutype = mSharedPreferences.getString("robotmenutype","");
        String robotmenutypescan = mSharedPreferences.getString("robotmenutypescan","");

        // The four values are applied only if every one is non-empty, so a partial save leaves all
        // of them at "".
        if( robottypestr.length()>0
                && robottype.length()>0
                && robotmenutype.length()>0
                && robotmenutypescan.length()>0 ){
            NOW_ROBOT_TYPE_STR = robottypestr;
            NOW_ROBOT_TYPE = robottype;
            NOW_ROBOT_MENU_TYPE = robotmenutype;
            NOW_ROBOT_MENU_TYPE_SCAN = robotmenutypescan;
        }

        PackageManager packageManager = context.getPackageManager();
        // Flag 0 requests only basic package info.
        pinfo = packageManager.getInstalledPackages(0);
    }

    /**
     * Returns true when bytes 0 to 1 and bytes 5 to 6 match fixed values. A null packet or one
     * shorter than 7 bytes throws inside the try, and the method returns false.
     */
    public boolean isSerialNumber(byte[] receivePacket) {
        boolean isDefaultUDPACK = false;
        try {
            if (receivePacket[0] == (byte) 0xAA && receivePacket[1] == (byte) 0x55) {
                int appTypeInPacket = (((int) receivePacket[2] & 0xFF) << 8) | ((int) receivePacket[3] & 0xFF);
                if (receivePacket[5] == (byte) 0xF0 && receivePacket[6] == (byte) 0x09) {
                    isDefaultUDPACK = true;
                }
            }
        } catch (Exception e) {
        }
        return isDefaultUDPACK;
    }

    /**
     * Downloads go to FILE_DOWNLOAD_PATH, with at most two running at once. Each failed download
     * is retried up to twice, and the connect timeout is 10 000 ms. FileDownloader.init installs
     * this configuration for the whole library.
     */
    public void initFileDownloader() {

        // 1.建议在这里做一次初始化工作
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
                this);
        // 配置下载文件保存的文件夹
        builder.configFileDownloadDir(FILE_DOWNLOAD_PATH);
        // 配置同时下载任务数量
        builder.configDownloadTaskSize(2);
        // 配置失败时尝试重试的次数
        builder.configRetryDownloadTimes(2);
        // 关闭调试模式
        builder.configDebugMode(false);
        // 配置连接网络超时时间
        builder.configConnectTimeout(10000);// 10秒
        FileDownloadConfiguration configuration = builder.build();

        FileDownloader.init(configuration);

    }

    /**
     * Called from init, before any screen shows an image.
     */
    public void initImageLoader(){
        // The local config shadows the static boolean field of the same name. writeDebugLogs turns
        // on the library's log output on top of its defaults.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

}
