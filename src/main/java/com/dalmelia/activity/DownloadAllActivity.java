/*
 * Lists every download in a pull-to-refresh list built by DownloadAllAdapter, and keeps that list
 * in step with the robot connection. getDownloadThread rebuilds the adapter from the current TCP
 * connection state and registers it with FileDownloader for status updates. The refresh paths ask
 * MyUtils for the robot's files when connected, or rebuild the adapter when not. A TCP listener
 * reacts to app-list frames, the connection callbacks update the scan icon and the list, and
 * onResume reloads after the app returns from the background. State is shared with other screens
 * through static fields on MyApplication.
 */
package com.dalmelia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmelia.adapter.DownloadAllAdapter;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.other.RotationLoadingJuHuaView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloader;

public class DownloadAllActivity extends HomeBaseFragmentActivity implements Contants,
        PullToRefreshLayout.OnRefreshListener {

    private ImageView iv_back;
    public ImageView iv_scan;
    private boolean isLoadMore = false;
    /**
     * 全部下载列表
     */
    public PullableListView mListView;
    private DownloadAllAdapter mAdapter;

    private PullToRefreshLayout mRefreshLayout;
    /**
     * The connection state handed to each new adapter; it is read again from TCPAsyncTask before
     * every rebuild.
     */
    private boolean isScan;
    private LinearLayout ll_loading_image;
    /**
     * A static handle on the most recently created instance, assigned in init.
     */
    public static DownloadAllActivity down;
    private RotationLoadingJuHuaView mItemLoadingImage;
    /**
     * Stays true until the first onResume, which clears it and skips the reload done on later
     * resumes.
     */
    private boolean isfrist = true;
    /**
     * Set while a refresh is pending. getDownloadThread ends the pull-to-refresh animation and
     * clears it.
     */
    private boolean isRefresh;
    private ImageView iv_scan_s;
    private ScanUtils scanUtils;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_all_download);
        down = this;
        isfrist = true;

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        mListView = (PullableListView) findViewById(R.id.content_view);
        mItemLoadingImage = (RotationLoadingJuHuaView) findViewById(R.id.item_loading_image);
        ll_loading_image = (LinearLayout) findViewById(R.id.ll_loading_image);
        iv_scan_s = (ImageView) findViewById(R.id.iv_scan_s);
    }

    @Override
    protected void setViewData() {

        // Robot type "5" shows the alternate scan icon and hides iv_scan, the icon wired to
        // onClick.
        if (MyApplication.NOW_ROBOT_TYPE.equals("5")) {
            iv_scan_s.setVisibility(View.VISIBLE);
            iv_scan.setVisibility(View.GONE);
        } else {
            iv_scan_s.setVisibility(View.GONE);
            iv_scan.setVisibility(View.VISIBLE);
        }
        
        
        scanUtils = new ScanUtils(mContext);
        scanUtils.scanBool(iv_scan);
        mListView.isLoadMore = false;
        mListView.isRefresh = false;
        mListView.setDividerHeight(1);
        mListView.setItemsCanFocus(true);
        isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
        // This listener is removed again in onDestroy.
        TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);

        ll_loading_image.setOnClickListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // A touch that starts on the list closes any open sliding menu and resets the
                    // shared scroll value. Returning false lets the list still scroll and take
                    // clicks.
                    if (MyApplication.slidingMenu != null) {
                        MyApplication.Sckoll = 0;
                        MyApplication.slidingMenu.clear();
                        MyApplication.slidingMenu = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
                }

                return false;
            }
        });

    }

    public void showLoading() {
        ll_loading_image.setVisibility(View.VISIBLE);
        mItemLoadingImage.startRotationAnimation();
    }

    public void closeLoading() {

        ll_loading_image.setVisibility(View.GONE);
        mItemLoadingImage.stopRotationAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_scan:

            // When connected, the scan control closes the link. Otherwise it starts a new scan,
            // unless ChatType maps the stored scan type to "4".
            boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
            if (connect) {
                scanUtils.scanClose(iv_scan, "downloadactivity");
            } else {
                int type = Parse.getInstance().parseInt(ScanQRAsyncTask.getAsyncTask().getType());
                ChatType chattype = new ChatType(mContext);
                if (!chattype.chatTypeSmalltoBig(type).equals((4 + ""))) {
                    isScan = true;
                    scanUtils.scanStart();
                }
            }

        default:
            break;

        }

    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void getData() {
        MyUtils.getInstance().getRobotFiles();
        scanCallback();
        getDownloadThread();
    }

    /**
     * Rebuilds the list from scratch instead of updating the old adapter, so the adapter always
     * matches the connection state read here.
     */
    public void getDownloadThread() {

        isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
        // drop the listener of the previous adapter before replacing it
        if (mAdapter != null) {
            FileDownloader.unregisterDownloadStatusListener(mAdapter);
        }
        mAdapter = new DownloadAllAdapter(mContext, isScan);
        // Registration lets FileDownloader push progress and status changes straight into the
        // adapter.
        FileDownloader.registerDownloadStatusListener(mAdapter);
        mListView.setAdapter(mAdapter);

        // Ends a pending pull-to-refresh with SUCCEED. When connected, the refresh paths call
        // getRobotFiles instead of this method, so isRefresh stays set until a later rebuild.
        if (isRefresh) {
            mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

            isRefresh = false;
        }

    }

    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registrations made in getDownloadThread and setViewData, so neither outlives
        // the activity.
        FileDownloader.unregisterDownloadStatusListener(mAdapter);
        TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.NOW_ACTIVITY = "downloadActivity";
        MyApplication.curActivity = "down";
        Locale locale = getResources().getConfiguration().locale;
        // The display country name is the value compared, and the first resume only stores it. If
        // it differs later, the app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP and
        // the new name is stored.
        String language = locale.getDisplayCountry();
        if (MyApplication.nowlanguage == null) {
            MyApplication.nowlanguage = language;
        } else {
            if (!language.equals(MyApplication.nowlanguage)) {
                Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                MyApplication.nowlanguage = language;
            }
        }

        MobclickAgent.onResume(this);
        // The first resume only clears the flag; the reload work below runs on later resumes.
        if (isfrist) {
            isfrist = false;
        } else {

            // onStop sets IsActive when the app goes to the background. Here the download records
            // are read again, then the robot's files are fetched when connected. When not
            // connected, the robot file list is cleared and the adapter is rebuilt from local
            // records.
            if (MyApplication.IsActive) {
                Log.i(TAG, "从后台返回到前台");
                MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
                if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {

                    MyUtils.getInstance().getRobotFiles();
                } else {
                    MyApplication.robotFiles.clear();
                    FileDownloader.unregisterDownloadStatusListener(mAdapter);
                    // mAdapter is nulled after unregistering, so getDownloadThread does not
                    // unregister it a second time. The list is detached before the new adapter is
                    // set.
                    mAdapter = null;

                    mListView.setAdapter(mAdapter);
                    getDownloadThread();
                }
            }

            scanCallback();
            scanUtils.scanBool(iv_scan);
            // Unless the scan was closed explicitly, offLineConnect is started again.
            if (!MyApplication.isCloseScan) {
                ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
            }
            // isupdateInfo triggers the same reload as a return from the background.
            if (MyApplication.isupdateInfo) {
                MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
                if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {

                    MyUtils.getInstance().getRobotFiles();
                } else {
                    MyApplication.robotFiles.clear();
                    FileDownloader.unregisterDownloadStatusListener(mAdapter);
                    mAdapter = null;

                    mListView.setAdapter(mAdapter);
                    getDownloadThread();
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only on going to the background: close TCP, clear isCloseScan so onResume reconnects,
        // and set IsActive so the next onResume reloads.
        if (!MyUtils.isAppOnForeground(mContext)) {
            TCPAsyncTask.getAsyncTask().close();
            MyApplication.isCloseScan = false;
            MyApplication.IsActive = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Same steps as refresh(). The pull gesture arrives here, while refresh() is public for
        // other callers.
        isRefresh = true;
        scanCallback();

        if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {

            MyUtils.getInstance().getRobotFiles();
        } else {
            getDownloadThread();
        }

    }

    /**
     * Load-more gestures are ignored.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    public void refresh() {
        isRefresh = true;
        scanCallback();

        if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
            MyUtils.getInstance().getRobotFiles();
        } else {
            getDownloadThread();

        }
    }

    @Override
    protected void onsuccess(int type, String string) {
        LogMgr.d("机器人连接状态获取成功:type:" + type + "  string:" + string);
        scanUtils.scanBool(iv_scan);
        // A successful status report updates the scan icon and asks the robot for its file list.
        MyUtils.getInstance().getRobotFiles();
    }

    @Override
    protected void onfailure(int type, String string) {
        LogMgr.d("机器人连接状态获取失败:type:" + type + "  string:" + string);
    }

    @Override
    protected void ondiscontinue(int port) {
        LogMgr.d("机器人连接状态获取成功:type:" + port);
        // On disconnect a shared refresh flag is raised, the robot's files are dropped and the
        // adapter is rebuilt, now reading a disconnected state.
        MyApplication.refreshdata = true;

        scanUtils.scanBool(iv_scan);
        MyApplication.robotFiles.clear();
        getDownloadThread();
    }

    private TCPResultCallback tcpResultCallback = new TCPResultCallback() {

        @Override
        public void onSuccess(byte[] data) {
            LogMgr.d(">>>> TCPResultCallback onSuccess:" + Utils.bytesToString(data, data.length));
            // Only frames whose byte 5 and byte 6 carry these two values are treated as an app
            // list reply. Every other frame is ignored.
            if (data[5] == (byte) 0xA3) {
                if (data[6] == 0x02) {

                    // DataProcess.getData extracts the payload, which is parsed as UTF-8 JSON. A
                    // non-empty applist array marks a refresh as pending and requests the robot's
                    // files again.
                    byte[] cs = DataProcess.getData(data);
                    String s;
                    try {
                        s = new String(cs, "UTF-8");
                        LogMgr.d("data:" + s);
                        JSONObject json = new JSONObject(s);
                        JSONArray array = json.optJSONArray("applist");
                        if (array.length() > 0) {

                            isRefresh = true;
                            isLoadMore = true;
                            MyUtils.getInstance().getRobotFiles();
                        }

                    } catch (Exception e) {
                        // Any failure while decoding or parsing, including a missing applist, is
                        // only printed and leaves the list unchanged.
                        e.printStackTrace();
                    }

                }

            }
        }

        @Override
        public void onFailure(String data) {
            LogMgr.d(">>>> TCPResultCallback onFailure data:" + data);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Handles the login screen's result; a null Intent is ignored.
        if (requestCode == LoginUtils.REQUEST_CODE_LOGIN && data != null) {
            String loginstate = data.getStringExtra("loginState");

            if ("1".equals(loginstate)) {
                Log.e("login", "success");
                // A download waiting on login starts once login reports "1" and either pending
                // field is set. Both fields are then cleared, so it is not started again.
                if (MyApplication.downItem != null || MyApplication.downApkStatus != null) {
                    AppIntent.downStart(mContext, MyApplication.downItem, MyApplication.downApkStatus, null);
                    MyApplication.downItem = null;
                    MyApplication.downApkStatus = null;

                }

            }
        }

    }
}
