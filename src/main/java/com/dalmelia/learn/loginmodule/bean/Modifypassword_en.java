/*
 * Same int code and String msg as Modifypassword, as a separate read-only type.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to an email password reset (user.modifypassword_en).
 */
public class Modifypassword_en {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
