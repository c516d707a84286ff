/*
 * Turns a server reply into a toast. showServerMessage passes the code and text to getMessage,
 * which picks the Chinese array to search and, through localArray, the array in the device's
 * language. It then returns the entry at the position where the reply's text was found, or the
 * text itself.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.R;

import java.util.Locale;

/**
 * Shows the user server's message in the app's language: the server answers in simplified Chinese, and the
 * same position in the lm_server_return_{success|error}_msg_* array of the app's language holds its
 * translation. A message that is not in the arrays is shown as the server sent it.
 */
public class ServerReturnMessageHelper {

    public static void showServerMessage(Context context, int code, String msg) {
        Toast.makeText(context, getMessage(context, code, msg), Toast.LENGTH_SHORT).show();
    }

    private static String getMessage(Context context, int code, String msg) {
        Resources res = context.getResources();
        // Only code 0 counts as success; any other code is looked up among the error messages.
        boolean success = code == 0;
        String[] source = res.getStringArray(success ? R.array.lm_server_return_success_msg_cn : R.array.lm_server_return_error_msg_cn);
        String[] target = res.getStringArray(localArray(res, success));
        // Walking only up to the shorter array keeps unequal lengths from indexing past an end,
        // and a message beyond it is shown untranslated. Example: msg equal to source[2] gives
        // target[2].
        for (int i = 0; i < source.length && i < target.length; i++) {
            if (source[i].equals(msg)) {
                return target[i];
            }
        }
        return msg;
    }

    private static int localArray(Resources res, boolean success) {
        Locale locale = res.getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // For Chinese outside TW, HK and MO the target is the source array itself, so the text
        // comes back unchanged.
        if ("zh".equals(language)) {
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return success ? R.array.lm_server_return_success_msg_cnt : R.array.lm_server_return_error_msg_cnt;
            }
            return success ? R.array.lm_server_return_success_msg_cn : R.array.lm_server_return_error_msg_cn;
        } else if ("es".equals(language)) {
            return success ? R.array.lm_server_return_success_msg_es : R.array.lm_server_return_error_msg_es;
        } else if ("fr".equals(language)) {
            return success ? R.array.lm_server_return_success_msg_fr : R.array.lm_server_return_error_msg_fr;
        } else if ("de".equals(language)) {
            return success ? R.array.lm_server_return_success_msg_de : R.array.lm_server_return_error_msg_de;
        } else if ("ja".equals(language)) {
            return success ? R.array.lm_server_return_success_msg_ja : R.array.lm_server_return_error_msg_ja;
        }
        // Any language not named above falls back to the English arrays.
        return success ? R.array.lm_server_return_success_msg_en : R.array.lm_server_return_error_msg_en;
    }
}
