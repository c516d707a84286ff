/*
 * Gives the Flash host one object for reaching the singleton tasks ScanQRAsyncTask, UDPAsyncTask,
 * TCPAsyncTask and SendFileAsyncTask, and most methods pass calls straight through. The only state
 * it keeps is a static Context, which initialize must set before isAppInstalled is used, or that
 * call throws NullPointerException.
 */
package com.dalmelia.apdemo.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.GlobalConfig;

/**
 * The robot link as the Flash host's extension functions use it: the instance twin of the static
 * QTInterface, over the same tasks.
 */
public class DalmeliaConnector {

    /**
     * Created eagerly when the class loads, so getConnector never returns null and needs no
     * locking.
     */
    private static DalmeliaConnector connector = new DalmeliaConnector();
    private static Context mContext;

    private DalmeliaConnector() {
    }

    public static void initialize(Context context) {
        // Only isAppInstalled reads this context.
        mContext = context;
    }

    public static DalmeliaConnector getConnector() {
        return connector;
    }

    public void startScan() {
        // Scans with the app type and version held in GlobalConfig, not with values passed to this
        // method.
        ScanQRAsyncTask.getAsyncTask().startScan(GlobalConfig.APP_TYPE, GlobalConfig.APP_VERSION);
    }

    public void setRobotType(int type) {
        ScanQRAsyncTask.getAsyncTask().setType(type);
    }

    public void disconnectAll() {
        ScanQRAsyncTask.getAsyncTask().closeScan();
    }

    public void setAutoReconnect(boolean isAutoReconnect) {
        ScanQRAsyncTask.getAsyncTask().setAutoReconnect(isAutoReconnect);
    }

    public void setOpsFlag(int flag) {
        ScanQRAsyncTask.getAsyncTask().setOpsFlag(flag);
    }

    /** Sends a frame the host built to the robot's control port. */
    public void sendUdpMessage(byte[] frame, int flag) {
        // Sends the frame unchanged to GlobalConfig.ROBOT_IP on the control port, which also
        // serves as the local reply port.
        UDPAsyncTask.getAsyncTask().sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT,
                GlobalConfig.UDP_CONTROL_PORT, frame);
    }

    public boolean isAppInstalled(String packageName) {
        try {
            // Only NameNotFoundException counts as not installed; any other exception propagates
            // to the caller.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void releaseFile2SdCard(String assetDir, String targetDir) {
        ScanQRAsyncTask.getAsyncTask().releaseFile2SdCard(assetDir, targetDir);
    }

    public void setSendFileListener(SendFileAsyncTask.SendFileCallBack listener) {
        SendFileAsyncTask.getAsyncTask().setSendFileListener(listener);
    }

    public void sendFile2BrainD(int appType, int format, String path, String name) {
        // The last argument is null, so this call passes no callback of its own to TCPAsyncTask.
        TCPAsyncTask.getAsyncTask().sendFile2BrainD(appType, format, path, name, null);
    }

    public RobotLivePlayer getRobotLivePlayer() {
        return RobotLivePlayer.getPlayer();
    }
}
