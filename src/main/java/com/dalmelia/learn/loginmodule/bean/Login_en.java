/*
 * Same fields as Login in its own type: an int code, msg, an int user_id, a token string, and a
 * DataBean holding only nick_name.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to an email login (user.login_en).
 */
public class Login_en {

    private int code;
    private String msg;
    private int user_id;
    private String token;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Its own nested DataBean, not shared with Login's.
     */
    public static class DataBean {
        private String nick_name;

        public String getNick_name() {
            return nick_name;
        }
    }
}
