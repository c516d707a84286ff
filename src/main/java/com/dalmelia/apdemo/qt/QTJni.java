/*
 * Holds the signal methods that QTInterface callbacks use to report events.
 */
package com.dalmelia.apdemo.qt;

public class QTJni {
    public static void SendSignal(String signalCode, String param) {
    }

    public static native void SendSignal_qt(String signalCode, String param);

}
