/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): the checked exception for an FREObject read as a type it does not hold.
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

    public FRETypeMismatchException() {
    }

    public FRETypeMismatchException(String message) {
        super(message);
    }
}
