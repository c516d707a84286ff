/*
 * Encodes bytes as standard Base64 on a single line; NO_WRAP leaves out the line breaks the
 * default flag would insert.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.util.Base64;

/**
 * Standard Base64 of the names sent to the user server.
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
