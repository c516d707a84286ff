/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): the checked exception for an FREObject that is no longer valid (e.g. a byte array read while not acquired).
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {

    public FREInvalidObjectException() {
    }

    public FREInvalidObjectException(String message) {
        super(message);
    }
}
