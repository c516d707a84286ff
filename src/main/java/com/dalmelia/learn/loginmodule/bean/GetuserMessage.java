/*
 * Wraps the profile in a nested DataBean; data is null until filled, so callers check it before
 * reading any profile field.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a profile request (user.getuser).
 */
public class GetuserMessage {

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

    /**
     * Static nested, so it can be created without an outer GetuserMessage instance.
     */
    public static class DataBean {
        private String avatar;
        private String nick_name;
        private String true_name;
        /**
         * Kept as an int that reads 0 when never filled, while birthday stays text and needs
         * parsing for any date use.
         */
        private int sex;
        private String birthday;
        private String email;
        private String mobile;

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getTrue_name() {
            return true_name;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
