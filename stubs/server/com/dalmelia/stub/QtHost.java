/*
 * Stand-in for the Qt host app's end of the JNI bridge: where the Qt app receives what
 * com.dalmelia.apdemo.qt.QTJni.SendSignal is given. A Robolectric shadow of QTJni (a host runs with
 * @Config(shadows = QtHost.class)) records each signal, {signalCode, param}, for the host to read.
 */
package com.dalmelia.stub;

import com.dalmelia.apdemo.qt.QTJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(QTJni.class)
public class QtHost {

    private static final List<String[]> signals = new ArrayList<>();

    @Implementation
    public static void SendSignal(String signalCode, String param) {
        synchronized (signals) {
            signals.add(new String[]{signalCode, param});
        }
    }

    /** The signals received so far, each {signalCode, param}, oldest first. */
    public static List<String[]> getSignals() {
        synchronized (signals) {
            return new ArrayList<>(signals);
        }
    }
}
