package com.dalmelia.appUpdate.domain;

/**
 * The update server's answer for one app: code 1 when a newer version is out, its apk_url, whether the
 * update is forced (force_update 1) and what is new (update_detail).
 */
public class UpdateInfo {
    private int code;
    private String apk_url;
    private int force_update;
    private String update_detail;

    public int getCode() {
        return code;
    }

    public String getApk_url() {
        return apk_url;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getUpdate_detail() {
        return update_detail;
    }
}
