/*
 * Nests the new avatar value inside data, which stays null until filled, so callers check data
 * before reading getAvatar.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to an avatar upload (user.updateuseravatar).
 */
public class Updateuseravatar {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
