/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): an ActionScript ByteArray. Its bytes can be read between acquire() and
 * release(); the host makes one with newByteArray(bytes).
 */
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {

    private final byte[] bytes;
    private boolean acquired;

    private FREByteArray(byte[] bytes) {
        super(null);
        this.bytes = bytes;
    }

    /** Host side: a byte array holding a copy of bytes. */
    public static FREByteArray newByteArray(byte[] bytes) {
        // The AIR API's FREByteArray.newByteArray() takes no argument and makes an empty
        // ByteArray; this stub instead starts from a copy of the given bytes.
        return new FREByteArray(bytes.clone());
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = true;
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return bytes.length;
    }

    public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return ByteBuffer.wrap(bytes);
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = false;
    }

    private void checkAcquired() throws FREInvalidObjectException {
        if (!acquired) {
            throw new FREInvalidObjectException("the byte array is not acquired");
        }
    }
}
