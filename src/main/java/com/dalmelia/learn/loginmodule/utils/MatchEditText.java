/*
 * Each check returns false for null and otherwise needs the whole string to match a precompiled
 * pattern.
 */
package com.dalmelia.learn.loginmodule.utils;

import java.util.regex.Pattern;

/**
 * Checks of the login screens' inputs: a mainland mobile number, a password of 6 to 16 characters, an email.
 */
public class MatchEditText {

    /**
     * Eleven digits starting with 1 whose second digit is 3 to 9, e.g. 13812345678 passes and
     * 12812345678 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Any non-whitespace characters are allowed, so a password with a space fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");
    /**
     * Needs at least one dot after the @, so user@localhost fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean testPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean testPassward(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean testEmailFormat(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
