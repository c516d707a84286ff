package com.dalmelia.apdemo.braind;

/**
 * Receives each Esptouch result as it is added, before the whole task finishes.
 */
public interface IEsptouchListener {

    /**
     * @param result a Esptouch result
     */
    void onEsptouchResultAdded(IEsptouchResult result);
}
