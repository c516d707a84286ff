/*
 * Reads and writes the login record as three strings in one private preferences file. Every getter
 * returns "" rather than null, so callers can call isEmpty directly. clearUserToken rewrites the
 * record with id and name kept, and an empty token is what LoginUtils reads as logged out.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The saved login record (user id, user name, token) and the folder for the user's head images.
 */
public class UserData {

    /**
     * Built from the external storage root once, when the class loads; it is a public static that
     * is not final.
     */
    public static String USER_DATA_DIR = Environment.getExternalStorageDirectory().getPath() + "/commander/UserData";

    private static final String PREF_NAME = "lm_user_data";

    public static class LoginData {
        public String strUserId = "";
        public String strUserName = "";
        public String strToken = "";
    }

    public static LoginData getLoginData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        LoginData data = new LoginData();
        data.strUserId = pref.getString("user_id", "");
        data.strUserName = pref.getString("user_name", "");
        data.strToken = pref.getString("token", "");
        return data;
    }

    public static void setLoginData(Context context, String userId, String userName, String token) {
        // Nulls are stored as "", so getLoginData never yields null.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId == null ? "" : userId)
                .putString("user_name", userName == null ? "" : userName)
                .putString("token", token == null ? "" : token)
                .commit();
    }

    public static void clearUserToken(Context context) {
        // Reads the record, then writes the current id and name back unchanged beside a blank
        // token.
        LoginData data = getLoginData(context);
        setLoginData(context, data.strUserId, data.strUserName, "");
    }
}
