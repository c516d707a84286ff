/*
 * Sends a local file, or a file already in memory, to the connected robot over a command protocol,
 * using one shared instance whose fields hold the state of the single transfer in progress. There
 * are two paths. The sendFile and checkFileExist path frames packets with startSendFile and sends
 * the next 10 KB chunk each time a send completes, through onSendMessageSuccess. The sendFile2C0,
 * checkBrainDFileExist and play path frames packets with sendFileData2C0 and sends 1 KB chunks,
 * one per robot acknowledgement, through sendFileCallBack. Both start with a header packet
 * (command 1 with sub-command 1, 5, 6 or 8), send content as sub-command 3 and finish with
 * sub-command 4, while keep-alive listening is paused during content and restored at every end.
 * Results, failures, progress and timeouts are posted by message code to a main-looper handler and
 * handed to the registered SendFileCallBack.
 */
package com.dalmelia.apdemo.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.CallbackConfig;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件发送控制类
 */
public class SendFileAsyncTask implements ClientDataProcess.SendMessageSuccess, FileHandler.TCPConnectState {

    /**
     * Protocol file type written into header byte 0; isBrainDUpdateCmd also checks it to decide
     * whether the upgrade dialog is shown.
     */
    private int type;
    /**
     * 文件类型
     */
    private int fileForm;
    /**
     * Path of the local file; the header builders and sendFileSecond open the file again from this
     * path each time.
     */
    private String filePath;
    /**
     * The name's default-charset bytes follow the 10-byte header, so every header is 10 plus that
     * byte count long.
     */
    private String fileName;
    /**
     * In-memory source for the length-based sendFile overload: its first length+10 bytes go out as
     * the header and its last fileLength bytes as content.
     */
    private byte[] mIp;
    /**
     * A non-zero value selects the in-memory path in sendFileMessage; the file-based sendFile
     * overloads reset it to 0.
     */
    private int length;
    /**
     * Bytes of sendFile2C0 already sent on the 1 KB path; once it equals the file length, the next
     * acknowledgement sends the end packet.
     */
    private int byteOffset = 0;
    /**
     * File of the 1 KB path, checked for existence before any other field changes and set back to
     * null when missing.
     */
    private File sendFile2C0;
    private byte[] buffer4C0;
    /**
     * Stream shared by both paths, opened when content starts and closed after the last chunk or
     * the end command.
     */
    private FileInputStream in;
    /**
     * 10 KB read buffer reused for every chunk, so a full chunk is sent straight from this same
     * array.
     */
    private byte[] bs;
    /**
     * Number of whole 10 KB chunks in the file, used as the divisor of the progress percentage in
     * sendFileContent.
     */
    private int max;
    /**
     * Index of the next 10 KB chunk; when resuming it starts at the breakpoint's chunk, so
     * progress carries on from there.
     */
    private int i;
    private int byteCount;
    /**
     * Size in bytes written into the header; getRobotResidualSpace compares it with the robot's
     * free space, so a header must be built before that check.
     */
    private int fileLength;
    /**
     * Background handler created in init; the start methods post message 1 to it when no file
     * connection is open, so init must run before them.
     */
    private Handler handler2;
    private HandlerThread handlerThread;
    /**
     * One listener shared by every operation; the setters ignore null, so it can be replaced but
     * never cleared.
     */
    private SendFileCallBack callBack;
    /**
     * When true and the brain supports breakpoints, the header is sent with sub-command 6 instead
     * of 5.
     */
    private boolean isCompelRetransmission;
    private static SendFileAsyncTask asyncTask;
    /**
     * Gate for the content loops: true while chunks may be sent, cleared by pause, cancel and the
     * end command so later send completions stop reading the file.
     */
    private boolean sendSuccess;
    /**
     * 断点
     */
    private int breakpoint;
    /**
     * 断点传输：高于此版本的大脑支持断点
     */
    private static int BREAKPOINT_VERSION = 522;

    /**
     * Watchdog of the 1 KB path; see startUpgreadTimer.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Time of the last acknowledgement that moved the 1 KB transfer forward; the watchdog fails
     * the transfer 15 s after it.
     */
    private long lastResponseTime;

    /**
     * Decides how sendFileMessage, onSendMessageSuccess and sendFileCallBack react to the same
     * events; every public start method sets it.
     */
    private int action = ACTION_SEND_FILE;
    private static int ACTION_SEND_FILE = 0;
    private static int ACTION_CHECK_FILE = 1;
    private static int ACTION_PLAY_AUDIO = 2;

    /**
     * Field initializers such as handler and sendFileCallBack run before this body, so setHandler
     * can install its message handler here. Registering with FileHandler routes connection drops
     * to channelInactiveTCP.
     */
    private SendFileAsyncTask() {
        setHandler();

        FileHandler.setTCPConnectState(this);
    }

    /**
     * 获取异步任务类实例
     *
     * @return
     */
    public static SendFileAsyncTask getAsyncTask() {
        // Built lazily on the first call; every later call returns the same object and therefore
        // the same transfer state.
        if (asyncTask == null) {
            asyncTask = new SendFileAsyncTask();
        }
        return asyncTask;
    }

