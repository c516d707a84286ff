/*
 * Singleton of lenient converters that turn loose values into text, numbers or booleans without
 * throwing, plus a reader for key=value ini files. Every number conversion passes through isNull
 * and trim first, and any parse failure becomes 0 or false.
 */
package com.dalmelia.apdemo.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Lenient conversions of values that may be null or not numbers.
 */
public class Parse {

    private static Parse instance;

    /**
     * Synchronized so that two threads cannot create two instances; the object has no other field.
     */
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
            // Trimming lets " 42 " parse; "1.5", "" and null give 0, as do values outside the int
            // range.
            return Integer.parseInt(isNull(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value as a long, 0 when it is null or not a number. */
    public long parseLong(Object o) {
        try {
            // Follows the same rules as parseInt over the long range.
            return Long.parseLong(isNull(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value as a boolean: a Boolean as it is, a number or numeric text true when not 0, the text
     * "true" true; anything else (null included) false.
     */
    public boolean parseBool(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        String s = isNull(o).trim();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        try {
            // Numeric text counts by its value: "0.0" is false, and "2" and "-1" are true. Text
            // such as "yes" fails to parse and gives false.
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The key=value lines of an ini file (such as an unpacked robot app's Config.ini), keys and values
     * trimmed; section lines and comments (";", "#") are skipped.
     *
     * @throws IOException when the file cannot be read, e.g. the app is not unpacked
     */
    public Map<String, String> getInfoINIByZipName(String iniPath) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(iniPath), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                // eq <= 0 skips lines with no '=' and lines that begin with it, because neither
                // has a key.
                if (eq <= 0 || line.startsWith(";") || line.startsWith("#") || line.startsWith("[")) {
                    continue;
                }
                // Splitting at the first '=' keeps later '=' signs in the value, so "a=b=c" maps a
                // to b=c; a repeated key keeps its last value.
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } finally {
            // Closing in finally releases the file even when a read throws, and the exception
            // still reaches the caller.
            reader.close();
        }
        return map;
    }
}
