/*
 * Only getters and no setters, so code and msg read 0 and null until something fills the private
 * fields.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a verification-code request (user.emailverify, user.mobileverify).
 */
public class Emailverify {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