    /**
     * Creates the named background thread and its handler once; later calls do nothing because
     * both fields are already set. Message 1 opens a FileThread connection and message 2 a
     * MessageThread connection to GlobalConfig.ROBOT_IP.
     */
    public void init() {
        if (handlerThread == null && handler2 == null) {
            handlerThread = new HandlerThread("CopyOfSendFileAsyncTask");
            handlerThread.start();
            handler2 = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            new FileThread(GlobalConfig.ROBOT_IP).buildConnect();
                            break;
                        case 2:
                            new MessageThread(GlobalConfig.ROBOT_IP).buildConnect();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * 发送SD卡文件
     */
    public void sendFile(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission, SendFileCallBack callBack) {
        // Resetting length to 0 makes sendFileMessage build the header from the file instead of
        // reusing the in-memory data of an earlier call.
        this.action = ACTION_SEND_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        if (callBack != null) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = isCompelRetransmission;
        this.length = 0;
        // With no open file connection, no transfer starts here; only a connection request is
        // posted to the background thread.
        if (!FileThread.isOpen()) {
            handler2.sendEmptyMessage(1);
        } else {
            sendFileMessage();
        }
    }

    /**
     * 发送校验C0文件是否存在的协议请求。
     */
    public void checkFileExist(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission, SendFileCallBack callBack) {
        // Leaves length untouched; sendFileMessage tests action first, so the check request is
        // sent whatever length holds.
        this.action = ACTION_CHECK_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        if (callBack != null) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = isCompelRetransmission;
        if (!FileThread.isOpen()) {
            handler2.sendEmptyMessage(1);
        } else {
            sendCheckFileExistCmmd();
        }
    }

    /**
     * 发送大脑数据到C0盒子
     */
    public void sendFile2C0(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission, SendFileCallBack callBack) {
        // The existence check runs before any field changes, so a missing file reports failure 3
        // and leaves the state of the previous transfer as it was.
        sendFile2C0 = new File(filePath);
        if (!sendFile2C0.exists()) {
            sendFailure(3, "文件不存在");
            sendFile2C0 = null;
            return;
        }
        this.action = ACTION_SEND_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        if (callBack != null) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = isCompelRetransmission;

        // Clearing the send-completion listener stops onSendMessageSuccess from driving the 10 KB
        // loop; here each next chunk waits for the robot's acknowledgement instead. Keep-alive
        // listening is paused until stop, sendFailure or the final acknowledgement restores it.
        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);
        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
        sendData2C0(1, 1);

        // Starts the 15 s no-reply watchdog once the header has been queued.
        startUpgreadTimer();

        // For types 10 and 14 through 22, the scan screen is first closed by broadcast.
        if (isBrainDUpdateCmd(type)) {//展示全屏升级动画，遮罩屏幕
            ScanQRAsyncTask.getAsyncTask().closeUpgradeDialog(ActivityConfigs.BROADCAST_EVENT_KILL_SCANC0ACTIVITY);
            ScanQRAsyncTask.getAsyncTask().showUpgradeDialog();
        }
    }

    /**
     * 发送校验C0文件是否存在的协议请求。
     */
    public void checkBrainDFileExist(int type, int fileForm, String filePath, String fileName, SendFileCallBack callBack) {
        sendFile2C0 = new File(filePath);
        if (!sendFile2C0.exists()) {
            sendFailure(3, "文件不存在");
            sendFile2C0 = null;
            return;
        }
        this.action = ACTION_CHECK_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        if (callBack != null) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = false;

        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);
        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
        // Sub-command 8 sends the same header as a query; sendFileCallBack handles the 0xa0 0x07
        // or 0x08 answer and no content is streamed.
        sendData2C0(1, 8);

        startUpgreadTimer();
    }

    /**
     * 播放音频
     *
     * @param type
     * @param fileForm
     * @param filePath
     * @param fileName
     * @param callBack
     */
    public void play(int type, int fileForm, String filePath, String fileName, SendFileCallBack callBack) {
        sendFile2C0 = new File(filePath);
        if (!sendFile2C0.exists()) {
            sendFailure(3, "文件不存在");
            sendFile2C0 = null;
            return;
        }
        // In play mode an acknowledgement goes straight to callBack instead of starting content;
        // the caller then pushes audio packets with sendAudioData2BrainD.
        this.action = ACTION_PLAY_AUDIO;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        if (callBack != null) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = false;

        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);
        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
        sendData2C0(1, 1);

