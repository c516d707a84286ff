/*
 * Lets a class receive Handler messages without extending Handler: it is built on a given Looper
 * and forwards each message to the IHandler set by setHandler.
 */
package com.dalmelia.apdemo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands its messages to an IHandler set later.
 */
public class HandlerUtils extends Handler {

    private IHandler iHandler;

    public HandlerUtils(Looper looper) {
        super(looper);
    }

    public void setHandler(IHandler handler) {
        this.iHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before setHandler, or after it is set to null, are dropped.
        if (iHandler != null) {
            iHandler.handleMessage(msg);
        }
    }

    public interface IHandler {
        void handleMessage(Message msg);
    }
}
