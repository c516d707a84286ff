/*
 * Downloads a JSON-given list of audio urls and, once the user confirms, pushes each downloaded
 * file to a connected robot one at a time, then sets the robot's json version. GetDataList parses
 * the urls in the background and starts downloads in batches. The FileDownloader listener records
 * each url in downLoadMap and queues the next batch as entries build up. sendFile waits for both
 * full completion and the update button, then works through newList from its head: each file is
 * checked on the robot, sent if the reply asks for it, removed, and followed by the next. Every
 * result passes through sendMessage to the handler, whose updateState shows a toast and closes the
 * host activity.
 */
package com.dalmelia.apdemo.sri.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.sri.domain.DownLoadStatus;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.sri.domain.LoadFileInfo;
import com.dalmelia.apdemo.sri.util.DownLoadPath;
import com.dalmelia.apdemo.sri.util.DownLoadUtils;
import com.dalmelia.apdemo.sri.util.SendFileUtils;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.example.mylibrary.utils.FileUtils;
import com.example.mylibrary.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * 下载音频文件并同步到机器人
 */

public class SyncRobotFileFragment extends Fragment {
    /**
     * Set only in onAttach, and only when the host is a FragmentDialogActivity; onCreateView,
     * onPause and updateState dereference it.
     */
    private FragmentDialogActivity fragmentDialogActivity;
    ;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raw JSON array of url strings supplied through newInstance and handed to GetDataList in
     * onAttach.
     */
    String args;
    /**
     * Parsed urls in their JSON order; its size is the target that downLoadMap must reach and the
     * bound for every batch loop.
     */
    List<String> list;
    RelativeLayout sync_update;
    Button hint_not_update;
    Button hint_update;
    /**
     * Format string filled by setDownLoadStatus with the sent count and the total.
     */
    String stName;
    /**
     * Total url count, written by GetDataList; it stays 0 until parsing finishes.
     */
    int listLenght;
    RelativeLayout hint_update_layout;
    /**
     * Runs from newInstance before the fragment attaches, so args is already set when onAttach
     * starts GetDataList; it also builds the receiver that onStart registers.
     */
    private void initRobotFileFragment(String args) {
        this.args = args;
        index=0;
        isStartSendFile = false;
         receiveRobotBack = new ReceiveRobotBackReceiver();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Loading starts only for this host type; any other host leaves list, paths and the
        // broadcast manager unset.
        if (context instanceof FragmentDialogActivity) {
            fragmentDialogActivity = (FragmentDialogActivity) context;
            new GetDataList().execute(args);
            localBroadcastManager = LocalBroadcastManager.getInstance(fragmentDialogActivity);
            currentJsonVersion = ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(fragmentDialogActivity);
        }
    }

