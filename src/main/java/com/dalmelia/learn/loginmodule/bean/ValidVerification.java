/*
 * Bean for the token-check reply with getters only, so its fields can only be set reflectively, as
 * Gson does for the beans MyOkHttpUtils reads.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The user server's reply to a token check (user.validation_verification).
 */
public class ValidVerification {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Named exactly like the JSON key because Gson maps fields by name.
         */
        private int is_expire;

        public int getIs_expire() {
            return is_expire;
        }
    }
}
