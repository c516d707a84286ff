/*
 * An int code and a String msg behind getters, with no way to set them from outside.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a phone password reset (user.modifypassword_v).
 */
public class Modifypassword {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
