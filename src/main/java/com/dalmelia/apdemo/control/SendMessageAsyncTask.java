/*
 * A lazily created singleton that owns one HandlerThread for connecting and passes message-link
 * replies to callbacks on the main thread. init queues a connect on that thread, while sends go
 * straight through ClientDataProcess on the caller's thread. ClientDataProcess calls onMessage and
 * channelInactive, and both post to the main thread. One primary callback, replaced by each send
 * that supplies one, receives every reply alongside the registered listeners.
 */
package com.dalmelia.apdemo.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message link (TCP 10086): opens it on its own thread (MessageThread.buildConnect blocks
 * while the link is up), sends command frames on it and hands the replies to the callbacks.
 */
public class SendMessageAsyncTask {

    private static final int MSG_CONNECT = 1;
    private static SendMessageAsyncTask asyncTask;

    private HandlerThread handlerThread;
    private Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SendMessageCallBack callBack;
    private final List<SendMessageCallBack> listeners = new CopyOnWriteArrayList<SendMessageCallBack>();

    private SendMessageAsyncTask() {
    }

    public static synchronized SendMessageAsyncTask getAsyncTask() {
        if (asyncTask == null) {
            asyncTask = new SendMessageAsyncTask();
        }
        return asyncTask;
    }

    /** Opens the message link to GlobalConfig.ROBOT_IP unless a connect is already pending. */
    public synchronized void init() {
        // The thread and its handler are made once and reused for every later connect.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("SendMessageAsyncTask");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_CONNECT) {
                        // ROBOT_IP is read when the message is handled, not when init was called.
                        new MessageThread(GlobalConfig.ROBOT_IP).buildConnect();
                    }
                }
            };
        }
        // A connect that is already queued is not queued twice. A connect that is running, blocked
        // in buildConnect, is no longer pending, so a later init queues the next connect behind
        // it.
        if (!handler.hasMessages(MSG_CONNECT)) {
            handler.sendEmptyMessage(MSG_CONNECT);
        }
    }

    public void startSendMessage(byte[] payload, int cmd1, int cmd2) {
        startSendMessage(payload, cmd1, cmd2, null);
    }

    /** Sends the payload as a cmd1/cmd2 frame; callBack hears the replies. */
    public void startSendMessage(byte[] payload, int cmd1, int cmd2, SendMessageCallBack callBack) {
        if (callBack != null) {
            // A null callback keeps the previous one, which then receives the replies to this
            // send.
            this.callBack = callBack;
        }
        // The connected robot type becomes the frame's type byte.
        int robotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        byte[] frame = DataProcess.buildProtocol((byte) robotType, (byte) cmd1, (byte) cmd2, payload);
        // Only the callback passed to this call hears about a closed link, and it hears
        // synchronously on the caller's thread. Replies come later, on the main thread.
        if (!ClientDataProcess.getDataProcess().sendMessage(frame) && callBack != null) {
            callBack.onFailure("message link not open");
        }
    }

    public void addMessageCallBackListener(SendMessageCallBack callBack) {
        if (!listeners.contains(callBack)) {
            listeners.add(callBack);
        }
    }

    /** A reply read on the message link. */
    void onMessage(final byte[] frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // callBack is not tied to one request; it receives every reply, including replies
                // to frames sent without it.
                if (callBack != null) {
                    callBack.onSuccess(frame);
                }
                for (SendMessageCallBack l : listeners) {
                    l.onSuccess(frame);
                }
            }
        });
    }

    /** The message link closed. */
    void channelInactive(final int port) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.channelInactive(port);
                }
                for (SendMessageCallBack l : listeners) {
                    l.channelInactive(port);
                }
            }
        });
    }

    /**
     * Both static helpers act on MessageThread directly and need no instance.
     */
    public static void close() {
        MessageThread.closeChannel();
    }

    public static void closeAndReconnect() {
        MessageThread.closeChannelAndReconnect();
    }

    public interface SendMessageCallBack {
        void onSuccess(byte[] result);

        void onFailure(String msg);

        void channelInactive(int port);
    }
}
