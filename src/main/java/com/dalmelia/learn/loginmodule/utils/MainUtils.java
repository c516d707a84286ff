/*
 * Stateless helpers for the login screens: they enable buttons from field contents, switch a
 * password field between masked and plain with its eye icon, and test whether a path exists.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalmelia.learn.loginmodule.R;

import java.io.File;

/**
 * Small helpers the login screens share: button states, password show/hide, file check.
 */
public class MainUtils {

    /** Enables the button when both fields are filled. */
    public static void testBtnsSatetwo(String first, String second, Button button) {
        // Expects non-null strings; whitespace counts as filled, e.g. " " and "a" enable the
        // button.
        button.setEnabled(!first.isEmpty() && !second.isEmpty());
    }

    /** Enables the button when all three fields are filled. */
    public static void testBtnsSatethree(String first, String second, String third, Button button) {
        button.setEnabled(!first.isEmpty() && !second.isEmpty() && !third.isEmpty());
    }

    /** Shows the password in plain text (show) or hides it, with the matching eye icon. */
    public static void setEdittextShowHide(EditText editText, ImageView eye, boolean show) {
        if (show) {
            // HideReturnsTransformationMethod shows the text as typed, while
            // PasswordTransformationMethod masks it.
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eye.setImageResource(R.mipmap.lm_mimaeyeopen);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setImageResource(R.mipmap.lm_mimaeyeclose);
        }
        // Changing the transformation resets the cursor, so it is moved back to the end of the
        // text.
        editText.setSelection(editText.getText().length());
    }

    public static boolean testPhotoExist(String path) {
        // Also true for a directory; nothing here checks that the path is an image.
        return new File(path).exists();
    }
}
