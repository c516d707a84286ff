package com.dalmelia.apdemo.interfaced;

/***
 * This is an interface for receiving data updates.
 *
 */

public interface MessageUpdateTest {
    /**
     * This is used to receive updated data.
     */
    public void updateData(String data);
}
