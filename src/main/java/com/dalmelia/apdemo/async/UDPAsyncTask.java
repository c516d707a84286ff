/*
 * Every send is queued on a single-thread executor, which opens the shared socket on first use and
 * starts a daemon thread to receive on it. Received datagrams are copied and posted to the main
 * looper, where they cancel any pending reply timeout and go to every registered callback. The
 * socket field is guarded by the instance lock, and closeAllSocket queues its close on the same
 * executor. A once-send arms the timeout, while sendMore and sendOnceReceiveMore do not, and a
 * datagram from any sender cancels an armed timeout.
 */
package com.dalmelia.apdemo.async;

import android.os.Handler;
import android.os.Looper;

import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The UDP link to robots: one socket on the reply port, sends frames to the broadcast address or
 * a robot, and hands every datagram it receives to all callbacks on the main thread. A "once"
 * send fails its callbacks when no reply comes in time.
 */
public class UDPAsyncTask {

    /**
     * Destination port used by the short sendOnceBroadcast overload.
     */
    private static final int BROADCAST_PORT = GlobalConfig.UDP_BROADCAST_PORT;
    /**
     * Same value as the control port, so replies and control frames share one local port.
     */
    private static final int REPLY_PORT = GlobalConfig.UDP_CONTROL_PORT;
    /**
     * Milliseconds the main handler waits for any datagram before failing all callbacks.
     */
    private static final int REPLY_TIMEOUT = 5000;

    private static UDPAsyncTask asyncTask = new UDPAsyncTask();

    /**
     * Copy-on-write, so the main thread can iterate while other threads add or clear callbacks
     * without a ConcurrentModificationException.
     */
    private final List<UDPResultCallback> callbacks = new CopyOnWriteArrayList<UDPResultCallback>();
    /**
     * Callbacks and the timeout both run on the main thread, so they never overlap each other.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread keeps sends in the order they were queued and puts the queued close after them.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this object's lock in openSocket and in the close task.
     */
    private DatagramSocket socket;

    /**
     * Armed by sendOnceBroadcast and removed by any received datagram or by closeAllSocket. When
     * it fires, every callback gets the same failure message.
     */
    private final Runnable replyTimeout = new Runnable() {
        @Override
        public void run() {
            for (UDPResultCallback cb : callbacks) {
                cb.onFailure("\u94fe\u63a5\u8d85\u65f6");
            }
        }
    };

    private UDPAsyncTask() {
    }

    public static UDPAsyncTask getAsyncTask() {
        return asyncTask;
    }

    public interface UDPResultCallback {
        void onSuccess(InetAddress address, int port, byte[] data);

        void onFailure(String errMsg);
    }

    public void addUDPResultCallback(UDPResultCallback callback) {
        // Duplicates are detected with equals, so adding the same callback twice still delivers
        // each datagram to it once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void clear() {
        // Drops every callback, including those other users of the singleton registered. The
        // socket stays open.
        callbacks.clear();
    }

