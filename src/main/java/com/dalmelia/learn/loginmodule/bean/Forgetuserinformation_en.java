/*
 * A separate type with the same int code and String msg as Forgetuserinformation.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a profile update (user.updateuserinformation_en).
 */
public class Forgetuserinformation_en {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
