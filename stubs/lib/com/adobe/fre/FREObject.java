/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): a value passed between ActionScript and Java. It holds a String, int,
 * boolean, double or null; reading it as another type throws FRETypeMismatchException.
 */
package com.adobe.fre;

public class FREObject {

    private final Object value;

    FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    /** The string held, or null for an ActionScript null. */
    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value != null && !(value instanceof String)) {
            throw new FRETypeMismatchException("not a String: " + value);
        }
        return (String) value;
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Integer)) {
            throw new FRETypeMismatchException("not an int: " + value);
        }
        return (Integer) value;
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Boolean)) {
            throw new FRETypeMismatchException("not a Boolean: " + value);
        }
        return (Boolean) value;
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Integer) && !(value instanceof Double)) {
            throw new FRETypeMismatchException("not a Number: " + value);
        }
        return ((Number) value).doubleValue();
    }
}