    /** Closes the socket (after the sends already queued) and drops the pending reply timeout; the next send opens a new socket. */
    public void closeAllSocket() {
        // Removing the timeout first means callbacks get no timeout failure once a close has been
        // asked for.
        mainHandler.removeCallbacks(replyTimeout);
        // After the sends queued before it, so those still go out.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same lock as openSocket.
                synchronized (UDPAsyncTask.this) {
                    if (socket != null) {
                        // Closing makes the blocked receive throw, and the receive loop then ends
                        // because isClosed is true.
                        socket.close();
                        socket = null;
                    }
                }
            }
        });
    }

    /** Broadcasts a frame to the robots' discovery port and waits for a reply. */
    public void sendOnceBroadcast(byte[] payload, int robotType, int cmd1, int cmd2) {
        String ip;
        try {
            // Uses the address built from GlobalConfig.QUADS when it is set, and the fixed
            // broadcast address otherwise. A QUADS array of the wrong length makes getByAddress
            // throw, which also falls back.
            ip = GlobalConfig.QUADS != null
                    ? InetAddress.getByAddress(GlobalConfig.QUADS).getHostAddress()
                    : GlobalConfig.BROADCAST_IP;
        } catch (Exception e) {
            ip = GlobalConfig.BROADCAST_IP;
        }
        sendOnceBroadcast(ip, BROADCAST_PORT, REPLY_PORT, payload, robotType, cmd1, cmd2);
    }

    /** Sends a frame once and waits for a reply. */
    public void sendOnceBroadcast(String ip, int robotPort, int replyPort, byte[] payload,
                                  int robotType, int cmd1, int cmd2) {
        // Removing before posting keeps a single timeout pending: a second once-send restarts the
        // 5000 ms window instead of adding a second failure.
        mainHandler.removeCallbacks(replyTimeout);
        mainHandler.postDelayed(replyTimeout, REPLY_TIMEOUT);
        // Each int is cast to its low 8 bits before the frame is built, so a value of 300 becomes
        // 44.
        send(ip, robotPort, replyPort, DataProcess.buildProtocol((byte) robotType, (byte) cmd1, (byte) cmd2, payload));
    }

    /** Sends a frame; replies keep coming to the callbacks, with no timeout. */
    public void sendMore(String ip, int robotPort, int replyPort, byte[] payload,
                         int robotType, int cmd1, int cmd2) {
        send(ip, robotPort, replyPort, DataProcess.buildProtocol((byte) robotType, (byte) cmd1, (byte) cmd2, payload));
    }

    /** Sends a frame that is already built. */
    public void sendMore(String ip, int robotPort, int replyPort, byte[] frame) {
        send(ip, robotPort, replyPort, frame);
    }

    /** Sends a frame once; every reply goes to the callbacks. */
    public void sendOnceReceiveMore(String ip, int robotPort, int replyPort, byte[] payload,
                                    int robotType, int cmd1, int cmd2) {
        // Behaves exactly like sendMore: no timeout is armed, so replies keep arriving until the
        // callbacks are cleared or the socket closes.
        sendMore(ip, robotPort, replyPort, payload, robotType, cmd1, cmd2);
    }

    private void send(final String ip, final int robotPort, final int replyPort, final byte[] frame) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The replyPort of the send that opens the socket decides the local port.
                    // Later sends with a different replyPort reuse that socket.
                    DatagramSocket s = openSocket(replyPort);
                    LogMgr.d("UDP send " + ip + ":" + robotPort + " " + Utils.bytesToString(frame));
                    // getByName runs on the sender thread, so a slow hostname lookup delays every
                    // send queued behind it. Send errors are only logged, and an armed timeout
                    // still fires.
                    s.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), robotPort));
                } catch (Exception e) {
                    LogMgr.e("UDP send failed: " + e);
                }
            }
        });
    }

    private synchronized DatagramSocket openSocket(int replyPort) throws SocketException {
        // Reuses an open socket; a missing or closed one is replaced.
        if (socket != null && !socket.isClosed()) {
            return socket;
        }
        // Created unbound so SO_REUSEADDR can be set before bind, since the option has no effect
        // on a socket that is already bound.
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.setBroadcast(true);
        try {
            // If the reply port is taken, the socket falls back to an ephemeral port, and
            // datagrams sent to the fixed reply port will not arrive here.
            s.bind(new InetSocketAddress(replyPort));
        } catch (SocketException e) {
            s.bind(new InetSocketAddress(0));
        }
        socket = s;
        // Each new socket gets its own receive thread, which ends once that socket is closed.
        startReceive(s);
        return s;
    }

    private void startReceive(final DatagramSocket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // 64 KB covers the largest UDP payload, so no datagram is cut short.
                byte[] buf = new byte[64 * 1024];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        // The next receive reuses the buffer, so the bytes are copied before they
                        // are handed to the main thread.
                        final byte[] data = new byte[p.getLength()];
                        System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
                        final InetAddress from = p.getAddress();
                        final int port = p.getPort();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any datagram cancels the timeout, even one that does not answer
                                // the once-send.
                                mainHandler.removeCallbacks(replyTimeout);
                                for (UDPResultCallback cb : callbacks) {
                                    cb.onSuccess(from, port, data);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Exceptions after a close are how the loop normally ends, so they are not
                        // logged. Other exceptions are logged, and the loop keeps receiving.
                        if (!s.isClosed()) {
                            LogMgr.e("UDP receive failed: " + e);
                        }
                    }
                }
            }
        }, "UDPAsyncTask-receive");
        // A daemon thread, so it does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }
}
