/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): the checked exception for a call made outside the thread of the runtime's function call.
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {

    public FREWrongThreadException() {
    }

    public FREWrongThreadException(String message) {
        super(message);
    }
}
