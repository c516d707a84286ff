/*
 * msg is an Object here, not a String, so callers must check its type before using it.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to an email sign-up (user.signup_en).
 */
public class Signup_en {

    private int code;
    private Object msg;

    public int getCode() {
        return code;
    }

    public Object getMsg() {
        return msg;
    }
}
