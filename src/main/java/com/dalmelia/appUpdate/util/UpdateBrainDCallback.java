/*
 * Declares two callbacks reporting success data or a failure reason as strings.
 */
package com.dalmelia.appUpdate.util;

public interface UpdateBrainDCallback {
    public void onSuccessCallback(String data);
    public void onFailCallback(String reason);
}
