/*
 * A process-wide singleton shared by the channel code and the screens. The channel code stores its
 * contexts through setCtx01 and setCtx02 and passes in each frame it reads, while senders write
 * through the stored contexts. Message-link frames are routed in order to a running file transfer,
 * then to heartbeat handling, then to SendMessageAsyncTask and the common listeners. File-link
 * frames go to the last file callback and the common listeners. A Timer thread checks heartbeat
 * age every second and triggers a reconnect, and onHeartBeat refreshes that age.
 */
package com.dalmelia.apdemo.control;

import android.os.Handler;
import android.os.Looper;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

/**
 * The TCP hub: writes frames on the message link (10086, ctx01) and the file link (8890, ctx02),
 * hands the frames read on each link to whoever waits for them, and keeps the heartbeat watchdog.
 */
public class ClientDataProcess {

    /**
     * Created when the class loads, so getDataProcess needs no locking.
     */
    private static ClientDataProcess dataProcess = new ClientDataProcess();

    /**
     * Null while the link is down. Each send copies it to a local first, so a concurrent
     * setCtx01(null) cannot change it between the check and the write.
     */
    private ChannelHandlerContext ctx01;
    private ChannelHandlerContext ctx02;
    private SendMessageSuccess sendMessageSuccess;
    /** Waits for the next reply on the file link. */
    private TCPResultCallback fileCallback;
    /** Waits for the file replies of a transfer on the message link. */
    private TCPResultCallback heartBeatFileCallback;
    private final List<TCPResultCallback> commonListeners = new CopyOnWriteArrayList<TCPResultCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the Timer thread reads it while heartbeat frames update it on the thread
     * that delivers frames.
     */
    private volatile long lastReceiveHeartTime = System.currentTimeMillis();
    private volatile long lastSendHeartTime = 0;
    /**
     * Seconds without a heartbeat reply before the watchdog reconnects. setKeepLiveTimeout changes
     * it for later ticks.
     */
    private int keepLiveTimeout = 8;
    private Timer timer;
    /** Heartbeat period of robots without a D brain, which only answer. */
    private static final int HEART_BEAT_PERIOD = 2000;

    private ClientDataProcess() {
    }

    public static ClientDataProcess getDataProcess() {
        return dataProcess;
    }

    public interface SendMessageSuccess {
        void onSendMessageSuccess();

        void onSendMessageFailure();
    }

    public void setOnSendMessageSuccess(SendMessageSuccess sendMessageSuccess) {
        this.sendMessageSuccess = sendMessageSuccess;
    }

    public void setCtx01(ChannelHandlerContext ctx) {
        this.ctx01 = ctx;
        // A null context means the message link is gone. SendMessageAsyncTask passes this on to
        // its callbacks with the long-link port.
        if (ctx == null) {
            SendMessageAsyncTask.getAsyncTask().channelInactive(GlobalConfig.TCP_LONG_LINKS_PORT);
        }
    }

    public void setCtx02(ChannelHandlerContext ctx) {
        this.ctx02 = ctx;
    }

