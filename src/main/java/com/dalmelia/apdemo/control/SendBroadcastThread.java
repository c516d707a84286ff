/*
 * A singleton whose stop methods remain for callers. closeHandler does nothing, so the only effect
 * of closeAllSocket is closing the UDPAsyncTask sockets.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.UDPAsyncTask;

/**
 * The repeating "app ready" broadcast. Nothing in the app starts it any more; callers only stop it.
 */
public class SendBroadcastThread {

    /**
     * Created when the class loads, so getBroadcastThread needs no locking.
     */
    private static SendBroadcastThread broadcastThread = new SendBroadcastThread();

    private SendBroadcastThread() {
    }

    public static SendBroadcastThread getBroadcastThread() {
        return broadcastThread;
    }

    /** Stops the repeating broadcast; none is running. */
    public void closeHandler() {
    }

    /** Stops the broadcast and closes the UDP socket. */
    public void closeAllSocket() {
        closeHandler();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
    }
}