        startUpgreadTimer();
    }

    /**
     * Ends a 1 KB or audio session from the caller's side: restores keep-alive listening, restarts
     * the heartbeat to the robot and stops the watchdog. The open stream is left as it is.
     */
    public void stop() {
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        DalmeliaService.service.pullUpHeartBeat(GlobalConfig.ROBOT_IP);
        closeUpgreadTimer();
    }

    /**
     * Example: type 10 or 17 returns true, while 12 returns false and shows no dialog.
     */
    private boolean isBrainDUpdateCmd(int type) {
        return type == 10
                || type == 14
                || type == 15
                || type == 16
                || type == 17
                || type == 18
                || type == 19
                || type == 20
                || type == 21
                || type == 22;
    }

    /**
     * 发送SD卡文件
     */
    public void sendFile(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission) {
        // Same as the callback overload, but keeps whatever callBack is already registered.
        this.action = ACTION_SEND_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        this.isCompelRetransmission = isCompelRetransmission;
        this.length = 0;
        if (!FileThread.isOpen()) {
            handler2.sendEmptyMessage(1);
        } else {
            sendFileMessage();
        }
    }

    /**
     * 设置文件发送监听
     *
     * @param listener
     */
    public void setSendFileListener(SendFileCallBack listener) {
        if (listener != null) {
            this.callBack = listener;
        }
    }

    /**
     * 发送内存中的数据文件
     */
    public void sendFile(byte[] mIp, int length, SendFileCallBack callBack) {
        // Only mIp, length and callBack change; type, fileForm, filePath and fileName keep earlier
        // values. A length of 0 sends the file-based header instead, using the last filePath and
        // fileName.
        this.action = ACTION_SEND_FILE;
        this.mIp = mIp;
        if (callBack != null) {
            this.callBack = callBack;
        }
        this.length = length;
        if (!FileThread.isOpen()) {
            handler2.sendEmptyMessage(1);
        } else {
            sendFileMessage();
        }
    }

    public void sendFileMessage() {
        LogMgr.d(">>>> sendFileMessage 1");
        // Runs once a connection exists. action selects the check request first; otherwise a
        // non-zero length selects the in-memory header, and zero selects the file header.
        if (action == ACTION_CHECK_FILE) {
            LogMgr.d(">>>> sendFileMessage ACTION_CHECK_FILE");
            sendCheckFileExistCmmd();
        } else {
            LogMgr.d(">>>> sendFileMessage length = " + length);
            if (length != 0) {
                sendFileFirst(mIp, length);
            } else {
                sendFileFirst();
            }
        }
    }

    /**
     * 单片机文件传输
     */
    private void sendFileFirst(final byte[] mIp, final int length) {
        // Arms the 10 s timeout (message 4), which closes the channel unless a reply removes it
        // first.
        handler.sendEmptyMessageDelayed(4, 10 * 1000);
        byte[] first = new byte[length + 10];
        // mIp must hold at least length+10 bytes; that leading part is sent unchanged as the
        // header.
        System.arraycopy(mIp, 0, first, 0, length + 10);
        LogMgr.d("first:" + Utils.bytesToString(first, first.length));
        startSendFile(first, 1, 1, new TCPResultCallback() {
            // Only the reply 0xa0 0x01 goes on to the content. Any other reply leaves the timeout
            // armed, so the channel closes 10 s later.
            @Override
            public void onSuccess(byte[] data) {
                //发送第一次协议
                if (data != null && data[5] == (byte) 0xa0 && data[6] == 0x01) {
                    LogMgr.d("第一次返回数据data:" + Utils.bytesToString(data, data.length));
                    handler.removeMessages(4);
                    sendFileSecond(mIp);
                }
            }

            @Override
            public void onFailure(String string) {
                handler.removeMessages(4);
                sendFailure(2, string);
            }
        });
    }

    /**
     * 单片机传第二段命令
     */
    private void sendFileSecond(byte[] mIp) {
        // With no send-completion listener, all packets are queued in one loop instead of each one
        // waiting for the previous send.
        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);
        sendSuccess = true;
        // The content length comes from header bytes 2 to 5, and the content is the tail of mIp.
        // Example: 25000 bytes gives 25000/10240 = 2 full packets, then 25000 % 10240 = 4520 bytes
        // taken from offset 20480.
        int fileLength = DataProcess.bytesToInt4(mIp, 2);
        byte[] second = new byte[fileLength];
        System.arraycopy(mIp, mIp.length - fileLength, second, 0, fileLength);
        if (second.length > 1024 * 10) {//判断是否需要分包发送
            for (int i = 0; i < second.length / (1024 * 10); i++) {
                // sendSuccess is checked between packets, so a pause or cancel that clears it
                // stops the remaining ones.
                if (sendSuccess) {
                    byte[] bs = new byte[1024 * 10];
                    System.arraycopy(second, i * 1024 * 10, bs, 0, 1024 * 10);
                    startSendFile(bs, 1, 3, null);
                } else {
                    return;
                }
            }
            if (second.length % (1024 * 10) > 0 && sendSuccess) {
                byte[] bs = new byte[second.length % (1024 * 10)];
                System.arraycopy(second, second.length - second.length % (1024 * 10), bs, 0, second.length % (1024 * 10));
                startSendFile(bs, 1, 3, null);
            }
        } else {
            startSendFile(second, 1, 3, null);
        }
    }

    /**
     * 发送协议第一段
     */
    private void sendFileFirst() {
        // Registering this object makes every completed send call onSendMessageSuccess, which
        // reads and sends the next 10 KB chunk.
        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(this);
        File file = new File(filePath);
        if (!file.exists()) {
            sendFailure(3, "本地文件不存在");
        } else {
            handler.sendEmptyMessageDelayed(4, 10 * 1000);
            // Kept false until the robot accepts the header, so the send completion of the header
            // itself does not start reading content.
            sendSuccess = false;
            // Header layout: byte 0 type, byte 1 fileForm, bytes 2 to 5 the file length, bytes 6
            // to 9 the file's CRC32, then the name bytes.
            byte[] bs = new byte[fileName.getBytes().length + 10];
            bs[0] = (byte) type;
            bs[1] = (byte) fileForm;
            fileLength = (int) file.length();
            System.arraycopy(DataProcess.intToByteArray(fileLength), 0, bs, 2, 4);
            System.arraycopy(DataProcess.intToByteArray((int) FileUtils.getCRC32(file)), 0, bs, 6, 4);
            byte[] bs3 = fileName.getBytes();
            System.arraycopy(bs3, 0, bs, 10, bs3.length);
            sendCommand(bs);
        }
    }

    /**
     * Builds the same header as sendFileFirst but sends it as sub-command 8 without registering
     * for send completions, so no content follows.
     */
    public void sendCheckFileExistCmmd() {
        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);
        File file = new File(filePath);
        if (!file.exists()) {
            sendFailure(3, "本地文件不存在");
        } else {
            handler.sendEmptyMessageDelayed(4, 10 * 1000);
            sendSuccess = false;
            byte[] bs = new byte[fileName.getBytes().length + 10];
            bs[0] = (byte) type;
            bs[1] = (byte) fileForm;
            fileLength = (int) file.length();
            System.arraycopy(DataProcess.intToByteArray(fileLength), 0, bs, 2, 4);
            System.arraycopy(DataProcess.intToByteArray((int) FileUtils.getCRC32(file)), 0, bs, 6, 4);
            byte[] bs3 = fileName.getBytes();
            System.arraycopy(bs3, 0, bs, 10, bs3.length);
            sendCheckFileCommand(bs);
        }
    }

    /**
     * @param cmd1 主命令
     * @param cmd2 子命令
     */
    private void sendData2C0(int cmd1, int cmd2) {
        // Each call restarts the 30 s channel timeout, so on this path it covers the wait for the
        // next acknowledgement.
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 30 * 1000);
        // Sub-command 1 sends the header and opens the stream; content starts only when the robot
        // answers 0xa0 0x01 or 0x04.
        if (cmd1 == 1 && cmd2 == 1) {
            File file = new File(filePath);
            byte[] sendData = new byte[fileName.getBytes().length + 10];
            fileLength = (int) file.length();
            int crc32 = (int) FileUtils.getCRC32(file);
            sendData[0] = (byte) type;
            sendData[1] = (byte) fileForm;
            // Length and CRC are written high byte first; for example, a 2500-byte file gives 00
            // 00 09 C4.
            byte[] byteFileLen = new byte[]{
                    (byte) ((fileLength >> 24) & 0xff),
                    (byte) ((fileLength >> 16) & 0xff),
                    (byte) ((fileLength >> 8) & 0xff),
                    (byte) ((fileLength >> 0) & 0xff)
            };
            System.arraycopy(byteFileLen, 0, sendData, 2, 4);
            byte[] byteCRC = new byte[]{
                    (byte) ((crc32 >> 24) & 0xff),
                    (byte) ((crc32 >> 16) & 0xff),
                    (byte) ((crc32 >> 8) & 0xff),
                    (byte) ((crc32 >> 0) & 0xff)
            };
            System.arraycopy(byteCRC, 0, sendData, 6, 4);
            byte[] bs3 = fileName.getBytes();
            System.arraycopy(bs3, 0, sendData, 10, bs3.length);
            LogMgr.d("#### 发送 0x01,0x01 命令 data = " + Utils.bytesToString(sendData));
            sendFileData2C0(sendData, cmd1, cmd2, sendFileCallBack);
            // Progress 0 is posted as soon as the header is queued.
            updateProgress(0);
            try {
                // byteOffset restarts at 0, so the end test of sub-command 3 measures this file
                // alone.
                bs = new byte[1024 * 10];
                byteOffset = 0;
                in = new FileInputStream(sendFile2C0);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogMgr.e("没有找到文件：" + e);
                sendFailure(3, "文件不存在");
            }
        } else if (cmd1 == 0x01 && cmd2 == 0x03) {
            // Each acknowledgement sends one 1 KB packet. Example: a 2500-byte file goes as 1024,
            // 1024 and 452 bytes; byteOffset then reaches 2500, and the next acknowledgement posts
            // progress 99 and sends sub-command 4.
            long fileMaxLength = 0;
            try {
                fileMaxLength = sendFile2C0.length();
                if (byteOffset == fileMaxLength) {
                    updateProgress(99);
                    sendData2C0(0x01, 0x04);
                } else {
                    byte[] bs = new byte[1024];
                    buffer4C0 = bs;
                    int readLength = in.read(buffer4C0);
                    LogMgr.d("#### readLength = " + readLength);
                    // A short read is copied into an array of exactly that length, so no leftover
                    // buffer bytes are sent.
                    if (readLength < 1024) {//不足一包数据
                        if (readLength > 0) {
                            bs = new byte[readLength];
                            System.arraycopy(buffer4C0, 0, bs, 0, readLength);
                            sendFileData2C0(bs, cmd1, cmd2, sendFileCallBack);
                        }
                    } else {
                        sendFileData2C0(buffer4C0, cmd1, cmd2, sendFileCallBack);
                    }
                    byteOffset += readLength;
                    // Progress is capped at 99, so 100 is reported only when the robot confirms
                    // receipt with 0xa0 0x03.
                    int progress = Utils.getPorgress(byteOffset, fileMaxLength);
                    if (progress > 99) {
                        progress = 99;
                    }
                    updateProgress(progress);
                }
            } catch (FileNotFoundException e) {
                sendFailure(3, "文件不存在");
                e.printStackTrace();
                LogMgr.e("没有找到文件：" + e);
            } catch (IOException e) {
                sendFailure(3, "文件不存在");
                e.printStackTrace();
                LogMgr.e("从指定位置读取文件出错：" + e);
            }
        } else if (cmd1 == 0x01 && cmd2 == 0x04) {
            // Closes the stream before the empty end packet, which asks the robot to verify the
            // file.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] bs = new byte[0];
            sendFileData2C0(bs, cmd1, cmd2, sendFileCallBack);
        } else if (cmd1 == 0x01 && cmd2 == 0x08) {
            // Same header as sub-command 1, but sent as the existence query; no stream is opened.
            File file = new File(filePath);
            byte[] sendData = new byte[fileName.getBytes().length + 10];
            fileLength = (int) file.length();
            int crc32 = (int) FileUtils.getCRC32(file);
            sendData[0] = (byte) type;
            sendData[1] = (byte) fileForm;
            byte[] byteFileLen = new byte[]{
                    (byte) ((fileLength >> 24) & 0xff),
                    (byte) ((fileLength >> 16) & 0xff),
                    (byte) ((fileLength >> 8) & 0xff),
                    (byte) ((fileLength >> 0) & 0xff)
            };
            System.arraycopy(byteFileLen, 0, sendData, 2, 4);
            byte[] byteCRC = new byte[]{
                    (byte) ((crc32 >> 24) & 0xff),
                    (byte) ((crc32 >> 16) & 0xff),
                    (byte) ((crc32 >> 8) & 0xff),
                    (byte) ((crc32 >> 0) & 0xff)
            };
            System.arraycopy(byteCRC, 0, sendData, 6, 4);
            byte[] bs3 = fileName.getBytes();
            System.arraycopy(bs3, 0, sendData, 10, bs3.length);
            LogMgr.d("#### File 发送 0x01,0x01 命令 data = " + Utils.bytesToString(sendData));
            sendFileData2C0(sendData, cmd1, cmd2, sendFileCallBack);
        }
    }

    /**
     * 命令第一段协议
     */
    private void sendCommand(byte[] bs) {
        // Resets the resume offset, so a reply without one starts from byte 0.
        breakpoint = 0;
        int cmd1 = 1, cmd2 = 1;
        // Brains newer than BREAKPOINT_VERSION get sub-command 5, or 6 when retransmission is
        // forced; older ones get 1.
        if (TCPAsyncTask.getAsyncTask().getBrainVersion() > BREAKPOINT_VERSION) {
            if (isCompelRetransmission) {
                cmd2 = 6;
            } else {
                cmd2 = 5;
            }
        }
        startSendFile(bs, cmd1, cmd2, new TCPResultCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // 0xa0 0x01 starts from the beginning; 0xa0 0x04 carries a resume offset. Both
                // first check free space and fail with type 4 when it is too small; keep-alive
                // listening is paused only once content is about to flow.
                if (data != null && data[5] == (byte) 0xa0 && data[6] == 0x01) {
                    LogMgr.d("第一次返回数据data:" + Utils.bytesToString(data, data.length));
                    handler.removeMessages(4);
                    if (getRobotResidualSpace(data)) {
                        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
                        sendFileSecond();
                    } else {
                        sendFailure(4, "机器人存储空间不足");
                    }
                } else if (data != null && data[5] == (byte) 0xa0 && data[6] == 0x04) {
                    if (getRobotResidualSpace(data)) {
                        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
                        breakpoint = getFileBreakpoint(data);
                        sendFileSecond();
                    } else {
                        sendFailure(4, "机器人存储空间不足");
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                handler.removeMessages(4);
                sendFailure(2, string);
            }
        });
    }

    /**
     * Sends the header as sub-command 8 through sendFileCallBack, which handles the 0xa0 0x07 and
     * 0x08 answers.
     */
    private void sendCheckFileCommand(byte[] bs) {
        breakpoint = 0;
        final int cmd1 = 1, cmd2 = 8;
        startSendFile(bs, cmd1, cmd2, sendFileCallBack);
    }

    /**
     * 单片机发送命令
     */
    private void sendFileSecond() {
        // Opens the file, moves to breakpoint and sends the first chunk; later chunks follow from
        // onSendMessageSuccess.
        LogMgr.d("第二段命令");
        sendSuccess = true;
        try {
            File file = new File(filePath);
            // A breakpoint equal to the file size means the robot already holds the whole file, so
            // only the end command is sent.
            if (breakpoint == file.length()) {//已存在
                updateProgress(99);
                sendFileThird();
            } else {
                in = new FileInputStream(file);
                i = 0;
                max = (int) (file.length() / (1024 * 10));
                if (breakpoint != 0) {
                    // Example: breakpoint 25600 gives chunk index 2 and skips 25600 bytes. skip
                    // may move fewer bytes than asked, so the loop repeats until the whole offset
                    // is used up.
                    i = breakpoint / (1024 * 10);
                    int at = breakpoint;
                    while (at > 0) {
                        long amt = in.skip(at);
                        if (amt == -1) {
                            throw new RuntimeException(file + ": unexpected EOF");
                        }
                        at -= amt;
                    }
                }
                bs = new byte[1024 * 10];
                sendFileContent();
            }
        } catch (FileNotFoundException e) {
            // Errors here are only logged; nothing is posted to callBack.
            e.printStackTrace();
            LogMgr.e("没有找到文件：" + e);
        } catch (IOException e) {
            e.printStackTrace();
            LogMgr.e("从指定位置读取文件出错：" + e);
        }
    }

    /**
     * 循环发送文件内容
     */
    private void sendFileContent() {
        // Rearms a 15 s timeout for every chunk, so a stalled send closes the channel.
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 15 * 1000);
        try {
            byteCount = in.read(bs);
            // Stops when pause, cancel or the end command has cleared sendSuccess, or when the
            // stream is exhausted.
            if (byteCount >= 0 && sendSuccess) {
                if (byteCount < 1024 * 10 || in.available() == 0) {//文件最后一包（长度为包长整数倍时最后一个整包也是）
                    // Example for a 25000-byte file, where max is 2: the first two full chunks
                    // report 50 and then 99 (100 capped), and the third read returns 4520 and
                    // takes this branch.
                    int i = byteCount;
                    LogMgr.d("sendFile() 文件传输最后一包数据byteCount：" + i);
                    byte[] bs2 = new byte[i];
                    System.arraycopy(bs, 0, bs2, 0, i);
                    LogMgr.d("bs2.length:" + bs2.length);
                    // The last chunk is queued and sendFileThird follows at once; sendFileThird
                    // clears sendSuccess, so the completion of this chunk does not trigger another
                    // read.
                    startSendFile(bs2, 1, 3, null);
                    updateProgress(99);
                    sendFileThird();
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {//文件发送中
                    LogMgr.d("i:" + i + " byteCount:" + byteCount);
                    startSendFile(bs, 1, 3, null);
                    i++;
                    int index = i * 100 / max;
                    if (index > 99) {
                        index = 99;
                    }
                    updateProgress(index);
                }
            } else {
                LogMgr.e("读取完成byteCount：" + byteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三段命令
     */
    private void sendFileThird() {
        // Rearms a 30 s timeout for the verification reply.
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 30 * 1000);
        // Skipped when a pause or cancel has cleared sendSuccess.
        if (!sendSuccess) {
            LogMgr.d("传输失败，不发送第三段命令");
        } else {
            sendSuccess = false;
            LogMgr.d("第三段命令");
            byte[] third = new byte[0];
            // Any non-null reply counts as success: progress 100 is posted and message 1 delivers
            // the raw reply. A failure is reported as type 5.
            startSendFile(third, 1, 4, new TCPResultCallback() {
                @Override
                public void onSuccess(byte[] data) {
                    if (data != null) {
                        handler.removeMessages(4);
                        LogMgr.d("第三段返回数据：" + Utils.bytesToString(data, data.length));
                        updateProgress(100);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(String string) {
                    handler.removeMessages(4);
                    sendFailure(5, "校验出错，安装失败");
                    LogMgr.d("第三段返回失败数据：" + string);
                }
            });
        }
    }

    /**
     * 暂停数据传
     */
    public void pauseSendFile(TCPResultCallback callback) {
        // The version check only logs; the pause command is sent either way.
        if (TCPAsyncTask.getAsyncTask().getBrainVersion() <= BREAKPOINT_VERSION) {
            LogMgr.e("老版本不支持暂停");
        }
        // Clearing sendSuccess stops the content loops at their next step. Sub-command 7 asks the
        // robot to pause, and the reply goes to the given callback.
        sendSuccess = false;
        handler.removeMessages(4);
        //暂停，开启心跳
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        final int cmd1 = 1, cmd2 = 7;
        startSendFile(new byte[0], cmd1, cmd2, callback);
    }

    /**
     * 取消数据传输
     */
    public void cancelSendFile(TCPResultCallback callback) {
        if (TCPAsyncTask.getAsyncTask().getBrainVersion() <= BREAKPOINT_VERSION) {
            LogMgr.e("老版本不支持取消");
        }
        // Works like pauseSendFile, but sends sub-command 2.
        sendSuccess = false;
        handler.removeMessages(4);
        //取消，开启心跳
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        final int cmd1 = 1, cmd2 = 2;
        startSendFile(new byte[0], cmd1, cmd2, callback);
    }

    /**
     * 发送数据
     */
    private void startSendFile(byte[] mIp, int cmd1, int cmd2, TCPResultCallback callback) {
        // Frames the payload with the connected robot type and the command pair, then sends it on
        // the file channel; callback gets the reply and is null for content chunks.
        int sendRobotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        byte[] bytesToSend = DataProcess.buildProtocol((byte) sendRobotType, (byte) cmd1, (byte) cmd2, mIp);

        byte[] s = new byte[11];
        System.arraycopy(bytesToSend, 0, s, 0, 11);
        ClientDataProcess.getDataProcess().sendFileMsg(bytesToSend, callback);
    }

    /**
     * 文件传输(BrainD升级时使用)
     */
    private void sendFileData2C0(byte[] mIp, int cmd1, int cmd2, TCPResultCallback callback) {
        // Same framing as startSendFile, but sent through sendFileByHeartBeat, the channel used by
        // the 1 KB and audio paths.
        int sendRobotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        LogMgr.d("#### GlobalConfig.BRAIN_TYPE = " + GlobalConfig.BRAIN_TYPE + "  sendRobotType = " + sendRobotType + "  userSetType = " + type);
        byte[] bytesToSend = DataProcess.buildProtocol((byte) sendRobotType, (byte) cmd1, (byte) cmd2, mIp);
        byte[] s = new byte[11];
        System.arraycopy(bytesToSend, 0, s, 0, 11);
        ClientDataProcess.getDataProcess().sendFileByHeartBeat(bytesToSend, callback);
        LogMgr.d(">>>> startSendFile2C0 sendFileByHeartBeat OK ");
    }

    /**
     * Lets a caller in play mode push its own packets; replies go to sendFileCallBack.
     */
    public void sendAudioData2BrainD(byte[] mIp, int cmd1, int cmd2) {
        sendFileData2C0(mIp, cmd1, cmd2, sendFileCallBack);
    }

    private TCPResultCallback sendFileCallBack = new TCPResultCallback() {
        @Override
        public void onSuccess(byte[] data) {
            // Replies carry their status in bytes 5 and 6, and 0xa0 with 0x01 to 0x08 selects the
            // branch. Every reply first removes the pending channel timeout.
            LogMgr.d("#### sendFileCallBack onSuccess data:" + Utils.bytesToString(data));
            handler.removeMessages(4);
            if (data != null) {
                if (data[5] == (byte) 0xa0 && data[6] == 0x01) {//通知上层继续发送
                    LogMgr.d("#### sendFileCallBack onSuccess data:通知上层继续发送");
                    // In play mode the acknowledgement goes straight to callBack, not through
                    // handler, and the watchdog stops. Otherwise the next 1 KB chunk is sent and
                    // the watchdog clock restarts.
                    if (action == ACTION_PLAY_AUDIO) {
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                        closeUpgreadTimer();
                    } else {
                        sendData2C0(1, 3);
                        updateReceivedTime();
                    }
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x02) {//校验错误 请求重发
                    LogMgr.d("#### sendFileCallBack onSuccess data:文件CRC校验出错，请求重发文件");
                    // A CRC failure ends the session: failure type 2, keep-alive and heartbeat
                    // restored, watchdog stopped.
                    sendFailure(2, "文件CRC校验出错");
                    TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                    DalmeliaService.service.pullUpHeartBeat(GlobalConfig.ROBOT_IP);
                    closeUpgreadTimer();
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x03) {//文件接收成功
                    LogMgr.d("#### sendFileCallBack onSuccess data:文件接收成功");
                    handler.removeMessages(4);
                    LogMgr.d("第三段返回数据：" + Utils.bytesToString(data));
                    // Success is delivered 1 s later through message 1, after keep-alive and
                    // heartbeat have been restored.
                    updateProgress(100);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = data;
                    handler.sendMessageDelayed(message, 1000);
                    TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                    DalmeliaService.service.pullUpHeartBeat(GlobalConfig.ROBOT_IP);
                    closeUpgreadTimer();
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x04) {//通知从断点处开始传输
                    LogMgr.d("#### File sendFileCallBack onSuccess data:通知上层从断点位置开始传输");
                    if (action == ACTION_PLAY_AUDIO) {
                        // In play mode the reply is recorded as a heartbeat receipt before it is
                        // passed to callBack.
                        ClientDataProcess.getDataProcess().setLastReceiveHeartTime(System.currentTimeMillis());
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    } else {
                        sendData2C0(1, 3);
                        updateReceivedTime();
                    }
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x05) {//暂停OK
                    // Pause and cancel confirmations are only logged; the caller learns of them
                    // through the callback given to pauseSendFile or cancelSendFile.
                    LogMgr.d("#### sendFileCallBack onSuccess data:暂停OK");
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x06) {//取消OK
                    LogMgr.d("#### sendFileCallBack onSuccess data:取消OK");
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x07) {//文件是否存在
                    LogMgr.d("#### File sendFileCallBack onSuccess data:通知上层文件是否存在" + Utils.bytesToString(data));
                    // Existence answer: the watchdog stops and the raw reply is delivered as
                    // success after 1 s.
                    closeUpgreadTimer();
                    if (data != null) {
                        handler.removeMessages(4);
                        LogMgr.d("#### File 第三段返回数据：" + Utils.bytesToString(data, data.length));
                        Message message = new Message();
                        message.what = 1;
                        message.obj = data;
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        sendFailure(8, "返回数据格式错误");
                    }
                } else if (data[5] == (byte) 0xa0 && data[6] == 0x08) {
                    // Passed to callBack directly, on the thread that delivered the reply.
                    if (callBack != null) {
                        callBack.onSuccess(data);
                    }
                }
            }
        }

        @Override
        public void onFailure(String string) {
            // A transport failure of any request sent with this callback becomes failure type 2.
            LogMgr.d("#### sendFileMsg onFailure string:" + string);
            handler.removeMessages(4);
            sendFailure(2, string);
        }
    };

    /**
     * 获取机器人剩余内存
     *
     * @param data
     * @return true:可以升级
     */
    private boolean getRobotResidualSpace(byte[] data) {
        // Reads a 4-byte free-space value from the start of the reply payload; an empty payload
        // allows the transfer. Example: a 30 MB file (31457280 bytes) with free space 50 fails
        // because 30 > 50 - 21, while free space 51 passes.
        byte[] b = DataProcess.getData(data);
        boolean can = true;
        if (b.length > 0) {
            int residualSpace = DataProcess.byteToInt4(b, 0);
            LogMgr.d("机器人剩余内存：" + residualSpace);
            LogMgr.d("文件大小：" + (fileLength / 1024 / 1024));
            if (fileLength / 1024 / 1024 > residualSpace - 21) {//目前机器人空间要大于20M
                can = false;
            }
        }
        return can;
    }

    /**
     * 获取文件断点位置
     *
     * @param data
     * @return
     */
    private int getFileBreakpoint(byte[] data) {
        // The resume offset is the second 4-byte value of the payload; with fewer than 8 bytes it
        // stays 0, and the transfer restarts from the beginning.
        byte[] b = DataProcess.getData(data);
        int breakpoint = 0;
        if (b.length > 0 && b.length >= 8) {
            breakpoint = DataProcess.byteToInt4(b, 4);
            LogMgr.d("返回的断点位置：" + breakpoint);
        }
        return breakpoint;
    }

    /**
     * 接收分发发送失败的情况
     *
     * @param type   失败类型
     * @param string 描述
     */
    private void sendFailure(int type, String string) {
        // Failures go through handler, so callBack.onFailure runs on the main thread. Keep-alive
        // listening is restored here at once, and again when the message is handled.
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = type;
        msg.obj = string;
        handler.sendMessage(msg);

        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
    }

    private void updateProgress(int i) {
        // Progress is boxed as an Integer; the handler unboxes it and widens it to float for
        // callBack.
        Message message = new Message();
        message.what = 3;
        message.obj = i;
        handler.sendMessage(message);
    }

    /**
     * Built on the main looper, so messages 1 to 3 reach callBack on the main thread, and message
     * 4 is the shared channel timeout. This initializer runs before the constructor body.
     */
    HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());

    private void setHandler() {
        handler.setHandler(new HandlerUtils.IHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 1 success with the raw reply in obj, 2 failure with its type in arg1 and
                // text in obj, 3 progress in obj, 4 timeout.
                switch (msg.what) {
                    case 1:
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        if (callBack != null) {
                            callBack.onSuccess((byte[]) msg.obj);
                        }
                        break;
                    case 2:
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        if (callBack != null) {
                            callBack.onFailure(msg.arg1, (String) msg.obj);
                        }
                        break;
                    case 3:
                        LogMgr.d(">>>> update progress " + msg.obj);
                        if (callBack != null) {
                            callBack.updateProgress((Integer) msg.obj);
                        } else {
                            LogMgr.d(">>>> but callBack == null ");
                        }
                        break;
                    // Timeout: restores keep-alive and closes the connection, the whole
                    // TCPAsyncTask one when APP_TYPE is 8 and otherwise only the file channel. No
                    // failure is reported to callBack here.
                    case 4:
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        if (GlobalConfig.APP_TYPE == 8) {
                            TCPAsyncTask.getAsyncTask().close();
                        } else {
                            FileThread.closeChannel();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Replaces any running watchdog, resets the clock and checks once a second from now on. Only
     * updateReceivedTime moves the clock, so more than 15 s without an acknowledgement reconnects,
     * restores keep-alive, sets IS_CONNECT_AGAIN and reports ON_FILE_TYPE_TIME_OUT from the Timer
     * thread, not through handler.
     */
    private void startUpgreadTimer() {
        closeUpgreadTimer();

        lastResponseTime = System.currentTimeMillis();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastResponseTime > 15 * 1000) {
                    LogMgr.e("15秒没有接收回复，超时断开");
                    TCPAsyncTask.getAsyncTask().closeAndReconnect();
                    TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                    closeUpgreadTimer();
                    GlobalConfig.IS_CONNECT_AGAIN = true;
                    if (callBack != null) {
                        callBack.onFailure(CallbackConfig.ON_FILE_TYPE_TIME_OUT, "超过15秒无响应");
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    private void updateReceivedTime() {
        lastResponseTime = System.currentTimeMillis();
    }

    /**
     * Works even when no watchdog runs; both fields end up null, so a later startUpgreadTimer
     * starts fresh.
     */
    private void closeUpgreadTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Called after each packet finishes sending on the 10 KB path while this object is registered.
     * Only a send-file action with sendSuccess set reads the next chunk, so header completions,
     * check and audio sessions are ignored.
     */
    @Override
    public void onSendMessageSuccess() {
        LogMgr.e("#### sendFileMsg onSendMessageSuccess  sendSuccess = " + sendSuccess);
        if (sendSuccess && action != ACTION_CHECK_FILE && action != ACTION_PLAY_AUDIO) {//第二段过程
            sendFileContent();
        }
    }

    @Override
    public void onSendMessageFailure() {
        LogMgr.e("#### sendFileMsg 发送失败");
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        if (GlobalConfig.APP_TYPE == 8) {
            TCPAsyncTask.getAsyncTask().close();
        } else {
            FileThread.closeChannel();
        }
    }

    /**
     * A lost connection is reported as failure type 1, with the port in the text.
     */
    @Override
    public void channelInactiveTCP(int port) {
        //服务器断开连接
        sendFailure(1, port + "连接中断");
    }

    @Override
    public void exceptionCaughtTCP(int port) {
        //连接异常
    }

    @Override
    public void channelActiveTCP(int port) {
        //连接成功
    }

    /**
     * 设置文件发送监听器
     */
    public interface SendFileCallBack {
        /**
         * 操作成功
         *
         * @param data
         */
        void onSuccess(byte[] data);

        /**
         * 操作失败
         *
         * @param type 失败类型
         *             1：连接中断  2：操作失败  3：本地文件不存在   4：机器人存储空间不足   5：第三段返回失败   8：返回数据格式错误或超时无响应
         * @param err
         */
        void onFailure(int type, String err);

        /**
         * 更新文件传输进度
         *
         * @param index
         */
        void updateProgress(float index);
    }
}