    /** Writes a frame on the file link; each write's end is told to the SendMessageSuccess listener. */
    public void sendFileMsg(byte[] frame, TCPResultCallback callback) {
        // A null callback keeps the previous one, so replies keep going to the last caller that
        // supplied one.
        if (callback != null) {
            fileCallback = callback;
        }
        ChannelHandlerContext ctx = ctx02;
        if (ctx == null) {
            LogMgr.e("sendFileMsg: file link not open");
            if (callback != null) {
                callback.onFailure("file link not open");
            }
            return;
        }
        // Unpooled.wrappedBuffer does not copy, so the caller must not change frame until the
        // write ends. Netty calls the completion listener on the channel's own thread, not the
        // main thread.
        ctx.writeAndFlush(Unpooled.wrappedBuffer(frame)).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                SendMessageSuccess listener = sendMessageSuccess;
                if (listener == null) {
                    return;
                }
                if (future.isSuccess()) {
                    listener.onSendMessageSuccess();
                } else {
                    listener.onSendMessageFailure();
                }
            }
        });
    }

    /** Writes a file frame on the message link; its replies go to callback. */
    public void sendFileByHeartBeat(byte[] frame, TCPResultCallback callback) {
        // Set even when null, which stops the routing of message-link replies to a transfer.
        heartBeatFileCallback = callback;
        ChannelHandlerContext ctx = ctx01;
        if (ctx == null) {
            LogMgr.e("sendFileByHeartBeat: message link not open");
            if (callback != null) {
                callback.onFailure("message link not open");
            }
            return;
        }
        // There is no completion listener here; success shows only as replies arriving through
        // heartBeatFileCallback.
        ctx.writeAndFlush(Unpooled.wrappedBuffer(frame));
    }

    /** Writes a frame on the message link. */
    public boolean sendMessage(byte[] frame) {
        ChannelHandlerContext ctx = ctx01;
        if (ctx == null) {
            // false means the link is down. true means only that the write was queued, not that it
            // succeeded.
            return false;
        }
        ctx.writeAndFlush(Unpooled.wrappedBuffer(frame));
        return true;
    }

    /** A frame read on the file link. */
    public void fileData(byte[] frame) {
        LogMgr.d("fileData " + Utils.bytesToString(frame));
        TCPResultCallback cb = fileCallback;
        if (cb != null) {
            cb.onSuccess(frame);
        }
        notifyCommonListeners(frame);
    }

    /** A frame read on the message link. */
    public void messageData(final byte[] frame) {
        LogMgr.d("messageData " + Utils.bytesToString(frame));
        // Bytes 5 and 6 are read below as the two command bytes, so a shorter frame is dropped
        // without notice.
        if (frame == null || frame.length < 7) {
            return;
        }
        boolean isA0 = frame[5] == (byte) 0xA0;
        // While a transfer runs on the message link, its replies go to the transfer; A0 04 there
        // means "go on from the breakpoint", while D-brain heartbeat replies keep their meaning.
        if (isA0 && GlobalConfig.IS_CANCEL_KEEP_LIVE && heartBeatFileCallback != null
                && !isBrainDHeartBeatResp(frame[6])) {
            heartBeatFileCallback.onSuccess(frame);
            return;
        }
        if (isA0 && isHeartBeatResp(frame[6])) {
            onHeartBeat(frame);
            return;
        }
        // Only frames that are neither transfer nor heartbeat replies reach the message callbacks
        // and the common listeners.
        SendMessageAsyncTask.getAsyncTask().onMessage(frame);
        notifyCommonListeners(frame);
    }

    private void onHeartBeat(byte[] frame) {
        // Any heartbeat reply resets the watchdog, even one whose payload is empty.
        setLastReceiveHeartTime(System.currentTimeMillis());
        TCPAsyncTask tcp = TCPAsyncTask.getAsyncTask();
        byte[] payload = DataProcess.getData(frame);
        if (payload != null && payload.length > 0) {
            tcp.getBrainVersion(payload);
            tcp.getSTM32Version(payload);
            tcp.getProgrammeRun(payload);
            tcp.getMotorProtectionState(payload);
            // processHeartBeat needs at least five payload bytes; the other getters receive any
            // non-empty payload.
            if (payload.length >= 5) {
                tcp.processHeartBeat(payload);
            }
            tcp.getBrainJsonVersion(payload);
        }
        ScanQRAsyncTask.getAsyncTask().onKeepLive(frame);
        // A D brain gets one heartbeat back for each reply, so the robot sets the pace. Other
        // robots are driven by the timer instead.
        if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            tcp.sendKeepLiveMessage();
        }
    }

    private static boolean isBrainDHeartBeatResp(byte cmd2) {
        return cmd2 == 0x06 || cmd2 == 0x12 || cmd2 == 0x22 || cmd2 == 0x52;
    }

    private static boolean isHeartBeatResp(byte cmd2) {
        return cmd2 == 0x04 || cmd2 == 0x06 || cmd2 == 0x12 || cmd2 == 0x22 || cmd2 == 0x52;
    }

    private void notifyCommonListeners(final byte[] frame) {
        if (commonListeners.isEmpty()) {
            return;
        }
        // Listeners run later, on the main thread, and all of them share the same frame array.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TCPResultCallback l : commonListeners) {
                    l.onSuccess(frame);
                }
            }
        });
    }

    public void addCommonTcpListener(TCPResultCallback listener) {
        // Adding the same listener twice is ignored. The copy-on-write list lets a listener remove
        // itself during delivery.
        if (!commonListeners.contains(listener)) {
            commonListeners.add(listener);
        }
    }

    public void removeCommonListener(TCPResultCallback listener) {
        commonListeners.remove(listener);
    }

    /**
     * Starts the watchdog: once a second it checks that a heartbeat reply came within the
     * timeout (else it closes the links and reconnects), and for robots without a D brain it
     * sends the heartbeat.
     */
    public synchronized void startTimer() {
        // Any earlier timer is cancelled first, so at most one watchdog runs. The reply time is
        // reset so the new watchdog does not fire on an old time.
        closeTimer();
        lastReceiveHeartTime = System.currentTimeMillis();
        timer = new Timer("keepLive");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // While this flag is set, neither the timeout check nor the sending runs.
                if (GlobalConfig.IS_CANCEL_KEEP_LIVE) {
                    return;
                }
                long now = System.currentTimeMillis();
                // With the default of 8 s, a reply last seen at t = 0 triggers the reconnect on
                // the tick at about t = 9 s.
                if (now - lastReceiveHeartTime > keepLiveTimeout * 1000L) {
                    LogMgr.e("heartbeat timeout, reconnect");
                    // The timer cancels itself so that no second reconnect starts; startTimer must
                    // be called again to resume watching.
                    closeTimer();
                    TCPAsyncTask.getAsyncTask().closeAndReconnect();
                    return;
                }
                // lastSendHeartTime starts at 0, so the first tick sends at once. After that, the
                // 2000 ms period on a 1 s tick sends about every second tick.
                if (!RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE) && now - lastSendHeartTime >= HEART_BEAT_PERIOD) {
                    lastSendHeartTime = now;
                    TCPAsyncTask.getAsyncTask().sendKeepLiveMessage();
                }
            }
        }, 1000, 1000);
    }

    public synchronized void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setLastReceiveHeartTime(long time) {
        this.lastReceiveHeartTime = time;
    }

    public void setKeepLiveTimeout(int seconds) {
        this.keepLiveTimeout = seconds;
    }

    /** Whether the connected brain takes timed heartbeats: D brains, and others that report a version. */
    public boolean getBrainVersion() {
        return RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE) || GlobalConfig.BRAIN_VERSION > 0;
    }
}
