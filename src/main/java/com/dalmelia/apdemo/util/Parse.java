package com.dalmelia.apdemo.util;

/**
 * Lenient conversions of values that may be null or not numbers.
 */
public class Parse {

    private static Parse instance;

    public static synchronized Parse getInstance() {
        if (instance == null) {
            instance = new Parse();
        }
        return instance;
    }

    /** The value as text, "" for null. */
    public String isNull(Object o) {
        return o == null ? "" : o.toString();
    }

    /** The value as an int, 0 when it is null or not a number. */
    public int parseInt(Object o) {
        try {
            return Integer.parseInt(isNull(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value as a long, 0 when it is null or not a number. */
    public long parseLong(Object o) {
        try {
            return Long.parseLong(isNull(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