    /**
     * The receiver registered here only logs the bytes it gets for this action.
     */
    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("set_robot_json_version");
        localBroadcastManager.registerReceiver(receiveRobotBack, filter);
    }

    private void unRegistBroadCastReceiver() {
        localBroadcastManager.unregisterReceiver(receiveRobotBack);
    }

    /**
     * Lets startSendFile begin the send chain once; later sendFile calls from new completions that
     * pass every check do nothing more.
     */
    boolean isFirst = true;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Common endpoint for every result: the toast defaults to the failure text and is switched on
     * success, after the json path is passed to QTJni, the extension context and any registered
     * GetJsonFileInterface. The host is closed in both cases.
     */
    private void updateState(boolean isSucceed) {
        int res = Utils.getResourceIdByName("R.string.txt_sync_update_failed");
        if (isSucceed) {
            String jsonPath = DownLoadPath.getJsonFile(getActivity());
            QTJni.SendSignal("onGetJsonPathSuccess", jsonPath);
            threeExtensionContext.Instance().NotifyFlash("onGetJsonFileSuccess", jsonPath);
            GetJsonFileInterface getJsonFileInterface = ScanQRAsyncTask.getAsyncTask().getJsonFileInterface;
            if (getJsonFileInterface != null) {
                getJsonFileInterface.onSuccess(jsonPath);
            }
            res = Utils.getResourceIdByName("R.string.txt_sync_update_success");
        }
        Toast.makeText(fragmentDialogActivity, res, Toast.LENGTH_SHORT).show();
        fragmentDialogActivity.finish();
    }

    /**
     * Use this instead of the empty constructor; without it args and receiveRobotBack stay null.
     */
    public static SyncRobotFileFragment newInstance(String args) {
        SyncRobotFileFragment fragment = new SyncRobotFileFragment();

        fragment.initRobotFileFragment(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        registBroadCastReceiver();
    }

    public SyncRobotFileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener stays registered for the fragment's whole life and is removed in onDestroy;
        // the downloads it reports are started by GetDataList.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        getArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistBroadCastReceiver();
        FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(Utils.getResourceIdByName("R.layout.fragment_sync_robot_updating"), container, false);
        textView =  layout.findViewById(Utils.getResourceIdByName("R.id.id_sync_update_progress_text"));
        progressBar = layout.findViewById(Utils.getResourceIdByName("R.id.id_sync_update_progressbar"));
        stName = fragmentDialogActivity.getString(Utils.getResourceIdByName("R.string.txt_sync_text"));
        initSyncHint(layout);
        // The list may not be parsed yet, so this can show 0 of 0; onPostExecute refreshes it with
        // the real total.
        setDownLoadStatus(0);
        return layout;
    }

    private void initSyncHint(View layout) {
        hint_update_layout = layout.findViewById(Utils.getResourceIdByName("R.id.sync_hint_update_layout"));
        sync_update = layout.findViewById(Utils.getResourceIdByName("R.id.id_sync_update_relative"));
        hint_not_update = layout.findViewById(Utils.getResourceIdByName("R.id.sync_hint_not_update"));
        hint_update = layout.findViewById(Utils.getResourceIdByName("R.id.sync_hint_update"));

        // The choice panel shows first; the progress panel stays hidden until the user accepts.
        hint_update_layout.setVisibility(View.VISIBLE);
        sync_update.setVisibility(View.GONE);

        hint_not_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining clears the shared flag and closes the host without sending anything.
                ActivityConfigs.isUpdateSyncFile = false;
                getActivity().finish();
            }
        });

        hint_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting sets the flag and tries sendFile at once; if downloads are still
                // running, sendFile returns and a later completion retriggers it.
                isStartSendFile = true;
                hint_update_layout.setVisibility(View.GONE);
                sync_update.setVisibility(View.VISIBLE);
                setDownLoadStatus(0);
                sendFile();
            }
        });
    }

    /**
     * Example: number 3 with listLenght 5 gives a text built from 3 and 5 and a bar at 3 of 5.
     */
    private void setDownLoadStatus(int number) {
        textView.setText(String.format(stName, number, listLenght));
        progressBar.setMax(listLenght);
        progressBar.setProgress(number);
    }

    /**
     * newList starts as a copy of list in the same order, so newList.get(0) is always the first
     * url not yet handled.
     */
    private void initData() {
        LogMgr.d("DownLoadAudio : 开始下载音频文件");
        newList.clear();
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            newList.add(url);
        }

    }

    String savePath = null;
    String jsonSavePath = null;
    /**
     * Queue of urls still to check or send; entries are removed by url value as each one is
     * handled.
     */
    List<String> newList=new ArrayList<>();
    /**
     * Keyed by url, so the Prepared and then Completed reports for one url overwrite a single
     * entry; the size counts distinct urls seen.
     */
    Map<String, LoadFileInfo> downLoadMap = new HashMap<>();
    boolean isStartSendFile = false;
    LoadFileInfo loadFileInfo = null;
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            System.out.println("down-Url-0->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            System.out.println("down-Url-1->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            System.out.println("down-Url-2->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
            // A prepared download is recorded too, so the map can reach list.size() before every
            // file has finished. sendFile then waits until every entry is finished.
            setMapPut(downloadFileInfo, DownLoadStatus.DOWN_LOADING.getValue());
            initDownLoadUrl(false);
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // A completion reported with status 8 is not counted. It starts the same url again
            // into the audio folder, and the next completion is checked again.
            if (downloadFileInfo.getStatus() == 8) {
                System.out.println("down-Url-8->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
                DownLoadUtils.statrLoad(downloadFileInfo.getUrl(), savePath, null);
            } else {
                setMapPut(downloadFileInfo, DownLoadStatus.DOWNLOAD_FINISH.getValue());
                initDownLoadUrl(false);
            }


        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            // A failed download closes the host directly, without the handler or a toast.
            getActivity().finish();
        }
    };

    /**
     * Builds a fresh entry that replaces any earlier one for the key, and keeps it in loadFileInfo
     * so setMapPut can set its status right after.
     */
    private void putLoadFileInfoToMap(String key, DownloadFileInfo downloadFileInfo) {

        loadFileInfo = new LoadFileInfo();
        loadFileInfo.setFilePath(downloadFileInfo.getFilePath());
        loadFileInfo.setFileName(downloadFileInfo.getFileName());
        loadFileInfo.setStatus(DownLoadStatus.NOT_DOWNLOAD.getValue());
        loadFileInfo.setUri(downloadFileInfo.getUrl());
        downLoadMap.put(key, loadFileInfo);
    }

    /**
     * The given status overwrites the NOT_DOWNLOAD status that putLoadFileInfoToMap sets.
     */
    private void setMapPut(DownloadFileInfo downloadFileInfo, int status) {
        String url = downloadFileInfo.getUrl();
        LogMgr.d("setMapPut-->" + downloadFileInfo.getFilePath());
        if (downloadFileInfo.getFilePath()==null) {
            LogMgr.d("setMapPut-->" + downloadFileInfo.getFilePath());
        }
        putLoadFileInfoToMap(url, downloadFileInfo);
        loadFileInfo.setStatus(status);
        LogMgr.d("downLoadMap.size()-->" + downLoadMap.size() + "list.size()" + list.size() + "--->" + url);
        // Every recorded status change rechecks whether sending can start.
        sendFile();
    }

    /**
     * Sending starts only when every url has a finished map entry and the user has pressed update.
     * Both callbacks and the update button call this, so whichever happens last triggers the send.
     * The folder check also requires the audio and json files on disk to number at least list.size().
     */
    private void sendFile() {
        if (downLoadMap.size() == list.size() && isStartSendFile) {
            for (LoadFileInfo info : downLoadMap.values()) {
                if (info.getStatus() != DownLoadStatus.DOWNLOAD_FINISH.getValue()) {
                    return;
                }
            }
            List<String> listFile = FileUtils.getFolderSizeList(new File(savePath));
            List<String> jsonListFile =  FileUtils.getFolderSizeList(new File(jsonSavePath));
            int jsonNumber = jsonListFile.size();
            if (listFile.size() + jsonNumber >= list.size()) {
                // The head of newList is the first url in list order; its map entry starts the
                // chain.
                String key = newList.get(0);
                LoadFileInfo fileInfo = getMap(key);
                startSendFile(fileInfo);
            }
        }
    }

    /**
     * Progress equals the total minus the urls still queued, e.g. 5 total with 1 left shows 4;
     * returns true once the queue is empty.
     */
    private boolean setSendFilsInfo() {


                     setDownLoadStatus(listLenght - newList.size());
        return newList.size() == 0;
    }

    private void startSendFile(LoadFileInfo fileInfo) {
        LogMgr.d("开始发送--startSendFile");
        try {
            ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
            int type = 0;
            if (isFirst) {
                isFirst = false;
                // Type 0 is passed unchanged through every later check and send call.
                checkBrianDFileExsit(type, fileInfo);
            }
        } catch (Exception e) {
            LogMgr.d("发送文件时出错" + e.toString());
            e.printStackTrace();

        }
    }

    /**
     * Asks the robot through TCPAsyncTask about one file, using code 17 with its path and name,
     * and lets the reply decide whether to send it or skip to the next.
     */
    private void checkBrianDFileExsit(final int type, LoadFileInfo loadFileInfo) {
        if (fragmentDialogActivity == null || fragmentDialogActivity.isFinishing()) {
           return;
        }

        final String filePath = loadFileInfo.getFilePath();
        final String fileName = loadFileInfo.getFileName();
        final String loadUrl = loadFileInfo.getUri();
        // With no path it shows a toast and returns without sendMessage or a next check, so the
        // chain stops with the dialog still open.
        if (filePath==null) {
            LogMgr.d("---filePath---"+filePath+"fileName--> "+fileName+"UrlInfo--> "+loadUrl);
            Toast.makeText(getActivity(),"filePath",Toast.LENGTH_SHORT).show();
            return;
        }
        LogMgr.d("-12--filePath---"+filePath+"fileName--> "+fileName+"UrlInfo--> "+loadUrl);
        TCPAsyncTask.getAsyncTask().checkBrianDFileExsit(type, 17, filePath, fileName, new SendFileAsyncTask.SendFileCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                LogMgr.d("onSuccess-->" + Utils.bytesToString(data,data.length)+"-->"+data.length);
                // The second-to-last reply byte decides: 1 sends the file, and any other value
                // drops the url from the queue without sending.
                int ds = data[data.length - 2];
                if (ds == 1) {
                    sendFileToRobot(type, loadUrl, filePath, fileName);
                } else {
                    if (newList == null || newList.size() <= 0) {
                        return;
                    }
                        newList.remove(loadUrl);

                    if (setSendFilsInfo()) {
                        // After the last file, the version and language read from the local json
                        // file in GetDataList are set on the robot, and success depends on that
                        // call.
                        if (SendFileUtils.setRobotJsonVersion(version, language)) {
                            sendMessage(true);
                        } else {
                            LogMgr.d("设置json版本出错了 ");
                            sendMessage(false);
                        }
                    } else {
                        LogMgr.d("sendFileToRobot onSuccess----->" + filePath);
                        checkBrianDFile(type);
                        LogMgr.d(data != null ? data.toString() : null);
                    }

                }

            }

            @Override
            public void onFailure(int type, String string) {
                LogMgr.d("checkBrianDFileExsit-->" + string.toString());
                // Any failed check ends the whole sync as a failure.
                sendMessage(false);
            }

            @Override
            public void updateProgress(float i) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
       // Leaving the screen closes the host, which ends the sync with it.
       fragmentDialogActivity.finish();
    }

    private void sendFileToRobot(int type, final String url, String filePath, final String fileName) {

        SendFileUtils.sendFileToRobot(type, filePath, fileName, new SendFileAsyncTask.SendFileCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                // The url is dropped only after the robot accepts the file, so progress counts
                // confirmed sends.
                newList.remove(url);
                if (setSendFilsInfo()) { //所有文件都已发送
                   if (SendFileUtils.setRobotJsonVersion(version, language)) {
                        sendMessage(true);
                   } else {
                        LogMgr.d("设置json版本出错了 ");
                        sendMessage(false);
                    }
                } else {
                    LogMgr.d("sendFileToRobot onSuccess----->" + filePath);
                    checkBrianDFile(type);
                    LogMgr.d(data != null ? data.toString() : null);
                }

            }

            @Override
            public void onFailure(int type, String string) {
                LogMgr.d("onFailure-->" + type + "--->" + string);
                sendMessage(false);

            }

            @Override
            public void updateProgress(float i) {
                LogMgr.d("updateProgress-->" + i);
            }
        });
    }

    /**
     * Waits 100 ms on the calling thread and then checks the queue head; callers run it only after
     * setSendFilsInfo returned false, so newList is not empty.
     */
    private void checkBrianDFile(int type) {

        try {
            Thread.sleep(100);
            String key = newList.get(0);
            LoadFileInfo fileInfo = downLoadMap.get(key);
            checkBrianDFileExsit(type, fileInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public LoadFileInfo getMap(String key) {
        return downLoadMap.get(key);
    }

    /**
     * Batch size; the first initDownLoadUrl call lowers it to list.size() when the list is
     * shorter, and it stays lowered.
     */
    int loadMaxNumber = 10;
    /**
     * Number of the last batch started, so each later batch is queued once.
     */
    int index = 0;
    int currentIndex = 0;

    /**
     * Example with 25 urls: the first call starts urls 0 to 9; when downLoadMap reaches 10
     * entries, currentIndex 1 starts 10 to 19; at 20 entries, 20 to 24 start and the rest of that
     * batch falls outside the list.
     */
    private void initDownLoadUrl(boolean isFirst) {
        if (isFirst) {
            currentIndex =0;
            if (list.size()<=loadMaxNumber){
                loadMaxNumber=list.size();
            }
            for (int j = 0; j <loadMaxNumber; j++) {
                if (list.size()>j) {
                    String urlPath = list.get(j);
                    System.out.println("down-Url-加入队列->" +savePath+"-->"+ urlPath);
                    DownLoadUtils.statrLoad(urlPath, savePath,null);
                }
            }
            return;
        }
        // Integer division maps the number of recorded urls to a batch number, e.g. 17 entries
        // with size 10 give batch 1.
        currentIndex = downLoadMap.size() / loadMaxNumber;
        if (currentIndex>index) {
            index = currentIndex;
            System.out.println("down-Url-加入队列-downLoadMap-->" + downLoadMap.size()+"-->"+currentIndex);
            for (int j = currentIndex* loadMaxNumber; j < (currentIndex+1)* loadMaxNumber; j++) {
                if (list.size()>j) {
                    String urlPath = list.get(j);
                    System.out.println("down-Url-加入队列->" +savePath+"-->"+ urlPath);
                    DownLoadUtils.statrLoad(urlPath, savePath,null);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting index lets the next download callback queue the batch at currentIndex again.
        index =0;
    }

    /**
     * Version reported by ScanQRAsyncTask at attach time.
     */
    String currentJsonVersion;
    String language;
    String version;
    //服务器地址加工信息
    class GetDataList extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            String date = strings[0];
            boolean isTrue = true;
            // For null or empty args it returns true but leaves savePath null, so onPostExecute
            // still reports failure.
            if (date != null && !(date.isEmpty())) {
                list = JsonUtil.toObject(date, new TypeToken<List<String>>() {
                }.getType());
                // Set before the empty check so the displayed total is 0 when parsing yields
                // nothing.
                listLenght = list != null ? list.size() : 0;
                if (list == null || list.size() <= 0) {
                    return false;
                }
                initData();
                savePath = DownLoadPath.getDownLoadAudio(getActivity());
                jsonSavePath = DownLoadPath.getJsonFile(getActivity());
                String  jsonFile = DownLoadPath.getJsonFileName(getActivity());
                    language = SendFileUtils.getJsonLanguage(jsonFile);
                    version = SendFileUtils.getJsonVersion(jsonFile);
                initDownLoadUrl(true);
                LogMgr.d("---mp3 下载路径--》" + savePath+"保存json版本--》"+version);
            }
            return isTrue;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A false result, a missing save path or a path equal to "0" ends the sync as a
            // failure before any progress is shown.
            if ((aBoolean == null) || (savePath==null) || (savePath.equals("0")) || (!aBoolean)) {
                LogMgr.d("---下载保存路径出错了路径--》" + savePath);
                sendMessage(false);
                return;
            }


            setDownLoadStatus(0);


        }
    }

    /**
     * Posts the result to the handler, so updateState runs on the handler's thread whichever
     * callback produced the result.
     */
    private void sendMessage(boolean isSucceed) {
        Message message = handler.obtainMessage();
        message.what=1;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSucceed",isSucceed);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that builds the fragment; only what code 1 triggers
     * updateState.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
              boolean isSucceed = msg.getData().getBoolean("isSucceed");
                updateState(isSucceed);

            }
        }
    };
    ReceiveRobotBackReceiver receiveRobotBack;
    /**
     * Registered in onStart and removed in onDestroy; it only logs the bytes sent with the json
     * version action.
     */
    public class ReceiveRobotBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] dates = intent.getExtras().getByteArray("set_robot_json_version");
            LogMgr.d("设置机器人型号----->" + Utils.bytesToString(dates, dates.length));
        }
    }
}
