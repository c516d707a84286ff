/*
 * Holds the reply's code and msg behind getters only, so callers read but never change them.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a password change (user.renewpwd).
 */
public class ChangePasswordBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
