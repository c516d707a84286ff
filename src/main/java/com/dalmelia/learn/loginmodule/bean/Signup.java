/*
 * An int code and a String msg, readable through getters but never settable from outside.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a phone sign-up (user.signup_v).
 */
public class Signup {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
