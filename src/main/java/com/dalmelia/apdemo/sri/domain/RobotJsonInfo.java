/*
 * Read-only holder of one server answer. It has getters but no setters or constructor, so its
 * fields keep their defaults (0, null) unless something fills them by reflection, such as a JSON
 * mapper.
 */
package com.dalmelia.apdemo.sri.domain;

import java.util.List;

/**
 * The sync server's answer to the version call: code 1 means the robot's media should be synced;
 * json_data is the media json of model_lang_ver_name, sync_list the urls of the files it names.
 */
public class RobotJsonInfo {
	private int code;
	private String model;
	private String lang;
	private String ver_name;
	private String json_data;
	/**
	 * Null when never filled, so callers must check it before iterating.
	 */
	private List<String> sync_list;

	public int getCode() {
		return code;
	}

	public String getModel() {
		return model;
	}

	public String getLang() {
		return lang;
	}

	public String getVer_name() {
		return ver_name;
	}

	public String getJson_data() {
		return json_data;
	}

	public List<String> getSync_list() {
		return sync_list;
	}
}
