/*
 * Getter-only holder with no setters or constructor, so its fields keep Java defaults unless
 * something fills them by reflection, such as a JSON mapper.
 */
package com.dalmelia.appUpdate.domain;

/**
 * The update server's answer for one package: code 1 when a newer version is there, its apk url,
 * force_update 1 when the update may not be put off, and the notes of the new version.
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
