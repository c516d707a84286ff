/*
 * Runs an Esptouch task for one result or a counted list of results. It can be interrupted, and it
 * reports each added result to a listener.
 */
package com.dalmelia.apdemo.braind;

import java.util.List;

public interface IEsptouchTask {
    IEsptouchResult executeForResult() throws RuntimeException;

    List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;

    void interrupt();

    boolean isCancelled();

    void setEsptouchListener(IEsptouchListener listener);
}
