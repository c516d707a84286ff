/*
 * Only an int code and a String msg, exposed through getters alone.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a logout (user.logout).
 */
public class Logout {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
